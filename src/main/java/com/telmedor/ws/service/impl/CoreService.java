package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WSigninMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Article;
import com.telmedor.ws.data.entity.CustomerServiceMessage;
import com.telmedor.ws.data.entity.Image;
import com.telmedor.ws.data.entity.NewsMessage;
import com.telmedor.ws.data.entity.RespImageMessage;
import com.telmedor.ws.data.entity.TextMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WAutoreply;
import com.telmedor.ws.data.entity.WAutoreplyExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMenu;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IWAutoReplyService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.IWMenuService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IWWXCardService;
import com.telmedor.ws.service.IWWXVipCardService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MessageUtil;
import com.telmedor.ws.util.StringUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("coreService")
public class CoreService {
	static Logger logger = Logger.getLogger(CoreService.class);

	@Autowired
	private VipMapper vipMapper;
	
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWMapService iwMapService;
	@Autowired
	IWAutoReplyService iwAutoReplyService;
	@Autowired
	IWMenuService iwMenuService;
	@Autowired
	WechatService wechatService;
	@Autowired
	DBUtil myBatisUtil;
	@Autowired
	WVisitorsMapper wVisitorsMapper;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	TpAreasMapper tpAreasMapper;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	WSigninMapper wSigninMapper;
	@Autowired
	IWWXCardService iwwxCardService;
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IWWXVipCardService iwwxVipCardService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	WConfigMapper wConfigMapper;
	
