/*
 * Serves a member's wallet as JSON: a balance summary, paged withdrawal applications, a new
 * withdrawal request, paged income and order details. The data handlers read the member from the
 * session attribute "vip" and key every lookup on its id. myWalletLoading and applyWithdraw repeat
 * one calculation: config values by kind with fixed defaults, days since the distributer was
 * confirmed, an average monthly sale, a cut-off time splitting settled from pending income, and
 * balances built from profit-share and withdrawal totals. applyWithdraw reads the confirmed time
 * directly, so it relies on the backfill that myWalletLoading stores.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WGetcash;
import com.telmedor.ws.data.entity.WGetcashExample;
import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGetcashService;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.service.impl.WGetcashService;
import com.telmedor.ws.service.impl.WProfitsharService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/wallet")
@Controller
public class WalletController {
	/**
	 * The concrete service supplies the totals usableApply and noRefuseApply, while the
	 * interface-typed iwGetcashService below does the paged select and the insert.
	 */
	@Autowired
	WGetcashService wGetcashService;
	
	/**
	 * The concrete service supplies totalIncome, stayWithdraw and usableWithdraw;
	 * iwProfitsharService below serves income paging and share lookups.
	 */
	@Autowired
	WProfitsharService wProfitsharService;
	
	@Autowired
	IWGetcashService iwGetcashService;
	
	@Autowired
	IWProfitsharService iwProfitsharService;
	
    @Autowired
    IEshoporderService iEshoporderService;
    
    @Autowired
    IWConfigService iwConfigService;
    
    @Autowired
    IWDistributerService iwDistributerService;
    
    @Autowired
    IVipSevice iVipSevice;
    
    /**
     * Generates the next GetCashID and GetCashNo values for a new withdrawal row.
     */
    @Autowired
    DBUtil dbUtil;
	
    /**
     * 我的钱包
     * */
    @RequestMapping("/myWallet")
    public ModelAndView myWallet(HttpServletRequest request){
    	
    	// Returns only the view; the page fetches its figures from myWalletLoading.
    	return new ModelAndView("vipSales/myWallet");
    }
    
    /**
     * 加载我的钱包页面
     * */
    @RequestMapping("/myWalletLoading")
    @ResponseBody
    public String myWalletLoading(HttpServletRequest request){
    	// The session member is dereferenced without a check, so the request must come from a
    	// logged-in member.
    	Vip vip=(Vip)request.getSession().getAttribute("vip");
    	
    	//收益结算天数
    	WConfigExample example = new WConfigExample();
    	example.createCriteria().andKindEqualTo("13").andConfignoEqualTo("1");
    	// The value falls back to 7 days when no config row exists or its itemvalue is null or
    	// empty.
    	String date = iwConfigService.selectByExample(example).size() == 0 ? "7" : iwConfigService.selectByExample(example).get(0).getItemvalue() == null ? "7" :iwConfigService.selectByExample(example).get(0).getItemvalue().equals("") ? "7" : iwConfigService.selectByExample(example).get(0).getItemvalue();
    	
    	//提现最低金额
    	example = new WConfigExample();
    	example.createCriteria().andKindEqualTo("48").andConfignoEqualTo("1");
    	// Same fallback pattern with a default of 100.
    	String money = iwConfigService.selectByExample(example).size() == 0 ? "100" : iwConfigService.selectByExample(example).get(0).getItemvalue() == null ? "100" :iwConfigService.selectByExample(example).get(0).getItemvalue().equals("") ? "100" : iwConfigService.selectByExample(example).get(0).getItemvalue();
    	
    	//分销商信息，确认时间为空时以创建时间补齐
    	WDistributer wDistributer = iwDistributerService.selectByPrimaryKey(vip.getVipid());
        // Without a confirmed time, c2.setTime below would have nothing to measure from, so the
        // created time is used instead.
        if(wDistributer.getConfirmed()==null||wDistributer.getConfirmed().equals("")){
        	wDistributer.setConfirmed(wDistributer.getCreated());
        	// Stored rather than only set in memory, because applyWithdraw reads the confirmed
        	// time without this fallback.
        	iwDistributerService.updateByPrimaryKeySelective(wDistributer);
        }
        Calendar c1 = Calendar.getInstance();
    	Calendar c2 = Calendar.getInstance();
    	c1.setTime(new Date());
    	c2.setTime(wDistributer.getConfirmed());
    	// Whole days since confirmation, truncated: 45.9 days gives 45; a future confirmed time
    	// gives a negative count.
    	int between = (int) ((c1.getTimeInMillis() - c2.getTimeInMillis()) / (24L * 60 * 60 * 1000));
    	
    	//目标月均销售额
    	example = new WConfigExample();
    	example.createCriteria().andKindEqualTo("62").andConfignoEqualTo("1");
    	// Default "0" disables the average check; only the exact string "0" does, so a value like
    	// "0.00" still enables it.
    	String target = iwConfigService.selectByExample(example).size() == 0 ? "0" : iwConfigService.selectByExample(example).get(0).getItemvalue() == null ? "0" :iwConfigService.selectByExample(example).get(0).getItemvalue().equals("") ? "0" : iwConfigService.selectByExample(example).get(0).getItemvalue();
    	
    	//当前月均销售额
    	BigDecimal average = new BigDecimal(0);
    	// Elapsed months rounded up to an integer: 45 days gives 45/30 = 1.5, rounded to 2.
    	BigDecimal month = BigDecimal.valueOf(between).divide((BigDecimal.valueOf(30)),0,BigDecimal.ROUND_UP);
    	// With no elapsed days or no target, average stays 0.
    	if(between > 0 && !target.equals("0")){
    		if(month.compareTo(new BigDecimal(1)) == 1){
    			// Total sales spread over the rounded-up months, rounded half up to an integer:
    			// 3001 over 2 months gives 1500.5, so 1501.
    			average = wDistributer.getTotalsale().divide(BigDecimal.valueOf(between).divide((BigDecimal.valueOf(30)),0,BigDecimal.ROUND_UP),0,BigDecimal.ROUND_HALF_UP);
    		}else{
    			// Within the first 30 days month is 1, so the whole total counts as one month's
    			// sales.
    			average = wDistributer.getTotalsale();
    		}
    	}
		Date now=new Date();
		//计算前几天的时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// now is a long and the offset a double, so the difference is a Double, which
		// DateFormat.format takes as epoch milliseconds; 7 days subtracts 604800000 ms. Shares on
		// either side of this time feed stayWithdraw and usableWithdraw respectively.
		String receiveTime= df.format(now.getTime() - (Double.valueOf(date)*24*60*60*1000));
		
		//累计收益
		String totalIncome = wProfitsharService.totalIncome(vip.getVipid()) == null ? "0" : wProfitsharService.totalIncome(vip.getVipid());
		
		//待提现
		String stayWithdraw = wProfitsharService.stayWithdraw(vip.getVipid(),receiveTime) == null ? "0" : wProfitsharService.stayWithdraw(vip.getVipid(),receiveTime); 
		
		//可申请提现金额 = 待审核+待打款
		String usableApply = wGetcashService.usableApply(vip.getVipid()) == null ? "0" : wGetcashService.usableApply(vip.getVipid()); 
		
		//已申请提现金额 = 待审核+待打款+已打款
		String noRefuseApply = wGetcashService.noRefuseApply(vip.getVipid()) == null ? "0" : wGetcashService.noRefuseApply(vip.getVipid());
		
		//已结算提现金额
		String alreadyWithdraw = new BigDecimal(noRefuseApply).subtract(new BigDecimal(usableApply)).compareTo(new BigDecimal(0)) == -1 ? "0" : new BigDecimal(noRefuseApply).subtract(new BigDecimal(usableApply)).toString();
		
		//应提现金额
		String usableWithdraw = wProfitsharService.usableWithdraw(vip.getVipid(),receiveTime) == null ? "0" : wProfitsharService.usableWithdraw(vip.getVipid(),receiveTime);
		
		//实际可提现金额
		usableWithdraw = new BigDecimal(usableWithdraw).subtract(new BigDecimal(noRefuseApply)).toString();
		
		// When applications exceed settled income, the excess is taken from the pending figure and
		// the withdrawable figure is clamped to 0: settled 300, applied 500 and pending 1000 give
		// pending 800 and withdrawable 0.
		if(new BigDecimal(usableWithdraw).compareTo(new BigDecimal(0)) == -1){
			stayWithdraw = new BigDecimal(stayWithdraw).add(new BigDecimal(usableWithdraw)).toString();
			usableWithdraw = "0";
		}
		
		// noRefuseApply is not sent; the client gets it only through alreadyWithdraw, which is
		// noRefuseApply minus usableApply floored at 0, such as 500 − 200 = 300.
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("totalIncome", totalIncome);
		map.put("stayWithdraw", stayWithdraw);
		map.put("usableApply", usableApply);
		map.put("usableWithdraw", usableWithdraw);
		map.put("date",date);
		map.put("money",money);
		map.put("wDistributer",wDistributer);
		map.put("target",target);
		map.put("average",average);
		map.put("alreadyWithdraw",alreadyWithdraw);
		return JSON.toJSONString(map);
    }
    
    /**
     * 我的申请
     * */
    @RequestMapping("/myApply")
    @ResponseBody
    public String myApply(HttpServletRequest request){
    	Vip vip=(Vip)request.getSession().getAttribute("vip");
    	// A missing or non-numeric pageNo makes Integer.valueOf throw.
    	String pageNo = request.getParameter("pageNo");
    	PagingView pageView = new PagingView(Integer.valueOf(pageNo));
    	pageView.setPageSize(20);
    	WGetcashExample example = new WGetcashExample();
    	example.createCriteria().andVipidEqualTo(vip.getVipid());
    	example.setPagingView(pageView);
    	// Newest applications first, 20 per page.
    	example.setOrderByClause(" Created DESC ");
    	List<WGetcash> aList = iwGetcashService.selectByExample(example);
    	// The reply is a two-element JSON array: the page of records, then the paging state.
    	List<Object> list = new ArrayList<>();
    	list.add(aList);
    	list.add(pageView);
    	return JSON.toJSONString(list);
    }
    
    /**
     * 申请提现
     * */
    @RequestMapping("/applyWithdraw")
    @ResponseBody
    public synchronized String applyWithdraw(HttpServletRequest request,WGetcash wGetcash){
    	HashMap<String,Object> map=new HashMap<String,Object>();
    	Vip vip=(Vip)request.getSession().getAttribute("vip");
    	//判断是否达到提现要求
    	WDistributer wDistributer = iwDistributerService.selectByPrimaryKey(vip.getVipid());
    	 
		Date now=new Date();
    	Calendar c1 = Calendar.getInstance();
    	Calendar c2 = Calendar.getInstance();
    	c1.setTime(new Date());
    	// Uses the stored confirmed time with no fallback; see the backfill in myWalletLoading.
    	c2.setTime(wDistributer.getConfirmed());
    	int between = (int) ((c1.getTimeInMillis() - c2.getTimeInMillis()) / (24L * 60 * 60 * 1000));
    	
    	//目标月均销售额
    	WConfigExample example = new WConfigExample();
    	example.createCriteria().andKindEqualTo("62").andConfignoEqualTo("1");
    	String target = iwConfigService.selectByExample(example).size() == 0 ? "0" : iwConfigService.selectByExample(example).get(0).getItemvalue() == null ? "0" :iwConfigService.selectByExample(example).get(0).getItemvalue().equals("") ? "0" : iwConfigService.selectByExample(example).get(0).getItemvalue();
    	
    	//当前月均销售额
    	BigDecimal average = new BigDecimal(0);
    	BigDecimal month = BigDecimal.valueOf(between).divide((BigDecimal.valueOf(30)),0,BigDecimal.ROUND_UP);
    	if(between > 0 && !target.equals("0")){
    		if(month.compareTo(new BigDecimal(1)) == 1){
    			average = wDistributer.getTotalsale().divide(BigDecimal.valueOf(between).divide((BigDecimal.valueOf(30)),0,BigDecimal.ROUND_UP),0,BigDecimal.ROUND_HALF_UP);
    		}else{
    			average = wDistributer.getTotalsale();
    		}
    		// Only when a target is set and days have elapsed can the request fail here; this
    		// check runs outside the try, so its exceptions are not turned into "fail".
    		if(average.compareTo(new BigDecimal(target)) == -1){
    			map.put("result", "notreached");
    			return JSON.toJSONString(map);
    		}
    	}
    	
    	// Both values come from dbUtil for the W_GetCash table; the GetCashID value must parse as
    	// a long.
    	String GetCashID=dbUtil.generateTableID("W_GetCash","GetCashID");  //获取提现表自增长ID值
    	String GetCashNo=dbUtil.generateTableID("W_GetCash","GetCashNo");
    	wGetcash.setGetcashid(Long.valueOf(GetCashID));
    	wGetcash.setGetcashno(GetCashNo);
    	wGetcash.setVipid(vip.getVipid());
    	// Client-supplied text fields are unescaped before storing.
    	wGetcash.setVipname(Common.unescape(wGetcash.getVipname()));
    	wGetcash.setHoldname(Common.unescape(wGetcash.getHoldname()));
    	wGetcash.setVipbank(Common.unescape(wGetcash.getVipbank()));
    	// Way, creation time and status are fixed here, overriding any values bound from the
    	// request.
    	wGetcash.setCashway((byte)2);
    	wGetcash.setCreated(new Date());
    	wGetcash.setStatus((byte)0);
		try {
			example = new WConfigExample();
	    	example.createCriteria().andKindEqualTo("13").andConfignoEqualTo("1");
	    	String date = iwConfigService.selectByExample(example).size() == 0 ? "7" : iwConfigService.selectByExample(example).get(0).getItemvalue() == null ? "7" :iwConfigService.selectByExample(example).get(0).getItemvalue().equals("") ? "7" : iwConfigService.selectByExample(example).get(0).getItemvalue();
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Same cut-off as in myWalletLoading, so the summary and this check agree on which
			// shares are settled.
			String receiveTime= df.format(now.getTime() - (Double.valueOf(date)*24*60*60*1000));
			
			//累计收益
			String totalIncome = wProfitsharService.totalIncome(vip.getVipid()) == null ? "0" : wProfitsharService.totalIncome(vip.getVipid());
			
			//待提现
			String stayWithdraw = wProfitsharService.stayWithdraw(vip.getVipid(),receiveTime) == null ? "0" : wProfitsharService.stayWithdraw(vip.getVipid(),receiveTime); 
			
			//可申请提现金额 = 待审核+待打款
			String usableApply = wGetcashService.usableApply(vip.getVipid()) == null ? "0" : wGetcashService.usableApply(vip.getVipid()); 
			
			//已申请提现金额 = 待审核+待打款+已打款
			String noRefuseApply = wGetcashService.noRefuseApply(vip.getVipid()) == null ? "0" : wGetcashService.noRefuseApply(vip.getVipid());
			
			//已结算提现金额
			String alreadyWithdraw = new BigDecimal(noRefuseApply).subtract(new BigDecimal(usableApply)).compareTo(new BigDecimal(0)) == -1 ? "0" : new BigDecimal(noRefuseApply).subtract(new BigDecimal(usableApply)).toString();

			//应提现金额
			String usableWithdraw = wProfitsharService.usableWithdraw(vip.getVipid(),receiveTime) == null ? "0" : wProfitsharService.usableWithdraw(vip.getVipid(),receiveTime);
			
			//实际可提现金额
			usableWithdraw = new BigDecimal(usableWithdraw).subtract(new BigDecimal(noRefuseApply)).toString();
			
			if(new BigDecimal(usableWithdraw).compareTo(new BigDecimal(0)) == -1){
				stayWithdraw = new BigDecimal(stayWithdraw).add(new BigDecimal(usableWithdraw)).toString();
				usableWithdraw = "0";
			}
			
			//提现最低金额
			example = new WConfigExample();
			example.createCriteria().andKindEqualTo("48").andConfignoEqualTo("1");
			String money = iwConfigService.selectByExample(example).size() == 0 ? "100" : iwConfigService.selectByExample(example).get(0).getItemvalue() == null ? "100" :iwConfigService.selectByExample(example).get(0).getItemvalue().equals("") ? "100" : iwConfigService.selectByExample(example).get(0).getItemvalue();
			
			// The amount must be positive, at least the minimum and no more than the withdrawable
			// balance: with minimum 100 and balance 250, 80 and 300 are refused and 150 is
			// accepted. A null amount throws and is reported as "fail".
			if(wGetcash.getCashnum().signum() > 0 && wGetcash.getCashnum().compareTo(new BigDecimal(money)) >= 0 && wGetcash.getCashnum().compareTo(new BigDecimal(usableWithdraw)) <= 0){
				iwGetcashService.insertSelective(wGetcash);
				
				//可申请提现金额 = 待审核+待打款
				usableApply = wGetcashService.usableApply(vip.getVipid()) == null ? "0" : wGetcashService.usableApply(vip.getVipid()); 
				
				//已申请提现金额 = 待审核+待打款+已打款
				noRefuseApply = wGetcashService.noRefuseApply(vip.getVipid()) == null ? "0" : wGetcashService.noRefuseApply(vip.getVipid());

				//应提现金额
				usableWithdraw = wProfitsharService.usableWithdraw(vip.getVipid(),receiveTime) == null ? "0" : wProfitsharService.usableWithdraw(vip.getVipid(),receiveTime);
				
				//实际可提现金额
				usableWithdraw = new BigDecimal(usableWithdraw).subtract(new BigDecimal(noRefuseApply)).toString();
				
				if(new BigDecimal(usableWithdraw).compareTo(new BigDecimal(0)) == -1){
					stayWithdraw = new BigDecimal(stayWithdraw).add(new BigDecimal(usableWithdraw)).toString();
					usableWithdraw = "0";
				}
				
				
				map.put("totalIncome", totalIncome);
				map.put("stayWithdraw", stayWithdraw);
				map.put("usableApply", usableApply);
				map.put("usableWithdraw", usableWithdraw);
				map.put("result", "success");
			}else{
				// "noenough" covers every failed amount rule, including an amount below the
				// minimum.
				map.put("result", "noenough");
			}
		} catch (Exception e) {
			// Any exception from config parsing, totals, the insert or the amount check ends here.
			map.put("result", "fail");
			e.printStackTrace();
		}
    	return JSON.toJSONString(map);	
    }
    
    /**
     * 收益详情
     * */
    @RequestMapping("/myIncomeLoading")
    @ResponseBody
    public String myIncomeLoading(HttpServletRequest request){
    	String pageNo = request.getParameter("pageNo");
        Vip vip=(Vip)request.getSession().getAttribute("vip");
    	
    	// Paging and filtering are left to the service; its map is serialized as is.
    	HashMap<String, Object> list=iwProfitsharService.myWalletIncome(vip.getVipid(), Integer.valueOf(pageNo));
    	return JSON.toJSONString(list);
    }
    
    /**
     * 订单详情
     * */
    @RequestMapping("/orderdetail")
    @ResponseBody
    public String orderdetail(HttpServletRequest request){
    	String orderid = request.getParameter("orderid");
    	// A missing or non-numeric orderid makes Integer.valueOf throw before any ownership check.
    	Eshoporder order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
    	//只看自己的订单，或自己分得收益的订单
    	String self = ((Vip) request.getSession().getAttribute("vip")).getVipid();
    	WProfitsharExample example = new WProfitsharExample();
    	example.createCriteria().andEshoporderidEqualTo(order.getEshoporderid());
    	// The order is visible to its buyer, or to anyone named as distributer or parent
    	// distributer on any of its profit-share rows.
    	boolean mine = self.equals(order.getVipid());
    	for (WProfitshar share : iwProfitsharService.selectByExample(example)) {
    		mine = mine || self.equals(share.getDistributer()) || self.equals(share.getParentdistributer());
    	}
    	if (!mine)
    		return JSON.toJSONString(new HashMap<String,Object>());
    	// The member loaded is the order's buyer, not necessarily the caller.
    	Vip vip = iVipSevice.selectByPrimaryKey(order.getVipid());
    	List<LinkedHashMap<String, Object>> orderDetailList = iEshoporderService.orderList(orderid);
    	HashMap<String,Object> map=new HashMap<String,Object>();
    	map.put("order", order);
    	map.put("vip", vip);
    	map.put("goodsList", orderDetailList);
    	return JSON.toJSONString(map);
    }
}
