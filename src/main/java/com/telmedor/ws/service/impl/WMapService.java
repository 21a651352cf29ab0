/*
 * Spring service for "map" records, each a title, description, URL and cover image, optionally
 * with a stored body text. Basic create, read, update and delete calls go straight to WMapMapper,
 * and wMapList returns one page of query results. updateAndInsert saves one record and its body
 * text in a single transaction. muchsend writes a send batch and a detail row per member, and
 * starts one sendThread per member with a wxId. Each thread then pushes the record through
 * WechatService, either as a custom news message or as a template message.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WMapMapper;
import com.telmedor.ws.data.dao.WMapcontextMapper;
import com.telmedor.ws.data.dao.WSendmapMapper;
import com.telmedor.ws.data.dao.WSendmapdtlMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapExample;
import com.telmedor.ws.data.entity.WMapcontext;
import com.telmedor.ws.data.entity.WSendmap;
import com.telmedor.ws.data.entity.WSendmapdtl;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.PagingView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("mapService")
public class WMapService implements IWMapService {
	@Autowired
	WMapMapper mapMapper;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	WVipLabelService vipLabelService;
	@Autowired
	WechatService wechatService;
	@Autowired
	WSendmapMapper sendmapMapper;
	@Autowired
	WSendmapdtlMapper sendmapdtlMapper;
	@Autowired
	IWConfigService configService;
	@Autowired
	IVipSevice vipSevice;
	@Autowired
	IWLogsService logsService;
	@Autowired
	WMapcontextMapper wMapcontextMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Override
	public int countByExample(WMapExample example) {
		return mapMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Short mapid) {
		return mapMapper.deleteByPrimaryKey(mapid);
	}

	@Override
	public int insert(WMap record) {
		return mapMapper.insert(record);
	}

	@Override
	public int insertSelective(WMap record) {
		return mapMapper.insertSelective(record);
	}

	@Override
	public List<WMap> selectByExample(WMapExample example) {
		return mapMapper.selectByExample(example);
	}

	@Override
	public WMap selectByPrimaryKey(Short mapid) {
		return mapMapper.selectByPrimaryKey(mapid);
	}

	@Override
	public int updateByPrimaryKeySelective(WMap record) {
		return mapMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WMap record) {
		return mapMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> wMapList(String conditions, int pageno, int pagesize) {
		// The same PagingView is put back into the result, so any paging data the mapper query
		// sets on it reaches the caller.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> wmap = mapMapper.wMapList(map);
		// The input map is reused as the result, so "conditions" is not returned.
		map.clear();
		map.put("wmap", wmap);
		map.put("page", pv);
		return map;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateAndInsert(List<WMap> wMaps, List<WMapcontext> wMapcontexts) {
		// Only the first element of each list is used, and an empty wMaps list throws before
		// anything is written.
		WMap map = wMaps.get(0);
		map.setDec(Common.unescape(map.getDec()));
		map.setTitle(Common.unescape(map.getTitle()));
		map.setMapurl(Common.unescape(map.getMapurl()));
		// A mapid of 0 marks a new record; the id is generated and parsed as a Short, so a
		// generated value above 32767 makes Short.valueOf throw.
		if (map.getMapid() == (short) 0) {
			String id = procedureDao.generateTableID("W_Map", "MapID");
			map.setMapid(Short.valueOf(id));
			map.setCreated(new Date());
			// For context type 2, mapurl is rebuilt from the base URL in config item 69. With base
			// B and new mapid 15 it becomes "B/micropage/jumptoarticle.html?mapid=15", and the id
			// is generated first so the link holds it. A missing or empty base keeps the unescaped
			// mapurl from the input.
			if(map.getContexttype() == (short)2){
				String mapurl = "";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)69);
				if(wConfig != null &&  wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())){
					mapurl = wConfig.getItemvalue();
				}
				if(!"".equals(mapurl)){
					mapurl = mapurl + "/micropage/jumptoarticle.html?mapid="+map.getMapid();
					map.setMapurl(mapurl);
				}
			}
			insert(map);
		} else {
			// Existing records get the same URL rebuild, and the selective update leaves null
			// fields untouched in the table.
			if(map.getContexttype() == (short)2){
				String mapurl = "";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)69);
				if(wConfig != null &&  wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())){
					mapurl = wConfig.getItemvalue();
				}
				if(!"".equals(mapurl)){
					mapurl = mapurl + "/micropage/jumptoarticle.html?mapid="+map.getMapid();
					map.setMapurl(mapurl);
				}
			}
			updateByPrimaryKeySelective(map);
		}
		// The body text is saved as an upsert: an update first, then an insert when no row
		// matched. wMapcontexts must hold an element whenever the type is 2. Because the method
		// rolls back on any Exception, a failure here also undoes the map write.
		if (map.getContexttype() == (byte) 2) {
			WMapcontext wMapcontext = wMapcontexts.get(0);
			wMapcontext.setMapid(map.getMapid());
			wMapcontext.setContext(Common.unescape(wMapcontext.getContext()));
			int u = wMapcontextMapper.updateByPrimaryKeyWithBLOBs(wMapcontext);
			if (u < 1)
				wMapcontextMapper.insertSelective(wMapcontext);
		}
	}

	@Override
	public JsonMessage muchsend(Short mapid,List<LinkedHashMap<String, Object>> viplist,String sender,int userid, String username,String cdndec) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WMap map = selectByPrimaryKey(mapid);
			if (map == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("图文信息错误。");
				return jsonMessage;
			}
			int sendnum = 0;
			int failnum = 0;
			Date sended = new Date();// 群发时间
			// The batch header is inserted before the loop, and muchsend has no transaction, so a
			// later exception can leave the header stored with no send count.
			String sendmapid = procedureDao.generateTableID("W_SendMap", "SendMapID");
			// 添加群发结果
			WSendmap sendmap = new WSendmap();
			sendmap.setMapid(mapid);
			sendmap.setSended(sended);
			sendmap.setSender(sender);
			sendmap.setSendlabels("");
			sendmap.setSendmapid(Integer.valueOf(sendmapid));
			sendmapMapper.insert(sendmap);
			// Config item 3 supplies the shop name passed to every template message.
			WConfig con1 = configService.selectByPrimaryKey(Short.valueOf("3"));// 获取商户名称
			
			String vipstr = cdndec;
			Date senddate = new Date();
			 for (LinkedHashMap<String, Object> vip : viplist) {
				// The "[[<>]]" marker is treated the same as a missing value.
				String vipid = vip.get("VIPID")!=null && !vip.get("VIPID").equals("[[<>]]")? vip.get("VIPID").toString() : "";
				String wxid = vip.get("wxId")!=null && !vip.get("wxId").equals("[[<>]]")? vip.get("wxId").toString() : "";
				String vipname = vip.get("VIP")==null?"":vip.get("VIP").toString();
				String mobile = vip.get("MobilePhone")==null?"":vip.get("MobilePhone").toString();
				// interactionTime defaults to "0", which routes the push to a template message; a
				// non-numeric value makes Long.valueOf throw inside the try, so that member gets
				// no push.
				String interactionTime = vip.get("interactionTime")==null?"0":vip.get("interactionTime").toString();
				if (wxid != null && !wxid.equals("")) {
					try {
						// Each push runs on its own new thread and any exception here is
						// swallowed. sendnum therefore counts stored detail rows, not delivered
						// messages.
						sendThread sThread = new sendThread();
						sThread.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						sThread.setMapurl(map.getMapurl());
						sThread.setShopname(con1.getItemvalue());
						sThread.setTitle(map.getTitle());
						sThread.setMapdec(map.getDec());
						sThread.setWxid(wxid);
						sThread.setInteractionTime(Long.valueOf(interactionTime));
						sThread.setFaceurl(map.getFace());
						Thread t =new Thread(sThread);
						t.start();
					} catch (Exception e) {
					}
				}
				// 增加群发记录信息
				try {
					WSendmapdtl dtl = new WSendmapdtl();
					dtl.setReaded((byte) 0);
					dtl.setSendmapid(Integer.valueOf(sendmapid));
					dtl.setVipid(vipid);
					sendmapdtlMapper.insert(dtl);
					//message dispose
					if(cdndec.equals("")){
						if((vipstr+vipname+mobile).length() > 100){
							if(viplist.size() <= 100){
								vipstr = map.getTitle() + "（"+String.valueOf(sendnum)+"人）：" + vipstr;
								logsService.insert(senddate, Byte.valueOf("1"), Integer.valueOf(userid), username, Integer.valueOf(807), "会员营销", Integer.valueOf(807004),"发送消息", vipstr);
							}
							vipstr = "";
						}
						if(!"".equals(vipstr))vipstr += "/";
						vipstr += vipname + mobile;
					}
					sendnum++;
				}catch (Exception e) {
					// failnum counts only members whose detail row or log write threw.
					failnum++; 
				}
			}
			// For the outcome text: failures alongside successes give both counts, and no failures
			// with more than one sent gives the count. Only failures give a failure text. Exactly
			// one sent or an empty list falls to the plain success text.
			String numStr = "";
			if(sendnum > 0){//消息内容入 log
				if(vipstr != ""){
					// Lists over 100 members log just the title and count, such as "T（250人）".
					// Smaller lists also append the remaining names, such as "T（3人）：a/b/c".
					if(viplist.size() > 100){
						vipstr =  map.getTitle() + "（"+String.valueOf(sendnum)+"人）";
						logsService.insert(senddate, Byte.valueOf("1"), Integer.valueOf(userid), username, Integer.valueOf(807), "会员营销", Integer.valueOf(807004),"发送消息", vipstr);
					}else{
						vipstr = map.getTitle() + "（"+String.valueOf(sendnum)+"人）：" + vipstr;
						logsService.insert(senddate, Byte.valueOf("1"), Integer.valueOf(userid), username, Integer.valueOf(807), "会员营销", Integer.valueOf(807004),"发送消息", vipstr);
					}
				}
				// 更新发送数量
				sendmap.setSendnum(Integer.valueOf(sendnum));
				sendmapMapper.updateByPrimaryKeySelective(sendmap);
			}
			// 结果、成功数量和失败数量
			if (failnum > 0 && sendnum > 0)
				numStr = "成功群发" + String.valueOf(sendnum) + "，失败" + String.valueOf(failnum) + "。";
			else if (failnum == 0 && sendnum > 1)
				numStr = "成功群发" + String.valueOf(sendnum) + "。";
			else if (failnum > 0 && sendnum == 0)
				numStr = "发送失败。";
			else
				numStr = "发送成功。";
			jsonMessage.setData(sendnum);
			jsonMessage.setCode("1");
			jsonMessage.setMessage(numStr);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("发送失败！");
		}

		return jsonMessage;
	}
	/**
	 * Holds one member's message fields. They are set through the setters before the thread
	 * starts, and each instance is used by a single thread.
	 */
	public class sendThread implements Runnable {
		private String title;
		private String shopname;
		private String mapurl;
		private String faceurl;//地址图片
		private String mapdec;//描述
		private String wxid;
		private String date;
		/**
		 * Compared against Date.getTime(), so it is epoch milliseconds, and 0 means no recorded
		 * interaction.
		 */
		private Long interactionTime;
		@Override
		public void run() {
			if(interactionTime > 0){
				Date time = new Date();
				// 172800000 ms is 48 hours. Members who interacted within that window get a custom
				// news message, and anyone older gets a template message.
				if((time.getTime() - interactionTime) < 172800000){
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)80);
					// A null configtype becomes "", which is not "0", so the custom message is
					// still sent. Only a "0" sends nothing to these recent members.
					String configtype = String.valueOf(wConfig.getConfigtype()==null?"":wConfig.getConfigtype());
					if(!"0".equals(configtype)){//判断是否启用调用微信接口的方式
						// Builds
						// {"touser":wxid,"msgtype":"news","news":{"articles":[{title,description,url,picurl}]}}
						// with a single article.
						JSONObject jObject = new JSONObject();// 设置最外层对象
						jObject.put("touser", wxid);
						jObject.put("msgtype", "news");
						JSONObject jObject2 = new JSONObject();// 开始设置第一个article
						jObject2.put("title", title);
						jObject2.put("description", mapdec);
						jObject2.put("url", mapurl);
						jObject2.put("picurl", faceurl);
						JSONArray jsonArray = new JSONArray();// 设置jsonArray
						jsonArray.add(jObject2);
						JSONObject jObject3 = new JSONObject();// 设置articles和jsonArray相等
						jObject3.put("articles", jsonArray);
						jObject.put("news", jObject3);
						wechatService.customsend_map(jObject.toString());
					}
				}else{
					// The template message carries the URL, title, shop name and the send time
					// formatted in muchsend.
					wechatService.NewsTemplate(mapurl, wxid, title, shopname, date);
				}
			}else{
				wechatService.NewsTemplate(mapurl, wxid, title, shopname, date);
			}
		}
		
		public String getWxid() {
			return wxid;
		}
		public void setWxid(String wxid) {
			this.wxid = wxid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getShopname() {
			return shopname;
		}
		public void setShopname(String shopname) {
			this.shopname = shopname;
		}
		public String getMapurl() {
			return mapurl;
		}
		public void setMapurl(String mapurl) {
			this.mapurl = mapurl;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}

		public Long getInteractionTime() {
			return interactionTime;
		}

		public void setInteractionTime(Long interactionTime) {
			this.interactionTime = interactionTime;
		}

		public String getFaceurl() {
			return faceurl;
		}

		public void setFaceurl(String faceurl) {
			this.faceurl = faceurl;
		}

		public String getMapdec() {
			return mapdec;
		}

		public void setMapdec(String mapdec) {
			this.mapdec = mapdec;
		}
	}

}
