/*
 * Links local member, product, store, ticket and order tables to a remote HTTP JSON API whose
 * settings come from the active WInterfaceout row with subsystem "Zhx". Every call posts an
 * envelope through httpRequest to the row's urlsup plus an endpoint path. The envelope holds
 * access_token (the row's password), an empty api_code and a data object. httpRequest returns the
 * parsed reply or null. Pull methods insert or update local rows from remote lists, and member
 * methods reconcile local VIPs with remote records and hand out gifts. Push methods send orders,
 * returns and tickets and track an interfacememo of 1 (sending), 2 (accepted) or 3 (failed).
 * Errors are mostly written to SysLog rather than thrown.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.GoodssubtypeMapper;
import com.telmedor.ws.data.dao.GoodstypeMapper;
import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.GoodssubtypeExample;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.GoodstypeExample;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideKey;
import java.util.Iterator;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import javax.servlet.http.HttpServletRequest;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import java.text.ParseException;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WUser;
import java.util.LinkedHashMap;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;

/**
 * Spring registers this bean under the name "ZhxApiService". Most methods repeat one pattern: find
 * the active Zhx row, build the envelope, call httpRequest, then treat a "success" value of "1" as
 * acceptance. json-lib's getString throws when "success" is missing. A surrounding catch, where
 * there is one, logs that as an exception rather than as a failure.
 */
