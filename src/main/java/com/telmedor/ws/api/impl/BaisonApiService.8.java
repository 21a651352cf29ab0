package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WExporderMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WExporder;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService {
	  /**
	   * Grants a coupon, points and/or stored value to each VIP in the list, notifies each one who
	   * got something, and logs a summary. Returns code "1" with the success count even when
	   * nobody succeeded; code "0" only for an unknown or short ticket.
	   */
	  public JsonMessage sendPressent(List<LinkedHashMap<String,Object>> viplist,String ticketid, String points, String moneys,WUser user,String cdndec) {
		  WInterfaceoutExample interfaceoutExample=new WInterfaceoutExample();
			interfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
			List<WInterfaceout> interfaceouts =wInterfaceoutMapper.selectByExample(interfaceoutExample);
			
			List<Short> configlist=new ArrayList<>();
			configlist.add((short)6);
			configlist.add((short)10);
			configlist.add((short)69);
			configlist.add((short)120);
            WConfigExample example=new WConfigExample();
            example.createCriteria().andConfigidIn(configlist);
            example.setOrderByClause(" ConfigID ASC");
            // Sorted by ConfigID, the rows are 6, 10, 69 and 120 in that order, so indexes 0..3
            // depend on all four rows existing; a missing row shifts every later index.
            List<WConfig> list=wConfigMapper.selectByExample(example);
            String appid=list.get(0).getItemvalue();
            String servicetel=list.get(1).getItemvalue();
            String templateid=list.get(3).getItemvalue();
            String configtype=String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());
            String op="";
            int success =0;
            String sendcontext="";
            // When cdndec is non-empty it is the recipient description for the summary log;
            // otherwise the names are collected below.
            String vipstr=cdndec;
		  Date senddate=new Date();
		  JsonMessage msg=new JsonMessage();
		  WTicket wTicket=null;
		  if(ticketid!=null&&!ticketid.equals("")){
              wTicket=wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
              if(wTicket==null){
                 msg.setCode("0");
                 msg.setMessage("系统找不到对应的优惠券。");
                 return msg;
              }
            // Stock is checked for the whole list up front: with 50 printed, 45 sent and 6 VIPs,
            // nobody is served.
            if(wTicket.getPringting()-wTicket.getSendout()<viplist.size()){
            	msg.setCode("0");
            	msg.setMessage("优惠券数量不够。");
            	return msg;
            }
          }
          // One VIP failing is logged and skipped; the loop carries on with the rest.
          for (LinkedHashMap<String,Object> vip:viplist) {
        	  String vipid=(vip.get("VIPID")==null?"":vip.get("VIPID").toString());
        	  try {
        	  String context="";
    		  String targeturl="";
        	  // op names the current stage so the failure log says which grant failed; earlier
        	  // stages for that VIP stay done.
        	  op="优惠券";
        	  String vipno=(vip.get("VIPNO")==null?"":vip.get("VIPNO").toString());
        	  String vipname=(vip.get("VIP")==null?"":vip.get("VIP").toString());
        	  String vipcode=(vip.get("Code")==null?"":(vip.get("Code")==null?"":vip.get("Code").toString()));
        	  String mobile=(vip.get("MobilePhone")==null?"":vip.get("MobilePhone").toString());
        	  String wxid=(vip.get("wxId")==null?"":vip.get("wxId").toString());
        	  if(wTicket!=null)
        	  {
        		// Re-read each time so sendout reflects coupons already issued earlier in this
        		// loop.
        		wTicket=wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
	            if(wTicket.getPringting()>wTicket.getSendout()){
	  	          Date now=new Date();
	  	          // expired coupons are skipped, points and stored value are still given
	  	          if(now.getTime()<=wTicket.getEndtime().getTime()) {
	  	          JSONObject jb =sendcoupon(vipno, wTicket.getTicketno(), interfaceouts.get(0));
		          // The coupon is recorded locally only when the remote call returned a non-empty
		          // coupon_code.
		          if(jb!=null&&jb.getJSONObject("data")!=null&&jb.getJSONObject("data").getString("coupon_code")!=null&&!jb.getJSONObject("data").getString("coupon_code").toString().equals("")) { 
		        	  Vip v=new Vip();
		        	  v.setVipid(vipid);
		        	  v.setVipno(vipno);
		        	  iwVipTicketService.getVipTicket(wTicket, v);  
		        	  context=wTicket.getParvalue().toString()+"元优惠券";
		    		  // The first item granted decides the landing page: coupon, then points, then
		    		  // stored value.
		    		  targeturl="mycoupon";
		          }
	  	          }
	            }
        	  }
        	  op="积分";
        	  // points and moneys must not be null; an empty string means none of that kind is
        	  // granted.
        	  if(!points.equals("")){
	              givepoint("赠送", vipno, "", points, interfaceouts.get(0));  
	              context=(context==""?"":context+"、")+points+"积分";
	              targeturl=(targeturl==""?"mypoint":targeturl);
        	   }
        	  op="储值";
              if(!moneys.equals("")){
	              changemoney(vipcode, moneys, interfaceouts.get(0));
	              context=(context==""?"":context+"、")+moneys+"元储值";
	              targeturl=(targeturl==""?"myamount":targeturl);
               }
              // A VIP counts as a success only if at least one item was granted; the notification
              // lists every granted item.
              if(!context.equals("")) {
            	  wechatService.VipAccountChanged(vipname, mobile, "您已获得"+context, servicetel, targeturl,wxid, list.get(2).getItemvalue(), appid, templateid,configtype);
            	  success++;
            	  // Only the last successful VIP's item text survives into the summary.
            	  sendcontext=context;
            	  if(cdndec.equals(""))
            	  {
            		  if(!vipstr.equals(""))
            			  vipstr+="/";
            		  vipstr=vipstr+vipname+mobile;
            	  }
              }
              } catch (Exception ex) {
            	  SysLog log = new SysLog();
	                log.setComputer("");
	                log.setMemo("会员ID："+vipid+"赠送"+op+"失败，原因："+ex.getMessage());
	                log.setModelname("会员营销");
	                log.setOperate("赠送");
	                log.setUsername(user.getUsername());
	                log.setUserno(user.getUserno());
	                sysLogMapper.insertSelective(log); 
	          }
	     }
          if(success>0) {
        	  sendcontext="赠送"+sendcontext+"（"+String.valueOf(success)+"人）："+vipstr;  
        	  // the log text is written in chunks of 100 characters
        	  while(sendcontext.length()>100)
        	  {
        		  String str=sendcontext.substring(0,100);
        		  logsService.insert(senddate, Byte.valueOf("1"), user.getUserid(), user.getUsername(),807, "会员营销", 807003, "赠送优惠", str);
  		          sendcontext=sendcontext.substring(100);
        	  }
        	  if(sendcontext.length()>0)
  		          logsService.insert(senddate, Byte.valueOf("1"), user.getUserid(), user.getUsername(),807, "会员营销", 807003, "赠送优惠", sendcontext);              
          }
        msg.setCode("1");
		msg.setData(success);
		return msg;
	  }
  /**
   * Settles pending point and deposit payments on an order. A memo of 2 with a positive amount
   * marks a pending deduction; it is set to 0 only after the remote side confirms. Nothing happens
   * without an active VIP interface.
   */
  public void updatepostfee(Eshoporder eshoporder){
	  WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
	  wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
	  List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
	  if(list.size()>0){
       Vip vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());
       if(eshoporder.getPaypointmemo()==2&&eshoporder.getPaypointnum().compareTo(BigDecimal.ZERO)==1){
    	   JSONObject jsonObject=usepoint(vip.getVipno(), eshoporder.getNo(), eshoporder.getPaypointnum(), "3");
           if(jsonObject!=null){
        	  String status=jsonObject.getString("status");
        	  // For points, status "1" means success.
        	  if("1".equals(status)){
        		  eshoporder.setPaypointmemo((byte)0);
        		  eshoporderMapper.updateByPrimaryKeySelective(eshoporder); 
        	  }
           }
       }
       if(eshoporder.getPaydepositmemo()==2&&eshoporder.getPaydepositnum().compareTo(BigDecimal.ZERO)==1)   {  
    	   JSONObject jsonObject=useamount(vip.getCode(), String.valueOf(eshoporder.getPaydepositnum()), eshoporder.getTpDepartmentid());
           if(jsonObject!=null){
        	  String code=jsonObject.getString("code");
        	  // For stored value, code "A00006" means success.
        	  if("A00006".equals(code)){
        		  eshoporder.setPaydepositmemo((byte)0);
        		  eshoporderMapper.updateByPrimaryKeySelective(eshoporder);  
        	  }
           }
       }
	  }
  } 
	/**
	 * Lists orders not yet pushed, using an empty parameter map.
	 */
	@Override
	public HashMap<String,Object> listdata() {
    	HashMap<String,Object> map =new HashMap<>();
    	List<LinkedHashMap<String,Object>> listdata=wExporderMapper.nothroworders(map);
    	HashMap<String,Object> map1=new HashMap<>();
    	map1.put("listdata", listdata);
		return map1;
	}
  /**
   * Pushes the given orders to the order interface. orderid is a comma-separated list of integer
   * ids; a non-integer fails before any order is sent. An active ORDER interface must exist.
   * Always returns an empty string.
   */
  @Override
  public String throworder(String orderid) {
  	String result="";
	  String[] id=orderid.split(",");
 	  WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
	  wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER");
	  List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
	  // Only the first active ORDER interface is used.
	  WInterfaceout interfaceout=list.get(0);
	  List<Integer> list2=new ArrayList<>();
      for(int i=0;i<id.length;i++)
      {
    	  list2.add(Integer.valueOf(id[i]));
      }
      EshoporderExample example=new EshoporderExample();
      example.createCriteria().andEshoporderidIn(list2);
      List<Eshoporder> eshoporderlist=eshoporderMapper.selectByExample(example);
      for(int i=0;i<eshoporderlist.size();i++)
      {
    	  Eshoporder eshoporder=eshoporderlist.get(i);
    	  // Each order is handled in its own try, so one bad order does not stop the rest.
    	  Vip vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());
    	  BigDecimal parvalue=BigDecimal.ZERO;
    	  try {
    		  String to_buyer="";
    		  String pay_name="weixinpay";
    		  if("支付宝支付".equals(eshoporder.getPaymenttype()))
    			  pay_name="alipay";
    		  if(eshoporder.getPostFee()==null)
    			  eshoporder.setPostFee(BigDecimal.ZERO);
			// Only positive cash-paper and discount amounts count towards the discount.
			if(eshoporder.getCashpaper()!=null&&eshoporder.getCashpaper().compareTo(BigDecimal.ZERO)==1){
        		parvalue=parvalue.add(eshoporder.getCashpaper());
			}
        	if(eshoporder.getDiscountmoney()!=null&&eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO)==1){
        		
        		parvalue=parvalue.add(eshoporder.getDiscountmoney());
			}
        	SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	String user_name=vip.getVip();
        	if(user_name==null||"".equals(user_name))
        		user_name=vip.getMobilephone();
            JSONObject jObject=new JSONObject(); 
            jObject.put("sd_id", eshoporder.getTpDepartmentid());
            jObject.put("is_zushop", 1);
            jObject.put("province_name", eshoporder.getBuyerProvince());
            jObject.put("city_name", eshoporder.getBuyerCity());
            jObject.put("district_name", eshoporder.getDistrict());
            jObject.put("shipping_name", "sto");
            jObject.put("pay_name", pay_name);
            jObject.put("oid", eshoporder.getNo());
            jObject.put("consignee", eshoporder.getCarriermen());
            jObject.put("address", eshoporder.getAddress());
            jObject.put("zipcode",eshoporder.getZip()==null?"":eshoporder.getZip());
            jObject.put("mobile", eshoporder.getMobilephone());
            jObject.put("tel", eshoporder.getTel()==null?"":eshoporder.getTel());
            jObject.put("user_name", user_name);
            jObject.put("email", vip.getEmail()==null?"":vip.getEmail());
            jObject.put("postscript", eshoporder.getMemo()==null?"":eshoporder.getMemo());
            jObject.put("to_buyer", to_buyer);
            jObject.put("add_time", time.format(eshoporder.getDate()));
            jObject.put("pay_time", time.format(new Date()));
            jObject.put("goods_count", eshoporder.getQuantitysum());
            jObject.put("goods_amount", eshoporder.getAmountsum());
            jObject.put("total_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()));
            jObject.put("shipping_fee", eshoporder.getPostFee());
            // Amount 200, post fee 10, cash paper 20 and discount 5 give total 210 and order
            // amount 185.
            jObject.put("order_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
            jObject.put("money_paid", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
            jObject.put("shipping_time", "");
            jObject.put("shipping_days", "");
            jObject.put("is_yushou", 0);
            jObject.put("inv_statu", "");
            jObject.put("inv_payee", "");
            jObject.put("inv_content", "");
            jObject.put("discount", parvalue);
            jObject.put("weigh", 0);
            List<LinkedHashMap<String,Object>> eshoporderdetaillist =eshoporderdetailMapper.getorderdetailbyapi(eshoporder.getEshoporderid());
            jObject.put("orders", eshoporderdetaillist);
            String info=jObject.toString();
            
            JSONObject jsonObject=addorderbyBaison(info, interfaceout, eshoporder.getEshoporderid());
            // A null reply leaves the order unmarked, so it can be pushed again.
            if(jsonObject!=null){
              String oder_sn=jsonObject.getJSONObject("resp_data").getString("oder_sn");
              eshoporder.setSalesno(oder_sn);
              eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
              WExporder wExporder=new WExporder();
              wExporder.setEshoporderid(eshoporder.getEshoporderid());
              wExporder.setReason("成功,"+oder_sn);
              // Status 1 with the returned order number records the push as done.
              wExporder.setStatus((byte)1);
              wExporder.setCreated(new Date());
              wExporderMapper.insertSelective(wExporder);
            }
			} catch (Exception e) {
         e.printStackTrace();
			}
      }
	return result;
  }
  @Autowired
  WInterfaceoutMapper wInterfaceoutMapper;

  @Autowired
  EshoporderMapper eshoporderMapper;

  @Autowired
  WConfigMapper wConfigMapper;

  @Autowired
  VipMapper vipMapper;
  
  @Autowired
  EshoporderdetailMapper eshoporderdetailMapper;
  
  @Autowired
  SysLogMapper sysLogMapper;
  
  @Autowired
  WTicketMapper wTicketMapper;
  @Autowired
  WechatService wechatService;

  @Autowired
  IWVipTicketService iwVipTicketService;
  
  @Autowired
  WExporderMapper wExporderMapper;

  @Autowired
  IWLogsService logsService;

}
