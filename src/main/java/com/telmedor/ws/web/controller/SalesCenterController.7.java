package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptKey;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWTicketgoodsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WechatService;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/salescenter")
public class SalesCenterController {
	
	@Autowired
    IWConfigService iwConfigService;
	
	@Autowired
    IDepartmentService iDepartmentService;
	
	@Autowired
    IEmployeeService iEmployeeService;
	
	@Autowired
    WechatService wechatService;
	
	@Autowired
	IVipSevice iVipSevice;
	
	@Autowired
	IWVipTicketService iwVipTicketService;
	
	@Autowired
	IWTicketService iwTicketService;
	
	
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	
	@Autowired
	IWTicketgoodsService iwTicketgoodsService;
	
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	IRegentService iRegentService;
	
	@Autowired
	VipService vipService;
	
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@RequestMapping("/verification")
	@ResponseBody
	public JsonMessage verification(HttpServletRequest request, HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		try{
			Employee employee=(Employee) request.getSession().getAttribute("employee");
			String ticketno=request.getParameter("ticketno");
			String departmentid=request.getParameter("departmentid");
			//根据cwvipticket表status=1表示已使用
			WVipticket wVipticket=iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
			
			if(departmentid==null||"".equals(departmentid.trim()))
			{
				departmentid=employee.getDepartmentid();
			}
			if(wVipticket==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("优惠券号无效");
			}
			else if(wVipticket.getStatus()==1){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("优惠券已使用，核销失败");
			}else{
				WTicket wTicket=iwTicketService.selectByPrimaryKey(wVipticket.getTicketid());
				if(wTicket==null){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("优惠券号无效");
				}else{
					//判断优惠券有效期
					Date date=new Date();
					Date begintime=wVipticket.getBegintime()==null?wTicket.getBegintime():wVipticket.getBegintime();
					Date endtime=wVipticket.getEndtime()==null?wTicket.getEndtime():wVipticket.getEndtime();
					if(date.getTime()<begintime.getTime()){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("优惠券未生效，核销失败");
					}
					else if(date.getTime()>endtime.getTime()){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("优惠券已过期，核销失败");
					}else {
						//判断是否是当前门店的
						if(wTicket.getUseshop()==2)
						{
							WTicketdeptKey wTicketdeptKey=new WTicketdeptKey();
							wTicketdeptKey.setDepartmentid(departmentid);
							wTicketdeptKey.setTicketid(wTicket.getTicketid());
							WTicketdept wTicketdept=iwTicketDeptService.selectByPrimaryKey(wTicketdeptKey);
							if(wTicketdept==null)
							{
								jsonMessage.setCode("0");
								jsonMessage.setMessage("非当前门店优惠券，核销失败");
								return jsonMessage;
							}
						}
						//判断配置接口
						WInterfaceoutExample example=new WInterfaceoutExample();
						example.createCriteria().andActiveEqualTo((byte)1);
						List<WInterfaceout> list= wInterfaceoutMapper.selectByExample(example);
						if(list.size()>0){
							WInterfaceout interfaceout=new WInterfaceout();
							for(int i=0;i<list.size();i++){
								if("VIP".equals(list.get(i).getSubsystem())){
									interfaceout=list.get(i);
								}
								if("REGENT".equals(list.get(i).getSubsystem())){
									interfaceout=list.get(i);
								}
								if("Zhx".equals(list.get(i).getSubsystem())){
									interfaceout=list.get(i);
								}
							}
							if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())&&(interfaceout.getUrlsup()!=null&&!"".equals(interfaceout.getUrlsup()))&&(interfaceout.getKeysup()!=null&&!"".equals(interfaceout.getKeysup()))&&(interfaceout.getPassword()!=null&&!"".equals(interfaceout.getPassword()))){
								//Regent远程接口核销
								Vip vip= vipService.selectByPrimaryKey(wVipticket.getVipid());
								JSONObject jsonObject=iMyRegentApiService.CancelCoupon(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(),vip.getVipno(),String.valueOf(wVipticket.getTicketno()));
								if(jsonObject!=null){
									String flag=jsonObject.getString("flag");
									if("1".equals(flag)){
										jsonMessage.setCode("1");
										jsonMessage.setMessage("成功核销优惠券");
									}
								}
								
							}else if("REGENT".equals(interfaceout.getSubsystem())){
								//Regent服务核销
								iRegentService.verification(wVipticket,employee.getEmployeeid(),departmentid);
								jsonMessage.setCode("1");
								jsonMessage.setMessage("成功核销优惠券");
							}else if("VIP".equals(interfaceout.getSubsystem())){
								//会员接口
								if(ticketno!=null&&!"".equals(ticketno)){
									JSONObject jsonObject=this.usecoupon(ticketno,"","");
									if(jsonObject!=null){
										String status=jsonObject.getString("status");
										if("1".equals(status)){
											jsonMessage.setCode("1");
											jsonMessage.setMessage("成功核销优惠券");
										}
									}
								}
							}else if("Zhx".equals(interfaceout.getSubsystem())){
								if(wTicket!=null){
									//Zhx接口核销
									if(wTicket.getOnlineflag()!=null&&wTicket.getOnlineflag()==1){
										//线上的自己用掉
										wVipticket.setStatus((byte)1);
										wVipticket.setUsetime(date);
										wVipticket.setDepartmentid(departmentid);
										wVipticket.setGuideid(employee.getEmployeeid());
										iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
										jsonMessage.setCode("1");
										jsonMessage.setMessage("成功核销优惠券");
									}else{
										if("F100".equals(interfaceout.getVersion())){
											boolean used=iZhxF100ApiService.usedCoupon(interfaceout, wVipticket);
											if(!used){
												Vip vip= vipService.selectByPrimaryKey(wVipticket.getVipid());
												//根据配置项目表获取发券门店固定门店,ConfigID为30,发卷门店
												WConfig wConfig=iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
												Department department=iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
												JSONObject jsonObject=iZhxF100ApiService.TakeVipTicket(interfaceout, String.valueOf(wVipticket.getTicketno()), department.getCode(), vip.getVip(),wTicket.getParvalue());
												if(jsonObject!=null){
													boolean success=jsonObject.getBoolean("Success");
													if(success){
														wVipticket.setStatus((byte)1);
														wVipticket.setUsetime(date);
														wVipticket.setDepartmentid(departmentid);
														wVipticket.setGuideid(employee.getEmployeeid());
														iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
														jsonMessage.setCode("1");
														jsonMessage.setMessage("成功核销优惠券");
													}
												}
											}
										}else{
											boolean used=iZhxApiService.usedCoupon(interfaceout, wVipticket);
											if(!used){
												Vip vip= vipService.selectByPrimaryKey(wVipticket.getVipid());
												//根据配置项目表获取发券门店固定门店,ConfigID为30,发卷门店
												WConfig wConfig=iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
												Department department=iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
												JSONObject jsonObject=iZhxApiService.TakeVipTicket(interfaceout, String.valueOf(wVipticket.getTicketno()), department.getCode(), vip.getVip(), wTicket.getParvalue());
												if(jsonObject!=null){
													String  success=jsonObject.getString("success");
													if("1".equals(success)){
														wVipticket.setStatus((byte)1);
														wVipticket.setUsetime(date);
														wVipticket.setDepartmentid(departmentid);
														wVipticket.setGuideid(employee.getEmployeeid());
														iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
														jsonMessage.setCode("1");
														jsonMessage.setMessage("成功核销优惠券");
													}
												}
											}
										}
									}
								}
							}
						}else{
							//修改优惠券状态及核销门店
							wVipticket.setStatus(((byte)1));
							wVipticket.setDepartmentid(departmentid);
							wVipticket.setUsetime(date);
							wVipticket.setGuideid(employee.getEmployeeid());
							iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
							jsonMessage.setCode("1");
							jsonMessage.setMessage("成功核销优惠券");
						}
						//修改优惠券使用数量
						int used=wTicket.getUsed()==null?0:wTicket.getUsed();
						wTicket.setUsed(used+1);
						iwTicketService.updateByPrimaryKeySelective(wTicket);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("核销失败，"+e.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping("/applicable_goods")
	public ModelAndView applicable_goods(HttpServletRequest request, HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		HashMap<String,Object> map=new HashMap<String,Object>();
		String ticketid=request.getParameter("ticketid");
		String ticketno=request.getParameter("ticketno");
		map.put("ticketid",ticketid);
		map.put("ticketno", ticketno);
		return new ModelAndView("guide/applicable_goods",map);
	}
	
	@RequestMapping("/applicable_store")
	public ModelAndView applicable_store(HttpServletRequest request, HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		HashMap<String,Object> map=new HashMap<String,Object>();
		String ticketid=request.getParameter("ticketid");
		String ticketno=request.getParameter("ticketno");
		map.put("ticketid",ticketid);
		map.put("ticketno", ticketno);
		return new ModelAndView("guide/applicable_store",map);
	}
	
	@RequestMapping("/goodsdata")
	@ResponseBody
	public JsonMessage goodsdata(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String pageno=request.getParameter("pageno");
		String ticketid=request.getParameter("ticketid");
		HashMap<String, Object> wTicketsgoods= iwTicketgoodsService.wTicketgoodslist(ticketid, Integer.valueOf(pageno), 20);
		jsonMessage.setCode("1");
		jsonMessage.setData(wTicketsgoods);
		return jsonMessage;
	}
	
	@RequestMapping("/shopsdata")
	@ResponseBody
	public JsonMessage shopsdata(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String pageno=request.getParameter("pageno");
		String ticketid=request.getParameter("ticketid");
		HashMap<String, Object> wTicketshops=iwTicketDeptService.wTicketshopslist(ticketid, Integer.valueOf(pageno), 20);
		jsonMessage.setCode("1");
		jsonMessage.setData(wTicketshops);
		return jsonMessage;
	}
	
	@RequestMapping("/couponsdata")
	@ResponseBody
	public JsonMessage couponsdata(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String departmentid=request.getParameter("departmentid");
		HashMap<String, Object> coupons= iwTicketService.couponlist(departmentid);
		jsonMessage.setCode("1");
		jsonMessage.setData(coupons);
		return jsonMessage;
	}
	
	
	@RequestMapping("/sendcoupon")
	@ResponseBody
	public JsonMessage sendcoupon(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Expires", "0");
		JsonMessage jsonMessage=new JsonMessage();
		String  employeeid=request.getParameter("employeeid");
		String vipid=request.getParameter("vipid");
		String ticketid=request.getParameter("ticketid");
		String sendnum=request.getParameter("sendnum");
		try{
			WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
			if(wTicket!=null){
				//判断VIP是否存在
				Vip vip=iVipSevice.selectByPrimaryKey(vipid);
				if(vip!=null){
					//判断发放数量
					if(Integer.valueOf(sendnum)<1){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("发放数量无效");
						return jsonMessage;
					}
					//查询该优惠券用户领取数量
					WVipticketExample vipticketExample=new WVipticketExample();
					vipticketExample.createCriteria().andTicketidEqualTo(Long.valueOf(ticketid)).andVipidEqualTo(vipid);
				    List<WVipticket> wViptickets=iwVipTicketService.selectByExample(vipticketExample);
					//判断有效期
					Date date=new Date();
					if(wTicket.getEndtime().getTime()>date.getTime()){
						//判断优惠券是否还有剩余
						if(wTicket.getPringting()>wTicket.getSendout()){
							//判断数量
							if(wTicket.getPringting()>=(wViptickets.size()+Integer.valueOf(sendnum))){
								//判断优惠券领取数量
								if(wTicket.getParvip()>=(wViptickets.size()+Integer.valueOf(sendnum))){
									iwTicketService.couponsend(vip, Long.valueOf(ticketid), employeeid, Integer.valueOf(sendnum));
									jsonMessage.setCode("1");
									jsonMessage.setMessage("优惠券发放成功");
								}else{
									jsonMessage.setCode("0");
									jsonMessage.setMessage("所选优惠券每人限领"+wTicket.getParvip()+"张，当前会员已领"+wViptickets.size()+"张");
								}
								
							}else{
								jsonMessage.setCode("0");
								jsonMessage.setMessage("所选优惠券剩余张数不足");
							}
						}else{
							jsonMessage.setCode("0");
							jsonMessage.setMessage("所选优惠券剩余张数不足");
						}
					}else{
						jsonMessage.setCode("0");
						jsonMessage.setMessage("所选优惠券已过期");
					}
					//发布微信公众号信息
					try{
					if("1".equals(jsonMessage.getCode())&&vip.getWxid()!=null&&!"".equals(vip.getWxid())){
						List<Short> configlist=new ArrayList<Short>();
						//公众号appid
						configlist.add(Short.valueOf((short)6));
						//咨询电话
						configlist.add(Short.valueOf((short)10));
						//微官网地址
						configlist.add(Short.valueOf((short)69));
						//自定义微信通知
						configlist.add(Short.valueOf((short)120));
						WConfigExample example =new WConfigExample();
						example.createCriteria().andConfigidIn(configlist);
						example.setOrderByClause(" ConfigID ASC");
						List<WConfig> list=iwConfigService.selectByExample(example);
						//判断最后一次互动是否超过48小时
						long interactiontime=0;
						if(vip!=null&&vip.getInteractiontime()!=null){
							interactiontime=vip.getInteractiontime().getTime();
						}
						Date time=new Date();
						if(interactiontime>0&&(time.getTime()-interactiontime)<2*24*60*60*1000){
							//获取导购信息
							Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
							String appid=list.get(0).getItemvalue();
							String oauthurl=(list.get(2).getItemvalue())+"/OAuthController.do";
                           
							String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=mycoupon#wechat_redirect";
							JSONObject jObject=new JSONObject();
							jObject.put("touser", vip.getWxid());
							jObject.put("msgtype", "news");
							JSONObject jObject2=new JSONObject();
							jObject2.put("title", "导购"+employee.getName()+"给您发了一张优惠券，去看看吧");
							jObject2.put("description", "");
							jObject2.put("url", url);
							jObject2.put("picurl",  wTicket.getCover());
							JSONArray jsonArray=new JSONArray();
							jsonArray.add(jObject2);
							JSONObject jObject3=new JSONObject();
							jObject3.put("articles", jsonArray);
							jObject.put("news", jObject3);
							wechatService.customsend_map(jObject.toString());
							
						}else{
							//发布公众号消息
							String appid=list.get(0).getItemvalue();
							String servicetel=list.get(1).getItemvalue();
							String templateid=list.get(3).getItemvalue();
							String configtype=String.valueOf((list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype()));
		                	String key=list.get(2).getItemvalue();
		                	 String targeturl="mycoupon";
			                 String context="您已获得"+wTicket.getParvalue().toString()+"元优惠券";
							//公众号消息
			                wechatService.VipAccountChanged(vip.getVip(), vip.getMobilephone(), context, servicetel, targeturl, vip.getWxid(), key, appid, templateid, configtype);
		                	  
						}
					}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("所选会员不存在");
				}
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("所选优惠券不存在");
			}
		}catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("优惠券发放失败！"+e.getMessage());
		}
		return jsonMessage;
		
	}
}