	/**
	 * 处理微信发来的请求
	 * 
	 * @param request
	 * @return
	 */
	public String processRequest(HttpServletRequest request) {
		// Stays empty on every path that builds no reply, including any exception caught at the
		// bottom.
		String respMessage = "";
		try {
			// xml请求解析
			Map<String, String> requestMap = MessageUtil.parseXml(request);
			// 发送方帐号（open_id）
			String fromUserName = requestMap.get("FromUserName");
			// 公众帐号
			String toUserName = requestMap.get("ToUserName");
			// 消息类型
			String msgType = requestMap.get("MsgType");
			// 回复文本消息
			TextMessage textMessage = new TextMessage();
			// The reply goes back the other way: the sender becomes the recipient and the public
			// account becomes the sender.
			textMessage.setToUserName(fromUserName);
			textMessage.setFromUserName(toUserName);
			// CreateTime is taken from Date.getTime(), so it is in milliseconds since the epoch.
			textMessage.setCreateTime(new Date().getTime());
			textMessage.setMsgType("text");
			
			
			// If MsgType or Event is absent, equals throws, and the outer catch turns the whole
			// response into an empty string.
			if (msgType.equals("event")) {
				// 事件推送
				String eventType = requestMap.get("Event");

				if (eventType.equals("subscribe")) {// 关注

					String eventKey = requestMap.get("EventKey");
					// 对关注者做关注回复
					WAutoreplyExample example = new WAutoreplyExample();
					// Type 2 rows are the subscribe reply. Only the first row returned is used,
					// and no order clause is set, so with several rows the pick depends on the
					// query. If there are none, the type 1 default reply is used instead.
					example.createCriteria().andTypeEqualTo((byte) 2);
					
					
					List<WAutoreply> list = iwAutoReplyService
							.selectByExample(example);
					if (list.size() > 0) {
						WAutoreply autoreply = list.get(0);
						// In the subscribe branch any kind other than 1, including 3, is sent as a
						// one-article news reply built from the linked WMap.
						if (autoreply.getKind() == 1) {
							// 回复文字
							textMessage.setContent(autoreply.getTxtcontent());
							respMessage = MessageUtil
									.messageToXml(textMessage);
						} else {
							// 回复图文
							WMap map = iwMapService.selectByPrimaryKey(autoreply
									.getMapid());

							Article article = new Article();
							article.setTitle(map.getTitle());
							article.setDescription(map.getDec());
							article.setPicUrl(map.getFace());
							article.setUrl(map.getMapurl());
							List<Article> articleList = new ArrayList<Article>();
							articleList.add(article);

							NewsMessage newsMessage = new NewsMessage();
							newsMessage.setToUserName(fromUserName);
							newsMessage.setFromUserName(toUserName);
							newsMessage.setCreateTime(new Date().getTime());
							newsMessage.setMsgType("news");
							newsMessage.setArticleCount(articleList.size());
							newsMessage.setArticles(articleList);
							respMessage = MessageUtil
									.messageToXml(newsMessage);
						}
					} else {
						WAutoreplyExample example2 = new WAutoreplyExample();
						example2.createCriteria().andTypeEqualTo((byte) 1);
						List<WAutoreply> list2 = iwAutoReplyService
								.selectByExample(example2);
						if (list2.size() > 0) {
							WAutoreply autoreply = list2.get(0);

							if (autoreply.getKind() == 1) {
								// 回复文字
								textMessage
										.setContent(autoreply.getTxtcontent());
								respMessage = MessageUtil
										.messageToXml(textMessage);
							} else {
								// 回复图文
								WMap map = iwMapService
										.selectByPrimaryKey(autoreply.getMapid());

								Article article = new Article();
								article.setTitle(map.getTitle());
								article.setDescription(map.getDec());
								article.setPicUrl(map.getFace());
								article.setUrl(map.getMapurl());
								List<Article> articleList = new ArrayList<Article>();
								articleList.add(article);

								NewsMessage newsMessage = new NewsMessage();
								newsMessage.setToUserName(fromUserName);
								newsMessage.setFromUserName(toUserName);
								newsMessage.setCreateTime(new Date().getTime());
								newsMessage
										.setMsgType("news");
								newsMessage.setArticleCount(articleList.size());
								newsMessage.setArticles(articleList);
								respMessage = MessageUtil
										.messageToXml(newsMessage);
							}
						} else {
							respMessage = "";
						}
					}

					// 更新最后交互时间及关注状态
					try {
						VipExample vipExample = new VipExample();
						// Only records with stopflag false are considered. Sorting by
						// DefaultLoginFlag descending puts the flagged record first, and only that
						// first record is touched.
						vipExample.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
						vipExample.setOrderByClause("DefaultLoginFlag desc");
						
						List<Vip> vipslist = vipMapper
								.selectByExample(vipExample);
						if (vipslist.size() > 0) {
							Vip vip = vipslist.get(0);
							
							vip.setInteractiontime(new Date());
							vip.setAttention(true);
							
							// 保存用户Vip基本信息
                            vipMapper.updateByPrimaryKey(vip);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//如果设置了小程序推荐，则推送小程序给关注者
					
					logger.debug("\n\r");
					logger.debug("\n\r");
					logger.debug("\n\r");
					logger.debug("EventKey:"+eventKey);
					logger.debug("\n\r");
					logger.debug("\n\r");
					logger.debug("\n\r");
					
					// Both config rows must have a non-blank value before the mini-program card is
					// pushed. Row 507 supplies the appid. Row 2's value is passed to wximgupload,
					// and the id that comes back is used as thumb_media_id.
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 2);
					WConfig appIdConfig = wConfigMapper.selectByPrimaryKey((short) 507);
					
					if(appIdConfig!= null&&StringUtils.isNotBlank(appIdConfig.getItemvalue())){
						
						if(wConfig != null &&StringUtils.isNotBlank(wConfig.getItemvalue())){
							
							//上传图片
							String thumb_media_id = wechatService.wximgupload(wConfig.getItemvalue(), "2");
							
							//小程序页面pagePath
							String pagePath = "pages/vip/vip";
							
							if(StringUtils.isNotBlank(eventKey)){
								// A subscribe through a parametric QR code carries EventKey with a
								// "qrscene_" prefix. It is stripped so the page sees the same
								// scene value as a SCAN event, e.g. "qrscene_123" gives
								// "pages/vip/vip?scene=123".
								eventKey = eventKey.replace("qrscene_", "");
								
								pagePath += "?scene="+eventKey;
								
							}
							
							
							logger.debug("\n\r");
							logger.debug("\n\r");
							logger.debug("pagePath:"+pagePath);
							logger.debug("\n\r");
							logger.debug("\n\r");
							
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("touser", fromUserName);
							jsonObject.put("msgtype", "miniprogrampage");
							
							JSONObject miniprogrampage = new JSONObject();
							miniprogrampage.put("title", "会员中心");
							miniprogrampage.put("appid", appIdConfig.getItemvalue());
							miniprogrampage.put("pagepath", pagePath);
							miniprogrampage.put("thumb_media_id", thumb_media_id);
							
							jsonObject.put("miniprogrampage", miniprogrampage);
							
							
							// The mini-program card goes out as a separate custom-service message.
							// It does not replace the passive reply built above, and its result is
							// only logged.
							JSONObject result = wechatService.customsend_map(JSON.toJSONString(jsonObject));
							
							logger.debug("客服消息发送结果："+JSON.toJSONString(result));
							
						}
						
					}

				} else if (eventType.equals("unsubscribe")) {// 取消关注
					
                    // 更新关注状态
					try {
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
						vipExample.setOrderByClause("DefaultLoginFlag desc");
						List<Vip> vipslist = vipMapper
								.selectByExample(vipExample);
						if (vipslist.size() > 0) {
							Vip vip = vipslist.get(0);
							vip.setAttention(false);
                            vipMapper.updateByPrimaryKey(vip);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// An unsubscribed user cannot receive a reply, so none is built.
					respMessage = "";
				} else if (eventType.equals("LOCATION")) {// 位置上报

					respMessage = "";
					
				} else if (eventType.equals("SCAN")) {// 扫码

					String eventKey = requestMap.get("EventKey");
					
					logger.debug("\n\r");
					logger.debug("\n\r");
					logger.debug("\n\r");
					logger.debug("EventKey:"+eventKey);
					logger.debug("\n\r");
					logger.debug("\n\r");
					logger.debug("\n\r");
					
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 2);
					WConfig appIdConfig = wConfigMapper.selectByPrimaryKey((short) 507);
					
					// Same push as on subscribe. The SCAN EventKey has no "qrscene_" prefix, so it
					// is appended as is.
					if(appIdConfig != null&&StringUtils.isNotBlank(appIdConfig.getItemvalue())){
						
						if(wConfig != null&&StringUtils.isNotBlank(wConfig.getItemvalue())){
							
							//上传图片
							String thumb_media_id = wechatService.wximgupload(wConfig.getItemvalue(), "2");
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("touser", fromUserName);
							jsonObject.put("msgtype", "miniprogrampage");
							
							
							String pagePath = "pages/vip/vip";
							
							
							if(StringUtils.isNotBlank(eventKey)){
								pagePath += "?scene="+eventKey;
								
							}
							
							logger.debug("\n\r");
							logger.debug("\n\r");
							logger.debug("pagePath:"+pagePath);
							logger.debug("\n\r");
							logger.debug("\n\r");
							
							
							
							JSONObject miniprogrampage = new JSONObject();
							miniprogrampage.put("title", "会员中心");
							miniprogrampage.put("appid", appIdConfig.getItemvalue());
							miniprogrampage.put("pagepath", pagePath);
							miniprogrampage.put("thumb_media_id", thumb_media_id);
							
							jsonObject.put("miniprogrampage", miniprogrampage);
							
							
							JSONObject result = wechatService.customsend_map(JSON.toJSONString(jsonObject));
							
							logger.debug("客服消息发送结果："+JSON.toJSONString(result));
						}
						
					}
					
					// SCAN only triggers the custom-service push; no passive reply is returned.
					respMessage = "";

				} else if (eventType.equals("CLICK")) {// 自定义菜单点击
					String eventKey = requestMap.get("EventKey");
					// Menu keys follow "<id>map", "<id>text" or contain "VipSign", and are checked
					// in that order. "12map" opens WMap 12 and "5text" replies with the linkurl of
					// menu 5. A non-numeric prefix makes the parse throw, which empties the reply.
					if (eventKey.indexOf("map") > -1) {
						Short mapid = Short.parseShort(eventKey.substring(0,
								eventKey.indexOf("map")));
						WMap map = iwMapService.selectByPrimaryKey(mapid);

						Article article = new Article();
						article.setTitle(map.getTitle());
						article.setDescription(map.getDec());
						article.setPicUrl(map.getFace());
						article.setUrl(map.getMapurl());
						List<Article> articleList = new ArrayList<Article>();
						articleList.add(article);

						NewsMessage newsMessage = new NewsMessage();
						newsMessage.setToUserName(fromUserName);
						newsMessage.setFromUserName(toUserName);
						newsMessage.setCreateTime(new Date().getTime());
						newsMessage.setMsgType("news");
						newsMessage.setArticleCount(articleList.size());
						newsMessage.setArticles(articleList);
						respMessage = MessageUtil.messageToXml(newsMessage);
					}else if (eventKey.indexOf("text") > -1) {
						Integer menuid = Integer.valueOf(eventKey.substring(0,
								eventKey.indexOf("text")));
						WMenu wMenu = iwMenuService.selectByPrimaryKey(menuid);
						textMessage.setContent(wMenu.getLinkurl());
						respMessage = MessageUtil.messageToXml(textMessage);
					}else if (eventKey.indexOf("VipSign") > -1) {
						// The string returned by VipSign is sent back as the text reply.
						String result = VipSign(fromUserName);
						textMessage.setContent(result);
						respMessage = MessageUtil.messageToXml(textMessage);
					}else{
						respMessage = "";
					}
					// 更新最后交互时间
					try {
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
						vipExample.setOrderByClause("DefaultLoginFlag desc");
						List<Vip> vipslist = vipMapper
								.selectByExample(vipExample);
						if (vipslist.size() > 0) {
							Vip vip = vipslist.get(0);

							vip.setInteractiontime(new Date());
							// 保存用户Vip基本信息
							vipMapper.updateByPrimaryKey(vip);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else if (eventType.equals("user_get_card")) {
					
					//领取会员卡
					
					String CardId = requestMap.get("CardId");
					String UserCardCode = requestMap.get("UserCardCode");
					String OuterId = requestMap.get("OuterId");
					
					// Card events get no passive reply. The work runs on a new thread, so the
					// response to WeChat is not held up by it. Absent XML fields are passed on as
					// null.
					respMessage = "";
					
					try {
						SaveMemberCardThread saveMemberCardThread = new SaveMemberCardThread();
						saveMemberCardThread.setMembercardcode(UserCardCode);
						saveMemberCardThread.setOpenid(fromUserName);
						saveMemberCardThread.setCardid(CardId);
						saveMemberCardThread.setOuterid(OuterId);
						
						Thread t = new Thread(saveMemberCardThread);
						t.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if(eventType.equals("submit_membercard_user_info")){
					
					//激活会员卡
					String CardId = requestMap.get("CardId");
					String UserCardCode = requestMap.get("UserCardCode");
					
					// Activation is handed to its own thread in the same way, so the reply returns
					// at once.
					respMessage = "";
					
					try {
						ActivateMemberCardThread activateMemberCardThread = new ActivateMemberCardThread();
						activateMemberCardThread.setCardid(CardId);
						activateMemberCardThread.setMembercardcode(UserCardCode);
						activateMemberCardThread.setOpenid(fromUserName);
						
						Thread t = new Thread(activateMemberCardThread);
						t.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if(eventType.equals("user_view_card")){
					
					//查看会员卡
					String CardId = requestMap.get("CardId");
					String UserCardCode = requestMap.get("UserCardCode");
					
					// Viewing a card is also handled off the request thread with an empty reply.
					respMessage = "";
					
					try {
						ViewMemberCardThread viewMemberCardThread = new ViewMemberCardThread();
						viewMemberCardThread.setCardid(CardId);
						viewMemberCardThread.setOpenid(fromUserName);
						viewMemberCardThread.setMembercardcode(UserCardCode);
						
						Thread t = new Thread(viewMemberCardThread);
						t.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					respMessage = "";
				}
			} else {
				
				// Config row 88 set to "1" switches non-event handling. Unmatched text and every
				// other message type except location are then transferred to customer service.
				// With any other value, they fall back to the type 1 default reply.
				WConfig c = iwConfigService.selectByPrimaryKey((short)88);
				if(c!=null&&c.getItemvalue()!=null&&"1".equals(c.getItemvalue())){
					if (msgType.equals("text")) {
						// 非事件回复
						String content = requestMap.get("Content");

						String replytype = "";// 返回类型：txt文字, map图文返回, img图片返回
						String replytxt = "";// 文字或图片的mediaid
						String replyimg = "";// 图片地址
						String mapid = "";// 对应添加的图文id

						WAutoreplyExample example = new WAutoreplyExample();
						// Type 3 rows are keyword replies. Keyword is a comma-separated list
						// matched exactly and case-sensitively against the whole content, with no
						// trimming. "hi,hello" matches "hello" but not "hello there". "hi, hello"
						// matches only " hello".
						example.createCriteria().andTypeEqualTo((byte)3);
						List<WAutoreply> list = iwAutoReplyService.selectByExample(example);
						if (list.size() > 0) {
							// Rows are scanned in query order. The first matching row whose kind
							// is 1, 2 or 3 sets replytype and ends the scan. A matching row of any
							// other kind is skipped.
							for (int i = 0; i < list.size(); i++) {
								String keyword = list.get(i).getKeyword();
								String[] obj = keyword.split(",");

								int j = 0;
								for (; j < obj.length; j++) {
									if (obj[j].equals(content)) {
										break;
									}
								}
								if (j < obj.length) {
									if (list.get(i).getKind() == 1) {
										// 回复文字
										if ("".equals(replytxt)) {
											replytxt = list.get(i)
													.getTxtcontent();
											if ("".equals(replytype)) {
												replytype = "txt";
											}
										}
									} else if (list.get(i).getKind() == 2) {
										// 回复图文
										if ("".equals(mapid)) {
											mapid = list.get(i).getMapid()
													.toString();
											if ("".equals(replytype)) {
												replytype = "map";
											}
										}
									} else if (list.get(i).getKind() == 3) {
										// 回复图片
										if ("".equals(replyimg)) {
											// For kind 3, txtcontent holds the media id that is
											// sent as the image reply's MediaId.
											replyimg = list.get(i).getImageurl();
											replytxt = list.get(i).getTxtcontent();
											
											if ("".equals(replytype)) {
												replytype = "img";
											}
										}

									}
									if (!"".equals(replytype)) {
										break;
									}
								} else {
									continue;
								}

							}

							// 处理结果
							if (!"".equals(replytype)) {
								// 回复文字
								if ("txt".equals(replytype)) {
									textMessage.setContent(replytxt);
									respMessage = MessageUtil
											.messageToXml(textMessage);
								} else if ("map".equals(replytype)) {
									// mapid went through toString above, so it is parsed back to a
									// Short here.
									WMap map = iwMapService
											.selectByPrimaryKey(Short
													.valueOf(mapid));

									Article article = new Article();
									article.setTitle(map.getTitle());
									article.setDescription(map.getDec());
									article.setPicUrl(map.getFace());
									article.setUrl(map.getMapurl());
									List<Article> articleList = new ArrayList<Article>();
									articleList.add(article);

									NewsMessage newsMessage = new NewsMessage();
									newsMessage.setToUserName(fromUserName);
									newsMessage.setFromUserName(toUserName);
									newsMessage.setCreateTime(new Date()
											.getTime());
									newsMessage
											.setMsgType("news");
									newsMessage.setArticleCount(articleList
											.size());
									newsMessage.setArticles(articleList);
									respMessage = MessageUtil
											.messageToXml(newsMessage);
								}else if ("img".equals(replytype)) {
									
                                    RespImageMessage imageMessage = new RespImageMessage();
                             	    imageMessage.setToUserName(fromUserName);
                             	    imageMessage.setFromUserName(toUserName);
                             	    imageMessage.setCreateTime(new Date().getTime());
                             	    imageMessage.setMsgType("image");
                             	    Image image = new Image();
                                    image.setMediaId(replytxt); 
                                    imageMessage.setImage(image);
                                    respMessage = MessageUtil.messageToXml(imageMessage);
								}
							} else {
								// 转入客服系统
								CustomerServiceMessage customerServiceMessage = new CustomerServiceMessage();
								customerServiceMessage.setToUserName(fromUserName);
								customerServiceMessage
										.setFromUserName(toUserName);
								customerServiceMessage.setCreateTime(new Date()
										.getTime());
								customerServiceMessage
										.setMsgType("transfer_customer_service");

								respMessage = MessageUtil
										.messageToXml(customerServiceMessage);
							}
						} else {
							// 转入客服系统
							CustomerServiceMessage customerServiceMessage = new CustomerServiceMessage();
							customerServiceMessage.setToUserName(fromUserName);
							customerServiceMessage.setFromUserName(toUserName);
							customerServiceMessage.setCreateTime(new Date()
									.getTime());
							customerServiceMessage
									.setMsgType("transfer_customer_service");

							respMessage = MessageUtil
									.messageToXml(customerServiceMessage);
						}

					} else if (msgType.equals("location")) {
						// 位置消息不回复
					}else{
					
					// 转入客服系统
					CustomerServiceMessage customerServiceMessage = new CustomerServiceMessage();
					customerServiceMessage.setToUserName(fromUserName);
					customerServiceMessage.setFromUserName(toUserName);
					customerServiceMessage.setCreateTime(new Date().getTime());
					customerServiceMessage
							.setMsgType("transfer_customer_service");
					
					respMessage = MessageUtil.messageToXml(customerServiceMessage);
					
					}
				}else{
					
					if (msgType.equals("text")) {
						// 非事件回复
						String content = requestMap.get("Content");

						String replytype = "";// 返回类型：txt文字, map图文返回, img图片返回
						String replytxt = "";// 文字或图片的mediaid
						String replyimg = "";// 图片地址
						String mapid = "";// 对应添加的图文id

						WAutoreplyExample example = new WAutoreplyExample();
						example.createCriteria().andTypeEqualTo((byte)3);
						List<WAutoreply> list = iwAutoReplyService.selectByExample(example);
						// This mirrors the keyword matching above, but an unmatched text message
						// falls back to the type 1 default reply instead of customer service.
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								String keyword = list.get(i).getKeyword();
								String[] obj = keyword.split(",");

								int j = 0;
								for (; j < obj.length; j++) {
									if (obj[j].equals(content)) {
										break;
									}
								}
								if (j < obj.length) {
									if (list.get(i).getKind() == 1) {
										// 回复文字
										if ("".equals(replytxt)) {
											replytxt = list.get(i)
													.getTxtcontent();
											if ("".equals(replytype)) {
												replytype = "txt";
											}
										}
									} else if (list.get(i).getKind() == 2) {
										// 回复图文
										if ("".equals(mapid)) {
											mapid = list.get(i).getMapid()
													.toString();
											if ("".equals(replytype)) {
												replytype = "map";
											}
										}
									} else if (list.get(i).getKind() == 3) {
										// 回复图片
										if ("".equals(replyimg)) {
											replyimg = list.get(i).getImageurl();
											replytxt = list.get(i).getTxtcontent();
											
											if ("".equals(replytype)) {
												replytype = "img";
											}
										}

									}
									if (!"".equals(replytype)) {
										break;
									}
								} else {
									continue;
								}

							}

							// 处理结果
							if (!"".equals(replytype)) {
								// 回复文字
								if ("txt".equals(replytype)) {
									textMessage.setContent(replytxt);
									respMessage = MessageUtil
											.messageToXml(textMessage);
								} else if ("map".equals(replytype)) {
									WMap map = iwMapService
											.selectByPrimaryKey(Short
													.valueOf(mapid));

									Article article = new Article();
									article.setTitle(map.getTitle());
									article.setDescription(map.getDec());
									article.setPicUrl(map.getFace());
									article.setUrl(map.getMapurl());
									List<Article> articleList = new ArrayList<Article>();
									articleList.add(article);

									NewsMessage newsMessage = new NewsMessage();
									newsMessage.setToUserName(fromUserName);
									newsMessage.setFromUserName(toUserName);
									newsMessage.setCreateTime(new Date()
											.getTime());
									newsMessage
											.setMsgType("news");
									newsMessage.setArticleCount(articleList
											.size());
									newsMessage.setArticles(articleList);
									respMessage = MessageUtil
											.messageToXml(newsMessage);
								}else if ("img".equals(replytype)) {
									
                                    RespImageMessage imageMessage = new RespImageMessage();
                             	    imageMessage.setToUserName(fromUserName);
                             	    imageMessage.setFromUserName(toUserName);
                             	    imageMessage.setCreateTime(new Date().getTime());
                             	    imageMessage.setMsgType("image");
                             	    Image image = new Image();
                                    image.setMediaId(replytxt); 
                                    imageMessage.setImage(image);
                                    respMessage = MessageUtil.messageToXml(imageMessage);
								}
							} else {
								
								// A kind outside 1 to 3 on the default row leaves the reply empty.
								WAutoreplyExample example2 = new WAutoreplyExample();
								example2.createCriteria().andTypeEqualTo((byte) 1);
								List<WAutoreply> list2 = iwAutoReplyService
										.selectByExample(example2);
								if (list2.size() > 0) {
									WAutoreply autoreply = list2.get(0);

									if (autoreply.getKind() == 1) {
										// 回复文字
										textMessage
												.setContent(autoreply.getTxtcontent());
										respMessage = MessageUtil
												.messageToXml(textMessage);
									} else if (autoreply.getKind() == 2){
										// 回复图文
										WMap map = iwMapService
												.selectByPrimaryKey(autoreply.getMapid());

										Article article = new Article();
										article.setTitle(map.getTitle());
										article.setDescription(map.getDec());
										article.setPicUrl(map.getFace());
										article.setUrl(map.getMapurl());
										List<Article> articleList = new ArrayList<Article>();
										articleList.add(article);

										NewsMessage newsMessage = new NewsMessage();
										newsMessage.setToUserName(fromUserName);
										newsMessage.setFromUserName(toUserName);
										newsMessage.setCreateTime(new Date().getTime());
										newsMessage
												.setMsgType("news");
										newsMessage.setArticleCount(articleList.size());
										newsMessage.setArticles(articleList);
										respMessage = MessageUtil
												.messageToXml(newsMessage);
									}else if (autoreply.getKind() ==3) {
			                                    RespImageMessage imageMessage = new RespImageMessage();
			                             	    imageMessage.setToUserName(fromUserName);
			                             	    imageMessage.setFromUserName(toUserName);
			                             	    imageMessage.setCreateTime(new Date().getTime());
			                             	    imageMessage.setMsgType("image");
			                             	    Image image = new Image();
			                                    // For the default image reply, txtcontent again
			                                    // holds the media id.
			                                    image.setMediaId(autoreply.getTxtcontent()); 
			                                    imageMessage.setImage(image);
			                                    respMessage = MessageUtil.messageToXml(imageMessage);
									}
								} 
									
							}
						} else {
							
							WAutoreplyExample example2 = new WAutoreplyExample();
							example2.createCriteria().andTypeEqualTo((byte) 1);
							List<WAutoreply> list2 = iwAutoReplyService
									.selectByExample(example2);
							if (list2.size() > 0) {
								WAutoreply autoreply = list2.get(0);

								if (autoreply.getKind() == 1) {
									// 回复文字
									textMessage
											.setContent(autoreply.getTxtcontent());
									respMessage = MessageUtil
											.messageToXml(textMessage);
								} else if (autoreply.getKind() == 2){
									// 回复图文
									WMap map = iwMapService
											.selectByPrimaryKey(autoreply.getMapid());

									Article article = new Article();
									article.setTitle(map.getTitle());
									article.setDescription(map.getDec());
									article.setPicUrl(map.getFace());
									article.setUrl(map.getMapurl());
									List<Article> articleList = new ArrayList<Article>();
									articleList.add(article);

									NewsMessage newsMessage = new NewsMessage();
									newsMessage.setToUserName(fromUserName);
									newsMessage.setFromUserName(toUserName);
									newsMessage.setCreateTime(new Date().getTime());
									newsMessage
											.setMsgType("news");
									newsMessage.setArticleCount(articleList.size());
									newsMessage.setArticles(articleList);
									respMessage = MessageUtil
											.messageToXml(newsMessage);
								}else if (autoreply.getKind() ==3) {
		                                    RespImageMessage imageMessage = new RespImageMessage();
		                             	    imageMessage.setToUserName(fromUserName);
		                             	    imageMessage.setFromUserName(toUserName);
		                             	    imageMessage.setCreateTime(new Date().getTime());
		                             	    imageMessage.setMsgType("image");
		                             	    Image image = new Image();
		                                    image.setMediaId(autoreply.getTxtcontent()); 
		                                    imageMessage.setImage(image);
		                                    respMessage = MessageUtil.messageToXml(imageMessage);
								}
							} else {
								respMessage = "";
							}
						}

					
					}else{
					
					// 非文字消息使用默认回复
					WAutoreplyExample example = new WAutoreplyExample();
					example.createCriteria().andTypeEqualTo((byte) 1);
					List<WAutoreply> list = iwAutoReplyService
							.selectByExample(example);
					if (list.size() > 0) {
						WAutoreply autoreply = list.get(0);

						if (autoreply.getKind() == 1) {
							// 回复文字
							textMessage
									.setContent(autoreply.getTxtcontent());
							respMessage = MessageUtil
									.messageToXml(textMessage);
						} else if (autoreply.getKind() == 2){
							// 回复图文
							WMap map = iwMapService
									.selectByPrimaryKey(autoreply.getMapid());

							Article article = new Article();
							article.setTitle(map.getTitle());
							article.setDescription(map.getDec());
							article.setPicUrl(map.getFace());
							article.setUrl(map.getMapurl());
							List<Article> articleList = new ArrayList<Article>();
							articleList.add(article);

							NewsMessage newsMessage = new NewsMessage();
							newsMessage.setToUserName(fromUserName);
							newsMessage.setFromUserName(toUserName);
							newsMessage.setCreateTime(new Date().getTime());
							newsMessage
									.setMsgType("news");
							newsMessage.setArticleCount(articleList.size());
							newsMessage.setArticles(articleList);
							respMessage = MessageUtil
									.messageToXml(newsMessage);
						}else if (autoreply.getKind() ==3) {
                                    RespImageMessage imageMessage = new RespImageMessage();
                             	    imageMessage.setToUserName(fromUserName);
                             	    imageMessage.setFromUserName(toUserName);
                             	    imageMessage.setCreateTime(new Date().getTime());
                             	    imageMessage.setMsgType("image");
                             	    Image image = new Image();
                                    image.setMediaId(autoreply.getTxtcontent()); 
                                    imageMessage.setImage(image);
                                    respMessage = MessageUtil.messageToXml(imageMessage);
						}
					} else {
						respMessage = "";
					}
					
					}
					
				}

				
				// The built response is printed to standard output on every non-event message.
				System.out.println("\r");
				System.out.println("相应内容："+respMessage);
				System.out.println("\r");

				//保存用户的最后聊天记录
				try {
					// The last-chat time is recorded only for non-event messages, on a separate
					// thread started after the reply is built. Any failure to start it is ignored,
					// and the reply is still returned.
					SaveLastChatThread saveLastChatThread = new SaveLastChatThread();
					saveLastChatThread.setFromUserName(fromUserName);
					
					Thread t = new Thread(saveLastChatThread);
					t.start();
				} catch (Exception e) {
				}
				
			}
		} catch (Exception e) {
			// Any failure while parsing or building gives an empty response, so WeChat receives no
			// passive reply instead of an error.
			e.printStackTrace();
			respMessage = "";
		}

		return respMessage;
	}
	
	/**
	 * 执行用户最后聊天时间保存Thread线程
	 */
	public class SaveLastChatThread implements Runnable{
		
		private String fromUserName;

		public String getFromUserName() {
			return fromUserName;
		}

		public void setFromUserName(String fromUserName) {
			this.fromUserName = fromUserName;
		}

		@Override
		public void run() {
			VipExample  vipExample = new VipExample();
			// Unlike the event handlers, this updates every record with stopflag false for the
			// user, not only the first.
			vipExample.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
			List<Vip> list = vipMapper.selectByExample(vipExample);
			if(list.size()>0){
				for(int i=0; i<list.size(); i++){
					Vip vip = list.get(i);
					vip.setLastchatdate(new Date());
					vip.setInteractiontime(new Date());
					
					// The selective update writes only the non-null fields of the loaded row.
					vipMapper.updateByPrimaryKeySelective(vip);
				}
			}
		}
		
	}
	
}
