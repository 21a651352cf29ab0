/*
 * Turns WeChat official-account pushes into passive XML replies and member records. processRequest
 * parses the request with MessageUtil, branches on MsgType and Event, and builds text, news, image
 * or customer-service-transfer XML from auto-reply rows. It returns an empty string when nothing
 * applies or anything throws. Member-card events and every non-event message start Runnable inner
 * classes on new threads, which share the injected mappers and services with the request. Those
 * runnables record card visits, bind guides and stores, link or register VIP rows, sync them with
 * the active external interfaces and grant rewards, while VipSign keeps sign-in streaks and
 * sendRegentCoupon switches the data source key around one call.
 */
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
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxvipcard;
import com.telmedor.ws.data.entity.WWxvipcardExample;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.UnicodeUtil;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import net.sf.json.JSONArray;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.entity.WSignin;
import java.net.URLEncoder;
import java.util.Calendar;

@Service("coreService")
public class CoreService {
	/**
	 * Shared by every request. The subscribe and SCAN branches log the event key and the
	 * mini-program page path at debug level, padded with blank lines so the values stand out.
	 */
	static Logger logger = Logger.getLogger(CoreService.class);

	/**
	 * Read and written both by processRequest on the request thread and by the inner Runnables on
	 * their own threads. Most queries filter by Wxid with Stopflag false and, where one row is
	 * enough, take the first row after ordering by DefaultLoginFlag descending.
	 */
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
	/**
	 * Supplies three routines used here: the table-id generator for W_Visitors,
	 * wx_registerVIPByWeiXin, which creates a local VIP and returns its code, and
	 * fx_VIPTicket_add, which sendRegentCoupon runs against another data source.
	 */
	@Autowired
	DBUtil myBatisUtil;
	@Autowired
	WVisitorsMapper wVisitorsMapper;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	/**
	 * Client for the external VIP system (deitvip, VIPbytel, AddVip, givepoint, sendcoupon,
	 * changemoney). Each call returns a JSONObject or null. This class treats a "status" of "1" as
	 * success, except for referrer stored-value credits, whose response is checked for a "code" of
	 * "A00006".
	 */
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	TpAreasMapper tpAreasMapper;
	@Autowired
	SysLogMapper sysLogMapper;
	/**
	 * Records local stored-value grants as Vipdepositlog rows when no external "VIP" interface is
	 * active.
	 */
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	/**
	 * Records local point grants as Deductsalespoint rows; the amounts are stored negated, so a
	 * grant of 100 points appears as -100.
	 */
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	/**
	 * getVipTicket issues a local VIP ticket for a WTicket and returns its ticket number, which is
	 * then passed to sendRegentCoupon when the "REGENT" interface is the chosen one.
	 */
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
	/**
	 * Provides signsentamt, signsentpoint and signsentcoupon, which VipSign calls with the saved
	 * WSignin row, the VIP, the streak day count and the configured amount or ticket id.
	 */
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	/**
	 * Clients for the "Zhx" subsystem: updateVipInfo goes to iZhxF100ApiService when the chosen
	 * interface row's version is "F100" and to this one otherwise.
	 */
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	/**
	 * Used directly, not through iwConfigService, for the two rows the subscribe and SCAN branches
	 * read: row 2 is passed to wximgupload as the thumbnail source and row 507 becomes the
	 * mini-program appid.
	 */
	@Autowired
	WConfigMapper wConfigMapper;
	
