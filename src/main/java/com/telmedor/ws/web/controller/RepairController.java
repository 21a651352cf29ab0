/*
 * Serves a shop customer's repair orders through Spring MVC: creating a repair against a shop
 * order, listing and showing repairs, picking an address, entering the return shipment, confirming
 * receipt or cancelling, and paying by WeChat JSAPI or Alipay WAP. Every handler relies on the
 * logged-in customer stored in the session under "vip". Most handlers that take a repair id first
 * check it with isOwnRepair. Payment runs in order: checkpay, wxpay or repairalipay work out the
 * split between stored balance, points and cash and save the two choice flags on the repair. After
 * WeChat payment, updaterepair recomputes the split from those saved flags, confirms the cash part
 * through wxorderquery, and marks the repair paid.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;
import com.telmedor.ws.data.entity.WRepairdtl;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWRepairDtlService;
import com.telmedor.ws.service.IWRepairService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.Sha1Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 维修单状态：2：寄回，3：待付款，4：已付款，6：完成，7：取消
 */
@Controller
@RequestMapping("/repair")
public class RepairController {
    /**
     * 接口服务注入
     */
    @Autowired
    IWRepairService iwRepairService;
    /**
     * Detail lines of a repair; getRepairDtl returns them as column maps for the views.
     */
    @Autowired
    IWRepairDtlService iwRepairDtlService;
    @Autowired
    IViptypeService iViptypeService;
    @Autowired
    IVIPConsigneeService ivipConsigneeService;
    @Autowired
    IVipSevice iVipSevice;
    @Autowired
    IWVipTicketService iwVipTicketService;
    @Autowired
    IWechatService iWechatService;
    /**
     * Read for settings: entry 229 picks the save flow, and rows selected by kind and config
     * number hold the WeChat and Alipay merchant values.
     */
    @Autowired
    IWConfigService iwConfigService;
    /**
     * Used only to record a failed paid-status update in updaterepair.
     */
    @Autowired
    SysLogMapper sysLogMapper;
    @Autowired
    IAliService iAliService;
    @Autowired
    IEshoporderService iEshoporderService;
    /**
     * Concrete WeChat service, used only for the payment notice after a repair is paid; signing
     * goes through the iWechatService interface.
     */
    @Autowired
    WechatService wechatService;

    /**
     * The body carries the detail lines as JSON, while the repair header binds from request
     * parameters. The JSON reply is "error" when a line cannot be repaired, "fail" on any
     * exception, and "success" otherwise.
     */
    @RequestMapping("/createrepair")
    @ResponseBody
    public String createrepair(HttpServletRequest request, @RequestBody List<WRepairdtl> wRepairdtls, WRepair wRepair) {
        String result = "success";
        String orderid = request.getParameter("eshoporderid");
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        try {
            // Loads the lines of the shop order that the repair is raised against.
            List<LinkedHashMap<String, Object>> list = iEshoporderService.orderList(orderid);
            boolean isZero = false;
            for (LinkedHashMap<String, Object> orderdtl : list) {
                int Quantity = Integer.valueOf(orderdtl.get("Quantity").toString());
                // A missing RQty counts as zero, so on such a line only a Quantity of zero or less
                // blocks.
                int RQty = orderdtl.get("RQty") == null ? 0 : Integer.valueOf(orderdtl.get("RQty").toString());
                for (WRepairdtl wRepairdtl : wRepairdtls) {
                    // A submitted line is refused when an order line with the same goods, color
                    // and size (compared ignoring case) already has RQty at or above Quantity; for
                    // example Quantity 2 with RQty 2 blocks, Quantity 2 with RQty 1 does not.
                    if (Quantity <= RQty && String.valueOf(orderdtl.get("GoodsID")).equalsIgnoreCase(wRepairdtl.getGoodsid())
                            && String.valueOf(orderdtl.get("ColorID")).equalsIgnoreCase(wRepairdtl.getColorid())
                            && String.valueOf(orderdtl.get("SizeID")).equalsIgnoreCase(wRepairdtl.getSizeid())) {
                        isZero = true;
                    }
                }
            }
            // Any blocked line rejects the whole request before anything is saved.
            if (isZero) {
                result = "error";
                return JSON.toJSONString(result);
            }
            //判断电商和普通提交保存流程
            WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 229);
            // Only the exact value "0" uses the "default" flow; any other value uses "eshop". A
            // missing entry 229 throws and yields "fail".
            if (wConfig.getItemvalue().equals("0")) {
                iwRepairService.createrepair(wRepairdtls, wRepair, vip, "default");
            } else {
                iwRepairService.createrepair(wRepairdtls, wRepair, vip, "eshop");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "fail";
        }
        return JSON.toJSONString(result);
    }

