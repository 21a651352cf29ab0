package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService{
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	WechatService wechatService;
	
	@Autowired
	IWFootscanService iwFootscanService;
	
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	IWInviterService iwInviterService;
	
	
	@Override
	public JSONObject DepotSkuStockByOne(String sku, String depid) {
		JSONObject jsonObject=new JSONObject();
		//先获取config 配置
		WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist=(List<WInterfaceout>)iBaseService.selectByExample(wInterfaceoutExample,WInterfaceoutMapper.class,"selectByExample");
		if(null!=wInterfaceoutslist&&wInterfaceoutslist.size()>0){
			WInterfaceout wInterfaceout=wInterfaceoutslist.get(0);
			
			Map<String,String> map=new HashMap<String, String>();
			String accessToken=wInterfaceout.getPassword();
			String apiCode="vset.stock.item.getsku";//查询库存sku				
			String dataStr="";
			
			if(null!=sku&&!sku.equals("")){
				if(dataStr.length()>0) dataStr+=",";
				dataStr+="\"sku\":\""+sku+"\"";
			}
			if(null!=depid&&!depid.equals("")){
				if(dataStr.length()>0) dataStr+=",";
				dataStr+="\"depotid\":\""+depid+"\"";
			}
			
			String paramStr="accesstoken="+accessToken;
			paramStr+="&apicode="+apiCode;
			paramStr+="&data={"+dataStr+"}"; 
		 
			String posturl=wInterfaceout.getUrlsup();
			
			jsonObject=httpRequest(posturl, "POST", paramStr);
			if(null!=jsonObject){
				Boolean success=jsonObject.getBoolean("Success");
				if(!success){
					SysLog sysLog=new SysLog();
					sysLog.setMemo("F100api获取指定SKU库存信息失败："+jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}else{
					JSONArray Datajson=JSONArray.fromObject(jsonObject.get("Data"));
				}
			}
		}
		
		return jsonObject;
	}
	
	
	
	
	/**
	 * 登陆
	 * @param map
	 */
	@Override
	public String login(Map<String, String> map,HttpServletRequest request){
		request.getSession();
		
		String phone = map.get("mobile");
		String err = "";
		
		//验证用户是否已存在
		VipExample example = new VipExample();
		example.createCriteria().andMobilephoneEqualTo(phone);
		List<Vip> list = (List<Vip>)iBaseService.selectByExample(example,  VipMapper.class, "selectByExample");
		
		if(list.size() < 1){
			String vip_code=map.get("vipcode");//微信会员码
			
			boolean vipsys = false;
			
			WConfigExample wConfigExample=new WConfigExample();
        	wConfigExample.createCriteria().andConfigidEqualTo((short)170).andItemvalueEqualTo("1");
        	List<WConfig> wConfiglist=(List<WConfig>)iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
        	if(wConfiglist!=null){
        		if(wConfiglist.size()>0){
        			vipsys = true;
        		}
        	}
			
			if(vipsys){
				if(null!=vip_code && !"".equals(vip_code)){
					
					VipExample vipExample=new VipExample();
		        	vipExample.createCriteria().andCodeEqualTo(vip_code);
		        	List<Vip> vipList=(List<Vip>)iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
		        	if(null!=vipList&&vipList.size()>0){
		        		if(vipList.get(0).getMobilephone()==null || "".equals(vipList.get(0).getMobilephone())){
		        			Vip vip=vipList.get(0);
		        			vip.setMobilephone(phone);
		        			vip.setRegisttype((byte)9);
		        			err =getVip(request,map,vip);
		        		}else{
		        			if(phone.equals(vipList.get(0).getMobilephone())){
		        				//允许登陆
		        				Vip vip=vipList.get(0);
			        			vip.setMobilephone(phone);
			        			vip.setRegisttype((byte)9);
			        			err =getVip(request,map,vip);
		        			}else{
		        				//禁止登陆
		        				err="notrightcode,";
		        				return err;
		        			}
		        		}
		        	}else{
		        		err="notexist,";
		        		return err;
		        	}
				
				}else{
					err =saveVip(request,map);
				}
				
			}else{
				err =saveVip(request,map);
			}
        	
		}else{
    		Vip vip = list.get(0);
			err = getVip(request,map,vip);
		}
		

		VipExample vipExample=new VipExample();
    	vipExample.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
    	List<Vip> vipList=(List<Vip>)iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
    	if(null!=vipList&&vipList.size()>0){
			
			Vip vip=vipList.get(0);
			String vipname=map.get("vipname");
			String vipsex=map.get("vipsex");
			String vipbirthday=map.get("vipbirthday");
			String viparea=map.get("vipareaval");
			String vipemail=map.get("vipemail");
			String vipdepartment=map.get("vipdepartment");
			
			boolean update_flag=false;
			
			if(null!=vipname&&!"".equals(vipname)&&!"null".equals(vipname.toLowerCase())
					&&!"undefined".equals(vipname.toLowerCase())){
				update_flag=true;
				vip.setVip(vipname);
			}
			if(null!=vipsex&&!"".equals(vipsex)&&!"null".equals(vipsex.toLowerCase())
					&&!"undefined".equals(vipsex.toLowerCase())){
				if("0".equals(vipsex)){
					vip.setSex("男");
				}else if("1".equals(vipsex)){
					vip.setSex("女");
				}
				update_flag=true;
			}
			if(null!=vipbirthday&&!"".equals(vipbirthday)&&!"null".equals(vipbirthday.toLowerCase())
					&&!"undefined".equals(vipbirthday.toLowerCase())){
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(vipbirthday);
					vip.setBirthday(date);
					update_flag=true;
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(null!=viparea&&!"".equals(viparea)&&!"null".equals(viparea.toLowerCase())
					&&!"undefined".equals(viparea.toLowerCase())){
				String[] strArray = viparea.split(" "); 
				for(int j=0;j<strArray.length;j++){
					if(j==0){
						vip.setProvince(strArray[j]);
					}else{
						vip.setCity(strArray[j]);
					}
					update_flag=true;
				}
			}
			if(null!=vipemail&&!"".equals(vipemail)&&!"null".equals(vipemail.toLowerCase())
					&&!"undefined".equals(vipemail.toLowerCase())){
				vip.setEmail(vipemail);
				update_flag=true;
			}
			if(null!=vipdepartment&&!"".equals(vipdepartment)&&!"null".equals(vipdepartment.toLowerCase())
					&&!"undefined".equals(vipdepartment.toLowerCase())){
				vip.setDepartmentid(vipdepartment);
				update_flag=true;
			}
			
			String wxname=(String)request.getSession().getAttribute("wxname");
			String wxheadurl=(String)request.getSession().getAttribute("wxheadurl");
			String wxid=(String)request.getSession().getAttribute("openid");
			
			if(wxname!=null&&!"".equals(wxname.trim())){
				if(vip.getLinenickname()==null||!wxname.trim().equals(vip.getLinenickname())){
					vip.setLinenickname(wxname.trim());
					update_flag=true;
				}
				if(vip.getVip()==null||"".equals(vip.getVip())){
					vip.setVip(wxname.trim());
					update_flag=true;
				}
			}
			if(wxheadurl!=null&&!"".equals(wxheadurl.trim())){
				if(vip.getPhotourl()==null||!wxheadurl.trim().equals(vip.getPhotourl())){
					vip.setPhotourl(wxheadurl.trim());
					update_flag=true;
				}
			}
			if(wxid!=null&&!"".equals(wxid.trim())){
				if(vip.getWxid()==null||!wxid.trim().equals(vip.getWxid())){
					vip.setWxid(wxid.trim());
					update_flag=true;
				}
			}
			
		
			
			if(wxid!=null&&!"".equals(wxid)){
				//查询是否有关注公众号
				WeixinUserInfo wInfo = new WeixinUserInfo();
				wInfo = wechatService.getUserInfo(wxid);
				int subscribe = 0;
				if (null != wInfo){
					subscribe = wInfo.getSubscribe();
				}
				if(subscribe!=0){//关注
					//更新已关注状态
					vip.setAttention(true);
				}
				update_flag=true;
			}
			
			WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("Zhx").andVersionEqualTo("F100");
			List<WInterfaceout> wInterfaceouts=(List<WInterfaceout>)iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			if(vip.getVip()==null||"".equals(vip.getVip())){
				vip.setVip(vip.getMobilephone());
			}
			//更新会员信息
			updateVipInfo(wInterfaceouts.get(0), vip);
			
			
			if(null==vip.getEnrollmentdate()){
				vip.setEnrollmentdate(new Date());
				
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)278);
		    	if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())){
					register_send(wInterfaceouts.get(0), vip);
					
					//线下 发送推荐人信息
					if(vip.getRecommendercode()!=null && !"".equals(vip.getRecommendercode().trim())){
						VipExample vExample=new VipExample(); 
						vExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim());
						List<Vip> viplists=(List<Vip>)iBaseService.selectByExample(vExample, VipMapper.class, "selectByExample"); 
						if(viplists.size()>0){
							Vip reVip=viplists.get(0);
							
							recommend_send(wInterfaceouts.get(0), reVip, vip);
						}
					}
	
					if(wConfig != null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())){
						String inviterid = map.get("inviterid");
						if(null!=inviterid && !"".equals(inviterid.trim()) && !"null".equalsIgnoreCase(inviterid.trim()) && !"undefined".equalsIgnoreCase(inviterid.trim())){
							iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
							err = "succ,new";
						}
					}
		    	}
			}
			vip = checkDefaultGuide(vip);
			iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
			request.getSession().setAttribute("vip", vip);
			
		}
		return err;
	}
	
	public String add_or_set_vip(Vip vip){
		String err = "";
		try{
			//接口获取信息 并更新
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
	    	wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
	    	List<WInterfaceout> interfaceouts = (List<WInterfaceout>)iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
	    	if(null!=interfaceouts && interfaceouts.size()>0){
	    		WInterfaceout interfaceout = interfaceouts.get(0);
	    		JSONObject jsonObject=getvipinfo(interfaceout, vip.getMobilephone());
		    	if(jsonObject!=null && !jsonObject.isEmpty()){
		    		Boolean success=jsonObject.getBoolean("Success");
		    		String data = jsonObject.getString("Data");
		    		JSONArray jsonArray=new JSONArray();
		    		if(data!=null && !"".equals(data)){
		    			jsonArray=JSONArray.fromObject(jsonObject.get("Data"));
		    		}
		    		
		    		if(success && !jsonArray.isEmpty()){	
		    			//返回object
		    			JSONObject jObject = jsonArray.getJSONObject(0);
		    			String zhx_vipname = jObject.getString("vipname")!=null && !"null".equals(jObject.getString("vipname").trim().toLowerCase()) ? jObject.getString("vipname"):"";
						String zhx_vipcode = jObject.getString("vipcode")!=null && !"null".equals(jObject.getString("vipcode").trim().toLowerCase()) ? jObject.getString("vipcode"):"";//微信会员码
						String zhx_viptypeid = jObject.getString("viptypeid")!=null && !"null".equals(jObject.getString("viptypeid").trim().toLowerCase()) ? jObject.getString("viptypeid"):"";//viptypeid
						String zhx_vipsex = jObject.getString("vipsex")!=null && !"null".equals(jObject.getString("vipsex").trim().toLowerCase()) ? jObject.getString("vipsex"):"";//会员性别
						String zhx_vipbirth = jObject.getString("vipbirth")!=null && !"null".equals(jObject.getString("vipbirth").trim().toLowerCase()) ? jObject.getString("vipbirth"):"";//会员生日
						String zhx_depotid = jObject.getString("depotid")!=null && !"null".equals(jObject.getString("depotid").trim().toLowerCase()) ? jObject.getString("depotid"):"";//部门编号(门店编号)
						String zhx_vipemail = jObject.getString("vipemail")!=null && !"null".equals(jObject.getString("vipemail").trim().toLowerCase()) ? jObject.getString("vipemail"):"";//会员邮箱
						String zhx_country = jObject.getString("country")!=null && !"null".equals(jObject.getString("country").trim().toLowerCase()) ? jObject.getString("country"):"";//区域
						String zhx_city = jObject.getString("city")!=null && !"null".equals(jObject.getString("city").trim().toLowerCase()) ? jObject.getString("city"):"";//地区
						String zhx_vipadd = jObject.getString("vipadd")!=null && !"null".equals(jObject.getString("vipadd").trim().toLowerCase()) ? jObject.getString("vipadd"):"";//会员地址
						String zhx_vipcentum = jObject.getString("vipcentum");//会员积分
						String zhx_vip_balance = jObject.getString("vip_balance")!=null && !"null".equals(jObject.getString("vip_balance").trim().toLowerCase()) ? jObject.getString("vip_balance"):"0"; //会员当前余额
						String zhx_vip_waysums = jObject.getString("vip_waysums")!=null && !"null".equals(jObject.getString("vip_waysums").trim().toLowerCase()) ? jObject.getString("vip_waysums"):"0"; //储值总金额
						BigDecimal vip_balance =  new BigDecimal(zhx_vip_balance);
						BigDecimal vip_waysums =  new BigDecimal(zhx_vip_waysums);
						String zhx_vipsums = vip_balance.add(vip_waysums).toString(); //储值
						
						
						Viptype  thisViptype = (Viptype) iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(), ViptypeMapper.class, "selectByPrimaryKey");
						if(null!=thisViptype){
							vip.setViptypeid(zhx_viptypeid);
						}else{
							JSONObject objec = VipCardType();
							vip.setViptypeid(zhx_viptypeid);
						}
						
						vip.setCode(zhx_vipcode);
						vip.setVip(zhx_vipname);
						vip.setSex(zhx_vipsex);
						if(null!=zhx_vipbirth && !"".equals(zhx_vipbirth.toString()) && !"null".equals(zhx_vipbirth.toString().trim().toLowerCase())){
							try{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								vip.setBirthday(sdf.parse(zhx_vipbirth));
							}catch (Exception e) {
								
							}
						}
						
						
						DepartmentExample departmentExample=new DepartmentExample();
			        	departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
			        	List<Department> departmentslist=(List<Department>)iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
			        	if(departmentslist!=null&&departmentslist.size()>0){
			        		vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
			        	}else{
			        		JSONObject json = DepotInfo();
			        		
			        		departmentExample=new DepartmentExample();
				        	departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
				        	departmentslist=(List<Department>)iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
				        	if(departmentslist!=null&&departmentslist.size()>0){
				        		vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
				        	}
			        	}
						
						vip.setEmail(zhx_vipemail.trim());
						
						vip.setCountry(zhx_country.trim());
						vip.setCity(zhx_city.trim());
						
						vip.setAddress(zhx_vipadd);
						
						if(zhx_vipcentum==null||"".equals(zhx_vipcentum.toString())||"null".equals(zhx_vipcentum.toString().trim().toLowerCase())) zhx_vipcentum = "0";
						if(zhx_vipsums==null||"".equals(zhx_vipsums) ||"null".equals(zhx_vipsums.toString().trim().toLowerCase())) zhx_vipsums = "0";
						vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
						vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));
						
						iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
						err = "succ,save";
		    		}else{
		    			JSONObject jObject = addVip(interfaceout, vip);
		    			if(jObject!=null && !jObject.isEmpty()){
		    				Boolean flag = jObject.getBoolean("Success");
		    				if(flag){
		    					if(jObject.has("Data") && !jObject.getJSONObject("Data").isEmpty()){
		    						JSONObject jObject2 = JSONObject.fromObject(jObject.get("Data"));
		    						if(jObject2!=null && jObject2.has("vipid")&& !jObject2.getString("vipid").isEmpty()){
		    							vip.setVipno(jObject2.getString("vipid"));
		    						}
		    					}
		    					err = "succ,save";
		    				}
		    			}
		    		}
		    	}
	    	}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}
	
	
	public class suixinThread implements Runnable{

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
			iwFootscanService.setfootdata(footid, key,vipid,mobilephone);
		}
		
	}
}