	/**
	 * 处理微信发来的请求
	 * 
	 * @param request
	 * @return
	 */
	public String processRequest(HttpServletRequest request) {
		// Stays empty unless a branch serializes a reply. An empty string is returned for
		// unhandled events, for branches that only send customer-service messages, and whenever
		// the outer catch fires.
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
			// Addressing is reversed for the reply: the sender's openid becomes the recipient and
			// the official account becomes the sender. Every reply object built below repeats this
			// swap.
			textMessage.setToUserName(fromUserName);
			textMessage.setFromUserName(toUserName);
			// CreateTime comes from Date.getTime(), so it is in milliseconds; the same expression
			// is used for every reply type built in this method.
			textMessage.setCreateTime(new Date().getTime());
			textMessage.setMsgType("text");
			
			
			// Events are handled first and everything else goes to the keyword and default-reply
			// logic. A request without MsgType makes this call throw a NullPointerException, which
			// the outer catch turns into an empty reply.
			if (msgType.equals("event")) {
				// 事件推送
				String eventType = requestMap.get("Event");

				// The Event value selects one branch; an unknown value reaches the final else and
				// gets an empty reply.
				if (eventType.equals("subscribe")) {// 关注

					// Read now but used only after the reply is built: a follow through a
					// parametric QR code carries a "qrscene_"-prefixed key that later becomes the
					// mini-program scene.
					String eventKey = requestMap.get("EventKey");
					// 对关注者做关注回复
					WAutoreplyExample example = new WAutoreplyExample();
					// Type 2 rows are the follow replies. Only the first row returned is used, so
					// with several rows the database order decides which one answers.
					example.createCriteria().andTypeEqualTo((byte) 2);
					
					
					List<WAutoreply> list = iwAutoReplyService
							.selectByExample(example);
					if (list.size() > 0) {
						WAutoreply autoreply = list.get(0);
						// Kind 1 answers with the row's text. Any other kind, including 3, is
						// treated here as a news reply built from the WMap row named by Mapid.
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

							// A single-article news message; ArticleCount is taken from the list
							// size, which is always 1 here.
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
						// With no type 2 row, the first type 1 row, the same default reply used
						// for unmatched messages, answers the follow with the same kind 1 text or
						// otherwise news rule.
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
							// Neither type 2 nor type 1 rows exist, so the follow gets no passive
							// reply; the VIP update and the mini-program push still run.
							respMessage = "";
						}
					}

					// 更新最后交互时间及关注状态
					try {
						// Only active VIP rows for this openid are considered, and ordering by
						// DefaultLoginFlag descending puts the flagged default record first. Just
						// that first row is updated; other rows with the same openid keep their
						// old state.
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
						vipExample.setOrderByClause("DefaultLoginFlag desc");
						
						List<Vip> vipslist = vipMapper
								.selectByExample(vipExample);
						if (vipslist.size() > 0) {
							Vip vip = vipslist.get(0);
							
							vip.setInteractiontime(new Date());
							// Attention true marks the member as following the account; the
							// unsubscribe branch clears it again.
							vip.setAttention(true);
							
							// 保存用户Vip基本信息
                            vipMapper.updateByPrimaryKey(vip);
						}
					} catch (Exception e) {
						// A database failure here is printed and swallowed, so the reply built
						// above is still returned and the mini-program push still runs.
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
					
					// The mini-program push happens only when both rows exist with non-blank
					// values; otherwise the follow ends with just the passive reply.
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 2);
					WConfig appIdConfig = wConfigMapper.selectByPrimaryKey((short) 507);
					
					if(appIdConfig!= null&&StringUtils.isNotBlank(appIdConfig.getItemvalue())){
						
						if(wConfig != null &&StringUtils.isNotBlank(wConfig.getItemvalue())){
							
							//上传图片
							String thumb_media_id = wechatService.wximgupload(wConfig.getItemvalue(), "2");
							
							//小程序页面pagePath
							String pagePath = "pages/vip/vip";
							
							// The subscribe key carries a "qrscene_" prefix, which is removed.
							// Example: "qrscene_A12" gives "pages/vip/vip?scene=A12". A blank key
							// leaves the bare page path.
							if(StringUtils.isNotBlank(eventKey)){
								eventKey = eventKey.replace("qrscene_", "");
								
								pagePath += "?scene="+eventKey;
								
							}
							
							
							logger.debug("\n\r");
							logger.debug("\n\r");
							logger.debug("pagePath:"+pagePath);
							logger.debug("\n\r");
							logger.debug("\n\r");
							
							// Built as a customer-service message and sent through customsend_map,
							// separately from respMessage, so the follower can receive both the
							// passive reply and this mini-program card.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("touser", fromUserName);
							jsonObject.put("msgtype", "miniprogrampage");
							
							JSONObject miniprogrampage = new JSONObject();
							miniprogrampage.put("title", "会员中心");
							miniprogrampage.put("appid", appIdConfig.getItemvalue());
							miniprogrampage.put("pagepath", pagePath);
							miniprogrampage.put("thumb_media_id", thumb_media_id);
							
							jsonObject.put("miniprogrampage", miniprogrampage);
							
							
							// The send result is only logged; a failure does not change
							// respMessage.
							JSONObject result = wechatService.customsend_map(JSON.toJSONString(jsonObject));
							
							logger.debug("客服消息发送结果："+JSON.toJSONString(result));
							
						}
						
					}

				} else if (eventType.equals("unsubscribe")) {// 取消关注
					
                    // 更新关注状态
					try {
						// Same lookup as on follow. Only Attention is cleared, the interaction
						// time keeps its old value, and the full-row update writes the rest back
						// unchanged.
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
					
					// Unfollow produces no passive reply.
					respMessage = "";
				} else if (eventType.equals("LOCATION")) {// 位置上报

					// Location reports are accepted and ignored; nothing is stored.
					respMessage = "";
					
				} else if (eventType.equals("SCAN")) {// 扫码

					// For a scan by an existing follower the key is used as it arrives, with no
					// prefix removal.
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
					
					if(appIdConfig != null&&StringUtils.isNotBlank(appIdConfig.getItemvalue())){
						
						if(wConfig != null&&StringUtils.isNotBlank(wConfig.getItemvalue())){
							
							//上传图片
							String thumb_media_id = wechatService.wximgupload(wConfig.getItemvalue(), "2");
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("touser", fromUserName);
							jsonObject.put("msgtype", "miniprogrampage");
							
							
							String pagePath = "pages/vip/vip";
							
							
							if(StringUtils.isNotBlank(eventKey)){
								// Example: key "A12" gives "pages/vip/vip?scene=A12"; a blank key
								// leaves the bare page path.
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
					
					// SCAN never returns a passive reply; the only output is the mini-program
					// customer-service message above.
					respMessage = "";

				} else if (eventType.equals("CLICK")) {// 自定义菜单点击
					// Menu keys are dispatched by substring, tested in this order: "map", then
					// "text", then "VipSign". The part before "map" or "text" must be a number:
					// "12map" shows WMap 12 as news and "7text" replies with menu 7's Linkurl. A
					// non-numeric prefix throws, so the outer catch returns an empty reply and the
					// interaction-time update below is skipped.
					String eventKey = requestMap.get("EventKey");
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
						// Parsed as Integer, unlike the Short used for map ids, because that is
						// the key type iwMenuService.selectByPrimaryKey takes here.
						Integer menuid = Integer.valueOf(eventKey.substring(0,
								eventKey.indexOf("text")));
						WMenu wMenu = iwMenuService.selectByPrimaryKey(menuid);
						// The menu's Linkurl is sent back as plain text content, not as a link or
						// news message.
						textMessage.setContent(wMenu.getLinkurl());
						respMessage = MessageUtil.messageToXml(textMessage);
					}else if (eventKey.indexOf("VipSign") > -1) {
						// VipSign does the sign-in bookkeeping synchronously and returns the whole
						// reply text, including the member-centre or phone-binding link.
						String result = VipSign(fromUserName);
						textMessage.setContent(result);
						respMessage = MessageUtil.messageToXml(textMessage);
					}else{
						respMessage = "";
					}
					// 更新最后交互时间
					try {
						// Runs after the reply is built for every menu key, matched or not, and
						// updates only InteractionTime on the first active VIP row.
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
					// All three fields come straight from the event XML. OuterId may be absent, in
					// which case the thread skips the guide and card-mapping steps.
					String UserCardCode = requestMap.get("UserCardCode");
					String OuterId = requestMap.get("OuterId");
					
					respMessage = "";
					
					try {
						// The card is processed on a new, unpooled thread and the event is
						// answered at once with an empty reply. The surrounding try only covers
						// creating and starting the thread; failures inside run() never reach this
						// method.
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
					
					respMessage = "";
					
					try {
						// Activation also runs on its own thread. It reads the WWxvipcard mapping
						// written by SaveMemberCardThread and finds a guide and store only when
						// that mapping already exists.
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
					
					respMessage = "";
					
					try {
						// Viewing a card only ensures a W_Visitors row exists; it sends no reply.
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
					// Any other event type is acknowledged with an empty reply.
					respMessage = "";
				}
			} else {
				
				// Row 88 selects between two reply modes. When its value is exactly "1", unmatched
				// text and any non-location message are handed to customer service; otherwise
				// unmatched text and every non-text message fall back to the type 1 default reply.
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
						// matches "hi" and " hello", but not "hello".
						example.createCriteria().andTypeEqualTo((byte)3);
						List<WAutoreply> list = iwAutoReplyService.selectByExample(example);
						if (list.size() > 0) {
							// Rows are scanned in query order, and the first row whose keyword
							// list matches and whose kind is 1, 2 or 3 decides the reply. A
							// matching row of another kind sets nothing, so the scan continues. A
							// row with a null Keyword makes split throw, ending the request with
							// an empty reply.
							for (int i = 0; i < list.size(); i++) {
								String keyword = list.get(i).getKeyword();
								String[] keywords = keyword.split(",");

								int j = 0;
								for (; j < keywords.length; j++) {
									if (keywords[j].equals(content)) {
										break;
									}
								}
								// j only stays below the array length when the inner loop broke on
								// a match.
								if (j < keywords.length) {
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
											// For image replies Txtcontent holds the media id that
											// is sent; Imageurl is read but plays no part in the
											// reply.
											replyimg = list.get(i).getImageurl();
											replytxt = list.get(i).getTxtcontent();
											
											if ("".equals(replytype)) {
												replytype = "img";
											}
										}

									}
									// Because all reply variables start empty, any kind 1 to 3
									// match sets replytype on the first hit, so this break ends
									// the scan at the first usable row.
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
									// Short.valueOf parses the Mapid string saved above; a missing
									// WMap row makes the getters that follow throw.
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
									
                                    // Image replies reference previously uploaded media by id
                                    // rather than by URL.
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
							// Type 3 table is empty, so every text message is transferred to
							// customer service in this mode.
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
					// Any other message type, such as an image or voice message, is transferred to
					// customer service in this mode.
					customerServiceMessage.setToUserName(fromUserName);
					customerServiceMessage.setFromUserName(toUserName);
					customerServiceMessage.setCreateTime(new Date().getTime());
					customerServiceMessage
							.setMsgType("transfer_customer_service");
					
					respMessage = MessageUtil.messageToXml(customerServiceMessage);
					
					}
				}else{
					
					// Second mode: keyword replies are tried exactly as above, but unmatched text
					// falls back to the first type 1 row instead of customer service.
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
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								String keyword = list.get(i).getKeyword();
								String[] keywords = keyword.split(",");

								int j = 0;
								for (; j < keywords.length; j++) {
									if (keywords[j].equals(content)) {
										break;
									}
								}
								if (j < keywords.length) {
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
								
								// No keyword matched: the first type 1 default row answers by
								// kind. A kind outside 1 to 3 builds nothing, and an empty type 1
								// table leaves respMessage empty.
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
			                                    // The default image reply also takes its media id
			                                    // from Txtcontent.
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
								} 
									
							}
						} else {
							
							// No type 3 rows exist at all, so the type 1 default is used directly,
							// with an empty reply if that table is empty too.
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

				
				// Prints the serialized reply to standard output for every non-event message.
				System.out.println("\r");
				System.out.println("相应内容："+respMessage);
				System.out.println("\r");

				//保存用户的最后聊天记录
				try {
					// Started for every non-event message after the reply is serialized, so the
					// chat timestamps never delay the response; a failure to start the thread is
					// silently ignored.
					SaveLastChatThread saveLastChatThread = new SaveLastChatThread();
					saveLastChatThread.setFromUserName(fromUserName);
					
					Thread t = new Thread(saveLastChatThread);
					t.start();
				} catch (Exception e) {
				}
				
			}
		} catch (Exception e) {
			// Any exception from parsing, lookups or serialization ends here, and the caller gets
			// an empty string.
			e.printStackTrace();
			respMessage = "";
		}

		return respMessage;
	}
	
	/**
	 * Runnable that stamps LastChatDate and InteractionTime on every active VIP row for the
	 * sender, not just the first, using selective updates so other columns are untouched.
	 */
	public class SaveLastChatThread implements Runnable {  
		private String fromUserName;
		public String getFromUserName() {
			return fromUserName;
		}

		public void setFromUserName(String fromUserName) {
			this.fromUserName = fromUserName;
		}
		@Override    
		public void run() {
			VipExample example = new VipExample();
			// No ordering is applied because every matching row is updated.
			example.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
			List<Vip> list = vipMapper.selectByExample(example);
            if(list.size()>0){
            	for(int i=0;i<list.size();i++){
            		Vip vip = list.get(i);
            		vip.setLastchatdate(new Date());
					vip.setInteractiontime(new Date());
            		vipMapper.updateByPrimaryKeySelective(vip);
            	}
            }
		}  
	} 
	
	/**
	 * Runnable that records a card view: it inserts a W_Visitors row the first time a given
	 * openid, card code and card id combination is seen and leaves existing rows alone.
	 */
	public class ViewMemberCardThread implements Runnable {  
		private String cardid;
		private String openid;
		private String membercardcode;
		
		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public void setMembercardcode(String membercardcode) {
			this.membercardcode = membercardcode;
		}
		@Override    
		public void run() {
			//保存卡浏览信息
			WVisitorsExample example = new WVisitorsExample();
			example.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
			example.setOrderByClause(" VisitorDate DESC");
			List <WVisitors> vList =wVisitorsMapper.selectByExample(example);
			// Only inserts when no row exists; a repeat view changes nothing, not even
			// VisitorDate.
			if(vList.size()<1){
				WVisitors wVisitors= new WVisitors();
				wVisitors.setWxid(openid);
				wVisitors.setCardcode(membercardcode);
				wVisitors.setCardid(cardid);
				// The id comes from DBUtil.generateTableID for the W_Visitors table and VisitorID
				// column and is parsed as a Long; insertSelective then writes only the fields set
				// here.
				String VisitorID =myBatisUtil.generateTableID("W_Visitors","VisitorID");
				wVisitors.setVisitorid(Long.valueOf(VisitorID));
				wVisitors.setVisitordate(new Date());
				wVisitorsMapper.insertSelective(wVisitors);
			}
		}  
	} 

	/**
	 * Runnable for a received card. It ensures the visitor row, resolves the sharing guide and
	 * store from the WWxcard named by OuterId, records the WWxvipcard mapping, and then, if the
	 * card already has a membership number, updates the VIP bound to the openid and marks the
	 * visitor row activated.
	 */
	public class SaveMemberCardThread implements Runnable {  
		private String cardid;
		private String openid;
		private String membercardcode;
		private String outerid;

		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public void setMembercardcode(String membercardcode) {
			this.membercardcode = membercardcode;
		}

		public void setOuterid(String outerid) {
			this.outerid = outerid;
		}
		
		@Override    
		public void run() {
			//保存卡浏览信息
			WVisitorsExample example = new WVisitorsExample();
			example.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
			example.setOrderByClause(" VisitorDate DESC");
			List <WVisitors> vList =wVisitorsMapper.selectByExample(example);
			// Same first-sight insert as in ViewMemberCardThread, so receiving and viewing a card
			// share one W_Visitors row per combination.
			if(vList.size()<1){
				WVisitors wVisitors= new WVisitors();
				wVisitors.setWxid(openid);
				wVisitors.setCardcode(membercardcode);
				wVisitors.setCardid(cardid);
				String VisitorID =myBatisUtil.generateTableID("W_Visitors","VisitorID");
				wVisitors.setVisitorid(Long.valueOf(VisitorID));
				wVisitors.setVisitordate(new Date());
				wVisitorsMapper.insertSelective(wVisitors);
			}

			//扫导购微信二维码自动加导购
			String guideshareid="";
			String departmentid="";
			// OuterId is parsed with Integer.valueOf. A non-numeric value throws outside any try
			// in run(), ending the thread before the card info is fetched.
			if(outerid !=null && !"".equals(outerid)){
				WWxcard wWxcard = iwwxCardService.selectByPrimaryKey(Integer.valueOf(outerid));
				// Guide and store stay empty when the WWxcard row is missing or has no Wxcardid,
				// which disables the sharing and store-binding steps later.
				if(wWxcard!=null&&wWxcard.getWxcardid()!=null){
				   guideshareid = wWxcard.getEmployeeid();
				   departmentid = wWxcard.getDepartmentid();
				}
				// The mapping is inserted once per card code, openid and WWxcard id;
				// ActivateMemberCardThread later reads it to recover the guide and store for this
				// card.
				WWxvipcardExample wWxvipcardExample = new WWxvipcardExample();
				wWxvipcardExample.createCriteria().andWeixincodeEqualTo(membercardcode).andWxidEqualTo(openid).andWxcardidEqualTo(Integer.valueOf(outerid));
				List<WWxvipcard> wWxvipcardslist = iwwxVipCardService.selectByExample(wWxvipcardExample);
				if(wWxvipcardslist==null || wWxvipcardslist.size()<1){
					WWxvipcard wWxvipcard = new  WWxvipcard();
					wWxvipcard.setWxcardid(Integer.valueOf(outerid));
					wWxvipcard.setWxid(openid);
					wWxvipcard.setWeixincode(membercardcode);
					iwwxVipCardService.insertSelective(wWxvipcard);
				}
			}

			//激活会员卡，获取会员信息
			try {		
				// net.sf.json's getString throws when the key is absent, so a card without a
				// membership_number lands in the catch at the end and the activation flag is not
				// set.
				JSONObject jsonObject = wechatService.membercardinfo(cardid,membercardcode);
				String membership_number = jsonObject.getString("membership_number");  //卡号
				// Only a card that already carries a membership number updates the VIP; with an
				// empty number the method ends without further writes.
				if(!"".equals(membership_number)){
					VipExample vipexample = new VipExample();
					vipexample.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
					vipexample.setOrderByClause(" DefaultLoginFlag DESC");
					List<Vip> list = vipMapper.selectByExample(vipexample);
					if(list.size()>0){
						// The first active VIP for the openid, with the default-login record
						// preferred, receives the card code through a selective update.
						Vip vip = list.get(0);
						vip.setWeixincode(membercardcode);
						vipMapper.updateByPrimaryKeySelective(vip);
							
						//导购共享
						if(guideshareid !=null && !"".equals(guideshareid)){
							// The guide is written to the VIP only when it has none, using a Vip
							// object with just the id and guide so the selective update touches
							// that one column. The WGuide sharing row is added in every case, with
							// sharevipdel called for the same VIP and guide right before the
							// insert.
							if(vip.getBelongguide()==null || vip.getBelongguide().equals("")){
								vip.setBelongguide(guideshareid);
								Vip vip2 = new Vip();
								vip2.setVipid(vip.getVipid());
								vip2.setBelongguide(guideshareid);
								vip.setBelongguide(guideshareid);
								vipMapper.updateByPrimaryKeySelective(vip2);
							}
							
							WGuide wGuide=new WGuide();
							wGuide.setVipid(vip.getVipid());
							wGuide.setEmployeeid(guideshareid);
							wGuide.setCreated(new Date());
							iwGuideService.sharevipdel(vip.getVipid(),guideshareid);
							iwGuideService.insertSelective(wGuide);													
						}	

						//绑定关注门店
						if(departmentid !=null && !"".equals(departmentid)){
							// Store binding rule: a VIP with no store gets the card's store
							// directly; a VIP that already has one is moved only if its current
							// store equals row 30's value. Example: row 30 is "D01"; a VIP in
							// "D01" receiving a card of "D07" moves to "D07", while a VIP in "D03"
							// keeps "D03".
							if(vip.getDepartmentid()!=null && !"".equals(vip.getDepartmentid())){
								WConfig wConfig=iwConfigService.selectByPrimaryKey((short) 30);
								String tpdepartmentid = "";
								if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
									tpdepartmentid=wConfig.getItemvalue();
								}
								if(!"".equals(tpdepartmentid)){
									if(tpdepartmentid.equals(vip.getDepartmentid())){
										WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
										wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
										List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
										// The last active row whose subsystem is "VIP" or "REGENT"
										// is chosen; this branch does not look for "Zhx". A "VIP"
										// row pushes the store externally and saves locally only
										// on status "1"; a "REGENT" row, or no match, leaves the
										// store unchanged. No active rows at all means a
										// local-only update.
										if(interfaceoutslist.size()>0){
											WInterfaceout wInterfaceout = new WInterfaceout();
											for(int i=0;i<interfaceoutslist.size();i++){
												if("VIP".equals(interfaceoutslist.get(i).getSubsystem())){
													wInterfaceout   = interfaceoutslist.get(i);
												}
												if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())){
													wInterfaceout  = interfaceoutslist.get(i);
												}
											}
											if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
												Department department = iDepartmentService.selectByPrimaryKey(departmentid);
												// Request body built by concatenation from the VIP's
												// customer id and the new store's code, for example
												// {"customer_id":"123","shop_code":"S07"}.
												String data ="{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
												JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
												if(jObject!=null){
													String status = jObject.getString("status");
													if("1".equals(status)){
														vip.setDepartmentid(departmentid);
														Vip newvip = new Vip();
														newvip.setVipid(vip.getVipid());
														newvip.setDepartmentid(departmentid);
														// Selective update with only id and store set, so
														// the rest of the VIP row is not rewritten.
														vipMapper.updateByPrimaryKeySelective(newvip);
													}
												}
											}
										}else{
											// No active interface rows exist, so the store changes
											// locally only.
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}
								}
							}else{
								//直接同步会员归属门店
								WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
								wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
								List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
								if(interfaceoutslist.size()>0){
									// Here "Zhx" rows are also candidates, and the last matching
									// active row wins.
									WInterfaceout wInterfaceout = new WInterfaceout();
									for(int i=0;i<interfaceoutslist.size();i++){
										if("VIP".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout   = interfaceoutslist.get(i);
										}
										if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout  = interfaceoutslist.get(i);
										}
										if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout = interfaceoutslist.get(i);
										}
									}
									if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
										Department department = iDepartmentService.selectByPrimaryKey(departmentid);
										String data ="{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
										JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
										if(jObject!=null){
											String status = jObject.getString("status");
											if("1".equals(status)){
												vip.setDepartmentid(departmentid);
												Vip newvip = new Vip();
												newvip.setVipid(vip.getVipid());
												newvip.setDepartmentid(departmentid);
												vipMapper.updateByPrimaryKeySelective(newvip);
											}
										}
									}
									else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){
										// The in-memory store is changed before updateVipInfo so
										// the pushed record already carries it; the version value
										// "F100" picks which client is used, and the local save
										// follows the push.
										vip.setDepartmentid(departmentid);
										if("F100".equals(wInterfaceout.getVersion())) {
											iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
										}else {
											iZhxApiService.updateVipInfo(wInterfaceout, vip);
										}
										Vip newvip = new Vip();
										newvip.setVipid(vip.getVipid());
										newvip.setDepartmentid(departmentid);
										vipMapper.updateByPrimaryKeySelective(newvip);
									}
								}else{
									// No active interface rows exist, so the store is bound
									// locally only.
									vip.setDepartmentid(departmentid);
									Vip newvip = new Vip();
									newvip.setVipid(vip.getVipid());
									newvip.setDepartmentid(departmentid);
									vipMapper.updateByPrimaryKeySelective(newvip);
								}
							}
						}
					}

					//修改激活标识
					WVisitorsExample wVisitorsExample = new WVisitorsExample();
					// Marks the latest visitor row by VisitorDate as activated and refreshes its
					// date; the row normally exists because it is inserted at the start of this
					// method.
					wVisitorsExample.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
					wVisitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(wVisitorsExample);
					if(visitorlist.size()>0){
						WVisitors wVisitors2 = visitorlist.get(0);
						wVisitors2.setActivateflag(true);
						wVisitors2.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors2);
					}
				} 
			} catch (Exception e) {
				// Any failure from the card-info call onward stops the remaining steps; only the
				// stack trace is printed.
				e.printStackTrace();
			}
		}  
	} 

	/**
	 * Gives a VIP without a guide a default one from the store in row 30: the first active
	 * employee whose Zw is "店长", or failing that the first active employee of that store. It
	 * records a default WGuide row with Isdefault 1 and Pass 0 and returns the same object. VIPs
	 * that already have a guide, or a blank row 30, come back untouched.
	 */
	public Vip defaultGuide(Vip vip){
		if(vip.getBelongguide()==null||"".equals(vip.getBelongguide())){
			WConfig wConfig =iwConfigService.selectByPrimaryKey((short) 30);
			if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue().trim())){
				//店长信息
				EmployeeExample employeeExample = new EmployeeExample();
				// The store id is trimmed before matching, so surrounding spaces in row 30 do not
				// prevent a match.
				employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andZwEqualTo("店长").andUseflagEqualTo(true);
				List<Employee> employeesList = iEmployeeService.selectByExample(employeeExample);
				if(employeesList!=null&&employeesList.size()>0){
					Employee employee = employeesList.get(0);
					vip.setBelongguide(employee.getEmployeeid());
					WGuide defaultGuide= new WGuide();
					defaultGuide.setEmployeeid(employee.getEmployeeid());
					defaultGuide.setVipid(vip.getVipid());
					defaultGuide.setCreated(new Date());
					defaultGuide.setLastchatdate(null);
					defaultGuide.setIsdefault((byte) 1);
					defaultGuide.setPass((byte) 0);
					iwGuideService.insertSelective(defaultGuide);
					// Selective update writes the new BelongGuide along with the other non-null
					// fields of the passed object.
					vipMapper.updateByPrimaryKeySelective(vip);
				}
				else{
					// Fallback when the store has no active employee with that Zw: any active
					// employee of the store, first in query order.
					employeeExample = new EmployeeExample();
					employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andUseflagEqualTo(true);
					employeesList = iEmployeeService.selectByExample(employeeExample);
					if(employeesList!=null&&employeesList.size()>0){
						Employee employee = employeesList.get(0);
						vip.setBelongguide(employee.getEmployeeid());
						WGuide defaultGuide= new WGuide();
						defaultGuide.setEmployeeid(employee.getEmployeeid());
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new Date());
						defaultGuide.setLastchatdate(null);
						defaultGuide.setIsdefault((byte) 1);
						defaultGuide.setPass((byte) 0);
						iwGuideService.insertSelective(defaultGuide);
					}
				}
			}
		}
		return vip;
	}



	/**
	 * Activates a WeChat member card and links it to a VIP record, registering a new VIP
	 * from the card's mobile phone when the WeChat user has none yet.
	 */
	public class ActivateMemberCardThread implements Runnable {
		private String cardid;
		private String openid;
		private String membercardcode;
		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public void setMembercardcode(String membercardcode) {
			this.membercardcode = membercardcode;
		}

		@Override
		public void run() {
			String guideshareid = "" ;
			String departmentid = "";
			// Recovers the sharing guide and store through the WWxvipcard mapping stored when the
			// card was received. Without a mapping both stay empty and the guide and store steps
			// below are skipped; with several mappings the first returned is used.
			WWxvipcardExample wWxvipcardExample = new WWxvipcardExample() ;
			wWxvipcardExample.createCriteria().andWeixincodeEqualTo(membercardcode).andWxidEqualTo(openid);
			List<WWxvipcard> wWxvipcardslist = iwwxVipCardService.selectByExample(wWxvipcardExample);
			if(wWxvipcardslist != null && wWxvipcardslist.size() > 0) {
				Integer outerid = wWxvipcardslist.get(0).getWxcardid();
				WWxcard wWxcard = iwwxCardService.selectByPrimaryKey(outerid);
				if(wWxcard != null && wWxcard.getWxcardid() != null) {
					guideshareid = wWxcard.getEmployeeid();
					departmentid = wWxcard.getDepartmentid();
				}
			}
			VipExample example = new VipExample() ;
			example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
			example.setOrderByClause(" DefaultLoginFlag DESC");
			List<Vip> list = vipMapper.selectByExample(example);
			// Two paths: an openid already tied to an active VIP is activated with that VIP's code
			// as the membership number; otherwise the card is activated with its own code and the
			// VIP is found or registered by the card's mobile phone.
			if(list.size() > 0) {
				Vip vip = list.get(0);
				// The activation result decides the binding steps: only errcode 0 marks the
				// visitor row, stores the card code, shares the guide, binds the store and assigns
				// a default guide. The phone sync below runs whatever the result; the trailing
				// numeric arguments are passed unchanged.
				JSONObject jb = wechatService.membershipactivate(cardid, vip.getCode(), membercardcode,0,0) ;
				if(0 == jb.getInt("errcode")) {
					WVisitorsExample wVisitorsExample = new WVisitorsExample() ;
					wVisitorsExample.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
					wVisitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(wVisitorsExample);
					if(vList.size() > 0) {
						WVisitors wVisitors = vList.get(0);
						wVisitors.setActivateflag(true);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
					}
					// Selective update of the loaded VIP, so only the card code and other non-null
					// fields are written.
					vip.setWeixincode(membercardcode);
					vipMapper.updateByPrimaryKeySelective(vip);
					if(guideshareid != null && !"".equals(guideshareid)) {
						if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
							vip.setBelongguide(guideshareid);
							Vip vip2 = new Vip();
							vip2.setVipid(vip.getVipid());
							vip2.setBelongguide(guideshareid);
							vip.setBelongguide(guideshareid);
							vipMapper.updateByPrimaryKeySelective(vip2);
						}
						// The sharing row is recorded even when the VIP already had a different
						// guide.
						WGuide wGuide = new WGuide();

						wGuide.setVipid(vip.getVipid());
						wGuide.setEmployeeid(guideshareid);
						wGuide.setCreated(new Date());
						iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
						iwGuideService.insertSelective(wGuide);
					}
					if(departmentid != null && !"".equals(departmentid)) {
						// Same store rule as in SaveMemberCardThread, except that "Zhx" interfaces
						// are candidates here too.
						if(vip.getDepartmentid() != null&&!"".equals(vip.getDepartmentid())) {
							WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
							String tpdepartmentid = "";
							if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
								tpdepartmentid = wConfig.getItemvalue();
							}
							// A VIP whose current store is not row 30's store keeps it, and no
							// external call is made.
							if(!"".equals(tpdepartmentid)&&tpdepartmentid.equals(vip.getDepartmentid())) {
								WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
								wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
								List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
								if(interfaceoutslist.size()>0) {
									WInterfaceout wInterfaceout = new WInterfaceout();
									for(int i = 0;i<interfaceoutslist.size();i++) {
										if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
											wInterfaceout = interfaceoutslist.get(i);
										}
										if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
											wInterfaceout = interfaceoutslist.get(i);
										}
										if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
											wInterfaceout = interfaceoutslist.get(i);
										}
									}
									if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
										Department department = iDepartmentService.selectByPrimaryKey(departmentid);
										String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
										JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
										if(jObject != null) {
											String status = jObject.getString("status");
											if("1".equals(status)) {
												vip.setDepartmentid(departmentid);
												Vip newvip = new Vip();
												newvip.setVipid(vip.getVipid());
												newvip.setDepartmentid(departmentid);
												vipMapper.updateByPrimaryKeySelective(newvip);
											}
										}
									}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
										vip.setDepartmentid(departmentid);
										if("F100".equals(wInterfaceout.getVersion())) {
											iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
										}else {
											iZhxApiService.updateVipInfo(wInterfaceout, vip);
										}
										Vip newvip = new Vip();
										newvip.setVipid(vip.getVipid());
										newvip.setDepartmentid(departmentid);
										vipMapper.updateByPrimaryKeySelective(newvip);
									}
								}else {
									// No active interface rows, so the store changes locally only.
									vip.setDepartmentid(departmentid);
									Vip newvip = new Vip();
									newvip.setVipid(vip.getVipid());
									newvip.setDepartmentid(departmentid);
									vipMapper.updateByPrimaryKeySelective(newvip);
								}
							}
						}else {
							// VIP has no store yet: bind the card's store through whichever of
							// "VIP" or "Zhx" is the last active match, or locally when no
							// interface is active.
							WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
							wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
							List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
							if(interfaceoutslist.size()>0) {
								WInterfaceout wInterfaceout = new WInterfaceout();
								for(int i = 0;i<interfaceoutslist.size();i++) {
									if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
										wInterfaceout = interfaceoutslist.get(i);
									}
									if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
										wInterfaceout = interfaceoutslist.get(i);
									}
									if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
										wInterfaceout = interfaceoutslist.get(i);
									}
								}
								if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
									Department department = iDepartmentService.selectByPrimaryKey(departmentid);
									String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
									JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
									if(jObject != null) {
										String status = jObject.getString("status");
										if("1".equals(status)) {
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}
								}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
									vip.setDepartmentid(departmentid);
									if("F100".equals(wInterfaceout.getVersion())) {
										iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
									}else {
										iZhxApiService.updateVipInfo(wInterfaceout, vip);
									}
									Vip newvip = new Vip();
									newvip.setVipid(vip.getVipid());
									newvip.setDepartmentid(departmentid);
									vipMapper.updateByPrimaryKeySelective(newvip);
								}
							}else {
								vip.setDepartmentid(departmentid);
								Vip newvip = new Vip();
								newvip.setVipid(vip.getVipid());
								newvip.setDepartmentid(departmentid);
								vipMapper.updateByPrimaryKeySelective(newvip);
							}
						}
					}
					// Runs after guide sharing, so a guide assigned from the card is kept and the
					// store-manager default only applies when none was set.
					vip = defaultGuide(vip);
				}

				// Fetched independently of the activation result. The mobile comes from the
				// common_field_list entry named USER_FORM_INFO_FLAG_MOBILE; a missing user_info or
				// field list throws and is caught below.
				JSONObject jsonObject = wechatService.membercardinfo(cardid, membercardcode);
				try {
					JSONArray jsonArray = jsonObject.getJSONObject("user_info").getJSONArray("common_field_list");
					for(int i =0;i<jsonArray.size();i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						if("USER_FORM_INFO_FLAG_MOBILE".equals(jObject.getString("name").toString())) {
							String mobilephone = jObject.getString("value").toString();
							if(mobilephone != null&&!"".equals(mobilephone)) {
								// Only a phone that differs from the stored one is synced, and the
								// old number moves to Mobilephone2. Example: stored phone A and
								// card phone B leave Mobilephone B and Mobilephone2 A.
								if(!mobilephone.equals(vip.getMobilephone())) {
									WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
									wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
									List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
									if(interfaceouts.size()>0) {
										WInterfaceout wInterfaceout = new WInterfaceout();
										for(int j = 0;j<interfaceouts.size();j++) {
											if("VIP".equals(interfaceouts.get(j).getSubsystem())) {
												wInterfaceout = interfaceouts.get(j);
											}
											if("REGENT".equals(interfaceouts.get(j).getSubsystem())) {
												wInterfaceout = interfaceouts.get(j);
											}
											if("Zhx".equals(interfaceouts.get(j).getSubsystem())) {
												wInterfaceout = interfaceouts.get(j);
											}
										}
										// With a "VIP" interface the external record is updated
										// first and the local change is saved only on status "1";
										// a "REGENT" match or no match changes nothing.
										if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
											String dataString = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"customer_tel\":\""+mobilephone+"\"}";
											JSONObject jsonObject2 = baisonApiService.deitvip(dataString, wInterfaceout);
											if(jsonObject2!=null) {
												String status = jsonObject2.getString("status");
												if("1".equals(status)) {
													vip.setMobilephone2(vip.getMobilephone());
													vip.setMobilephone(mobilephone);
													vipMapper.updateByPrimaryKeySelective(vip);
												}
											}
										}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
											// For "Zhx" the local row is saved before the external
											// push, so the pushed record already holds the new
											// numbers.
											vip.setMobilephone2(vip.getMobilephone());
											vip.setMobilephone(mobilephone);
											vipMapper.updateByPrimaryKeySelective(vip);
											if("F100".equals(wInterfaceout.getVersion())) {
												iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
											}else {
												iZhxApiService.updateVipInfo(wInterfaceout, vip);
											}
										}
									}else {
										// No active interface at all: the phone change is saved
										// locally only.
										vip.setMobilephone2(vip.getMobilephone());
										vip.setMobilephone(mobilephone);
										vipMapper.updateByPrimaryKeySelective(vip);
									}
								}
							}
						}
					}
				}catch(Exception e) {

					e.printStackTrace();
				}
			}else {
				// With no VIP for the openid, the card code itself is passed as the membership
				// number.
				JSONObject jb = wechatService.membershipactivate(cardid, membercardcode, membercardcode,0,0) ;

				// A failed activation only skips the visitor-flag update; the phone lookup and
				// registration below still run.
				if(0 == jb.getInt("errcode")) {
					WVisitorsExample wVisitorsExample = new WVisitorsExample() ;
					wVisitorsExample.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
					wVisitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(wVisitorsExample);
					if(vList.size() > 0) {
						WVisitors wVisitors = vList.get(0);
						wVisitors.setActivateflag(true);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
					}
				}

				JSONObject jsonObject = wechatService.membercardinfo(cardid, membercardcode);
				try {
					// If the field list holds several mobile entries, the last one wins; a blank
					// result skips everything that follows.
					String mobilephone = "";
					JSONArray jsonArray = jsonObject.getJSONObject("user_info").getJSONArray("common_field_list");
					for(int i =0;i<jsonArray.size();i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						if("USER_FORM_INFO_FLAG_MOBILE".equals(jObject.getString("name").toString())) {
							mobilephone = jObject.getString("value").toString();
						}
					}
					if(mobilephone != null && !"".equals(mobilephone)) {
						VipExample vipExample = new VipExample() ;
						vipExample.createCriteria().andMobilephoneEqualTo(mobilephone).andStopflagEqualTo(false);
						vipExample.setOrderByClause(" DefaultLoginFlag DESC");
						// An existing active VIP with the same phone is claimed for this openid:
						// its Wxid and card code are overwritten, then guide sharing, store
						// binding and the default guide follow the same rules as above.
						List<Vip> vipslist = vipMapper.selectByExample(vipExample);
						if(vipslist.size() > 0) {
							Vip vip = vipslist.get(0);
							vip.setWxid(openid);
							vip.setWeixincode(membercardcode);
							vipMapper.updateByPrimaryKeySelective(vip);
							if(guideshareid != null && !"".equals(guideshareid)) {
								if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
									vip.setBelongguide(guideshareid);
									Vip vip2 = new Vip();
									vip2.setVipid(vip.getVipid());
									vip2.setBelongguide(guideshareid);
									vip.setBelongguide(guideshareid);
									vipMapper.updateByPrimaryKeySelective(vip2);
								}
								WGuide wGuide = new WGuide();

								wGuide.setVipid(vip.getVipid());
								wGuide.setEmployeeid(guideshareid);
								wGuide.setCreated(new Date());
								iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
								iwGuideService.insertSelective(wGuide);
							}

							if(departmentid != null && !"".equals(departmentid)) {
								if(vip.getDepartmentid() != null&&!"".equals(vip.getDepartmentid())) {
									WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
									String tpdepartmentid = "";
									if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
										tpdepartmentid = wConfig.getItemvalue();
									}
									if(!"".equals(tpdepartmentid)&&tpdepartmentid.equals(vip.getDepartmentid())) {
										WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
										wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
										List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
										if(interfaceoutslist.size()>0) {
											WInterfaceout wInterfaceout = new WInterfaceout();
											for(int i = 0;i<interfaceoutslist.size();i++) {
												if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
													wInterfaceout = interfaceoutslist.get(i);
												}
												if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
													wInterfaceout = interfaceoutslist.get(i);
												}
												if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
													wInterfaceout = interfaceoutslist.get(i);
												}
											}
											if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
												Department department = iDepartmentService.selectByPrimaryKey(departmentid);
												String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
												JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
												if(jObject != null) {
													String status = jObject.getString("status");
													if("1".equals(status)) {
														vip.setDepartmentid(departmentid);
														Vip newvip = new Vip();
														newvip.setVipid(vip.getVipid());
														newvip.setDepartmentid(departmentid);
														vipMapper.updateByPrimaryKeySelective(newvip);
													}
												}
											}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
												vip.setDepartmentid(departmentid);
												if("F100".equals(wInterfaceout.getVersion())) {
													iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
												}else {
													iZhxApiService.updateVipInfo(wInterfaceout, vip);
												}
												Vip newvip = new Vip();
												newvip.setVipid(vip.getVipid());
												newvip.setDepartmentid(departmentid);
												vipMapper.updateByPrimaryKeySelective(newvip);
											}
										}else {
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}
								}else {
									WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
									wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
									List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
									if(interfaceoutslist.size()>0) {
										WInterfaceout wInterfaceout = new WInterfaceout();
										for(int i = 0;i<interfaceoutslist.size();i++) {
											if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
												wInterfaceout = interfaceoutslist.get(i);
											}
											if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
												wInterfaceout = interfaceoutslist.get(i);
											}
											if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
												wInterfaceout = interfaceoutslist.get(i);
											}
										}
										if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
											Department department = iDepartmentService.selectByPrimaryKey(departmentid);
											String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
											JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
											if(jObject != null) {
												String status = jObject.getString("status");
												if("1".equals(status)) {
													vip.setDepartmentid(departmentid);
													Vip newvip = new Vip();
													newvip.setVipid(vip.getVipid());
													newvip.setDepartmentid(departmentid);
													vipMapper.updateByPrimaryKeySelective(newvip);
												}
											}
										}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
											vip.setDepartmentid(departmentid);
											if("F100".equals(wInterfaceout.getVersion())) {
												iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
											}else {
												iZhxApiService.updateVipInfo(wInterfaceout, vip);
											}
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}else {
										vip.setDepartmentid(departmentid);
										Vip newvip = new Vip();
										newvip.setVipid(vip.getVipid());
										newvip.setDepartmentid(departmentid);
										vipMapper.updateByPrimaryKeySelective(newvip);
									}
								}
							}

							vip = defaultGuide(vip);
						}else {
							// No VIP has this phone, so a new one is registered. The recommender
							// comes from the most recent visitor row for the openid with a
							// non-blank Recommenderid.
							String RecommenderCode = "";
							WVisitorsExample example2 = new WVisitorsExample();
							example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
							example2.setOrderByClause(" VisitorDate DESC");
							List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
							if(vList2.size() > 0) {
								RecommenderCode = vList2.get(0).getRecommenderid();
							}
							if(RecommenderCode != null && !RecommenderCode.equals("")) {
								// Recommenderid is used as a VIP primary key. When the card gave
								// no store and the first kind "57" config row is "1", the new
								// member inherits the recommender's store.
								Vip revVip = vipMapper.selectByPrimaryKey(RecommenderCode);
								if(departmentid==null||"".equals(departmentid)) {
									WConfigExample wConfigExample = new WConfigExample();
									wConfigExample.createCriteria().andKindEqualTo("57");
									List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
									if(wConfigs!=null&&wConfigs.size()>0&&wConfigs.get(0).getItemvalue().equals("1")) {
										if(revVip!=null&&revVip.getDepartmentid()!=null&&!revVip.getDepartmentid().equals("")) {
											departmentid = revVip.getDepartmentid();
										}
									}
								}
								// From here RecommenderCode holds the recommender's VIP code when
								// it has one, otherwise still the primary key; later lookups
								// search it by Code.
								if(revVip!=null&&revVip.getCode()!=null&&!revVip.getCode().equals("")) {
									RecommenderCode = revVip.getCode();
								}
							}

							// Only an active row with subsystem "VIP" counts here; without one the
							// member is registered and rewarded locally in the last branch.
							WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
							wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
							List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
							if(interfaceouts.size()>0) {
								WInterfaceout interfaceout = interfaceouts.get(0);
								// Asks the external system whether the phone already belongs to a
								// member. Status "1" imports that member, any other status
								// registers a new one there, and a null response takes the
								// null-response branch further down.
								JSONObject jObject = baisonApiService.VIPbytel(mobilephone,interfaceout);
								if(jObject!=null) {
									String status = jObject.getString("status");
									if("1".equals(status)) {
										// the member already exists in the external VIP system: copy its data
										String wxname = jsonObject.getString("nickname");
										// Creates the local VIP through the database routine and
										// returns its code; this call passes no recommender or
										// store because both come from the external record. The
										// trailing numeric arguments are passed unchanged, and
										// get(0) throws if no row with the returned code exists.
										String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", "", wxname, "", "", 0, 6);
										VipExample vExample = new VipExample();
										vExample.createCriteria().andCodeEqualTo(vipcode);
										Vip vip = vipMapper.selectByExample(vExample).get(0);

										// The external member's codes and profile are read from
										// data.vip and data.customer; a missing key throws and
										// aborts the rest of this path through the catch below.
										String vip_code = jObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");

										String customer_code = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
										String customer_id = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
										String shop_code = jObject.getJSONObject("data").getJSONObject("customer").getString("shop_code");

										String nickname = jObject.getJSONObject("data").getJSONObject("customer").getString("nickname");
										String customer_name = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_name");
										String email = jObject.getJSONObject("data").getJSONObject("customer").getString("email");
										String tel = jObject.getJSONObject("data").getJSONObject("vip").getString("tel");

										String province = jObject.getJSONObject("data").getJSONObject("customer").getString("province");
										String city = jObject.getJSONObject("data").getJSONObject("customer").getString("city");
										String district = jObject.getJSONObject("data").getJSONObject("customer").getString("district");
										String birthday = jObject.getJSONObject("data").getJSONObject("customer").getString("birthday");

										String address = jObject.getJSONObject("data").getJSONObject("customer").getString("address");

										// External identifiers replace the locally generated code
										// and number, so later external calls in this path use the
										// imported vip_code.
										vip.setCustomerId(Integer.valueOf(customer_id));
										vip.setCode(vip_code);
										vip.setVipno(customer_code);
										vip.setWeixincode(membercardcode);
										// shop_code is mapped to a local store by Department code;
										// an unknown code leaves the store set by registration.
										if(!"".equals(shop_code)) {
											DepartmentExample departmentExample = new DepartmentExample();
											departmentExample.createCriteria().andCodeEqualTo(shop_code);
											List<Department> departments = departmentMapper.selectByExample(departmentExample);
											if(departments.size()>0) {
												vip.setDepartmentid(departments.get(0).getDepartmentid());
											}
										}

										// Profile fields are filled only where the local value is
										// blank. The external nickname is preferred, with
										// customer_name as fallback, after unicode-escape decoding
										// by UnicodeUtil.
										if(vip.getLinenickname()==null||"".equals(vip.getLinenickname())) {
											if(nickname!=null&&!"".equals(nickname)) {
												nickname = UnicodeUtil.decodeUnicode(nickname);
												vip.setLinenickname(nickname);
											}else {
												if(customer_name!=null&&!"".equals(customer_name)) {
													customer_name = UnicodeUtil.decodeUnicode(customer_name);
													vip.setLinenickname(customer_name);
												}
											}
										}
										if(vip.getVip()==null||"".equals(vip.getVip())) {
											if(nickname!=null&&!"".equals(nickname)) {
												nickname = UnicodeUtil.decodeUnicode(nickname);
												vip.setVip(nickname);
											}else {
												if(customer_name!=null&&!"".equals(customer_name)) {
													customer_name = UnicodeUtil.decodeUnicode(customer_name);
													vip.setVip(customer_name);
												}
											}
										}
										if(vip.getEmail()==null||"".equals(vip.getEmail())) {
											vip.setEmail(email);
										}
										if(vip.getTel()==null||"".equals(vip.getTel())) {
											vip.setTel(tel);
										}
										// Province, city and district arrive as TpAreas ids and
										// are stored as area names; an id with no TpAreas row
										// leaves the field blank, and a non-numeric id throws into
										// the outer catch.
										if(vip.getProvince() == null||"".equals(vip.getProvince())) {
											if(province!=null&&!"".equals(province)) {
												TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(province));
												if(tpAreas != null) {
													vip.setProvince(tpAreas.getName() );
												}
											}
										}
										if(vip.getCity() == null||"".equals(vip.getCity())) {
											if(city!=null&&!"".equals(city)) {
												TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(city));
												if(tpAreas != null) {
													vip.setCity(tpAreas.getName() );
												}
											}
										}
										if(vip.getCounty() == null||"".equals(vip.getCounty())) {
											if(district!=null&&!"".equals(district)) {
												TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(district));
												if(tpAreas != null) {
													vip.setCounty(tpAreas.getName() );
												}
											}
										}
										if(vip.getAddress() == null||"".equals(vip.getAddress())) {
											if(address!=null&&!"".equals(address)) {
												address = UnicodeUtil.decodeUnicode(address);
												vip.setAddress(address);
											}
										}
										// Birthday is parsed as yyyy-MM-dd and kept only when the
										// local value is null; a value that fails to parse is
										// dropped without error.
										if(vip.getBirthday() == null) {
											if(birthday!=null&&!"".equals(birthday)) {
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
												Date date = null;
												try {
													date = sdf.parse(birthday);
												} catch (ParseException e) {
												}
												if(date!=null) {
													vip.setBirthday(date);
												}
											}
										}

										vipMapper.updateByPrimaryKeySelective(vip);
										// Activates the card again, now with the imported external
										// code as membership number; the result is not used.
										wechatService.membershipactivate(cardid, vip_code, membercardcode,0,0) ;

										if(guideshareid != null && !"".equals(guideshareid)) {
											if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
												vip.setBelongguide(guideshareid);
												Vip vip2 = new Vip();
												vip2.setVipid(vip.getVipid());
												vip2.setBelongguide(guideshareid);
												vip.setBelongguide(guideshareid);
												vipMapper.updateByPrimaryKeySelective(vip2);
											}
											WGuide wGuide = new WGuide();

											wGuide.setVipid(vip.getVipid());
											wGuide.setEmployeeid(guideshareid);
											wGuide.setCreated(new Date());
											iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
											iwGuideService.insertSelective(wGuide);
										}
										// Assigns the store-manager default guide if sharing left
										// the VIP without one.
										vip = defaultGuide(vip);

									}else {
										// unknown to the external VIP system: register locally and there
										String wxname = jsonObject.getString("nickname");
										// The phone is unknown externally: register locally with
										// recommender and store, then create the member
										// externally. Any failed step below deletes the new local
										// VIP, writes a SysLog entry and sets vip to null, which
										// skips all rewards.
										String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", RecommenderCode, wxname, "", departmentid, 0, 6);
										VipExample vExample = new VipExample();
										vExample.createCriteria().andCodeEqualTo(vipcode);
										Vip vip = vipMapper.selectByExample(vExample).get(0);
										vip.setWeixincode(membercardcode);

										Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
										// A fixed default password is hashed with MD5Util.sign and
										// sent with the new member together with the store code.
										String pwd = MD5Util.sign("888888", "", "UTF-8");
										JSONObject jObject2 = baisonApiService.AddVip(vipcode,mobilephone,wxname,department.getCode(),pwd,interfaceout);

										try {
											if(jObject2!=null) {
												String status2 = jObject2.getString("status");
												if("1".equals(status2)) {

													// After a successful add, the member is read back by
													// phone to obtain the external customer id, customer
													// code and vip code, which replace the local ones
													// before the card is activated with the vip code.
													jObject2 = baisonApiService.VIPbytel(mobilephone,interfaceout);
													if(jObject2!=null) {
														String status1 = jObject2.getString("status");
														if("1".equals(status1)) {

															String customer_id = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_id");
															String customer_code = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_code");
															String vip_code = jObject2.getJSONObject("data").getJSONObject("vip").getString("vip_code");

															vip.setCustomerId(Integer.valueOf(customer_id));
															vip.setVipno(customer_code);
															vip.setCode(vip_code);
															vipMapper.updateByPrimaryKeySelective(vip);

															wechatService.membershipactivate(cardid,vip_code, membercardcode,0,0) ;

														}else {
															// Read-back failed: the local VIP is removed so no
															// local record exists without its external
															// counterpart, and the response is logged.
															vipMapper.deleteByPrimaryKey(vip.getVipid());
															vip = null;
															SysLog sysLog = new SysLog();
															sysLog.setMemo("百胜接口手机号查询会员失败1(卡劵)："+jObject2.toString());
															sysLog.setModelname("");
															sysLog.setTime(new Date());
															sysLogMapper.insertSelective(sysLog);
														}
													}else {
														vipMapper.deleteByPrimaryKey(vip.getVipid());
														vip = null;
														SysLog sysLog = new SysLog();
														sysLog.setMemo("百胜接口手机号查询会员失败2(卡劵)："+"");
														sysLog.setModelname("");
														sysLog.setTime(new Date());
														sysLogMapper.insertSelective(sysLog);
													}
												}else {
													vipMapper.deleteByPrimaryKey(vip.getVipid());
													vip = null;
													SysLog sysLog = new SysLog();
													sysLog.setMemo("百胜接口新增会员失败1(卡劵)："+jsonObject.toString());
													sysLog.setModelname("");
													sysLog.setTime(new Date());
													sysLogMapper.insertSelective(sysLog);
												}
											}else {
												vipMapper.deleteByPrimaryKey(vip.getVipid());
												vip = null;
												SysLog sysLog = new SysLog();
												sysLog.setMemo("百胜接口新增会员失败2(卡劵)："+"");
												sysLog.setModelname("");
												sysLog.setTime(new Date());
												sysLogMapper.insertSelective(sysLog);
											}
										}catch(Exception exec) {
											exec.printStackTrace();
											// An exception anywhere in the external registration
											// also removes the local VIP and is logged without the
											// response body.
											vipMapper.deleteByPrimaryKey(vip.getVipid());
											vip = null;
											SysLog sysLog = new SysLog();
											sysLog.setMemo("百胜接口新增会员失败3(卡劵)："+"");
											sysLog.setModelname("");
											sysLog.setTime(new Date());
											sysLogMapper.insertSelective(sysLog);
										}

										// Rewards and the referral bonus apply only when the
										// external registration succeeded; vip is null after any
										// failure above.
										if(vip!=null) {
											if(guideshareid != null && !"".equals(guideshareid)) {
												if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
													vip.setBelongguide(guideshareid);
													Vip vip2 = new Vip();
													vip2.setVipid(vip.getVipid());
													vip2.setBelongguide(guideshareid);
													vip.setBelongguide(guideshareid);
													vipMapper.updateByPrimaryKeySelective(vip2);
												}
												WGuide wGuide = new WGuide();

												wGuide.setVipid(vip.getVipid());
												wGuide.setEmployeeid(guideshareid);
												wGuide.setCreated(new Date());
												iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
												iwGuideService.insertSelective(wGuide);
											}
											// Config ids are used by value: 206, 207 and 208 must
											// be "1" to enable points, stored value and coupons;
											// 97 gives the point amount, 47 the stored-value
											// amount, and 46, 196 and 197 ticket ids paired with
											// quantities 198, 199 and 200.
											List<Short> idlist = new ArrayList<Short>();
											idlist.add(Short.valueOf("46"));
											idlist.add(Short.valueOf("47"));
											idlist.add(Short.valueOf("97"));

											idlist.add(Short.valueOf("196"));
											idlist.add(Short.valueOf("197"));
											idlist.add(Short.valueOf("198"));
											idlist.add(Short.valueOf("199"));
											idlist.add(Short.valueOf("200"));

											idlist.add(Short.valueOf("206"));
											idlist.add(Short.valueOf("207"));
											idlist.add(Short.valueOf("208"));

											WConfigExample wConfigExample = new WConfigExample();
											wConfigExample.createCriteria().andConfigidIn(idlist);
											wConfigExample.setOrderByClause("ConfigID asc");
											List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
											List<WConfig> pointList = new ArrayList<WConfig>();
											List<WConfig> amountList = new ArrayList<WConfig>();
											JSONObject jsonObject1 = new JSONObject();
											JSONObject jsonObject2 = new JSONObject();
											JSONObject jsonObject3 = new JSONObject();
											String givepoint = "0";
											String giveamt = "0";
											String givecoupon = "0";
											// Each config id fills exactly one slot. A null value
											// becomes "" for coupon fields and "0" for the
											// switches, and ids missing from the table leave their
											// slot empty.
											for(int i = 0;i<wConfigs.size();i++) {
												if(wConfigs.get(i).getConfigid().intValue() == 47) {
													amountList.add( wConfigs.get(i));
												}
												if(wConfigs.get(i).getConfigid().intValue() == 97) {
													pointList.add(wConfigs.get(i));
												}
												if(wConfigs.get(i).getConfigid().intValue() == 46) {
													jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 196) {
													jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 197) {
													jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}

												if(wConfigs.get(i).getConfigid().intValue() == 198) {
													jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 199) {
													jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 200) {
													jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 206) {
													givepoint = wConfigs.get(i).getItemvalue()== null ? "0" : wConfigs.get(i).getItemvalue().trim();
												}
												if(wConfigs.get(i).getConfigid().intValue() == 207) {
													giveamt = wConfigs.get(i).getItemvalue()== null ? "0" : wConfigs.get(i).getItemvalue().trim();
												}
												if(wConfigs.get(i).getConfigid().intValue() == 208) {
													givecoupon = wConfigs.get(i).getItemvalue()== null ? "0" : wConfigs.get(i).getItemvalue().trim();
												}
											}

											// The three coupon slots are always added, even empty
											// ones, so this block runs whenever vip is set; each
											// reward is then gated by its own switch, and slots
											// without both TicketID and Quantity are skipped.
											JSONArray couponjsonArray = new JSONArray();
											couponjsonArray.add(jsonObject1);
											couponjsonArray.add(jsonObject2);
											couponjsonArray.add(jsonObject3);

											if((pointList!=null&&pointList.size()>0)||(amountList!=null&&amountList.size()>0)||(couponjsonArray!=null&&couponjsonArray.size()>0)) {

												String jf = "";
												try {
													if(givepoint!=null&!"".equals(givepoint.trim())&&"1".equals(givepoint.trim())) {
														if(pointList!=null&&pointList.size()>0) {
															// The amount must parse as a positive integer after
															// removing spaces. Example: "100" grants 100 points
															// with the reason "注册", and the summary gains
															// "100积分、" once givepoint returns without an
															// exception.
															if(pointList.get(0).getItemvalue()!=null&&!"".equals(pointList.get(0).getItemvalue())&&Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) >0) {
																baisonApiService.givepoint("注册", vip.getVipno(), "", pointList.get(0).getItemvalue().replace(" ", ""), interfaceout);
																jf = pointList.get(0).getItemvalue()+"积分、";
															}
														}
													}
												}catch(Exception e) {}

												String coupon = "";
												try {
													if(givecoupon!=null&!"".equals(givecoupon.trim())&&"1".equals(givecoupon.trim())) {
														if(couponjsonArray!=null&&couponjsonArray.size()>0) {
															WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
															wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
															List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
															// Interface rows are loaded once for all slots. Each
															// slot runs in its own try, so a bad slot, such as a
															// missing key making toString throw, does not stop
															// the others.
															for(int ii = 0;ii<couponjsonArray.size();ii++) {
																try {
																JSONObject jObject3 = (JSONObject) couponjsonArray.toArray()[ii];
																if(jObject3!=null) {
																	String ticketid = jObject3.get("TicketID").toString();
																	String quantity = jObject3.get("Quantity").toString();
																	if(ticketid!=null&&!"".equals(ticketid)&&quantity!=null&&!"".equals(quantity)) {
																		WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
																		// A ticket is given only while its printed count
																		// exceeds its sent count and its end time has not
																		// passed.
																		if(wTicket.getPringting()>wTicket.getSendout()) {
																			Date now = new Date();
																			if(now.getTime()<=wTicket.getEndtime().getTime()) {
																				// Quantity drives repeated sends: "2" calls
																				// sendcoupon twice. Each successful send also
																				// creates a local VIP ticket, and when the last
																				// matching active interface is "REGENT" the ticket
																				// is copied there through sendRegentCoupon.
																				for(int iii = 0;iii<Integer.valueOf(quantity);iii++) {
																					JSONObject jObject4 = baisonApiService.sendcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
																					if(jObject4!=null) {
																						String status2= jObject4.getString("status");
																						if("1".equals(status2)) {
																							String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
																							if(interfaceouts2.size()>0) {
																								WInterfaceout interfaceout2 = new WInterfaceout();
																								for(int i = 0;i<interfaceouts2.size();i++) {
																									if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																										interfaceout2 = interfaceouts2.get(i);
																									}
																									if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																										interfaceout2 = interfaceouts2.get(i);
																									}
																									if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																										interfaceout2 = interfaceouts2.get(i);
																									}
																								}
																								if("REGENT".equals(interfaceout2.getSubsystem())) {
																									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																									String enddate = sdf.format(wTicket.getEndtime());
																									String CustLst = "";
																									// Useshop 1 means every store ("全部"). Otherwise the
																									// ticket's store codes are joined: codes A and B
																									// build ",A,B", and dropping the first character
																									// gives "A,B".
																									if(wTicket.getUseshop()==1) {
																										CustLst = "全部";
																									}else {
																										WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																										wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																										List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																										for(int i = 0;i<wTicketdeptslist.size();i++) {
																											Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																											if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																												CustLst += ","+department2.getCode();
																											}
																										}
																										if(CustLst!=null&&!"".equals(CustLst)) {
																											CustLst = CustLst.substring(1, CustLst.length());
																										}
																									}
																									String SendCust = "";

																									// The sending store code comes from row 30's
																									// department and stays empty when that row or its
																									// department is missing.
																									WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																									if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																										Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																										if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																											SendCust = department2.getCode();
																										}
																									}

																									// The par value is truncated to a whole number
																									// before being passed as a BigDecimal.
																									sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");

																								}else if("Zhx".equals(interfaceout2.getSubsystem())) {

																								}

																							}

																						}
																					}
																				}
																				// Appended once per slot when the ticket was
																				// available, for example "50元优惠券2张、"; the count
																				// shown is the configured quantity.
																				coupon = coupon+String.valueOf(wTicket.getParvalue())+"元优惠券"+quantity+"张、";

																			}
																		}
																	}
																}
																}catch(Exception e) { e.printStackTrace(); }
															}
														}
													}
												}catch(Exception e) {}

												String cz = "";
												try {
													if(giveamt!=null&!"".equals(giveamt.trim())&&"1".equals(giveamt.trim())) {
														if(amountList!=null&&amountList.size()>0) {
															if(amountList.get(0).getItemvalue()!=null&&!"".equals(amountList.get(0).getItemvalue())&&Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) >0) {
																// Stored value is credited through changemoney keyed
																// by the VIP code, not the external customer number
																// used for points and coupons.
																baisonApiService.changemoney(vip.getCode(), amountList.get(0).getItemvalue().replace(" ", ""), interfaceout);
																cz = amountList.get(0).getItemvalue()+"元储值、";
															}
														}
													}
												}catch(Exception e) {}
												try {
													if(vip.getWxid()!=null&&!"".equals(vip.getWxid())) {

														// The pieces each end with "、" and the last one is
														// dropped. Example: "50元优惠券2张、100积分、" becomes
														// "，系统已奖励您50元优惠券2张、100积分". No template message is
														// sent when nothing was granted.
														String memo = coupon+jf+cz;
														if(!"".equals(memo)) {
															memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
														}
														if(memo.length()>0) {
															wechatService.registerTemplate(vip.getWxid(),vip.getVip(),vip.getMobilephone(),memo);
														}

													}
												}catch(Exception e) {}

											}

											// Referrer bonus, looked up by the recommender's code.
											// Ids 209, 210 and 211 switch points, stored value and
											// coupon on with "1"; 93 is the point amount, 94 a
											// ticket id and 95 the stored-value amount.
											if(RecommenderCode!=null&&!"".equals(RecommenderCode)) {
												VipExample example3 = new VipExample();
												example3.createCriteria().andCodeEqualTo(RecommenderCode);
												List<Vip> viplists = vipMapper.selectByExample(example3);
												if(viplists.size() > 0) {
													Vip reVip = viplists.get(0);
													if(reVip!=null) {

														List<Short> lShorts = new ArrayList<Short>();
														lShorts.add(Short.valueOf("93"));
														lShorts.add(Short.valueOf("94"));
														lShorts.add(Short.valueOf("95"));

														lShorts.add(Short.valueOf("209"));
														lShorts.add(Short.valueOf("210"));
														lShorts.add(Short.valueOf("211"));

														WConfigExample wExample = new WConfigExample();
														wExample.createCriteria().andConfigidIn(lShorts);
														wExample.setOrderByClause("ConfigID asc");
														List<WConfig> wList = iwConfigService.selectByExample(wExample);

														String repoint = "0";
														String reamt = "0";
														String recoupon = "0";

														String regivepoint = "0";
														String regiveamt = "0";
														String regivecoupon = "0";

														for(int i = 0;i<wList.size();i++) {
															if(wList.get(i).getConfigid()==93) {
																repoint = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==94) {
																recoupon = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==95) {
																reamt = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==209) {
																regivepoint = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==210) {
																regiveamt = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==211) {
																regivecoupon = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
														}

														String jf = "";
														try {
															if(regivepoint!=null&!"".equals(regivepoint.trim())&&"1".equals(regivepoint.trim())) {
																if(repoint!=null&&!"".equals(repoint)&&Integer.valueOf(repoint.replace(" ", "")) >0) {
																	// Points count in the referrer's summary only when
																	// givepoint answers with status "1".
																	JSONObject jObject3 = baisonApiService.givepoint("推荐", reVip.getVipno(), "", repoint.replace(" ", ""), interfaceout);
																	if(jObject3!=null) {
																		String status2= jObject3.getString("status");
																		if("1".equals(status2)) {
																			jf = repoint+"积分、";
																		}
																	}
																}
															}
														}catch(Exception e) {}

														String coupon = "";
														try {
															if(regivecoupon!=null&!"".equals(regivecoupon.trim())&&"1".equals(regivecoupon.trim())) {
																if(recoupon!=null&&!"".equals(recoupon)) {
																	String ticketid =recoupon;
																	WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
																	// The referrer gets a single coupon with the same
																	// availability checks and "REGENT" copy as the new
																	// member's coupons.
																	if(wTicket.getPringting()>wTicket.getSendout()) {
																		Date now = new Date();
																		if(now.getTime()<=wTicket.getEndtime().getTime()) {
																			JSONObject jObject3 = baisonApiService.sendcoupon(reVip.getVipno(),wTicket.getTicketno(),interfaceout);
																			if(jObject3!=null) {
																				String status2= jObject3.getString("status");
																				if("1".equals(status2)) {
																					String ticketno = iwVipTicketService.getVipTicket(wTicket, reVip);
																					WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																					wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																					List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																					if(interfaceouts2.size()>0) {
																						WInterfaceout interfaceout2 = new WInterfaceout();
																						for(int i = 0;i<interfaceouts2.size();i++) {
																							if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																								interfaceout2 = interfaceouts2.get(i);
																							}
																							if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																								interfaceout2 = interfaceouts2.get(i);
																							}
																							if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																								interfaceout2 = interfaceouts2.get(i);
																							}
																						}
																						if("REGENT".equals(interfaceout2.getSubsystem())) {
																							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																							String enddate = sdf.format(wTicket.getEndtime());
																							String CustLst = "";
																							if(wTicket.getUseshop()==1) {
																								CustLst = "全部";
																							}else {
																								WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																								wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																								List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																								for(int i = 0;i<wTicketdeptslist.size();i++) {
																									Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																									if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																										CustLst += ","+department2.getCode();
																									}
																								}
																								if(CustLst!=null&&!"".equals(CustLst)) {
																									CustLst = CustLst.substring(1, CustLst.length());
																								}
																							}
																							String SendCust = "";

																							WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																							if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																								Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																								if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																									SendCust = department2.getCode();
																								}
																							}

																							sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																						}
																					}
																					coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
																				}
																			}
																		}
																	}
																}
															}
														}catch(Exception e) {}

														String cz = "";
														try {
															if(regiveamt!=null&!"".equals(regiveamt.trim())&&"1".equals(regiveamt.trim())) {
																if(reamt!=null&&!"".equals(reamt)&&Integer.valueOf(reamt.replace(" ", "")) >0) {
																	JSONObject jObject3 = baisonApiService.changemoney(reVip.getCode(),reamt.replace(" ", ""),interfaceout);
																	if(jObject3!=null) {
																		// Stored-value success is judged by the response
																		// "code" being "A00006", unlike the status checks
																		// elsewhere.
																		String status2 = jObject3.getString("code");
																		if("A00006".equals(status2)) {
																			cz = reamt+"元储值、";
																		}
																	}
																}
															}
														}catch(Exception e) {}
														try {
															if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())) {

																// Referrer summary: for example "100积分、" becomes
																// "，恭喜您获得100积分奖励", sent with the new member's name
																// and phone and the current time formatted as
																// yyyy-MM-dd HH:mm:ss.
																String memo = coupon+jf+cz;
																if(!"".equals(memo)) {
																	memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
																}
																if(memo.length()>0) {
																	SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																	String now = time.format(new Date());
																	wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
																}

															}
														}catch(Exception e) {}
													}
												}
											}
											// Carries over points stored on the openid's visitor
											// row: a positive Points value is granted externally
											// and reset to 0 only when the call returns status
											// "1". Errors are logged to SysLog.
											try {
												if(openid!=null&&!"".equals(openid)) {
													WVisitorsExample visitorsExample = new WVisitorsExample();
													visitorsExample.createCriteria().andWxidEqualTo(openid).andPointsIsNotNull();
													List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(visitorsExample);
													if(visitorlist.size()>0) {
														WVisitors wVisitors = visitorlist.get(0);
														if(wVisitors.getPoints()>0) {
															JSONObject jObject3 = baisonApiService.givepoint("系统升级前累计积分", vip.getVipno(), "", wVisitors.getPoints().toString(), interfaceout);
															if(jObject3!=null) {
																String status3 = jObject3.getString("status");
																if("1".equals(status3)) {
																	wVisitors.setPoints(0);
																	wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
																}
															}
														}
													}
												}
											}catch(Exception eee) {
												eee.printStackTrace();
												SysLog sysLog = new SysLog();
												sysLog.setMemo("W_Visitors表赠送积分异常："+eee.getMessage());
												sysLog.setModelname("");
												sysLog.setTime(new Date());
												sysLogMapper.insertSelective(sysLog);
											}
										}
										// Assigns the store-manager default guide unless sharing
										// already set one.
										vip = defaultGuide(vip);
									}
								}else {
									// VIPbytel returned null: the member is registered locally and
									// externally as in the unknown-phone branch, and guide sharing
									// runs right after the successful read-back, but rewards here
									// come from kind "45" config rows instead of fixed ids.
									String wxname = jsonObject.getString("nickname");
									String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", RecommenderCode, wxname, "", departmentid, 0, 6);
									VipExample vExample = new VipExample();
									vExample.createCriteria().andCodeEqualTo(vipcode);
									Vip vip = vipMapper.selectByExample(vExample).get(0);
									vip.setWeixincode(membercardcode);

									Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
									String pwd = MD5Util.sign("888888", "", "UTF-8");
									// The new member's store code is read from its local
									// department, which came from the card, the recommender or
									// registration.
									JSONObject jObject2 = baisonApiService.AddVip(vipcode,mobilephone,wxname,department.getCode(),pwd,interfaceout);

									try {
										if(jObject2!=null) {
											String status2 = jObject2.getString("status");
											if("1".equals(status2)) {

												jObject2 = baisonApiService.VIPbytel(mobilephone,interfaceout);
												if(jObject2!=null) {
													String status1 = jObject2.getString("status");
													if("1".equals(status1)) {

														String customer_id = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_id");
														String customer_code = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_code");
														String vip_code = jObject2.getJSONObject("data").getJSONObject("vip").getString("vip_code");

														vip.setCustomerId(Integer.valueOf(customer_id));
														vip.setVipno(customer_code);
														vip.setCode(vip_code);
														vipMapper.updateByPrimaryKeySelective(vip);
														wechatService.membershipactivate(cardid, vip_code, membercardcode,0,0) ;

														if(guideshareid != null && !"".equals(guideshareid)) {
															if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
																vip.setBelongguide(guideshareid);
																Vip vip2 = new Vip();
																vip2.setVipid(vip.getVipid());
																vip2.setBelongguide(guideshareid);
																vip.setBelongguide(guideshareid);
																vipMapper.updateByPrimaryKeySelective(vip2);
															}
															WGuide wGuide = new WGuide();

															wGuide.setVipid(vip.getVipid());
															wGuide.setEmployeeid(guideshareid);
															wGuide.setCreated(new Date());
															iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
															iwGuideService.insertSelective(wGuide);
														}

													}else {
														vipMapper.deleteByPrimaryKey(vip.getVipid());
														vip = null;
														SysLog sysLog = new SysLog();
														sysLog.setMemo("百胜接口手机号查询会员失败1(卡劵)："+jObject2.toString());
														sysLog.setModelname("");
														sysLog.setTime(new Date());
														sysLogMapper.insertSelective(sysLog);
													}
												}else {
													vipMapper.deleteByPrimaryKey(vip.getVipid());
													vip = null;
													SysLog sysLog = new SysLog();
													sysLog.setMemo("百胜接口手机号查询会员失败2(卡劵)："+"");
													sysLog.setModelname("");
													sysLog.setTime(new Date());
													sysLogMapper.insertSelective(sysLog);
												}
											}else {
												vipMapper.deleteByPrimaryKey(vip.getVipid());
												vip = null;
												SysLog sysLog = new SysLog();
												sysLog.setMemo("百胜接口新增会员失败1(卡劵)："+jsonObject.toString());
												sysLog.setModelname("");
												sysLog.setTime(new Date());
												sysLogMapper.insertSelective(sysLog);
											}
										}else {
											vipMapper.deleteByPrimaryKey(vip.getVipid());
											vip = null;
											SysLog sysLog = new SysLog();
											sysLog.setMemo("百胜接口新增会员失败2(卡劵)："+"");
											sysLog.setModelname("");
											sysLog.setTime(new Date());
											sysLogMapper.insertSelective(sysLog);
										}
									}catch(Exception exec) {
										exec.printStackTrace();
										vipMapper.deleteByPrimaryKey(vip.getVipid());
										vip = null;
										SysLog sysLog = new SysLog();
										sysLog.setMemo("百胜接口新增会员失败3(卡劵)："+"");
										sysLog.setModelname("");
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
									if(vip!=null) {
										WConfigExample wConfigExample = new WConfigExample();
										// Rows of kind "45" with ConfigNo other than "0", sorted
										// by ConfigNo, are read by position: first the point
										// amount, second a ticket id, third the stored-value
										// amount. Fewer rows make a later get call throw inside
										// its own try, so only that reward is skipped.
										wConfigExample.createCriteria().andKindEqualTo("45").andConfignoNotEqualTo("0");
										wConfigExample.setOrderByClause("ConfigNo asc");
										List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);

										if(wConfigs!=null&&wConfigs.size()>0) {
											String jf = "";
											try {
												if(wConfigs.get(0).getItemvalue()!=null&&!"".equals(wConfigs.get(0).getItemvalue())&&Integer.valueOf(wConfigs.get(0).getItemvalue().replace(" ", "")) >0) {
													baisonApiService.givepoint("注册", vip.getVipno(), "", wConfigs.get(0).getItemvalue().replace(" ", ""), interfaceout);
													jf = wConfigs.get(0).getItemvalue()+"积分、";
												}

											}catch(Exception e) {}
											String coupon = "";
											try {
												// The second row's value is used directly as a
												// WTicket id; the same availability checks apply and
												// one coupon is sent.
												if(wConfigs.get(1).getItemvalue()!=null&&!"".equals(wConfigs.get(1).getItemvalue())) {
													String ticketid = wConfigs.get(1).getItemvalue();
													WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
													if(wTicket.getPringting()>wTicket.getSendout()) {
														Date now = new Date();
														if(now.getTime()<=wTicket.getEndtime().getTime()) {
															JSONObject jsonObject2 = baisonApiService.sendcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
															if(jsonObject2!=null) {
																String status2= jsonObject2.getString("status");
																if("1".equals(status2)) {
																	String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
																	WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																	wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																	List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																	if(interfaceouts2.size()>0) {
																		WInterfaceout interfaceout2 = new WInterfaceout();
																		for(int i = 0;i<interfaceouts2.size();i++) {
																			if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																				interfaceout2 = interfaceouts2.get(i);
																			}
																			if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																				interfaceout2 = interfaceouts2.get(i);
																			}
																			if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																				interfaceout2 = interfaceouts2.get(i);
																			}
																		}
																		if("REGENT".equals(interfaceout2.getSubsystem())) {
																			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																			String enddate = sdf.format(wTicket.getEndtime());
																			String CustLst = "";
																			if(wTicket.getUseshop()==1) {
																				CustLst = "全部";
																			}else {
																				WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																				wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																				List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																				for(int i = 0;i<wTicketdeptslist.size();i++) {
																					Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																					if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																						CustLst += ","+department2.getCode();
																					}
																				}
																				if(CustLst!=null&&!"".equals(CustLst)) {
																					CustLst = CustLst.substring(1, CustLst.length());
																				}
																			}
																			String SendCust = "";

																			WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																			if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																				Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																				if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																					SendCust = department2.getCode();
																				}
																			}

																			sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																		}
																	}
																	coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
																}
															}
														}
													}
												}
											}catch(Exception e) {}
											String cz = "";
											try {
												// Stored value is credited externally by VIP code;
												// the summary text is added once the call returns
												// without an exception.
												if(wConfigs.get(2).getItemvalue()!=null&&!"".equals(wConfigs.get(2).getItemvalue())&&Integer.valueOf(wConfigs.get(2).getItemvalue().replace(" ", "")) >0) {
													baisonApiService.changemoney(vip.getCode(), wConfigs.get(2).getItemvalue().replace(" ", ""), interfaceout);
													cz = wConfigs.get(2).getItemvalue()+"元储值、";
												}

											}catch(Exception e) {}
											try {
												if(vip.getWxid()!=null&&!"".equals(vip.getWxid())) {

													String memo = coupon+jf+cz;
													if(!"".equals(memo)) {
														memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
													}
													if(memo.length()>0) {
														wechatService.registerTemplate(vip.getWxid(),vip.getVip(),vip.getMobilephone(),memo);
													}

												}
											}catch(Exception e) {}
										}
										if(RecommenderCode!=null&&!"".equals(RecommenderCode)) {
											VipExample example3 = new VipExample();
											example3.createCriteria().andCodeEqualTo(RecommenderCode);
											List<Vip> viplists = vipMapper.selectByExample(example3);
											if(viplists.size() > 0) {
												Vip reVip = viplists.get(0);
												if(reVip!=null) {
													// Referrer rewards in this branch use kind "93" rows
													// by position, in the same point, ticket,
													// stored-value order.
													WConfigExample configExample = new WConfigExample();
													configExample.createCriteria().andKindEqualTo("93");
													configExample.setOrderByClause("ConfigNo asc");
													List<WConfig> configs = iwConfigService.selectByExample(configExample);
													if(configs.size()>0) {
														String jf = "";
														try {
															if(configs.get(0).getItemvalue()!=null&&!"".equals(configs.get(0).getItemvalue())&&Integer.valueOf(configs.get(0).getItemvalue().replace(" ", "")) >0) {
																JSONObject jsonObject2 = baisonApiService.givepoint("推荐", reVip.getVipno(), "", configs.get(0).getItemvalue().replace(" ", ""), interfaceout);
																if(jsonObject2!=null) {
																	String status = jsonObject2.getString("status");
																	if("1".equals(status)) {
																		jf = configs.get(0).getItemvalue()+"积分、";
																	}

																}

															}

														}catch(Exception e) {}
														String coupon = "";
														try {
															if(configs.get(1).getItemvalue()!=null&&!"".equals(configs.get(1).getItemvalue())) {
																String ticketid = configs.get(1).getItemvalue();
																WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
																if(wTicket.getPringting()>wTicket.getSendout()) {
																	Date now = new Date();
																	if(now.getTime()<=wTicket.getEndtime().getTime()) {
																		JSONObject jsonObject2 = baisonApiService.sendcoupon(reVip.getVipno(),wTicket.getTicketno(),interfaceout);
																		if(jsonObject2!=null) {
																			String status= jsonObject2.getString("status");
																			if("1".equals(status)) {
																				String ticketno = iwVipTicketService.getVipTicket(wTicket, reVip);
																				WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																				wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																				List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																				if(interfaceouts2.size()>0) {
																					WInterfaceout interfaceout2 = new WInterfaceout();
																					for(int i = 0;i<interfaceouts2.size();i++) {
																						if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																							interfaceout2 = interfaceouts2.get(i);
																						}
																						if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																							interfaceout2 = interfaceouts2.get(i);
																						}
																						if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																							interfaceout2 = interfaceouts2.get(i);
																						}
																					}
																					if("REGENT".equals(interfaceout2.getSubsystem())) {
																						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																						String enddate = sdf.format(wTicket.getEndtime());
																						String CustLst = "";
																						if(wTicket.getUseshop()==1) {
																							CustLst = "全部";
																						}else {
																							WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																							wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																							List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																							for(int i = 0;i<wTicketdeptslist.size();i++) {
																								Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																								if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																									CustLst += ","+department2.getCode();
																								}
																							}
																							if(CustLst!=null&&!"".equals(CustLst)) {
																								CustLst = CustLst.substring(1, CustLst.length());
																							}
																						}
																						String SendCust = "";

																						WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																						if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																							Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																							if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																								SendCust = department2.getCode();
																							}
																						}

																						sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																					}
																				}
																				coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
																			}
																		}
																	}
																}
															}
														}catch(Exception e) {}
														String cz = "";
														try {
															if(configs.get(2).getItemvalue()!=null&&!"".equals(configs.get(2).getItemvalue())&&Integer.valueOf(configs.get(2).getItemvalue().replace(" ", "")) >0) {
																JSONObject jsonObject2 = baisonApiService.changemoney(reVip.getCode(), configs.get(2).getItemvalue().replace(" ", ""), interfaceout);
																if(jsonObject2!=null) {
																	String status = jsonObject2.getString("code");
																	if("A00006".equals(status)) {
																		cz = configs.get(2).getItemvalue()+"元储值、";
																	}
																}

															}

														}catch(Exception e) {}
														try {
															if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())) {
																String memo = coupon+jf+cz;
																if(!"".equals(memo)) {
																	memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
																}
																if(memo.length()>0) {
																	SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																	String now = time.format(new Date());
																	wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
																}

															}
														}catch(Exception e) {}
													}
												}
											}
										}
										// Same carry-over of visitor-row points as in the
										// unknown-phone branch.
										try {
											if(openid!=null&&!"".equals(openid)) {
												WVisitorsExample visitorsExample = new WVisitorsExample();
												visitorsExample.createCriteria().andWxidEqualTo(openid).andPointsIsNotNull();
												List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(visitorsExample);
												if(visitorlist.size()>0) {
													WVisitors wVisitors = visitorlist.get(0);
													if(wVisitors.getPoints()>0) {
														JSONObject jObject3 = baisonApiService.givepoint("系统升级前累计积分", vip.getVipno(), "", wVisitors.getPoints().toString(), interfaceout);
														if(jObject3!=null) {
															String status3 = jObject3.getString("status");
															if("1".equals(status3)) {
																wVisitors.setPoints(0);
																wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
															}
														}
													}
												}
											}
										}catch(Exception eee) {
											eee.printStackTrace();
											SysLog sysLog = new SysLog();
											sysLog.setMemo("W_Visitors表赠送积分异常："+eee.getMessage());
											sysLog.setModelname("");
											sysLog.setTime(new Date());
											sysLogMapper.insertSelective(sysLog);
										}
									}
									vip = defaultGuide(vip);
								}
							}else {
								// no external VIP interface: register and reward locally
								String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", RecommenderCode, "", "", departmentid, 0, 6);
								VipExample vipExample2 = new VipExample();
								vipExample2.createCriteria().andCodeEqualTo(vipcode);
								Vip vip = vipMapper.selectByExample(vipExample2).get(0);
								vip.setWeixincode(membercardcode);
								vipMapper.updateByPrimaryKeySelective(vip);

								EmployeeExample employeeExample = new EmployeeExample();
								// Links the VIP to guide staff: an active guide employee already
								// tied to this VIP marks it as a guide; otherwise an active guide
								// whose mobile matches is linked both ways, with the employee's
								// Vipid saved.
								employeeExample.createCriteria().andVipidEqualTo(vip.getVipid()).andIsguideEqualTo(true).andStopflagEqualTo(false);
								List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
								if(employees.size()>0) {
									vip.setIsguide(true);
									vip.setemployeeid(employees.get(0).getEmployeeid());
								}else {
									EmployeeExample employeeExample2 = new EmployeeExample();
									employeeExample2.createCriteria().andMobilphoneEqualTo(vip.getMobilephone()).andIsguideEqualTo(true).andStopflagEqualTo(false);
									List<Employee> eList = iEmployeeService.selectByExample(employeeExample2);
									if(eList.size() > 0) {
										vip.setIsguide(true);
										vip.setemployeeid(eList.get(0).getEmployeeid());
										Employee employee = eList.get(0);
										employee.setVipid(vip.getVipid());
										iEmployeeService.updateByPrimaryKeySelective(employee);
									}
								}
								// Guide sharing follows the same rule as in the other paths: set
								// BelongGuide only if empty, always add the sharing row.
								if(guideshareid != null && !"".equals(guideshareid)) {
									if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
										vip.setBelongguide(guideshareid);
										Vip vip2 = new Vip();
										vip2.setVipid(vip.getVipid());
										vip2.setBelongguide(guideshareid);
										vip.setBelongguide(guideshareid);
										vipMapper.updateByPrimaryKeySelective(vip2);
									}
									WGuide wGuide = new WGuide();

									wGuide.setVipid(vip.getVipid());
									wGuide.setEmployeeid(guideshareid);
									wGuide.setCreated(new Date());
									iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
									iwGuideService.insertSelective(wGuide);
								}

								WConfigExample wConfigExample = new WConfigExample();
								wConfigExample.createCriteria().andKindEqualTo("45").andConfignoNotEqualTo("0");
								wConfigExample.setOrderByClause("ConfigNo asc");
								List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
								if(wConfigs!=null&&wConfigs.size()>0) {
									String jf = "";
									try {
										if(wConfigs.get(0).getItemvalue()!=null&&!"".equals(wConfigs.get(0).getItemvalue())&&Integer.valueOf(wConfigs.get(0).getItemvalue().replace(" ", "")) >0) {
											// Local points are booked as a Deductsalespoint row
											// with a negated amount and style 3: a configured
											// "100" is stored as -100 with the reason "注册赠送".
											Deductsalespoint deductsalespoint = new Deductsalespoint();
											deductsalespoint.setVipid(vip.getVipid());
											deductsalespoint.setDeductsalespoint(new BigDecimal(wConfigs.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
											deductsalespoint.setDeductreason("注册赠送");
											deductsalespoint.setDeductdate(new Date());
											deductsalespoint.setEditor("系统管理员");
											deductsalespoint.setStyle((byte) 3);
											deductsalespointMapper.insertSelective(deductsalespoint);
											jf = wConfigs.get(0).getItemvalue()+"积分、";
										}

									}catch(Exception e) {}
									String coupon = "";
									try {
										if(wConfigs.get(1).getItemvalue()!=null&&!"".equals(wConfigs.get(1).getItemvalue())) {
											String ticketid = wConfigs.get(1).getItemvalue();
											WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
											if(wTicket.getPringting()>wTicket.getSendout()) {
												Date now = new Date();
												if(now.getTime()<=wTicket.getEndtime().getTime()) {
													// Locally the ticket is issued straight through
													// getVipTicket with no external send; the "REGENT"
													// copy still follows when that interface is the last
													// active match.
													String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
													WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
													wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
													List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
													if(interfaceouts2.size()>0) {
														WInterfaceout interfaceout2 = new WInterfaceout();
														for(int i = 0;i<interfaceouts2.size();i++) {
															if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																interfaceout2 = interfaceouts2.get(i);
															}
															if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																interfaceout2 = interfaceouts2.get(i);
															}
															if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																interfaceout2 = interfaceouts2.get(i);
															}
														}
														if("REGENT".equals(interfaceout2.getSubsystem())) {
															SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
															String enddate = sdf.format(wTicket.getEndtime());
															String CustLst = "";
															if(wTicket.getUseshop()==1) {
																CustLst = "全部";
															}else {
																WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																for(int i = 0;i<wTicketdeptslist.size();i++) {
																	Department department = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																	if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																		CustLst += ","+department.getCode();
																	}
																}
																if(CustLst!=null&&!"".equals(CustLst)) {
																	CustLst = CustLst.substring(1, CustLst.length());
																}
															}
															String SendCust = "";

															WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
															if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																Department department = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																	SendCust = department.getCode();
																}
															}

															sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
														}
													}
													coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
												}
											}
										}
									}catch(Exception e) {}

									String cz = "";
									try {
										if(wConfigs.get(2).getItemvalue()!=null&&!"".equals(wConfigs.get(2).getItemvalue())&&Integer.valueOf(wConfigs.get(2).getItemvalue().replace(" ", "")) >0) {
											// Local stored value is recorded as a Vipdepositlog
											// entry for the configured amount with the memo
											// "注册赠送".
											Vipdepositlog vipdepositlog = new Vipdepositlog();
											vipdepositlog.setVipid(vip.getVipid());
											vipdepositlog.setDate(new Date());
											vipdepositlog.setDepositamount(new BigDecimal(wConfigs.get(2).getItemvalue().replace(" ", "")));
											vipdepositlog.setMemo("注册赠送");
											iVipdepositlogService.insertSelective(vipdepositlog);
											cz = wConfigs.get(2).getItemvalue()+"元储值、";
										}

									}catch(Exception e) {}

									try {
										if(vip.getWxid()!=null&&!"".equals(vip.getWxid())) {
											String memo = coupon+jf+cz;
											if(!"".equals(memo)) {
												memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
											}
											if(memo.length()>0) {
												wechatService.registerTemplate(vip.getWxid(),vip.getVip(),vip.getMobilephone(),memo);
											}

										}
									}catch(Exception e) {}
								}

								// Referrer rewards for the local path use kind "93" rows by
								// position and the same local bookings with the reason "推荐好友赠送".
								if(RecommenderCode!=null&&!"".equals(RecommenderCode)) {
									VipExample vipExample3 = new VipExample();
									vipExample3.createCriteria().andCodeEqualTo(RecommenderCode);
									List<Vip> viplists = vipMapper.selectByExample(vipExample3);
									if(viplists.size() > 0) {
										Vip reVip = viplists.get(0);
										if(reVip!=null) {
											WConfigExample configExample = new WConfigExample();
											configExample.createCriteria().andKindEqualTo("93");
											configExample.setOrderByClause("ConfigNo asc");
											List<WConfig> configs = iwConfigService.selectByExample(configExample);
											if(configs.size()>0) {
												String jf = "";
												try {
													if(configs.get(0).getItemvalue()!=null&&!"".equals(configs.get(0).getItemvalue())&&Integer.valueOf(configs.get(0).getItemvalue().replace(" ", "")) >0) {
														Deductsalespoint deductsalespoint = new Deductsalespoint();
														deductsalespoint.setVipid(reVip.getVipid());
														deductsalespoint.setDeductsalespoint(new BigDecimal(configs.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
														deductsalespoint.setDeductreason("推荐好友赠送");
														deductsalespoint.setDeductdate(new Date());
														deductsalespoint.setEditor("系统管理员");
														deductsalespoint.setStyle((byte) 3);
														deductsalespointMapper.insertSelective(deductsalespoint);
														jf = configs.get(0).getItemvalue()+"积分、";
													}

												}catch(Exception e) {}
												String coupon = "";
												try {
													if(configs.get(1).getItemvalue()!=null&&!"".equals(configs.get(1).getItemvalue())) {
														String ticketid = configs.get(1).getItemvalue();
														WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
														if(wTicket.getPringting()>wTicket.getSendout()) {
															Date now = new Date();
															if(now.getTime()<=wTicket.getEndtime().getTime()) {
																String ticketno = iwVipTicketService.getVipTicket(wTicket, reVip);
																WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																if(interfaceouts2.size()>0) {
																	WInterfaceout interfaceout2 = new WInterfaceout();
																	for(int i = 0;i<interfaceouts2.size();i++) {
																		if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																			interfaceout2 = interfaceouts2.get(i);
																		}
																		if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																			interfaceout2 = interfaceouts2.get(i);
																		}
																		if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																			interfaceout2 = interfaceouts2.get(i);
																		}
																	}
																	if("REGENT".equals(interfaceout2.getSubsystem())) {
																		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																		String enddate = sdf.format(wTicket.getEndtime());
																		String CustLst = "";
																		if(wTicket.getUseshop()==1) {
																			CustLst = "全部";
																		}else {
																			WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																			wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																			List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																			for(int i = 0;i<wTicketdeptslist.size();i++) {
																				Department department = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																				if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																					CustLst += ","+department.getCode();
																				}
																			}
																			if(CustLst!=null&&!"".equals(CustLst)) {
																				CustLst = CustLst.substring(1, CustLst.length());
																			}
																		}
																		String SendCust = "";

																		WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																			Department department = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																			if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																				SendCust = department.getCode();
																			}
																		}

																		sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																	}
																}
																coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
															}
														}
													}
												}catch(Exception e) {}
												String cz = "";
												try {
													if(configs.get(2).getItemvalue()!=null&&!"".equals(configs.get(2).getItemvalue())&&Integer.valueOf(configs.get(2).getItemvalue().replace(" ", "")) >0) {
														Vipdepositlog vipdepositlog = new Vipdepositlog();
														vipdepositlog.setVipid(reVip.getVipid());
														vipdepositlog.setDate(new Date());
														vipdepositlog.setDepositamount(new BigDecimal(configs.get(2).getItemvalue().replace(" ", "")));
														vipdepositlog.setMemo("推荐好友赠送");
														iVipdepositlogService.insertSelective(vipdepositlog);
														cz = configs.get(2).getItemvalue()+"元储值、";
													}

												}catch(Exception e) {}
												try {
													if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())) {

														String memo = coupon+jf+cz;
														if(!"".equals(memo)) {
															memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
														}
														if(memo.length()>0) {
															SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
															String now = time.format(new Date());
															wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
														}

													}
												}catch(Exception e) {}
											}
										}
									}
								}

								// Final default-guide assignment for the locally registered
								// member.
								vip = defaultGuide(vip);

							}
						}
					}
				}catch(Exception e) {
					// Any exception in the mobile lookup, registration or reward steps ends here
					// with only a stack trace; steps already done are not undone.
					e.printStackTrace();
				}
			}
		}
	}



	
	/**
	 * Handles the sign-in menu for the openid and returns the reply text. It reads the streak
	 * settings, updates or creates the WSignin row, grants rewards through iVipSevice and appends
	 * a WeChat OAuth link; without an active VIP it returns a phone-binding prompt instead.
	 */
	private String VipSign(final String openid){
	String result = "";
	
	// Rows 6 and 69 sorted by id give the appid first and the site root second; a missing row
	// makes the get calls throw, which processRequest turns into an empty reply.
	List<Short> configlist=new ArrayList<Short>();
	configlist.add((short)6);//YXMP_CONFIG_APPID_KEY 
	configlist.add((short)69);//YXMP_CONFIG_ROOTURL_KEY 
	WConfigExample wExample=new WConfigExample();
	wExample.createCriteria().andConfigidIn(configlist);
	wExample.setOrderByClause(" ConfigID ASC");
	List<WConfig> configs = iwConfigService.selectByExample(wExample);

	String appid =configs.get(0).getItemvalue();
	// The OAuth redirect target is the site root followed by /OAuthController.do.
	String oauthurl =configs.get(1).getItemvalue()+"/OAuthController.do"; 

	 VipExample example = new VipExample();
     example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
     example.setOrderByClause(" DefaultLoginFlag DESC"); 
     List<Vip> list = vipMapper.selectByExample(example);
     if (list.size()>0)
     {
         // The default-login VIP is used when the openid has several active records.
         Vip vip=list.get(0);

	     List<Short> shorts=new ArrayList<Short>();
	     //签到有效
	     short WC_SAL_HK_SIGN_VALID = 113;
	     short WC_SAL_HK_SIGN_CONTINUOUS_DAYCOUNT = 114;
	     short WC_SAL_HK_SIGN_POINT_COUNT = 115;
	     short WC_SAL_HK_SIGN_ORDERCASH_COUNT = 135;
	     //签到赠礼设置
	     //#赠送优惠券
	     short WC_SAL_HK_SIGN_PRESENT_TICKET_ENABLE = 218;
	     short WC_SAL_HK_SIGN_PRESENT_TICKET = 219;
	     short WC_SAL_HK_SIGN_PRESENT_POINT_ENABLE = 220;
	     short WC_SAL_HK_SIGN_PRESENT_POINT = 221;
	     shorts.add(WC_SAL_HK_SIGN_VALID);
	     shorts.add(WC_SAL_HK_SIGN_CONTINUOUS_DAYCOUNT);
	     shorts.add(WC_SAL_HK_SIGN_POINT_COUNT);
	     shorts.add(WC_SAL_HK_SIGN_ORDERCASH_COUNT);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_TICKET_ENABLE);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_TICKET);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_POINT_ENABLE);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_POINT);
	     WConfigExample wConfigExample=new WConfigExample();
	     wConfigExample.createCriteria().andConfigidIn(shorts);
	     wConfigExample.setOrderByClause(" ConfigID ASC");
	     List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
	
	     String opensign="0";
	     String signday="";
	     String signpoint="0";
	     String signamt="0";
	     String signcoupon="";
	     String presentpoint="";
	     String presentamt="";
	     String presentcoupon="";
	
	     // Ids missing from the result keep the defaults above, and a null value becomes "0" (for
	     // 114 "", every-day mode as for a missing row). Each id fills only the variable assigned
	     // in its own branch. For example, 219 fills presentpoint, and 218 fills signcoupon,
	     // which is later parsed as a ticket id.
	     for(int i=0;i<wConfigslist.size();i++)
	     {
	         if ("113".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             opensign = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("114".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signday = wConfigslist.get(i).getItemvalue() == null ? "" : wConfigslist.get(i).getItemvalue();
	         }
	         if ("115".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signpoint = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("135".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signamt = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("218".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signcoupon = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("219".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             presentpoint = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("220".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             presentamt = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("221".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             presentcoupon = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	     }
	
	     // Sign-in must be switched on with exactly "1"; otherwise the reply says the activity is
	     // closed but still carries the member-centre link.
	     if("1".equals(opensign))
	     {
	         // WSignin is keyed by Vipid; no row means this is the member's first sign-in.
	         WSignin wSignin = wSigninMapper.selectByPrimaryKey(vip.getVipid());
	         if(wSignin!=null)
	         {
	             //重复签到时间计算天数
	             if(signday!=null&&!"".equals(signday)&&!"1".equals(signday))
	             {
	                 Calendar c1 = Calendar.getInstance();
	                 Calendar c2 = Calendar.getInstance();
	                 c1.setTime(wSignin.getLastsign());
	                 c2.setTime(new Date());
	                 // Days are compared as calendar dates, and the gap is made absolute. Last sign
	                 // on day 100 and today on day 101 gives 1, so the streak continues. A gap of
	                 // 0 means already signed today, and any other gap restarts the streak.
	                 c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0, 0, 0);
	                 c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DATE), 0, 0, 0);
	                 int between = (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000.0);
	                 between = Math.abs(between);
	
	                 // A gap of exactly one day continues the streak; the day count is parsed with
	                 // Integer.valueOf in each check below, so a non-numeric value throws.
	                 if (between == 1)
	                 {
	                     //累加连续签到次数
	                     wSignin.setContinuoustimes(wSignin.getContinuoustimes() + 1);
	                     result = "签到成功！\n\n您已连续签到" + wSignin.getContinuoustimes() + "天";
	                     // Reward days are multiples of the day count. With "7", days 7, 14 and 21
	                     // say "获得" and grant the coupon; other days add the explanation
	                     // "连续签到7天送".
	                     if (!(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0))
	                     {
	                         result = result + "。\n\n签到说明：连续签到" + signday + "天送";
	                     }
	                     //如果本次连续签到次数等于预设次数,则记录赠送信息

	                     if("1".equals(presentpoint))
	                     {
	                         if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                         {
	                             result = result + "，获得" + signpoint + "积分";
	                         }
	                         else
	                         {
	                             result = result + signpoint + "积分";
	                         }
	                     }
	
	                     if ("1".equals(presentamt))
	                     {
	                         if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                         {
	                             result = result + "，获得" + signamt + "元储值";
	                         }
	                         else if ("1".equals(presentpoint))
	                         {
	                             result = result + "，" + signamt + "元储值";
	                         }
	                         else
	                         {
	                             result = result + signamt + "元储值";
	                         }
	                     }
	                     //如果到达设定天数赠送优惠券
	                     if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()))
	                     {
	                         WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                         if (wTicket != null)
	                         {
	                             if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                             {
	                                 result = result + "，获得" + wTicket.getParvalue() + "元优惠券";
	                             }
	                             else if ("1".equals(presentamt) || "1".equals(presentpoint) )
	                             {
	                                 result = result + "，" + wTicket.getParvalue() + "元优惠券";
	                             }
	                             else
	                             {
	                                 result = result + wTicket.getParvalue() + "元优惠券";
	                             }
	                         }
	                     }
	                     // "奖励" closes the sentence only on a reward day; on other days the
	                     // explanation already ends with the gift list.
	                     if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         result = result + "奖励";
	                     }
	                     result = result + "。";
	
	                     // The streak row is saved before the gift calls, so the services receive
	                     // the updated counts.
	                     wSignin.setLastsign(new Date());
	                     wSignin.setTotaltime(wSignin.getTotaltime()+1);

                         wSigninMapper.updateByPrimaryKeySelective(wSignin);
					
	                     //给会员送储值

	                     if ("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt))
	                     {
	                         
		                     // Stored value and points are requested on every continued day when
		                     // enabled, with the day count passed along; only the coupon below is
		                     // limited here to reward days.
		                     iVipSevice.signsentamt( wSignin,vip,signday,signamt);
	                     }

	                     //给会员送积分

	                     if ("1".equals(presentpoint) && signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint))
	                     {
	                         iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
	                     }
	                     //给会员送优惠券

	                     if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                         {
	                             iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
	                         }
	                     }

	                 }
	                 else if (between == 0)
	                 {
	                     // Same-day repeat: nothing is saved or granted.
	                     result = "亲，今天您已签到过。";
	                 }
	                 else
	                 {
	                     //中断后重新开始计算连续签到次数
	                     wSignin.setContinuoustimes(1);
	                     result = "签到成功！\n\n您已连续签到" + wSignin.getContinuoustimes() + "天。\n\n签到说明：连续签到" + signday + "天送";
	
	                     if("1".equals(presentpoint))
	                     {
	                         result = result + signpoint + "积分";
	                     }
	
	                     if("1".equals(presentamt))
	                     {
	                         if ("1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "元储值";
	                     }
	
	                     if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                         if (wTicket != null)
	                         {
	                             if ("1".equals(presentpoint) || "1".equals(presentamt) )
	                             {
	                                 result = result + "，";
	                             }
	                             result = result + wTicket.getParvalue() + "元优惠券";
	                         }
	                     }
	                     result = result + "。";
	
	                     wSignin.setLastsign(new Date());
	                     wSignin.setTotaltime(wSignin.getTotaltime() + 1);

	                     wSigninMapper.updateByPrimaryKeySelective(wSignin);
	                 }
	
	
	
	
	             }
	             else
	             {
	
	                 // Daily mode uses the same date comparison; any gap other than zero counts as
	                 // a new sign-in.
	                 Calendar c1 = Calendar.getInstance();
	                 Calendar c2 = Calendar.getInstance();
	                 c1.setTime(wSignin.getLastsign());
	                 c2.setTime((new Date()));
	                 c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0, 0, 0);
	                 c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DATE), 0, 0, 0);
	                 int between = (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000.0);
	                 between = Math.abs(between);
	                 if (between == 0)
	                 {
	                     result = "亲，今天您已签到过。";
	                 }
	                 else
	                 {
	                     result = "签到成功！\n\n本次签到，您获得";

	                     if("1".equals(presentpoint))
	                     {
	                         result = result + signpoint + "积分";
	                     }

	                     if("1".equals(presentamt))
	                     {
	                         if ("1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "元储值";
	                     }
	                     if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                         if (wTicket != null)
	                         {
	                             if ("1".equals(presentpoint) || "1".equals(presentamt) )
	                             {
	                                 result = result + "，";
	                             }
	                             result = result + wTicket.getParvalue() + "元优惠券";
	                         }
	
	                     }
	                     // Daily mode sets the streak to 1 on every sign-in and grants each
	                     // enabled gift.
	                     result = result + "奖励。";

	                     wSignin.setLastsign(new Date());
	                     wSignin.setContinuoustimes(1);
	                     wSignin.setTotaltime(wSignin.getTotaltime()+1);

	                     wSigninMapper.updateByPrimaryKeySelective(wSignin);

	                     if ("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt))
	                     {
	                         
	                         iVipSevice.signsentamt( wSignin,vip,signday,signamt);
	                     }
	
	                     if ("1".equals(presentpoint) && signpoint !=null && !"".equals(signpoint) && !"0".equals(signpoint))
	                     {
	                         iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
	                     }
	
	                     if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
	                     }
	
	                 }

	
	             }
	
	         }
	         else
	         {
	
	             // First sign-in creates the row with streak and total both 1.
	             WSignin wSignin2 = new WSignin();
	             wSignin2.setVipid(vip.getVipid());
	             wSignin2.setLastsign(new Date());
	             wSignin2.setContinuoustimes(1);
	             wSignin2.setTotaltime(1);

	             wSigninMapper.insertSelective(wSignin2);
	
	             // The gift services receive the new row through wSignin.
	             wSignin = wSignin2;
	             //新添加第一次签到
	             if(signday!=null&&!"".equals(signday)&&!"1".equals(signday))
	             {
		
	                 result = "签到成功！\n\n您已连续签到" + wSignin2.getContinuoustimes() + "天";
	                 if (!(wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0))
	                 {
	                     result = result + "。\n\n签到说明：连续签到" + signday + "天送";
	                 }
	                 //如果本次连续签到次数等于预设次数,则记录赠送信息

	                 if ("1".equals(presentpoint))
	                 {
	                     if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         result = result + "，获得" + signpoint + "积分";
	                         if (signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint))
	                         {
	                        	 iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
	                         }
	                     }
	                     else
	                     {
	                         result = result + signpoint + "积分";
	                     }
	                 }

	                 if ("1".equals(presentamt))
	                 {
	                     if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         result = result + "，获得" + signamt + "元储值";
	                         if (signamt != null && !"".equals(signamt) && !"0".equals(signamt))
	                         {
	                        	 iVipSevice.signsentamt( wSignin,vip,signday,signamt);
	                         }
	                     }
	                     else
	                     {
	                         if ("1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "储值";
	                     }
	                 }
	
	                 if ("1".equals(presentcoupon))
	                 {
	                     if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         if (signcoupon != null && !"".equals(signcoupon) && !"0".equals(signcoupon))
	                         {
	                             WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                             if (wTicket != null)
	                             {
	                                 result = result + "，获得" + wTicket.getParvalue() + "元优惠券";
	                                 iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
	
	                             }
	
	                         }
	
	                     }
	                     else
	                     {
	                         if ("1".equals(presentamt) || "1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "元优惠券";
	                     }
	                 }
	                 if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                 {
	                     result = result + "奖励";
	                 }
	                 result = result + "。";
	             }
	             else
	             {
	                 // Daily mode grants every enabled gift on the first sign-in.
	                 result = "签到成功！\n\n本次签到，您获得";
	
	                 if("1".equals(presentpoint))
	                 {
	                     result = result + signpoint + "积分";
	                 }
	
	                 if ("1".equals(presentamt))
	                 {
	                     if ("1".equals(presentpoint))
	                     {
	                         result = result + "，";
	                     }
	                     result = result + signamt + "元储值";
	                 }
	                 if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                 {
	                     WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                     if (wTicket != null)
	                     {
	                         if ("1".equals(presentpoint) || "1".equals(presentamt) )
	                         {
	                             result = result + "，";
	                         }
	                         result = result + wTicket.getParvalue() + "元优惠券";
	                     }
	                 }
	                 result = result + "奖励。";
               
                     if ("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt))
                     {
                         iVipSevice.signsentamt( wSignin,vip,signday,signamt);
                     }

                     if("1".equals(presentpoint) && signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint))
                     {
                         iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
                     }

                     if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
                     {
                         iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
                     }
             }
         }

	 }

	 else 
     {
		 // Closed activity: no row is read or written, but the member-centre link is still
		 // appended.
		 result = "签到活动已关闭。";
     }
	
	
     // Member-centre link: a WeChat OAuth authorize URL with scope snsapi_base and state 2, whose
     // callback is encoded by the single-argument URLEncoder.encode, which uses the platform
     // default charset.
     String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=2#wechat_redirect";
     result += "\n\n<a href='" + url + "'>>>点此进入会员中心 </a>";
	            
     }
     else
     {
         result = "亲，您还未绑定手机。";
         // Same OAuth link with state viplogin, leading to phone binding for an openid without an
         // active VIP.
         String vipurl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state=viplogin#wechat_redirect";
	    result += "\n\n<a href='" + vipurl + "'>>>点此进入手机绑定 </a>";

     }


	 return result;
	}

	/**
	 * Inserts a ticket into the database behind "dataSource3" through fx_VIPTicket_add. The data
	 * source key is set just for this call and put back to "dataSource" on both success and
	 * failure, so later queries use the main source again. Errors are printed and not rethrown.
	 */
	public void sendRegentCoupon(final String vipno, final String ticketno,final BigDecimal Parvalue,
			final String EndDate,final String CustLst,final String SendCust, final String Remark) {
		try{
		MultipleDataSource.setDataSourceKey("dataSource3");
		myBatisUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
		MultipleDataSource.setDataSourceKey("dataSource");
		}catch(Exception e)
		{
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		
	}
}
