/*
 * Issues member coupons from ticket templates and serves ticket, goods, shop and grant listings,
 * mostly by delegating to the ticket mapper's named queries. couponsend is the core: it reads the
 * active outbound interface rows and picks one by subsystem code. For each requested copy it
 * either generates a unique ten-digit coupon number or takes the one a partner returns. It then
 * pushes the coupon to an external retail API, a secondary database routine or a partner API, and
 * stores a member ticket row. The helpers below build the signed requests, HTTP calls and
 * data-source switch those branches use, and after issuing, the template's sendout counter is
 * reset to the stored row count.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WTicketdeptMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.PagingView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name WTicketService; every collaborator is field-injected, and the
 * only other field is the shared random source.
 */
@Service("WTicketService")
public class WTicketService implements IWTicketService {

	@Autowired
	WTicketMapper wTicketMapper;

	@Autowired
	WVipticketMapper wVipticketMapper;

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	SysLogMapper sysLogMapper;

	@Autowired
	WTicketdeptMapper wTicketdeptMapper;
	
	@Autowired
	DepartmentMapper departmentMapper;

	@Autowired
	WConfigMapper wConfigMapper;

	/**
	 * Runs the stored coupon routine that sendRegentCoupon calls after switching data sources.
	 */
	@Autowired
	DBUtil dbUtil;
	
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * Shared random source for coupon numbers; each generation loop draws a leading digit from 1
	 * to 8, so a number never starts with zero and keeps all ten digits when parsed as a Long.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 数量
	 */           
	@Override
	public int countByExample(WTicketExample example) {
		return wTicketMapper.countByExample(example); 
	}

	/**
	 * 通过主键删除
	 */ 
	@Override
	public int deleteByPrimaryKey(Long ticketid) {
		return wTicketMapper.deleteByPrimaryKey(ticketid);
	}

	/**
	 * 插入
	 */ 
	@Override
	public int insert(WTicket record) {
		return wTicketMapper.insert(record);
	}

	/**
	 * 选择性插入
	 */ 
	@Override
	public int insertSelective(WTicket record) {
		return wTicketMapper.insertSelective(record);
	}

	/**
	 * 根据条件查询列表
	 */ 
	@Override
	public List<WTicket> selectByExample(WTicketExample example) {
		return wTicketMapper.selectByExample(example);
	}

	/**
	 * 通过id查询
	 */ 
	@Override
	public WTicket selectByPrimaryKey(Long ticketid) {
		return wTicketMapper.selectByPrimaryKey(ticketid);
	}

	/**
	 * 根据ID选择性更新
	 */ 
	@Override
	public int updateByPrimaryKeySelective(WTicket record) {
		return wTicketMapper.updateByPrimaryKeySelective(record);
	}

	/**
	 * 根据ID更新
	 */ 
	@Override
	public int updateByPrimaryKey(WTicket record) {
		return wTicketMapper.updateByPrimaryKey(record);
	}

	/**
	 * 方法描述：代金券列表(分页)
	 */
	@Override
	public HashMap<String, Object> wTicketlist(String departmentid,String status,String tickettype,int pageno, int pagesize) {
		// The same map first carries the query parameters, including the PagingView, and is then
		// cleared and refilled with the result list and that same PagingView object, so callers
		// read paging data from the object the mapper received.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("departmentid", departmentid);
		map.put("status", status);
		map.put("tickettype", tickettype);
		map.put("page", pv);
		// 更新优惠券的发放与使用统计
		wVipticketMapper.updateTicketSendAndUseds(pageno * pagesize, pagesize);
		List<LinkedHashMap<String, Object>> wTickets = wTicketMapper.wTicketlist(map);
		
		map.clear();
		map.put("wTickets", wTickets);
		map.put("page", pv);

		return map;
	}

	/**
	 * 方法描述：获取订单需要的代金券面值
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getTicketvalue(String eshoporderid) {
		return wTicketMapper.getTicketvalue(eshoporderid);
	}

	/**
	 * 方法描述：根据店铺ID查询优惠券统计列表
	 */
	@Override
	public List<LinkedHashMap<String, Object>> sendcoupon(String departmentid) {
		return wTicketMapper.sendcoupon(departmentid);
	}

