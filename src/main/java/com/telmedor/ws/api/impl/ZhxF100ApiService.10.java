package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWVipTicketService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {

    @Autowired
    IBaseService iBaseService;

    @Autowired
    IWVipTicketService iwVipTicketService;

    @Autowired
    WConfigMapper wConfigMapper;

    @Autowired
    WReturnMapper wReturnMapper;
    /**
     * 生成退货单
     *
     * @param wInterfaceout 接口
     * @param wReturn       退货单
     * @param vipcode       会员卡号
     */
    @Override
    public JSONObject createReturnOrder(WInterfaceout wInterfaceout, WReturn wReturn, String vipcode) {

        JSONObject jsonObject = new JSONObject();
        try {

            WInterfaceconfigExample example = new WInterfaceconfigExample();
            // A Zhx row with paramid 1 and paramvalue 2 turns off return uploads entirely.
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");

            //命中该接口配置时不上传退货单
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                // Returns an empty object and leaves interfacememo untouched, so a skipped return
                // stays distinguishable from one that was tried.
                return jsonObject;
            }

            //先改退货单上标识接口状态
            wReturn.setInterfacememo(Byte.valueOf("1"));
            // State 1 is saved before anything else runs, so a record is marked as attempted even
            // if the process stops mid-way. Later, 2 means success and 3 means failure. If the
            // response lacks Success, the record stays at 1.
            wReturnMapper.updateByPrimaryKeySelective(wReturn);
            //生成退货单

            //零售单
            Eshoporder eshoporder = (Eshoporder) iBaseService.selectByPrimaryKey(wReturn.getEshoporderid(), EshoporderMapper.class, "selectByPrimaryKey");
            // These date formats stay local to each call because SimpleDateFormat is not
            // thread-safe and this Spring bean is a shared singleton.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // A missing order or department throws a NullPointerException here. The outer catch
            // then marks the return as 3.
            String SendWarehouseid = eshoporder.getDepartmentid();
            Department department = (Department) iBaseService.selectByPrimaryKey(SendWarehouseid, DepartmentMapper.class, "selectByPrimaryKey");

            BigDecimal Depositamount = (eshoporder.getDepositamount() == null) ? BigDecimal.ZERO : eshoporder.getDepositamount();
            BigDecimal Cashpaper = (eshoporder.getCashpaper() == null) ? BigDecimal.ZERO : eshoporder.getCashpaper();
            BigDecimal PostFee = (eshoporder.getPostFee() == null) ? BigDecimal.ZERO : eshoporder.getPostFee();
            BigDecimal Discountmoney = (eshoporder.getDiscountmoney() == null) ? BigDecimal.ZERO : eshoporder.getDiscountmoney();


            String dataStr = "";
            dataStr += "\"retail\":\"" + jsonText(wReturn.getReturnno()) + "\",";
            dataStr += "\"oldretailid\":\"" + jsonText(eshoporder.getNo()) + "\",";
            dataStr += "\"mobtel\":\"" + jsonText(eshoporder.getMobilephone()) + "\",";
            dataStr += "\"vipcode\":\"" + jsonText(vipcode) + "\",";
            dataStr += "\"depotid\":\"" + jsonText(department.getCode()) + "\",";
            dataStr += "\"setdepotid\":\"" + jsonText(department.getCode()) + "\",";
            // NoRetailCheck is sent only for tranorderflag 1. It is "1" unless config 277 holds
            // "1", in which case it is sent empty.
            if (eshoporder.getTranorderflag() != null && eshoporder.getTranorderflag() == 1) {
                String NoRetailCheck = "1";
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 277);
                if (wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim())) {
                    NoRetailCheck = "";
                }
                dataStr += "\"NoRetailCheck\":\"" + NoRetailCheck + "\",";
            }
            Date setdate = new Date();
            dataStr += "\"setdate\":\"" + sdf.format(setdate) + "\",";
            String comment = "";
            //计算运费
            BigDecimal postPrice = wReturn.getPostFee() == null ? BigDecimal.ZERO : wReturn.getPostFee();
            // The comment is the return's freight fee, plus the reason when that is non-blank. For
            // example, fee 10 and reason 尺码不合适 give 运费：10;尺码不合适.
            comment = comment + "运费：" + postPrice.toString();
            String buyermessage = wReturn.getResean() == null ? "" : wReturn.getResean();
            if (buyermessage != null && !"".equals(buyermessage.trim())) {
                comment = comment + ";" + buyermessage;
            }
            dataStr += "\"comment\":\"" + jsonText(comment) + "\",";
            dataStr += "\"selltype\":\"线上退货\",";

            // For point orders (pointorder 1), all header amounts go out as 0.
            if (eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1) {
                dataStr += "\"s_sums\":\"" + 0 + "\",";
                dataStr += "\"fcalcsums\":\"" + 0 + "\",";
            } else {
                dataStr += "\"s_sums\":\"" + (eshoporder.getAllotsales() == null ? BigDecimal.ZERO : eshoporder.getAllotsales()) + "\",";
                dataStr += "\"fcalcsums\":\"" + (eshoporder.getAmountsum() == null ? BigDecimal.ZERO : eshoporder.getAmountsum()) + "\",";
            }
            dataStr += "\"dkcentum\":\"" + BigDecimal.ZERO + "\",";
            dataStr += "\"dkprice\":\"" + BigDecimal.ZERO + "\",";
            //是否上传会员 0 不会员 1 会员
            if (eshoporder.getTranorderflag() == null || eshoporder.getTranorderflag() != 1) {
                if (eshoporder.getVipid() != null && !"".equals(eshoporder.getVipid().trim())) {
                    dataStr += "\"vip_sign\":\"1\",";
                }
            }
            //退货单子表
            String retailSubModel = "";
            WReturndtlExample wReturndtlExample = new WReturndtlExample();
            wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid());

            List<WReturndtl> wReturndtlslist = iBaseService.selectByExample(wReturndtlExample, WReturndtlMapper.class, "selectByExample");
            JSONArray jsonArrayretailSubModel = new JSONArray();
            // An empty detail list produces an empty retailSubModel array.
            for (int i=0;i<wReturndtlslist.size(); i++) {

                EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
                // Each return line is matched to the original order line by goods, size and color.
                // The first match supplies the price and discount.
                eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid()).andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid()).andSizeidEqualTo(wReturndtlslist.get(i).getSizeid()).andColoridEqualTo(wReturndtlslist.get(i).getColorid());
                List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");

                //根据商品Id找条码
                WGoods wGoods = (WGoods) iBaseService.selectByPrimaryKey(wReturndtlslist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");

                BarcodeExample barcodeExample = new BarcodeExample();
                barcodeExample.createCriteria().andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid()).andSizeidEqualTo(wReturndtlslist.get(i).getSizeid()).andColoridEqualTo(wReturndtlslist.get(i).getColorid());
                // Only the first barcode for the goods, size and color combination is sent. An
                // empty list throws, and the whole return is marked 3.
                List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");


                JSONObject jsonObjectRetailSub = new JSONObject();
                // Quantities are sent negated to mark a return. For example, quantity 2 becomes
                // -2. A null quantity throws.
                Integer nums = wReturndtlslist.get(i).getQuantity().intValue() * -1;//负数

                String subModelStr = "{";
                subModelStr += "\"clothingid\":\"" + jsonText(barcodeslist.get(0).getBarcode()) + "\",";
                subModelStr += "\"nums\":\"" + nums + "\",";
                BigDecimal initialprice = wGoods.getInitialprice() == null ? BigDecimal.ZERO : wGoods.getInitialprice();
                BigDecimal price = wGoods.getPrice() == null ? BigDecimal.ZERO : wGoods.getPrice();
                subModelStr += "\"xprice\":\"" + price + "\",";
                BigDecimal unitprice = (eshoporderdetaillist.get(0).getUnitprice() == null) ? BigDecimal.ZERO : eshoporderdetaillist.get(0).getUnitprice();
                if (eshoporder.getPointorder() != null && eshoporder.getPointorder().intValue() == 1) {
                    subModelStr += "\"sprice\":\"" + 0 + "\",";
                    subModelStr += "\"fcalcprice\":\"" + 0 + "\",";
                    subModelStr += "\"j_price\":\"" + 0 + "\",";
                } else {
                    BigDecimal allotsales = wReturndtlslist.get(i).getAllotsales() == null ? BigDecimal.ZERO : wReturndtlslist.get(i).getAllotsales().multiply(new BigDecimal(-1));
                    BigDecimal retailunitprice = allotsales.divide(new BigDecimal(nums.intValue()),2,BigDecimal.ROUND_DOWN);
                    BigDecimal retailsales = (eshoporderdetaillist.get(0).getRetailsales() == null) ? BigDecimal.ZERO : eshoporderdetaillist.get(0).getRetailsales().multiply(new BigDecimal(-1));
                    subModelStr += "\"sprice\":\"" + unitprice + "\",";
                    subModelStr += "\"fcalcprice\":\"" + unitprice + "\",";
                    subModelStr += "\"j_price\":\"" + initialprice + "\",";
                }
                // The stored discount rate is divided by ten, so 85 becomes 8.5. A missing rate is
                // sent as 1.
                subModelStr += "\"discount\":\"" + (eshoporderdetaillist.get(0).getDiscountrate() == null ? BigDecimal.ONE : eshoporderdetaillist.get(0).getDiscountrate().divide(BigDecimal.TEN)) + "\",";
                subModelStr += "\"comment\":\"\"}";

                // A comma is inserted only between objects, so the array never has a leading or
                // trailing comma.
                if(retailSubModel.length() > 0){
                    retailSubModel+=",";
                }
                retailSubModel += subModelStr;

            }

            dataStr += "\"retailSubModel\":[" + retailSubModel + "]";

            //支付表
            BigDecimal payed = wReturn.getPayed() == null ? BigDecimal.ZERO : wReturn.getPayed();

            String paytype = "{";
            paytype += "\"skfs\":\"" + jsonText(wReturn.getPaymenttype()) + "\",";
            // The first payment entry is always present, negated from payed, so 100 becomes -100.
            // A null payed gives 0.
            paytype += "\"sums\":\"" + (payed.multiply(new BigDecimal(-1))) + "\",";
            paytype += "\"comment\":\"\"}";
            //积分
            BigDecimal Exchangedpoint_val = wReturn.getExchangedpoint() == null ? BigDecimal.ZERO : wReturn.getExchangedpoint();
            // Points, coupon and stored-value entries are added only when their amount is above
            // zero. Each is prefixed with a comma to follow the first entry.
            if (Exchangedpoint_val.compareTo(BigDecimal.ZERO) > 0) {
                paytype += ",{";
                paytype += "\"skfs\":\"积分抵扣\",";
                paytype += "\"sums\":\"" + (Exchangedpoint_val.multiply(new BigDecimal(-1))) + "\",";
                paytype += "\"comment\":\"\"}";
            }
            //优惠券
            BigDecimal Ticketmony_val = wReturn.getTicketmony() == null ? BigDecimal.ZERO : wReturn.getTicketmony();
            if (Ticketmony_val.compareTo(BigDecimal.ZERO) > 0) {
                paytype += ",{";
                paytype += "\"skfs\":\"优惠券\",";
                paytype += "\"sums\":\"" + (Ticketmony_val.multiply(new BigDecimal(-1))) + "\",";
                paytype += "\"comment\":\"\"}";
            }
            //储值
            BigDecimal Depositamount_val = wReturn.getDepositamount() == null ? BigDecimal.ZERO : wReturn.getDepositamount();
            if (Depositamount_val.compareTo(BigDecimal.ZERO) > 0) {
                paytype += ",{";
                paytype += "\"skfs\":\"储值支付\",";
                paytype += "\"sums\":\"" + (Depositamount_val.multiply(new BigDecimal(-1))) + "\",";
                paytype += "\"comment\":\"\"}";
            }
            dataStr += ",\"retailSkfsModel\":[" + paytype + "]";

            //导购模块 零售员
            JSONArray jsonArrayementionedpoints = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            String employeecode = "";
            // With no employee id, or no matching employee, employeeid is sent empty.
            if (eshoporder.getEmployeeid() != null) {
                Employee employee = (Employee) iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
                if (employee != null) {
                    employeecode = employee.getCode();
                }
            }
            String employeeStr = "{\"employeeid\":\"" + jsonText(employeecode) + "\",";
            // The salesperson amount is the negated return money, or 0 for point orders. A null
            // returnmoney throws and the return is marked 3.
            BigDecimal amountsum = wReturn.getReturnmoney().multiply(new BigDecimal(-1));
            if (eshoporder.getPointorder() != null && eshoporder.getPointorder().intValue() == 1) {
                amountsum = BigDecimal.ZERO;
            }
            employeeStr += "\"amount\":\"" + amountsum + "\"}";

            dataStr += ",\"retailEmployeeModel\":[" + employeeStr + "]";


            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.retail.add.retail";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            // The whole payload is wrapped in braces here because each builder above emits only
            // bare key/value pairs.
            paramStr += "&data={" + dataStr + "}";

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);

            if (jsonObject != null) {
                try {
                    // getBoolean throws when Success is absent. That is swallowed here, so the
                    // save below keeps state 1.
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        wReturn.setInterfacememo(Byte.valueOf("2"));
                    } else {
                        wReturn.setInterfacememo(Byte.valueOf("3"));
                    }
                } catch (Exception e) {

                }
            }
            // This saves 2 or 3 from the response. If the response is null or lacks Success, the
            // record keeps state 1.
            wReturnMapper.updateByPrimaryKeySelective(wReturn);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api退货单生成异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            wReturn.setInterfacememo(Byte.valueOf("3"));
            wReturnMapper.updateByPrimaryKeySelective(wReturn);

        }
        // Returns the raw response, or an empty object when the upload failed before or during the
        // request.
        return jsonObject;
    }



    /*创建优惠券
    *@param wInterfaceout
    * @param wVipticket 会员优惠券
    * @param wTicket 优惠券类别
    * @param vip 数据库会员
    * **/
    @Override
    public JSONObject AddVipTicket(WInterfaceout wInterfaceout, WVipticket wVipticket, WTicket wTicket, Vip vip) {

        JSONObject jsonObject = new JSONObject();


        try {
            //先改优惠券标识状态
            wVipticket.setInterfacememo(Byte.valueOf("1"));
            // State 1 is saved before the online check, so online tickets also stay at 1 even
            // though they are never sent.
            iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
            if(wTicket.getOnlineflag()!=null&&wTicket.getOnlineflag()==1){
                // Tickets whose type has onlineflag 1 return null rather than a JSON object.
                return null;
            }
            //先判断会员F100中有没有，没有的话先同步到F100中
            checkVIPAndAdd(wInterfaceout, vip);


            String dataStr = "";
            dataStr += "\"ticket_code\":\"" + jsonText(wVipticket.getTicketno()) + "\",";
            dataStr += "\"TickName\":\"" + jsonText(wTicket.getTicketname()) + "\",";
            dataStr += "\"VipCode\":\"" + jsonText(vip.getCode()) + "\",";
            //begdate开始时间
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // A null begin time makes format throw. The catch then drops only this field.
                // Because every date field ends with its own comma, the JSON stays well formed.
                dataStr += "\"begdate\":\"" + sd.format(wVipticket.getBegintime()) + "\",";
            } catch (Exception e) {
                e.printStackTrace();
            }
            //enddate结束日期
            try {
                dataStr += "\"enddate\":\"" + sd.format(wVipticket.getEndtime()) + "\",";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The face value is appended unescaped and carries no trailing comma, so it must
            // remain the last field.
            dataStr += "\"ticket_value\":\"" + wTicket.getParvalue() + "\"";  //面值


            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.ticket.add.vipticket";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
            try {
                if(jsonObject != null) {
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        // On success, the ticket number returned in Data.zhx_ticket is stored as
                        // the ERP ticket number.
                        JSONObject object = JSONObject.fromObject(jsonObject.get("Data"));
                        String TicketNO = object.getString("zhx_ticket");
                        wVipticket.setErpticketno(TicketNO);
                        wVipticket.setInterfacememo(Byte.valueOf("2"));
                        iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                    } else {
                        wVipticket.setInterfacememo(Byte.valueOf("3"));
                        iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                wVipticket.setInterfacememo(Byte.valueOf("3"));
                iwVipTicketService.updateByPrimaryKeySelective(wVipticket);

            }
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api发放券异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }

        return jsonObject;
    }
    /*查询优惠券的使用状态
    *@ param wInterfaceout
    *@ param TicketNO 优惠券id
    * */
    @Override
    public JSONObject SelVipTicketState(WInterfaceout wInterfaceout, String TicketNO) {
        JSONObject jsonObject = new JSONObject();

        try {
            String dataStr = "";
            dataStr += "\"ticket_code\":\"" + jsonText(TicketNO) + "\"";
            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.ticket.get.state";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";
            String posturl = wInterfaceout.getUrlsup();
            // Returns the raw response. On an exception the caller gets an empty object.
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api查询券使用状态异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }

        return jsonObject;
    }
    /*使用优惠券
    *@ param wInterfaceout
    *@ param TicketNO 优惠券id
    *@ param DeptCode 仓库Code
    *@ param GetName 导购
    *@ param FactSums 实付总额
    * */
    @Override
    public JSONObject TakeVipTicket(WInterfaceout wInterfaceout, String TicketNO, String DeptCode, String GetName, Integer FactSums) {
        JSONObject jsonObject = new JSONObject();
        try {
            Date date = new Date();
            SimpleDateFormat Simpledate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dataStr = "";
            dataStr += "\"ticket_code\":\"" + jsonText(TicketNO) + "\",";
            dataStr += "\"depotid\":\"" + jsonText(DeptCode) + "\",";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The ticket is recorded as used at the current server time, formatted to the second.
            dataStr += "\"use_date\":\"" + sdf.format(new Date()) + "\"";  //消费时间 //使用日期
            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.ticket.edit.take";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api使用券异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }

        return jsonObject;
    }
    /*判断卷是否被使用
    *@ param wInterfaceout
    *@ param wVipticket 会员卷信息类
    * */

    @Override
    public Boolean usedCoupon(WInterfaceout wInterfaceout, WVipticket wVipticket) {

        boolean used = false;
        JSONObject jsonObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
        if (jsonObject != null) {
            // getBoolean throws when Success is absent, including on the empty object returned
            // after a failed query. That exception reaches the caller.
            boolean success = jsonObject.getBoolean("Success");
            if (success) {
                JSONObject jo = JSONObject.fromObject(jsonObject.get("Data"));
                String getsure = jo.getString("getsure");
                // Only getsure "9" counts as used. Any other value, a failed call or a null
                // response yields false.
                if ("9".equals(getsure)) {
                    used = true;
                }
            }
        }
        return used;
    }

    private static String jsonText(Object value) {
        String quoted = JSONUtils.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1)
                .replace("&", "\\u0026").replace("%", "\\u0025").replace("+", "\\u002b");
    }

}
