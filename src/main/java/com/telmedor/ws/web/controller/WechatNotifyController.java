/*
 * Receives WeChat Pay asynchronous notifications for mall orders, repair orders, recharges and
 * gift cards, and also builds the JSAPI prepay request and the order query that start and check a
 * payment. Each notify handler reads the raw XML body and puts every element except sign into a
 * sorted map. It recomputes the signature with WechatService.createSign and compares it with the
 * posted sign before any business work, then writes a SUCCESS or FAIL XML reply. Mall orders and
 * gift cards are settled on a new thread (calculateThread, giftcardThread) after the reply is
 * written; repair and recharge notices are settled inline. wxpay stores the deduction results on
 * each pending order, and calculateThread later settles from those stored values.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.ITopscoreApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WRecharge;
import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigCorpService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWRechargeService;
import com.telmedor.ws.service.IWRechargesetService;
import com.telmedor.ws.service.IWRepairService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IposSalesService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Sha1Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 微信支付异步通知
 */
@Controller
@RequestMapping("/WechatNotifyController")
public class WechatNotifyController extends HttpServlet {
	private static final long serialVersionUID = 1L;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	/**
	 * Used only by calculateThread, which calls updateorder once for every split order it settles.
	 */
	@Autowired
	MallService mallService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWRepairService iwRepairService;
    @Autowired
    IposSalesService iposSalesService;
    @Autowired
    IWInterfaceoutService interfaceoutService;
    @Autowired
    IWRechargesetService iwRechargesetService;
    @Autowired
    IWRechargeService  iwRechargeService;
    /**
     * Creates one order in the external system for every split order that calculateThread settles,
     * passing that order's stored deposit and point deductions.
     */
    @Autowired
    IBaisonApiService iBaisonApiService;
    //公众号模板消息
    @Autowired
    WechatService wechatService;
    /**
     * Used by rechargenotify when the chosen active interface row has subsystem "VIP", to add the
     * recharge plus handsel total to the member's balance there.
     */
    @Autowired
    BaisonApiService baisonApiService;
    //系统配置
    @Autowired
    IWConfigService iwConfigService;
    @Autowired
    IQYWeiXinService iqyWeiXinService;    
    @Autowired
    IEmployeeService iEmployeeService;
    
    @Autowired
    IWConfigCorpService iwConfigCorpService;
    
    @Autowired
    IWGiftcardvipService iwGiftcardvipService;
    @Autowired
    IWGiftCardService iwGiftCardService;
    
    @Autowired
    DBUtil dbUtil;    
    
    @Autowired
    IMyRegentApiService iMyRegentApiService;
    @Autowired
    ITopscoreApiService iTopscoreApiService;
    @Autowired
    IBaseService iBaseService;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;

    @Autowired
    IWPromotionsService iWPromotionsService;
    /**
     * Read by rechargenotify for the Zhx row with paramid 4, whose value is passed on as the cash
     * depot.
     */
    @Autowired
    WInterfaceconfigMapper wInterfaceconfigMapper;
    
