/*
 * Handles Alipay's asynchronous payment notification and synchronous return for repair orders, a
 * redirect for suspended payments, and the refund notification. Both payment paths collect the
 * parameters, find the repair by its number, and call payrepair once the service's verification
 * passes. payrepair then settles stored value, points and cash, saves the repair and the member,
 * and sends a template message.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWRepairService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 支付宝支付维修单的通知、返回、中断支付页，及支付宝退款通知
 */
@Controller
@RequestMapping("/ali")
public class AliController {
	@Autowired
	IAliService iAliService;
	@Autowired
	IWRepairService iwRepairService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	VipService vipService;
	@Autowired
	WechatService wechatService;
	@Autowired
	SysLogMapper sysLogMapper;

	/**
	 * 异步通知：验证通过且交易成功时，待付款的维修单记为已付
	 */
	@RequestMapping(value = "alinotify", method = RequestMethod.POST)
	public void alinotify(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, String> params = params(request);
		//RSA方式下notify_data为密文，用商户私钥解密
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("20").andConfignoEqualTo("4");
		// The value at config kind 20, number 4 is passed to decrypt. notify_data must be
		// decrypted before it can be parsed as XML.
		params = CommonUtil.decrypt(params, iwConfigService.selectByExample(example).get(0).getItemvalue());
		Element notify = AdvancedUtil.xxeRepair(params.get("notify_data")).getRootElement();
		String trade_status = notify.elementText("trade_status");
		PrintWriter out = response.getWriter();
		// success is printed for every verified notification, whether or not its status paid the
		// repair.
		if (iAliService.verifyNotify(params)) {
			if ("TRADE_FINISHED".equals(trade_status) || "TRADE_SUCCESS".equals(trade_status)) {
				// A repair no longer at status 3, for example one already paid through the return
				// page, is left alone, so a repeated notification pays nothing twice.
				payrepair(repair(notify.elementText("out_trade_no")), notify.elementText("trade_no"));
			}
			out.println("success");
		} else {//验证失败
			out.println("fail");
		}
	}

	/**
	 * 同步返回：验证通过时记为已付，并显示维修单
	 */
	@RequestMapping("alicallback")
	public ModelAndView alicallback(HttpServletRequest request) {
		Map<String, String> params = params(request);
		WRepair wRepair = repair(params.get("out_trade_no"));
		if (iAliService.verifyReturn(params)) {
			payrepair(wRepair, params.get("trade_no"));
			return show(request, wRepair);
		}
		// If verification fails, the repair that was found is ignored and the user is sent to the
		// login page.
		return show(request, null);
	}

	/**
	 * 中断支付：显示挂起的维修单
	 */
	@RequestMapping("/{repairid}/alisuspend")
	public ModelAndView alisuspend(HttpServletRequest request, @PathVariable String repairid) {
		WRepair wRepair = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
		if (wRepair == null) {
			return new ModelAndView("redirect:/mall/login.do");
		}
		request.getSession().removeAttribute("suspend");
		return new ModelAndView("redirect:/repair/repairdtl.html?repairid=" + wRepair.getRepairid());
	}

	/**
	 * 退款通知：支付宝确认通知后记录退款结果（原交易号^退款金额^处理结果）
	 */
	@RequestMapping("refundnotity")
	public void refundnotity(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		// Only the exact text true counts. Any other reply, including null, prints fail and logs
		// nothing.
		if ("true".equals(iAliService.verifyResponse(request.getParameter("notify_id")))) {
			SysLog sysLog = new SysLog();
			// The batch number goes into modelname and the raw result_details into memo, without
			// parsing.
			sysLog.setModelname(request.getParameter("batch_no"));
			sysLog.setOperate("支付宝退款");
			sysLog.setMemo(request.getParameter("result_details"));
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
			out.println("success");
		} else {
			out.println("fail");
		}
	}

	private Map<String, String> params(HttpServletRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		for (Object name : request.getParameterMap().keySet()) {
			// Repeated values are joined with commas, so a=1&a=2 becomes 1,2, giving one string
			// per key.
			params.put((String) name, String.join(",", request.getParameterValues((String) name)));
		}
		return params;
	}

