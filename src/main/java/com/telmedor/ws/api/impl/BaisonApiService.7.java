package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.UnicodeUtil;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "BaisonApiService")
public class BaisonApiService implements IBaisonApiService{
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	TpAreasMapper tpAreasMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	WDistributerMapper wDistributerMapper;
	@Autowired
	WechatService wechatService;
	/**
	 * 修改会员密码
	 */
	@Override
	public String changepwd(HttpServletRequest request, Map<String, String> map, WInterfaceout interfaceout) {
		String result = "false";
		try {
			Vip vip = new Vip();
			VipExample example = new VipExample();
			example.createCriteria().andMobilephoneEqualTo(map.get("phone")).andStopflagEqualTo(false);
			List<Vip> list = vipMapper.selectByExample(example);
			
			if(list.size()>0){
				
				vip = list.get(0);
		    	vip.setVippassword(Encryption.encrypt(map.get("password")));
			    String wxname =  (String) request.getSession().getAttribute("wxname");
			    if(wxname!=null&& !wxname.equals("")&&!wxname.equals(vip.getLinenickname())){
			    	vip.setLinenickname(wxname);
			    	if(vip.getVip()==null||"".equals(vip.getVip())){
			    		vip.setVip(wxname);
			    	}
			    }
			    String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
			    if(wxheadurl!=null&& !wxheadurl.equals("")&&!wxheadurl.equals(vip.getPhotourl())){
			    	vip.setPhotourl(wxheadurl);
			    }
			    String pwd = MD5Util.sign(map.get("password"), "", "UTF-8");
			    
			    String dataString= "{\"customer_id\":\""+vip.getCustomerId()+"\",\"password\":\""+pwd+"\"}";
			    JSONObject jsonObject= deitvip(dataString,interfaceout);
				if(jsonObject!=null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
						vip.setVippassword(pwd);
						vipMapper.updateByPrimaryKeySelective(vip);
						Viptype viptype = new Viptype();
				    	viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				    	request.getSession().setAttribute("viptype", viptype);
				    	WDistributerExample wDistributerExample=new WDistributerExample();
				    	wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
				    	List<WDistributer> wDistributerslist=wDistributerMapper.selectByExample(wDistributerExample);
				    	if(wDistributerslist!=null&&wDistributerslist.size()>0){
				    		request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
				    	}else{
				    		String Distribute =  (String) request.getSession().getAttribute("DistributeCode");
							WDistributerExample example2 = new  WDistributerExample();
							example2.createCriteria().andVipEqualTo(Distribute).andStatusEqualTo( (byte) 1);
							List<WDistributer> list2 = wDistributerMapper.selectByExample(example2);
							if(list2!=null&&list2.size()>0){
								request.getSession().setAttribute("shopname",list2.get(0).getShopname());
							}
				    	}
		    	    	request.getSession().setAttribute("vip",vip);
		    	    	request.getSession().removeAttribute("randomCode");
						result = "true";
					}
				}
			}else{
				JSONObject jsonObject = VIPbytel(map.get("phone"), interfaceout);
				if(jsonObject!=null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
					    String wxname =  (String) request.getSession().getAttribute("wxname");
					    String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
					    String wxid = (String) request.getSession().getAttribute("openid");
					    if(wxname==null)
					    	wxname = "";
					    if(wxheadurl==null)
					    	wxheadurl = "";
					    if(wxid==null)
					    	wxid = "";
					    String vipcode = dbUtil.wx_registerVIPByWeiXin( map.get("phone"), wxid, Encryption.encrypt(map.get("password")), "", "",wxname,wxheadurl,"", 0, 5);
					    
					    VipExample vipExample=new VipExample();
					    vipExample.createCriteria().andCodeEqualTo(vipcode);
					    vip=vipMapper.selectByExample(vipExample).get(0);
						
				    	String vip_code = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
				    	String left_money = jsonObject.getJSONObject("data").getJSONObject("vip").getString("left_money");
				    	String vip_integral = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_integral");
				    	String customer_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
				    	String customer_id = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
				    	String shop_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("shop_code");
				    	String nickname = jsonObject.getJSONObject("data").getJSONObject("customer").getString("nickname");
				    	String email = jsonObject.getJSONObject("data").getJSONObject("customer").getString("email");
				    	String tel = jsonObject.getJSONObject("data").getJSONObject("vip").getString("tel");
				    	String province = jsonObject.getJSONObject("data").getJSONObject("customer").getString("province");
				    	String city = jsonObject.getJSONObject("data").getJSONObject("customer").getString("city");
				    	String district = jsonObject.getJSONObject("data").getJSONObject("customer").getString("district");
				    	String birthday = jsonObject.getJSONObject("data").getJSONObject("customer").getString("birthday");
				    	String address  = jsonObject.getJSONObject("data").getJSONObject("customer").getString("address");
				    	vip.setCustomerId(Integer.valueOf(customer_id));
				    	vip.setCode(vip_code);
				    	vip.setVipno(customer_code);
				    	if(left_money!=null&&!"".equals(left_money))
						  vip.setUsabledepositamount(new BigDecimal(left_money));
						if(vip_integral!=null&&!"".equals(vip_integral))
						  vip.setUsablepoint(new BigDecimal(vip_integral));
						 if(!"".equals(shop_code)){
							 DepartmentExample departmentExample=new DepartmentExample();
							 departmentExample.createCriteria().andCodeEqualTo(shop_code);
							 List<Department> departments=departmentMapper.selectByExample(departmentExample);
							 if(departments.size()>0)
							   vip.setDepartmentid(departments.get(0).getDepartmentid());
						  }
						  if((vip.getLinenickname()==null||"".equals(vip.getLinenickname()))&&nickname!=null&&!"".equals(nickname)){
							  nickname = UnicodeUtil.decodeUnicode(nickname);
							  vip.setLinenickname(nickname);
						  }
						  if((vip.getVip()==null||"".equals(vip.getVip()))&&nickname!=null&&!"".equals(nickname)){
							  nickname = UnicodeUtil.decodeUnicode(nickname);
							  vip.setVip(nickname);
						  }
						  if(vip.getEmail()==null||"".equals(vip.getEmail())){
							  vip.setEmail(email);
						  }
						  if(vip.getTel()==null||"".equals(vip.getTel())){
							  vip.setTel(tel);
						  }
						  if((vip.getProvince()==null||"".equals(vip.getProvince()))&&province!=null&&!"".equals(province)){
							TpAreas tpAreas=tpAreasMapper.selectByPrimaryKey(Long.valueOf(province));
							if(tpAreas!=null){
								vip.setProvince(tpAreas.getName());
							}
						  }
						  if((vip.getCity()==null||"".equals(vip.getCity()))&&city!=null&&!"".equals(city)){
							TpAreas tpAreas=tpAreasMapper.selectByPrimaryKey(Long.valueOf(city));
							if(tpAreas!=null){
								vip.setCity(tpAreas.getName());
							}
						  }
						  if((vip.getCounty()==null||"".equals(vip.getCounty()))&&district!=null&&!"".equals(district)){
							TpAreas tpAreas=tpAreasMapper.selectByPrimaryKey(Long.valueOf(district));
							if(tpAreas!=null){
								vip.setCounty(tpAreas.getName());
							}
						  }
						  if((vip.getAddress()==null||"".equals(vip.getAddress()))&&address!=null&&!"".equals(address)){
							  address = UnicodeUtil.decodeUnicode(address);
							  vip.setAddress(address);
						  }
						  if(vip.getBirthday()==null&&birthday!=null&&!"".equals(birthday)){
							  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							  Date date  = sdf.parse(birthday);
							  vip.setBirthday(date);
						  }
						  String pwd = MD5Util.sign(map.get("password"), "", "UTF-8");
						  String dataString= "{\"customer_id\":\""+customer_id+"\",\"password\":\""+pwd+"\"}";
						    jsonObject= deitvip(dataString,interfaceout);
							if(jsonObject!=null){
								String status1 = jsonObject.getString("status");
								if("1".equals(status1)){
								vip.setVippassword(pwd);
								vipMapper.updateByPrimaryKeySelective(vip);
								Viptype viptype = new Viptype();
						    	viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
						    	request.getSession().setAttribute("viptype", viptype);
						    	WDistributerExample wDistributerExample=new WDistributerExample();
						    	wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
						    	List<WDistributer> wDistributerslist=wDistributerMapper.selectByExample(wDistributerExample);
						    	if(wDistributerslist!=null&&wDistributerslist.size()>0){
						    		request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
						    	}else{
						    		String Distribute =  (String) request.getSession().getAttribute("DistributeCode");
									WDistributerExample example2 = new  WDistributerExample();
									example2.createCriteria().andVipEqualTo(Distribute).andStatusEqualTo( (byte) 1);
									List<WDistributer> list2 = wDistributerMapper.selectByExample(example2);
									if(list2!=null&&list2.size()>0){
										request.getSession().setAttribute("shopname",list2.get(0).getShopname());
									}
						    	}
				    	    	request.getSession().setAttribute("vip",vip);
				    	    	request.getSession().removeAttribute("randomCode");
								result = "true";
								}else{
									vipMapper.deleteByPrimaryKey(vip.getVipid());
								}
							}else{
								vipMapper.deleteByPrimaryKey(vip.getVipid());
							}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 发送模板消息
	 * @param orderid
	 * @param postno
	 * @param vipid
	 * @param orderno
	 * @param postcompanyname
	 */
	public void SendsTemplate(String orderid,String postno,String vipid,String orderno,String postcompanyname) {
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
		String wxid = vip.getWxid();
		String vipname = vip.getVip();
		if(!"".equals(postno)&&wxid!=null&&!"".equals(wxid))
			wechatService.SendsTemplate(orderid, wxid, vipname, orderno, postcompanyname, postno);
	}
	
	/**
	 * 更新会员购买价格和购买次数
	 * @param vipid
	 */
	public void updatevippossales(String vipid) {
		 WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		 wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("VIP");
		 List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		 if(interfaceouts.size()>0){
			   WInterfaceout interfaceout=interfaceouts.get(0);
			   Vip vip = vipMapper.selectByPrimaryKey(vipid);
			   JSONObject jsonObject=getvipbytel(vip.getVipno(),vip.getMobilephone(), interfaceout);
				if(jsonObject!=null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.size();i++){
							JSONObject jb = (JSONObject) jsonArray.get(i);
							String customer_id = jb.getString("customer_id");
							if(customer_id.equals(String.valueOf(vip.getCustomerId()))){
								   String consume_money = jb.getString("consume_money");
								   String consume_num=jb.getString("consume_num");
								   vip.setPurchasedamount(new BigDecimal(consume_money));
								   vip.setBuytimes(Integer.valueOf(consume_num));
								   if(vip.getBuytimes()>0){
									  int amt=vip.getPurchasedamount().intValue()/vip.getBuytimes();
									  vip.setBuyprice(new BigDecimal(amt));
								   }
								   vipMapper.updateByPrimaryKeySelective(vip);
							}
						}
					}
				}
			 
		 }
	}
	

	/**
	 * 检测超趁未支付订单，退款积分和金额
	 */
	@Override
	public void checkbaisonorder() {
		WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("VIP");
		List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if(list.size()>0){
			Date date=new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.DATE, - 5);
			Date canceltime=c.getTime();	
			EshoporderExample eshoporderExample=new EshoporderExample();
			eshoporderExample.createCriteria().andOrderFlagEqualTo( ((short)1)).andConceltimeGreaterThan(canceltime);
			eshoporderExample.setOrderByClause(" EShopOrderID desc");
			List<Eshoporder> orderlist=eshoporderMapper.selectByExample(eshoporderExample);
			for(int i=0;i<orderlist.size();i++){
				boolean result=false;
				Eshoporder eshoporder=orderlist.get(i);
				try {
					Vip vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());
					if(eshoporder.getPaypointmemo().byteValue()==2&&eshoporder.getPaypointnum().compareTo(BigDecimal.ZERO)==1){
						JSONObject jObject=usepoint( vip.getVipno(), eshoporder.getNo(), eshoporder.getPaypointnum(),"2");
						  if(jObject!=null){
								String status=jObject.getString("status");
								if("1".equals(status)){
									result=true;
									eshoporder.setPaypointmemo((byte) 0);
								}
							}
					 }
					 if(eshoporder.getPaydepositmemo().byteValue()==2&&eshoporder.getPaydepositnum().compareTo(BigDecimal.ZERO)==1){
						 JSONObject jObject=useamount( vip.getCode(), String.valueOf(eshoporder.getPaydepositnum()), eshoporder.getTpDepartmentid());
						 String code=jObject.getString("code");
						 if("A00006".equals(code)){
							 	result=true;
								eshoporder.setPaydepositmemo((byte) 0);
						 }
					 }
					 if(result){
						 eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
					 }
					
				} catch (Exception e) {
					if(result){
						 eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
					 }
				}
				
			
			}
			
		}
		
	}
	
	
	public  Map<String,String> wxorderquery(String orderno){
		Map<String,String> map=new HashMap<String,String>();
		List<Short> list=new ArrayList<Short>();
		list.add((short) 6);//微信APPID
		list.add((short) 11);//微信商户号
		WConfigExample example=new WConfigExample();
		example.createCriteria().andConfigidIn(list);
	    example.setOrderByClause(" ConfigID asc");
		List<WConfig> configslist=wConfigMapper.selectByExample(example);
		String appid =configslist.get(0).getItemvalue();
		String mch_id=configslist.get(1).getItemvalue();
		
		String out_trade_no=orderno; 
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		String nonce_str = currTime.substring(8, currTime.length()) + strRandom;  
		
		SortedMap<String, String> sortedMap=new TreeMap<String, String>();
		sortedMap.put("appid", appid);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("nonce_str", nonce_str);
		String sign=wechatService.createSign(sortedMap);
		
		String xml="<xml>"+
					"<appid>"+appid+"</appid>"+
					"<mch_id>"+mch_id+"</mch_id>"+
					"<out_trade_no>"+out_trade_no+"</out_trade_no>"+
					"<nonce_str>"+nonce_str+"</nonce_str>"+
					"<sign><![CDATA["+sign+"]]></sign>"+
				 "</xml>";
		
		try {
			map=AdvancedUtil.getWeiXinOrder(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	
}