@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {
	@Autowired
	IEmployeeService iEmployeeService;
	/**
	 * Generic data access used throughout. Each call passes the example or key, the mapper class
	 * and the name of the mapper method to run, such as "selectByExample", "insertSelective" or
	 * "updateByPrimaryKeySelective".
	 */
	@Autowired
	IBaseService iBaseService;
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;
	/**
	 * generateTableID36 supplies the primary keys for rows created by the sync methods. Colors and
	 * sizes pass 1; goods types, subtypes, goods and departments pass 17.
	 */
	@Autowired
	ProcedureDao procedureDao;
	/**
	 * Supplies WeChat user info (subscribe flag, sex, province, city, subscribe time) for an
	 * openid. It also sends the registration, referral and account-change template messages.
	 */
	@Autowired
	WechatService wechatService;
	/**
	 * wx_registerVIPByWeiXin creates a member row and returns its new code. generateTableID gives
	 * the numeric ids of new W_Visitors rows.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWGuideService iwGuideService;
	/**
	 * Only used from the suixinThread worker that getVip starts after a login.
	 */
	@Autowired
	IWFootscanService iwFootscanService;
	/**
	 * Issues tickets locally through getVipTicket and newThreadSendZhxTicket, and reads and
	 * updates WVipticket rows for the ticket methods.
	 */
	@Autowired
	IWVipTicketService iwVipTicketService;
	/**
	 * Writes the marketing log entries of doPressent, including the start entry, per-member
	 * failures and the 100-character summary pieces.
	 */
	@Autowired
	IWLogsService iwLogsService;
	/**
	 * Supplies the departments a shop-limited ticket is bound to, which AddVipTicket turns into
	 * the UseDpt code list.
	 */
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	/**
	 * Direct reads of single config rows by id. Several flows need configs 30, 246, 247, 267, 277
	 * and 278. A missing row either throws or changes the branch taken.
	 */
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	WReturnMapper wReturnMapper;
	@Autowired
	VipMapper vipMapper;
	/**
	 * Binds an inviter to a newly registered member when the form carried an inviterid.
	 */
	@Autowired
	IWInviterService iwInviterService;

	/**
	 * Sends one HTTP request and parses the reply as a JSON object. Output and input are both
	 * enabled and caching is off. When outputStr is non-null it is written as UTF-8 with a JSON
	 * content type. A ConnectException or any other exception is written to SysLog with an empty
	 * model name, and the method returns null. Callers must read null as "no usable reply", not as
	 * an empty result.
	 */
	public JSONObject httpRequest(String requestUrl, String requestMethod, String outputStr) {

		JSONObject jsonObject = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod(requestMethod);

			// Only GET connects explicitly. For other methods the connection opens implicitly when
			// getOutputStream or getInputStream is first called.
			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}
			// 当有数据需要提交时
			if (null != outputStr) {
				// The content type is set only when there is a body. Every caller in this class
				// passes one, serialised from a JSONObject.
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}

			// getInputStream throws an IOException for HTTP error statuses of 400 and above. An
			// error reply therefore lands in the generic catch and yields null instead of its
			// body.
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String str = null;
			Boolean firstLine = true;// 是否读取第一行
			// 解决部分接口返回报文以\xEF\xBB\xBF开头
			StringBuffer buffer = new StringBuffer();
			// Lines are appended without their line breaks, which keeps the JSON structure intact.
			// Only the first line is checked for the leading three bytes named in the note above;
			// removing them lets fromObject parse the text. An empty first line makes bytes[0]
			// throw, which ends in the generic catch and a null result.
			while ((str = bufferedReader.readLine()) != null) {
				if (firstLine) {
					byte[] bytes = str.getBytes("UTF-8");
					if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
						str = new String(bytes, 3, bytes.length - 3);
					}
					firstLine = false;
				}
				buffer.append(str);
			}
			// The raw reply text is printed to standard output on every successful read.
			System.out.println("\r返回内容:" + buffer.toString());
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			inputStream = null;
			conn.disconnect();
			// fromObject throws when the body is not a JSON object, for example an array, an HTML
			// page or empty text. The generic catch then logs it and null is returned.
			jsonObject = JSONObject.fromObject(buffer.toString());
		} catch (ConnectException ce) {
			// Both catches log in the same way and only the memo prefix differs, so a refused
			// connection can be told apart from other failures in SysLog.
			SysLog sysLog = new SysLog();
			sysLog.setMemo("连接超时：" + ce.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		} catch (Exception e) {
			SysLog sysLog = new SysLog();
			sysLog.setMemo("https请求异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		} finally {
			// Runs on every path, so the connection is released even when reading or parsing
			// failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return jsonObject;
	}

	/**
	 * Zhx颜色信息
	 */
	@Override
	public JSONObject ColorInfo() {
		// Starts as an empty object, so with no active Zhx row the caller gets {} rather than
		// null. After the call it holds the raw reply, or null when httpRequest failed.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Only the first active Zhx row is used if several exist; which one comes first is left to
		// the select.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class,
				"selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			try {
				String api_code = "";
				// Envelope for this call: access_token carries the interface password, api_code is
				// empty and data is the empty string because the color list takes no filter.
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data","");
				String posturl = wInterfaceout.getUrlsup() + "/api/Style/ColorInfo";
				System.out.println(posturl);
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					// A reply without "success" throws JSONException here. The catch below logs
					// that as an exception rather than as a failure.
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取颜色失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						// Reply shape relied on here: obj is an array of objects with colorid,
						// stored as No, and c_name, stored as the color name. Each remote color is
						// matched to a local one by No ignoring case, so "ab01" matches "AB01".
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						ColorExample example = new ColorExample();
						// The local list is read once before the loop, and colors inserted below
						// are not added to it, so a colorid that appears twice in one reply is
						// inserted twice. A local row with a null No or name throws inside the
						// loop. The catch then ends the sync after earlier rows were already
						// written.
						List<Color> list = iBaseService.selectByExample(example, ColorMapper.class, "selectByExample");
						for (int i = 0; i < jsonArray.size(); i++) {
							boolean has = false;
							JSONObject jo = jsonArray.getJSONObject(i);
							Color color = new Color();
							color.setColor(jo.getString("c_name"));
							color.setNo(jo.getString("colorid"));
							for (int j = 0; j < list.size(); j++) {
								if (list.get(j).getNo().toUpperCase()
										.equals(jsonArray.getJSONObject(i).getString("colorid").toUpperCase())) {
									// Reusing the local primary key makes the update below hit the
									// existing row. The remote No is written too, so only its
									// letter case can change.
									color.setColorid(list.get(j).getColorid());
									if (list.get(j).getColor().equalsIgnoreCase(color.getColor())) {
										has = true;
									} else {
										color.setColor(color.getColor());
										// Runs only when the names differ ignoring case, so a
										// rename that changes only case, such as "red" to "Red",
										// is not written.
										iBaseService.updateByPrimaryKeySelective(color, ColorMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
									}
									break;
								}
							}
							if (!has) {
								// An unmatched color gets a new key from generateTableID36(1) and
								// keeps the remote No and name.
								String colorid = procedureDao.generateTableID36(1);
								color.setColorid(colorid);
								iBaseService.insertSelective(color, ColorMapper.class, "insertSelective");
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取颜色异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		// Returns the raw reply even after local writes, so callers can inspect success
		// themselves.
		return jsonObject;
	}

	/**
	 * Zhx尺码信息
	 */
	@Override
	public JSONObject SizeInfo() {
		// Mirrors ColorInfo for sizes. sizeid maps to No and s_name to the size name, and rows are
		// matched by No ignoring case. The stored name is updated when it differs other than by
		// case; an unknown size is inserted with generateTableID36(1). The same duplicate and
		// null-field behaviour applies. The return is the raw reply, {} with no active row, or
		// null after a failed call.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class,
				"selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data","");
				String posturl = wInterfaceout.getUrlsup()  + "/api/Style/SizeInfo";
				// Same envelope as ColorInfo, with an empty data string and the SizeInfo path.
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取尺码失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						SizeExample example = new SizeExample();
						List<Size> list = iBaseService.selectByExample(example, SizeMapper.class, "selectByExample");
						for (int i = 0; i < jsonArray.size(); i++) {
							boolean has = false;
							JSONObject jo = jsonArray.getJSONObject(i);	
							Size size = new Size();
							size.setNo(jo.getString("sizeid"));
							size.setSize(jo.getString("s_name"));
							for (int k = 0; k < list.size(); k++) {
								if (list.get(k).getNo().toUpperCase()
										.equals(jsonArray.getJSONObject(i).getString("sizeid").toUpperCase())) {
									size.setSizeid(list.get(k).getSizeid());
									// An equal name ignoring case leaves the row untouched, so
									// "xl" arriving for a stored "XL" changes nothing.
									if (list.get(k).getSize().equalsIgnoreCase(size.getSize())) {
										has = true;
									} else {
										size.setSize(size.getSize());
										iBaseService.updateByPrimaryKeySelective(size, SizeMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
									}
									break;
								}
							}
							if (!has) {
								String sizeid = procedureDao.generateTableID36(1);
								size.setSizeid(sizeid);
								
								// New sizes are inserted with the remote No and name under a
								// freshly generated key.
								iBaseService.insertSelective(size, SizeMapper.class, "insertSelective");
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取尺码异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	/**
	 * Zhx分页查询款式信息
	 */
	@Override
	public JSONObject StyleInfoByPage(Integer page, Integer pagesize) {
			// Pulls one page of styles and derives three kinds of rows from it: goods types keyed
			// by dl_id, subtypes keyed by xz_name and goods keyed by styleid. All rows of the page
			// are parsed into memory first and written afterwards. A bad date or price in any row
			// therefore aborts the page before anything is stored.
			JSONObject jsonObject = new JSONObject();
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class,
					"selectByExample");
			if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				Map<String, Integer> data = new HashMap<String, Integer>();
				// Paging is sent only when both values are given; otherwise data goes out as an
				// empty object.
				if (page != null && pagesize != null) {
					data.put("PageIndex", page);
					data.put("PageSize", pagesize);
				}
				try {
					String api_code = "";
					JSONObject jObject = new JSONObject();
					jObject.put("access_token", wInterfaceout.getPassword());
					jObject.put("api_code", api_code);
					jObject.put("data", data);
					String posturl = wInterfaceout.getUrlsup()  + "/api/Style/StyleInfoByPage";
					jsonObject = httpRequest(posturl, "POST", jObject.toString());
					if (jsonObject != null) {
						String success = jsonObject.getString("success");
						if (!"1".equals(success)) {
							SysLog sysLog = new SysLog();
							sysLog.setMemo("zhxapi获取分页查询款式失败：" + jsonObject.toString());
							sysLog.setModelname("");
							sysLog.setTime(new Date());
							iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
						} else if ("1".equals(success)) {
							// This reply nests the rows under obj.data rather than directly under
							// obj, unlike the color and size lists.
							JSONArray jsonArray = jsonObject.getJSONObject("obj").getJSONArray("data");
							
							GoodssubtypeExample example1 = new GoodssubtypeExample();
							GoodstypeExample example = new GoodstypeExample();
							// Local types, subtypes and goods are each read once in full before
							// matching. Rows inserted during this call are not added to these
							// lists.
							List<Goodstype> list = iBaseService.selectByExample(example, GoodstypeMapper.class, "selectByExample");
							List<Goodssubtype> list2 = iBaseService.selectByExample(example1, GoodssubtypeMapper.class, "selectByExample");
							WGoodsExample example2 = new WGoodsExample();
							List<WGoods> list3 = iBaseService.selectByExample(example2, WGoodsMapper.class, "selectByExample");
							boolean flag = false;
							Map<String, String> map = new HashMap<>(); //大类编码和大类名称
							List<Goodssubtype> goodssubtypes=new ArrayList<Goodssubtype>(); //小类集合
							List<Goodstype> goodstypes=new ArrayList<Goodstype>(); //大类集合
							List<WGoods> goodss=new ArrayList<WGoods>();
							Map<String, String> map2 = new HashMap<>(); //小类名称和大类编码
							
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								Goodstype goodstype = new Goodstype();
								goodstype.setCode(jo.getString("dl_id"));
								goodstype.setGoodstype(jo.getString("dl_name"));
								Goodssubtype goodssubtype = new Goodssubtype();
								// The subtype's goodstypeid holds the remote dl_id text, the same
								// string the type keeps as its code, not the type's local
								// goodstypeid key.
								goodssubtype.setGoodstypeid(jo.getString("dl_id"));
								goodssubtype.setName(jo.getString("xz_name"));
								// Both maps keep the last value per key. If two rows share a
								// dl_id, the last dl_name wins. If one xz_name appears under two
								// dl_id values, only the last pairing becomes a subtype candidate.
								map2.put(goodssubtype.getName(), goodssubtype.getGoodstypeid());
								map.put(goodstype.getCode(), goodstype.getGoodstype());
								
								WGoods goods = new WGoods();
								goods.setCode(jo.getString("styleid"));
								goods.setGoodname(jo.getString("s_name"));
								String crdate = jo.getString("crdate");
								// crdate must match "yyyy-MM-dd HH:mm:ss". A ParseException here
								// jumps to the catch before any row of the page is written. So
								// does a price BigDecimal cannot read, such as the text "null"
								// that json-lib gives for a JSON null.
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date crdatedate = sdf.parse(crdate);
								goods.setCreated(crdatedate);
								// Goods also store the remote dl_id as their goodstypeid; j_price
								// becomes the initial price and x_price the price.
								goods.setGoodstypeid(jo.getString("dl_id"));
								BigDecimal initialPrice = new BigDecimal(jo.getString("j_price"));
								goods.setInitialprice(initialPrice);
								BigDecimal price = new BigDecimal(jo.getString("x_price"));
								goods.setPrice(price);
								// Goods are not de-duplicated, so a styleid repeated on the page
								// is matched and written twice.
								goodss.add(goods);	
							}
							
							// Each distinct subtype name becomes one candidate, paired with the
							// dl_id last seen for it; the map order decides the insert order.
							for(String s : map2.keySet()){
								    System.out.println(s + "--" + map2.get(s));
								    Goodssubtype goodssubtype =new Goodssubtype();	
								    goodssubtype.setName(s);
								    goodssubtype.setGoodstypeid(map2.get(s));
								    goodssubtypes.add(goodssubtype);								    						
							}
							
							// Each distinct dl_id becomes one type candidate carrying the last
							// name seen for it.
							for(String s : map.keySet()){
							    Goodstype goodstype2 =new Goodstype();	
								goodstype2.setCode(s);
						    	goodstype2.setGoodstype(map.get(s));
						    	goodstypes.add(goodstype2);								    						
							}
							
							boolean has=false;
							// Types are matched by code ignoring case. A differing name updates
							// the existing row through its local key; an unknown code is inserted
							// with generateTableID36(17).
							for (int i = 0; i < goodstypes.size(); i++) {
								has = false;
								for (int j = 0; j <list.size() ; j++) {
									if(list.get(j).getCode().equalsIgnoreCase(goodstypes.get(i).getCode())){
										if(list.get(j).getGoodstype().equalsIgnoreCase(goodstypes.get(i).getGoodstype())){
										   has = true;
										}else{
											goodstypes.get(i).setGoodstype(goodstypes.get(i).getGoodstype());
											goodstypes.get(i).setGoodstypeid(list.get(j).getGoodstypeid());
										    iBaseService.updateByPrimaryKeySelective(goodstypes.get(i), GoodstypeMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
										}
										break;
									}
								}
								if(!has){
									String goodstypeid = procedureDao.generateTableID36(17);
									goodstypes.get(i).setGoodstypeid(goodstypeid);
									iBaseService.insertSelective(goodstypes.get(i), GoodstypeMapper.class, "insertSelective");
								}
							}		
							
							for (int i = 0; i < goodssubtypes.size(); i++) {			
								flag = false;
								for (int j = 0; j<list2.size(); j++) {
									 // A subtype counts as existing when its parent type id and
									 // its name match. The loop stops at the first such local
									 // row.
									 if(list2.get(j).getGoodstypeid().equalsIgnoreCase(goodssubtypes.get(i).getGoodstypeid())
											 && list2.get(j).getName().equalsIgnoreCase(goodssubtypes.get(i).getName())){  //用小类的大类id和小类数据里面的大类id对比
										 if(list2.get(j).getName().equalsIgnoreCase(goodssubtypes.get(i).getName())){
											flag=true; 
										 }else{
											goodssubtypes.get(i).setName(goodssubtypes.get(i).getName());
											iBaseService.updateByPrimaryKeySelective(goodssubtypes.get(i), GoodssubtypeMapper.class,
													"updateByPrimaryKeySelective");
											flag=true;							
									 }
										break;
									}	
								}
								// An unmatched subtype gets a generateTableID36(17) key and keeps
								// the remote dl_id as its goodstypeid.
								if(!flag){
									String goodssubtypeid = procedureDao.generateTableID36(17);
									goodssubtypes.get(i).setGoodssubtypeid(goodssubtypeid);
									iBaseService.insertSelective(goodssubtypes.get(i), GoodssubtypeMapper.class, "insertSelective");	
							   }
							}		
							
							boolean flag2=false;
							// Goods are matched by code ignoring case. The update runs only when
							// the name differs, but it sends every field set above: name, created,
							// type and both prices. A price change alone is therefore not written,
							// while a rename also refreshes the prices.
							for (int i = 0; i < goodss.size(); i++) {
								flag2 = false;
								for (int j = 0; j <list3.size() ; j++) {
									if(list3.get(j).getCode().equalsIgnoreCase(goodss.get(i).getCode())){
										if(list3.get(j).getGoodname().equalsIgnoreCase(goodss.get(i).getGoodname())){
											flag2 = true;
										}else{
											goodss.get(i).setGoodname(goodss.get(i).getGoodname());
											goodss.get(i).setGoodsid(list3.get(j).getGoodsid());
										    iBaseService.updateByPrimaryKeySelective(goodss.get(i), WGoodsMapper.class,
												"updateByPrimaryKeySelective");
										    flag2 = true;
										}
										break;
									}
								}
								if(!flag2){
									String goodsid = procedureDao.generateTableID36(17);
									goodss.get(i).setGoodsid(goodsid);
									// New goods are stored with an empty image path and a
									// generated key.
									goodss.get(i).setImgpath("");
							    iBaseService.insertSelective(goodss.get(i), WGoodsMapper.class, "insertSelective");
							}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					SysLog sysLog = new SysLog();
					sysLog.setMemo("zhxapi获取分页查询款式异常：" + e.getMessage());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
			}			
			return jsonObject;
		}








	@Override
	public JSONObject StyleInfoByOne(String styleid) {
		// Fetches one style by styleid and only logs a failure. Nothing is stored locally, so
		// callers read the returned reply themselves. A null or empty styleid sends an empty data
		// object.
		JSONObject jsonObject = new JSONObject();
		Map<String, String> data = new HashMap<String, String>();
		if (styleid != null && !styleid.equals("")) {
			data.put("styleid", styleid);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				String posturl = wInterfaceout.getUrlsup() + "/api/Style/StyleInfoByOne";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取单条款式失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取单条款式异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public JSONObject VipCardType() {
		// Syncs member card types. Unlike the other syncs, the remote viptypeid is used directly
		// as the local primary key, so new rows need no generated id.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", "");
				String posturl = wInterfaceout.getUrlsup() + "/api/Vip/VipCardType";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取会员卡类型失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						ViptypeExample example = new ViptypeExample();
						List<Viptype> list = iBaseService.selectByExample(example, ViptypeMapper.class,
								"selectByExample");
						for (int i = 0; i < jsonArray.size(); i++) {
							boolean has = false;
							Viptype viptype = new Viptype();
							JSONObject jo = jsonArray.getJSONObject(i);
							viptype.setViptypeid(jo.getString("viptypeid"));
							// vipdis1 is read through getLong, so a fractional value such as 9.5
							// is stored as 9; the whole number then becomes the discount rate
							// unchanged.
							Long discountrate = jo.getLong("vipdis1");
							BigDecimal disc = BigDecimal.valueOf(discountrate);
							viptype.setDiscountrate(disc);
							viptype.setViptype(jo.getString("viptypename"));

							for (int k = 0; k < list.size(); k++) {
								if (list.get(k).getViptypeid().toUpperCase()
										.equals(jsonArray.getJSONObject(i).getString("viptypeid").toUpperCase())) {
									// Only a name change triggers the update, which also carries
									// the discount, so a discount change alone is not written.
									if (list.get(k).getViptype().equalsIgnoreCase(viptype.getViptype()))
										has = true;
									else {
										viptype.setViptype(viptype.getViptype());
										viptype.setDiscountrate(viptype.getDiscountrate());
										iBaseService.updateByPrimaryKeySelective(viptype, ViptypeMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
									}
									break;
								}
							}
							if (!has) {
								// New card types are inserted with the remote id, name and
								// discount. The next run finds them by id and skips them unless
								// the name changed.
								iBaseService.insertSelective(viptype, ViptypeMapper.class, "insertSelective");

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取会员卡类型异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public Vip SelVipInfoByOne(String mobilephone) {
		// Reads one remote member by mobile and maps the record into a new Vip that is returned
		// but never saved. The only writes are WGuide links for a member who already exists
		// locally with that mobile. On any failure the partly filled Vip is returned, so the
		// return value alone cannot tell a missing member from an empty one.
		JSONObject jsonObject = new JSONObject();
		Map<String, String> data = new HashMap<String, String>();
		if (mobilephone != null && !mobilephone.equals("")) {
			data.put("mobtel", mobilephone);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		// Created before any lookup, so every path returns a non-null Vip, including no active Zhx
		// row.
		Vip vip = new Vip();
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				String posturl = wInterfaceout.getUrlsup() + "/api/Vip/SelVipInfoByOne";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取单个会员档案失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						// Takes the first element of obj. An empty array throws, is logged, and
						// the still-empty Vip is returned.
						JSONObject jb = (JSONObject) jsonObject.getJSONArray("obj").get(0);
						vip.setMobilephone(jb.getString("mobtel"));
						vip.setVip(jb.getString("vipname"));
						vip.setViptypeid(jb.getString("viptypeid"));
						vip.setSex(jb.getString("vipsex"));
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// vipbirth must be "yyyy-MM-dd". A JSON null arrives as the text "null"
						// and fails to parse, which ends the mapping here with only the fields set
						// so far.
						vip.setBirthday(sdf.parse(jb.getString("vipbirth")));
						String belongGuideid = "";
						// The checks against "null" cover json-lib rendering a JSON null as that
						// text. A given depotid is matched to a local department by code and, if
						// found, sets the department; no guide is chosen in that branch.
						if (jb.getString("depotid") != null && !"null".equals(jb.getString("depotid"))
								&& !"".equals(jb.getString("depotid"))) {
							DepartmentExample example2 = new DepartmentExample();
							example2.createCriteria().andCodeEqualTo(jb.getString("depotid").trim());
							List<Department> dept = departmentService.selectByExample(example2);
							if (dept.size() > 0) {
								vip.setDepartmentid(dept.get(0).getDepartmentid());
							}
						} else {
							// Without a depotid, config 30's item value becomes the department id.
							// The row must exist, or getItemvalue throws into the catch.
							WConfig config = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
							vip.setDepartmentid(config.getItemvalue());
							EmployeeExample employeeExample = new EmployeeExample();
							employeeExample.createCriteria().andDepartmentidEqualTo(config.getItemvalue())
									.andStopflagEqualTo(false);
							List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
							// Guide is the store manager if there is one, else the first active employee
							if (employees.size() > 0) {
								for (Employee emp : employees) {
									if ("".equals(belongGuideid)) {
										belongGuideid = emp.getEmployeeid();
									}
									if ("店长".equals(emp.getZw())) {
										vip.setBelongguide(emp.getEmployeeid());
										belongGuideid = emp.getEmployeeid();
										break;
									}
								}
							}
							// If the department has no active employee, belongguide becomes the
							// empty string, which the tz_id step below treats as unset.
							vip.setBelongguide(belongGuideid);
						}
						vip.setEmail(jb.getString("vipemail"));
						vip.setCountry(jb.getString("country"));
						vip.setCity(jb.getString("city"));
						vip.setAddress(jb.getString("vipadd"));
						// vipcentum and vipsums must be numeric text. The text "null" throws
						// NumberFormatException here and the remaining fields stay unset.
						vip.setUsablepoint(new BigDecimal(jb.getString("vipcentum")));
						vip.setUsabledepositamount(new BigDecimal(jb.getString("vipsums")));

						String empid = "";
						// tz_id names an employee by code and becomes the guide only when no guide
						// was chosen above. That happens in the depotid branch, or when config
						// 30's department has no active employee. empid records that choice for
						// the link written below.
						if (jb.getString("tz_id") != null && !"".equals(jb.getString("tz_id"))
								&& !"null".equals(jb.getString("tz_id"))) {
							EmployeeExample example = new EmployeeExample();
							example.createCriteria().andCodeEqualTo(jb.getString("tz_id"));
							List<Employee> emplist = iEmployeeService.selectByExample(example);
							if (emplist.size() > 0 && (vip.getBelongguide() == null || "".equals(vip.getBelongguide()))) {
								vip.setBelongguide(emplist.get(0).getEmployeeid());
								empid = emplist.get(0).getEmployeeid();
							}
						}
						String localVipid = null;
						VipExample localVipExample = new VipExample();
						localVipExample.createCriteria().andMobilephoneEqualTo(jb.getString("mobtel"));
						List<Vip> localVips = vipMapper.selectByExample(localVipExample);
						if (localVips != null && localVips.size() > 0) {
							localVipid = localVips.get(0).getVipid();
						}
						// Links are written only for a member who already exists locally with this
						// mobile. The tz_id guide gets a plain WGuide row if none exists for that
						// pair.
						if (localVipid != null && !"".equals(empid)) {
							WGuideKey guideKey = new WGuideKey();
							guideKey.setVipid(localVipid);
							guideKey.setEmployeeid(empid);
							WGuide guide = iwGuideService.selectByPrimaryKey(guideKey);
							if (guide == null) {
								guide = new WGuide();
								guide.setCreated(new Date());
								guide.setEmployeeid(empid);
								guide.setVipid(localVipid);
								iwGuideService.insertSelective(guide);
							}
						}
						// The guide chosen from config 30's department gets a default link
						// (isdefault 1) unless it is the same employee as empid, whose pair was
						// handled just above. belongGuideid stays empty in the depotid branch, so
						// this only runs on the config-30 path.
						if (localVipid != null && !"".equals(belongGuideid) && !empid.equals(belongGuideid)) {
							WGuideKey guideKey = new WGuideKey();
							guideKey.setVipid(localVipid);
							guideKey.setEmployeeid(belongGuideid);
							WGuide guide = iwGuideService.selectByPrimaryKey(guideKey);
							if (guide == null) {
								guide = new WGuide();
								guide.setCreated(new Date());
								guide.setEmployeeid(belongGuideid);
								guide.setVipid(localVipid);
								guide.setIsdefault(Byte.valueOf("1"));
								iwGuideService.insertSelective(guide);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取单个会员档案异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return vip;
	}

	@Override
	public JSONObject SelVipCentumByPage(String vipcode, Integer page, Integer pagesize) {
		// Fetches one page of point records for a member code. Paging and vipcode are sent only
		// when all three are present; otherwise data is empty. Failures are logged and the reply
		// is returned as is.
		JSONObject jsonObject = new JSONObject();
		Map<String, Object> data = new HashMap<String, Object>();
		if (page != null && pagesize != null && vipcode != null && !vipcode.equals("")) {
			data.put("PageIndex", page);
			data.put("PageSize", pagesize);
			data.put("vipcode", vipcode);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			try {
				String api_code = "";
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				String posturl = wInterfaceout.getUrlsup() + "/api/Vip/SelVipCentumByPage";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi分页查询指定会员积分流水记录失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取分页查询会员档案异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	/**
	 * Reports the employee's stop flag to Zhx. On success it calls newsetTurnover with the
	 * employee id.
	 */
	@Override
	public JSONObject EmployeeQuit(String employeeid) {
		Employee employee = null;
		JSONObject jsonObject = new JSONObject();
		Map<String, Object> data = new HashMap<String, Object>();
		EmployeeExample example = new EmployeeExample();
		// The employee lookup and freeze calculation run outside the try. An unknown employeeid,
		// which gives a null employee, or a null stop flag therefore throws to the caller instead
		// of being logged.
		if (employeeid != null && !employeeid.equals("")) {
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			employee = (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
			int freeze = -1;
			// freeze is the inverse of the local stop flag: a stopped employee sends 0 and an
			// active one sends 1. The payload identifies the employee by code, not by local id.
			if (employee.getStopflag()) {
				freeze = 0;
			} else {
				freeze = 1;
			}
			data.put("employeeid", employee.getCode());
			data.put("freeze", freeze);
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				String posturl = wInterfaceout.getUrlsup() + "/api/Employee/EmployeeQuit";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if (!success.equals("1")) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取导购离职失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if (success.equals("1")) {
						// The local change runs only after the remote call reports success, so a
						// remote failure leaves local data as it was. With a null or empty
						// employeeid, employee is still null here and this line throws into the
						// catch.
						iEmployeeService.newsetTurnover(employee.getEmployeeid());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取导购离职异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}


	
	
	
	

	@Override
	public JSONObject EmployeeActive(String employeeid, String departmentid) {// 激活导购
		
		// Posts the same employeeid and freeze payload, to the same EmployeeQuit path, that
		// EmployeeQuit sends. On success it calls activeemployee with the employee and department
		// ids. Both ids must be non-empty for the payload to be filled; otherwise an empty data
		// object is sent.
		JSONObject jsonObject = new JSONObject();
		
		Map<String,Object> data = new HashMap<String,Object>();
		 
		EmployeeExample example = new EmployeeExample();

		if(employeeid!=null&&departmentid!=null&&!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null)){
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			// As in EmployeeQuit, this lookup is outside the try, so an unknown employeeid throws
			// to the caller.
			Employee employee=(Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
           int freeze=-1;
			if (employee.getStopflag()) {//导购是否停用true:已停用false:未停用
				 freeze=0;

			} else {
				 freeze=1;
			}
			data.put("employeeid", employee.getCode());
			data.put("freeze", freeze);
		}

		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();// 根据接口拿到token
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx")
				.andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,
				WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			
			try {
				String api_code = "";
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);

				String posturl = wInterfaceout.getUrlsup() + "/api/Employee/EmployeeQuit";

				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				
				if(jsonObject!=null)
				{
					String success=jsonObject.getString("success");
					
					if (!success.equals("1")) {// 判断是否成功
						
						   SysLog sysLog = new SysLog();
						   sysLog.setMemo("zhxapi获取导购复职失败："+jsonObject.toString());//错误信息 将错误信息放进去
						   sysLog.setModelname("");//类名或方法名
						   sysLog.setTime(new Date());
						   iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}else if(success.equals("1")){
						
						// The local reactivation happens only after remote success; a remote
						// failure is logged and local data stays unchanged.
						iEmployeeService.activeemployee(employeeid, departmentid);//修改本地数据
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取导购离职异常："+e.getMessage());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}

		}
		return jsonObject;
	}

	@Override
	public JSONObject EmployeeToShop(String employeeid, String departmentid) {// 导购转店
		// Tells the remote side that an employee moved store, sending the employee code and the
		// target department's code. Nothing local is changed, even on success.
		JSONObject jsonObject = new JSONObject();
		
		EmployeeExample example = new EmployeeExample();
		// These lookups and the argument checks below run outside any try, so bad ids throw to the
		// caller rather than being logged.
		example.createCriteria().andEmployeeidEqualTo(employeeid);
		Employee employee=(Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
		
		Department department=departmentService.selectByPrimaryKey(departmentid);
		 
		Map<String,Object> data = new HashMap<String,Object>();
		
		if(!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null))
		{
			data.put("employeeid", employee.getCode());
			if (department!=null) {
				
				data.put("depotid", department.getCode());
			}else {
				
				SysLog sysLog = new SysLog();
			    sysLog.setMemo("zhxapi获取V+门店编号失败："+jsonObject.toString());//错误信息 将错误信息放进去
			    sysLog.setModelname("");//类名或方法名
			    sysLog.setTime(new Date());
			    iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}

			
		}
		
		// Without a matching department the remote call is skipped entirely, and the empty object
		// is returned after the log entry.
		if(department!=null){
		  WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		  wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		  List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");//根据接口拿到token
		  if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
				  try {   
						 
			            String  api_code="";
			             WInterfaceout wInterfaceout =wInterfaceoutslist.get(0);	
						 JSONObject jObject =new JSONObject();	
						 jObject.put("access_token",wInterfaceout.getPassword());
						 jObject.put("api_code",api_code);
						 jObject.put("data",data);
							
						 String posturl=wInterfaceout.getUrlsup()+"/api/Employee/EmployeeToShop";
						 jsonObject = httpRequest(posturl, "POST",jObject.toString());
						
						 if(jsonObject!=null)
						 {
							 String success=jsonObject.getString("success");
			                 if (!"1".equals(success)) {// 判断是否成功
									SysLog sysLog = new SysLog();
									
									sysLog.setMemo("zhxapi获取导购转店失败："+jsonObject.toString());//错误信息 将错误信息放进去
									sysLog.setModelname("");//类名或方法名
									sysLog.setTime(new Date());
									iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
									
			                 }
			                 else if ("1".equals(success)) {// 判断是否成功
			                 }
						 }
				  }
				  catch (Exception e) {
					e.printStackTrace();
					
					 SysLog sysLog = new SysLog();
					 sysLog.setMemo("zhxapi获取导购转店异常："+e.getMessage());//错误信息 将错误信息放进去
					 sysLog.setModelname("");//类名或方法名
					 sysLog.setTime(new Date());
					 iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
		  }
		}
		
		
		return jsonObject;
	}

	@Override
	public JSONObject DepotInfo() {// 门店档案

			// Syncs stores. Each remote depot is matched to a local department by code ignoring
			// case. It is updated when any of nine fields differs, or inserted with
			// generateTableID36(17) when unknown. Every synced store gets eshopsendflag true and
			// takes its departmenttypeid straight from m_type.
			JSONObject jsonObject = new JSONObject();

			WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample,WInterfaceoutMapper.class, "selectByExample");

			if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				 try {

								String api_code = "";
								JSONObject jObject = new JSONObject();
								jObject.put("access_token", wInterfaceout.getPassword());
								jObject.put("api_code", api_code);
								jObject.put("data", "");

								String posturl = wInterfaceout.getUrlsup() + "/api/Depot/DepotInfo";

								jsonObject = httpRequest(posturl, "POST", jObject.toString());
								if(jsonObject!=null)
								{
									String success=jsonObject.getString("success");
					                 if (!"1".equals(success)) {// 判断是否成功
											SysLog sysLog = new SysLog();
											sysLog.setMemo("zhxapi获取店铺档案失败："+jsonObject.toString());//错误信息 将错误信息放进去
											sysLog.setModelname("");//类名或方法名
											sysLog.setTime(new Date());
											iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
									
					                 } else if ("1".equals(success)) {// 判断是否成功

					                     JSONArray jsonArray = jsonObject.getJSONArray("obj");
					                     DepartmenttypeExample example = new DepartmenttypeExample();
					                     // list is the full local department set the loop matches
					                     // against, read once before the loop; departments
					                     // inserted below are not added to it.
					                     List<Department> list = iBaseService.selectByExample(example, DepartmentMapper.class, "selectByExample");

					                     for (int i = 0; i < jsonArray.size(); i++) {
					                
					                    	 boolean has = false; 
					                    	 JSONObject jo = jsonArray.getJSONObject(i);
					                         Department department = new Department();//一个门店对象
					                         
					                         // Remote depotid, d_name, province, city, district,
					                         // addmsg, contacts, mobile and m_type map to code,
					                         // name, province, city, county, address, contact,
					                         // phone and type.
					                         department.setCode(jo.getString("depotid"));
					                         department.setDepartment(jo.getString("d_name"));
					                         department.setProvince(jo.getString("province"));
					                         department.setCity(jo.getString("city"));
					                         department.setCounty(jo.getString("district"));
					                         department.setAddr(jo.getString("addmsg"));
					                         
					                         department.setContact(jo.getString("contacts"));
					                         department.setTel(jo.getString("mobile"));
					                         department.setDepartmenttypeid(jo.getString("m_type"));
	     		                        	 department.setEshopsendflag(true);                       	 
					                         
					                         int k = 0;
						                            while(k < list.size()) {
						                                //有code的才有资格对比
						                                if (list.get(k).getCode().toUpperCase().equals(jsonArray.getJSONObject(i).getString("depotid").toUpperCase())){
						                                    // All nine fields must match ignoring case to skip
						                                    // the update. A null field on the local row throws
						                                    // here, and the catch ends the sync while keeping
						                                    // rows written for earlier depots.
						                                    if (list.get(k).getDepartment().equalsIgnoreCase(department.getDepartment()) 
						                                            && list.get(k).getProvince().equalsIgnoreCase(department.getProvince())
						                                            && list.get(k).getCity().equalsIgnoreCase(department.getCity())
						                                            && list.get(k).getCounty().equalsIgnoreCase(department.getCounty())
						                                            && list.get(k).getAddr().equalsIgnoreCase(department.getAddr())
						                                            && list.get(k).getContact().equalsIgnoreCase(department.getContact())
						                                            && list.get(k).getTel().equalsIgnoreCase(department.getTel())
						                                            && list.get(k).getDepartmenttypeid().equalsIgnoreCase(department.getDepartmenttypeid())
						                                            && list.get(k).getEshopsendflag().equals(department.getEshopsendflag())) {
						                                        has = true;
						                                    } else {
						                                            department.setEshopsendflag(department.getEshopsendflag());                                          
						                                            department.setCode(department.getCode());
						                                            department.setDepartment(department.getDepartment());
						                                            department.setProvince(department.getProvince());
						                                            department.setCity(department.getCity());
						                                            department.setCounty(department.getCounty());
						                                            department.setAddr(department.getAddr());

						                                            department.setContact(department.getContact());
						                                            department.setTel(department.getTel());
						                                            // Taking the local key makes the selective update
						                                            // overwrite the existing row with all remote fields,
						                                            // including eshopsendflag true.
						                                            department.setDepartmentid(list.get(k).getDepartmentid());

						                                        iBaseService.updateByPrimaryKeySelective(department, DepartmentMapper.class, "updateByPrimaryKeySelective");
						                                        has = true;
						                                    }
						                                    break;
						                                }
						                              k++;
						                            }
						                            if (!has) {
						                                // Unknown depots are inserted under a generated key
						                                // with every remote field.
						                                String departmentid = procedureDao.generateTableID36(17);
						                                department.setDepartmentid(departmentid);
						                            	
						                                iBaseService.insertSelective(department, DepartmentMapper.class, "insertSelective");    		                               
						                            }
					                       
											}
					                 }
								}
								
					   } catch (Exception e) {
					   e.printStackTrace();
			
					   SysLog sysLog = new SysLog();
					   sysLog.setMemo("zhxapi获取店铺档案异常："+e.getMessage());//错误信息 将错误信息放进去
					   sysLog.setModelname("");//类名或方法名
					   sysLog.setTime(new Date());
					   iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			    	}
			}

		return jsonObject;
		}

	@Override
	public JSONObject DepotStyleStockByOne(String styleid, String depotid) {// 指定款式库存信息【一】
			// Queries stock for one style, optionally for one store. This method has no try, so a
			// failing config lookup or a reply without "success" throws to the caller. depotid is
			// always sent, as "" when absent, while styleid is left out when absent.
			JSONObject jsonObject = new JSONObject();
			
			WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		    wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		    List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			
			  if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
				 WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				 HashMap<Object, Object> map = new HashMap<Object, Object>();
				 String api_code="";
				 
				 if (styleid!=null&&!styleid.equals(null)&&!styleid.equals("")) {
					  //款式编码
					 map.put("styleid", styleid);
				 }
				 if (depotid!=null&&!depotid.equals(null)&&!depotid.equals("")) {
					 map.put("depotid", depotid);
				 }else{
					 map.put("depotid", "");
				 }
				 
				 JSONObject jObject = new JSONObject();	
				 jObject.put("access_token", wInterfaceout.getPassword());
				 jObject.put("api_code", api_code);
				 jObject.put("data", map);
				 String posturl=wInterfaceout.getUrlsup()+"/api/Stock/DepotStyleStockByOne";
				 jsonObject = httpRequest(posturl, "POST", jObject.toString());
				 // A failed HTTP call returns null straight away, skipping the success check and
				 // its log entry.
				 if (jsonObject == null) {
					 return jsonObject;
				 }
				
				String success=jsonObject.getString("success");
	            if (!"1".equals(success)) {// 判断是否成功
					SysLog sysLog = new SysLog();
					System.out.println(jsonObject.getString("message"));
					sysLog.setMemo("zhxapi获取指定款式库存信息失败："+jsonObject.toString());//错误信息 将错误信息放进去
					sysLog.setModelname("");//类名或方法名
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
	            } else if ("1".equals(success)) {// 判断是否成功
 		              jsonObject.getJSONArray("obj");
	             }
			 }
		return jsonObject;
	}

	@Override
	public JSONObject DepotSkuStockByOne(String sku, String depid) {// 指定SKU库存信息【一】
		// Queries stock for one SKU, optionally for one store; empty arguments are left out of
		// data. It returns {} with no active row, null after a failed call, and the reply
		// otherwise. Failures are only printed and logged, and with no try a reply without
		// "success" throws to the caller.
		JSONObject jsonObject = new JSONObject();
		 
		WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			String api_code="";
			
			if (sku != null && !sku.equals(null) && !sku.equals("")) {
				map.put("sku", sku);
			}
			if (depid != null && !depid.equals(null) && !depid.equals("")) {
				map.put("depotid", depid);
			}
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			String posturl=wInterfaceout.getUrlsup()+"/api/Stock/DepotSkuStockByOne";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if (jsonObject == null) {
				return jsonObject;
			}
                
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {// 判断是否成功
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi获取指定SKU库存信息失败："+jsonObject.toString());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public JSONObject DepotSkuStockByPage(String departmentid, String styleid, Integer page, Integer pagesize) {// 查询门店款式库存
		// Queries paged SKU stock for one style in one store. All four values are sent only when
		// every one is present; if any is missing, data goes out empty. As in the other stock
		// queries there is no try.
		JSONObject jsonObject = new JSONObject();
		
		WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			 
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			String api_code="";
			if (departmentid!=null&&styleid!=null&&!departmentid.equals(null)&&!departmentid.equals("")&&!styleid.equals("")&&!styleid.equals(null)&&page!=null&&pagesize!=null) {
				
				map.put("depotid", departmentid);//	门店编号 必填
				map.put("styleid", styleid);//款式编号 必填
				map.put("PageIndex", page);//第几页 必填
				map.put("PageSize", pagesize);//一页显示几个数据 必填
				
			}
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			String posturl=wInterfaceout.getUrlsup()+"/api/Stock/DepotSkuStockByPage";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if (jsonObject == null) {
				return jsonObject;
			}
		
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {// 判断是否成功
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi获取指定SKU库存信息失败："+jsonObject.toString());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            }
		 }
		return jsonObject;
	}

	@Override
	public JSONObject VipScoreToCashcard( String mobilephone,BigDecimal usabledepositamount,BigDecimal usablepoint) {// 会员积分转储值
		// Converts a member's points into stored value on the remote side by mobile; nothing local
		// changes. centum is sent with the caller's sign. pointchangeamount posts to the same
		// endpoint but negates the points first, so the same amount reaches the server with
		// opposite signs depending on which method is used.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample =new WInterfaceoutExample();
		
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist =iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");//根据接口拿到token
		
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) 
		{
			WInterfaceout wInterfaceout =wInterfaceoutslist.get(0);	
					
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			String api_code="";
			 
			// Mobile, amount and points must all be present, or data is sent empty.
			if (mobilephone!=null&&!mobilephone.equals("")&&!mobilephone.equals(null)&&usabledepositamount!=null&&usablepoint!=null)
			{
				map.put("mobtel", mobilephone);
				map.put("insums", usabledepositamount);
				map.put("centum", usablepoint);
			}
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/VipScoreToCashcard";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if (jsonObject == null) {
				return jsonObject;
			}
	
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {// 判断是否成功
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi会员积分转储值失败："+jsonObject.toString());//错误信息 将错误信息放进去
				sysLog.setModelname("");//类名或方法名
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
	        }
		}
		return jsonObject;
	}



	
	
	
	
	
	@Override
	public JSONObject SelVipCashcardByPage(Integer page, Integer pageSize, String mobilephone) {
		// Fetches a page of stored-value records by mobile. The paging keys here are "page" and
		// "pageSize", while amountRecord calls the same endpoint with "PageIndex" and "PageSize".
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			Map<Object, Object> map = new HashMap<Object, Object>();
			String api_code ="";
			
			if(page == null || pageSize == null || mobilephone == null || mobilephone.equals("") || mobilephone.equals(null)) {
				
			}else {
				map.put("page", page);
				map.put("pageSize", pageSize);
				map.put("mobtel", mobilephone);
			}
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			
			String posturl= wInterfaceout.getUrlsup()+"/api/Vip/SelVipCashcardByPage";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if (jsonObject == null) {
				return jsonObject;
			}
			String success = jsonObject.getString("success");
			if(!"1".equals(success)) {
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi分页查询指定会员储值流水记录失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public JSONObject VipCashcard(String mobilephone, String orderid, BigDecimal usabledepositamount,BigDecimal bounty) {
		// Posts a stored-value change by mobile, tied to an orderid, with insums and bounty.
		// Mobile, orderid and amount must be present for data to be filled; bounty is not checked.
		// ChangeVipAmount and ChangeVipCashcard use the same endpoint but first make sure the
		// remote member exists.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			Map<Object, Object> map = new HashMap<Object, Object>();
			String api_code ="";
			
			if(mobilephone == null || mobilephone.equalsIgnoreCase("") || mobilephone.equalsIgnoreCase(null) || orderid == null || orderid.equalsIgnoreCase("") || orderid.equalsIgnoreCase(null) 
					|| usabledepositamount == null || usabledepositamount.equals(null) ) {
				
			}else {
				map.put("mobtel", mobilephone);
				map.put("orderid", orderid);
				map.put("insums", usabledepositamount);
				map.put("bounty", bounty);
			}
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			
			String posturl= wInterfaceout.getUrlsup()+"/api/Vip/VipCashcard";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if (jsonObject == null) {
				return jsonObject;
			}
			String success = jsonObject.getString("success");
			if(!"1".equals(success)) {
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi分页查询指定会员储值流水记录失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public String login(Map<String, String> map, HttpServletRequest request) {
		// Called for its side effect: it creates the session when there is none, so the later
		// getSession calls share it.
		request.getSession();
		
		String phone=map.get("mobile");
		String err="";
		
		VipExample example=new VipExample();
		example.createCriteria().andMobilephoneEqualTo(phone);
		List<Vip> list=iBaseService.selectByExample(example, VipMapper.class,"selectByExample");

		if(list.size()<1){		
			String vip_code = map.get("vipcode");
			WConfigExample wConfigExample = new WConfigExample();
			// Config 170 with value "1" allows binding to an existing member code. With a code,
			// that member must exist and either have no mobile yet, in which case this mobile is
			// attached with registtype 9, or already carry this same mobile. A different mobile
			// returns "notrightcode," and an unknown code "notexist,".
			wConfigExample.createCriteria().andConfigidEqualTo((short) 170).andItemvalueEqualTo("1");
			List<WConfig> wConfiglist = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
			if(wConfiglist!=null&&wConfiglist.size()>0) {
				if(vip_code== null || "".equals(vip_code)) {
					err = saveVip(request, map);
				}else {
					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vip_code);
					List<Vip> vipList = iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
					if(vipList==null||vipList.size()<=0) {
						err = "notexist,";
						return err;//证件号码不存在
					}else {
						if(vipList.get(0).getMobilephone()==""||vipList.get(0).getMobilephone()==null||"".equals(vipList.get(0).getMobilephone())) {
							Vip vip = vipList.get(0);
							vip.setMobilephone(phone);
							vip.setRegisttype((byte) 9);
							err = getVip(request, map, vip);
						}else {
							if(phone.equals(vipList.get(0).getMobilephone())) {
								Vip vip = vipList.get(0);
								vip.setMobilephone(phone);
								vip.setRegisttype((byte) 9);
								err = getVip(request, map, vip);
							}else {
								err = "notrightcode,";
								return err;//证件号不属于该手机号
							}
						}
					}
				}
			}else {
				err = saveVip(request, map);
			}
		}else{
			// An existing member with this mobile goes through getVip; only the first match is
			// used.
			Vip vip=list.get(0);
			err=getVip(request, map, vip);
		}
		
		// The member is read again as an active row. A stopped member (getVip returned "hadstop,")
		// or a failed registration therefore skips everything below, and only the err code is
		// returned. Unsaved changes getVip or saveVip made to their own Vip object are not carried
		// into this one.
		VipExample vipExample = new VipExample();
		vipExample.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
		List<Vip> vipList = iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
		if(vipList!=null&&vipList.size()>0) {
			Vip vip = vipList.get(0);
			String vipname =map.get("vipname");//会员姓名
			String vipsex =map.get("vipsex");//会员性别
			String vipbirthday =map.get("vipbirthday");//会员生日
			String viparea =map.get("vipareaval");//省份 城市
			String vipemail =map.get("vipemail");//邮箱
			String vipdepartment =map.get("vipdepartment");//部门id
			// Form values apply here without the config gates that getVip and saveVip use. Null,
			// empty, "null" and "undefined" in any letter case are ignored.
			if(vipname==null||"".equals(vipname)||"null".equals(vipname.toLowerCase())||"undefined".equals(vipname.toLowerCase())) {

			}else {
				vip.setVip(vipname);
			}
			if(vipsex==null||"".equals(vipsex)||"null".equals(vipsex.toLowerCase())||"undefined".equals(vipsex.toLowerCase())) {
				
			}else {
				// "0" maps to 男 and "1" to 女. Any other value leaves sex unchanged.
				if("0".equals(vipsex)) {
					vip.setSex("男");
				}else if("1".equals(vipsex)) {
					vip.setSex("女");
				}
			}
			if(vipbirthday==null||"".equals(vipbirthday)||"null".equals(vipbirthday.toLowerCase())||"undefined".equals(vipbirthday.toLowerCase())) {
				
			}else {
				// A birthday that is not "yyyy-MM-dd" is printed and skipped; the other fields
				// still apply.
				try {
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(vipbirthday);
					vip.setBirthday(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(viparea==null||"".equals(viparea)||"null".equals(viparea.toLowerCase())||"undefined".equals(viparea.toLowerCase())) {
				
			}else {
				// The area text is split on single spaces. The first part is the province and each
				// later part overwrites the city, so "A B C" gives province A and city C. A single
				// word leaves the city unchanged.
				String strArray[] = viparea.split(" ");
				for (int j = 0; j < strArray.length; j++) {
					if(j==0) {
						vip.setProvince(strArray[j]);
					}else {
						vip.setCity(strArray[j]);
					}
				}
			}
			if(vipemail==null||"".equals(vipemail)||"null".equals(vipemail.toLowerCase())||"undefined".equals(vipemail.toLowerCase())) {
				
			}else {
				vip.setEmail(vipemail);
			}
			if(vipdepartment==null||"".equals(vipdepartment)||"null".equals(vipdepartment.toLowerCase())||"undefined".equals(vipdepartment.toLowerCase())) {
				
			}else {
				vip.setDepartmentid(vipdepartment);
			}
			// 微信昵称、头像和openid
			String wxname = (String) request.getSession().getAttribute("wxname");
			String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
			String wxid = (String) request.getSession().getAttribute("openid");
			
			if(wxname==null||"".equals(wxname.trim())) {
			}else {
				if ((vip.getLinenickname() == null || !wxname.trim().equals(vip.getLinenickname()))) {
					vip.setLinenickname(wxname.trim());
				}
				if(vip.getVip()==null||"".equals(vip.getVip())) {
					vip.setVip(wxname.trim());
				}
			}
			if(wxheadurl==null||"".equals(wxheadurl.trim())) {
				
			}else {
				if((vip.getPhotourl()==null||!wxheadurl.trim().equals(vip.getPhotourl()))) {
					vip.setPhotourl(wxheadurl.trim());
				}
			}
			
			if(wxid==null||"".equals(wxid.trim())) {
				
			}else {
				if(vip.getWxid()==null||!wxid.trim().equals(vip.getWxid())) {
					vip.setWxid(wxid.trim());
				}
			}
			
			if(wxid==null||"".equals(wxid)) {
				
			}else {
				WeixinUserInfo wInfo = new WeixinUserInfo();
				wInfo = wechatService.getUserInfo(wxid);
				// Any non-zero subscribe value marks attention here, while getVip and saveVip
				// require exactly 1. A null user info counts as 0, and attention is never set back
				// to false.
				int subscribe = wInfo==null ? 0 : wInfo.getSubscribe();
				if(subscribe==0) {
					
				}else {
					vip.setAttention(true);
				}
			}
			WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
			List<WInterfaceout> wInterfaceouts = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			
			// get(0) is unguarded, so at least one active Zhx row must exist. Otherwise this
			// throws to the caller after the local writes made by getVip or saveVip.
			WInterfaceout interfaceout = wInterfaceouts.get(0);
			// The remote record is edited from the local fields before the local save below; its
			// reply is not checked.
			updateVipInfo(interfaceout, vip);
			
			// A null enrollmentdate marks a first completed login. It is set to now and saved
			// below, so this block runs once per member. Gifts are sent here only when config 278
			// is "1". saveVip sends them only when 278 is missing or not "1", so each setting
			// gives gifts on one path.
			if(vip.getEnrollmentdate()==null) {
				vip.setEnrollmentdate(new Date());
				WConfig configs = wConfigMapper.selectByPrimaryKey(Short.valueOf("278"));
				if(configs!=null&&configs.getItemvalue()!=null&&"1".equals(configs.getItemvalue().trim())) {
					register_send(interfaceout, vip);
					
					// Referral gifts need a recommender code that matches a member code. Inviter
					// binding is nested in this recommender branch, so without a recommender code
					// no inviter is bound even when inviterid is given. A non-numeric inviterid
					// makes Integer.valueOf throw to the caller.
					if(vip.getRecommendercode()!=null&&!"".equals(vip.getRecommendercode().trim())) {
						VipExample vExample = new VipExample();
						vExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim());
						List<Vip> viplists =iBaseService.selectByExample(vExample, VipMapper.class, "selectByExample");
						if(viplists.size()>0) {
							Vip reVip =viplists.get(0);
							recommend_send(interfaceout, reVip,vip);
						}
						//判断是否要增加邀请绑定
						if(configs!=null&&configs.getItemvalue()!=null&&"1".equals(configs.getItemvalue().trim())) {
							String inviterid =map.get("inviterid");//邀请人id
							if(inviterid!=null&&!"".equals(inviterid.trim())&&!"null".equalsIgnoreCase(inviterid.trim())&&!"undefined".equalsIgnoreCase(inviterid.trim())) {
								//说明有邀请人id
								iwInviterService.inviter(Integer.valueOf(inviterid.trim()),vip);
								err = "succ,new";
							}
						}
					}
				}
			}
			
			// The selective update writes every non-null field of vip.
			iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
			// The saved object becomes the session "vip", replacing whatever getVip or saveVip
			// stored there.
			request.getSession().setAttribute("vip", vip);
		}
		return err;
	}

	public String add_or_set_vip(Vip vip) {
		// Reconciles one member with the remote side by mobile. If the remote record exists, its
		// fields overwrite the local ones, the member is saved and "succ,save" is returned.
		// Otherwise the member is created remotely through addVip; on success its remote vipid
		// goes into vipno and "succ,save" is returned as well. Any failure, or no active Zhx row,
		// returns "", and exceptions are only printed.
		String err = "";
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
			List<WInterfaceout> interfaceouts = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			if(interfaceouts!=null&&interfaceouts.size()>0) {
				WInterfaceout interfaceout = interfaceouts.get(0);
				JSONObject jsonObject = getvipinfo(interfaceout, vip.getMobilephone());
				if(jsonObject!=null&&!jsonObject.isEmpty()) {
					String success = jsonObject.getString("success");
					// The remote record counts as present only on success "1" with a non-empty obj
					// array. A failed query therefore also leads to addVip below.
					if("1".equals(success)&&jsonObject.has("obj")&&!jsonObject.getJSONArray("obj").isEmpty()) {
						//VIP存在
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						JSONObject jObject = jsonArray.getJSONObject(0);
						
						String zhx_vipname =jObject.getString("vipname");
						String zhx_vipcode =jObject.getString("vipcode");
						String zhx_viptypeid = jObject.getString("viptypeid");
						String zhx_vipsex = jObject.getString("vipsex");
						String zhx_vipbirth = jObject.getString("vipbirth");
						String zhx_depotid = jObject.getString("depotid");
						String zhx_vipemail = jObject.getString("vipemail");
						String zhx_country = jObject.getString("country");
						String zhx_city = jObject.getString("city");
						String zhx_vipadd = jObject.getString("vipadd");
						String zhx_vipcentum = jObject.getString("vipcentum");
						String zhx_vipsums = jObject.getString("vipsums");
						
						// An unknown card type triggers a full VipCardType sync first. The remote
						// id is assigned either way, even if the sync did not bring that type in.
						Viptype thisViptype = (Viptype) iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(),ViptypeMapper.class, "selectByPrimaryKey");
			            if(thisViptype!=null) {
			            	vip.setViptypeid(zhx_viptypeid);
			            }else {
			            	VipCardType();
			            	vip.setViptypeid(zhx_viptypeid);
			            }
						vip.setCode(zhx_vipcode);
						vip.setVip(zhx_vipname);
						vip.setSex(zhx_vipsex);
						// The birthday is kept when the remote value is empty or the text "null".
						// Otherwise it must be "yyyy-MM-dd", or the parse throws and the whole
						// method returns "".
						if(zhx_vipbirth==null||"".equals(zhx_vipbirth.toString())||"null".equals(zhx_vipbirth.toString().trim().toLowerCase())) {
							
						}else {
							SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
							vip.setBirthday(sdf.parse(zhx_vipbirth));
						}
						
						DepartmentExample departmentExample = new DepartmentExample();
			            // An unknown depot code triggers a DepotInfo sync and a second lookup. If
			            // the code is still unknown, departmentid keeps its local value.
			            departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
			            List<Department> departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
			            if(departmentslist!=null&&departmentslist.size()>0) {
			            	vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
			            }else {
			            	DepotInfo();
			            	departmentExample = new DepartmentExample();
				            departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
				            departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
				            if(departmentslist!=null&&departmentslist.size()>0) {
				            	vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
				            }
			            }
						
			            // These are copied with trim only, so a JSON null arrives as the text
			            // "null". The remote country value lands in the country field here, while
			            // updateVip puts it into province.
			            vip.setEmail(zhx_vipemail.trim());
			            vip.setCountry(zhx_country.trim());
			            vip.setCity(zhx_city.trim());
			            vip.setAddress(zhx_vipadd);
			            
			            // Missing points or stored value default to "0" so BigDecimal can read
			            // them.
			            if(zhx_vipcentum==null||"".equals(zhx_vipcentum.toString())||"null".equals(zhx_vipcentum.toString().trim().toLowerCase())) {
			            	zhx_vipcentum="0";
	                    }
	                    if(zhx_vipsums==null||"".equals(zhx_vipsums)||"null".equals(zhx_vipsums.toString().trim().toLowerCase())) {
	                    	zhx_vipsums="0";
	                    }
			            vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
			            vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));
			            //最后保存vip
			            iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
			            err = "succ,save";
					}else {
						//调用VIP接口
						jsonObject = addVip(interfaceout, vip);
						if(jsonObject!=null&&!jsonObject.isEmpty()) {
							String flag = jsonObject.getString("success");
							if("1".equals(flag)) {
								if(jsonObject.has("obj")&&!jsonObject.getJSONObject("obj").isEmpty()) {
									JSONObject jObject = jsonObject.getJSONObject("obj");
									// vipno is set on the passed object only. It persists only if
									// the caller saves that same object afterwards, as saveVip and
									// register do.
									if(jObject!=null&&jObject.has("vipid")&&!jObject.getString("vipid").isEmpty()) {
										vip.setVipno(jObject.getString("vipid"));
									}
								}
								err = "succ,save";
							}else {
								return err;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}
	
	
	

	/**
	 * Completes a login for a known member. It applies config-allowed form fields, WeChat session
	 * data and guide-share tracking, saves locally, reconciles with the remote side through
	 * add_or_set_vip and starts the foot-scan worker. A stopped member gets "hadstop," with
	 * nothing touched; otherwise the add_or_set_vip result is returned.
	 */
	public String getVip(HttpServletRequest request, Map<String, String>map,Vip vip){
		
		String err= "";
		// getStopflag is unboxed, so a null stop flag throws to the caller.
		if (vip.getStopflag()){
			err = "hadstop,";
			return err;
		}

			String vipname = map.get("vipname");
	        String vipsex = map.get("vipsex");
	        String vipbirthday = map.get("vipbirthday");
	        String viparea = map.get("vipareaval");
	        String vipemail = map.get("vipemail");
	        String vipdepartment = map.get("vipdepartment");
	        
	        List<Short> configidList = new ArrayList<Short>();
	        configidList.add((short) 171);
	        configidList.add((short) 172);
	        configidList.add((short) 173);
	        configidList.add((short) 174);
	        configidList.add((short) 175);
	        configidList.add((short) 181);
	        WConfigExample wConfigExample = new WConfigExample();
	        // Each form field is applied only when its config has value "1" and the field is
	        // non-empty: 171 gates the name, 172 sex, 173 birthday, 174 area, 175 email and 181
	        // department.
	        wConfigExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
    		List<WConfig> wConfigslist = iBaseService.selectByExample(wConfigExample,WConfigMapper.class,"selectByExample");
	        
	        
			//注册会员信息编辑保存
	        for(int i=0;i<wConfigslist.size();i++)
	        {
	        	if(wConfigslist.get(i).getConfigid().shortValue()==171&&vipname!=null&&!"".equals(vipname)){
	        		vip.setVip(vipname);
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==172&&vipsex!=null&&!"".equals(vipsex))
	        	{
	        		if("0".equals(vipsex))
	        		{vip.setSex("男");}
	        		else if (("1".equals(vipsex))){

		        		vip.setSex("女");
					
	        		}
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==173&&vipbirthday!=null&&!"".equals(vipbirthday))
	        	{
		        	try {
		        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        		Date date = sdf.parse(vipbirthday);
		        		vip.setBirthday(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==174&&viparea!=null&&!"".equals(viparea))
	        	{
	        		// Same area split as in login: the first word is the province and the last
	        		// later word the city.
	        		String[] strArray=viparea.split(" ");
				    for(int j=0;j<strArray.length;j++)
				    {
				    	if(j==0)
				    	{vip.setProvince(strArray[j]);}
				    	else
				    	{vip.setCity(strArray[j]);}
				    }
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==175&&vipemail!=null&&!"".equals(vipemail))
	        	{
	        		vip.setEmail(vipemail);
	        	}
	        	
	        	if(wConfigslist.get(i).getConfigid().shortValue()==181&&vipdepartment!=null&&!"".equals(vipdepartment))
	        	{
	        		vip.setDepartmentid(vipdepartment);
	        	}
	        }
				Viptype viptype = new Viptype();
				// The member's card type is stored in the session as "viptype"; a missing type
				// stores null.
				viptype = (Viptype) iBaseService.selectByPrimaryKey(vip.getViptypeid(),ViptypeMapper.class,"selectByPrimaryKey");
				request.getSession().setAttribute("viptype", viptype);
			
		
		WDistributerExample wDistributerExample=new WDistributerExample();
		// An active distributer record (status 1) for this member puts its shop name into the
		// session as "shopname".
		wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
		List<WDistributer> wDistributerslist = iBaseService.selectByExample(wDistributerExample,WDistributerMapper.class,"selectByExample");
				
		if(wDistributerslist!=null&&wDistributerslist.size()>0){
		
			request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
			
		}
		
		String wxname = (String) request.getSession().getAttribute("wxname");
		String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
		String wxid = (String) request.getSession().getAttribute("openid");
		// wxsex may be stored as an Integer, null or ""; null and "" count as 0.
		int wxsex = (Integer) (request.getSession().getAttribute("wxsex") == null ? 0:"".equals(request.getSession().getAttribute("wxsex"))?0:request.getSession().getAttribute("wxsex"));
		String wxprovince = (String) request.getSession().getAttribute("wxprovince");
		String wxcity = (String) request.getSession().getAttribute("wxcity");
		String interactiontime = (String) request.getSession().getAttribute("interactiontime");
		String guideshareid = "";
		if (map.get("guideshareid") != null && !map.get("guideshareid").equals("")) {
			guideshareid = map.get("guideshareid");
		}
		if (wxname == null) {
			wxname = "";
		}
		if (wxheadurl == null) {
			wxheadurl = "";
		}
		if (wxid == null) {
			wxid = "";
		}
		if (wxprovince == null) {
			wxprovince = "";
		}
		if (wxcity == null) {
			wxcity = "";
		}
		
		// Session values fill the member only where it has no value, except nickname, head image
		// and wxid, which follow the session whenever they differ.
		if (!"".equals(wxname)) {
			if (vip.getLinenickname() == null || !wxname.equals(vip.getLinenickname()))
				vip.setLinenickname(wxname);
			if (vip.getVip() == null || "".equals(vip.getVip()))
				vip.setVip(wxname);
		}
		if (!"".equals(wxheadurl)) {
			if (vip.getPhotourl() == null || !wxheadurl.equals(vip.getPhotourl()))
				vip.setPhotourl(wxheadurl);
		}

		// Session sex 1 gives 男 and any other non-zero value gives 女. It is written only when the
		// member has no sex yet.
		if (0 != (wxsex)) {
			if (vip.getSex() == null || "".equals(vip.getSex())) {
				if (1 == wxsex) {

					vip.setSex("男");
				} else {

					vip.setSex("女");
				}
			}
		}

		if (!"".equals(wxprovince)) {
			if (vip.getProvince() == null || "".equals(vip.getProvince()))
				vip.setProvince(wxprovince);
		}
		if (!"".equals(wxcity)) {
			if (vip.getCity() == null || "".equals(vip.getCity()))
				vip.setCity(wxcity);
		}
		if (!"".equals(wxid)) {	
			if (vip.getWxid() == null || !wxid.equals(vip.getWxid()))
				vip.setWxid(wxid);
			// User info is fetched only while the member is not marked as following, and subscribe
			// 1 sets attention. WeChat sex, province and city then replace the member's values
			// only when the member already has one, the reverse of the session rule above.
			if (vip.getAttention() ==null ||!vip.getAttention()) {//判断是否已关注
				WeixinUserInfo wInfo = new WeixinUserInfo();
				wInfo = wechatService.getUserInfo(wxid);
				int subscribe = wInfo == null?0:wInfo.getSubscribe();
				if (subscribe == 1) {
					vip.setAttention(true);
				}
				if (wInfo!= null && wInfo.getSex() != 0 && vip.getSex() != null && !"".equals(vip.getSex())) {
					if (wInfo.getSex() == 1) {
						vip.setSex("男");
					} else {
						vip.setSex("女");
					}
				}

				if (wInfo!= null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince()) && vip.getProvince() != null
						&& !"".equals(vip.getProvince())) {
					vip.setProvince(wInfo.getProvince());
				}
				if (wInfo!= null && wInfo.getCity() != null && !"".equals(wInfo.getCity()) && vip.getCity() != null
						&& !"".equals(vip.getCity())) {
					vip.setCity(wInfo.getCity());
				}
				// subscribeTime is in seconds and is multiplied by 1000 for Date. It is used only
				// when the session had no interaction time. The value is formatted and parsed
				// back, so anything finer than a second is dropped.
				if(wInfo!= null && wInfo.getSubscribeTime() != null && !"".equals(wInfo.getSubscribeTime())){
					if(interactiontime == null || "".equals(interactiontime)){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Long time = new Long(wInfo.getSubscribeTime());
						interactiontime = format.format(new java.util.Date(time*1000));
					}
				}
			}
			// The interaction time is applied only when a wxid exists; a session value in another
			// format is printed and ignored.
			if(interactiontime != null && !"".equals(interactiontime)){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					vip.setInteractiontime(format.parse(interactiontime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}

		// guideshareid is the sharing employee's id. If that employee has a member record with an
		// active distributer row, this visitor's latest visit to that distributer is refreshed, or
		// a new W_Visitors row is created. addguide is attempted either way, and its errors are
		// only printed.
		if (guideshareid != null && !guideshareid.equals("")) {
			Employee employee = iEmployeeService.selectByPrimaryKey(guideshareid);
			if (employee != null && employee.getVipid() != null && !"".equals(employee.getVipid())) {
				WDistributerExample distributerExample = new WDistributerExample();
				distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte) 1);
				List<WDistributer> wlist = iBaseService.selectByExample(distributerExample,WDistributerMapper.class,"selectByExample");
				if(wlist != null && wlist.size()>0){
					WVisitorsExample wexample = new WVisitorsExample();
					wexample.createCriteria().andWxidEqualTo(wxid)
					.andDistributeidEqualTo(employee.getVipid());
					wexample.setOrderByClause(" VisitorDate DESC");
					// Ordered newest first, so only the most recent visit row is touched when
					// several exist. With no wxid in the session the search matches the empty
					// string.
					List<WVisitors> vList = iBaseService.selectByExample(wexample,WVisitorsMapper.class,"selectByExample");
					if (vList.size() < 1) {
						WVisitors wVisitors = new WVisitors();
						String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
						wVisitors.setWxid(wxid);
						wVisitors.setVisitorid(Long.valueOf(VisitorID));
						wVisitors.setDistributeid(employee.getVipid());
						wVisitors.setVisitordate(new java.util.Date());
						iBaseService.insertSelective(wVisitors,WVisitorsMapper.class,"insertSelective");
					} else {
						WVisitors wVisitors = vList.get(0);
						wVisitors.setVisitordate(new java.util.Date());
						iBaseService.updateByPrimaryKeySelective(wVisitors,WVisitorsMapper.class,"updateByPrimaryKeySelective");
					}
				}
			
			}
			try {
				iwGuideService.addguide(guideshareid, vip,"add");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Saved before add_or_set_vip so that the reconciliation and login's later re-read see the
		// form and WeChat changes.
		vip.setModifydate(new java.util.Date());
		iBaseService.updateByPrimaryKeySelective(vip,VipMapper.class,"updateByPrimaryKeySelective");
		
		// Only a "succ," result puts the member into the session; otherwise any earlier session
		// "vip" is kept.
		err = add_or_set_vip(vip);
		if(err!=null && err.indexOf("succ,")>-1)
		{
			request.getSession().setAttribute("vip", vip);
		}
		
		try
		{
			// The worker is fed from the session copy. With no "vip" in the session, getVipid
			// throws and the catch skips the worker. The thread runs separately and is not joined,
			// so its errors are not seen here.
			Vip vip2 = (Vip) request.getSession().getAttribute("vip");
			String footid = map.get("footid");
			String key =map.get("key");
			suixinThread cThread = new suixinThread();
			cThread.setFootid(footid);
			cThread.setKey(key);
			cThread.setVipid(vip2.getVipid());
			cThread.setMobilephone(vip2.getMobilephone());
			Thread t = new Thread(cThread);
			t.start();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Runnable that hands the foot-scan identifiers to iwFootscanService.setfootdata on a separate
	 * thread. As an inner class it reaches the enclosing service's injected field. All setters
	 * must be called before the thread starts, because run reads the fields once.
	 */
	public class suixinThread implements Runnable {
		 private String footid;
		 private String key;
		 private String vipid;
		 private String mobilephone;
		public String getFootid() {
			return footid;
		}
		public void setFootid(String footid) {
			this.footid = footid;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getVipid() {
			return vipid;
		}
		public void setVipid(String vipid) {
			this.vipid = vipid;
		}
		public String getMobilephone() {
			return mobilephone;
		}
		public void setMobilephone(String mobilephone) {
			this.mobilephone = mobilephone;
		}
		@Override
		public void run() {
			iwFootscanService.setfootdata(footid, key, vipid, mobilephone);
		}
	}

	/**
	 * Binds a guide to a member according to registtype and saves the member selectively, even
	 * after a failed step. Type 2 copies the recommender's guide and default link, type 3 uses the
	 * first active "店长" of departmentid and type 4 uses guideid. When none applies, config 30's
	 * department supplies one. The same Vip object is returned.
	 */
	public Vip defaultGuide(Vip vip, String registtype, String departmentid, String guideid, String recommenderid) {
		try {
			boolean default_guide = false;
			if ("2".equals(registtype)) {
				// recommenderid is used as the recommender's primary key, and only a recommender
				// with a member code counts.
				Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
				if (revVip != null && revVip.getCode() != null && !revVip.getCode().equals("")) {
					if(revVip.getBelongguide() != null && !"".equals(revVip.getBelongguide())){
						vip.setBelongguide(revVip.getBelongguide());
					}
					WGuideExample wGuideExample = new WGuideExample();
					wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
					List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
					if(wGuideslist != null && wGuideslist.size() > 0){
						// The recommender's first default link is reused as a template. Only
						// vipid, created and lastchatdate change before it is inserted for the new
						// member, so it keeps the recommender's employee and flags.
						WGuide defaultGuide = wGuideslist.get(0);
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new java.util.Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
						default_guide = true;
					}
				}
			} else if ("3".equals(registtype)) {

				EmployeeExample employeeExample = new EmployeeExample();
				// Active here means useflag true and stopflag false. If the department has no such
				// employee, the fallback below takes over.
				employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
				List<Employee> list = iEmployeeService.selectByExample(employeeExample);
				if (list != null && list.size() > 0) {
					Employee employee = list.get(0);
					vip.setBelongguide(employee.getEmployeeid());

					WGuide defaultGuide = new WGuide();
					defaultGuide.setEmployeeid(employee.getEmployeeid());
					defaultGuide.setVipid(vip.getVipid());
					defaultGuide.setCreated(new java.util.Date());
					defaultGuide.setLastchatdate(null);
					defaultGuide.setIsdefault((byte) 1);
					defaultGuide.setPass((byte) 0);
					iwGuideService.insertSelective(defaultGuide);
					default_guide = true;
				}
			} else if ("4".equals(registtype)) {
				// For type 4 an unknown guideid gives a null employee, which throws into the
				// catch. No guide is set and the fallback is skipped, but the member is still
				// saved below.
				Employee employee = iEmployeeService.selectByPrimaryKey(guideid);
				vip.setBelongguide(employee.getEmployeeid());
				WGuide defaultGuide = new WGuide();
				defaultGuide.setEmployeeid(employee.getEmployeeid());
				defaultGuide.setVipid(vip.getVipid());
				defaultGuide.setCreated(new java.util.Date());
				defaultGuide.setLastchatdate(null);
				defaultGuide.setIsdefault((byte) 1);
				defaultGuide.setPass((byte) 0);
				// The link is updated when the pair already exists and inserted only when no row
				// was updated.
				int u = iwGuideService.updateByPrimaryKeySelective(defaultGuide);
				if(u < 1){
					iwGuideService.insertSelective(defaultGuide);
				}
				default_guide = true;
			}
			// Fallback for any type that set no guide, including unknown types and type 2 without
			// a recommender default link. Config 30 must name a department. Its first active "店长"
			// is preferred, otherwise its first active employee.
			if (!default_guide) {
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
				if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {

					EmployeeExample employeeExample = new EmployeeExample();
					employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim())
							.andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
					List<Employee> list = iEmployeeService.selectByExample(employeeExample);
					if (list != null && list.size() > 0) {
						Employee employee = list.get(0);
						vip.setBelongguide(employee.getEmployeeid());

						WGuide defaultGuide = new WGuide();
						defaultGuide.setEmployeeid(employee.getEmployeeid());
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new java.util.Date());
						defaultGuide.setLastchatdate(null);
						defaultGuide.setIsdefault((byte) 1);
						defaultGuide.setPass((byte) 0);
						iwGuideService.insertSelective(defaultGuide);
						default_guide = true;
					} else {
						employeeExample = new EmployeeExample();
						employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim())
								.andUseflagEqualTo(true).andStopflagEqualTo(false);
						list = iEmployeeService.selectByExample(employeeExample);
						if (list != null && list.size() > 0) {
							Employee employee = list.get(0);
							vip.setBelongguide(employee.getEmployeeid());

							WGuide defaultGuide = new WGuide();
							defaultGuide.setEmployeeid(employee.getEmployeeid());
							defaultGuide.setVipid(vip.getVipid());
							defaultGuide.setCreated(new java.util.Date());
							defaultGuide.setLastchatdate(null);
							defaultGuide.setIsdefault((byte) 1);
							defaultGuide.setPass((byte) 0);
							iwGuideService.insertSelective(defaultGuide);
							default_guide = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			vipMapper.updateByPrimaryKeySelective(vip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vip;
	}


	
	
	
	
	
	
	
	
	
	/**
	 * 保存vip
	 * @param request
	 * @param map
	 * @return  注册结果
	 */
	public String saveVip(HttpServletRequest request,Map<String, String> map){
             // Registers a new member from form and WeChat data. It resolves type, department and
             // recommender, creates the member through dbUtil and assigns guides, then applies
             // allowed form fields, WeChat data and visitor tracking. Finally it reconciles with
             // the remote side and, on success, saves, fills the session and may send gifts. Any
             // exception is printed and the err gathered so far is returned, often "" after the
             // member was already created locally.
             String err="";
                String phone = map.get("mobile");
		String wxid = "";
		if(map.get("wxid")!=null&&!map.get("wxid").equals("")){
			wxid = map.get("wxid");
		}
		
		// Each optional form value falls back to "" when missing or empty.
		String RecommenderCode = "";
		if(map.get("RecommenderCode")!=null&&!map.get("RecommenderCode").equals("")){
			RecommenderCode = map.get("RecommenderCode");
		}
		
		String wxname = "";
		if(map.get("wxname")!=null&&!map.get("wxname").equals("")){
			wxname = map.get("wxname");
		}
		
		String wxheadurl = "";
		if(map.get("wxheadurl")!=null&&!map.get("wxheadurl").equals("")){
			wxheadurl = map.get("wxheadurl");
		}
		
		String departmentid = "";
		if(map.get("departmentid") != null && !map.get("departmentid").equals("")){
			departmentid = map.get("departmentid");
		}
		String guideshareid = "";
		if(map.get("guideshareid")!=null&&!map.get("guideshareid").equals("")){
			guideshareid = map.get("guideshareid");
		}
		
		// A client may send the literal text "null" or "undefined". In that case the guide comes
		// from the session, which may also be null, and the guideshareid check before the employee
		// lookup below handles that.
		if(guideshareid==null||"".equals(guideshareid)
				||"null".equals(guideshareid)
				||"NULL".equals(guideshareid)
				||"undefined".equals(guideshareid)){
			guideshareid = (String)request.getSession().getAttribute("giftcardguideid");
		}

		String registtype = "";
		if(map.get("registtype")!=null&&!map.get("registtype").equals("")){
			registtype = map.get("registtype");
		}
		int wxsex = 0;
		if (map.get("wxsex")!= null&&!map.get("wxsex").equals("")){
			// A wxsex that is not numeric throws NumberFormatException here, outside the try, to
			// the caller.
			wxsex=Integer.valueOf(map.get("wxsex")==null?"0":"".equals(map.get("wxsex"))?"0":map.get("wxsex"));
		}
		String wxprovince = "";
		if(map.get("wxprovince")!=null&&!map.get("wxprovince").equals("")){
			wxprovince = map.get("wxprovince");
		}
		String wxcity = "";
		if(map.get("wxcity")!=null&&!map.get("wxcity").equals("")){
			wxcity = map.get("wxcity");
		}
		String recommenderid = "";
		// recommenderid keeps the code exactly as received. The recommender lookup below may later replace
		// RecommenderCode with the recommender's stored Code, so the guide lookup by primary key
		// uses this copy, while the notification lookup by Code uses RecommenderCode.
		recommenderid = RecommenderCode;
		
		// The interaction time comes from the session, not from the form.
		String interactiontime = (String) request.getSession().getAttribute("interactiontime");
		
		// When no type is given, a recommender gives type 2, a WeChat id gives 1, and anything
		// else gives 5. The value must stay numeric for Integer.valueOf in the registration call.
		if(registtype == null || "".equals(registtype)|| registtype.indexOf("null")>-1){
			if(RecommenderCode!=null&&!"".equals(RecommenderCode)&&RecommenderCode.indexOf("null")<0){
				registtype = "2";
			}else if(wxid!=null&&!"".equals(wxid)){
				registtype = "1";
			}else {
				registtype = "5";
			}
		}
		// A department that is unknown or stopped is dropped, so registration proceeds without
		// one.
		if (departmentid != null && !"".equals(departmentid)){
			DepartmentExample departmentExample = new DepartmentExample();
			departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
			List<Department> departmentslist = departmentService.selectByExample(departmentExample);
			if (departmentslist.size() < 1){
				departmentid = "";
			}
		}
		if(RecommenderCode!=null && !RecommenderCode.equals("")){
			// RecommenderCode is looked up as a member primary key. When no department is set yet
			// and the first config of kind "57" has value "1", the recommender's department is
			// used.
			Vip revVip = (Vip) iBaseService.selectByPrimaryKey(RecommenderCode, VipMapper.class, "selectByPrimaryKey");
			if(departmentid == null || "".equals(departmentid)){
				WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andKindEqualTo("57");
				List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
				if (null != wConfigs && wConfigs.size()>0 && wConfigs.get(0).getItemvalue().equals("1")){
					if (revVip !=null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")){
						departmentid = revVip.getDepartmentid();
					}
				}
				
			}
			// From here on RecommenderCode holds the recommender's member code, which the gift
			// step below matches by code.
			if (revVip != null && revVip.getCode() != null && !revVip.getCode().equals("")){
				RecommenderCode = revVip.getCode();
			}
		}
		try{
			String enpwd = "";
			// Creates the member in the database with an empty password and returns its new code;
			// registtype must be numeric text. The member is then read back by that code, and
			// get(0) throws into the catch if none is found.
			String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, enpwd, "", RecommenderCode, wxname, wxheadurl, departmentid, 0,Integer.valueOf(registtype));

			VipExample example = new VipExample();
			example.createCriteria().andCodeEqualTo(vipcode);
			
			Vip vip = (Vip)this.iBaseService.selectByExample(example, VipMapper.class, "selectByExample").get(0);
			// A null field is skipped by the selective update under config 246, so enrollmentdate is left as
			// stored there.
			vip.setEnrollmentdate(null);
			
			WConfig wConfig=wConfigMapper.selectByPrimaryKey(Short.valueOf("246"));
			// Config 246 with value "2" replaces the generated member code with the mobile number
			// and saves it at once.
			if(wConfig!=null&&wConfig.getItemvalue()!=null&&"2".equals(wConfig.getItemvalue().trim())){
				vip.setCode(phone);
				vipMapper.updateByPrimaryKeySelective(vip);
			}

			
			// The recommender's guide and first default link are copied to the new member, using
			// recommenderid as the recommender's key.
			if(recommenderid != null && !recommenderid.equals("")){
				Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
				if(revVip != null && revVip.getCode()!=null && !revVip.getCode().equals("")){
					if(revVip.getBelongguide() != null && !"".equals(revVip.getBelongguide())){
						vip.setBelongguide(revVip.getBelongguide());
					}
					WGuideExample wGuideExample  = new WGuideExample();
					wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
					List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
					if (wGuideslist!= null && wGuideslist.size()>0){
						WGuide defaultGuide = wGuideslist.get(0);
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
					}
				}
			}
			// defaultGuide saves the member selectively and returns the same object, so later
			// steps keep working on it.
			vip = this.defaultGuide(vip, registtype, departmentid, guideshareid, recommenderid);
			
			Viptype viptype =new Viptype();
			viptype = (Viptype) iBaseService.selectByPrimaryKey(
					vip.getViptypeid(), ViptypeMapper.class,
					"selectByPrimaryKey");
			request.getSession().setAttribute("viptype", viptype);
			
			
			
			String vipname=map.get("vipname");
			String vipsex=map.get("vipsex");
			String vipbirthday=map.get("vipbirthday");
			String viparea=map.get("vipareaval");
			String vipemail=map.get("vipemail");
			String vipdepartment=map.get("vipdepartment");//门店
			

			List<Short> configidList =new ArrayList<Short>();
			configidList.add((short)171);
			configidList.add((short)172);
			configidList.add((short)173);
			configidList.add((short)174);
			configidList.add((short)175);
			configidList.add((short)181);
			WConfigExample wConfigsExample=new WConfigExample();
			wConfigsExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
			List<WConfig>wConfiglist=iBaseService.selectByExample(wConfigsExample, WConfigMapper.class, "selectByExample");
			
			// Same config-gated form handling as in getVip.
			for(int i=0;i<wConfiglist.size();i++){
				if(wConfiglist.get(i).getConfigid().shortValue()==171&&vipname!=null&&!"".equals(vipname)){
					vip.setVip(vipname);
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==172&&vipsex!=null&&!"".equals(vipsex)){
					// Form sex uses "0" for 男 and "1" for 女, and any other value leaves sex
					// unchanged. wxsex further down instead maps 1 to 男 and every other non-zero value
					// to 女.
					if("0".equals(vipsex)){
						vip.setSex("男");
					}else if("1".equals(vipsex)){
						vip.setSex("女");
					}
					
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==173&&vipbirthday!=null&&!"".equals(vipbirthday)){
					try{
					 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
					 Date date = sdf.parse(vipbirthday);
					 vip.setBirthday(date);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==174&&viparea!=null&&!"".equals(viparea)){
					 String strArray[] = viparea.split(" ");
					  for(int j=0;j<strArray.length;j++){
						  if(j==0){
							  vip.setProvince(strArray[j]);
						  }else{
							  vip.setCity(strArray[j]);
						  }
					  
					  }
					
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==175&&vipemail!=null&&!"".equals(vipemail)){
					vip.setEmail(vipemail);
					
				}
				if( wConfiglist.get(i).getConfigid().shortValue()==181&& vipdepartment!=null&&!"".equals(vipdepartment)){
					vip.setDepartmentid(vipdepartment);
				}
				
			}
			//获取门店名称 
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
			List<WDistributer> wDistributerslist = (List<WDistributer>) iBaseService.selectByExample(wDistributerExample,WDistributerMapper.class,"selectByExample");
			if (null != wDistributerslist && wDistributerslist.size() > 0) {
				request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
			}
			
			// Visitor tracking and guide linking for a sharing employee, as in getVip. wxid may be
			// "" here, in which case visitors are matched on the empty string.
			if(guideshareid != null && !guideshareid.equals("")){

					Employee employee = iEmployeeService
						.selectByPrimaryKey(guideshareid);
				
					if (employee != null && employee.getVipid() != null && !"".equals(employee.getVipid())){
						
						WDistributerExample distributerExample = new WDistributerExample();
						distributerExample
								.createCriteria()
								.andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte) 1);
						List<WDistributer> wlist = (List<WDistributer>) iBaseService
								.selectByExample(distributerExample, WDistributerMapper.class,
										"selectByExample");
						if (wlist != null && wlist.size() > 0) {
							WVisitorsExample wexample = new WVisitorsExample();
							wexample.createCriteria().andWxidEqualTo(wxid)
									.andDistributeidEqualTo(employee.getVipid());
							wexample.setOrderByClause(" VisitorDate DESC");

							List<WVisitors> vList = (List<WVisitors>) iBaseService
									.selectByExample(wexample,WVisitorsMapper.class,"selectByExample");
							if (vList.size() < 1) {
								WVisitors wVisitors = new WVisitors();
								String VisitorID = dbUtil.generateTableID(
										"W_Visitors", "VisitorID");
								wVisitors.setWxid(wxid);
								wVisitors.setVisitorid(Long.valueOf(VisitorID));
								wVisitors.setDistributeid(employee.getVipid());
								wVisitors.setVisitordate(new Date());
								iBaseService.insertSelective(wVisitors,WVisitorsMapper.class,"insertSelective");
							} else {
								WVisitors wVisitors = vList.get(0);
								wVisitors.setVisitordate(new Date());
								iBaseService.updateByPrimaryKeySelective(wVisitors,WVisitorsMapper.class,"updateByPrimaryKeySelective");
							}

						}
					}
					try {
						iwGuideService.addguide(guideshareid, vip, "add");
						} catch (Exception exce) {
								exce.printStackTrace();
						} 
			}   			
			// Form-supplied WeChat sex, province and city only fill member fields that are still
			// empty.
			if (0!=wxsex&&(vip.getSex()==null||"".equals(vip.getSex()))){
				if (1==wxsex){
					vip.setSex("男");
				}else{
					vip.setSex("女");
				}
			}
			if (!"".equals(wxprovince)&&(vip.getProvince()==null||"".equals(vip.getProvince()))){
				vip.setProvince(wxprovince);
			}
			if (!"".equals(wxcity)&&(vip.getCity()==null||"".equals(vip.getCity()))){
				vip.setCity(wxcity);
			}
			
			// User info is fetched only for a member not yet marked as following, and subscribe 1
			// sets attention. WeChat sex, province and city then replace values the member already
			// has.
			if (wxid!=null && !"".equals(wxid)){
				if (vip.getAttention() ==null || vip.getAttention() !=true ){
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo == null ? 0 :wInfo.getSubscribe();
					
					if (subscribe == 1){
						vip.setAttention(true);
					}
					
					if (wInfo !=null && wInfo.getSex() !=0 && vip.getSex()!=null&&!"".equals(vip.getSex())){
						if (wInfo.getSex() == 1){
							vip.setSex("男");
						}else{
							vip.setSex("女");
						}
					}
					if (wInfo !=null && wInfo.getProvince() !=null && !"".equals(wInfo.getProvince())
							&&vip.getProvince()!=null&&!"".equals(vip.getProvince())){
						vip.setProvince(wInfo.getProvince());
					}
					if (wInfo !=null && wInfo.getCity() !=null && !"".equals(wInfo.getCity())
							&&vip.getCity()!=null&&!"".equals(vip.getCity())){
						vip.setCity(wInfo.getCity());
					}
					if (wInfo !=null && wInfo.getSubscribeTime() !=null && !"".equals(wInfo.getSubscribeTime())
							&&(interactiontime == null || "".equals(interactiontime))){
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Long time=new Long(wInfo.getSubscribeTime());
						// subscribeTime is in seconds and is multiplied by 1000 for Date. It fills
						// the interaction time only when the session had none.
						interactiontime =format.format(new Date(time*1000));
					}
				}
				if (interactiontime != null && !"".equals(interactiontime)){
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Unlike getVip, a bad interaction time here throws into the outer catch. The
					// remote push and gifts below are then skipped while the local member remains.
					vip.setInteractiontime(format.parse(interactiontime));
				}
			}
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample(); 
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
			
			List<WInterfaceout> interfaceouts = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			// get(0) throws into the outer catch when no active Zhx row exists; the member then
			// stays local only and err is "".
			WInterfaceout interfaceout = interfaceouts.get(0);
			// add_or_set_vip decides the outcome. On a "succ," result the member is saved with
			// updateByPrimaryKey rather than the selective call used before, stored in the
			// session, and "randomCode" is removed from the session.
			err=add_or_set_vip(vip);
                    if(err!=null&&err.indexOf("succ,")>-1){
                        		iBaseService.updateByPrimaryKey(vip, VipMapper.class,"updateByPrimaryKey");
                                request.getSession().setAttribute("vip", vip);
                                request.getSession().removeAttribute("randomCode");
                                // Gifts go out here only when config 278 is missing or not "1";
                                // login covers the "1" case. A recommender found by code gets
                                // referral gifts. inviterid binds the inviter only when config 278
                                // exists with another value, and then err becomes "succ,new".
                                WConfig config =wConfigMapper.selectByPrimaryKey(Short.valueOf("278"));
                                    if(config==null||config.getItemvalue()==null||!"1".equals(config.getItemvalue().trim())){
                                    register_send(interfaceout,vip);
                                            if(RecommenderCode!=null&&!"".equals(RecommenderCode)){
                                            VipExample vipExample=new VipExample();
                                            vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
                                                List<Vip> viplists=iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
                                                if(viplists.size()>0){
                                                 Vip reVip = viplists.get(0);
                                                recommend_send(interfaceout,reVip,vip);
                                                }
                                          if(config!=null&&config.getItemvalue()!=null&&!"1".equals(config.getItemvalue().trim())){
						            String inviterid =map.get("inviterid");//邀请码
							    if((inviterid!=null&&!"".equals(inviterid.trim())) 
							     && (!("null".equalsIgnoreCase(inviterid.trim())) 
							      && !("undefined".equalsIgnoreCase(inviterid.trim())))){
								    iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
								    err = "succ,new";
							    }
                                             }
                                        }
                                }    
             }
		}catch(Exception e)
		{
			e.printStackTrace();			
		}
		
		return err;
	}








    /**
     * 注册赠送
     * @param vip
     */
    public void register_send(WInterfaceout interfaceout, Vip vip) {
        //获取注册赠送开关
        Integer self = 0;
        // Sends registration gifts (points, coupons, stored value) to a new member, then a WeChat
        // notice listing them. Configs 275 and 276 gate the gifts by store kind: kind 1 needs 275
        // set to "1", kind 2 needs 276, and other kinds always pass. vip.getDepartmentid must name
        // an existing department, or this throws to the caller.
        Integer join = 0;
        List<Short> configIDList = new ArrayList<>();
        configIDList.add((short) 275);
        configIDList.add((short)276);
        WConfigExample cExample = new WConfigExample();
        cExample.createCriteria().andConfigidIn(configIDList);
        List<WConfig> cList = wConfigMapper.selectByExample(cExample);
        if(cList != null && cList.size() > 0){
            for(int i=0;i<cList.size();i++){
                if(cList.get(i).getConfigid() == 275 && cList.get(i).getItemvalue() != null && "1".equals(cList.get(i).getItemvalue().trim())){
                    self = 1;
                }
                if(cList.get(i).getConfigid() == 276 && cList.get(i).getItemvalue() != null && "1".equals(cList.get(i).getItemvalue().trim())){
                    join = 1;
                }
            }
        }
        Department department = departmentService.selectByPrimaryKey(vip.getDepartmentid());
        if(department.getDetptkind() == 2 && join != 1){
            return;
        }
        if(department.getDetptkind() == 1 && self != 1){
            return;
        }

        List<Short> idlist = new ArrayList<>();
        idlist.add((short) 46);
        idlist.add((short) 47);
        idlist.add((short) 97);
        idlist.add((short) 196);
        idlist.add((short) 197);
        idlist.add((short) 198);
        idlist.add((short) 199);
        idlist.add((short) 200);
        idlist.add((short) 206);
        idlist.add((short) 207);
        idlist.add((short) 208);
        idlist.add((short) 230);
        idlist.add((short) 231);
        idlist.add((short) 232);
        idlist.add((short) 233);
        idlist.add((short) 263);
        idlist.add((short) 264);
        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(idlist);
        wConfigExample.setOrderByClause("ConfigID asc");
        // Ordered by ConfigID, each row fills one setting. 97 is the point amount, 47 the
        // stored-value amount, and 206, 207 and 208 switch points, stored value and coupons. Six
        // coupon slots take their ticket id and quantity from 46/198, 196/199, 197/200, 230/232,
        // 231/233 and 263/264.
        List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
        List<WConfig> pointList = new ArrayList<>();
        List<WConfig> amountList = new ArrayList<>();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        JSONObject jsonObject3 = new JSONObject();
        JSONObject jsonObject4 = new JSONObject();
        JSONObject jsonObject5 = new JSONObject();
        JSONObject jsonObject6 = new JSONObject();
        String givepoint ="0";
        String giveamt ="0";
        String givecoupon ="0";
        for(int i=0;i<wConfigs.size();i++) {
            if (wConfigs.get(i).getConfigid() == 47) {
                amountList.add(wConfigs.get(i));
            }
            if (wConfigs.get(i).getConfigid() == 97) {
                pointList.add(wConfigs.get(i));
            }
            if (wConfigs.get(i).getConfigid() == 46) {
                jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 196) {
                jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 197) {
                jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 198) {
                jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 199) {
                jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 200) {
                jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 206) {
                givepoint = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            }
            if (wConfigs.get(i).getConfigid() == 207) {
                giveamt = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            }
            if (wConfigs.get(i).getConfigid() == 208) {
                givecoupon = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            }
            if (wConfigs.get(i).getConfigid() == 230) {
                jsonObject4.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 231) {
                jsonObject5.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 232) {
                jsonObject4.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 233) {
                jsonObject5.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 263) {
                jsonObject6.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 264) {
                jsonObject6.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
        }

        JSONArray couponjsonArray = new JSONArray();
        couponjsonArray.add(jsonObject1);
        couponjsonArray.add(jsonObject2);
        couponjsonArray.add(jsonObject3);
        couponjsonArray.add(jsonObject4);
        couponjsonArray.add(jsonObject5);
        couponjsonArray.add(jsonObject6);
        // couponjsonArray always holds six objects, so this condition always holds; each gift
        // below checks its own switch.
        if ((pointList != null && pointList.size() > 0) || (amountList != null && amountList.size() > 0)|| (couponjsonArray != null && couponjsonArray.size() > 0)) {
            String jf = "";
            try{
                // Points go out only when switch 206 is "1" and the amount is an integer above
                // zero once spaces are removed, so "1 00" counts as 100. A decimal such as "10.5"
                // throws and skips only the point gift.
                if (givepoint != null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && pointList != null && pointList.size() > 0 && pointList.get(0).getItemvalue() != null && !"".equals(pointList.get(0).getItemvalue()) && Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) > 0) {
                    //更新用户积分
                    JSONObject jsonObject = ChangeVipPoint(interfaceout, vip, new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")), "注册赠送", "");
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        String success = jsonObject.getString("success");
                        if ("1".equals(success)) {
                            JSONObject obj = jsonObject.getJSONObject("obj");
                            if(obj != null && !obj.isEmpty()){
                                String jfid = obj.getString("jfid");
                                if(jfid != null && !"".equals(jfid)) {
                                    // A successful remote change that returns a jfid is mirrored
                                    // locally as a negative entry, so 100 points are recorded as
                                    // -100 with style 3.
                                    Deductsalespoint deductsalespoint = new Deductsalespoint();
                                    deductsalespoint.setVipid(vip.getVipid());
                                    deductsalespoint.setDeductsalespoint(new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
                                    deductsalespoint.setDeductreason("注册赠送");
                                    deductsalespoint.setDeductdate(new Date());
                                    deductsalespoint.setEditor("系统管理员");
                                    deductsalespoint.setStyle((byte) 3);
                                    iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
                                    jf = pointList.get(0).getItemvalue() + "积分、";
                                }
                            }
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            String coupon = "";
            try{
                // Each slot needs both a ticket id and a quantity, and a quantity of 2 issues the
                // ticket twice. An empty slot is skipped. A slot with only one of the two makes
                // toString throw, which ends the coupon loop and skips the later slots.
                if (givecoupon != null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && couponjsonArray != null && couponjsonArray.size() > 0) {
                    for (int ii = 0; ii < couponjsonArray.size(); ii++) {
                        JSONObject jsonObject = (JSONObject) couponjsonArray.toArray()[ii];
                        if (jsonObject != null && !jsonObject.isEmpty()) {
                            String ticketid = jsonObject.get("TicketID").toString();
                            String quantity = jsonObject.get("Quantity").toString();
                            if(ticketid != null && !"".equals(ticketid) && quantity != null && !"".equals(quantity)) {
                                WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
                                for(int iii=0;iii<Integer.valueOf(quantity);iii++){
                                    //发行代金券
                                    iwVipTicketService.getVipTicket(wTicket, vip);
                                }
                                coupon += String.valueOf(wTicket.getParvalue()) + "元优惠券"+quantity+"张、";
                            }
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            String cz = "";
            try{
                // Stored value follows the same rule with switch 207 and config 47, sent with zero
                // bounty; success writes a Vipdepositlog entry.
                if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amountList != null && amountList.size() > 0 && amountList.get(0).getItemvalue() != null && !"".equals(amountList.get(0).getItemvalue()) && Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) > 0){
                    JSONObject jsonObject = ChangeVipAmount(interfaceout, vip, new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")), BigDecimal.ZERO, "");
                    if (jsonObject != null && !jsonObject.isEmpty()){
                        String success = jsonObject.getString("success");
                        if ("1".equals(success)) {
                            Vipdepositlog vipdepositlog = new Vipdepositlog();
                            vipdepositlog.setVipid(vip.getVipid());
                            vipdepositlog.setDate(new Date());
                            vipdepositlog.setDepositamount(new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")));
                            vipdepositlog.setMemo("注册赠送储值");
                            iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
                            cz = amountList.get(0).getItemvalue() + "元储值、";
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            try{
                if(vip.getWxid() != null && !"".equals(vip.getWxid())) {
                    // The notice lists coupons, then points, then stored value, and the last
                    // separator is cut. "10元优惠券1张、" plus "100积分、" becomes "，系统已奖励您10元优惠券1张、100积分".
                    // It is sent only to members with a wxid who received at least one gift.
                    String memo = coupon+jf+cz;
                    if(!"".equals(memo)){
                        memo = "，系统已奖励您"+memo.substring(0,memo.length()-1);
                    }
                    if(memo.length()>0) {
                        wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 推荐赠送
     * @param vip
     */
    public void recommend_send(WInterfaceout interfaceout,Vip reVip,Vip vip) {
        //获取推荐赠送开关
        List<Short> list = new ArrayList<>();
        // Gives the recommender reVip the referral gifts and sends reVip a WeChat notice naming
        // the new member. Config 93 is the point amount, 94 the ticket id and 95 the stored-value
        // amount. 209, 210 and 211 switch the point, stored-value and coupon gifts on with "1".
        // Each gift fails on its own without stopping the others.
        list.add((short) 93);
        list.add((short) 94);
        list.add((short) 95);
        list.add((short) 209);
        list.add((short) 210);
        list.add((short) 211);
        WConfigExample wExample = new WConfigExample();
        wExample.createCriteria().andConfigidIn(list);
        wExample.setOrderByClause("ConfigID asc");
        List<WConfig> wList = iBaseService.selectByExample(wExample, WConfigMapper.class, "selectByExample");
        String repoint ="0";
        String reamt ="0";
        String recoupon ="0";
        String regivepoint ="0";
        String regiveamt ="0";
        String regivecoupon ="0";
        for(int i=0;i<wList.size();i++){
            if (wList.get(i).getConfigid() == 93) {
                repoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 94) {
                recoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 95) {
                reamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 209) {
                regivepoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 210) {
                regiveamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 211) {
                regivecoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
        }
        String jf="";
        try{
            // Points need switch 209 "1" and an integer amount above zero. A successful change
            // with a jfid is recorded locally as a negative entry for the recommender.
            if (regivepoint != null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim()) && repoint != null && !"".equals(repoint) && Integer.valueOf(repoint.replace(" ", "")) > 0) {
                JSONObject jsonObject = ChangeVipPoint(interfaceout, reVip, new BigDecimal(repoint.replace(" ", "")), "推荐好友赠送", "");
                if(jsonObject != null && !jsonObject.isEmpty()){
                    String success = jsonObject.getString("success");
                    if ("1".equals(success)) {
                        JSONObject obj = jsonObject.getJSONObject("obj");
                        if(obj != null && !obj.isEmpty()){
                            String jfid = obj.getString("jfid");
                            if(jfid != null && !"".equals(jfid)) {
                                Deductsalespoint deductsalespoint = new Deductsalespoint();
                                deductsalespoint.setVipid(reVip.getVipid());
                                deductsalespoint.setDeductsalespoint(new BigDecimal(repoint.replace(" ", "")).multiply(new BigDecimal(-1)));
                                deductsalespoint.setDeductreason("推荐好友赠送");
                                deductsalespoint.setDeductdate(new Date());
                                deductsalespoint.setEditor("系统管理员");
                                deductsalespoint.setStyle((byte) 3);
                                iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
                                jf = repoint + "积分、";
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        String coupon="";
        try{
            if (regivecoupon != null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim()) && recoupon != null && !"".equals(recoupon)) {
                String ticketid = recoupon;
                WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
                // One coupon is issued only while the printed count exceeds the sent count and the
                // ticket has not ended. A missing ticket throws and skips just the coupon.
                if (wTicket.getPringting() > wTicket.getSendout()) {
                    Date now = new Date();
                    if(now.getTime() <= wTicket.getEndtime().getTime()){
                        //发行代金券
                        iwVipTicketService.getVipTicket(wTicket, reVip);
                        coupon = String.valueOf(wTicket.getParvalue()) + "元优惠券、";
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        String cz="";
        try{
            // Stored value needs switch 210 "1" and an integer amount above zero; success writes a
            // deposit log entry for the recommender.
            if (regiveamt != null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim()) && reamt != null && !"".equals(reamt) && Integer.valueOf(reamt.replace(" ", "")) > 0) {
                JSONObject jsonObject = ChangeVipAmount(interfaceout, reVip, new BigDecimal(reamt.replace(" ", "")), BigDecimal.ZERO, "");
                if(jsonObject != null && !jsonObject.isEmpty()){
                    String success = jsonObject.getString("success");
                    if ("1".equals(success)) {
                        Vipdepositlog vipdepositlog = new Vipdepositlog();
                        vipdepositlog.setVipid(reVip.getVipid());
                        vipdepositlog.setDate(new Date());
                        vipdepositlog.setDepositamount(new BigDecimal(reamt.replace(" ","")));
                        vipdepositlog.setMemo("推荐好友赠送");
                        iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
                        cz = reamt+"元储值、";
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if(reVip.getWxid() != null && !"".equals(reVip.getWxid())) {
                String memo = coupon+jf+cz;
                if(!"".equals(memo)){
                    // Same trimming as register_send, so "5元优惠券、" alone becomes "，恭喜您获得5元优惠券奖励".
                    // Errors while notifying are ignored without any log.
                    memo = "，恭喜您获得"+memo.substring(0,memo.length()-1)+"奖励";
                }
                if(memo.length()>0) {
                    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String now = time.format(new Date());
                    wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
                }
            }
        }catch (Exception e) {
        }
    }


	
	
	//检查会员是否存在，不存在则新增
	public void checkVIPAndAdd(WInterfaceout wInterfaceout,Vip vip) {
		
		// Makes sure the remote side has this member before a point, amount or ticket change. The
		// member is re-read by id, so the lookup uses the stored mobile and the caller's copy
		// stays unchanged. Any reply other than success "1" with records leads to addVip, whose
		// result is ignored; this includes a null reply.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			// A null row from the re-read throws into the catch, so no addVip is attempted for an
			// unknown id.
			vip=(Vip)iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",vip.getMobilephone());
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipInfoByOne";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());
			
			boolean noVip_Flag=true;
			if(jsonObject != null && !jsonObject.isEmpty()) {
				String success=jsonObject.getString("success");
				if("1".equals(success)) {
					JSONArray jsonArray=jsonObject.getJSONArray("obj");
					if(jsonArray != null && jsonArray.size()>0) {
						noVip_Flag=false;
					}
				}
			}
			if(noVip_Flag) {
				addVip(wInterfaceout, vip);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员检查and新增异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
	}
	
	//增减积分
	@Override
	public JSONObject ChangeVipPoint(WInterfaceout wInterfaceout,Vip vip,BigDecimal point,String memo,String orderid) {
		
		// Adjusts a member's points remotely by member code after checkVIPAndAdd. d_type is always
		// "0" and centum keeps the caller's sign; register_send and recommend_send pass positive
		// amounts. Returns the reply, null after a failed call, or {} when something threw first.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			checkVIPAndAdd(wInterfaceout, vip);
		
			JSONObject dataJsonObject=new JSONObject();
			// vipcode comes from the caller's object, not from the row checkVIPAndAdd re-read.
			dataJsonObject.put("vipcode",vip.getCode());
			dataJsonObject.put("d_type", "0");
			dataJsonObject.put("orderid", orderid);
			dataJsonObject.put("centum",point);
			dataJsonObject.put("comment",memo);
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SubmitVipChangjf";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员积分调整异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//增减储值
	@Override
	public JSONObject ChangeVipAmount(WInterfaceout wInterfaceout,Vip vip,BigDecimal amount,BigDecimal bounty,String orderid) {
		
		// Adds stored value by mobile through the same VipCashcard endpoint as VipCashcard and
		// ChangeVipCashcard, after checkVIPAndAdd, with the bounty sent alongside the amount.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			checkVIPAndAdd(wInterfaceout, vip);
		
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",vip.getMobilephone());
			dataJsonObject.put("orderid", orderid);
			dataJsonObject.put("insums", amount);
			dataJsonObject.put("bounty", bounty);
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
					
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/VipCashcard";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员储值调整异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//储值充值
	@Override
	public JSONObject ChangeVipCashcard(WInterfaceout wInterfaceout,Vip vip,BigDecimal amount,BigDecimal bounty,String cashdepot) {
		
		// Top-up variant of ChangeVipAmount: orderid is always "" and cashdepot is added only when
		// non-blank.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			checkVIPAndAdd(wInterfaceout, vip);
		
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",vip.getMobilephone());
			dataJsonObject.put("orderid", "");
			dataJsonObject.put("insums", amount);
			dataJsonObject.put("bounty", bounty);
			if(cashdepot != null && !"".equals(cashdepot.trim())) {
				dataJsonObject.put("cashdepot", cashdepot);
			}
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);

			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/VipCashcard";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员储值调整异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//获取会员信息
	@Override
	public JSONObject getvipinfo(WInterfaceout wInterfaceout,String mobilephone) {
		
		// Raw remote lookup by mobile with no success check. add_or_set_vip and updateVip read the
		// first element of obj from it.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel",mobilephone);
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipInfoByOne";
			
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员信息获取异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//新增会员
	@Override
	public JSONObject addVip(WInterfaceout wInterfaceout,Vip vip){
	
		// Creates the member remotely. vipcode and vipname fall back to the mobile when blank,
		// vipbirth is sent only when set, and the province goes under the country key. The
		// member's department must exist; a missing one throws into the catch and {} is returned,
		// which callers treat as no reply.
		JSONObject jsonObject=new JSONObject();
		
		try {

			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			String birthday="";
			if(vip.getBirthday()!=null) {
				birthday=sdf.format(vip.getBirthday());
			}
			Department department=(Department)iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("mobtel", vip.getMobilephone());
			dataJsonObject.put("vipcode", vip.getCode()==null?vip.getMobilephone():("".equals(vip.getCode().trim())?vip.getMobilephone():vip.getCode()));
			dataJsonObject.put("vipname", vip.getVip()==null?vip.getMobilephone():("".equals(vip.getVip().trim())?vip.getMobilephone():vip.getVip()));
			dataJsonObject.put("viptypeid",vip.getViptypeid());
			dataJsonObject.put("vipsex", vip.getSex());
			if(birthday != null && !"".equals(birthday.trim())) {
				dataJsonObject.put("vipbirth", birthday);
			}
			dataJsonObject.put("depotid", department.getCode());
			dataJsonObject.put("vipemail", vip.getEmail());
			dataJsonObject.put("country",vip.getProvince());
			dataJsonObject.put("city", vip.getCity());
			dataJsonObject.put("vipadd", vip.getAddress());
			dataJsonObject.put("comment", "");
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/AddVipUser";
			
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
						
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员新增异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//更新会员信息
	@Override
	public void updateVip(WInterfaceout wInterfaceout, Vip vip) {
		
		// Pulls the remote member into the local one by mobile, much like the found branch of
		// add_or_set_vip. It also sets begindate from crdate, turns "null" and "undefined" texts
		// into "" and binds a guide from tz_id. Nothing is sent back. Nothing is saved unless the
		// remote record exists, and exceptions are only printed.
		try {
			
		JSONObject jsonObject=getvipinfo(wInterfaceout,vip.getMobilephone());
		if(jsonObject != null && !jsonObject.isEmpty()) {
			String success=jsonObject.getString("success");
			if("1".equals(success)) {
				JSONArray jsonArray=jsonObject.getJSONArray("obj");
				if(!jsonArray.isEmpty() && jsonArray.size()>0) {
					JSONObject jObject=jsonArray.getJSONObject(0);	
					String zhx_vipname=jObject.getString("vipname");
					String zhx_vipcode=jObject.getString("vipcode");					
					String zhx_viptypeid=jObject.getString("viptypeid");
					String zhx_vipsex=jObject.getString("vipsex");
					String zhx_vipbirth=jObject.getString("vipbirth");
					String zhx_depotid=jObject.getString("depotid");
					String zhx_vipemail=jObject.getString("vipemail");
					String zhx_country=jObject.getString("country");
					String zhx_city=jObject.getString("city");
					String zhx_vipadd=jObject.getString("vipadd");
					String zhx_vipcentum=jObject.getString("vipcentum");
					String zhx_vipsums=jObject.getString("vipsums");
					String zhx_crdate=jObject.getString("crdate");
					String tz_id=jObject.getString("tz_id");
					jObject.getString("tz_name");
					
					Viptype thisViptype=(Viptype)iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(), ViptypeMapper.class, "selectByPrimaryKey");
					if(thisViptype!=null) {
						vip.setViptypeid(zhx_viptypeid);
					}else {
						VipCardType();
						vip.setViptypeid(zhx_viptypeid);
					}
					
					vip.setCode(zhx_vipcode);
					vip.setVip(zhx_vipname);
					vip.setSex(zhx_vipsex);
					if(zhx_vipbirth != null && !"".equals(zhx_vipbirth.trim()) && !"null".equals(zhx_vipbirth.trim().toLowerCase()) && !"undefined".equals(zhx_vipbirth.trim().toLowerCase())) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						vip.setBirthday(sdf.parse(zhx_vipbirth));
					}
					// crdate is parsed with a date-only pattern. parse reads the leading date and
					// ignores any time text after it.
					if(zhx_crdate != null && !"".equals(zhx_crdate.trim()) && !"null".equals(zhx_crdate.trim().toLowerCase()) && !"undefined".equals(zhx_crdate.trim().toLowerCase())) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						vip.setBegindate(sdf.parse(zhx_crdate));
					}
					DepartmentExample departmentExample=new DepartmentExample();
					departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
					List<Department> departmentslist=iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
					if(departmentslist!=null && departmentslist.size()>0) {
						vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
					}else {
						DepotInfo();
						departmentExample=new DepartmentExample();
						departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
						departmentslist=iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
						if(departmentslist!=null && departmentslist.size()>0) {
							vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
						}
					}
					if(zhx_vipemail==null || "".equals(zhx_vipemail) || "null".equals(zhx_vipemail.toLowerCase()) || "undefined".equals(zhx_vipemail.toLowerCase())) {
						zhx_vipemail="";
					}
					vip.setEmail(zhx_vipemail.trim());
					if(zhx_country==null || "".equals(zhx_country) || "null".equals(zhx_country.toLowerCase()) || "undefined".equals(zhx_country.toLowerCase())) {
						zhx_country="";
					}
					// The remote country is stored as the province, matching how addVip and
					// updateVipInfo send the province as country.
					vip.setProvince(zhx_country.trim());
					if(zhx_city==null || "".equals(zhx_city) || "null".equals(zhx_city.toLowerCase()) || "undefined".equals(zhx_city.toLowerCase())) {
						zhx_city="";
					}
					vip.setCity(zhx_city.trim());
					if(zhx_vipadd==null || "".equals(zhx_vipadd) || "null".equals(zhx_vipadd.toLowerCase()) || "undefined".equals(zhx_vipadd.toLowerCase())) {
						zhx_vipadd="";
					}
					vip.setAddress(zhx_vipadd);
					if(zhx_vipcentum==null || "".equals(zhx_vipcentum.trim()) || "null".equals(zhx_vipcentum.trim().toLowerCase()) || "undefined".equals(zhx_vipcentum.trim().toLowerCase()) ) {
						zhx_vipcentum="0";
					}
					if(zhx_vipsums==null || "".equals(zhx_vipsums) || "null".equals(zhx_vipsums.trim().toLowerCase()) || "undefined".equals(zhx_vipsums.trim().toLowerCase())) {
						zhx_vipsums="0";
					}
					vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
					vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));
					
					// tz_id binds a guide only when the member has none. The employee with that
					// code becomes the guide and gets a default WGuide link with isdefault 1 and
					// pass 0.
					if(tz_id!=null && !"".equals(tz_id.trim()) && (vip.getBelongguide()==null || "".equals(vip.getBelongguide().trim()))) {
						EmployeeExample employeeExample=new EmployeeExample();
						employeeExample.createCriteria().andCodeEqualTo(tz_id.trim());
						List<Employee> employeesList=iEmployeeService.selectByExample(employeeExample);
						if(employeesList!=null && employeesList.size()>0) {
							Employee employee=employeesList.get(0);
							//绑定导购，更新数据表
							vip.setBelongguide(employee.getEmployeeid());
							//添加默认关注
							WGuide defaultGuide = new WGuide();
							defaultGuide.setEmployeeid(employee.getEmployeeid());
							defaultGuide.setVipid(vip.getVipid());
							defaultGuide.setCreated(new Date());
							defaultGuide.setLastchatdate(null);
							defaultGuide.setIsdefault((byte)1);
							defaultGuide.setPass((byte)0);
							iwGuideService.insertSelective(defaultGuide);
						}	
					}
					
					iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");

				}
			}
		}
			
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	//积分流水获取
	@Override
	public JSONObject pointRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize) {
		// Fetches a page of point records by member code. The time is printed before and after the
		// call to show how long it took.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("PageIndex", pageno);
			dataJsonObject.put("PageSize", pagesize);
			dataJsonObject.put("vipcode", vip.getCode());
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipCentumByPage";
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String daString=dateFormat.format(new Date());
			System.out.println("SelVipCentumByPage:"+daString);
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
			daString=dateFormat.format(new Date());			
			System.out.println("SelVipCentumByPage:"+daString);
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员积分流水获取异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}
	
	//储值流水获取
	@Override
	public JSONObject amountRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize) {
		// Fetches a page of stored-value records by mobile, using PageIndex and PageSize keys
		// unlike SelVipCashcardByPage.
		JSONObject jsonObject=new JSONObject();
		
		try {
			
			JSONObject dataJsonObject=new JSONObject();
			dataJsonObject.put("PageIndex", pageno);
			dataJsonObject.put("PageSize", pagesize);
			dataJsonObject.put("mobtel", vip.getMobilephone());
			
			JSONObject jObject=new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());//认证秘钥
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl=wInterfaceout.getUrlsup()+"/api/Vip/SelVipCashcardByPage";
			jsonObject=httpRequest(posturl, "POST",jObject.toString());	
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog=new SysLog();
			sysLog.setMemo("zhxapi会员储值流水获取异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		
		return jsonObject;
	}





    
    @Override
    public JSONObject updateVipInfo(WInterfaceout wInterfaceout,
            Vip vip)
    {
        // Sends the local member's profile to the remote side with EditVipUser and returns the
        // reply. Blank and "null" texts go out as "", except sex, where "null" is sent as "NULL".
        // Guide fields are added only for a guide that is set and exists; tj_name only for an
        // active recommender found by code.
        JSONObject jsonObject = new JSONObject();
        try
        {
            /**
             * mobtel：会员手机号码
             * vipname：会员姓名
             * vipcode：证件号码
             * viptypeid：会员卡ID
             * vipsex：会员性别
             * vipbirth：出生日期
             * depotid：门店
             * vipemail：会员邮箱
             * country：国家
             * city：城市
             * vipadd：详细地址
             * comment：备注
             * tj_name：推荐人会员姓名
             * tz_id：导购员工号
             * tz_name：导购员工姓名
             */
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("mobtel", vip.getMobilephone());
            dataJsonObject.put("vipname", vip.getVip());
            dataJsonObject.put("vipcode", vip.getCode());
            dataJsonObject.put("viptypeid", vip.getViptypeid());
            dataJsonObject.put("vipsex", vip.getSex() == null ? "" : "null".equals(vip.getSex().trim().toLowerCase()) ? "NULL" : vip.getSex());
            String birthday = "";
            if(vip.getBirthday() != null)
            {
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	            birthday = sdf.format(vip.getBirthday());
            }
            dataJsonObject.put("vipbirth", birthday);
            // depotid is "" when the member has no department or belongs to config 30's
            // department; otherwise it is that department's code. A blank or missing config 30
            // always sends the code.
            String depotid = "";
            Department department = (Department)iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
            if(department != null)
            {
            	WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
            	if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim()))
            	{
            		if(wConfig.getItemvalue().trim().equals(department.getDepartmentid().trim()))
            		{
            			depotid = "";
            		}
            		else
            		{
            			depotid = department.getCode();
            		}
            	}
            	else
            	{
            		depotid = department.getCode();
            	}
            	
            }
            dataJsonObject.put("depotid", depotid);
            dataJsonObject.put("vipemail", vip.getEmail() == null ? "" : "null".equals(vip.getEmail().trim().toLowerCase()) ? "" : vip.getEmail());
            dataJsonObject.put("country", vip.getProvince() == null ? "" : "null".equals(vip.getProvince().trim().toLowerCase()) ? "" : vip.getProvince());
            dataJsonObject.put("city", vip.getCity() == null ? "" : "null".equals(vip.getCity().trim().toLowerCase()) ? "" : vip.getCity());
            dataJsonObject.put("vipadd", vip.getAddress() == null ? "" : "null".equals(vip.getAddress().trim().toLowerCase()) ? "" : vip.getAddress());
            dataJsonObject.put("comment", "");

            String tz_id = "";
            String tz_name = "";
            
            //如果指定了跟踪导购
            if(vip.getBelongguide() != null && !"".equals(vip.getBelongguide().trim()) && !"null".equals(vip.getBelongguide().trim().toLowerCase()) && !"undefined".equals(vip.getBelongguide().trim().toLowerCase()))
            {
            	//获取会员导购
                Employee employee = (Employee)iBaseService.selectByPrimaryKey(vip.getBelongguide(), EmployeeMapper.class, "selectByPrimaryKey");
                if(employee != null)
                {
                	//员工工号
                	tz_id = employee.getCode();
                	//员工名字
                	tz_name =  employee.getName() == null || "".equals(employee.getName().trim()) ? "" : employee.getName().trim();
                	dataJsonObject.put("tz_id", tz_id);
                	dataJsonObject.put("tz_name", tz_name);
                }
            }
            
            if(vip.getRecommendercode() != null && !"".equals(vip.getRecommendercode().trim()) && !"null".equals(vip.getRecommendercode().trim().toLowerCase()) && !"undefined".equals(vip.getRecommendercode().trim().toLowerCase()))
            {
            	VipExample vipExample = new VipExample();
            	vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim()).andStopflagEqualTo(false);
            	List<Vip> viplist = vipMapper.selectByExample(vipExample);
            	if(viplist != null && viplist.size() >0 )
            	{
            		dataJsonObject.put("tj_name", viplist.get(0).getVip());
            	}
            }

            JSONObject jObject = new JSONObject();
            //根据商家配置的用户校验信息
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            
            String posturl = wInterfaceout.getUrlsup() +"/api/Vip/EditVipUser";
            jsonObject = httpRequest(posturl,"POST",jObject.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi修改会员资料异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject pointchangeamount(WInterfaceout wInterfaceout,
            Vip vip, BigDecimal point, BigDecimal amount)
    {
    	// Converts points to stored value remotely after checkVIPAndAdd. The points are negated
    	// before sending, so 200 points go out as centum -200 next to the insums amount. The
    	// remark key here is the capitalised "Comment".
    	JSONObject jsonObject = new JSONObject();
        try
        {
        	checkVIPAndAdd(wInterfaceout, vip);
	        JSONObject dataJsonObject = new JSONObject();
	        /**
	         * mobtel：会员手机号
	         * centum：积分数量（扣减为负数）
	         * insums：金额数量
	         * Comment：备注
	         */
	        dataJsonObject.put("mobtel", vip.getMobilephone());
	        dataJsonObject.put("centum", point.multiply(new BigDecimal(-1)));
	        dataJsonObject.put("insums", amount);
	        dataJsonObject.put("Comment", "积分转储值");
	
	        JSONObject jObject = new JSONObject();
	        jObject.put("access_token", wInterfaceout.getPassword());
	        jObject.put("api_code", "");
	        jObject.put("data", dataJsonObject);
	        
	        String posturl = wInterfaceout.getUrlsup() +"/api/Vip/VipScoreToCashcard";
	        jsonObject = httpRequest(posturl,"POST",jObject.toString());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	SysLog sysLog = new SysLog();
        	sysLog.setMemo("zhxapi会员积分转储值异常："+e.getMessage());
        	sysLog.setModelname("");
        	sysLog.setTime(new Date());
        	iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        
        return jsonObject;
    }

    @Override
    public JSONObject changeVipPaypassword(WInterfaceout wInterfaceout,
            Vip vip, String oldpwd, String newpwd)
    {
    	// Changes the stored-value card password by mobile, passing the old and new values through
    	// as given. No checkVIPAndAdd is done first.
    	JSONObject jsonObject = new JSONObject();
        try
        {
	        JSONObject dataJsonObject = new JSONObject();
	        dataJsonObject.put("mobtel", vip.getMobilephone());
	        dataJsonObject.put("oldpwd", oldpwd);
	        dataJsonObject.put("newpwd", newpwd);
	        JSONObject jObject = new JSONObject();
	        jObject.put("access_token", wInterfaceout.getPassword());
	        jObject.put("api_code", "");
	        jObject.put("data", dataJsonObject);
	        String posturl = wInterfaceout.getUrlsup() +"/api/Vip/EditVipCashcardPwd";
	        jsonObject = httpRequest(posturl,"POST",jObject.toString());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	SysLog sysLog = new SysLog();
        	sysLog.setMemo("zhxapi更改会员储值卡密码异常："+e.getMessage());
        	sysLog.setModelname("");
        	sysLog.setTime(new Date());
        	iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JsonMessage doPressent(WInterfaceout wInterfaceout,
            List<LinkedHashMap<String, Object>> viplist, String ticketid,
            String points, String moneys, WUser user, String vips)
    {
        // Gives a ticket, points and stored value, each optional, to every listed member and sends
        // each a WeChat account-change notice. Code "0" with a message is returned when the ticket
        // is missing or short, otherwise code "1" with the number of members notified. Per-member
        // errors are logged with the stage reached and do not stop the loop.
        List<Short> configlist = new ArrayList<Short>();
        configlist.add(Short.valueOf(Short.valueOf("6")));
        configlist.add(Short.valueOf(Short.valueOf("10")));
        configlist.add(Short.valueOf(Short.valueOf("69")));
        configlist.add(Short.valueOf(Short.valueOf("120")));

        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(configlist);
        example.setOrderByClause(" ConfigID ASC");
        List<WConfig> list = iBaseService.selectByExample(example, WConfigMapper.class, "selectByExample");
        
        // Ordered by ConfigID, the four rows are read by position: 6 the appid, 10 the service
        // phone, 69 a value passed to the notice, and 120 the template id and type. All four must
        // exist, or the positions shift or get throws to the caller.
        String appid = list.get(0).getItemvalue();
        String servicetel = list.get(1).getItemvalue();
        String templateid = list.get(3).getItemvalue();
        String configtype = String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());

        String op = "";
        int success=0;
        String sendcontext = "";
        String vipstr = vips;
        Date senddate = new Date();

        JsonMessage msg = new JsonMessage();

        WTicket wTicket = null;
        if (ticketid != null && !ticketid.equals(""))
        {
            wTicket = (WTicket) iBaseService.selectByPrimaryKey(
                    Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
            if (wTicket == null)
            {
                msg.setCode("0");
                msg.setMessage("系统找不到对应的优惠券。");
                return msg;
            }

            // The stock check covers all members at once: with 100 printed and 95 sent, a list of
            // 6 members is refused before anything is given.
            if (wTicket.getPringting() - wTicket.getSendout() < viplist.size())
            {
                msg.setCode("0");
                msg.setMessage("优惠券数量不够。");
                return msg;
            }
        }

        iwLogsService.insert(new Date(), (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠","开始循环发券");

        for (LinkedHashMap<String, Object> vip : viplist)
        {
            // Each entry is a column map from a query. The keys are case-sensitive ("VIPID",
            // "VIPNO", "VIP", "Code", "MobilePhone", "wxId") and missing ones become "".
            String vipid = vip.get("VIPID") == null ? "" : vip.get("VIPID").toString();
            Vip newVip = (Vip)iBaseService.selectByPrimaryKey(vipid, VipMapper.class, "selectByPrimaryKey");
            try
            {
                String context = "";
                String targeturl = "";
                op = "优惠券";

                String vipno = vip.get("VIPNO") == null ? "" : vip.get("VIPNO").toString();
                String vipname = vip.get("VIP") == null ? "" : vip.get("VIP").toString();
                String vipcode = vip.get("Code") == null ? "" : vip.get("Code") == null ? "" : vip.get("Code").toString();
                String mobile = vip.get("MobilePhone") == null ? "" : vip.get("MobilePhone").toString();;
                String wxid = vip.get("wxId") == null ? "" : vip.get("wxId").toString();;
                
                if (wTicket!=null)
                {

                    // The ticket is re-read for each member so the printed-versus-sent and
                    // end-time checks use current values. A ticket that has ended or run out is
                    // skipped for that member without any log.
                    wTicket = (WTicket) iBaseService.selectByPrimaryKey(
                            Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");

                    if (wTicket.getPringting() > wTicket.getSendout())
                    {
                        Date now = new Date();
                        if (now.getTime() <= wTicket.getEndtime().getTime())
                        {
                            Vip v = new Vip();
                            v.setVipid(vipid);
                            v.setVipno(vipno);
                            v.setCode(vipcode);
                            v.setMobilephone(mobile);
                            v.setWxid(wxid);
                            v.setVip(vipname);
                            
                         // 绑定优惠券
                            iwVipTicketService.newThreadSendZhxTicket(wInterfaceout, wTicket, v);

                            context = wTicket.getParvalue().toString()+"元优惠券";
                            targeturl = "mycoupon";
                        }
                    }
                }

                // op records the stage for the failure log. A null points or moneys value throws
                // here and is logged as this member's failure, while "" simply skips that gift.
                op = "积分";
                if (!points.equals(""))
                {
                	// 积分
                    ChangeVipPoint(wInterfaceout, newVip, new BigDecimal(points), "营销赠送", "");
                    // context joins the gifts with "、" and targeturl keeps the first gift's page.
                    // A coupon plus points gives "10元优惠券、50积分" with target "mycoupon".
                    context = (context==""?"":(context+"、"))+points+"积分";
                    targeturl = targeturl==""?"mypoint":targeturl;
                }

                op = "储值";
                if (!moneys.equals(""))
                {
                	// 充值
                    ChangeVipAmount(wInterfaceout,newVip, new BigDecimal(moneys), BigDecimal.ZERO,"");
                    context = (context==""?"":(context+"、"))+moneys+"元储值";
                    targeturl = targeturl==""?"myamount":targeturl;
                }

                if (!context.equals(""))
                {
                    wechatService.newThreadVipAccountChanged(vipname, mobile, "您已获得" + context,
                            servicetel,
                            targeturl,
                            wxid,
                            list.get(2).getItemvalue(),
                            appid,
                            templateid,
                            configtype);

                    // A member counts as a success once the notice call returns; a member who
                    // received nothing is not counted.
                    success++;

                    sendcontext = context;
                    // The member list is built only when vips is ""; otherwise the caller's vips
                    // text is logged as is. Entries are name followed by mobile, separated by "/".
                    if (vips.equals(""))
                    {
                        if (!vipstr.equals(""))
                            vipstr = vipstr + "/";
                        vipstr = vipstr + vipname + mobile;
                    }
                }
            }
            catch (Exception ex)
            {
                iwLogsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, 
                        "会员营销", 807003, "赠送优惠", "会员ID：" + vipid + "赠送" + op + "失败，原因："
                                + ex.getMessage());
            }

        }

        if (success > 0)
        {
            sendcontext = "赠送" + sendcontext + "（" + String.valueOf(success) + "人）：" + vipstr;

            // 日志内容按100个字符分段写入
            while (sendcontext.length() > 100)
            {
                String str = sendcontext.substring(0, 100);
                iwLogsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠", str);
                sendcontext = sendcontext.substring(100);
            }

            if (sendcontext.length() > 0)
            {
                iwLogsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠", sendcontext);
            }
        }

        msg.setCode("1");
        msg.setData(success);
        return msg;

    }


	
	
	
	
	/**
	 * Builds the retail payload for an online order, posts it through
	 * httpRequest, and records the outcome on the order and in the system log.
	 */
	@Override
	public JSONObject createOrder(WInterfaceout wInterfaceout, Eshoporder eshoporder,String vipcode) {
		JSONObject jsonObject = new JSONObject();
		try {
			
			// When a Zhx interface config with param 1 set to "2" exists, no sale is sent and {}
			// is returned. AddECOrder and the other EC methods run only when that row exists.
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
			List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example,WInterfaceconfigMapper.class,"selectByExample");
			if(wInterfaceconfigsList!=null && wInterfaceconfigsList.size()>0) {
				return jsonObject;
			}
			
			// interfacememo is set to 1 and saved before anything else. It stays 1 only if
			// httpRequest returns null; otherwise the end sets 2 on success and 3 on failure or
			// exception.
			eshoporder.setInterfacememo(Byte.valueOf("1"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
			String departmentid = eshoporder.getDepartmentid();
			Department sendWarehouse = (Department) iBaseService.selectByPrimaryKey(eshoporder.getSendWarehouseid(), DepartmentMapper.class, "selectByPrimaryKey");
			// Config 267 "1" credits the sale to the order employee's department instead of the
			// order's own. The config row must exist, or the exception is caught and the order
			// marked 3.
			WConfig config = wConfigMapper.selectByPrimaryKey((short)267);
			if ("1".equals(config.getItemvalue())) {
				Employee employee = iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
				if (employee != null) {
					departmentid = employee.getDepartmentid();
				}
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			Department department=(Department) iBaseService.selectByPrimaryKey(departmentid, DepartmentMapper.class, "selectByPrimaryKey"); //销售部门
			
			
			if(departmentid==null || department==null){
				throw new Exception("订单归属部门为空，无法生成F22订单");
			}
			
			// Both the sales department and the send warehouse must resolve, or the thrown message
			// is logged and the order marked 3.
			if(sendWarehouse==null){
				throw new Exception("订单业绩归属部门为空，无法生成F22订单");
			}
			
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("retail", eshoporder.getNo());
			dataJsonObject.put("oldretailid", "");
			dataJsonObject.put("mobtel", eshoporder.getMobilephone());
			dataJsonObject.put("vipcode", vipcode);
			dataJsonObject.put("depotid", department.getCode());
			dataJsonObject.put("setdepotid", sendWarehouse.getCode());
			// Transfer orders (tranorderflag 1) carry NoRetailCheck "1", or "" when config 277 is
			// "1".
			if(eshoporder.getTranorderflag()!=null && eshoporder.getTranorderflag()==1) {//调货互清类型的订单
				String NoRetailCheck = "1";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 277);
				if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())) {
					NoRetailCheck = "";
				}
				dataJsonObject.put("NoRetailCheck", NoRetailCheck);
			}
			
			Date setdate = eshoporder.getDate();
			WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 247);
			// Config 247 "1" dates the sale by its sales time, or by now when that is missing,
			// instead of the order date.
			if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())) {
				setdate = eshoporder.getSalesTime()==null?new Date():eshoporder.getSalesTime();
			}
			dataJsonObject.put("setdate", sdf.format(setdate));
			String comment = "";
			BigDecimal postPrice = eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee();
			// The comment starts with the post fee, then the buyer message after a semicolon, so
			// fee 8.00 and message "ok" give "运费：8.00;ok".
			comment += "运费：" + postPrice.toString();
			String buyermessage = eshoporder.getBuyerMessage()==null?"":eshoporder.getBuyerMessage();
			if(buyermessage!=null && !"".equals(buyermessage.trim())) {
				comment += ";" + buyermessage;
			}
			dataJsonObject.put("comment", comment);
			dataJsonObject.put("selltype", "线上订单");
			
			
			// Point-exchange orders (pointorder 1) send zero totals, zero line prices and a zero
			// employee amount.
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1){
				dataJsonObject.put("s_sums", 0);
				dataJsonObject.put("fcalcsums", 0);
			}else{
				dataJsonObject.put("s_sums", eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales());
				dataJsonObject.put("fcalcsums", eshoporder.getAmountsum()==null?BigDecimal.ZERO:eshoporder.getAmountsum());
			}
			
			
			dataJsonObject.put("dkcentum", BigDecimal.ZERO);
			dataJsonObject.put("dkprice", BigDecimal.ZERO);
			// vip_sign "1" is sent for non-transfer orders that have a member.
			if((eshoporder.getTranorderflag()==null||eshoporder.getTranorderflag()!=1) && 
					eshoporder.getVipid()!=null && !"".equals(eshoporder.getVipid().trim())) {//不是调互清订单，并且vipid不为空
				dataJsonObject.put("vip_sign", "1");
			}
			
			
			//明细表
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
			List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
			JSONArray dtlArray = new JSONArray();
			for (int i=0;i<eshoporderdetaillist.size();i++){
				WGoods wGoods = (WGoods)iBaseService.selectByPrimaryKey(eshoporderdetaillist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
				//条码表
				BarcodeExample barcodeExample = new BarcodeExample();
				barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid())
								.andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid())
								.andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
				List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class,"selectByExample");
				JSONObject jObject = new JSONObject();
				Integer nums = eshoporderdetaillist.get(i).getQuantity();
				// Only the first barcode for the goods, size and color is sent. A line without one
				// makes get(0) throw, and the whole order is marked 3.
				jObject.put("clothingid", barcodeslist.get(0).getBarcode());
				jObject.put("nums", eshoporderdetaillist.get(i).getQuantity());
				BigDecimal initialprice = wGoods.getInitialprice()==null?BigDecimal.ZERO:wGoods.getInitialprice();
				jObject.put("j_price", initialprice);
				BigDecimal price = wGoods.getPrice()==null?BigDecimal.ZERO:wGoods.getPrice();
				jObject.put("xprice", price);
				
				BigDecimal unitprice = eshoporderdetaillist.get(i).getUnitprice()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getUnitprice();
				if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1){//如果是积分兑换
					jObject.put("sprice", 0);
					jObject.put("fcalcprice", 0);
				}else{
					BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getAllotsales();
					allotsales.divide(new BigDecimal(nums), 2, BigDecimal.ROUND_DOWN);
	
					// Both line prices are the order line's unit price.
					jObject.put("sprice", unitprice);
					jObject.put("fcalcprice", unitprice);
				}
				// discountrate is divided by 10, so 85 becomes 8.5 and a missing rate becomes 1.
				// Dividing by 10 always terminates, so no rounding mode is needed.
				jObject.put("discount", eshoporderdetaillist.get(i).getDiscountrate()==null?BigDecimal.ONE:eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN));
				jObject.put("comment", "");
				dtlArray.add(jObject);
			}
			dataJsonObject.put("retailSubModel", dtlArray);
			
			//付款表
			JSONArray paytypeArray = new JSONArray();
			JSONObject paytypeObject = new JSONObject();
			// The first payment row always carries the order's payment type and paid amount.
			// Point, cash-paper and deposit rows follow only when their amount is above zero.
			BigDecimal payed = eshoporder.getPayed()==null?BigDecimal.ZERO:eshoporder.getPayed();
			paytypeObject.put("skfs",eshoporder.getPaymenttype());
			paytypeObject.put("sums", payed);
			paytypeObject.put("comment", "");
			paytypeArray.add(paytypeObject);
			BigDecimal Exchangedpoint_val = eshoporder.getExchangedpoint()==null?BigDecimal.ZERO:eshoporder.getExchangedpoint();
			if(Exchangedpoint_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs","积分抵扣");
				paytypeObject.put("sums",Exchangedpoint_val);
				paytypeObject.put("comment", "");
				paytypeArray.add(paytypeObject);
			}
			
			BigDecimal Cashpaper_val = eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper();
			if(Cashpaper_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs","现金券");
				paytypeObject.put("sums",Cashpaper_val);
				paytypeObject.put("comment", "");
				paytypeArray.add(paytypeObject);
			}
			
			BigDecimal Depositamount_val = eshoporder.getDepositamount()==null?BigDecimal.ZERO:eshoporder.getDepositamount();
			if(Depositamount_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs","充值卡");
				paytypeObject.put("sums",Depositamount_val);
				paytypeObject.put("comment", "");
				paytypeArray.add(paytypeObject);
			}
			
			dataJsonObject.put("retailSkfsModel", paytypeArray);
			
			
			//业绩归属
			JSONArray employeeArray = new JSONArray();
			JSONObject employeeObject = new JSONObject();
			String employeecode = "";
			if(eshoporder.getEmployeeid()!=null){
				Employee employee = (Employee)iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
				if(employee!=null){
					employeecode = employee.getCode();	
				}
			}
				
			// All performance goes to one row: the order employee's code, or "" when there is
			// none, with the order total.
			employeeObject.put("employeeid",employeecode);
			BigDecimal amountsum = eshoporder.getAmountsum()==null?BigDecimal.ZERO:eshoporder.getAmountsum();
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1){//如果是积分兑换
				amountsum = BigDecimal.ZERO;
			}
			employeeObject.put("amount",amountsum);
			employeeArray.add(employeeObject);
			dataJsonObject.put("retailEmployeeModel", employeeArray);
			
			
			JSONObject jObject = new JSONObject();
			
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			
			String posturl = wInterfaceout.getUrlsup() + "/api/Retail/AddRetail";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			
			// A null reply leaves interfacememo at 1, and the update below writes that back.
			if (jsonObject != null) {
				try {
					String success = jsonObject.getString("success");
					if (success != null && "1".equals(success)) {
						eshoporder.setInterfacememo(Byte.valueOf("2"));
					} else {
						eshoporder.setInterfacememo(Byte.valueOf("3"));
					}
				} catch (Exception e) {
					throw e;
				}
			}
			
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi销售单生成异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			
			iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			eshoporder.setInterfacememo(Byte.valueOf("3"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		}
		return jsonObject;
	}



	/*
	 * 生成退货单
	 * wInterfaceout:接口配置信息实体
	 * wReturn:退货单实体
	 * vipcode:会员卡号
	 * */
	public JSONObject createReturnOrder(WInterfaceout wInterfaceout,WReturn wReturn,String vipcode){
		
		// Sends an online return as a negative retail document that refers to the original order
		// number. Quantities, payments and the employee amount are negated, and interfacememo
		// follows the same 1, 2, 3 scheme as createOrder. It is skipped under the same EC config
		// row.
		JSONObject jsonObject= new JSONObject();
		
		try{
			
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
			
			List<WInterfaceconfig> wInterfaceconfigsList =  (List<WInterfaceconfig>) this.iBaseService.selectByExample(example, WInterfaceconfigMapper.class,"selectByExample");
			
			if(wInterfaceconfigsList!=null && wInterfaceconfigsList.size()>0){
				return jsonObject;
			}
			
			wReturn.setInterfacememo(Byte.valueOf("1"));
			this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
			
			// The original order must exist; a missing one throws into the catch and the return is
			// marked 3.
			Eshoporder eshoporder = (Eshoporder) this.iBaseService.selectByPrimaryKey(wReturn.getEshoporderid(), EshoporderMapper.class, "selectByPrimaryKey");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String departmentid = eshoporder.getDepartmentid();
			Department department = (Department) this.iBaseService.selectByPrimaryKey(departmentid, DepartmentMapper.class, "selectByPrimaryKey");
			

			/*****订单赋值********/
		
			
			JSONObject dataJsonObject = new JSONObject();//模型对象
			
			dataJsonObject.put("retail", wReturn.getReturnno());// 单号
			dataJsonObject.put("oldretailid", eshoporder.getNo()); // 原单单号
			dataJsonObject.put("mobtel", eshoporder.getMobilephone());// 客人手机号码
			dataJsonObject.put("vipcode", vipcode);  // 会员卡号
			dataJsonObject.put("depotid", department.getCode());// 机构代码
			
			
			// setdepotid repeats the order department's code here, while createOrder uses the send
			// warehouse.
			dataJsonObject.put("setdepotid", department.getCode()); // 专柜编号
				
			if(eshoporder.getTranorderflag()!=null &&  eshoporder.getTranorderflag().intValue()==1){
				String NoRetailCheck = "1";
				WConfig wConfig = this.wConfigMapper.selectByPrimaryKey(Short.valueOf("277"));
				if(wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim())){
					NoRetailCheck = "";
				}
				dataJsonObject.put("NoRetailCheck", NoRetailCheck);
			}
			
			// The document date is always today, not the order date.
			Date setdate = new Date();
			dataJsonObject.put("setdate",sdf.format(setdate)); // 单据日期
			
			String comment="";   // 备注: 运费，退货原因
			
			BigDecimal postPrice =   wReturn.getPostFee()==null?BigDecimal.ZERO:wReturn.getPostFee();
			
			comment += "运费：" + postPrice.toString();
			
			String buyermessage = (wReturn.getResean()==null?"":wReturn.getResean()); // 退货原因
			if(buyermessage!=null && !"".equals(buyermessage.trim())){
				comment += ";" +buyermessage;
			}
			
			dataJsonObject.put("comment", comment);
			
			dataJsonObject.put("selltype", "线上退货");// 销售类型
			
			
			/******************积分兑换订单不计算金额***************/
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder().intValue()==1){
				dataJsonObject.put("s_sums", 0);// 金额合计
				dataJsonObject.put("fcalcsums", 0); //实收金额
			}else{
				dataJsonObject.put("s_sums", (eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales())); //金额合计
				// fcalcsums takes the original order's amount, while the employee row below uses
				// the return money.
				dataJsonObject.put("fcalcsums", eshoporder.getAmountsum());//实收金额
			}
			
			dataJsonObject.put("dkcentum", BigDecimal.ZERO);//抵扣积分     
			dataJsonObject.put("dkprice", BigDecimal.ZERO);// 积分抵扣金额
			
			if(eshoporder.getTranorderflag()==null ||  eshoporder.getTranorderflag().intValue()!=1){
				
				if(eshoporder.getVipid()!=null && !"".equals(eshoporder.getVipid().trim())){
					dataJsonObject.put("vip_sign", "1");//是否是VIP
					
				}
			}
			
			
			WReturndtlExample wReturndtlExample = new WReturndtlExample();
			wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid());
			List<WReturndtl> wReturndtlslist = (List<WReturndtl>) this.iBaseService.selectByExample(wReturndtlExample, WReturndtlMapper.class,"selectByExample");
			JSONArray dtlArray = new JSONArray();
			
			for (int i = 0; i < wReturndtlslist.size(); i++) {
				
				EshoporderdetailExample eshoporderdetailExample=new EshoporderdetailExample();
				eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid())
				.andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid())
				.andSizeidEqualTo(wReturndtlslist.get(i).getSizeid())
				.andColoridEqualTo(wReturndtlslist.get(i).getColorid());
				
				List<Eshoporderdetail> eshoporderdetaillist=(List<Eshoporderdetail>) this.iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class,"selectByExample");
				
				
				WGoods wGoods =  (WGoods) this.iBaseService.selectByPrimaryKey(wReturndtlslist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
				
				//货品包含颜色尺寸
				BarcodeExample barcodeExample = new BarcodeExample();
				barcodeExample.createCriteria().andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid())
							.andSizeidEqualTo(wReturndtlslist.get(i).getSizeid())
							.andColoridEqualTo(wReturndtlslist.get(i).getColorid());
				List<Barcode> barcodeslist = (List<Barcode>) this.iBaseService.selectByExample(barcodeExample, BarcodeMapper.class,"selectByExample");
				
				
				JSONObject jObject = new JSONObject();
				
				// A return quantity of 2 is sent as -2.
				Integer nums =	wReturndtlslist.get(i).getQuantity().intValue() * -1;
				// Only the first barcode for this goods, colour and size is used. If there is
				// none, or no matching order line for the unit price, get(0) throws and the whole return is
				// marked 3.
				jObject.put("clothingid", barcodeslist.get(0).getBarcode());//货品条码,款号+颜色+尺码
				jObject.put("nums",nums );//销售数量，退货为负数
				BigDecimal initialprice=(wGoods.getInitialprice()==null?BigDecimal.ZERO:wGoods.getInitialprice());
				jObject.put("j_price", initialprice);//进价
				
				BigDecimal price=(wGoods.getPrice()==null?BigDecimal.ZERO:wGoods.getPrice());	
				
				jObject.put("xprice", price);//标签价
				
				// Unit price and discount come from the first original order line with the same
				// goods, size and color.
				BigDecimal unitprice=(eshoporderdetaillist.get(0).getUnitprice()==null?BigDecimal.ZERO:eshoporderdetaillist.get(0).getUnitprice()); //单价
				
				/******************积分兑换订单不计算金额***************/
				if(eshoporder.getPointorder()!=null && eshoporder.getPointorder().intValue()==1){
					jObject.put("sprice", 0);//销售单价
					jObject.put("fcalcprice", 0);// 实收单价
				}else{
					
					BigDecimal allotsales=(wReturndtlslist.get(i).getAllotsales()==null?BigDecimal.ZERO:wReturndtlslist.get(i).getAllotsales().multiply(new BigDecimal(-1)));
					allotsales.divide(new BigDecimal(nums.intValue()), 2, BigDecimal.ROUND_DOWN);
					
					
					jObject.put("sprice", unitprice);//销售单价
					jObject.put("fcalcprice", unitprice);// 实收单价
				}
				
				jObject.put("discount",(eshoporderdetaillist.get(0).getDiscountrate()==null?BigDecimal.ONE:eshoporderdetaillist.get(0).getDiscountrate().divide(BigDecimal.TEN) ));//折扣
				jObject.put("comment","");// 备注
				
				dtlArray.add(jObject);
			}
		
			dataJsonObject.put("retailSubModel", dtlArray);
			
			/****************付款方式***********************/
			
			JSONArray paytypeArray = new JSONArray();
			
			JSONObject paytypeObject = new JSONObject();
			
			BigDecimal payed=(wReturn.getPayed()==null?BigDecimal.ZERO:wReturn.getPayed());
			paytypeObject.put("skfs", wReturn.getPaymenttype());//付款方式
			// Every payment row is negated to match the negative quantities, so 100 paid is sent
			// as -100. The extra point, coupon and stored-value rows are added only when their amount is
			// above zero.
			paytypeObject.put("sums", payed.multiply(new BigDecimal(-1))); 
			paytypeObject.put("comment","");// 备注
			paytypeArray.add(paytypeObject);
			
			BigDecimal Exchangedpoint_val=(wReturn.getExchangedpoint()==null?BigDecimal.ZERO:wReturn.getExchangedpoint());
			
			if(Exchangedpoint_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs", "积分抵扣");
				paytypeObject.put("sums", Exchangedpoint_val.multiply(new BigDecimal(-1)));	
				paytypeObject.put("comment","");// 备注
				paytypeArray.add(paytypeObject);
			}
			BigDecimal Ticketmony_val=(wReturn.getTicketmony()==null?BigDecimal.ZERO:wReturn.getTicketmony());
			if(Ticketmony_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs", "现金券");
				paytypeObject.put("sums", Ticketmony_val.multiply(new BigDecimal(-1)));	
				paytypeObject.put("comment","");// 备注
				paytypeArray.add(paytypeObject);
			}
			
			BigDecimal Depositamount_val =(wReturn.getDepositamount()==null?BigDecimal.ZERO:wReturn.getDepositamount());
			if(Depositamount_val.compareTo(BigDecimal.ZERO)>0){
				paytypeObject = new JSONObject();
				paytypeObject.put("skfs", "充值卡");
				paytypeObject.put("sums", Depositamount_val.multiply(new BigDecimal(-1)));	
				paytypeObject.put("comment","");// 备注
				paytypeArray.add(paytypeObject);
			}
			
			dataJsonObject.put("retailSkfsModel", paytypeArray);
			
			/*****************付款方式**********************/
			
			/******************营业员数据*****************/
			
			JSONArray employeeArray = new JSONArray();
			
			JSONObject employeeObject = new JSONObject();
			
			String employeecode=""; //营业员
			
			if(eshoporder.getEmployeeid()!=null){
				
				Employee employee=(Employee) this.iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
				if(employee!=null){
					employeecode=employee.getCode();
				}
			}
			employeeObject.put("employeeid", employeecode);//营业员 
			// returnmoney must be set. It is negated, so 120 returned is credited as -120, or 0
			// for point-exchange orders.
			BigDecimal amountsum = wReturn.getReturnmoney().multiply(new BigDecimal(-1));//金额
			//有积分兑换的情况
			if(eshoporder.getPointorder()!=null && eshoporder.getPointorder().intValue()==1){
				amountsum = BigDecimal.ZERO;
			}
			
			employeeObject.put("amount",amountsum); 
			
			employeeArray.add(employeeObject);
			
			/******************营业员数据*****************/
			
			dataJsonObject.put("retailEmployeeModel", employeeArray);
			
			JSONObject jObject = new JSONObject();
			
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
		
			String posturl = wInterfaceout.getUrlsup() + "/api/Retail/AddRetail";// access url
			
			jsonObject = httpRequest(posturl,"POST", jObject.toString());
			
			
			// A missing "success" key lands in this empty catch, so interfacememo keeps the 1 set
			// before the call and the update below writes that 1 back. A null response does the same.
			if (jsonObject != null) {
				
				
				try {
					String success = jsonObject.getString("success");
					
					if(success!=null && "1".equals(success)){
						wReturn.setInterfacememo(Byte.valueOf("2"));
					}else{
						wReturn.setInterfacememo(Byte.valueOf("3"));
					}
					
				} catch (Exception e) {
				
				}
			} 
			
			this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
			
		}catch (Exception e) {
		
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi销售单生成异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			this.iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			
			wReturn.setInterfacememo(Byte.valueOf("3"));
			this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
			
		}
		
		return jsonObject;
	}
	
	
	public JSONObject AddVipTicket(WInterfaceout wInterfaceout,WVipticket wVipticket,WTicket wTicket,Vip vip) {
		
		// Issues a member's ticket on the remote side and records the outcome on the WVipticket:
		// erpticketno and 2 on success, 3 on failure. For shop-limited tickets (useshop 2),
		// DeptCode is config 30's department code and UseDpt lists the codes of the ticket's
		// departments. For other tickets both are "".
		JSONObject jsonObject = new JSONObject();
		try {
			
			// The ticket is marked 1 before anything else. The early return for online
			// tickets leaves it at 1 and gives the caller null, not an empty object.
			wVipticket.setInterfacememo(Byte.valueOf("1"));
			this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
			
			if(wTicket.getOnlineflag()!=null && wTicket.getOnlineflag().intValue()==1){	
				return null;
			}
			
			checkVIPAndAdd(wInterfaceout, vip);
			
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("TicketID", wVipticket.getTicketno()); //券号
			dataJsonObject.put("TickName", wTicket.getTicketname()); //券名
			dataJsonObject.put("VipCode", vip.getCode());//会员卡号
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			try {
				// A missing begin or end time is printed, and that field is left out of the
				// request.
				dataJsonObject.put("BeginTime", sd.format(wVipticket.getBegintime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				dataJsonObject.put("EndTime",sd.format(wVipticket.getEndtime()) );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			dataJsonObject.put("Parvalue", wTicket.getParvalue());//面额
			
			/*******同步指定机构的电子券*****/
			String DeptCode = "";
			String UseDpt = "";//可用机构，使用券的机构
			
			// useshop must be set; a null value throws into the outer catch, which logs it and
			// leaves interfacememo at 1.
			if(wTicket.getUseshop().intValue()==2){
				
				WTicketdeptExample example = new WTicketdeptExample();
				example.createCriteria().andTicketidEqualTo(wVipticket.getTicketid());
				example.setOrderByClause(" created desc");
				List<WTicketdept> list = this.iwTicketDeptService.selectByExample(example);
				WConfig wConfig = this.wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
				// For shop-limited tickets, config 30 must name an existing department, or the
				// outer catch logs and the ticket stays at 1.
				Department department = this.departmentService.selectByPrimaryKey(wConfig.getItemvalue().trim());
				DeptCode = department.getCode();
				
				List<String> deptidList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					deptidList.add(list.get(i).getDepartmentid());
				}
				if(deptidList!=null && deptidList.size()>0){
					DepartmentExample departmentExample = new DepartmentExample();
					departmentExample.createCriteria().andDepartmentidIn(deptidList);
					
					List<Department> departmentsList = this.departmentService.selectByExample(departmentExample);
					for (int i = 0; i < departmentsList.size(); i++) {
						// Each code is added with a leading comma. The substring below strips the first one,
						// so codes A01 and A02 become "A01,A02".
						UseDpt = UseDpt + "," + departmentsList.get(i).getCode();
					}
				}
				
			}
			
			if(UseDpt !=null && !"".equals(UseDpt.trim())){
				UseDpt = UseDpt.substring(1,UseDpt.length());
			}
			
			dataJsonObject.put("DeptCode", DeptCode);
			dataJsonObject.put("UseDpt", UseDpt);
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/AddVipTicket";// access url
			jsonObject = httpRequest(posturl,"POST", jObject.toString());
			
			try {
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if("1".equals(success)){
						// The issued number comes from obj.TicketNO. A reply without it throws,
						// and the inner catch marks the ticket 3.
						JSONObject object = jsonObject.getJSONObject("obj");
						String TicketNO = object.getString("TicketNO");
						wVipticket.setErpticketno(TicketNO);
						wVipticket.setInterfacememo(Byte.valueOf("2"));
						this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
					}else{
						wVipticket.setInterfacememo(Byte.valueOf("3"));
						this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
					}
					 
				} 
			} catch (Exception e) {
				e.printStackTrace();
				wVipticket.setInterfacememo(Byte.valueOf("3"));
				this.iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi发放券异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			this.iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
		}
		
		return jsonObject; 
	}

	/*
	 * 查询券是否被使用
	 * */
	public JSONObject SelVipTicketState(WInterfaceout wInterfaceout,
			String TicketNO) {
		
		// Raw query of a ticket's use state by number. usedCoupon and updateCouponState read obj
		// as an array of records with getsure, getdate and getdepotid.
		JSONObject jsonObject = new JSONObject();
		try {
			
		   JSONObject dataJsonObject = new JSONObject();
		   dataJsonObject.put("TicketNO", TicketNO);
			
		   JSONObject jObject = new JSONObject();
		   jObject.put("access_token", wInterfaceout.getPassword());
		   jObject.put("api_code", "");
		   jObject.put("data", dataJsonObject);
		   
		   String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/SelVipTicketState";// access url
		   jsonObject = httpRequest(posturl,"POST", jObject.toString());
			
			
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi查询券使用状态异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			this.iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
		}
		return jsonObject; 
	
	}




	
	/**
	 * 优惠券核销
	 * 
	 * @param TicketNO
	 * @param DeptCode
	 * @param GetName
	 * @param FactSums
	 * @return
	 */
	@Override
	public JSONObject TakeVipTicket(WInterfaceout wInterfaceout, String TicketNO, String DeptCode, String GetName,
			Integer FactSums) {
		// Marks a ticket as used remotely at DeptCode, stamping GetTime with the current time in
		// "yyyy-MM-dd HH:mm:ss"; FactSums is passed through.
		JSONObject jsonObject = new JSONObject();
		try {
			Date date = new Date();
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("TicketNO", TicketNO);
			dataJsonObject.put("DeptCode", DeptCode);
			dataJsonObject.put("GetName", GetName);
			dataJsonObject.put("GetTime", sd.format(date));
			dataJsonObject.put("FactSums", FactSums);

			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);

			String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/TakeVipTicket";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapi使用券异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
		return jsonObject;
	}

	/**
	 * 判断优惠券是否被使用
	 * 
	 * @param wInterfaceout
	 * @param wVipticket
	 * @return
	 */
	@Override
	public Boolean usedCoupon(WInterfaceout wInterfaceout, WVipticket wVipticket) {
		// True when any returned record has getsure "1". A null reply, a failure or an empty array
		// all give false. There is no try, so a reply without "success" throws to the caller.
		boolean used = false;
		JSONObject jsonObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
		if (jsonObject != null) {
			String success = jsonObject.getString("success");
			if ("1".equals(success)) {
				JSONArray jsonArray = jsonObject.getJSONArray("obj");
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String getsure = jo.getString("getsure");
					if ("1".equals(getsure)) {
						used = true;
					}
				}
			}
		}
		return used;
	}

	/**
	 * 更新优惠券状态
	 * 
	 * @param wInterfaceout
	 * @param vip
	 */
	@Override
	public void updateCouponState(WInterfaceout wInterfaceout, Vip vip) {
		// Brings a member's unused (status 0) tickets in line with the remote side. A remote use
		// marks an offline ticket used locally with department, time and the ticket's used count.
		// Then, if the remote side has no record of the ticket, it is issued again through
		// AddVipTicket. Each ticket is queried twice. A first reply without "success" throws out
		// of the whole method.
		Date now = new Date();
		WVipticketExample example = new WVipticketExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo(Byte.valueOf("0"));
		List<WVipticket> list = iwVipTicketService.selectByExample(example);
		for (int i = 0; i < list.size(); i++) {
			WVipticket wVipticket = list.get(i);
			System.out.println(wVipticket.getTicketno());
			WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			/*
			 * 线上券（onlineflag非0）不做处理
			 */
			if (wTicket == null || (wTicket.getOnlineflag() != null && wTicket.getOnlineflag().intValue() != 0)) {
				continue;
			}
			// 是否使用，默认未使用
			boolean used = false;
			String usetime = "";
			String usedept = "";
			// 获取优惠券状态
			JSONObject jObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
			if (jObject != null) {
				String success = jObject.getString("success");
				if ("1".equals(success)) {
					JSONArray jsonArray = jObject.getJSONArray("obj");
					for (int j = 0; j < jsonArray.size(); j++) {
						JSONObject jo = jsonArray.getJSONObject(j);
						String getsure = jo.getString("getsure");
						if ("1".equals(getsure)) {
							used = true;
						}
						// usetime and usedept come from the last record in the array, whatever its
						// getsure value.
						usetime = jo.getString("getdate");
						usedept = jo.getString("getdepotid");
					}
				}
			}

			if (used) {
				// 更新数据库状态
				Date usedata = now;
				wVipticket.setStatus(Byte.valueOf("1"));
				// 使用部门
				if (usedept != null && !"".equals(usedept.trim()) && !"null".equals(usedept.trim().toLowerCase())
						&& !"undefined".equals(usedept.trim().toLowerCase())) {
					DepartmentExample departmentExample = new DepartmentExample();
					departmentExample.createCriteria().andCodeEqualTo(usedept);
					List<Department> departmentsList = departmentService.selectByExample(departmentExample);
					if (departmentsList != null && departmentsList.size() > 0) {
						wVipticket.setDepartmentid(departmentsList.get(0).getDepartmentid());
					}
				}
				// 使用时间
				if (usetime != null && !"".equals(usetime.trim()) && !"null".equals(usetime.trim().toLowerCase())
						&& !"undefined".equals(usetime.trim().toLowerCase())) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// A use time in another format is printed, and the current time is kept.
						usedata = sdf.parse(usetime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				wVipticket.setUsetime(usedata);
				// 更新已使用数量
				Integer usednum = wTicket.getUsed() == null ? 0 : wTicket.getUsed().intValue();
				wTicket.setUsed(usednum.intValue() + 1);

				// 更新数据库
				iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
				wTicketMapper.updateByPrimaryKeySelective(wTicket);
			}

			/*
			 * 重新开放优惠券给会员接口
			 */
			try {
				boolean add_flag = false;
				// A second query decides whether to issue again. No records, a failed query or a
				// null reply lead to AddVipTicket; any records at all, used or not, do not.
				JSONObject jsonObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						if (jsonArray != null && jsonArray.size() > 0) {
							add_flag = false;
						} else {
							add_flag = true;
						}
					} else {
						add_flag = true;
					}
				} else {
					add_flag = true;
				}
				//如果查询无数据，则调用AddVipTicket新增接口，并传入参数
				if (add_flag) {
					try {
						AddVipTicket(wInterfaceout, wVipticket, wTicket, vip);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
  
	/**
	 * 商品条码库存查询
	 * @param skus
	 * @return
	 */
	@Override
	public JSONArray skuStockInDepotList(String skus) {
		// Returns the remote stock array for comma-separated SKUs. Returns null when there is no
		// active Zhx row, skus is empty, the call fails, success is not "1" or anything throws.
		JSONObject jsonObject = new JSONObject();
		//查询是否开启Zhx接口
		WInterfaceoutExample wInterfaceoutExample  = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null && wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			Map<String,String> data = new HashMap<String,String>();
			//sku 条码多个用逗号隔开
			if(skus==null || skus.equals("")) {
				return null;
			}
			data.put("sku", skus);
			try {
				String api_code="";
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data", data);
				
				String posturl = wInterfaceout.getUrlsup()+"/api/Stock/SkuStockInDepotList";
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if(jsonObject==null) {
					return null;
				}
				String success = jsonObject.getString("success");		
				if (!"1".equals(success)) {
					SysLog sysLog = new SysLog();
					sysLog.setMemo("zhxapi获取门店库存失败：" + jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					return null;
				}
				//如果失败，则返回null
				if(!"1".equals(success)) {
					return null;
				}
				//返回array
				return jsonObject.getJSONArray("obj");
			}catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("zhxapi获取门店库存异常：" + e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				return null;
			}
		}
		return null;
	}
	
	/**
	 * EC订单接口
	 */
	@Override
	public JSONObject AddECOrder(WInterfaceout wInterfaceout, Eshoporder eshoporder, Vip vip) {
		// Sends an online order to the EC endpoint, only when the Zhx config with param 1 value
		// "2" exists; otherwise {} is returned and the order is untouched. interfacememo follows
		// 1, 2, 3, and on success fromId holds the remote order id.
		JSONObject jsonObject = new JSONObject();
		try {
			//自营EC系统接口开关开启判断 
			WInterfaceconfigExample example = new WInterfaceconfigExample(); 
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2"); 
			List<WInterfaceconfig> wInterfaceconfigsList =	iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
			//是自营EC系统接口，上传订单（子）到Zhx
			if(wInterfaceconfigsList==null || wInterfaceconfigsList.size()<=0) {
				return jsonObject;
			}
			//更新是正在上传Zhx中
			eshoporder.setInterfacememo(Byte.valueOf("1"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("order_id", eshoporder.getNo());
            dataJsonObject.put("order_buydate",  sd.format(eshoporder.getDate()));
            // Both the order date and the pay time must be set; a null one makes format throw and
            // the order is marked 3.
            dataJsonObject.put("order_paydate", sd.format(eshoporder.getPayTime()));
            // The buyer name falls back from the member name to the nickname to the mobile.
            String vipname = "";
            if(vip.getVip()!=null && !"".equals(vip.getVip().trim())) {
            	vipname = vip.getVip().trim();
            }else if(vip.getLinenickname()!=null && !"".equals(vip.getLinenickname().trim())) {
            	vipname = vip.getLinenickname().trim();
            }else {
            	vipname = vip.getMobilephone();
            }
            dataJsonObject.put("order_buyer_name", vipname);
            dataJsonObject.put("order_post_fee", eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee());
            dataJsonObject.put("invoice_status", "");
            dataJsonObject.put("invoice_no", "");
            dataJsonObject.put("invoice_title", "");
            dataJsonObject.put("invoice_amount", "");
            dataJsonObject.put("order_pay_method", eshoporder.getPaymenttype()==null?"":eshoporder.getPaymenttype());
            dataJsonObject.put("order_alipayno", "");
            dataJsonObject.put("order_buyeralipay", "");
            dataJsonObject.put("order_buyer_remark", eshoporder.getBuyerMessage()==null?"":eshoporder.getBuyerMessage());
            dataJsonObject.put("order_ship_name", eshoporder.getCarriermen());
            dataJsonObject.put("order_ship_state", eshoporder.getBuyerProvince()==null?"":eshoporder.getBuyerProvince());
            dataJsonObject.put("order_ship_city", eshoporder.getBuyerCity()==null?"":eshoporder.getBuyerCity());
            dataJsonObject.put("order_ship_district", eshoporder.getDistrict()==null?"":eshoporder.getDistrict());
            dataJsonObject.put("order_ship_address", eshoporder.getAddress()==null?"":eshoporder.getAddress());
            dataJsonObject.put("order_ship_mobile", eshoporder.getMobilephone());
            dataJsonObject.put("order_ship_zipcode", eshoporder.getZip()==null?"":eshoporder.getZip());
            dataJsonObject.put("Vipcode", vip.getCode());
            dataJsonObject.put("logistics_id", "");
            dataJsonObject.put("logistics_name", "");
            
            //根据orderid获取订单明细
            EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
        	eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
        	List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
        	JSONArray dtlArray = new JSONArray();
        	for (int i = 0; i < eshoporderdetaillist.size(); i++) {
        		BarcodeExample barcodeExample = new BarcodeExample();
        		barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid())
        										.andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid())
        										.andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
				List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample,BarcodeMapper.class, "selectByExample");
				//添加明细
				JSONObject jObject = new JSONObject();
				// As in createOrder, a line without a barcode throws and marks the order 3, and
				// ordersub_rebate divides the rate by 10.
				jObject.put("clothing_id", barcodeslist.get(0).getBarcode());
				jObject.put("ordersub_nums", eshoporderdetaillist.get(i).getQuantity());
				jObject.put("ordersub_price", eshoporderdetaillist.get(i).getUnitprice()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getUnitprice());
				BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales()==null?BigDecimal.ZERO:eshoporderdetaillist.get(i).getAllotsales();
				jObject.put("ordersub_payment", allotsales);//实付金额 allotsales
				jObject.put("ordersub_rebate", eshoporderdetaillist.get(i).getDiscountrate()==null?BigDecimal.ONE:eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN)); //销售商品折扣 discountrate
				dtlArray.add(jObject);
			}
        	dataJsonObject.put("en_EcOrderSubList", dtlArray);
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", "");
			jObject.put("data", dataJsonObject);
			
			String posturl = wInterfaceout.getUrlsup() + "/api/Ec/AddECOrder";
			System.out.println(jObject.toString());
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			if(jsonObject!=null) {
				//判断是否成功
				try {
					String success = jsonObject.getString("success");
					JSONObject jsonobj = jsonObject.getJSONObject("obj");
					// Success needs "success" "1" and an obj object. An obj that is missing or not
					// an object throws, is rethrown and marks the order 3.
					if(success!=null && "1".equals(success) && jsonobj!=null) {
						eshoporder.setInterfacememo(Byte.valueOf("2"));
						eshoporder.setFromId(jsonobj.getString("orderid"));
					}else {
						eshoporder.setInterfacememo(Byte.valueOf("3"));
					}
				}catch (Exception e) {
					throw e;
				}
			}
			//更新
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("zhxapiEC订单接口异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			eshoporder.setInterfacememo(Byte.valueOf("3"));
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		}
		return jsonObject;
	}



    // region 框架对象



    /**
     * 终端EC退款申请单接口
     */
    @Override
    public JSONObject AddECRefund(WInterfaceout wInterfaceout, Eshoporder eshoporder, WReturn wReturn, Vip vip) {
        // Sends one refund request per return line to the EC endpoint. Without the EC config row
        // it returns success 5 with a message instead. All lines are checked for a barcode first,
        // so a missing one returns success 0 before any request is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                WReturndtlExample wReturndtlExample = new WReturndtlExample();
                wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid());
                List<WReturndtl> wReturndtlslist = iBaseService.selectByExample(wReturndtlExample, WReturndtlMapper.class, "selectByExample");
                for (int i = 0; i < wReturndtlslist.size(); i++) {
                    BarcodeExample barcodeExample = new BarcodeExample();
                    barcodeExample.createCriteria().andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid()).andSizeidEqualTo(wReturndtlslist.get(i).getSizeid()).andColoridEqualTo(wReturndtlslist.get(i).getColorid());
                    List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");
                    if (barcodeslist.size() == 0 || "".equals(barcodeslist.get(0).getBarcode())) {
                        SysLog sysLog = new SysLog();
                        String errorStr = "zhxapiEC退款申请单接口异常：商品ID(" + wReturndtlslist.get(i).getGoodsid() + ")、颜色ID(" + wReturndtlslist.get(i).getColorid() + ")、尺码ID(" + wReturndtlslist.get(i).getSizeid() + ")的商品缺少条码";
                        sysLog.setMemo(errorStr);
                        sysLog.setModelname("");
                        sysLog.setTime(new Date());
                        iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
                        jsonObject.put("success", 0);
                        jsonObject.put("message", errorStr);
                        return jsonObject;
                    } else {
                        wReturndtlslist.get(i).setBarcode(barcodeslist.get(0).getBarcode());
                    }
                }
                //region 构造接口传参
                for (int i = 0; i < wReturndtlslist.size(); i++) {
                    // Each request carries the whole order total and reason with that line's
                    // amount, barcode and quantity. Only the last line's reply is returned, and
                    // earlier replies are not checked.
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("refund_id", wReturn.getReturnno());
                    dataJsonObject.put("order_id", eshoporder.getNo());
                    dataJsonObject.put("total_fee", eshoporder.getAmountsum());
                    dataJsonObject.put("reason", wReturn.getReasonid() == null ? "" : wReturn.getReasonid().toString());
                    dataJsonObject.put("refund_desc", wReturn.getResean());
                    dataJsonObject.put("refund_fee", wReturndtlslist.get(i).getAmount());
                    dataJsonObject.put("logistics_name", wReturn.getPostCompanyname());
                    dataJsonObject.put("ship_no", wReturn.getPostNo());
                    dataJsonObject.put("ship_address", wReturn.getAdress());
                    dataJsonObject.put("vipcode", vip == null ? "" : vip.getCode());
                    dataJsonObject.put("clothingid", wReturndtlslist.get(i).getBarcode());
                    dataJsonObject.put("nums", wReturndtlslist.get(i).getQuantity());
                    JSONObject jObject = new JSONObject();
                    jObject.put("access_token", wInterfaceout.getPassword());
                    jObject.put("api_code", "");
                    jObject.put("data", dataJsonObject);
                    String posturl = wInterfaceout.getUrlsup() + "/api/Ec/AddECRefund";
                    jsonObject = httpRequest(posturl, "POST", jObject.toString());
                }
                //endregion
            } else {
                jsonObject.put("success", 5);
                jsonObject.put("message", "设置不生成EC订单");
            }

        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("success", 0);
            jsonObject.put("message", e.getMessage());
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC退款申请单接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 根据手机号注册会员
     */
    @Override
    public JsonMessage register(String openid, String nickname, String headurl, String mobilephone) {
        // Registers or finds a member by mobile for an openid sign-up, reconciles with the remote
        // side and saves. Returns code "1" with vipid and nickname. Returns code "0" with a
        // message when creation fails or the member is stopped.
        JsonMessage jsonObject = new JsonMessage();
        Vip vip = new Vip();
        Boolean add_or_set = true;
        VipExample example = new VipExample();
        example.createCriteria().andMobilephoneEqualTo(mobilephone);
        List<Vip> list = iBaseService.selectByExample(example, VipMapper.class, "selectByExample");
        if (list.size() < 1) {
            try {
                String enpwd = "";
                // New members are created with registtype 5, with no recommender and no
                // department; the new row is read back by its code.
                String vipcode = dbUtil.wx_registerVIPByWeiXin(mobilephone, openid, enpwd, "", "", nickname, headurl, "", 0, Integer.valueOf("5"));
                //获取插入VIP对象
                example = new VipExample();
                example.createCriteria().andCodeEqualTo(vipcode);
                List<Vip> vipsList = vipMapper.selectByExample(example);
                vip = vipsList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
        } else {
            vip = list.get(0);
            // An existing member's nickname is only filled in when it is blank.
            if (nickname != null && !"".equals(nickname.trim())) {
                if (vip.getLinenickname() == null || "".equals(vip.getLinenickname().trim())) {
                    vip.setLinenickname(nickname);
                }
            }
            if (vip.getStopflag()) {
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage("此会员已暂停使用");
            }

        }
        if (add_or_set) {
            try {
                // The add_or_set_vip result is not inspected, so the reply depends only on the
                // local steps.
                add_or_set_vip(vip);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
        }
        if (vip != null && add_or_set) {
            // Saving after add_or_set_vip also stores any remote vipid it placed in vipno.
            vipMapper.updateByPrimaryKeySelective(vip);
            Map<String, String> map = new HashMap<String, String>();
            map.put("vipid", vip.getVipid());
            map.put("nickname", vip.getLinenickname());
            jsonObject.setCode("1");
            jsonObject.setMessage("注册成功");
            jsonObject.setData(map);
        }
        return jsonObject;
    }

    /**
     * 销售备注
     */
    @Override
    public JSONObject EditRetailRemark(WInterfaceout wInterfaceout, Eshoporder eshoporder) {

        // Sets the remark of the sale with this order number to the fixed text "已发货". No EC config
        // check is made.
        JSONObject jsonObject = new JSONObject();
        try {
            //region 构造接口传参
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("retail", eshoporder.getNo());
            dataJsonObject.put("comment", "已发货");
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Retail/EditRetailRemark";
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi销售单备注修改接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject resetVipTicket(WInterfaceout wInterfaceout, String ticketNo) {
        // Asks the remote side to undo the use of one ticket by number; the reply is returned
        // without checks.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("TicketNO", ticketNo);
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/ResetVipTicket";
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi券取消使用异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }
    /**
     * 查询EC订单状态的接口
     */
    @Override
    public JSONObject ECQueryOrderStatus(WInterfaceout wInterfaceout, String orderno) {
        // EC call sent only when the EC config row exists; otherwise {} is returned. The cancel,
        // completion and refund-status calls below use the same guard.
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("order_id", orderno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECQueryOrderStatus";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC订单状态接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 取消订单(EC)的接口
     */
    @Override
    public JSONObject ECOrderCancel(WInterfaceout wInterfaceout, String orderno) {
        // Cancels an EC order by order number under the same guard.
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("order_id", orderno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECOrderCancel";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC取消订单接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * EC订单交易完成的接口
     */
    @Override
    public JSONObject ECOrderTransaction(WInterfaceout wInterfaceout, String orderno) {
        // Marks an EC order as completed under the same guard.
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("order_id", orderno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECOrderTransaction";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC订单交易完成接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * EC退货单状态查询接口
     */
    @Override
    public JSONObject ECQueryRefundStatus(WInterfaceout wInterfaceout, String returnno) {
        // Queries one refund by return number under the same guard.
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("refund_id", returnno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECQueryRefundStatus";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC退货单状态接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * EC更新退货退款单状态接口
     */
    @Override
    public JSONObject ECRefundStatusEdit(WInterfaceout wInterfaceout, String returnno, String status) {
        // Sets refund_sys_status for a return number. Without the EC row it returns success as the
        // string "5", while AddECRefund puts the number 5.
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("refund_id", returnno);
                dataJsonObject.put("refund_sys_status", status);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECRefundStatusEdit";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            } else {
                jsonObject.put("success", "5");
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC退货状态更新接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject SelVipDiscTicketByPage(WInterfaceout wInterfaceout, String vipcode, Integer tickState, Integer pageno, Integer pagesize) {
        // Pages a member's discount tickets by state. The keys are spelled "Pageindex" and
        // "Pagesize", which differ in case from the other paged calls.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("vipcode", vipcode);
            dataJsonObject.put("tickState", tickState);
            dataJsonObject.put("Pageindex", pageno);
            dataJsonObject.put("Pagesize", pagesize);
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/SelVipDiscTicketByPage";
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi查询会员折扣券异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 优惠券转赠接口
     */
    @Override
    public JSONObject giftGivingVipTicket(WInterfaceout wInterfaceout, String ticketNO, String vipCode) {
        // Transfers a ticket to the member with vipCode. The payload is printed before sending,
        // and the reply is returned without checks.
        JSONObject jsonObject = new JSONObject();
        try {
            //region 构造接口传参
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("TicketNO", ticketNO);
            dataJsonObject.put("VipCode", vipCode);
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/GiftGivingVipTicket";
            System.out.println(dataJsonObject.toString());
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi优惠券转赠异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }
}