    @Autowired
	IDepartmentService iDepartmentService;
    /**
     * Default constructor.
     */
    public WechatNotifyController() {
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
    @RequestMapping(method = RequestMethod.POST)
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// 读取支付通知消息
		String inputLine = null;
		// The body is read line by line and joined without separators, so the logged and parsed
		// text carries no line breaks.
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(request
					.getInputStream(), "UTF-8"));
			while ((inputLine = in.readLine()) != null) {
				stringBuffer.append(inputLine);
			}
		} catch (IOException e) {
			// A read failure is only printed; parsing continues with whatever text was read before
			// it.
			e.printStackTrace();
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Logs the raw body to standard output before it is parsed.
		System.out.println("\r支付通知消息体：" + stringBuffer.toString() + "\r");
		// 解析xml
		String result_code = null;
		String out_trade_no = null;
		String transaction_id = null;
		String sign = "";
		// A TreeMap keeps parameter names in ascending order, which the WeChat Pay signature rule
		// needs: key=value pairs sorted by name.
		SortedMap<String, String> signMap = new TreeMap<String, String>();

		Document doc = null;
		try {
			// xxeRepair turns the body into a dom4j Document; the loop below reads only the direct
			// children of the root element.
			doc = AdvancedUtil.xxeRepair(stringBuffer.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Element element = null;
		for (Iterator iterator = doc.getRootElement().elementIterator(); iterator
				.hasNext();) {
			element = (Element) iterator.next();
			// Every element except sign goes into signMap, so the recomputed signature covers
			// exactly the fields WeChat sent. For example, appid, mch_id, out_trade_no,
			// result_code and sign give a map of four entries, with sign held apart.
			if (!"sign".equals(element.getName())) {
				signMap.put(element.getName(), element.getStringValue());
			} else {
				sign = element.getStringValue();
			}
			// result_code, out_trade_no and transaction_id stay null if the body lacks those
			// elements.
			if (element.getName().equals("result_code")) {
				result_code = element.getStringValue();
			}
			if (element.getName().equals("out_trade_no")) {
				out_trade_no = element.getStringValue();
			}
			if (element.getName().equals("transaction_id")) {
				transaction_id = element.getStringValue();
			}
		}

		// 返回给微信回调 标志通知绑定成功 xml
		PrintWriter out = response.getWriter();
		response.setContentType("text/xml");

		// Signature over the received fields; it must equal the posted sign before the notice is
		// trusted.
		String signString = wechatService.createSign(signMap);

		// 如果签名验证有效
		if (sign != null && !"".equals(sign) && sign.equals(signString)) {
			// result_code is checked only after the signature matches, so an unsigned or altered
			// body gets FAIL before its contents are used.
			if (result_code.equals("SUCCESS")) {
				// 执行用户后续要执行的操作，例如更新订单。
				try {
					//开启线程处理
					try {
						// SUCCESS is written before settlement starts, so WeChat receives its
						// acknowledgement whatever the worker thread later does; errors inside the
						// thread never reach this response.
						out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>");
						try {							
							// calculateThread is an inner class, so its run method uses this
							// controller's injected services.
							calculateThread cThread = new calculateThread();						
	
							// The trade number is passed with any "_n" suffix; run() strips the
							// suffix itself to find the combined order.
							cThread.setOrderno(out_trade_no);
							cThread.setPayno(transaction_id);
							Thread t = new Thread(cThread);
							// start returns at once, so settlement continues after this request
							// has finished.
							t.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} catch (Exception ee) {
						ee.printStackTrace();
						out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[订单处理错误]]></return_msg></xml>");
					}

				} catch (Exception e) {
					e.printStackTrace();
					out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
				}
			} else {
				// Reached when the signature matches but result_code is not SUCCESS.
				out
						.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
			}
		} else {
			// Reached when sign is empty or differs from the recomputed value.
			out
					.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
		}
		// Closing the writer sends the XML reply.
		out.close();
		out = null;
	}
    
	
	/**
     * 维修单支付回调
     */
    @RequestMapping (value = "/repairnotify",method = RequestMethod.POST)
    public void repairnotify(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DocumentException {
        // 读取支付通知消息
        String inputLine = null;
        // Reads the body and checks the signature the same way as doGet, and also captures
        // total_fee.
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(request
                    .getInputStream(), "UTF-8"));
            while ((inputLine = in.readLine()) != null) {
                stringBuffer.append(inputLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println("\r支付通知消息体：" + stringBuffer.toString() + "\r");
        // 解析xml
        String result_code = null;
        String out_trade_no = null;
        String transaction_id = null;
        String total_fee = null;
        String sign = "";
        SortedMap<String, String> signMap = new TreeMap<String, String>();

        Document doc = null;
        try {
            doc = AdvancedUtil.xxeRepair(stringBuffer.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Element element = null;
        for (Iterator iterator = doc.getRootElement().elementIterator(); iterator
                .hasNext();) {
            element = (Element) iterator.next();
            if (!"sign".equals(element.getName())) {
                signMap.put(element.getName(), element.getStringValue());
            } else {
                sign = element.getStringValue();
            }
            if (element.getName().equals("result_code")) {
                result_code = element.getStringValue();
            }
            if (element.getName().equals("out_trade_no")) {
                out_trade_no = element.getStringValue();
            }
            if (element.getName().equals("transaction_id")) {
                transaction_id = element.getStringValue();
            }
            // total_fee is the amount WeChat charged, in fen; it is divided by 100 further down.
            if (element.getName().equals("total_fee")) {
                total_fee = element.getStringValue();
            }
        }

        // Signature over every field except sign, compared with the posted sign below.
        String signString = wechatService.createSign(signMap);

        // 返回给微信回调 标志通知绑定成功 xml
        PrintWriter out = response.getWriter();
        // 如果签名验证有效
        if (sign != null && !"".equals(sign) && sign.equals(signString)) {
            // Only a verified SUCCESS notice looks up and settles the repair order.
            if (result_code.equals("SUCCESS")) {
                // 执行用户后续要执行的操作，例如更新订单。
                try {

                    // 查询维修单信息
                    WRepairExample example = new WRepairExample();
                    // out_trade_no must equal the repair number exactly; no "_" suffix is stripped
                    // here, unlike the mall and gift card handlers.
                    example.createCriteria().andRepairnoEqualTo(out_trade_no);
                    // Fetches the repair orders whose repair number equals out_trade_no.
                    List<WRepair> repairList = iwRepairService.selectByExample(example);

                    //如果有维修单信息
                    if (repairList.size() > 0) {
                        // Only the first matching repair order is used.
                        WRepair wRepair = repairList.get(0);
                        //判断维修单是否是待付款状态
                        if (wRepair.getStatus() == 3) {
                            //查询VIP信息
                            Vip vip = iVipSevice.selectByPrimaryKey(wRepair.getVipid());

                            //默认支付金额 = 服务费+邮费
                            BigDecimal payamount = wRepair.getFee().add(wRepair.getPostfee());
                            //默认抵扣金额
                            BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? new BigDecimal(0) : vip.getUsabledepositamount();
                            //默认抵扣积分
                            BigDecimal ExchangePoint = vip.getUsablepoint() == null ? new BigDecimal(0) : vip.getUsablepoint();
                            //默认抵扣积分(积分必须大于0才进行抵扣)
                            BigDecimal UsablePoint = ExchangePoint.compareTo(new BigDecimal(0)) == 1 ? ExchangePoint : new BigDecimal(0);
                            //实际抵扣积分
                            BigDecimal usepoint = new BigDecimal(0);
                            //实际抵扣储值
                            BigDecimal useamount = new BigDecimal(0);


                            //维修单抵扣判断
                            if (wRepair.getUseamount()) {
                                //把可用储值金额和服务费比较 然后充当支付费用
                                if (payamount.compareTo(DepositAmount) == 1) {
                                    //如果订单金额 大于  储值额度的时候
                                    //实际支付金额 = 支付金额 - 储值额度
                                    payamount = payamount.subtract(DepositAmount);
                                    //实际使用储值金额 = 储值额度
                                    useamount = DepositAmount;
                                }
                                else
                                {
                                    //如果可用储值金额大于 订单金额
                                    //实际使用储值金额= 订单金额
                                    useamount = payamount;
                                    //支付金额 = 0
                                    payamount = new BigDecimal(0);
                                }
                            }


                            //积分抵扣判断
                            //查询VIP积分兑换比例
                            Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
                            // A null conversion rate becomes zero, which turns off point deduction
                            // below and makes exchangedpoint zero. Worked order of deductions: fee
                            // 40 + postfee 10 = 50 with deposit 30 and useamount set gives
                            // payamount 20 and useamount 30. Points are then applied to the 20
                            // that remains.
                            BigDecimal exchangeRate =
                                    viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
                            //积分兑换金额=积分/兑换比例
                            //订单判断是否用积分抵扣 用户积分可用>0  支付金额>0 积分兑换比例不为0
                            if (wRepair.getUsepoint() && UsablePoint.intValue() > 0 && payamount.compareTo(new BigDecimal(0)) == 1 && exchangeRate.compareTo(BigDecimal.ZERO) != 0) {
                                // Points convert to money as UsablePoint / exchangeRate at 34
                                // significant digits. Example with payamount 50 and rate 100: 2000
                                // points are worth 20, so payamount becomes 30 and all 2000 points
                                // are used. With 8000 points (worth 80, not below 50), usepoint =
                                // 50 × 100 = 5000 and payamount becomes 0; an exact tie also takes
                                // this else branch.
                                if (payamount.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1) {
                                    //如果订单金额大于 积分兑换的金额
                                    //订单剩余金额 = 订单金额-积分兑换的金额
                                    payamount = payamount.subtract(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128));
                                    //全部可用积分用于抵扣
                                    usepoint = UsablePoint;
                                } else {
                                    //如果订单金额小于 积分兑换的金额
                                    //抵扣积分=订单金额*兑换比例
                                    usepoint = payamount.multiply(exchangeRate);
                                    //订单金额 = 0
                                    payamount = new BigDecimal(0);
                                }
                            }

                            //累计扣减积分 = 原累计积分+本次原积分
                            BigDecimal salespoint = vip.getSalespoint();
                            // A member with no recorded points total starts from zero.
                            salespoint = salespoint == null ? BigDecimal.ZERO : salespoint;
                            //最终可用积分金额
                            UsablePoint = UsablePoint.subtract(usepoint);
                            // If the member's usable points were zero or negative, UsablePoint is
                            // zero here and usepoint is zero, so the stored value becomes zero.
                            vip.setUsablepoint(UsablePoint);
                            //累计积分金额
                            salespoint = salespoint.add(usepoint);
                            // salespoint adds up the points spent, here those used for this
                            // repair.
                            vip.setSalespoint(salespoint);
                            // The interaction time is stamped on the member copy that updaterepair
                            // saves.
                            vip.setInteractiontime(new Date());

                            //修改维修单状态，并抵扣储值、积分
                            wRepair.setStatus((byte) 4); //完成
                            // The status and pay time are set here and again further down with the
                            // same values.
                            wRepair.setPaytime(new Date());
                            // total_fee in fen becomes yuan only when payed is null or not
                            // positive: 3000 becomes 30. setPayed(payamount) below then replaces
                            // it with the amount computed after deductions.
                            if (wRepair.getPayed() == null || wRepair.getPayed().compareTo(BigDecimal.ZERO) < 1)
                                wRepair.setPayed(new BigDecimal(total_fee).divide(new BigDecimal(100)));
                            // An existing payno is kept; the WeChat transaction id is stored only
                            // when none is present.
                            if (wRepair.getPayno() == null || wRepair.getPayno().equals(""))
                                wRepair.setPayno(transaction_id);
                            //抵扣积分=抵扣金额/兑换比例   折扣兑换率=0处理
                            if (exchangeRate.compareTo(BigDecimal.ZERO) == 0)
                                wRepair.setExchangedpoint(BigDecimal.ZERO);
                            else
                                wRepair.setExchangedpoint(usepoint.divide(exchangeRate, MathContext.DECIMAL128));
                            //实际支付金额
                            wRepair.setPayed(payamount);
                            //存到维修单
                            wRepair.setDepositamount(useamount);
                            //保存金额、积分变动
                            wRepair.setThissalespoint(usepoint);
                            // 4 is the status that the duplicate-notice branch below recognises.
                            wRepair.setStatus((byte) 4);
                            wRepair.setPaytime(new Date());
                            // Records the payment method label on the repair order.
                            wRepair.setPaymenttype("微信支付");

                            //提交数据库
                            try {
                                //更新维修单、VIP资料，记录储值抵扣
                                iwRepairService.updaterepair(wRepair, vip);
                                // Printed only when updaterepair returns without throwing.
                                System.out.println("更新维修单成功");
                                //发送微信模版消息
                                try {
                                    // A failed template message is only printed and does not
                                    // change the reply.
                                    wechatService.repairpayTemplate(wRepair, vip);
                                } catch (Exception exec) {
                                    System.out.println(exec.getMessage());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed update is recorded in SysLog under the repair id; the
                                // SUCCESS reply below is printed in either case.
                                SysLog sysLog = new SysLog();
                                sysLog.setMemo("订单更新异常：" + e.getMessage());
                                sysLog.setModelname(wRepair.getRepairid().toString());
                                sysLog.setTime(new Date());
                                sysLogMapper.insertSelective(sysLog);
                            }
                            // Acknowledges the notice once settlement has been tried.
                            out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[处理订单成功]]></return_msg></xml>");
                        } else if (wRepair.getStatus() == 4) {
                            //重复通知
                            out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[处理订单成功]]></return_msg></xml>");
                        } else {
                            // Any status other than 3 or 4 is also acknowledged with SUCCESS, with
                            // its own message.
                            out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[订单已处理]]></return_msg></xml>");
                        }
                    } else {
                        // FAIL is returned when no repair order has this number.
                        out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[订单不存在]]></return_msg></xml>");
                    }
                } catch (Exception e) {
                    // Any exception while settling, such as a missing member or member type, ends
                    // here with FAIL.
                    e.printStackTrace();
                    out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
                }
            } else {
                // Reached when the signature matches but result_code is not SUCCESS.
                out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
            }
        } else {
            // Reached when sign is empty or differs from the recomputed value.
            out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
        }
        // Closing the writer sends whichever reply was printed.
        out.close();
        out = null;
    }
    
	/**
	 * 充值结果通知
	 * 微信充值成功后，把处理成功的信息返回给微信。
	 * @param request
	 * @param response
	 * @param id 充值产品id
	 * @param vipid vipid
	 * @return void
	 */
	@RequestMapping(value = "/{id}/{vipid}/rechargenotify",method= RequestMethod.POST)
	public void  rechargenotify(HttpServletRequest request, HttpServletResponse response,@PathVariable String id,@PathVariable String vipid) throws ServletException, IOException, DocumentException {

		// 读取支付通知消息
		String inputLine = null;
		// Same body read and signature check as doGet; id and vipid come from the notify URL path.
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(request
					.getInputStream(), "UTF-8"));
			while ((inputLine = in.readLine()) != null) {
				stringBuffer.append(inputLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("\r支付通知消息体：" + stringBuffer.toString() + "\r");
		// 解析xml
		String result_code = null;
		String out_trade_no = null;
		String transaction_id = null;
		String sign = "";
		SortedMap<String, String> signMap = new TreeMap<String, String>();

		Document doc = null;
		try {
			doc = AdvancedUtil.xxeRepair(stringBuffer.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Element element = null;
		for (Iterator iterator = doc.getRootElement().elementIterator(); iterator
				.hasNext();) {
			element = (Element) iterator.next();
			if (!"sign".equals(element.getName())) {
				signMap.put(element.getName(), element.getStringValue());
			} else {
				sign = element.getStringValue();
			}
			if (element.getName().equals("result_code")) {
				result_code = element.getStringValue();
			}
			if (element.getName().equals("out_trade_no")) {
				out_trade_no = element.getStringValue();
			}
			if (element.getName().equals("transaction_id")) {
				transaction_id = element.getStringValue();
			}
		}

		// Signature over every field except sign, compared with the posted sign below.
		String signString = wechatService.createSign(signMap);

		// 返回给微信回调 标志通知绑定成功 xml
		PrintWriter out = response.getWriter();
		// 如果签名验证有效
		if (sign != null && !"".equals(sign) && sign.equals(signString)) {
			// Only a verified SUCCESS notice records the recharge.
			if (result_code.equals("SUCCESS")) {
				// 执行用户后续要执行的操作，例如更新订单。
				try {
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
					// Only active interface rows are considered.
					wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
					List<WInterfaceout> list = interfaceoutService.selectByExample(wInterfaceoutExample);
					// With at least one active row, this handler records the recharge and forwards
					// it to an external system itself. With none, iposSalesService.recharge does
					// the work in the else branch.
					if(list.size()>0){
						// Starts as an empty row whose subsystem is null, so none of the
						// forwarding branches below match unless the loop assigns a row.
						WInterfaceout interfaceout = new WInterfaceout();
						// Later matches overwrite earlier ones, so when several active rows are
						// VIP, REGENT or Zhx, the last one in list order wins. Rows of other
						// subsystems are ignored.
						for(int i=0;i<list.size();i++){
							if("VIP".equals(list.get(i).getSubsystem())){
								interfaceout = list.get(i);
							}
							if("REGENT".equals(list.get(i).getSubsystem())){
								interfaceout = list.get(i);
							}
							if("Zhx".equals(list.get(i).getSubsystem())){
								interfaceout = list.get(i);
							}
						}
						// One timestamp is shared by the member update and the recharge record.
						Date date = new Date();
				        // The path id must parse as an Integer; if it doesn't, the
				        // NumberFormatException is caught below and FAIL is returned.
				        WRechargeset wRechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
				        // A missing handsel amount counts as zero.
				        BigDecimal Handselnum = wRechargeset.getHandselnum()==null?BigDecimal.ZERO:wRechargeset.getHandselnum();      	     
				    	// money is the recharge amount plus the handsel: 100 + 20 gives 120, the
				    	// figure sent to the VIP and REGENT systems.
				    	BigDecimal money = wRechargeset.getRechargenum().add(Handselnum); 
				    	//插入会员交互时间记录
				        Vip vip = iVipSevice.selectByPrimaryKey(vipid);
				         // The interaction time is saved before the recharge record is written.
				         vip.setInteractiontime(date);
				         iVipSevice.updateByPrimaryKeySelective(vip);
				         //充值信息记录表记录充值日志
					       WRecharge wRecharge = new WRecharge();
					       // The record keeps the trade number, the WeChat transaction id, the
					       // member and the recharge and handsel amounts separately.
					       wRecharge.setRechargeno(out_trade_no);
					       wRecharge.setPayno(transaction_id);
					       wRecharge.setVipid(vipid);
					       wRecharge.setHandselnum(Handselnum);
					       wRecharge.setRechargenum(wRechargeset.getRechargenum());
					       wRecharge.setCreated(date);
					       //修改

	                        int z = iwRechargeService.updateByPrimaryKeySelective(wRecharge);
	                        // The update is tried first. Only when it touches no row is the record
	                        // inserted and the external balance changed, so a notice that updates
	                        // an existing row makes no external call.
	                        if(z<1){
	                         //插入
	                      iwRechargeService.insertSelective(wRecharge);
  		                   // For the VIP subsystem the combined money is sent as a string with the
  		                   // member code.
  		                   if(interfaceout!=null&&"VIP".equals(interfaceout.getSubsystem())){
	  		                	baisonApiService.changemoney(vip.getCode(), String.valueOf(money), interfaceout);
	  		                }else if(interfaceout!=null&&"REGENT".equals(interfaceout.getSubsystem())&&interfaceout.getUrlsup()!=null&&!"".equals(interfaceout.getUrlsup())&&interfaceout.getKeysup()!=null&&!"".equals(interfaceout.getKeysup())&&interfaceout.getPassword()!=null&&!"".equals(interfaceout.getPassword())){
	  		                	// For REGENT, which needs non-empty urlsup, keysup and password,
	  		                	// the payment types are fetched first to find the paymentID to
	  		                	// credit against.
	  		                	JSONObject jsonObject = iMyRegentApiService.getRetailPayment(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword());
	  		                	if(jsonObject!=null){
	  		                		String flag = jsonObject.getString("flag");
	  		                		// Only a reply with flag "1" and a non-empty data array leads
	  		                		// to a credit; the first entry's paymentID is used.
	  		                		if("1".equals(flag)){
	  		                			JSONArray data = jsonObject.getJSONArray("data");
	  		                			if(data!=null&&data.size()>0){
	  		                				JSONObject jsonObject2 = data.getJSONObject(0);
	  		                				String paymentID = jsonObject2.getString("paymentID");
	  		                				// One payment line carries the whole amount, recharge
	  		                				// plus handsel.
	  		                				JSONObject jb = new JSONObject();
	  		                				jb.put("paymentID", paymentID);
	  		                				jb.put("amount", String.valueOf(money));
	  		                				
	  		                				JSONArray ja = new JSONArray();
	  		                				ja.add(jb);
	  		                				
	  		                				// Credits the member by vip number with the memo text
	  		                				// shown.
	  		                				iMyRegentApiService.VIPAddAmount(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(), ja,vip.getVipno(),"充值");
	  		                			}
	  		                		}
	  		 	                }
	  		                }else if(interfaceout!=null&&"Zhx".equals(interfaceout.getSubsystem())){
	  		            		// The Zhx setting with paramid 4 supplies the cash depot, or an
	  		            		// empty string if no such row exists.
	  		            		WInterfaceconfigExample winceExample = new WInterfaceconfigExample();
	  		            		winceExample.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("4"));
	  		            		List<WInterfaceconfig> ListWInterfaceconfig = wInterfaceconfigMapper.selectByExample(winceExample);
	  		            		String cashdepot = "";
	  		            		if(ListWInterfaceconfig!=null&&ListWInterfaceconfig.size()>0){
	  		            			cashdepot = ListWInterfaceconfig.get(0).getParamvalue();
	  		            		}
	  		            		// Version "F100" selects the F100 client; both clients receive the
	  		            		// recharge and the handsel as separate amounts, not their sum.
	  		            		if("F100".equals(interfaceout.getVersion())){
	  		            			iZhxF100ApiService.ChangeVipCashcard(interfaceout, vip, wRechargeset.getRechargenum(), Handselnum,cashdepot);
	  		            		}else{
	  		            			iZhxApiService.ChangeVipCashcard(interfaceout, vip, wRechargeset.getRechargenum(), Handselnum,cashdepot);
	  		            		}
	  		                }	
	                        
	                        }
	                        // SUCCESS is printed whether the record was updated or inserted.
	                        out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[订单处理成功]]></return_msg></xml>");
		                }else{
    					// Without an active interface row the recharge service records the payment
    					// and returns whether it did so.
    					boolean z = iposSalesService.recharge(Integer.valueOf(id),out_trade_no, vipid,transaction_id);
				    	// When recharge returns false, no reply text is written before the writer
				    	// is closed.
				    	if(z){
				    		 WRechargeset wRechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
	    			         // The member type changes only when the recharge set names a type
	    			         // that is not null, not empty and not the text "null".
	    			         if (wRechargeset.getViptypeid()!=null&&!"".equals(wRechargeset.getViptypeid())&&!"null".equals(wRechargeset.getViptypeid())) {						        	 
					         Vip vip = iVipSevice.selectByPrimaryKey(vipid);
					         //原vip级别
					         Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
					         //充值活动设置的级别
					         Viptype viptype2 = iViptypeService.selectByPrimaryKey(wRechargeset.getViptypeid());
					         
					         // Grades are compared only when both types exist and differ; a
					         // missing type leaves the member as is.
					         if(viptype != null && viptype2 != null && !viptype.getViptypeid().equals(viptype2.getViptypeid())){
					        	 // Example: current grade 2 and recharge grade 3 upgrades the
					        	 // member to the recharge type; current grade 3 and recharge grade
					        	 // 2 keeps it.
					        	 if(viptype.getGrade() != null && viptype2.getGrade() != null){
					        		 if(viptype.getGrade() < viptype2.getGrade()){//两个VIP级别都不为空的情况下，看级别高低，如果充值获取的级别高，则升级
							        	 vip.setViptypeid(viptype2.getViptypeid());
							        	 vip.setInteractiontime(new Date());
							        	 iVipSevice.updateByPrimaryKeySelective(vip);
					        		 }
					        	 }else if(viptype.getGrade() == null && viptype2.getGrade() != null){//如果原全品类无权限，而充值优惠了级别，则升级
					        		 
					        		 vip.setViptypeid(viptype2.getViptypeid());
						        	 vip.setInteractiontime(new Date());
						        	 iVipSevice.updateByPrimaryKeySelective(vip);
					        	 }else if(viptype.getGrade() != null && viptype2.getGrade() == null){//如果优惠级别无权限，保持原vip级别
					        	 }else{//两者都无权限（取消vip）,取消了之后，变为普通用户（无级别）
					        		 // When neither type has a grade, the member takes the
					        		 // recharge set's type.
					        		 vip.setViptypeid(viptype2.getViptypeid());
						        	 vip.setInteractiontime(new Date());
						        	 iVipSevice.updateByPrimaryKeySelective(vip);
					        	 }
					         }
					         }
				    		//处理成功后返回给微信
	                        out.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[订单处理成功]]></return_msg></xml>");
				        }
		            }
				} catch (Exception e) {
					// Any exception in the settlement above, such as a missing recharge set or
					// member, ends here with FAIL.
					e.printStackTrace();
					out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
				}
			} else {
				out
						.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
			}
		} else {
			out
					.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
		}
		out.close();
		out = null;
	}    
    
    
    
    /**
     * 启动线程计算订单
     */
    public class calculateThread implements Runnable{
    	/**
    	 * orderno is the trade number as received, possibly with an "_n" suffix; payno is the
    	 * WeChat transaction id. Both must be set before the thread starts.
    	 */
    	private  String orderno;
    	private  String payno;
    	public String getOrderno() {
			return orderno;
		}
		public void setOrderno(String orderno) {
			this.orderno = orderno;
		}
		public String getPayno() {
			return payno;
		}
		public void setPayno(String payno) {
			this.payno = payno;
		}
		@Override
		public void run() {		
			// The combined order number is the text before the first "_": "A1001_2" gives "A1001";
			// a number without "_" is used as is.
			String orderid = orderno;
			if(orderid.indexOf("_") > -1){
				orderid = orderid.substring(0,orderno.indexOf("_"));
			}
            //拆单后的同一个原始订单，取出，并处理金额
			Date date = new Date();
            // Loads every split order that shares the combined number, smallest AmountSum first.
            EshoporderExample eshoporderExample = new EshoporderExample();
            eshoporderExample.createCriteria().andComordernoEqualTo(orderid);
            eshoporderExample.setOrderByClause(" AmountSum asc ");
            List<Eshoporder> eshoporderslist = iEshoporderService.selectByExample(eshoporderExample);

            // The member comes from the first split order, so at least one order must match the
            // combined number.
            Vip vip = iVipSevice.selectByPrimaryKey(eshoporderslist.get(0).getVipid());

            // Filled with the last split order's usable guide id, if any, for the guide message.
            String employeeid = "";
            // Set once at least one order is settled in this run; it gates all messages.
            boolean send_flag = false;
            BigDecimal amountsum= BigDecimal.ZERO;
            BigDecimal postfee = BigDecimal.ZERO;
            BigDecimal discountMoney = BigDecimal.ZERO;
            boolean PointOrderFlag = false;         //兑换订单标记
            boolean unpaidFlag = false;             //存在待支付订单标记
            BigDecimal PointOrderPoint = BigDecimal.ZERO;//兑换的积分
            BigDecimal allsalesmoney = BigDecimal.ZERO;
            // Totals cover every split order, paid or not. Example: orders of 80 and 120 with post
            // fees 10 and 0 and a discount of 5 give amountsum 200, postfee 10 and discount 5, and
            // the template reports 205.0.
            for (int i = 0; i < eshoporderslist.size(); i++) {
                amountsum=amountsum.add(eshoporderslist.get(i).getAmountsum());//计算出总传递的金额
                postfee=postfee.add(eshoporderslist.get(i).getPostFee()==null?BigDecimal.ZERO:eshoporderslist.get(i).getPostFee());//计算出总邮费
                discountMoney = discountMoney.add(eshoporderslist.get(i).getDiscountmoney()==null?BigDecimal.ZERO:eshoporderslist.get(i).getDiscountmoney());//计算出优惠金额
                //计算出所兑换的积分，兑换订单在微信消息中将所兑换的积分作为模板消息内容发送出去
                PointOrderPoint = PointOrderPoint.add(eshoporderslist.get(i).getThissalespoint()==null?BigDecimal.ZERO:eshoporderslist.get(i).getThissalespoint());
                //通过兑换积分标记，给推送微信消息提供依据
                if(eshoporderslist.get(i).getPointorder()!=null&&eshoporderslist.get(i).getPointorder()==1)
                	PointOrderFlag=true;
                // Flags 3 and 1 are the states this thread settles; a run where neither appears
                // adds nothing to purchase totals.
                if(eshoporderslist.get(i).getOrderFlag()==3||eshoporderslist.get(i).getOrderFlag()==1)
                	unpaidFlag=true;
            } 

            // Picks the active interface row used for the TOPSCORE push below; as in
            // rechargenotify, the last VIP, REGENT, TOPSCORE or Zhx row wins.
            WInterfaceoutExample example = new WInterfaceoutExample();
            example.createCriteria().andActiveEqualTo((byte)1);
            List<WInterfaceout> wInterfaceoutslist = interfaceoutService.selectByExample(example);
            WInterfaceout wInterfaceout = new WInterfaceout();
            for(int j = 0; j < wInterfaceoutslist.size(); j++){
				if("VIP".equals(wInterfaceoutslist.get(j).getSubsystem())){
					wInterfaceout = wInterfaceoutslist.get(j);
				}
				if("REGENT".equals(wInterfaceoutslist.get(j).getSubsystem())){
					wInterfaceout = wInterfaceoutslist.get(j);
				}
				if("TOPSCORE".equals(wInterfaceoutslist.get(j).getSubsystem())){
					wInterfaceout = wInterfaceoutslist.get(j);
				}
				if("Zhx".equals(wInterfaceoutslist.get(j).getSubsystem())){
					wInterfaceout = wInterfaceoutslist.get(j);
				}
			}
            // nVip carries only the fields to change, so the selective update leaves all other
            // member columns untouched.
            Vip nVip = new Vip();
            nVip.setVipid(vip.getVipid());
            // Purchase totals grow only when no split order is a points order and at least one is
            // unpaid. After the orders move to flag 4, a repeated notice therefore adds nothing.
            if(!PointOrderFlag && unpaidFlag){
                // Both the loaded member and nVip get the new totals, so later calls that receive
                // vip see the updated values.
                BigDecimal PurchasedAmount = vip.getPurchasedamount();
                PurchasedAmount = PurchasedAmount==null?BigDecimal.ZERO:PurchasedAmount;
            	PurchasedAmount = PurchasedAmount.add(amountsum);
            	vip.setPurchasedamount(PurchasedAmount);
            	nVip.setPurchasedamount(PurchasedAmount);
                int buytime = vip.getBuytimes()==null?0:vip.getBuytimes();
                vip.setBuytimes(buytime + 1);
                //交易时间记录
                vip.setLastpurchaseddate(date);
            	nVip.setBuytimes(buytime+1);
            	nVip.setLastpurchaseddate(date);
            }
            
            // The last chat date is updated on every run, whether or not anything was paid.
            vip.setLastchatdate(date);
            //更新微信聊天时间，用于排序
            nVip.setLastchatdate(date);
            // Writes the member's purchase totals and chat date before the orders are settled.
            iVipSevice.updateByPrimaryKeySelective(nVip);
            
            boolean sendWelfare_flag = false;
            //是否发货标记
            boolean sendGoods_flag = false;
            Eshoporder eshoporder = null;
            //同一个订单
            for (int i = 0; i < eshoporderslist.size(); i++) {
            	eshoporder = eshoporderslist.get(i);
            	// Blank ids and the texts "null", "NULL" and "undefined" are not treated as a
            	// guide id.
            	if(eshoporder.getEmployeeid()!=null&&!"".equals(eshoporder.getEmployeeid())&&!"null".equals(eshoporder.getEmployeeid())&&!"NULL".equals(eshoporder.getEmployeeid())&&!"undefined".equals(eshoporder.getEmployeeid()))
            		employeeid = eshoporder.getEmployeeid();
            	
            	// The deposit and point deductions are read from the order as stored, the values
            	// wxpay saved through ordercalculation.
            	BigDecimal useamount = eshoporder.getDepositamount();
            	BigDecimal usepoint = eshoporder.getExchangedpoint();
            	
            	// Only orders in flag 3 or 1 are settled; flag 3 also marks that goods must be
            	// shipped.
            	if(eshoporder.getOrderFlag()==3||eshoporder.getOrderFlag()==1){
            		if(eshoporder.getOrderFlag()==3)
            			sendGoods_flag = true;
            		// Flag 4 and audit flag 1 stop a later notice for the same number from
            		// settling this order again.
            		eshoporder.setOrderFlag((short) 4);
            		eshoporder.setAuditflag((short)1);//确认订单

            		// Settlement data: pay time, the paid mark, the full received trade number and
            		// the WeChat transaction id.
            		eshoporder.setPayTime(date);
            		eshoporder.setPayFlag(true);
            		eshoporder.setBuyerAlipayNo(orderno);
            		eshoporder.setPayNo(payno);
            		eshoporder.setBuyerPayMemo("SUCCESS");
            		//增加百胜订单
            		iBaisonApiService.createBaisonOrder(vip,eshoporder.getEshoporderid(),useamount,usepoint,eshoporder.getTpDepartmentid(),eshoporder.getNo());
            		//更新订单
                    iEshoporderService.updateByPrimaryKeySelective(eshoporder);
                    // The inner try only prints a failure of mallService.updateorder. The outer
                    // catch logs to SysLog under the trade number and skips this order's message
                    // flags with continue.
                    try{
                    	try{
                    		mallService.updateorder(eshoporder, vip,eshoporder.getDepositamount(),eshoporder.getThissalespoint());
                    	}catch(Exception e){
                        	e.printStackTrace();
                        }
                        //订单计算提成
                        allsalesmoney=allsalesmoney.add(eshoporder.getAllotsales()==null?BigDecimal.ZERO:eshoporder.getAllotsales());
                    }catch(Exception ec){
                    	ec.printStackTrace();
                    	SysLog sysLog = new SysLog();
                    	sysLog.setMemo("计算返利异常："+ec.getMessage());
                    	sysLog.setModelname(orderno);
                    	sysLog.setTime(new Date());
                    	sysLogMapper.insertSelective(sysLog);
                    	continue;
                    }
            		
            		// Message sending is switched on by the first order settled in this run.
            		if (!send_flag) {
            			send_flag = true;
            		}
            		// Welfare sending is switched on by any settled order.
            		sendWelfare_flag = true;
            	}
                //未拆分订单前，原订单编号，如不存在则更新。
                if (!orderno.equals(eshoporder.getComorderno())) {
                    // Runs for every order in the list, settled or not; when the received number
                    // carries a suffix, the stored comorderno becomes that suffixed value.
                    eshoporder.setComorderno(orderno);
                    iEshoporderService.updateByPrimaryKeySelective(eshoporder);
                }

				// For TOPSCORE, each split order is pushed with its detail lines, its department
				// and the member, whether or not it was settled in this run.
				if(wInterfaceout != null && wInterfaceout.getSubsystem() != null && "TOPSCORE".equals(wInterfaceout.getSubsystem())){
                    EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
                    eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
					List<Eshoporderdetail> eshoporderdetailList = iBaseService.selectByExample(eshoporderdetailExample,EshoporderdetailMapper.class,"selectByExample");

					Department department = (Department)iBaseService.selectByPrimaryKey(eshoporder.getTpDepartmentid(),DepartmentMapper.class,"selectByPrimaryKey");

					iTopscoreApiService.createorder(eshoporder, eshoporderdetailList, wInterfaceout, department,vip);
				}
            }
            //会员升级
            try{
	            // Re-reads the member so the upgrade check sees the totals written above; a
	            // failure is only printed.
	            Vip newVip=iVipSevice.selectByPrimaryKey(vip.getVipid());
	            iViptypeService.vipupgrade(newVip);
            } catch (Exception e) {
				e.printStackTrace();
			}
            
            //消息推送
            if (send_flag) {
            	try{        		
                	// Falls back to the nickname when the member name is null or empty.
                	String vipname = vip.getVip();                	
                	if(vipname==null||"".equals(vipname))
                		vipname=vip.getLinenickname();

                	// A points order reports points, not money: 150.6 is rounded to 150.60 and
                	// intValue then drops the fraction, giving "150分". Other orders report
                	// amountsum plus postfee minus discount.
                	if(PointOrderFlag)
                		wechatService.OrderPaySuccessTemplate(vipname, orderno, String.valueOf(PointOrderPoint.setScale(2, BigDecimal.ROUND_HALF_UP).intValue())+"分", "",vip.getWxid());
                    else
                        wechatService.OrderPaySuccessTemplate(vipname, orderno, String.valueOf(amountsum.add(postfee).subtract(discountMoney).setScale(2, BigDecimal.ROUND_HALF_UP) .doubleValue()),"", vip.getWxid());
            	}catch(Exception exce){
            		exce.printStackTrace();
            	}
            	try{
            		 // The guide is told how many split orders the combined order has, counting
            		 // all of them.
            		 if(employeeid!=null && !"".equals(employeeid)){        			        			
            			 send_msg_to_guide(employeeid,vip.getVip(), eshoporderslist.size());
            		 }
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	try{
            		// Called even when employeeid is empty; send_msg_to_shopowner then treats the
            		// guide as unknown.
            		send_msg_to_shopowner(employeeid,eshoporderslist);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
            // The welfare call uses the order left by the last loop pass, which is the one with
            // the largest AmountSum.
            if(sendWelfare_flag){
            	iWPromotionsService.sendWelfare(eshoporder.getEshoporderid(),vip.getVipid());
            }

            //查询发货仓库
            //检查系统参数
            try{
            	if(sendGoods_flag){
	            	// Read only when a flag-3 order was settled; any exception in this block is
	            	// only printed.
	            	WConfig wConfig = iwConfigService.selectByPrimaryKey((short)44);
	        		if(wConfig!=null && "5".equals(wConfig.getItemvalue().trim())){
	        			eshoporderExample = new EshoporderExample();
	                    eshoporderExample.createCriteria().andComordernoEqualTo(orderid);
	                    eshoporderExample.setOrderByClause(" AmountSum asc ");
	                    eshoporderslist = iEshoporderService.selectByExample(eshoporderExample);
	                    //同一个订单
	                    for (int i = 0; i < eshoporderslist.size(); i++) {
	                    	eshoporder = eshoporderslist.get(i);
	                    	if(eshoporder.getSendWarehouseid()!=null&&!"".equals(eshoporder.getSendWarehouseid().trim())&&!"null".equals(eshoporder.getSendWarehouseid().trim().toLowerCase())&&!"undefined".equals(eshoporder.getSendWarehouseid().trim().toLowerCase())){
	                    	}	                    	
	                    }
	        		}
	            }
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
    }

    //给店长发送发货信息
    public void send_msg_to_shopowner(String employeeid,List<Eshoporder> eshopordersList) {

        // The employee may be null; in that case every order with a shipping warehouse triggers a
        // message to that warehouse's managers.
        Employee employee = iEmployeeService.selectByPrimaryKey(employeeid);
        for (int i = 0; i < eshopordersList.size(); i++) {
            // Orders without a shipping warehouse are skipped.
            Eshoporder eshoporder = eshopordersList.get(i);
            //如果订单中的发货仓库不为空，发送到模板信息给该发货仓库的店长
            if(eshoporder.getSendWarehouseid()!=null&&!"".equals(eshoporder.getSendWarehouseid().trim())){
                //如果导购员所在的部门，和发货的部门不相同再发信息
                if(employee == null || !employee.getDepartmentid().equals(eshoporder.getSendWarehouseid().trim())){
                    //创建查询店长对象
                    EmployeeExample employeeExample = new EmployeeExample();
                    //设置查询条件
                    employeeExample.createCriteria().andZwEqualTo("店长").andDepartmentidEqualTo(eshoporder.getSendWarehouseid().trim()).andStopflagEqualTo(false);
                    //查询店长
                    List<Employee> employeesList = iEmployeeService.selectByExample(employeeExample);
                    // Each active employee whose job value is the manager text and whose
                    // department is the shipping warehouse gets a message; those without a userid
                    // are skipped.
                    for (int j = 0; j < employeesList.size(); j++) {
                        Employee shopowner = employeesList.get(j);
                        if (shopowner != null && shopowner.getUserid() != null && !"".equals(shopowner.getUserid())) {
                        	// The company app settings are read for each manager, and the first
                        	// row's app id sends the message.
                        	List<WConfigcorp> wConfigcorpslist = iwConfigCorpService.selectByExample(null);
                            if (wConfigcorpslist != null && wConfigcorpslist.size() > 0) {
                                List<Short> configidlist = new ArrayList<Short>();
                                // Config rows 69 and 500, sorted ascending by id, are read as the
                                // shop URL (index 0) and the corp id (index 1), so both rows must
                                // exist.
                                configidlist.add((short) 69);
                                configidlist.add((short) 500);
                                WConfigExample example = new WConfigExample();
                                example.createCriteria().andConfigidIn(configidlist);
                                example.setOrderByClause(" ConfigID ASC");
                                List<WConfig> wConfigslist = iwConfigService.selectByExample(example);;
                                String shopurl = wConfigslist.get(0).getItemvalue();
                                String corpid = wConfigslist.get(1).getItemvalue();
                                // The redirect target is the shop's menu-notify page under the
                                // shop URL.
                                String oauthurl = shopurl + "/qyoauth/menunotify.html";
                                String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=CORPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
                                // Fills the OAuth placeholders with the corp id, the URL-encoded
                                // redirect and the state "orderdetail". The one-argument
                                // URLEncoder.encode uses the platform default charset.
                                url = url.replace("CORPID", corpid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", "orderdetail");
                                // The message names the manager and the order number and links to
                                // the OAuth URL.
                                String content = shopowner.getName()+"您好，您有一张新的订单"+eshoporder.getNo()+"，请<a href='" + url + "'>立即查看</a>详情并及时发货";
                                iqyWeiXinService.qysendmsg(shopowner.getUserid(), wConfigcorpslist.get(0).getAppid(), content);
                            }
                        }
                    }
                }else{
                    //所在部门相同则不需要再次发送消息给店长，店长为自己审核
                }
            }
        }
    }

    /**
     * Sends one enterprise WeChat message to the guide, saying num new orders came from vipname;
     * it does nothing when the guide has no userid or no app settings exist.
     */
    public void send_msg_to_guide(String employeeid,String vipname, int num) {
        Employee employee = iEmployeeService.selectByPrimaryKey(employeeid);
        if (employee != null && employee.getUserid() != null && !"".equals(employee.getUserid())) {
        	// The first company app row supplies the app id used to send.
        	List<WConfigcorp> wConfigcorpslist = iwConfigCorpService.selectByExample(null);
            if (wConfigcorpslist != null && wConfigcorpslist.size() > 0) {
                List<Short> configidlist = new ArrayList<Short>();
                configidlist.add((short) 69);
                configidlist.add((short) 500);
                WConfigExample example = new WConfigExample();
                example.createCriteria().andConfigidIn(configidlist);
                example.setOrderByClause(" ConfigID ASC");
                List<WConfig> wConfigslist = iwConfigService.selectByExample(example);;
                // As in send_msg_to_shopowner, rows 69 and 500 in ascending id order give the shop
                // URL and the corp id.
                String shopurl = wConfigslist.get(0).getItemvalue();
                String corpid = wConfigslist.get(1).getItemvalue();
                String oauthurl = shopurl + "/qyoauth/menunotify.html";
                String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=CORPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
                url = url.replace("CORPID", corpid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", "orderdetail");
                // num is the count of split orders, so a combined order split in two reads as two
                // new orders.
                String content = employee.getName()+"您好，您有"+num+"张来自"+vipname+"的新订单，请<a href='" + url + "'>立即查看</a>详情并及时处理。";
                iqyWeiXinService.qysendmsg(employee.getUserid(), wConfigcorpslist.get(0).getAppid(), content);
            }
        }
    }
    
    /**
     * 商城订单微信支付（公众号 JSAPI）：no 即 out_trade_no，合并单号加 _n，支付通知按合并单号结算
     */
    @RequestMapping("/wxpay")
    @ResponseBody
    public Map<String, String> wxpay(HttpServletRequest request, String no) {
        Map<String, String> map = new HashMap<String, String>();
        // The session member is handed to ordercalculation for each pending order.
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        //合并单号下待支付的订单：计算储值、积分抵扣后存入订单（支付通知按订单所存结算），累计待支付金额
        EshoporderExample eshoporderExample = new EshoporderExample();
        // Only orders in flag 3 under the combined number are priced; an "_n" suffix on no is
        // removed for the lookup but kept as the trade number.
        eshoporderExample.createCriteria().andComordernoEqualTo(no.indexOf("_") > -1 ? no.substring(0, no.indexOf("_")) : no).andOrderFlagEqualTo((short) 3);
        BigDecimal payamount = BigDecimal.ZERO;
        for (Eshoporder order : iEshoporderService.selectByExample(eshoporderExample)) {
            // ordercalculation works out each order's deductions, and the result is saved so the
            // notify thread can settle from the stored deposit and points.
            Eshoporder eshoporder = iEshoporderService.ordercalculation(order.getEshoporderid(), vip, request);
            iEshoporderService.updateByPrimaryKeySelective(eshoporder);
            // payamount sums what remains to be paid: orders of 80 and 30 left after deductions
            // give 110.
            payamount = payamount.add(eshoporder.getPayed());
        }
        // When deductions cover everything, "notwxpay" tells the page to skip WeChat payment.
        if (payamount.compareTo(BigDecimal.ZERO) <= 0) {//无未支付金额
            map.put("packages", "notwxpay");
            return map;
        }
        String openId = (String) request.getSession().getAttribute("openid");
        WConfigExample example = new WConfigExample();
        // The app id is the first config row of kind "6" with config number "1"; the merchant id
        // is the first row of kind "11".
        example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
        String appId = iwConfigService.selectByExample(example).get(0).getItemvalue();
        WConfigExample example1 = new WConfigExample();
        example1.createCriteria().andKindEqualTo("11").andConfignoEqualTo("1");
        String mch_id = iwConfigService.selectByExample(example1).get(0).getItemvalue();
        String currTime = CommonUtil.getCurrTime();
        // The nonce is currTime from position 8 onward followed by CommonUtil.getRandom(4), and is
        // reused in the second signature below.
        String nonceStr = currTime.substring(8, currTime.length()) + CommonUtil.getRandom(4);
        // Yuan become whole fen and any fraction of a fen is dropped: 110.00 gives 11000, and
        // 12.345 gives 1234.
        BigDecimal total_fee = payamount.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_DOWN);
        String body = "微店商品订单";
        String spbill_create_ip = request.getRemoteAddr();
        // The notify URL points at this controller's root POST mapping, which doGet serves;
        // scheme, host, port and context come from the current request.
        String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + "/WechatNotifyController.do";
        String trade_type = "JSAPI";
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("appid", appId);
        sortedMap.put("mch_id", mch_id);
        sortedMap.put("nonce_str", nonceStr);
        sortedMap.put("body", body);
        // The trade number keeps its "_n" suffix, and calculateThread strips it when the notice
        // arrives.
        sortedMap.put("out_trade_no", no);
        sortedMap.put("total_fee", total_fee.toString());
        sortedMap.put("spbill_create_ip", spbill_create_ip);
        sortedMap.put("notify_url", notify_url);
        sortedMap.put("trade_type", trade_type);
        sortedMap.put("openid", openId);
        // Signed over the same ten fields the XML below sends; a field added to one must also be
        // added to the other.
        String sign = wechatService.createSign(sortedMap);
        //公众号支付统一下单接口
        String xml = "<xml><appid>" + appId + "</appid><mch_id>" + mch_id + "</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[" + body + "]]></body><out_trade_no>" + no + "</out_trade_no><total_fee>" + total_fee + "</total_fee><spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip><notify_url>" + notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type><openid>" + openId + "</openid></xml>";
        String prepay_id = "";
        try {
            // An empty prepay id or an exception returns "noprepayid" so the page can stop.
            prepay_id = AdvancedUtil.getPrepayID(xml);
            if (prepay_id.equals("")) {
                System.out.println("\r" + "统一支付接口->获取预支付订单号失败" + "\r");
                map.put("packages", "noprepayid");
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.put("packages", "noprepayid");
            return map;
        }
        //构建支付签名（二次签名，供页面调起支付）
        String timeStamp = Sha1Util.getTimeStamp();
        String packages = "prepay_id=" + prepay_id;
        String signType = "MD5";
        SortedMap<String, String> signMap = new TreeMap<String, String>();
        signMap.put("appId", appId);
        signMap.put("timeStamp", timeStamp);
        signMap.put("nonceStr", nonceStr);
        signMap.put("package", packages);
        signMap.put("signType", signType);
        map.put("appId", appId);
        map.put("timeStamp", timeStamp);
        map.put("nonceStr", nonceStr);
        map.put("packages", packages);
        map.put("signType", signType);
        // paySign covers appId, timeStamp, nonceStr, package and signType, the five values
        // returned beside it.
        map.put("paySign", wechatService.createSign(signMap));
        return map;
    }

    /**
     * 微信订单查询
     */
    @RequestMapping("/wxorderquery")
    @ResponseBody
    public Map<String, String> wxorderquery(String orderno) {
	    //返回结果集
        Map<String, String> map = new HashMap<String,String>();
        //查询数据库
        List<Short> list = new ArrayList<Short>();
        // Config rows 6 and 11, sorted ascending by id, are read as the app id (index 0) and the
        // merchant id (index 1).
        list.add((short)6);
        list.add((short)11);
        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(list);
        example.setOrderByClause(" ConfigID asc");
        List<WConfig> configslist = iwConfigService.selectByExample(example);
		//商户参数
		String appid = configslist.get(0).getItemvalue();
		String mch_id = configslist.get(1).getItemvalue();
		// 订单号
		String out_trade_no = orderno;
		String currTime = CommonUtil.getCurrTime();// 生成随机字符串,订单号
		String strRandom = CommonUtil.getRandom(4) + ""; 
		// The nonce is built the same way as in wxpay.
		String nonce_str = currTime.substring(8, currTime.length())+ strRandom;// 随机字符串
		
		//初始化参数
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		// Only these four fields are signed and sent to the order query.
		sortedMap.put("appid", appid);//公众号
		sortedMap.put("mch_id", mch_id);//商户
		sortedMap.put("out_trade_no", out_trade_no);//订单号
		sortedMap.put("nonce_str", nonce_str);//随机字符串
		
		//创建签名
		String sign = wechatService.createSign(sortedMap);
		
		//拼接参数
		String xml = "<xml><appid>"+appid+"</appid><mch_id>"+mch_id+"</mch_id>"
					+"<out_trade_no>"+out_trade_no+"</out_trade_no><nonce_str>"+nonce_str+"</nonce_str>"
					+"<sign><![CDATA["+sign+"]]></sign></xml>";
				
		try {
			// On an exception the empty map is returned, so callers must handle a reply with no
			// keys.
			map = AdvancedUtil.getWeiXinOrder(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
    
    
    
    /**
	 * 礼品卡支付结果通知
	 * @param request
	 * @param response
	 * @param recommendvip 推荐人，"0"表示无
	 * @return void
	 */
	@RequestMapping(value = "/{recommendvip}/giftcardnotify",method= RequestMethod.POST)
	public void  giftcardnotify(HttpServletRequest request, HttpServletResponse response,@PathVariable String recommendvip) throws ServletException, IOException, DocumentException {
		// 读取支付通知消息
		String inputLine = null;
		// Same body read and signature check as doGet; recommendvip comes from the notify URL
		// path.
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(request
					.getInputStream(), "UTF-8"));
			while ((inputLine = in.readLine()) != null) {
				stringBuffer.append(inputLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 解析xml
		String result_code = null;
		String out_trade_no = null;
		String transaction_id = null;
		String sign = "";
		SortedMap<String, String> signMap = new TreeMap<String, String>();

		Document doc = null;
		try {
			// A parse failure here is dropped without printing.
			doc = AdvancedUtil.xxeRepair(stringBuffer.toString());
		} catch (Exception e1) {
		}
		Element element = null;
		for (Iterator iterator = doc.getRootElement().elementIterator(); iterator
				.hasNext();) {
			element = (Element) iterator.next();
			if (!"sign".equals(element.getName())) {
				signMap.put(element.getName(), element.getStringValue());
			} else {
				sign = element.getStringValue();
			}
			if (element.getName().equals("result_code")) {
				result_code = element.getStringValue();
			}
			if (element.getName().equals("out_trade_no")) {
				out_trade_no = element.getStringValue();
			}
			if (element.getName().equals("transaction_id")) {
				transaction_id = element.getStringValue();
			}
		}

		// Signature over every field except sign, compared with the posted sign below.
		String signString = wechatService.createSign(signMap);
		// 返回给微信回调 标志通知绑定成功 xml
		PrintWriter out = response.getWriter();
		// 如果签名验证有效
		if (sign != null && !"".equals(sign) && sign.equals(signString)) {
			// Only a verified SUCCESS notice is settled.
			if (result_code.equals("SUCCESS")) {
				// 执行用户后续要执行的操作，例如更新订单。
				try {
					String cardno = out_trade_no;
					// The gift card number is the text before the first "_": "G300_1" gives
					// "G300".
					if(cardno.indexOf("_") > -1){
						cardno = cardno.substring(0,cardno.indexOf("_"));
					}
					// The path value "0" means no recommender and is passed on as an empty string.
					if("0".equals(recommendvip))
						recommendvip = "";
					WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardno);
					// Only a card in status 0 starts the sale thread. A card in any other status
					// gets SUCCESS with no work, so a repeated notice starts nothing once the
					// card's status has changed.
					if(wGiftcardvip.getStatus()==0){
						giftcardThread gThread = new giftcardThread();
						// The thread receives the full trade number, suffix included, as the card
						// code.
						gThread.setCardcode(out_trade_no);
						gThread.setRecommendvip(recommendvip);
						gThread.setPayno(transaction_id);
						Thread t = new Thread(gThread);
						// The sale runs after this reply is written, and its errors are logged by
						// the thread.
						t.start();
					}
		                	
					// 处理成功后返回给微信
					out
							.print("<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[订单处理成功]]></return_msg></xml>");
				} catch (Exception e) {
					e.printStackTrace();
					out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
				}
			} else {
				out
						.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
			}
		} else {
			// Reached when sign is empty or differs from the recomputed value.
			out.print("<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[业务错误]]></return_msg></xml>");
		}
		// Closing the writer sends whichever reply was printed.
		out.close();
		out = null;
	}
	/**
     * 计算礼品卡销售
     */
    public class giftcardThread implements Runnable{
    	/**
    	 * All three values must be set before the thread starts; recommendvip may be an empty
    	 * string.
    	 */
    	private  String cardcode;
    	private  String recommendvip;
    	private  String payno;
    	public String getCardcode() {
			return cardcode;
		}
		public void setCardcode(String cardcode) {
			this.cardcode = cardcode;
		}
		public String getRecommendvip() {
			return recommendvip;
		}
		public void setRecommendvip(String recommendvip) {
			this.recommendvip = recommendvip;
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
				// A failure of buy is printed and recorded in SysLog under the card code; nothing
				// is retried.
				iwGiftCardService.buy(cardcode,recommendvip,payno);
			} catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("礼品卡销售微信异步调用异常："+e.getMessage());
				sysLog.setModelname(cardcode);
				sysLog.setTime(new java.util.Date());
				sysLogMapper.insertSelective(sysLog);
			}
		}
    }
}