	private WRepair repair(String repairno) {
		WRepairExample example = new WRepairExample();
		example.createCriteria().andRepairnoEqualTo(repairno);
		List<WRepair> list = iwRepairService.selectByExample(example);
		// Only the first matching repair is used. No match gives null, which both payrepair and
		// show accept.
		return list.size() > 0 ? list.get(0) : null;
	}

	/** 会员登录后显示维修单，该单不再挂起 */
	private ModelAndView show(HttpServletRequest request, WRepair wRepair) {
		if (wRepair == null) {
			return new ModelAndView("redirect:/mall/login.do");
		}
		request.getSession().removeAttribute("suspend");
		vipService.setvipsession(request, iVipSevice.selectByPrimaryKey(wRepair.getVipid()));
		return new ModelAndView("redirect:/repair/repairdtl.html?repairid=" + wRepair.getRepairid());
	}

	/**
	 * 待付款维修单记为已付：按单上的选择先抵扣储值、再抵扣积分，余额为支付宝实付（同微信支付的维修单通知）
	 */
	private void payrepair(WRepair wRepair, String trade_no) {
		// Status 3 lets the payment proceed and the method ends it at 4, so running it again does
		// nothing.
		if (wRepair == null || wRepair.getStatus() != 3) {
			return;
		}
		Vip vip = iVipSevice.selectByPrimaryKey(wRepair.getVipid());
		BigDecimal payamount = wRepair.getFee().add(wRepair.getPostfee());
		BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? BigDecimal.ZERO : vip.getUsabledepositamount();
		BigDecimal ExchangePoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
		// A zero or negative point balance counts as zero, which also writes a negative balance
		// back as zero below.
		BigDecimal UsablePoint = ExchangePoint.compareTo(BigDecimal.ZERO) == 1 ? ExchangePoint : BigDecimal.ZERO;
		BigDecimal usepoint = BigDecimal.ZERO;
		BigDecimal useamount = BigDecimal.ZERO;
		if (Boolean.TRUE.equals(wRepair.getUseamount())) {
			// Stored value covers at most the amount due: 100 due with a balance of 30 uses 30 and
			// leaves 70 due.
			useamount = payamount.min(DepositAmount);
			payamount = payamount.subtract(useamount);
		}
		Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
		BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? BigDecimal.ZERO : viptype.getConvdepositfromxpoint();
		// Points apply only when the repair chose them, at least one whole point exists (intValue
		// truncates 0.5 to 0), something is still due, and the rate is nonzero.
		if (Boolean.TRUE.equals(wRepair.getUsepoint()) && UsablePoint.intValue() > 0 && payamount.compareTo(BigDecimal.ZERO) == 1 && exchangeRate.compareTo(BigDecimal.ZERO) != 0) {
			// The rate is points per currency unit. At rate 100, 500 points are worth 5, so 70 due
			// becomes 65 and all 500 points are used. If 3 were due, 300 points would be used and
			// 0 left due.
			if (payamount.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1) {
				payamount = payamount.subtract(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128));
				usepoint = UsablePoint;
			} else {
				usepoint = payamount.multiply(exchangeRate);
				payamount = BigDecimal.ZERO;
			}
		}
		BigDecimal salespoint = vip.getSalespoint() == null ? BigDecimal.ZERO : vip.getSalespoint();
		vip.setUsablepoint(UsablePoint.subtract(usepoint));
		vip.setSalespoint(salespoint.add(usepoint));
		wRepair.setPayno(trade_no);
		wRepair.setPayed(payamount);
		wRepair.setDepositamount(useamount);
		// The currency value of the points is points divided by the rate, reversing the conversion
		// above. A zero rate records 0.
		wRepair.setExchangedpoint(exchangeRate.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : usepoint.divide(exchangeRate, MathContext.DECIMAL128));
		wRepair.setThissalespoint(usepoint);
		wRepair.setStatus((byte) 4);
		wRepair.setPaytime(new Date());
		wRepair.setPaymenttype("支付宝支付");
		// The repair and the member are saved in one call before the message is sent, so a failure
		// in the template send leaves the payment recorded.
		iwRepairService.updaterepair(wRepair, vip);
		try {
			wechatService.repairpayTemplate(wRepair, vip);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