    /**
     * 维修单列表
     */
    @RequestMapping("/repairs")
    public ModelAndView repairs(HttpServletRequest request) {
        // Assumes a logged-in customer; with no "vip" in the session this dereference throws.
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        WRepairExample example = new WRepairExample();
        example.createCriteria().andVipidEqualTo(vip.getVipid());
        // Newest repairs come first.
        example.setOrderByClause(" Created desc");
        List<WRepair> list = iwRepairService.selectByExample(example);
        List<LinkedHashMap<String, Object>> repairList = new ArrayList<LinkedHashMap<String, Object>>();
        for (WRepair wRepair : list) {
            // One extra detail query per repair; each view entry pairs the header under "r" with
            // its lines under "repairdtl".
            List<LinkedHashMap<String, Object>> repairdtl = iwRepairDtlService.getRepairDtl(wRepair.getRepairid().toString());
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("r", wRepair);
            map.put("repairdtl", repairdtl);
            repairList.add(map);
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("repairList", repairList);
        return new ModelAndView("repair/repairs", map);
    }

    /**
     * 单条维修单信息
     */
    @RequestMapping("/repairdtl")
    public ModelAndView repairdtl(HttpServletRequest request) {
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        String repairid = request.getParameter("repairid");
        WRepairExample example = new WRepairExample();
        // Filtering on both customer and id means another customer's repair id matches nothing and
        // leads to the redirect.
        example.createCriteria().andVipidEqualTo(vip.getVipid()).andRepairidEqualTo(Long.valueOf(repairid));
        List<WRepair> wRepairs = iwRepairService.selectByExample(example);
        if (wRepairs != null && wRepairs.size() > 0) {
            // The guide flag is taken from the session copy because the reload below replaces the
            // object and the flag is put back on it; null counts as false.
            boolean isGuide = vip.getIsguide() == null ? false : vip.getIsguide();
            // Refreshes the session customer from the database so balance and points in the page
            // are current.
            vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
            vip.setIsguide(isGuide);
            request.getSession().setAttribute("vip", vip);
            Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
            WRepair wRepair = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
            List<LinkedHashMap<String, Object>> repairdtl = iwRepairDtlService.getRepairDtl(repairid);
            // Points per unit of money for this customer type; a missing rate becomes zero, and
            // the page then offers no point conversion.
            BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("wRepair", wRepair);
            map.put("repairdtl", repairdtl);
            // Unlike exchangeRate, a missing rate is passed as the string "0" rather than a
            // number.
            map.put("rate", viptype.getConvdepositfromxpoint() == null ? "0" : viptype.getConvdepositfromxpoint().doubleValue());
            map.put("exchangeRate", exchangeRate.doubleValue());
            map.put("vippayword", vip.getVippassword() != null && !vip.getVippassword().equals(""));//是否已设支付密码，不送出密码本身
            return new ModelAndView("repair/repairdtl", map);
        }
        // Also reached when the id is not this customer's, not only when the repair is absent.
        return new ModelAndView("redirect:/mall/login.do");
    }

    /**
     * 维修中，用户选择地址
     */
    @RequestMapping("/repair_address")
    public ModelAndView repair_address(HttpServletRequest request) {
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        VipconsigneeExample example = new VipconsigneeExample();
        example.createCriteria().andVipidEqualTo(vip.getVipid());
        // Addresses with a set AllotFlag come first, then in id order.
        example.setOrderByClause(" AllotFlag desc,VIPConsigneeID");
        List<Vipconsignee> list = ivipConsigneeService.selectByExample(example);
        HashMap<String, Object> map = new HashMap<>();
        map.put("list", list);
        return new ModelAndView("repair/repair_address", map);
    }

    /**
     * 跳转新增/修改地址
     */
    @RequestMapping("/{id}/repair_newAddress")
    public ModelAndView repair_newAddress(@PathVariable int id, HttpServletRequest request) {
        HashMap<String, Object> map = new HashMap<>();
        // Id 0 means a new address: the form gets only a title and no "address" entry.
        if (id != 0) {
            Vipconsignee vipconsignee = ivipConsigneeService.selectByPrimaryKey(id);
            Vip vip = (Vip) request.getSession().getAttribute("vip");
            // An address that belongs to another customer is dropped, so the form opens empty but
            // keeps the edit title.
            if (vipconsignee != null && !vip.getVipid().equals(vipconsignee.getVipid())) {
                vipconsignee = null;
            }
            map.put("address", vipconsignee);
            map.put("titlename", "修改地址");
        } else {
            map.put("titlename", "新增地址");
        }
        return new ModelAndView("repair/repair_newaddress", map);
    }

    /**
     * 用户填写寄回物流信息
     */
    @RequestMapping("/oncerepair")
    @ResponseBody
    public String oncerepair(HttpServletRequest request, WRepair wRepair) {
        // The sender name comes from a separate parameter, because the other shipment fields bind
        // directly onto the repair.
        String postname = request.getParameter("postname");
        String result = "success";
        try {
            // Refuses a repair id that is missing or owned by someone else before anything is
            // written.
            if (!isOwnRepair(request, wRepair.getRepairid())) {
                return JSON.toJSONString("fail");
            }
            // Each text field passes through Common.unescape before it is stored.
            wRepair.setCarriermen1(Common.unescape(wRepair.getCarriermen1()));
            wRepair.setProvince1(Common.unescape(wRepair.getProvince1()));
            wRepair.setCity1(Common.unescape(wRepair.getCity1()));
            wRepair.setDistrict1(Common.unescape(wRepair.getDistrict1()));
            wRepair.setAddress1(Common.unescape(wRepair.getAddress1()));
            wRepair.setPostname(Common.unescape(postname));
            wRepair.setPosttime(new Date());
            // Status 2 marks the item as sent back; the update is selective, so only the fields
            // set here and those bound from the request are written.
            wRepair.setStatus((byte) 2);
            iwRepairService.updateByPrimaryKeySelective(wRepair);
        } catch (Exception e) {
            result = "fail";
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 判断维修单是否属于当前会话用户
     */
    private boolean isOwnRepair(HttpServletRequest request, Long repairid) {
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        // A null id skips the lookup and is treated as not owned.
        WRepair wRepair = repairid == null ? null : iwRepairService.selectByPrimaryKey(repairid);
        // False when there is no session customer, no such repair, or a different owner.
        return vip != null && wRepair != null && vip.getVipid().equals(wRepair.getVipid());
    }

    /**
     * 维修业务完成
     */
    @RequestMapping("/receive")
    @ResponseBody
    public String receive(HttpServletRequest request) {
        String repairid = request.getParameter("repairid");
        String result = "success";
        try {
            // Long.valueOf throws on a missing or non-numeric id; the catch turns that into
            // "fail".
            if (!isOwnRepair(request, Long.valueOf(repairid))) {
                return JSON.toJSONString("fail");
            }
            WRepair wRepair = new WRepair();
            wRepair.setRepairid(Long.valueOf(repairid));
            wRepair.setReceivetime(new Date());
            // A fresh object holding only id, time and status, so the selective update changes
            // just those columns.
            wRepair.setStatus((byte) 6);
            iwRepairService.updateByPrimaryKeySelective(wRepair);
        } catch (Exception e) {
            result = "fail";
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 用户取消维修
     */
    @RequestMapping("/cancel")
    @ResponseBody
    public String cancel(HttpServletRequest request) {
        String repairid = request.getParameter("repairid");
        String result = "success";
        try {
            if (!isOwnRepair(request, Long.valueOf(repairid))) {
                return JSON.toJSONString("fail");
            }
            WRepair wRepair = new WRepair();
            wRepair.setRepairid(Long.valueOf(repairid));
            wRepair.setConceltime(new Date());
            // Status 7 is written without checking the current status.
            wRepair.setStatus((byte) 7);
            iwRepairService.updateByPrimaryKeySelective(wRepair);
        } catch (Exception e) {
            result = "fail";
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 修改订单信息，重新返回最新支付信息
     */
    @RequestMapping("/checkpay")
    @ResponseBody
    public String checkpay(HttpServletRequest request) {
        Map<String, String> map = new HashMap<>();
        // The session customer's balance and points are refreshed from the database so the split
        // below uses current amounts.
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
        vip.setUsabledepositamount(vip2.getUsabledepositamount());
        vip.setUsablepoint(vip2.getUsablepoint());
        request.getSession().setAttribute("vip", vip);
        //当前订单编号
        String repairid = request.getParameter("repairid");
        // Ownership is checked after the session refresh; a failed check returns the JSON string
        // "fail" instead of the amount map.
        if (!isOwnRepair(request, Long.valueOf(repairid))) {
            return JSON.toJSONString("fail");
        }
        //是否使用积分
        String usejf = request.getParameter("usejf");
        //是否使用余额
        String useye = request.getParameter("useye");
        //获取维修单信息
        WRepair wRepair = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
        //待支付金额（维修金额加邮费）
        BigDecimal payamount = wRepair.getFee().add(wRepair.getPostfee());
        //可用余额
        BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? new BigDecimal(0) : vip.getUsabledepositamount();
        //可用积分
        BigDecimal ExchangePoint = vip.getUsablepoint() == null ? new BigDecimal(0) : vip.getUsablepoint();
        //不允许为负数
        BigDecimal UsablePoint = ExchangePoint.compareTo(new BigDecimal(0)) == 1 ? ExchangePoint : new BigDecimal(0);
        //构建最终使用积分
        BigDecimal usepoint = new BigDecimal(0);
        //构建最终使用余额
        BigDecimal useamount = new BigDecimal(0);
        //第一步：首先优先使用余额
        if ("true".equals(useye)) {//判断是否使用余额
            // The balance and point choices are saved on the repair, because updaterepair later
            // recomputes from them, not from request parameters.
            wRepair.setUseamount(true);
            // Balance is used first. Example: fee 80 plus postage 20 gives 100 due; with balance
            // 30, useamount is 30 and 70 remains; with balance 150, useamount is 100 and nothing
            // remains.
            if (payamount.compareTo(DepositAmount) == 1) {//代付金额大于使用余额
                payamount = payamount.subtract(DepositAmount);//将代付金额减去使用余额
                useamount = DepositAmount;//使用余额等于所有可用
            } else {//优先使用余额大于等于应付余额
                useamount = payamount;//使用余额等于待支付余额
                payamount = new BigDecimal(0);//待支付余额为零
            }
        } else {
            wRepair.setUseamount(false);
        }
        //第二步：判断使用积分必要条件，计算积分
        Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
        // Points are turned into money by dividing by this rate, so the rate is points per unit of
        // money.
        BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
        if ("true".equals(usejf)) {//判断是否使用积分
            wRepair.setUsepoint(true);
            // intValue truncates, so a point total between 0 and 1, such as 0.5, counts as none; a
            // zero rate or nothing left to pay also skips points.
            if (UsablePoint.intValue() > 0 && payamount.compareTo(new BigDecimal(0)) == 1 && exchangeRate.compareTo(BigDecimal.ZERO) != 0) {//可用积分大于零 且当前为待支付订单 且兑换比率不为零
                // Example with rate 10 and 70 due: 500 points are worth 50, which is less than 70,
                // so all 500 are used and 20 remains.
                if (payamount.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1) {//待支付余额大于可用积分(兑余)
                    payamount = payamount.subtract(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128));//将待支付余额减去可用积分(兑余)
                    usepoint = UsablePoint;//使用积分等于所有可用积分
                } else {//待支付余额小于等于可用余额
                    // Example with rate 10 and 70 due: 1000 points are worth 100, so only 70 times
                    // 10, or 700, points are used and nothing remains.
                    usepoint = payamount.multiply(exchangeRate);//使用积分等于待支付余额(兑分)
                    payamount = new BigDecimal(0);//待支付余额为零
                }
            }
        } else {
            wRepair.setUsepoint(false);
        }
        //第三步 更新数据
        iwRepairService.updateByPrimaryKeySelective(wRepair);
        //第四步 返回数据
        map.put("payamount", payamount.toString());
        // All three amounts are sent as BigDecimal strings; payamount is the cash part still to be
        // paid.
        map.put("usepoint", usepoint.toString());
        map.put("useamount", useamount.toString());
        return JSON.toJSONString(map);
    }

    /**
     * Applies the same balance-then-points split as checkpay and saves the choice flags. When cash
     * is still due, it places a WeChat JSAPI unified order and returns the values the page needs
     * to start payment. When nothing is due, "packages" is "notwxpay".
     */
    @RequestMapping("wxpay")
    @ResponseBody
    public String wxpay(HttpServletRequest request, HttpServletResponse response) {
        // Every exit, including a failed prepay, returns this map as JSON with a "packages" entry,
        // except a failed ownership check, which returns the bare string "fail".
        Map<String, String> map = new HashMap<>();
        //当前订单编号
        String repairid = request.getParameter("repairid");
        if (!isOwnRepair(request, Long.valueOf(repairid))) {
            return JSON.toJSONString("fail");
        }
        //是否使用积分
        String usejf = request.getParameter("usejf");
        //是否使用余额
        String useye = request.getParameter("useye");
        //获取维修单信息
        WRepair wRepair = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));

        // The customer is loaded by the repair's owner id rather than taken from the session, so
        // the balance and points are read fresh.
        Vip vip = iVipSevice.selectByPrimaryKey(wRepair.getVipid());

        //待支付金额（维修金额加邮费）
        BigDecimal payamount = wRepair.getFee().add(wRepair.getPostfee());
        //可用余额
        BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? new BigDecimal(0) : vip.getUsabledepositamount();
        //可用积分
        BigDecimal ExchangePoint = vip.getUsablepoint() == null ? new BigDecimal(0) : vip.getUsablepoint();
        //不允许为负数
        BigDecimal UsablePoint = ExchangePoint.compareTo(new BigDecimal(0)) == 1 ? ExchangePoint : new BigDecimal(0);
        //构建最终使用积分
        BigDecimal usepoint = new BigDecimal(0);
        //构建最终使用余额
        BigDecimal useamount = new BigDecimal(0);
        //第一步：首先优先使用余额
        if ("true".equals(useye)) {//判断是否使用余额
            // Balance is always taken first, before points, as in checkpay.
            wRepair.setUseamount(true);
            if (payamount.compareTo(DepositAmount) == 1) {//代付金额大于使用余额
                payamount = payamount.subtract(DepositAmount);//将代付金额减去使用余额
                useamount = DepositAmount;//使用余额等于所有可用
            } else {//优先使用余额大于等于应付余额
                useamount = payamount;//使用余额等于待支付余额
                payamount = new BigDecimal(0);//待支付余额为零
            }
        }
        //第二步：判断使用积分必要条件，计算积分
        Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
        // A missing rate becomes zero, and the check below then disables points.
        BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
        if ("true".equals(usejf)) {//判断是否使用积分
            wRepair.setUsepoint(true);
            // Skips points when the truncated point total is zero, nothing is left to pay, or the
            // rate is zero.
            if (UsablePoint.intValue() > 0 && payamount.compareTo(new BigDecimal(0)) == 1 && exchangeRate.compareTo(BigDecimal.ZERO) != 0) {//可用积分大于零 且当前为待支付订单 且兑换比率不为零
                if (payamount.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1) {//待支付余额大于可用积分(兑余)
                    payamount = payamount.subtract(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128));//将待支付余额减去可用积分(兑余)
                    usepoint = UsablePoint;//使用积分等于所有可用积分
                } else {//待支付余额小于等于可用余额
                    // Covers the case where the points are worth at least the remaining amount;
                    // only enough points to clear it are used.
                    usepoint = payamount.multiply(exchangeRate);//使用积分等于待支付余额(兑分)
                    payamount = new BigDecimal(0);//待支付余额为零
                }
            }
        }
        //第三步 更新数据
        iwRepairService.updateByPrimaryKeySelective(wRepair);
        // WeChat is called only for a positive remaining cash amount.
        if (payamount != null && payamount.compareTo(BigDecimal.ZERO) > 0) {//有未支付金额
            // The repair number is the merchant order number, which wxorderquery later queries by.
            String out_trade_no = wRepair.getRepairno();
            String openId = (String) request.getSession().getAttribute("openid");
            WConfigExample example = new WConfigExample();
            example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
            // Takes the first config row of kind "6" and number "1"; if there is none, get(0)
            // throws.
            String appId = iwConfigService.selectByExample(example).get(0).getItemvalue();
            WConfigExample example1 = new WConfigExample();
            example1.createCriteria().andKindEqualTo("11").andConfignoEqualTo("1");
            String mch_id = iwConfigService.selectByExample(example1).get(0).getItemvalue();
            String currTime = CommonUtil.getCurrTime();
            String strRandom = CommonUtil.getRandom(4) + "";
            // Nonce is the current-time string from index 8 on, followed by
            // CommonUtil.getRandom(4); the same nonce is sent with the order and used again in the
            // page signature.
            String nonceStr = currTime.substring(8, currTime.length()) + strRandom;
            BigDecimal total_fee = payamount;
            BigDecimal hundred = new BigDecimal(100);
            // The amount is sent in hundredths: 20.456 becomes 2045.6 here.
            total_fee = total_fee.multiply(hundred);
            // Rounds down to a whole number, so 2045.6 becomes 2045, and a fraction of a hundredth
            // is never charged.
            total_fee = total_fee.setScale(0, BigDecimal.ROUND_DOWN);
            String body = "微店商品维修";
            String spbill_create_ip = request.getRemoteAddr();
            // The payment notice address is built from this request's scheme, host, port and
            // context path.
            String notify_url = request.getScheme() + "://" +
                    request.getServerName() + ":"
                    + request.getServerPort()
                    + request.getContextPath()
                    + "/WechatNotifyController"
                    + "/repairnotify.do";
            String trade_type = "JSAPI";
            // TreeMap keeps the keys in alphabetical order for signing; the XML below must carry
            // exactly these values, or the signature will not match them.
            SortedMap<String, String> sortedMap = new TreeMap<>();
            sortedMap.put("appid", appId);
            sortedMap.put("mch_id", mch_id);
            sortedMap.put("nonce_str", nonceStr);
            sortedMap.put("body", body);
            sortedMap.put("out_trade_no", out_trade_no);
            sortedMap.put("total_fee", total_fee.toString());
            sortedMap.put("spbill_create_ip", spbill_create_ip);
            sortedMap.put("notify_url", notify_url);
            sortedMap.put("trade_type", trade_type);
            sortedMap.put("openid", openId);
            // The signature covers the ten order fields and is placed in the XML's sign element.
            String sign = iWechatService.createSign(sortedMap);
            //公众号支付统一下单接口
            String xml = "<xml><appid>" + appId + "</appid><mch_id>" + mch_id + "</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[" + body + "]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + total_fee + "</total_fee><spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip><notify_url>" + notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type><openid>" + openId + "</openid></xml>";
            //统一下单返回结果，获取预支付凭证
            String prepay_id = "";
            // An empty prepay id and an exception both end with "packages" set to "noprepayid", so
            // the page cannot tell them apart.
            try {
                prepay_id = AdvancedUtil.getPrepayID(xml);
                if (prepay_id.equals("")) {
                    System.out.println("\r" + "统一支付接口->获取预支付订单号失败" + "\r");
                    map.put("packages", "noprepayid");
                    return JSON.toJSONString(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("packages", "noprepayid");
                return JSON.toJSONString(map);
            }
            //构建支付签名
            String timeStamp = Sha1Util.getTimeStamp();
            String packages = "prepay_id=" + prepay_id;
            String signType = "MD5";
            // The signed key is "package", while the reply names the same value "packages".
            SortedMap<String, String> signMap = new TreeMap<>();
            signMap.put("appId", appId);
            signMap.put("timeStamp", timeStamp);
            signMap.put("nonceStr", nonceStr);
            signMap.put("package", packages);
            signMap.put("signType", signType);
            // The signature depends on the exact timeStamp, nonceStr and package values returned
            // below; changing any of them after signing would break it.
            String paySign = iWechatService.createSign(signMap);
            //返回参数构建
            map.put("appId", appId);
            map.put("timeStamp", timeStamp);
            map.put("nonceStr", nonceStr);
            map.put("packages", packages);
            map.put("signType", signType);
            map.put("paySign", paySign);
            return JSON.toJSONString(map);
        } else {
            // Nothing is left to pay by cash, so no WeChat order is created.
            map.put("packages", "notwxpay");
            return JSON.toJSONString(map);
        }
    }

    /**
     * 更新维修单付款信息
     */
    @RequestMapping("updaterepair")
    @ResponseBody
    public String updaterepair(HttpServletRequest request, HttpServletResponse response) {
        //是否成功
        String result = "";
        //当前订单编号
        String repairid = request.getParameter("repairid");
        // The reply is plain text, not JSON: "fail" for a foreign repair or unpaid cash, "succ"
        // when the repair is not awaiting payment, and an empty string after payment is recorded.
        if (!isOwnRepair(request, Long.valueOf(repairid))) {
            return "fail";
        }
        // Both parameters are read but not used; the split below is driven by the flags saved on
        // the repair.
        request.getParameter("usejf");
        request.getParameter("useye");
        //获取维修单信息
        WRepair wRepair = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
        // Ownership was already checked, so this repair exists here.
        if (wRepair != null) {
            // Recomputes the same split as the earlier payment calls, using the current balance
            // and points and the saved flags.
            Vip vip = iVipSevice.selectByPrimaryKey(wRepair.getVipid());
            //待支付金额（维修金额加邮费）
            BigDecimal payamount = wRepair.getFee().add(wRepair.getPostfee());
            //可用余额
            BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? new BigDecimal(0) : vip.getUsabledepositamount();
            //可用积分
            BigDecimal ExchangePoint = vip.getUsablepoint() == null ? new BigDecimal(0) : vip.getUsablepoint();
            //不允许为负数
            BigDecimal UsablePoint = ExchangePoint.compareTo(new BigDecimal(0)) == 1 ? ExchangePoint : new BigDecimal(0);
            //构建最终使用积分
            BigDecimal usepoint = new BigDecimal(0);
            //构建最终使用余额
            BigDecimal useamount = new BigDecimal(0);
            //判断是否使用余额
            if (wRepair.getUseamount()) {
                // Same balance-first step as checkpay, applied when the saved balance flag is
                // true.
                if (payamount.compareTo(DepositAmount) == 1) {//待支付余额大于余额(抵消余额)
                    payamount = payamount.subtract(DepositAmount);//将待支付余额减去余额
                    useamount = DepositAmount;//使用余额等于所有余额
                } else {//待支付余额小于等于余额
                    useamount = payamount;//使用余额等于待支付余额
                    payamount = new BigDecimal(0);//待支付余额为零
                }
            }
            //判断使用积分必要条件，计算积分

            Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
            BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
            // The points step runs only when the saved point flag is true, and is the same as in
            // checkpay.
            if (wRepair.getUsepoint()) {
                if (UsablePoint.intValue() > 0 && payamount.compareTo(new BigDecimal(0)) == 1 && exchangeRate.compareTo(BigDecimal.ZERO) != 0) {//可用积分大于零 且当前为待支付订单 且兑换比率不为零
                    if (payamount.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1) {//待支付余额大于可用积分(兑余)
                        payamount = payamount.subtract(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128));//将待支付余额减去可用积分(兑余)
                        usepoint = UsablePoint;//使用积分等于所有可用积分
                    } else {//待支付余额小于等于可用余额
                        usepoint = payamount.multiply(exchangeRate);//使用积分等于待支付余额(兑分)
                        payamount = new BigDecimal(0);//待支付余额为零
                    }
                }
            }


            // Only status 3 (awaiting payment) is processed; a repeat call after the status
            // becomes 4 returns "succ" and changes nothing.
            if (wRepair.getStatus() == 3) {//用户在微信支付完成之后，将支付信息进行存储
                //判断未支付金额（待支付总金额减去使用余额和积分）
                if (payamount != null && payamount.compareTo(BigDecimal.ZERO) > 0) {//有未支付金额
                    //第一步：根据发起的支付订单查询用户是否支付成功
                    //第二步：判断用户是否支付
                    Map<String, String> map = new HashMap<>();
                    // Asks WeChat about the merchant order numbered by the repair number; a failed
                    // query gives an empty map, so trade_state is null.
                    map = this.wxorderquery(wRepair.getRepairno());//微信查询订单
                    System.out.print(map.get("trade_state") + "\r" + map.get("transaction_id"));
                    // Only trade_state "SUCCESS" counts as paid; any other state ends the call
                    // with "fail" and leaves the repair awaiting payment.
                    if ("SUCCESS".equals(map.get("trade_state"))) {//判断是否支付成功
                        wRepair.setPayno(map.get("transaction_id"));//设置凭证号
                        wRepair.setPaytime(new Date());//设置凭证时间
                    } else {
                        // Returning here leaves the balance, points and status untouched.
                        result = "fail";
                        return result;
                    }
                }
                //维修单状态为待付款
                BigDecimal usablepoint = vip.getUsablepoint();
                // A missing point total counts as zero; usepoint is subtracted from it and added
                // to salespoint.
                usablepoint = usablepoint == null ? BigDecimal.ZERO : usablepoint;
                BigDecimal salespoint = vip.getSalespoint();
                salespoint = salespoint == null ? BigDecimal.ZERO : salespoint;
                // Example: 1000 points less 700 used leaves 1000 - 700 = 300, and salespoint grows
                // by 700.
                usablepoint = usablepoint.subtract(usepoint);
                vip.setUsablepoint(usablepoint);
                salespoint = salespoint.add(usepoint);
                vip.setSalespoint(salespoint);
                // Payed holds only the cash part, and Depositamount the balance part.
                wRepair.setPayed(payamount);//总消费数额
                wRepair.setDepositamount(useamount);//总使用余额
                // A zero rate stores zero rather than dividing by zero; with no usable rate,
                // usepoint is zero here anyway.
                if (exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                    wRepair.setExchangedpoint(BigDecimal.ZERO);//折现数额，余额直接抵扣  需要除余
                } else {
                    // Money value of the points used: 700 points at rate 10 gives 70.
                    wRepair.setExchangedpoint(usepoint.divide(exchangeRate, MathContext.DECIMAL128));
                }
                wRepair.setThissalespoint(usepoint);//使用的是赠分
                // Status 4 is paid; the service call below saves the repair and the customer's new
                // point totals together.
                wRepair.setStatus((byte) 4);
                wRepair.setPaytime(new Date());
                wRepair.setPaymenttype("微信支付");
                try {
                    // If this update throws, the error is written to the system log with the
                    // repair id as the model name, and the reply stays the empty string.
                    iwRepairService.updaterepair(wRepair, vip);
                    try {
                        // A failure to send the payment notice is printed only and does not undo
                        // the saved payment.
                        wechatService.repairpayTemplate(wRepair, vip);

                    } catch (Exception exec) {
                        System.out.println(exec.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Records a failed update, keyed by the repair id, so it can be traced later.
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("维修单更新异常：" + e.getMessage());
                    sysLog.setModelname(repairid);
                    sysLog.setTime(new Date());
                    sysLogMapper.insertSelective(sysLog);
                }
            } else {//非待付款状态，无需处理
                // Reached only when the repair is not awaiting payment.
                result = "succ";
            }
        }
        return result;
    }

    /**
     * 微信查询订单
     */
    @RequestMapping("wxorderquery")
    @ResponseBody
    public Map<String, String> wxorderquery(String orderno) {
        // Also mapped as a request path; orderno is then bound from a request parameter of that
        // name.
        Map<String, String> map = new HashMap<>();
        //应用id
        WConfigExample example = new WConfigExample();
        // Uses the same app id and merchant id rows as wxpay, so the query is signed for the same
        // merchant.
        example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
        String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
        //商户号
        WConfigExample example1 = new WConfigExample();
        example1.createCriteria().andKindEqualTo("11").andConfignoEqualTo("1");
        String mch_id = iwConfigService.selectByExample(example1).get(0).getItemvalue();
        //订单号(商户)
        String out_trade_no = orderno;
        //随机字符串
        String currTime = CommonUtil.getCurrTime();
        String strRandom = CommonUtil.getRandom(4) + "";
        // Nonce is built the same way as in wxpay: the current-time string from index 8 on plus
        // CommonUtil.getRandom(4).
        String nonce_str = currTime.substring(8, currTime.length()) + strRandom;
        // Keys sorted for signing, as in wxpay; the XML must repeat exactly these values.
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("appid", appid);
        sortedMap.put("mch_id", mch_id);
        sortedMap.put("out_trade_no", out_trade_no);
        sortedMap.put("nonce_str", nonce_str);
        String sign = iWechatService.createSign(sortedMap);
        String xml = "<xml><appid>" + appid + "</appid><mch_id>" + mch_id + "</mch_id><out_trade_no>" + out_trade_no + "</out_trade_no><nonce_str>" + nonce_str + "</nonce_str><sign><![CDATA[" + sign + "]]></sign></xml>";
        try {
            // The reply is parsed into a map of the fields WeChat returns; updaterepair reads
            // trade_state and transaction_id from it.
            map = AdvancedUtil.getWeiXinOrder(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the map is empty, which callers treat as not paid.
        return map;
    }

    /**
     * 支付宝支付接口
     */
    @RequestMapping("repairalipay")
    @ResponseBody
    public String alipay(HttpServletRequest request, HttpServletResponse response) throws Exception {
        //当前订单编号
        String repairid = request.getParameter("repairid");
        // Plain-text replies: "fail" for a foreign repair, "notpay" when nothing is due by cash,
        // "nosign" when signing fails, otherwise the HTML from the second Alipay request.
        if (!isOwnRepair(request, Long.valueOf(repairid))) {
            return "fail";
        }
        //是否使用积分
        String usejf = request.getParameter("usejf");
        //是否使用余额
        String useye = request.getParameter("useye");
        //获取维修单信息
        WRepair wRepair = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
        // As in wxpay, the customer is loaded by the repair's owner id and the same
        // balance-then-points split follows.
        Vip vip = iVipSevice.selectByPrimaryKey(wRepair.getVipid());
        //待支付金额（维修金额加邮费）
        BigDecimal payamount = wRepair.getFee().add(wRepair.getPostfee());
        //可用余额
        BigDecimal DepositAmount = vip.getUsabledepositamount() == null ? new BigDecimal(0) : vip.getUsabledepositamount();
        //可用积分
        BigDecimal ExchangePoint = vip.getUsablepoint() == null ? new BigDecimal(0) : vip.getUsablepoint();
        //不允许为负数
        BigDecimal UsablePoint = ExchangePoint.compareTo(new BigDecimal(0)) == 1 ? ExchangePoint : new BigDecimal(0);
        //构建最终使用积分
        BigDecimal usepoint = new BigDecimal(0);
        //构建最终使用余额
        BigDecimal useamount = new BigDecimal(0);
        //第一步：首先优先使用余额
        if ("true".equals(useye)) {//判断是否使用余额
            // Unlike checkpay, the flags are set only when chosen, never reset to false here.
            wRepair.setUseamount(true);
            if (payamount.compareTo(DepositAmount) == 1) {//代付金额大于使用余额
                payamount = payamount.subtract(DepositAmount);//将代付金额减去使用余额
                useamount = DepositAmount;//使用余额等于所有可用
            } else {//优先使用余额大于等于应付余额
                useamount = payamount;//使用余额等于待支付余额
                payamount = new BigDecimal(0);//待支付余额为零
            }
        }
        //第二步：判断使用积分必要条件，计算积分
        Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
        // A missing rate becomes zero, which disables points below.
        BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
        if ("true".equals(usejf)) {//判断是否使用积分
            wRepair.setUsepoint(true);
            if (UsablePoint.intValue() > 0 && payamount.compareTo(new BigDecimal(0)) == 1 && exchangeRate.compareTo(BigDecimal.ZERO) != 0) {//可用积分大于零 且当前为待支付订单 且兑换比率不为零
                if (payamount.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1) {//待支付余额大于可用积分(兑余)
                    payamount = payamount.subtract(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128));//将待支付余额减去可用积分(兑余)
                    usepoint = UsablePoint;//使用积分等于所有可用积分
                } else {//待支付余额小于等于可用余额
                    usepoint = payamount.multiply(exchangeRate);//使用积分等于待支付余额(兑分)
                    payamount = new BigDecimal(0);//待支付余额为零
                }
            }
        }
        //第三步 更新数据
        iwRepairService.updateByPrimaryKey(wRepair);
        //第四步 发起请求，进行支付
        if (payamount != null && payamount.compareTo(BigDecimal.ZERO) > 0) {//有未支付金额
            // Stores the repair id in the session under "suspend" before sending the customer to
            // Alipay.
            request.getSession().setAttribute("suspend", repairid);//记录挂起的维修单
            //支付宝支付固定参数
            String format = "xml";  //请求参数格式
            String v = "2.0";       //版本信息
            //对外业务订单号
            String req_id = wRepair.getRepairno() + CommonUtil.getRandom(4);
            //异步回调地址
            String notify_url = request.getScheme() + "://" +
                    request.getServerName() + request.getContextPath() + "/ali/alinotify.do";
            //同步回调地址
            String call_back_url = request.getScheme() + "://" +
                    request.getServerName() + request.getContextPath() + "/ali/alicallback.do";
            //获取应用暂停支付操作地址
            String merchant_url = request.getScheme() + "://" +
                    request.getServerName() + request.getContextPath() + "/ali/" + repairid + "/alisuspend.do";
            // Reads every kind "20" config row and keeps the ones named partner and seller_email;
            // a missing row leaves its value as the empty string.
            WConfigExample example = new WConfigExample();
            // Alipay's notice, return and pause addresses, built just above, use scheme, host and
            // context path but no port, unlike the WeChat notice address.
            example.createCriteria().andKindEqualTo("20");
            List<WConfig> list = iwConfigService.selectByExample(example);
            String partner = "";//合作id（商户UID）
            String seller_email = "";//签约支付宝账号或卖家支付宝帐户
            for (WConfig wConfig : list) {
                if (wConfig.getItemname().equals("partner")) {
                    partner = wConfig.getItemvalue();
                } else if (wConfig.getItemname().equals("seller_email")) {
                    seller_email = wConfig.getItemvalue();
                }
            }
            // The repair number is the merchant order number; req_id adds a random suffix, so each
            // attempt has a distinct request id.
            String out_trade_no = wRepair.getRepairno();//商户网站订单系统中唯一订单号
            String subject = "微信商品维修单";//商品名称
            // The amount is sent unchanged in money units, not multiplied by 100 as for WeChat.
            BigDecimal total_fee = payamount;//支付金额
            //请求数据
            String req_dataToken = "<direct_trade_create_req>" +
                    "<notify_url>" + notify_url + "</notify_url>" +
                    "<call_back_url>" + call_back_url + "</call_back_url>" +
                    "<seller_account_name>" + seller_email + "</seller_account_name>" +
                    "<out_trade_no>" + out_trade_no + "</out_trade_no>" +
                    "<subject>" + subject + "</subject>" +
                    "<total_fee>" + total_fee + "</total_fee>" +
                    "<merchant_url>" + merchant_url + "</merchant_url>" +
                    "</direct_trade_create_req>";
            // First of two Alipay calls: this one creates the trade and returns a request token.
            Map<String, String> sParaTempToken = new HashMap<>();
            sParaTempToken.put("service", "alipay.wap.trade.create.direct");
            sParaTempToken.put("partner", partner);
            sParaTempToken.put("_input_charset", "utf-8");
            sParaTempToken.put("sec_id", "0001");
            sParaTempToken.put("format", format);
            sParaTempToken.put("v", v);
            sParaTempToken.put("req_id", req_id);
            sParaTempToken.put("req_data", req_dataToken);
            // Signed over the raw req_data XML; the id "0001" is passed on to the signing and
            // request helpers.
            String mysign = iAliService.buildRequestMysign(sParaTempToken, "0001");
            if (mysign != null && !mysign.equals("")) {
                // After signing, req_data is replaced by its URL-encoded form for the actual
                // request, so the signature is over the unencoded value.
                sParaTempToken.remove("req_data");
                sParaTempToken.put("req_data", URLEncoder.encode(req_dataToken, "utf-8"));
                // The signature is URL-encoded before it is added to the request.
                String requestUrl = AdvancedUtil.buildRequest(sParaTempToken, "0001", URLEncoder.encode(mysign));
                // Sends the token request by POST; the reply is URL-decoded and the request token
                // is read from it.
                String tokenurl = CommonUtil.gethttpsRequest(requestUrl, "POST", null);
                //返回结果
                String request_token = iAliService.getRequestToken(URLDecoder.decode(tokenurl, "utf-8"), "0001");

                // Second call: the token from the first call is wrapped in the
                // authorize-and-execute request.
                String req_data = "<auth_and_execute_req><request_token>" + request_token + "</request_token></auth_and_execute_req>";
                //添加接口请求参数
                Map<String, String> sParaTemp = new HashMap<>();
                sParaTemp.put("service", "alipay.wap.auth.authAndExecute");
                sParaTemp.put("partner", partner);
                sParaTemp.put("_input_charset", "utf-8");
                sParaTemp.put("sec_id", "0001");
                sParaTemp.put("format", format);
                sParaTemp.put("v", v);
                sParaTemp.put("req_data", req_data);
                // This request is signed over the unencoded req_data, as in the first call.
                String sign = iAliService.buildRequestMysign(sParaTemp, "0001");
                sign = URLEncoder.encode(sign);
                // The built request text is returned to the browser as is; the browser then takes
                // the customer to Alipay.
                String sHtmlText = AdvancedUtil.buildRequest(sParaTemp, "0001", sign);
                System.out.println("\r" + "sHtmlText:" + sHtmlText + "\r");
                return sHtmlText;
            } else {
                //获取签名失败
                return "nosign";
            }
        } else {
            // Balance and points covered the full amount, so no Alipay request is made.
            return "notpay";
        }
    }
}
