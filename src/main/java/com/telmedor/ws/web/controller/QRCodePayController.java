/*
 * Completes payments for mall orders and gift cards. It handles Alipay return redirects and POST
 * notifications, WeChat Pay XML notifications and the pages shown when a buyer leaves Alipay, and
 * it builds the Alipay WAP request itself. Order handlers verify the signature, find the
 * Eshoporder by its No and, when its flag is 3 or 1, recompute it with ordercalculation and mark
 * it paid (flag 4, audit 1). They then push it with sendbaisonorder and run the follow-ups: save
 * the order, call updateorder, add to the VIP's purchased amount, send the WeChat template and run
 * vipupgrade. Gift-card handlers move a WGiftcardvip from status 0 to 1 and grant a coupon through
 * rewardcoupon and sendVipTicket. The only mutable state the handlers share is payingOrders, which
 * stops duplicate WeChat order notifications from starting a second worker thread.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardticketService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MyMessageInbound;
import com.ibm.icu.util.Calendar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/qrcodepay")
public class QRCodePayController {
	/**
	 * Sent as sec_id and passed to every signing call in alipay. When it equals "0001", both
	 * notify handlers first decrypt the posted parameters with the private key from config kind
	 * "20", configno "4".
	 */
	String sign_type = "0001";

	@Autowired
	IAliService iAliService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	VipService vipService;
	@Autowired
	IBaisonApiService iBaisonApiService;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	MallService mallService;
	@Autowired
	WechatService wechatService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	MyMessageInbound myMessageInbound;
	@Autowired
	IWGiftCardService iwGiftCardService;
	@Autowired
	IWGiftcardvipService iwGiftcardvipService;
	@Autowired
	IWGiftcardticketService iwGiftcardticketService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	@Autowired
	DBUtil dbUtil;
	
	/**
	 * Holds the out_trade_no of each WeChat order notification whose worker thread is still
	 * running. add returns false for a number already present, so a second concurrent notification
	 * starts no thread. The worker's finally block removes the number. The set is a synchronized
	 * wrapper because request threads add to it while worker threads remove from it.
	 */
	private final Set<String> payingOrders = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Alipay return handler, reached by the buyer's browser with a GET after paying. It verifies
	 * the query, processes the order only when its flag is 3 or 1, refreshes the order through
	 * myMessageInbound and always redirects to the order list, even when verification fails.
	 */
	@RequestMapping(value="callback", method ={ RequestMethod.GET } )
	public void callback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Builds the map that verifyReturn checks. A parameter with several values is joined with
		// commas, so a=["x","y"] becomes "x,y". Each value is then re-read from ISO-8859-1 bytes
		// as UTF-8, which turns Latin-1-decoded UTF-8 text back into the right characters.
		Map<String, String> params = new HashMap<String, String>();
		Map requestParams = request.getParameterMap();
		for (Iterator iter = requestParams.keySet().iterator(); iter.hasNext();) {
		  String name = (String) iter.next();
		  String[] values = (String[]) requestParams.get(name);
		  String valueStr = "";
		  for (int i = 0; i < values.length; i++) {
		    valueStr = (i == values.length - 1) ? valueStr + values[i]
		      : valueStr + values[i] + ",";
		  }
		//乱码解决，这段代码在出现乱码时使用
		try {
			valueStr = new String(valueStr.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		  params.put(name, valueStr);
		}
		//商户订单号
		String out_trade_no = "";
		//支付宝交易号
		String trade_no = "";
		//交易结果
		String result = "";
		
		try {
			// The three fields are read again from the raw request with the same byte conversion;
			// they are used for the lookup and the pay number, not for verification.
			out_trade_no = new String(request.getParameter("out_trade_no").getBytes("ISO-8859-1"),"UTF-8");
			trade_no = new String(request.getParameter("trade_no").getBytes("ISO-8859-1"),"UTF-8");
			result = new String(request.getParameter("result").getBytes("ISO-8859-1"),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The order lookup below runs whether or not verification passes, so that orderid is known
		// for the refresh after the if/else.
		boolean verify_result = iAliService.verifyReturn(params);
		Integer orderid = null;
		EshoporderExample example = new EshoporderExample();
		example.createCriteria().andNoEqualTo(out_trade_no);
		List<Eshoporder> list = iEshoporderService.selectByExample(example);
		if(verify_result){
			if(list.size()>0){
				Eshoporder order = list.get(0);
				orderid = order.getEshoporderid();
				Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
				vipService.setvipsession(request, vip);
				// Only flags 3 and 1 are processed. If a notification has already set flag 4, a
				// later return skips straight to the refresh and redirect, so the order is not
				// pushed or credited twice on this path.
				if(order.getOrderFlag()==3 || order.getOrderFlag()==1){
					Eshoporder eshoporder = iEshoporderService.ordercalculation(orderid,vip,request);
					// From here the VIP object is the session's "vip" attribute, not the row
					// loaded above, so the buy count and purchased amount below are applied to
					// that object.
					vip = (Vip)request.getSession().getAttribute("vip");
					// The deposit and points used are taken from the recomputed order before the
					// paid-state setters run. They are passed to both sendbaisonorder and
					// updateorder.
					BigDecimal useamount = eshoporder.getDepositamount();
					BigDecimal usepoint = eshoporder.getThissalespoint();
					eshoporder.setPayNo(trade_no);
					eshoporder.setPayTime(new Date());
					eshoporder.setOrderFlag((short) 4);
					eshoporder.setAuditflag((short) 1);//已审核
					eshoporder.setPayFlag(true);
					eshoporder.setBuyerPayMemo("SUCCESS");
					eshoporder.setPaymenttype("支付宝支付");
					
					int buytime = vip.getBuytimes()==null?0:vip.getBuytimes();
					vip.setBuytimes(buytime+1);
					try {
						// All persistence depends on this result. When it is false or throws, this
						// method writes none of the paid-state changes above, so the order keeps
						// flag 3 or 1 here and a later notification can process it again.
						boolean attr = iBaisonApiService.sendbaisonorder(vip,eshoporder,useamount,usepoint,eshoporder.getTpDepartmentid(),eshoporder.getNo());
						if(attr){
							
							// Each follow-up step has its own try block, so a failure in one
							// (saving, rebate, purchased amount, template, upgrade) does not stop
							// the rest. Order-save and rebate failures also go to SysLog with the
							// order id as the model name.
							try {
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
								System.out.println("更新订单成功");
							} catch (Exception ex) {
								ex.printStackTrace();
								SysLog sysLog = new SysLog();
								sysLog.setMemo("订单更新异常："+ex.getMessage());
								sysLog.setModelname(eshoporder.getEshoporderid().toString());
								sysLog.setTime(new Date());
								sysLogMapper.insertSelective(sysLog);
							}
							
							try {
								mallService.updateorder(eshoporder,vip,useamount,usepoint);
							} catch(Exception ec){
								ec.printStackTrace();
								SysLog sysLog = new SysLog();
								sysLog.setMemo("计算返利异常："+ec.getMessage());
								sysLog.setModelname(eshoporder.getEshoporderid().toString());
								sysLog.setTime(new Date());
								sysLogMapper.insertSelective(sysLog);
							}
							
							try {
								BigDecimal PurchasedAmount = vip.getPurchasedamount();
								if(PurchasedAmount==null){
									PurchasedAmount = BigDecimal.ZERO;
								}
								// Null amounts count as zero. For example, a purchased amount of
								// 100 plus allotsales of 50 saves 150, and a null purchased amount
								// plus 50 saves 50.
								PurchasedAmount = PurchasedAmount.add((eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales()));
								vip.setPurchasedamount(PurchasedAmount);
								iVipSevice.updateByPrimaryKeySelective(vip);
								System.out.println("更新VIP资料成功");
							} catch (Exception e) {
								e.printStackTrace();
								
							}
							
							try {
								String vipname = vip.getVip();
								// Falls back to the LINE nickname when the VIP name is null or
								// empty.
								if(vipname==null || "".equals(vipname)){
									vipname = vip.getLinenickname();
								}
								BigDecimal DiscountMoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
								// The paid amount shown in the template is amountsum + postFee −
								// discountmoney, with a null discount treated as 0. For example,
								// 200 + 10 − 15 sends "195".
								wechatService.OrderPaySuccessTemplate(vipname,eshoporder.getNo(),String.valueOf(eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(DiscountMoney)),String.valueOf(eshoporder.getEshoporderid()), vip.getWxid());
					
							} catch(Exception exce){
								exce.printStackTrace();
							}
							
							try {
								//会员升级
								Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
								iViptypeService.vipupgrade(newVip);
							} catch(Exception e){
								
							}
							
		        		} 
					} catch(Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		}else{
			if(list.size()>0){
				Eshoporder eshoporder = list.get(0);
				orderid = eshoporder.getEshoporderid();
			}
			System.out.println("验证失败");
		}
		
		try {
			myMessageInbound.refreshorder(String.valueOf(orderid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The redirect URL includes the port explicitly and is built from the incoming request's
		// scheme, host and context path.
		String url = request.getScheme()+"://"+request.getServerName()
		+":"
		+request.getServerPort()
		+request.getContextPath() 
		+"/order/orders.html";
		response.sendRedirect(url);
		
	}
	
	/**
	 * Alipay server notification handler. It writes "success" only for a verified TRADE_FINISHED
	 * or TRADE_SUCCESS on a known order, and "fail" when verification fails. A verified notice
	 * with any other status, or for an unknown No, gets an empty body.
	 */
	@RequestMapping(value="notify", method ={ RequestMethod.POST } )
	public void notify(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		
		Map requestParams = request.getParameterMap();
		// Joins multi-valued parameters with commas as in callback, but without the ISO-8859-1 to
		// UTF-8 re-decoding.
		for (Iterator iter = requestParams.keySet().iterator(); iter.hasNext();) {
		  String name = (String) iter.next();
		  String[] values = (String[]) requestParams.get(name);
		  String valueStr = "";
		  for (int i = 0; i < values.length; i++) {
		    valueStr = (i == values.length - 1) ? valueStr + values[i]
		      : valueStr + values[i] + ",";
		  }
		  params.put(name, valueStr);
		}
		// Requires a config row with kind "20" and configno "4"; list.get(0) throws when there is
		// none. The decrypted map replaces the posted one for both XML parsing and verifyNotify.
		if(sign_type.equals("0001")){
			WConfigExample example = new WConfigExample();
			example.createCriteria().andKindEqualTo("20")
			.andConfignoEqualTo("4");
			List<WConfig> list = iwConfigService.selectByExample(example);
			String private_key = list.get(0).getItemvalue();
			params = CommonUtil.decrypt(params, private_key);
		}
		
		//解析params里面的notify_data返回参数
		Document doc_notify_data = null;
		try {
			// Parse errors are swallowed, so doc_notify_data stays null when notify_data is
			// missing or malformed.
			doc_notify_data = AdvancedUtil.xxeRepair(params.get("notify_data"));
		} catch (Exception e) {
		}
		
		String out_trade_no ="";
		String trade_no = "";
		String trade_status = "";
		
		// Reads only the direct children of the root element and keeps the last out_trade_no,
		// trade_no and trade_status found. Other elements are ignored.
		Iterator iterator = doc_notify_data.getRootElement().elementIterator();
        while(iterator.hasNext()){
            Element element = (Element) iterator.next();
            if(element.getName().equals("out_trade_no")){
                out_trade_no = element.getStringValue();
            }else if(element.getName().equals("trade_no")){
            	trade_no = element.getStringValue();
            }else if(element.getName().equals("trade_status")){
            	trade_status = element.getStringValue();
            }
        }
        
        PrintWriter out = response.getWriter();
        
        if(iAliService.verifyNotify(params)){
        String orderid = "";
        EshoporderExample example = new EshoporderExample();
		example.createCriteria().andNoEqualTo(out_trade_no);
		List<Eshoporder> list = iEshoporderService.selectByExample(example);
		if(list.size()>0){
			Eshoporder order = list.get(0);
			orderid = String.valueOf(order.getEshoporderid());
        		
			        // The TRADE_FINISHED and TRADE_SUCCESS branches run the same steps. Which one
			        // matched is not recorded on the order.
			        if( trade_status.equals("TRADE_FINISHED")){
			        	if(order.getOrderFlag()!=4 || order.getBuyerPayMemo()==null){
			        		order.setBuyerPayMemo("SUCCESS");
			        	}
			        	if(order.getOrderFlag()==3 || order.getOrderFlag()==1 ){
			        		Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
							Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(),vip,request);
							vip = (Vip)request.getSession().getAttribute("vip");
							BigDecimal useamount = eshoporder.getDepositamount();
							BigDecimal usepoint = eshoporder.getThissalespoint();
							eshoporder.setPayNo(trade_no);
							eshoporder.setPayTime(new Date());
							eshoporder.setOrderFlag((short) 4);
							eshoporder.setAuditflag((short) 1);//已审核
							eshoporder.setPayFlag(true);
							eshoporder.setBuyerPayMemo("SUCCESS");
							eshoporder.setPaymenttype("支付宝支付");
							
							int buytime = vip.getBuytimes()==null?0:vip.getBuytimes();
							vip.setBuytimes(buytime+1);
							try {
								boolean attr = iBaisonApiService.sendbaisonorder(vip,eshoporder,useamount,usepoint,eshoporder.getTpDepartmentid(),eshoporder.getNo());
								if(attr){
									
									try {
										iEshoporderService.updateByPrimaryKeySelective(eshoporder);
										System.out.println("更新订单成功");
									} catch (Exception ex) {
										ex.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("订单更新异常："+ex.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
									
									try {
										mallService.updateorder(eshoporder,vip,useamount,usepoint);
									} catch(Exception ec){
										ec.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("计算返利异常："+ec.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
									
									try {
										BigDecimal PurchasedAmount = vip.getPurchasedamount();
										if(PurchasedAmount==null){
											PurchasedAmount = BigDecimal.ZERO;
										}
										PurchasedAmount = PurchasedAmount.add((eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales()));
										vip.setPurchasedamount(PurchasedAmount);
										iVipSevice.updateByPrimaryKeySelective(vip);
										System.out.println("更新VIP资料成功");
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									try {
										String vipname = vip.getVip();
										if(vipname==null || "".equals(vipname)){
											vipname = vip.getLinenickname();
										}
										BigDecimal DiscountMoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
										wechatService.OrderPaySuccessTemplate(vipname,eshoporder.getNo(),String.valueOf(eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(DiscountMoney)),String.valueOf(eshoporder.getEshoporderid()), vip.getWxid());
							
									} catch(Exception exce){
										exce.printStackTrace();
									}
									
									try {
										//会员升级
										Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
										iViptypeService.vipupgrade(newVip);
									} catch(Exception e){
										
									}
									
				        		} 
							} catch(Exception ee) {
								ee.printStackTrace();
							}
			        	}else{
			        		// A paid order (flag 4) whose memo is not yet FINISH gets updateorder
			        		// run again with freshly recomputed deposit and points. The flags and
			        		// pay number are left unchanged, and the order itself is not saved on
			        		// this path.
			        		if(order.getOrderFlag()==4){
			        			if(!order.getBuyerPayMemo().equals("FINISH")){
			        				Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
									Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(),vip,request);
									vip = (Vip)request.getSession().getAttribute("vip");
									BigDecimal useamount = eshoporder.getDepositamount();
									BigDecimal usepoint = eshoporder.getThissalespoint();
									eshoporder.setBuyerPayMemo("SUCCESS");
									eshoporder.setPaymenttype("支付宝支付");
									try {
										mallService.updateorder(eshoporder,vip,useamount,usepoint);
									} catch(Exception ec){
										ec.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("计算返利异常："+ec.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
			        			}
			        		}else{
			        			try {
			        				iEshoporderService.updateByPrimaryKeySelective(order);
								} catch (Exception e) {
									e.printStackTrace();
								}
			        		}
			        		
			        	}
			        	// Acknowledges with "success" for every order state inside this branch,
			        	// including orders that were already processed.
			        	out.println("success");	
			
			        } else if ( trade_status.equals("TRADE_SUCCESS")){
			        	if(order.getOrderFlag()!=4 || order.getBuyerPayMemo()==null){
			        		order.setBuyerPayMemo("SUCCESS");
			        	}
			        	if(order.getOrderFlag()==3 || order.getOrderFlag()==1 ){
			        		Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
							Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(),vip,request);
							vip = (Vip)request.getSession().getAttribute("vip");
							BigDecimal useamount = eshoporder.getDepositamount();
							BigDecimal usepoint = eshoporder.getThissalespoint();
							eshoporder.setPayNo(trade_no);
							eshoporder.setPayTime(new Date());
							eshoporder.setOrderFlag((short) 4);
							eshoporder.setAuditflag((short) 1);//已审核
							eshoporder.setPayFlag(true);
							eshoporder.setBuyerPayMemo("SUCCESS");
							eshoporder.setPaymenttype("支付宝支付");
							
							int buytime = vip.getBuytimes()==null?0:vip.getBuytimes();
							vip.setBuytimes(buytime+1);
							try {
								boolean attr = iBaisonApiService.sendbaisonorder(vip,eshoporder,useamount,usepoint,eshoporder.getTpDepartmentid(),eshoporder.getNo());
								if(attr){
									
									try {
										iEshoporderService.updateByPrimaryKeySelective(eshoporder);
										System.out.println("更新订单成功");
									} catch (Exception ex) {
										ex.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("订单更新异常："+ex.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
									
									try {
										mallService.updateorder(eshoporder,vip,useamount,usepoint);
									} catch(Exception ec){
										ec.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("计算返利异常："+ec.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
									
									try {
										BigDecimal PurchasedAmount = vip.getPurchasedamount();
										if(PurchasedAmount==null){
											PurchasedAmount = BigDecimal.ZERO;
										}
										PurchasedAmount = PurchasedAmount.add((eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales()));
										vip.setPurchasedamount(PurchasedAmount);
										iVipSevice.updateByPrimaryKeySelective(vip);
										System.out.println("更新VIP资料成功");
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									try {
										String vipname = vip.getVip();
										if(vipname==null || "".equals(vipname)){
											vipname = vip.getLinenickname();
										}
										BigDecimal DiscountMoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
										wechatService.OrderPaySuccessTemplate(vipname,eshoporder.getNo(),String.valueOf(eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(DiscountMoney)),String.valueOf(eshoporder.getEshoporderid()), vip.getWxid());
							
									} catch(Exception exce){
										exce.printStackTrace();
									}
									
									try {
										//会员升级
										Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
										iViptypeService.vipupgrade(newVip);
									} catch(Exception e){
										
									}
									
				        		} 
							} catch(Exception ee) {
								ee.printStackTrace();
							}
			        	}else{
			        		if(order.getOrderFlag()==4){
			        			if(!order.getBuyerPayMemo().equals("FINISH")){
			        				Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
									Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(),vip,request);
									vip = (Vip)request.getSession().getAttribute("vip");
									BigDecimal useamount = eshoporder.getDepositamount();
									BigDecimal usepoint = eshoporder.getThissalespoint();
									eshoporder.setBuyerPayMemo("SUCCESS");
									eshoporder.setPaymenttype("支付宝支付");
									try {
										mallService.updateorder(eshoporder,vip,useamount,usepoint);
									} catch(Exception ec){
										ec.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("计算返利异常："+ec.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
			        			}
			        		}else{
			        			try {
			        				iEshoporderService.updateByPrimaryKeySelective(order);
								} catch (Exception e) {
									e.printStackTrace();
								}
			        		}
			        		
			        	}
			        	out.println("success");

			        }
			}
			// Refreshes only when an order was found. orderid is empty otherwise.
			try {
				if(orderid!=null && !"".equals(orderid)){
					myMessageInbound.refreshorder(String.valueOf(orderid));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{//验证失败
        	out.println("fail");
        }
	}
	
	/**
	 * Page Alipay sends the buyer to when they leave without paying; it is the merchant_url built
	 * in alipay. It gives back points and deposit that the order holds (memo value 2) through the
	 * external interface, then redirects to the order list.
	 */
	@RequestMapping( value="/{orderid}/suspend" )
	@ResponseBody
	public ModelAndView merchant(HttpServletRequest request, HttpServletResponse response, @PathVariable String orderid) {
		if(orderid!=null && !orderid.equals("")){
			// A non-numeric path value makes Integer.valueOf throw before any check runs.
			Eshoporder order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			Vip sessionVip = (Vip) request.getSession().getAttribute("vip");
			// Ids are compared as strings so that the types of the two getters do not matter. With
			// no session VIP, or a VIP who does not own the order, the suspend view is returned
			// and nothing changes.
			if(sessionVip==null || !String.valueOf(order.getVipid()).equals(String.valueOf(sessionVip.getVipid()))){
				return new ModelAndView("mall/suspend");
			}
			Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
			vipService.setvipsession(request, vip);
			try {
				WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
				// The refunds run only when an active interface with subsystem "VIP" exists. Any
				// exception inside is printed and the handler still redirects.
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
				List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				if(list.size()>0){
					// compareTo == 1 means strictly positive, so zero points are skipped. On
					// status "1" the points memo is reset to 0 and the order saved, so a second
					// visit does not return the points again.
					if(order.getPaypointmemo()==2 && order.getPaypointnum().compareTo(BigDecimal.ZERO)==1){
						JSONObject jsonObject = baisonApiService.usepoint(vip.getVipno(),order.getNo(),order.getPaypointnum(),"3");
						if(jsonObject!=null){
							String status = jsonObject.getString("status");
							if("1".equals(status)){
								order.setPaypointmemo((byte) 0);
								iEshoporderService.updateByPrimaryKeySelective(order);
							}
						}
					}
					// The deposit memo is cleared in memory before the call, but the order is
					// written only when the response code is "A00006".
					if(order.getPaydepositmemo()==2 && order.getPaydepositnum().compareTo(BigDecimal.ZERO)==1){
						order.setPaydepositmemo((byte) 0);
						JSONObject jsonObject = baisonApiService.useamount(vip.getCode(),String.valueOf(order.getPaydepositnum()),order.getTpDepartmentid());
						if(jsonObject!=null){
							String code = jsonObject.getString("code");
							if("A00006".equals(code)){
								order.setPaydepositmemo((byte) 0);
								iEshoporderService.updateByPrimaryKeySelective(order);
							}
						}
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				if(orderid!=null && !"".equals(orderid)){
					// Refreshes the order and then redirects to the order list with a view-name
					// redirect.
					myMessageInbound.refreshorder(orderid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return new ModelAndView("redirect:/order/orders.html");
		}
		try {
			if(orderid!=null && !"".equals(orderid)){
				myMessageInbound.refreshorder(orderid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ModelAndView("mall/suspend");
	}
	
	/**
	 * 商城订单支付宝支付：no 为支付页的合并单号（_n 之前），按订单号 No 付其中待支付的一张
	 */
	@RequestMapping("alipay")
	@ResponseBody
	public String alipay(HttpServletRequest request, String no) throws Exception {
		// Keeps the part of no before the first underscore, so "C100_2" becomes "C100" and "C100"
		// stays "C100". Only orders of that combined number at flag 3 count, and the first match
		// is the one paid; with none the caller gets "notpay".
		EshoporderExample eshoporderExample = new EshoporderExample();
		eshoporderExample.createCriteria().andComordernoEqualTo(no.indexOf("_") > -1 ? no.substring(0, no.indexOf("_")) : no).andOrderFlagEqualTo((short) 3);
		List<Eshoporder> orders = iEshoporderService.selectByExample(eshoporderExample);
		if (orders.size() == 0) {
			return "notpay";
		}
		//储值、积分抵扣后待支付金额
		Eshoporder eshoporder = iEshoporderService.ordercalculation(orders.get(0).getEshoporderid(), (Vip) request.getSession().getAttribute("vip"), request);
		BigDecimal total_fee = eshoporder.getPayed();
		if (total_fee == null || total_fee.compareTo(BigDecimal.ZERO) <= 0) {
			return "notpay";
		}
		String format = "xml";
		String v = "2.0";
		// A 4-character random value from CommonUtil.getRandom follows the order number, so each
		// attempt gets a new request id while out_trade_no stays the order No.
		String req_id = eshoporder.getNo() + CommonUtil.getRandom(4);
		// Unlike the redirect in callback, these URLs carry no port and rely on the default port
		// of the scheme.
		String notify_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/notify.do";
		String call_back_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/callback.do";
		String merchant_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/" + eshoporder.getEshoporderid() + "/suspend.do";
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("20");
		String partner = "";// 合作者身份（商户）
		String seller_email = "";// 卖家支付宝帐户
		// Reads config kind "20": configno "3" gives the partner and "1" the seller account. If a
		// row is missing, the value stays empty and the request is still sent.
		for (WConfig wConfig : iwConfigService.selectByExample(example)) {
			if ("3".equals(wConfig.getConfigno())) {// 配置编号为3的是 partner
				partner = wConfig.getItemvalue();
			} else if ("1".equals(wConfig.getConfigno())) {// 配置编号为1的是卖家支付宝帐号
				seller_email = wConfig.getItemvalue();
			}
		}
		// The request XML is built by string concatenation, so the values are inserted exactly as
		// they are, without escaping.
		String req_dataToken = "<direct_trade_create_req><notify_url>" + notify_url + "</notify_url><call_back_url>" + call_back_url + "</call_back_url><seller_account_name>" + seller_email
				+ "</seller_account_name><out_trade_no>" + eshoporder.getNo() + "</out_trade_no><subject>微信商城订单</subject><total_fee>" + total_fee + "</total_fee><merchant_url>"
				+ merchant_url + "</merchant_url></direct_trade_create_req>";
		Map<String, String> sParaTempToken = new HashMap<String, String>();
		sParaTempToken.put("service", "alipay.wap.trade.create.direct");
		sParaTempToken.put("partner", partner);
		sParaTempToken.put("_input_charset", "utf-8");
		sParaTempToken.put("sec_id", sign_type);
		sParaTempToken.put("format", format);
		sParaTempToken.put("v", v);
		sParaTempToken.put("req_id", req_id);
		sParaTempToken.put("req_data", req_dataToken);
		// The signature covers the raw req_data XML. Only after signing is req_data replaced by
		// its URL-encoded form for sending, so this order must be kept. A null or empty signature
		// returns "nosign".
		String mysign = iAliService.buildRequestMysign(sParaTempToken, sign_type);
		if (mysign == null || mysign.equals("")) {
			return "nosign";//获取签名失败
		}
		sParaTempToken.put("req_data", URLEncoder.encode(req_dataToken, "utf-8"));
		// POSTs the token request and URL-decodes the response before getRequestToken takes the
		// request_token from it.
		String tokenurl = CommonUtil.gethttpsRequest(AdvancedUtil.buildRequest(sParaTempToken, sign_type, URLEncoder.encode(mysign)), "POST", null);
		String request_token = iAliService.getRequestToken(URLDecoder.decode(tokenurl, "utf-8"), sign_type);
		// Second step: an authAndExecute request carrying the token, with its own signature
		// computed over this map. req_data is not URL-encoded here, and the string from
		// buildRequest is returned to the caller as the response body.
		Map<String, String> sParaTemp = new HashMap<String, String>();
		sParaTemp.put("service", "alipay.wap.auth.authAndExecute");
		sParaTemp.put("partner", partner);
		sParaTemp.put("_input_charset", "utf-8");
		sParaTemp.put("sec_id", sign_type);
		sParaTemp.put("format", format);
		sParaTemp.put("v", v);
		sParaTemp.put("req_data", "<auth_and_execute_req><request_token>" + request_token + "</request_token></auth_and_execute_req>");
		return AdvancedUtil.buildRequest(sParaTemp, sign_type, URLEncoder.encode(iAliService.buildRequestMysign(sParaTemp, sign_type)));
	}

	/**
	 * WeChat Pay notification handler for mall orders. It reads the XML body, checks the signature
	 * and result_code, answers with a return_code XML, and moves the post-payment work for a new
	 * payment to a background thread.
	 */
	@RequestMapping("wxqrcodepay")
	public void wxqrcodepay(HttpServletRequest request,HttpServletResponse response) throws IOException {
		String inputLine = null;
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new InputStreamReader(request.getInputStream(),"UTF-8"));
			while ((inputLine = in.readLine()) != null) {
				stringBuffer.append(inputLine);
			}
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
		System.out.println("\r支付通知消息体：" + stringBuffer.toString() + "\r");
		//判断返回参数
		String result_code = null;
		String out_trade_no = null;
		String transaction_id = null;
        String sign = "";
        // Every root child except sign goes into the sorted map, because createSign is computed
        // over the other fields. The notification is accepted only when the received sign is
        // non-empty and equal to that result.
        SortedMap<String,String> signMap = new TreeMap<String,String>();
        Document doc = null;
        try {
                  doc = AdvancedUtil.xxeRepair(stringBuffer.toString());
        } catch (Exception e1) {
                  e1.printStackTrace();
        }
        
        Iterator iterator = doc.getRootElement().elementIterator();
        while(iterator.hasNext()){
            Element element = (Element) iterator.next();
            if(!"sign".equals(element.getName())){
            	signMap.put(element.getName(), element.getStringValue());
            }else{
            	sign = element.getStringValue();
            }
            if(element.getName().equals("result_code")){
                result_code = element.getStringValue();
            }
            if(element.getName().equals("out_trade_no")){
                out_trade_no = element.getStringValue();
            }
            if(element.getName().equals("transaction_id")){
                transaction_id = element.getStringValue();
            }
        }
        PrintWriter out = response.getWriter();
        response.setContentType("text/xml");
        String signString = wechatService.createSign(signMap);
		//验证签名
        if(sign!=null && !"".equals(sign) && sign.equals(signString)){
    		// A signature match with any result_code other than SUCCESS is answered with FAIL.
    		if(result_code.equals("SUCCESS") ){
    			try{
	            	EshoporderExample example = new EshoporderExample();
					example.createCriteria().andNoEqualTo(out_trade_no);
					List<Eshoporder> orderList = iEshoporderService.selectByExample(example);
					String orderid = "";
					if(orderList.size()>0){
						Eshoporder order = orderList.get(0);
						orderid = String.valueOf(order.getEshoporderid());
						if(order.getOrderFlag()==3 || order.getOrderFlag()==1 ){
							if(!"SUCCESS".equals(order.getBuyerPayMemo()) && !"FINISH".equals(order.getBuyerPayMemo())){
								Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
								Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(),vip,request);
								vip = (Vip)request.getSession().getAttribute("vip");
								eshoporder.getPayed();
								int buytime = vip.getBuytimes()==null?0:vip.getBuytimes();
								vip.setBuytimes(buytime+1);
								eshoporder.setBuyerPayMemo("SUCCESS");
								eshoporder.setOrderFlag((short) 4);
								eshoporder.setAuditflag((short) 1);//已审核
								eshoporder.setPayTime(new Date());
								eshoporder.setPayFlag(true);
								eshoporder.setPaymenttype("微信支付");
								// Keeps an existing pay number and uses the WeChat transaction_id
								// only when none is set.
								if(eshoporder.getPayNo()== null || eshoporder.getPayNo().equals("")) {
									eshoporder.setPayNo(transaction_id);
								}
								try {
									// The SUCCESS acknowledgement is written before the worker
									// starts, and the order is saved only inside the worker. A
									// repeat notification that arrives in between still sees flag
									// 3 or 1, and payingOrders keeps it from starting a second
									// worker.
									out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>");
									// 后续的订单处理在后台线程中执行
									try {
										// The calculateThread is run directly inside a wrapper
										// Runnable instead of being handed to its own Thread. This
										// lets the wrapper's finally remove the number from
										// payingOrders even when run throws.
										calculateThread cThread = new calculateThread();
										cThread.setEshoporder(eshoporder);
										cThread.setVip(vip);
										final String payingNo = out_trade_no;
										if(payingOrders.add(payingNo)){
											Thread t = new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														cThread.run();
													} finally {
														payingOrders.remove(payingNo);
													}
												}
											});
											t.start();
										}
									} catch (Exception ee) {
									}
								} catch (Exception ee) {
									ee.printStackTrace();
									out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[订单处理错误]]></return_msg></xml>");
								}
							}else{
								// With a flag-3 or flag-1 order whose memo is already SUCCESS, the
								// notice is answered "订单已处理" after a refresh. A FINISH memo, like
								// FAIL, gets a FAIL reply.
								if(order.getBuyerPayMemo().equals("SUCCESS")){
									try {
										if(orderid!=null && !"".equals(orderid)){
											myMessageInbound.refreshorder(orderid);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[订单已处理]]></return_msg></xml>");
								}else if(order.getBuyerPayMemo().equals("FAIL")){
									out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[订单处理错误]]></return_msg></xml>");
								}else{
									out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[订单处理错误]]></return_msg></xml>");
								}
							}
						}else{
							// Flag 4 follows the same steps as the Alipay notify handler: unless
							// the memo is FINISH, updateorder runs again without saving the order,
							// and the reply is SUCCESS.
							if(order.getOrderFlag()==4){
								if(!order.getBuyerPayMemo().equals("FINISH")){
			        				Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
									Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(),vip,request);
									vip = (Vip)request.getSession().getAttribute("vip");
									BigDecimal useamount = eshoporder.getDepositamount();
									BigDecimal usepoint = eshoporder.getThissalespoint();
									eshoporder.setBuyerPayMemo("SUCCESS");
									try {
										mallService.updateorder(eshoporder,vip,useamount,usepoint);
									} catch(Exception ec){
										ec.printStackTrace();
										SysLog sysLog = new SysLog();
										sysLog.setMemo("计算返利异常："+ec.getMessage());
										sysLog.setModelname(eshoporder.getEshoporderid().toString());
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
			        			}
								try {
									if(orderid!=null && !"".equals(orderid)){
										myMessageInbound.refreshorder(orderid);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[处理订单成功]]></return_msg></xml>");
							}else{
								try {
									if(orderid!=null && !"".equals(orderid)){
										myMessageInbound.refreshorder(orderid);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[订单已处理]]></return_msg></xml>");
							}
						}
					}else{
						// No order matched the out_trade_no, so FAIL is returned and nothing is
						// refreshed.
						out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[订单不存在]]></return_msg></xml>");
					}
    			}catch(Exception e) {
    				e.printStackTrace();
					out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
                }
    		}else {
				out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
            }
        }else{
			out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
        }
		out.close();
		out = null;
	}
	
	/**
	 * Runs the post-payment steps of a WeChat order payment off the request thread. It is a
	 * non-static inner class, so it uses the controller's injected services. The order and VIP
	 * must be set before run, and it has no session, so the VIP set by the handler is the object
	 * that gets updated.
	 */
	public class calculateThread implements Runnable {
		private Eshoporder eshoporder;
		private Vip vip;
		

		public Eshoporder getEshoporder() {
			return eshoporder;
		}


		public void setEshoporder(Eshoporder eshoporder) {
			this.eshoporder = eshoporder;
		}


		public Vip getVip() {
			return vip;
		}


		public void setVip(Vip vip) {
			this.vip = vip;
		}


		@Override
		public void run() {
			// Null points and deposit become zero here, while the Alipay paths pass them through
			// as they are.
			BigDecimal usepoint = eshoporder.getThissalespoint()==null?BigDecimal.ZERO:eshoporder.getThissalespoint();
			BigDecimal useamount = eshoporder.getDepositamount()==null?BigDecimal.ZERO:eshoporder.getDepositamount();
			// The return value is not checked, so unlike the Alipay paths the order is saved at
			// flag 4 whatever the push reports. If the call throws, run ends here and none of the
			// later steps run.
			iBaisonApiService.sendbaisonorder(vip,eshoporder,useamount,usepoint,eshoporder.getTpDepartmentid(),eshoporder.getNo());
			try {
				iEshoporderService.updateByPrimaryKeySelective(eshoporder);
				System.out.println("更新订单成功");
			} catch (Exception ex) {
				ex.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("订单更新异常："+ex.getMessage());
				sysLog.setModelname(eshoporder.getEshoporderid().toString());
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
			
			try {
				mallService.updateorder(eshoporder,vip,useamount,usepoint);
			} catch(Exception ec){
				ec.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("计算返利异常："+ec.getMessage());
				sysLog.setModelname(eshoporder.getEshoporderid().toString());
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
			
			try {
				// Adds allotsales to the VIP's purchased amount as in the Alipay paths: for
				// example, 100 + 50 saves 150, and null counts as zero on either side.
				BigDecimal PurchasedAmount = vip.getPurchasedamount();
				if(PurchasedAmount==null){
					PurchasedAmount = BigDecimal.ZERO;
				}
				PurchasedAmount = PurchasedAmount.add((eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales()));
				vip.setPurchasedamount(PurchasedAmount);
				iVipSevice.updateByPrimaryKeySelective(vip);
				System.out.println("更新VIP资料成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String vipname = vip.getVip();
				if(vipname==null || "".equals(vipname)){
					vipname = vip.getLinenickname();
				}
				BigDecimal DiscountMoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
				// Here a null postFee is also treated as zero: amountsum 200, postFee null and
				// discount 15 send "185".
				wechatService.OrderPaySuccessTemplate(vipname,eshoporder.getNo(),String.valueOf(eshoporder.getAmountsum().add( eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee() ).subtract(DiscountMoney)),String.valueOf(eshoporder.getEshoporderid()), vip.getWxid());
	
			} catch(Exception exce){
				exce.printStackTrace();
			}
			
			try {
				//会员升级
				Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
				iViptypeService.vipupgrade(newVip);
			} catch(Exception e){
				
			}
			
			try {
			
				// The refresh is the last step, so it runs only after all earlier steps have
				// finished or failed.
				myMessageInbound.refreshorder(String.valueOf(eshoporder.getEshoporderid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * WeChat Pay notification for gift-card purchases. Parsing and signature checking match
	 * wxqrcodepay, but the card is activated by a new giftcardThread and SUCCESS is written right
	 * after the thread starts. There is no payingOrders check, so repeat notifications each start
	 * a thread, and the status-0 test in giftcardThread is what stops a second activation.
	 */
	@RequestMapping("/giftcard/wxqrcodepay")
	public void wxqrcodepay_gift(HttpServletRequest request,HttpServletResponse response) throws IOException {
		String inputLine = null;
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new InputStreamReader(request.getInputStream(),"UTF-8"));
			while ((inputLine = in.readLine()) != null) {
				stringBuffer.append(inputLine);
			}
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }

		System.out.println("\r支付通知消息体：" + stringBuffer.toString() + "\r");
		//判断返回参数
		String result_code = null;
		String out_trade_no = null;
		String transaction_id = null;
        String sign = "";
        SortedMap<String,String> signMap = new TreeMap<String,String>();
        Document doc = null;
        try {
                  doc = AdvancedUtil.xxeRepair(stringBuffer.toString());
        } catch (Exception e1) {
                  e1.printStackTrace();
        }
        
        Iterator iterator = doc.getRootElement().elementIterator();
        while(iterator.hasNext()){
            Element element = (Element) iterator.next();
            if(!"sign".equals(element.getName())){
            	signMap.put(element.getName(), element.getStringValue());
            }else{
            	sign = element.getStringValue();
            }
            if(element.getName().equals("result_code")){
                result_code = element.getStringValue();
            }
            if(element.getName().equals("out_trade_no")){
                out_trade_no = element.getStringValue();
            }
            if(element.getName().equals("transaction_id")){
                transaction_id = element.getStringValue();
            }
        }
        PrintWriter out = response.getWriter();
        response.setContentType("text/xml");
        String signString = wechatService.createSign(signMap);
		//验证签名
        if(sign!=null && !"".equals(sign) && sign.equals(signString)){
    		if(result_code.equals("SUCCESS") ){
				try {
					giftcardThread gThread = new giftcardThread();
					// out_trade_no, including any suffix after "_", becomes the card code, and
					// transaction_id becomes the pay number.
					gThread.setCardcode(out_trade_no);
					gThread.setPayno(transaction_id);
					Thread t = new Thread(gThread);
					t.start();
					out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>");
				} catch (Exception e) {
					e.printStackTrace();
					out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
				}
    		}else {
				out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
            }
        }else{
			out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
        }
		out.close();
		out = null;
	}
	
	/**
	 * Activates a paid gift card off the request thread. cardcode and payno must be set before
	 * run, and every failure, including a missing card record, ends up in SysLog under the card
	 * code.
	 */
	public class giftcardThread implements Runnable {
		private String cardcode;
		private String payno;

		public String getCardcode() {
			return cardcode;
		}

		public void setCardcode(String cardcode) {
			this.cardcode = cardcode;
		}

		
		public String getPayno() {
			return payno;
		}

		public void setPayno(String payno) {
			this.payno = payno;
		}

		@Override
		public void run() {
			try {
				// The primary key is the part before the first underscore, so "G100_3" looks up
				// "G100". The full card code, suffix included, is stored as wxpayno.
				String cardno = cardcode;
				if(cardno.indexOf("_")>-1) {
					cardno = cardno.substring(0, cardno.indexOf("_"));
				}
				WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardno);
				// Only a record still at status 0 is activated and set to 1. A repeat notification
				// for an activated card skips to the refresh.
				if(wGiftcardvip.getStatus()==0){
					Date date = new Date();
					wGiftcardvip.setWxpayno(cardcode);
					// The prepay employee and VIP become the actual seller and owner. paytype 0
					// marks a WeChat purchase; the Alipay gift-card paths set 1.
					wGiftcardvip.setEmployeeid(wGiftcardvip.getPrepayemployee());
					wGiftcardvip.setVipid(wGiftcardvip.getPrepayvip());
					wGiftcardvip.setPaytype((byte) 0);
					wGiftcardvip.setBuytime(date);
					wGiftcardvip.setStatus((byte) 1);
					wGiftcardvip.setPayno(payno);
					WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
					
					BigDecimal reward = BigDecimal.ZERO;
					// rewardcoupon runs before the record is saved because it also sets recomvipid
					// on the same object, and that value should be part of the update below.
					reward = rewardcoupon(wGiftcard,wGiftcardvip,date);
					wGiftcardvip.setGainvalue(reward);
					iwGiftcardvipService.updateByPrimaryKeySelective(wGiftcardvip);
					
					// A null send count is treated as 0 and incremented, so null becomes 1 and 7
					// becomes 8.
					Integer sendnum = wGiftcard.getSendnum()==null?0:wGiftcard.getSendnum().intValue();
					wGiftcard.setSendnum(sendnum+1);
					iwGiftCardService.updateByPrimaryKeySelective(wGiftcard);
					//礼品卡升级
					iwGiftCardService.upgradetype(wGiftcardvip.getVipid(),wGiftcard.getViptype());
				}
				try {
					// Refreshes by the record's own giftcardno, for both newly activated and
					// already-active cards.
					myMessageInbound.refreshgiftcard(wGiftcardvip.getGiftcardno());
				} catch(Exception ex){
					ex.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("礼品卡销售微信异步调用异常："+e.getMessage());
				sysLog.setModelname(cardcode);
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		}
		
		
	}
	
	/**
	 * Alipay return for gift-card purchases. After verification it activates the card inline the
	 * same way giftcardThread does (paytype 1, no payno and no type upgrade), then logs the VIP in
	 * and redirects to the coupons page. When verification fails, only a console line is written
	 * and there is no redirect.
	 */
	@RequestMapping(value="/giftcard/callback", method ={ RequestMethod.GET } )
	public void callback_giftcard(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		Map requestParams = request.getParameterMap();
		// Joins multi-valued parameters with commas and re-decodes them from ISO-8859-1 to UTF-8,
		// as in callback.
		for (Iterator iter = requestParams.keySet().iterator(); iter.hasNext();) {
		  String name = (String) iter.next();
		  String[] values = (String[]) requestParams.get(name);
		  String valueStr = "";
		  for (int i = 0; i < values.length; i++) {
		    valueStr = (i == values.length - 1) ? valueStr + values[i]
		      : valueStr + values[i] + ",";
		  }
		//乱码解决，这段代码在出现乱码时使用
		try {
			valueStr = new String(valueStr.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		  params.put(name, valueStr);
		}
		//商户订单号
		String out_trade_no = "";
		//支付宝交易号
		String trade_no = "";
		
		try {
			out_trade_no = new String(request.getParameter("out_trade_no").getBytes("ISO-8859-1"),"UTF-8");
			trade_no = new String(request.getParameter("trade_no").getBytes("ISO-8859-1"),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		boolean verify_result = iAliService.verifyReturn(params);
		
		if(verify_result){
			// out_trade_no is used as the key as it stands, with no underscore stripping, unlike
			// giftcardThread.
			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(out_trade_no);
			if(wGiftcardvip.getStatus()==0){
				Date date = new Date();
				wGiftcardvip.setWxpayno(trade_no);
				wGiftcardvip.setEmployeeid(wGiftcardvip.getPrepayemployee());
				wGiftcardvip.setVipid(wGiftcardvip.getPrepayvip());
				wGiftcardvip.setPaytype((byte) 1);
				wGiftcardvip.setBuytime(date);
				wGiftcardvip.setStatus((byte) 1);
				WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
				BigDecimal reward = BigDecimal.ZERO;
				reward = rewardcoupon(wGiftcard,wGiftcardvip,date);
				wGiftcardvip.setGainvalue(reward);
				iwGiftcardvipService.updateByPrimaryKeySelective(wGiftcardvip);
				Integer sendnum = wGiftcard.getSendnum()==null?0:wGiftcard.getSendnum().intValue();
				wGiftcard.setSendnum(sendnum+1);
				iwGiftCardService.updateByPrimaryKeySelective(wGiftcard);
			}
			
			try {
				myMessageInbound.refreshgiftcard(out_trade_no);
			} catch(Exception ex){
				ex.printStackTrace();
			}
			
			// Logs in the card's VIP, whose id was set from the prepay VIP when the card was
			// activated, before the coupons page loads.
			Vip vip = iVipSevice.selectByPrimaryKey(wGiftcardvip.getVipid());
			vipService.setvipsession(request, vip);
			
			String url = request.getScheme()+"://"+request.getServerName()
			+":"
			+request.getServerPort()
			+request.getContextPath() 
			+"/vipticket/mycoupons.html";
			response.sendRedirect(url);
		}else{
			System.out.println("验证失败");
		}
		
	}

	/**
	 * Alipay notification for gift-card purchases. It decrypts, parses and verifies like notify,
	 * activates a status-0 card inline with paytype 1, and answers "success" or "fail".
	 */
	@RequestMapping(value="/giftcard/notify", method ={ RequestMethod.POST } )
	public void notify_giftcard(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		
		Map requestParams = request.getParameterMap();
		// Multi-valued parameters are joined with commas without re-decoding, as in notify.
		for (Iterator iter = requestParams.keySet().iterator(); iter.hasNext();) {
		  String name = (String) iter.next();
		  String[] values = (String[]) requestParams.get(name);
		  String valueStr = "";
		  for (int i = 0; i < values.length; i++) {
		    valueStr = (i == values.length - 1) ? valueStr + values[i]
		      : valueStr + values[i] + ",";
		  }
		  params.put(name, valueStr);
		}
		if(sign_type.equals("0001")){
			WConfigExample example = new WConfigExample();
			example.createCriteria().andKindEqualTo("20")
			.andConfignoEqualTo("4");
			List<WConfig> list = iwConfigService.selectByExample(example);
			String private_key = list.get(0).getItemvalue();
			params = CommonUtil.decrypt(params, private_key);
		}
		
		//解析params里面的notify_data返回参数
		Document doc_notify_data = null;
		try {
			doc_notify_data = AdvancedUtil.xxeRepair(params.get("notify_data"));
		} catch (Exception e) {
		}
		
		String out_trade_no ="";
		String trade_no = "";
		
		// Only out_trade_no and trade_no are read. trade_status is not checked, so any verified
		// notice for a status-0 card activates it.
		Iterator iterator = doc_notify_data.getRootElement().elementIterator();
        while(iterator.hasNext()){
            Element element = (Element) iterator.next();
            if(element.getName().equals("out_trade_no")){
                out_trade_no = element.getStringValue();
            }else if(element.getName().equals("trade_no")){
            	trade_no = element.getStringValue();
            }
        }
        
        PrintWriter out = response.getWriter();
        
        
        if(iAliService.verifyNotify(params)){
        
        	
        	WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(out_trade_no);
        	
        	if(wGiftcardvip.getStatus()==0){
        		Date date = new Date();
        		wGiftcardvip.setWxpayno(trade_no);
        		wGiftcardvip.setEmployeeid(wGiftcardvip.getPrepayemployee());
        		wGiftcardvip.setVipid(wGiftcardvip.getPrepayvip());
        		wGiftcardvip.setPaytype((byte) 1);
        		wGiftcardvip.setBuytime(date);
        		wGiftcardvip.setStatus((byte) 1);
        		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
        		BigDecimal reward = BigDecimal.ZERO;
        		reward = rewardcoupon(wGiftcard,wGiftcardvip,date);
        		wGiftcardvip.setGainvalue(reward);
        		iwGiftcardvipService.updateByPrimaryKeySelective(wGiftcardvip);
        		Integer sendnum = wGiftcard.getSendnum()==null?0:wGiftcard.getSendnum().intValue();
				wGiftcard.setSendnum(sendnum+1);
				iwGiftCardService.updateByPrimaryKeySelective(wGiftcard);
        	}
        	
			try {
				myMessageInbound.refreshgiftcard(out_trade_no);
			} catch(Exception ex){
				ex.printStackTrace();
			}
			out.println("success");
        }else{//验证失败
        	out.println("fail");
        }
	}
	
	/**
	 * Page shown when a gift-card buyer leaves Alipay. After checking that the session VIP is the
	 * card's prepay VIP, it only refreshes the card and redirects to the coupons page; it makes no
	 * refund calls.
	 */
	@RequestMapping( value="/giftcard/{cardcode}/suspend" )
	@ResponseBody
	public ModelAndView suspend_giftcard(HttpServletRequest request, HttpServletResponse response, @PathVariable String cardcode) {
		if(cardcode!=null && !"".equals(cardcode)){
			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
			Vip sessionVip = (Vip) request.getSession().getAttribute("vip");
			// Ownership is checked against the prepay VIP because vipid is set only on activation.
			// Without a matching session VIP, the plain suspend view is returned.
			if(sessionVip==null || !String.valueOf(wGiftcardvip.getPrepayvip()).equals(String.valueOf(sessionVip.getVipid()))){
				return new ModelAndView("mall/suspend");
			}
        	Vip vip = iVipSevice.selectByPrimaryKey(wGiftcardvip.getPrepayvip());
			vipService.setvipsession(request, vip);
			try {
				
				myMessageInbound.refreshgiftcard(cardcode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return new ModelAndView("redirect:/vipticket/mycoupons.html");
		}
		return new ModelAndView("mall/suspend");
	}
	
	/**
	 * Picks which of the card's three reward tickets to grant from how many cards of this
	 * giftcardid the VIP holds. count starts at 1 for the current card and adds one for each other
	 * record, so a VIP with two earlier cards gets count 3 and the third ticket. Any exception is
	 * printed and the reward returned is zero.
	 */
	public BigDecimal rewardcoupon(WGiftcard wGiftcard,WGiftcardvip wGiftcardvip,Date date){
		BigDecimal reward = BigDecimal.ZERO;
		try {
			Long first = wGiftcard.getFirstshareid();
			Long second = wGiftcard.getSecondshareid();
			Long third = wGiftcard.getThirdshareid();
			//查询购买了该礼品卡的人数
			WGiftcardvipExample example = new WGiftcardvipExample();
			example.createCriteria().andGiftcardidEqualTo(wGiftcard.getGiftcardid())
			.andVipidEqualTo(wGiftcardvip.getVipid());
			List<WGiftcardvip> list = iwGiftcardvipService.selectByExample(example);
			int count = 1;
			for(WGiftcardvip item : list){
				// Records with the same giftcardno are not counted, so the current card is counted
				// only once whether or not its row already shows this vipid.
				if(!item.getGiftcardno().equals(wGiftcardvip.getGiftcardno())){
					count++;
				}
			}
			if(count==1){
				// A missing ticket id for the chosen tier grants nothing and leaves reward at
				// zero. Otherwise recomvipid is set to the buyer.
				if(first!=null){
					reward = sendVipTicket(first,wGiftcardvip.getVipid(), date);
					wGiftcardvip.setRecomvipid(wGiftcardvip.getVipid());
				}
			} else if(count==2){
				if(second!=null){
					reward = sendVipTicket(second,wGiftcardvip.getVipid(), date);
					wGiftcardvip.setRecomvipid(wGiftcardvip.getVipid());
				}
			} else{
				if(third!=null){
					reward = sendVipTicket(third,wGiftcardvip.getVipid(), date);
					wGiftcardvip.setRecomvipid(wGiftcardvip.getVipid());
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return reward;
	}
	
	/**
	 * Issues one coupon of the given ticket type to the VIP, valid from date for one calendar
	 * year, and returns its face value as a whole number. How the coupon number is obtained
	 * depends on the active interface subsystem.
	 */
	public BigDecimal sendVipTicket(Long ticketid,String vipid,Date date){
		BigDecimal reward = BigDecimal.ZERO;
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.YEAR, 1);
		Date nextyear = ca.getTime();
		WTicket wTicket = iwTicketService.selectByPrimaryKey(ticketid);
		Vip vip = iVipSevice.selectByPrimaryKey(vipid);
		// The ticket's sendout count is raised and saved before the coupon is issued. Only the
		// "VIP" branch lowers it again, when the external call returns null.
		wTicket.setSendout(wTicket.getSendout()+1);
		iwTicketService.updateByPrimaryKeySelective(wTicket);
		String ticketno = "";
		WVipticket wVipticket = new WVipticket();
		
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		// Of the active interfaces, the last one in list order whose subsystem is "VIP", "REGENT"
		// or "Zhx" wins. If none match, interfaceout stays a new empty object, no branch issues a
		// coupon, and the face value is still returned at the end.
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if(interfaceouts.size()>0){
			WInterfaceout interfaceout = new WInterfaceout();
			for(int i=0;i<interfaceouts.size();i++){
				if("VIP".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
			}
			
			// "REGENT": the coupon number is generated locally, stored, and then sent to the other
			// data source through sendRegentCoupon.
			if("REGENT".equals(interfaceout.getSubsystem())){
				
				boolean result = true;
				//生产优惠券卡号
				while(result){
					//生成规则：首位非零
					ticketno = String.valueOf(ThreadLocalRandom.current().nextInt(8)+1)+String.valueOf(ThreadLocalRandom.current().nextInt( 999999999 ));
					wVipticket = iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
					if(wVipticket==null){
						result = false;
					}
				}
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(wTicket.getTicketid());
				wVipticket.setGettime(new Date());
				wVipticket.setStatus((byte) 0);
				wVipticket.setBegintime(date);
				wVipticket.setEndtime(nextyear);
				iwVipTicketService.insertSelective(wVipticket);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String enddate = sdf.format(nextyear);
				String CustLst = "";
				// useshop 1 sends "全部". Otherwise the codes of the ticket's departments are joined
				// with commas, skipping empty codes, and the leading comma is cut, so ",A01,B02"
				// becomes "A01,B02".
				if(wTicket.getUseshop()==1){
					CustLst = "全部";
				}else {
					WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
					wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
					List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
					for(int i=0;i<wTicketdeptslist.size();i++){
						Department department = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
						if(department!=null && department.getCode()!=null && !"".equals(department.getCode())){
				    		CustLst = CustLst + "," + department.getCode();
				    	}
					}
					if(CustLst!=null && !"".equals(CustLst)){
						CustLst = CustLst.substring(1,CustLst.length());
					}
				}
				String SendCust = "";
				// Config row 30 holds a department id; that department's code becomes SendCust, or
				// it stays empty when any part is missing.
				WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 30);
				if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue())){
					Department department = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
					if(department!=null && department.getCode()!=null && !"".equals(department.getCode())){
						SendCust = department.getCode();
					}
				}
				
				// The face value is truncated to an int before sending, so 50.80 is sent as 50,
				// the same truncation used for the returned reward.
				sendRegentCoupon(vip.getVipno(),ticketno,new BigDecimal(wTicket.getParvalue().intValue()),enddate,CustLst,SendCust,"");
				
			}else if("VIP".equals(interfaceout.getSubsystem())){
				// "VIP": the coupon comes from the external crm/coupon/get call, with the ticket's
				// own ticketno as record_code. On a null response the sendout increment is undone
				// and zero is returned, with no local coupon row.
				JSONObject jsonObject = getcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
				if(jsonObject==null){
					wTicket.setSendout(wTicket.getSendout()-1);
					iwTicketService.updateByPrimaryKeySelective(wTicket);
					return reward;
				}
				// data.coupon_code from the response becomes the local ticket number; Long.valueOf
				// throws if it is not numeric.
				ticketno = jsonObject.getJSONObject("data").getString("coupon_code").toString();
				
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(wTicket.getTicketid());
				wVipticket.setGettime(new Date());
				wVipticket.setStatus((byte) 0);
				wVipticket.setEmployeeid("");
				wVipticket.setBegintime(date);
				wVipticket.setEndtime(nextyear);
				iwVipTicketService.insertSelective(wVipticket);
			}else if("Zhx".equals(interfaceout.getSubsystem())){
				
				// "Zhx": the number is generated locally the same way and only stored, with
				// nothing sent elsewhere.
				boolean result = true;
				//生产优惠券卡号
				while(result){
					//生成规则：首位非零
					ticketno = String.valueOf(ThreadLocalRandom.current().nextInt(8)+1)+String.valueOf(ThreadLocalRandom.current().nextInt( 999999999 ));
					wVipticket = iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
					if(wVipticket==null){
						result = false;
					}
				}
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(wTicket.getTicketid());
				wVipticket.setGettime(new Date());
				wVipticket.setStatus((byte) 0);
				wVipticket.setBegintime(date);
				wVipticket.setEndtime(nextyear);
				iwVipTicketService.insertSelective(wVipticket);
			
			}
		}else{
			//生成卡号
			boolean result = true;
			//生产优惠券卡号
			while(result){
				//生成规则：首位非零
				ticketno = String.valueOf(ThreadLocalRandom.current().nextInt(8)+1)+String.valueOf(ThreadLocalRandom.current().nextInt( 999999999 ));
				// No active interface at all: a local number is generated and stored, as in the
				// "Zhx" branch.
				wVipticket = iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
				if(wVipticket==null){
					result = false;
				}
			}
			wVipticket = new WVipticket();
			wVipticket.setTicketno(Long.valueOf(ticketno));
			wVipticket.setVipid(vip.getVipid());
			wVipticket.setTicketid(wTicket.getTicketid());
			wVipticket.setGettime(new Date());
			wVipticket.setStatus((byte) 0);
			wVipticket.setBegintime(date);
			wVipticket.setEndtime(nextyear);
			iwVipTicketService.insertSelective(wVipticket);
		}

		// The reward is the ticket's face value truncated to an int. It is stored by the callers
		// as the card's gainvalue.
		reward = new BigDecimal(wTicket.getParvalue().intValue());

		return reward;
	}
	
	/**
	 * Requests a coupon for a customer from the interface's endpoint. Only an interfacesup of
	 * "Retail" makes the call; any other value, an error or a response without "status" returns
	 * null.
	 */
	public JSONObject getcoupon(String customer_code,String record_code,WInterfaceout interfaceout){
		JSONObject jsonObject = null;
		try {
			if("Retail".equals(interfaceout.getInterfacesup())){
				String app_act = "crm/coupon/get";
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				long time = new Date().getTime();
				String sign = "";
				
				// The comparator gives the same ascending order as natural String order, so the
				// signing string lists the fields as customer_code, key, record_code, timestamp.
				Map<String, String> map = new TreeMap<String, String>(
				new Comparator<String>() {
				 @Override
				 public int compare(String obj1, String obj2) {
					
					return obj1.compareTo(obj2);
				 }
				});
				
				map.put("timestamp", String.valueOf(time));
				map.put("key", app_key);
				map.put("customer_code", customer_code);
				map.put("record_code", record_code);
				
				// Each key is followed directly by its value. For key "k", customer "c1", record
				// "r1" and timestamp "5" this gives "customer_codec1keykrecord_coder1timestamp5",
				// which md5_3 then hashes wrapped as app_key + string + app_secret.
				for (Map.Entry<String, String> entry : map.entrySet()) {
				 sign = sign + entry.getKey()+entry.getValue();
				}
				
				sign = new FunctionTextMd5().md5_3(app_key+sign+app_secret);
				
				// All parameters travel in the query string, appended without URL encoding.
				url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&record_code="+record_code;
				InputStream in = null;
				try {
					String ret ="";
					URL urllink = new URL(url);
		            URLConnection uc = urllink.openConnection();
		            // setDoOutput together with the empty write sends the request as a POST with
		            // an empty body.
		            uc.setDoOutput(true);
		            OutputStream raw = uc.getOutputStream();
		            OutputStream buf = new BufferedOutputStream(raw);
		            OutputStreamWriter out = new OutputStreamWriter(buf, "utf-8");
		            out.write("");
		            out.flush();
		            out.close();
		            
		            in = uc.getInputStream();
		            in = new BufferedInputStream(in);
		            // The response is read one char at a time with the platform default charset.
		            Reader r = new InputStreamReader(in);
		            int c;
		            while ((c = r.read()) != -1) {
		                ret += (char) c;
		            }
		            in.close();
		            
		            jsonObject = JSONObject.fromObject(ret.toString());
		            // getString throws when "status" is absent, and the catch then returns null;
		            // callers treat null as failure.
		            jsonObject.getString("status");
				} catch(Exception e){
					e.printStackTrace();
					jsonObject = null;
				} finally {
					if(in!=null){
						try {
							in.close();
						} catch(IOException ex){
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Inserts the coupon through dbUtil after switching the data-source key to "dataSource3". The
	 * key is set back to "dataSource" on both success and exception, so later calls on this thread
	 * use the default source again. Exceptions are printed and not passed to the caller.
	 */
	public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark){
		try {
			MultipleDataSource.setDataSourceKey("dataSource3");
			dbUtil.fx_VIPTicket_add(vipno,ticketno,Parvalue,EndDate,CustLst,SendCust,Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		}catch(Exception e){
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
	}
	
}
