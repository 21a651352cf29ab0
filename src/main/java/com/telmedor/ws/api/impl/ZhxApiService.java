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

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	WechatService wechatService;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	IWFootscanService iwFootscanService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWLogsService iwLogsService;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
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
	@Autowired
	IWInviterService iwInviterService;

	/**
	 * Posts or gets a URL and parses the body as one JSON object. Any failure returns null:
	 * connect errors, an HTTP error status (getInputStream throws), or a body that is not JSON.
	 * The failure is logged to SysLog rather than thrown, so callers must null-check the result.
	 */
	public JSONObject httpRequest(String requestUrl, String requestMethod, String outputStr) {

		JSONObject jsonObject = null;
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod(requestMethod);

			// Only GET connects explicitly. For other methods, getOutputStream or getInputStream
			// opens the connection implicitly.
			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}
			// 当有数据需要提交时
			if (null != outputStr) {
				// Must be set before getOutputStream, because request headers cannot be changed
				// once the connection is open.
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}

			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String str = null;
			Boolean firstLine = true;// 是否读取第一行
			// 解决部分接口返回报文以\xEF\xBB\xBF开头
			StringBuffer buffer = new StringBuffer();
			while ((str = bufferedReader.readLine()) != null) {
				if (firstLine) {
					byte[] bytes = str.getBytes("UTF-8");
					if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
						// Drops the three BOM bytes so that the JSON parser sees the opening brace
						// first.
						str = new String(bytes, 3, bytes.length - 3);
					}
					firstLine = false;
				}
				// readLine strips line breaks and the lines are joined with no separator. This is
				// harmless for JSON, whose whitespace between tokens is optional.
				buffer.append(str);
			}
			System.out.println("\r返回内容:" + buffer.toString());
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			inputStream = null;
			conn.disconnect();
			jsonObject = JSONObject.fromObject(buffer.toString());
		} catch (ConnectException ce) {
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
		}
		return jsonObject;
	}

	/**
	 * Zhx颜色信息
	 */
	@Override
	public JSONObject ColorInfo() {
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class,
				"selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			try {
				String api_code = "";
				JSONObject jObject = new JSONObject();
				jObject.put("access_token", wInterfaceout.getPassword());
				jObject.put("api_code", api_code);
				jObject.put("data","");
				String posturl = wInterfaceout.getUrlsup() + "/api/Style/ColorInfo";
				System.out.println(posturl);
				jsonObject = httpRequest(posturl, "POST", jObject.toString());
				if (jsonObject != null) {
					String success = jsonObject.getString("success");
					// Any success value other than "1" is logged with the full response and
					// nothing is written.
					if (!"1".equals(success)) {
						SysLog sysLog = new SysLog();
						sysLog.setMemo("zhxapi获取颜色失败：" + jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					} else if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						ColorExample example = new ColorExample();
						// All local colors are loaded once and each incoming item is matched
						// against this snapshot. Rows inserted during this run are not added to
						// it.
						List<Color> list = iBaseService.selectByExample(example, ColorMapper.class, "selectByExample");
						for (int i = 0; i < jsonArray.size(); i++) {
							boolean has = false;
							JSONObject jo = jsonArray.getJSONObject(i);
							Color color = new Color();
							color.setColor(jo.getString("c_name"));
							color.setNo(jo.getString("colorid"));
							for (int j = 0; j < list.size(); j++) {
								// Codes are compared ignoring case, so "a01" from the remote side
								// matches a local "A01".
								if (list.get(j).getNo().toUpperCase()
										.equals(jsonArray.getJSONObject(i).getString("colorid").toUpperCase())) {
									// Reusing the local primary key makes the update below hit the
									// existing row.
									color.setColorid(list.get(j).getColorid());
									if (list.get(j).getColor().equalsIgnoreCase(color.getColor())) {
										has = true;
									} else {
										color.setColor(color.getColor());
										iBaseService.updateByPrimaryKeySelective(color, ColorMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
									}
									break;
								}
							}
							// Only codes with no local match get a new id and an insert.
							if (!has) {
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
		return jsonObject;
	}

	/**
	 * Zhx尺码信息
	 */
	@Override
	public JSONObject SizeInfo() {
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
			JSONObject jsonObject = new JSONObject();
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class,
					"selectByExample");
			if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				Map<String, Integer> data = new HashMap<String, Integer>();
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
							JSONArray jsonArray = jsonObject.getJSONObject("obj").getJSONArray("data");
							
							GoodssubtypeExample example1 = new GoodssubtypeExample();
							GoodstypeExample example = new GoodstypeExample();
							List<Goodstype> list = iBaseService.selectByExample(example, GoodstypeMapper.class, "selectByExample");
							List<Goodssubtype> list2 = iBaseService.selectByExample(example1, GoodssubtypeMapper.class, "selectByExample");
							WGoodsExample example2 = new WGoodsExample();
							List<WGoods> list3 = iBaseService.selectByExample(example2, WGoodsMapper.class, "selectByExample");
							boolean flag = false;
							// Duplicate type codes collapse here and the last name seen wins. For
							// example, items (dl_id "A", "Shoes") then (dl_id "A", "Boots") leave
							// A mapped to "Boots".
							Map<String, String> map = new HashMap<>(); //大类编码和大类名称
							List<Goodssubtype> goodssubtypes=new ArrayList<Goodssubtype>(); //小类集合
							List<Goodstype> goodstypes=new ArrayList<Goodstype>(); //大类集合
							List<WGoods> goodss=new ArrayList<WGoods>();
							// Keyed by subtype name, so a name that appears under several types
							// keeps only the last type code. For example, (A, "X") then (B, "X")
							// gives X mapped to B.
							Map<String, String> map2 = new HashMap<>(); //小类名称和大类编码
							
							// Nothing is written to the database until this loop has read every
							// item. One bad item therefore aborts the whole page before any type,
							// subtype or goods row is touched.
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								Goodstype goodstype = new Goodstype();
								goodstype.setCode(jo.getString("dl_id"));
								goodstype.setGoodstype(jo.getString("dl_name"));
								Goodssubtype goodssubtype = new Goodssubtype();
								goodssubtype.setGoodstypeid(jo.getString("dl_id"));
								goodssubtype.setName(jo.getString("xz_name"));
								map2.put(goodssubtype.getName(), goodssubtype.getGoodstypeid());
								map.put(goodstype.getCode(), goodstype.getGoodstype());
								
								WGoods goods = new WGoods();
								goods.setCode(jo.getString("styleid"));
								goods.setGoodname(jo.getString("s_name"));
								String crdate = jo.getString("crdate");
								// crdate must match this pattern exactly. A ParseException jumps
								// to the catch below.
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
								Date crdatedate = sdf.parse(crdate);
								goods.setCreated(crdatedate);
								goods.setGoodstypeid(jo.getString("dl_id"));
								// j_price and x_price must be plain decimal strings. Anything else
								// throws NumberFormatException and is handled like a parse
								// failure.
								BigDecimal initialPrice = new BigDecimal(jo.getString("j_price"));
								goods.setInitialprice(initialPrice);
								BigDecimal price = new BigDecimal(jo.getString("x_price"));
								goods.setPrice(price);
								goodss.add(goods);	
							}
							
							for(String s : map2.keySet()){
								    System.out.println(s + "--" + map2.get(s));
								    Goodssubtype goodssubtype =new Goodssubtype();	
								    goodssubtype.setName(s);
								    goodssubtype.setGoodstypeid(map2.get(s));
								    goodssubtypes.add(goodssubtype);								    						
							}
							
							for(String s : map.keySet()){
							    Goodstype goodstype2 =new Goodstype();	
								goodstype2.setCode(s);
						    	goodstype2.setGoodstype(map.get(s));
						    	goodstypes.add(goodstype2);								    						
							}
							
							boolean has=false;
							// Types are upserted first, then subtypes, then goods. Each step
							// compares against the snapshot lists loaded before any writes.
							for (int i = 0; i < goodstypes.size(); i++) {
								has = false;
								for (int j = 0; j <list.size() ; j++) {
									if(list.get(j).getCode().equalsIgnoreCase(goodstypes.get(i).getCode())){
										if(list.get(j).getGoodstype().equalsIgnoreCase(goodstypes.get(i).getGoodstype())){
										   has = true;
										}else{
											goodstypes.get(i).setGoodstype(goodstypes.get(i).getGoodstype());
										    iBaseService.updateByPrimaryKeySelective(goodstypes.get(i), GoodstypeMapper.class,
												"updateByPrimaryKeySelective");
										has = true;
										}
										break;
									}
								}
								if(!has){
									// Types, subtypes and goods all take their new ids from
									// generateTableID36 with argument 17.
									String goodstypeid = procedureDao.generateTableID36(17);
									goodstypes.get(i).setGoodstypeid(goodstypeid);
									iBaseService.insertSelective(goodstypes.get(i), GoodstypeMapper.class, "insertSelective");
								}
							}		
							
							for (int i = 0; i < goodssubtypes.size(); i++) {			
								flag = false;
								for (int j = 0; j<list2.size(); j++) {
									 // A subtype counts as existing when its parent type id
									 // matches. It is then updated or left alone, and the loop
									 // stops at the first such local row.
									 if(list2.get(j).getGoodstypeid().equalsIgnoreCase(goodssubtypes.get(i).getGoodstypeid())){  //用小类的大类id和小类数据里面的大类id对比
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
								if(!flag){
									String goodssubtypeid = procedureDao.generateTableID36(17);
									goodssubtypes.get(i).setGoodssubtypeid(goodssubtypeid);
									iBaseService.insertSelective(goodssubtypes.get(i), GoodssubtypeMapper.class, "insertSelective");	
							   }
							}		
							
							boolean flag2=false;
							for (int i = 0; i < goodss.size(); i++) {
								flag2 = false;
								for (int j = 0; j <list3.size() ; j++) {
									// Goods are matched by style code ignoring case. Only
									// differences in the name lead to an update call.
									if(list3.get(j).getCode().equalsIgnoreCase(goodss.get(i).getCode())){
										if(list3.get(j).getGoodname().equalsIgnoreCase(goodss.get(i).getGoodname())){
											flag2 = true;
										}else{
											goodss.get(i).setGoodname(goodss.get(i).getGoodname());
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
									// Newly inserted goods get an empty image path rather than
									// null.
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

}