	/**
	 * 方法描述：根据手机号和店铺ID查询优惠券使用列表
	 */
	@Override
	public List<LinkedHashMap<String, Object>> usedcoupon(String mobilephone, String departmentid) {
		return wTicketMapper.usedcoupon(mobilephone,departmentid);
	}

	/**
	 * 方法描述：获取优惠券明细
	 */
	@Override
	public List<LinkedHashMap<String, Object>> couponrecord(String ticketid,String mobilephone) {
		return wTicketMapper.couponrecord(ticketid,mobilephone);
	}

	/**
	 * 方法描述： 会员发券
	 */
	@Override
	public void couponsend(Vip vip, Long ticketid,String EmployeeID,int number) {

		// The template is loaded once and reused for every copy; its begin and end times,
		// effectiveday, parvalue, minconsumption and shop scope drive every branch below.
		WTicket wTicket = wTicketMapper.selectByPrimaryKey(ticketid);
		WVipticket wVipticket = null;
		String ticketno = "";
		// now is taken once, so in the Zhx and fallback branches every copy gets the same gettime,
		// while the other branches take a fresh date per copy.
		Date now = new Date();

		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		// Only active rows are considered; an empty list sends every copy through the local-only
		// branch at the end.
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// Each iteration issues at most one coupon; a copy the remote side refuses is skipped and
		// the loop carries on with the next.
		for(int i = 0;i < number;i++) {
			wVipticket = new WVipticket();
			if(interfaceouts.size() > 0){
				WInterfaceout interfaceout = new WInterfaceout();
				// When several active rows match, the last matching one in list order wins; if
				// none has subsystem VIP, REGENT or Zhx, the placeholder stays empty, no branch
				// below matches and that copy issues nothing.
				for(int j = 0;j < interfaceouts.size();j++) {
					if("VIP".equals(interfaceouts.get(j).getSubsystem())){
						interfaceout = interfaceouts.get(j);
					}
					if("REGENT".equals(interfaceouts.get(j).getSubsystem())){
						interfaceout = interfaceouts.get(j);
					}
					if("Zhx".equals(interfaceouts.get(j).getSubsystem())){
						interfaceout = interfaceouts.get(j);
					}
				}
				// REGENT with a non-empty URL, key and password uses the remote retail API; REGENT
				// missing any of them falls to the database-routine branch further down.
				if(interfaceout != null && "REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup())
						&& interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword())){

					boolean result = true;
					// Builds candidate numbers until one is absent from the local table and the
					// remote lookup does not answer code 1; a null lookup reply also ends the
					// loop. Example: leading digit 3 and random part 4521 padded to 000004521 give
					// 3000004521.
					while(result) {
						String one = String.valueOf(RANDOM.nextInt(8) + 1);
						String two = String.valueOf(RANDOM.nextInt(999999999));
						if(two.length() < 9) {
							// Left-pads the random part to nine digits so every number is exactly
							// ten digits long.
							for(int j = 0, n = 9 - two.length();j < n;j++ ){
								two = "0" +two;
							}
						}
						ticketno = one + two;
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket == null){
							// 查询券号在接口端是否已存在
                            JSONObject jObject = iMyRegentApiService.getVipCoupon(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(),vip.getVipno(),ticketno,"1","20");
                            if(jObject != null){
                            	String code = jObject.getString("code");
                                if(!"1".equals(code)){
                                    result = false;
                                }
                            }else{
                                result = false;
                            }

						}
					}

					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String enddate = sdf.format(wTicket.getEndtime());
					String begindate = sdf.format(wTicket.getBegintime());
					String today = sdf.format(date);
					JSONArray jsonArray =new JSONArray();
					// A non-zero effectiveday replaces the template window with a rolling one: the
					// start is the template begin time if that is still ahead, otherwise now, and
					// the end is that start plus effectiveday days. With begin five days ahead and
					// effectiveday 30, the coupon ends 35 days from now.
					if(wTicket.getEffectiveday() != 0){
						Calendar c = Calendar.getInstance();
						if(date.getTime() < wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							begindate = sdf.format(wTicket.getBegintime());
						}else{
							begindate = sdf.format(date);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						enddate= sdf.format(c.getTime());
					}
					// When useshop is not 1 the coupon is limited to the stores linked to the
					// template; each linked department with a non-empty code becomes one
					// customer_ID entry.
					if(wTicket.getUseshop() != 1){
						WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
						wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
						List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
						for(int ii = 0;ii < wTicketdeptslist.size();ii ++){
							Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(ii).getDepartmentid());
							if(department != null && department.getCode() != null && !"".equals(department.getCode())){
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("customer_ID" ,department.getCode());
								jsonArray.add(jsonObject);
							}
						}
					}
					// With no usable store code the list still carries one entry with an empty
					// customer_ID, so the request never sends an empty store list.
					if(jsonArray == null || jsonArray.size() < 1){
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("customer_ID" ,"");
						jsonArray.add(jsonObject);
					}



					// The payment id defaults to C; when the remote payment list answers flag 1,
					// the last payment whose name contains 券 supplies it instead.
					String paymentID = "C";
                    JSONObject jObject = getRetailPayment(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword());
                    if(jObject != null){
                        String flag1 = jObject.getString("flag");
                        if("1".equals(flag1)){
                            net.sf.json.JSONArray data1 = jObject.getJSONArray("data");
                            if(data1 != null && data1.size() > 0){
                                for(int ii = 0;ii < data1.size();ii++){
                                    JSONObject jsonObject2 = data1.getJSONObject(ii);
                                    String paymentName = jsonObject2.getString("paymentName");
                                    if(paymentName.indexOf("券") > -1){
                                        paymentID = jsonObject2.getString("paymentID");
                                    }
                                }
                            }
                        }
                    }

					// The issuing store code has a fixed default, replaced by the code of the
					// department whose id (trimmed) is held in config row 30 when both the row and
					// the department exist.
					String SendCardCust = "OTWX001";
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
					if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())){
						Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
						if(department != null ){
							SendCardCust = department.getCode();
						}
					}
					// A null minimum consumption is sent as a lower limit of 0; otherwise only its
					// integer part is sent.
					Integer LowerLimit = wTicket.getMinconsumption() == null ? 0 : wTicket.getMinconsumption().intValue();
					JSONObject jsonObject = AddTokenCoil(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(),ticketno,String.valueOf(wTicket.getParvalue()),begindate,enddate,today,vip.getVipno(),paymentID,SendCardCust,LowerLimit,jsonArray);
					// The local row is written only when the remote call answers flag 1, so a
					// refused push leaves no member ticket; the row keeps the template's begin and
					// end times, not the formatted dates sent remotely.
					if(jsonObject != null){
						String flag = jsonObject.getString("flag");
						if("1".equals(flag)){
							wVipticket = new WVipticket();
							wVipticket.setTicketno(Long.valueOf(ticketno));
							wVipticket.setVipid(vip.getVipid());
							wVipticket.setTicketid(wTicket.getTicketid());
							wVipticket.setGettime(new Date());
							wVipticket.setStatus((byte)0);
							wVipticket.setBegintime(wTicket.getBegintime());
							wVipticket.setEndtime(wTicket.getEndtime());
							wVipticketMapper.insertSelective(wVipticket);
						}
					}

				}else if("REGENT".equals(interfaceout.getSubsystem())){
					boolean result = true;
					while(result) {
						String one = String.valueOf(RANDOM.nextInt(8) + 1);
						String two = String.valueOf(RANDOM.nextInt(999999999));
						if(two.length() < 9) {
							for(int j = 0, n = 9 - two.length();j < n;j++ ){
								two = "0" +two;
							}
						}
						ticketno = one + two;
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket == null){
							result = false;
						}
					}

					Date date = new Date();
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(wTicket.getTicketid());
					wVipticket.setGettime(date);
					wVipticket.setStatus((byte)0);
					wVipticket.setBegintime(wTicket.getBegintime());
					wVipticket.setEndtime(wTicket.getEndtime());
					// Same rolling-window rule as in the API branch, applied to the stored row.
					if(wTicket.getEffectiveday() != 0){
						Calendar c = Calendar.getInstance();
						if(date.getTime() < wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(date);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					wVipticketMapper.insertSelective(wVipticket);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String enddate = sdf.format(wTicket.getEndtime());
					// Recomputes the end date for the routine with the same rule, since enddate
					// otherwise holds the template's own end time.
					if(wTicket.getEffectiveday() != 0){
						Calendar c = Calendar.getInstance();
						if(date.getTime() < wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						enddate= sdf.format(c.getTime());
					}


					// The store list is the literal 全部 when useshop is 1, otherwise a comma-joined
					// list of linked department codes; each code is prefixed with a comma and the
					// substring drops the first one, so ",A01,B02" becomes "A01,B02".
					String CustLst = "";
					if(wTicket.getUseshop() == 1){
						CustLst = "全部";
					}else{
						WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
						wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
						List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
						for(int j = 0;j < wTicketdeptslist.size();j ++){
							Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(j).getDepartmentid());
							if(department != null && department.getCode() != null && !"".equals(department.getCode())){
								CustLst = CustLst + "," + department.getCode();
							}
						}
						if(CustLst != null && !"".equals(CustLst)){
							CustLst = CustLst.substring(1,CustLst.length());
						}
					}


					// Unlike the API branch, the sender code stays empty unless config row 30
					// names a department with a non-empty code, and the id is looked up without
					// trimming.
					String SendCust = "";
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
					if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())){
						Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
						if(department != null && department.getCode() != null && !"".equals(department.getCode())){
							SendCust = department.getCode();
						}
					}
					// The face value is truncated to an integer before being wrapped in a
					// BigDecimal for the routine.
					sendRegentCoupon(vip.getVipno(),ticketno,new BigDecimal(wTicket.getParvalue().intValue()),enddate,CustLst,SendCust,"");

				}else if("VIP".equals(interfaceout.getSubsystem())){
					//调用百胜接口获取优惠券
					JSONObject jsonObject = getcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
					if(jsonObject == null){
						continue;
					}
					// The partner's coupon_code becomes the local ticket number, so it has to
					// parse as a Long.
					ticketno = jsonObject.getJSONObject("data").getString("coupon_code").toString();
					Date date = new Date();
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(ticketid);
					wVipticket.setGettime(date);
					wVipticket.setStatus((byte)0);
					wVipticket.setEmployeeid("");
					wVipticket.setBegintime(wTicket.getBegintime());
					wVipticket.setEndtime(wTicket.getEndtime());
					if(wTicket.getEffectiveday() != 0){
						Calendar c = Calendar.getInstance();
						if(date.getTime() < wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(date);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					wVipticketMapper.insertSelective(wVipticket);
				}else if("Zhx".equals(interfaceout.getSubsystem())){
					// Zhx: a locally unique number is built and the row prepared with the rolling
					// window before the partner call, so the partner receives the final dates.
					boolean result = true;
					while(result) {
						String one = String.valueOf(RANDOM.nextInt(8) + 1);
						String two = String.valueOf(RANDOM.nextInt(999999999));
						if(two.length() < 9) {
							for(int j = 0, n = 9 - two.length();j < n;j++ ){
								two = "0" +two;
							}
						}
						ticketno = one + two;
						wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
						if(wVipticket == null){
							result = false;
						}
					}
					wVipticket = new WVipticket();
					wVipticket.setTicketno(Long.valueOf(ticketno));
					wVipticket.setVipid(vip.getVipid());
					wVipticket.setTicketid(ticketid);
					wVipticket.setGettime(now);
					wVipticket.setEmployeeid(EmployeeID);
					wVipticket.setStatus((byte)0);
					wVipticket.setBegintime(wTicket.getBegintime());
					wVipticket.setEndtime(wTicket.getEndtime());
					if(wTicket.getEffectiveday() != 0){
						Calendar c = Calendar.getInstance();
						if(now.getTime() < wTicket.getBegintime().getTime()){
							c.setTime(wTicket.getBegintime());
							wVipticket.setBegintime(wTicket.getBegintime());
						}else{
							wVipticket.setBegintime(now);
						}
						c.add(Calendar.DATE, wTicket.getEffectiveday());
						wVipticket.setEndtime(c.getTime());
					}
					//调用智慧象接口发放优惠券
					String zhxTicketno = zhxSendCoupon(interfaceout,wTicket,wVipticket,vip,ticketno);
					// The row is stored only when the partner returns a non-empty number; the
					// stored number is the local one, not the one the partner returned.
					if(zhxTicketno != null && !"".equals(zhxTicketno)){
						wVipticketMapper.insertSelective(wVipticket);
					}
				}
			}else{
				// With no active interface rows the coupon is purely local: a locally unique
				// number, the caller's EmployeeID and the rolling window.
				boolean result = true;
				while(result) {
					String one = String.valueOf(RANDOM.nextInt(8) + 1);
					String two = String.valueOf(RANDOM.nextInt(999999999));
					if(two.length() < 9) {
						for(int j = 0, n = 9 - two.length();j < n;j++ ){
							two = "0" +two;
						}
					}
					ticketno = one + two;
					wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
					if(wVipticket == null){
						result = false;
					}
				}
				wVipticket = new WVipticket();
				wVipticket.setTicketno(Long.valueOf(ticketno));
				wVipticket.setVipid(vip.getVipid());
				wVipticket.setTicketid(ticketid);
				wVipticket.setGettime(now);
				wVipticket.setEmployeeid(EmployeeID);
				wVipticket.setStatus((byte)0);
				wVipticket.setBegintime(wTicket.getBegintime());
				wVipticket.setEndtime(wTicket.getEndtime());
				if(wTicket.getEffectiveday() != 0){
					Calendar c = Calendar.getInstance();
					if(now.getTime() < wTicket.getBegintime().getTime()){
						c.setTime(wTicket.getBegintime());
						wVipticket.setBegintime(wTicket.getBegintime());
					}else{
						wVipticket.setBegintime(now);
					}
					c.add(Calendar.DATE, wTicket.getEffectiveday());
					wVipticket.setEndtime(c.getTime());
				}
				wVipticketMapper.insertSelective(wVipticket);
			}
		}

		// Rewrites sendout as the full count of member ticket rows for the template, so the
		// counter covers every copy ever issued, not just this call's.
		if(wTicket != null){
			WVipticketExample example = new WVipticketExample();
			example.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
			Integer cunt = wVipticketMapper.countByExample(example);
			wTicket.setSendout(cunt);
			wTicketMapper.updateByPrimaryKeySelective(wTicket);
		}
	}

	/**
	 * Returns the partner ticket number, or an empty string when the call returns null or reports
	 * failure; couponsend uses emptiness as its only success test.
	 */
	public String zhxSendCoupon(WInterfaceout wInterfaceout, WTicket wTicket, WVipticket wVipticket, Vip vip, String ticketno){
		String TicketNO = "";
		// Version F100 replies with a boolean Success and a Data object holding zhx_ticket; any
		// other version replies with success "1" and obj.TicketNO.
		if("F100".equals(wInterfaceout.getVersion())){
			// 智慧象F100
			JSONObject jo = iZhxF100ApiService.AddVipTicket(wInterfaceout,wVipticket,wTicket,vip);
			if(jo != null){
				boolean success = jo.getBoolean("Success");
				if(success){
					JSONObject jObject = JSONObject.fromObject(jo.get("Data"));
					TicketNO = jObject.getString("zhx_ticket");
				}
			}
		}else{
			// 智慧象其他版本
			JSONObject jo = iZhxApiService.AddVipTicket(wInterfaceout,wVipticket,wTicket,vip);
			if(jo != null){
				String success = jo.getString("success");
				if("1".equals(success)){
					JSONObject jObject = jo.getJSONObject("obj");
					TicketNO = jObject.getString("TicketNO");
				}
			}
		}
		return TicketNO;
	}

	/**
	 * Fetches a token and then GETs the RetailPayment list; returns null when no token comes back
	 * or anything throws, which couponsend treats as keeping the default payment id.
	 */
	public JSONObject getRetailPayment(String domainname,String userno,String password){
        JSONObject jsonObject = null;
        try {
            String requestUrl = domainname + "/api/RetailPayment";
            String token = iMyRegentApiService.gettoken(domainname,userno,password);
            if(token != null){
                jsonObject = iMyRegentApiService.httpRequest(requestUrl,"GET",null, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

	/**
	 * Pushes one coupon to the retail API. It first looks up the member and goes on only when the
	 * lookup answers flag 1 and the member has a non-empty mobileTel; otherwise, or when no token
	 * is obtained or anything throws, it returns null and couponsend stores nothing.
	 */
	public JSONObject AddTokenCoil(String domainname,String userno,String password,String couponno,String amount,String TakeEffectDt,String LapseDate,String Input_Date,String vipno,String PaymentID,String SendCardCust,Integer LowerLimit,JSONArray jsonArray){
		JSONObject jsonObject = null;
		try {
			// 判断会员是否存在
			JSONObject jb = iMyRegentApiService.getCustomerVIP(domainname,userno,password,vipno);
			if(jb != null){
				String flag = jb.getString("flag");
				if("1".equals(flag)){
					JSONObject data = jb.getJSONObject("data");
					String lj_mobileTel = data.getString("mobileTel");
					if(lj_mobileTel != null && !"".equals(lj_mobileTel)){
						String requestUrl = domainname + "/api/AddTokenCoil";
						String token = iMyRegentApiService.gettoken(domainname,userno,password);
						JSONObject jObject = new JSONObject();
						// The coupon number fills both tokenCoilID and manual_ID, and the issue
						// time fills both input_Date and PostedDate.
						jObject.put("tokenCoilID",couponno);
						jObject.put("paymentID",PaymentID);
						jObject.put("amount",amount);
						jObject.put("takeEffectDt",TakeEffectDt);
						jObject.put("lapseDate",LapseDate);
						jObject.put("input_Date",Input_Date);
						jObject.put("manual_ID",couponno);
						jObject.put("vip",vipno);
						jObject.put("tokenCoilCustList",jsonArray);
						jObject.put("SendCardCust",SendCardCust);
						jObject.put("Remarks",	"WX发券VIP:" + vipno);
						jObject.put("Operator",		"wxsys");
						jObject.put("PostUser","wxsys");
						jObject.put("PostedDate",Input_Date);
						jObject.put("LowerLimit",	LowerLimit);
						jObject.put("IsOverlay","0");
						if(token != null){
							jsonObject = iMyRegentApiService.httpRequest(requestUrl,"POST",jObject.toString(), token);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Runs the coupon routine against the data source keyed dataSource3 and then switches back to
	 * the default key; the catch resets the key as well, since an exception would otherwise leave
	 * later queries on the secondary source. Errors are printed and swallowed, so couponsend
	 * cannot tell whether the routine succeeded.
	 */
	public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark){

		try{
			MultipleDataSource.setDataSourceKey("dataSource3");
			dbUtil.fx_VIPTicket_add(vipno,ticketno,Parvalue,EndDate,CustLst,SendCust,Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		}catch (Exception e){
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}

	}

	/**
	 * Asks the partner to issue a coupon for a member code and a template record code. Only an
	 * interface whose interfacesup is Retail is called, and any other value returns null. A reply
	 * whose status is not 1 is logged but still returned.
	 */
	public JSONObject getcoupon(String customer_code,String record_code,WInterfaceout interfaceout){
		JSONObject jsonObject = null;
		try{
			if("Retail".equals(interfaceout.getInterfacesup())){
				String app_act = "crm/coupon/get";
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				long time = new Date().getTime();
				String sign = "";

				// The TreeMap orders keys ascending, which the signature depends on:
				// customer_code, key, record_code, timestamp.
				Map<String,String> map = new TreeMap<String,String>(new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 升序排序
						return obj1.compareTo(obj2);
					}
				});
				map.put("timestamp",String.valueOf(time));
				map.put("key",app_key);
				map.put("customer_code",customer_code);
				map.put("record_code",record_code);

				//遍历map中的键
				for (Map.Entry<String, String> entry : map.entrySet()) {
					sign = sign + entry.getKey() + entry.getValue();
				}
				sign = new FunctionTextMd5().md5_3(app_key + sign + app_secret);

				// The query repeats the same four values plus app_act, so the signed values and
				// the sent values must stay in step.
				url += "?app_act=" + app_act + "&timestamp=" + time + "&key=" + app_key + "&sign=" + sign + "&customer_code=" + customer_code + "&record_code=" + record_code;
				String ret=postHttp(url, "");
				jsonObject = JSONObject.fromObject(ret.toString());
				String status = jsonObject.getString("status");
				if(!"1".equals(status)){
					SysLog sysLog = new SysLog();
					sysLog.setMemo("百胜接口领取优惠券失败：" + jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					sysLogMapper.insertSelective(sysLog);
				}
			}
		}catch(Exception e){
			// Any failure, including a reply that cannot be parsed, yields null and a log row
			// carrying the exception message.
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口领取优惠券异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	/**
	 * Reads the whole response of the URL through openStream, one character at a time, and returns
	 * it as a string. An IOException prints the URL and returns the text read so far, which is
	 * empty when the connection itself fails.
	 */
	public static String postHttp(String urlStr, String str) {
		String ret = "";
		try {
			URL url = new URL(urlStr);
			try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
				int c;
				while ((c = r.read()) != -1)
					ret += (char) c;
			}
		} catch (IOException e) {
			System.out.println("连接失败:" + urlStr);
		}

		return ret;
	}

	/**
	 * 方法描述：优惠券使用统计
	 */
	@Override
	public List<LinkedHashMap<String, Object>> ticketrecord(String departmentid, PagingView page) {
		return wTicketMapper.ticketrecord(departmentid,page);
	}

	/**
	 * 方法描述：获取优惠券代金券一览
	 */
	@Override
	public List<LinkedHashMap<String, Object>> dropdownticket() {
		return wTicketMapper.dropdownticket();
	}

	/**
	 * 方法描述：百胜接口调用，更新优惠券
	 */
	@Override
	public int updateBybaison(WTicket record) {
		return wTicketMapper.updateBybaison(record);
	}

	/**
	 * 分页查询商品列表
	 */
	@Override
	public HashMap<String, Object> goodsList(String conditions, int pageno, int pagesize) {
		// Same pattern as the ticket list: conditions and a PagingView go in, and the cleared map
		// returns the goods list with that same PagingView.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> goods = wTicketMapper.goodsList(map);
		map.clear();
		map.put("goods", goods);
		map.put("page", pv);
		return map;
	}

	/**
	 * 获取最大的ticketid
	 */
	@Override
	public Long getMaxTicketid() {
		return wTicketMapper.getMaxTicketid();
	}

	/**
	 * 分页查询店铺列表
	 */
	@Override
	public HashMap<String, Object> shopsList(String conditions, int pageno, int pagesize) {
		// Same in-and-out map pattern, returning the shop list under the key shops.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> shops = wTicketMapper.shopsList(map);
		map.clear();
		map.put("shops", shops);
		map.put("page", pv);
		return map;
	}

	/**
	 * 分页查询代金券领取列表
	 */
	@Override
	public HashMap<String, Object> addcouponrecord(String conditions, int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		// Newest grants come first, ordered by GetTime descending.
		pv.setOrderBy(" order by a.GetTime desc ");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> addcouponrecord = wTicketMapper.addcouponrecord(map);
		map.clear();
		map.put("addcouponrecord", addcouponrecord);
		map.put("page", pv);
		return map;
	}

	/**
	 * 查询优惠券列表
	 */
	@Override
	public HashMap<String, Object> couponlist(String departmentid) {
		// Unlike the paged lists, no PagingView is involved; the result map holds only the coupon
		// list for the given department.
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> coupons = wTicketMapper.couponlist(departmentid);
		map.clear();
		map.put("coupons", coupons);
		return map;
	}
}
