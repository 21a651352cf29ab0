package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.DBUtil;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {


    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IBaseService iBaseService;
    @Autowired
    com.telmedor.ws.service.impl.DepartmentService departmentService;
    @Autowired
    DBUtil dbUtil;

    @Autowired
    IWVipTicketService iwVipTicketService;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    WTicketMapper wTicketMapper;
    @Autowired
    EshoporderMapper eshoporderMapper;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    WInterfaceoutMapper interfaceoutMapper;
    //region 优惠券
    @Override
    public void updateCouponState(WInterfaceout wInterfaceout,Vip vip) {
        Date now = new Date();
        WVipticketExample example = new WVipticketExample();
        // Only tickets still at status 0 for this vip are checked. Used ones are set to 1 below
        // and are skipped on later calls.
        example.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte) 0);
        List<WVipticket> list = iwVipTicketService.selectByExample(example);
        for (int i = 0; i < list.size(); i++) {
            WVipticket wVipticket = list.get(i);
            System.out.println(wVipticket.getTicketno());
            WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
            if(wTicket==null){
                continue;
            }
            // A null onlineflag counts as offline. Only offline tickets are synced with the remote
            // side.
            if(wTicket.getOnlineflag()!=null&&wTicket.getOnlineflag()!=0){
                //不是线下优惠券
                continue;
            }

            //询问接口，查询优惠券的状态
            boolean used = false;
            String usetime ="";
            String usedept = "";
            // Unlike the second query below, this block has no try. An exception from the call or
            // from getBoolean ends the whole loop for this vip.
            JSONObject jObject =  SelVipTicketState(wInterfaceout,String.valueOf(wVipticket.getTicketno()));
            if(jObject!=null){
                boolean success = jObject.getBoolean("Success");
                if(success){
                    JSONObject jo = JSONObject.fromObject(jObject.get("Data"));
                    String getsure = jo.getString("getsure");
                    // Only getsure "9" counts as used. Any other reply leaves the ticket at status
                    // 0, to be checked again on the next call.
                    if("9".equals(getsure)){
                        used = true;
                    }
                    usetime = jo.getString("getdate");
                    usedept = jo.getString("getdepotid");
                }
            }

            if(used){
                Date usedata = now;
                wVipticket.setStatus((byte) 1);
                // Blank, "null" and "undefined" (any case) count as no department, and the
                // ticket's department is left as it was. Otherwise the first department whose code
                // matches is used.
                if(usedept==null||"".equals(usedept.trim())||"null".equals(usedept.trim().toLowerCase())||"undefined".equals(usedept.trim().toLowerCase()) ){
                }else{
                    DepartmentExample departmentExample = new DepartmentExample();
                    departmentExample.createCriteria().andCodeEqualTo(usedept);
                    List<Department> departmentsList = departmentService.selectByExample(departmentExample);
                    if(departmentsList!=null&&departmentsList.size()>0){
                        wVipticket.setDepartmentid(departmentsList.get(0).getDepartmentid());
                    }
                }
                if(usetime==null||"".equals(usetime.trim())||"null".equals(usetime.trim().toLowerCase())||"undefined".equals(usetime.trim().toLowerCase()) ){
                }else{
                    // A time that fails to parse is logged and the ticket keeps the current time
                    // set above.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        usedata = sdf.parse(usetime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                wVipticket.setUsetime(usedata);
                // A null used count is taken as 0, so the first use stores 1.
                Integer usednum = wTicket.getUsed() == null ? 0 : wTicket.getUsed();
                wTicket.setUsed(usednum + 1);
                iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                wTicketMapper.updateByPrimaryKeySelective(wTicket);

            }

            //判断之前优惠券是否全部发放成功
            try{
                boolean add_flag = false;
                // The ticket is queried a second time. A null reply, a failed reply or empty Data
                // means the remote side has no record of it, so it is pushed again with
                // AddVipTicket. A ticket just found used returns Data and is not re-added.
                JSONObject jsonObject =  SelVipTicketState(wInterfaceout,String.valueOf(wVipticket.getTicketno()));
                if(jsonObject!=null){
                    boolean success = jsonObject.getBoolean("Success");
                    if(success){
                        JSONObject jo = JSONObject.fromObject(jsonObject.get("Data"));
                        if(jo==null||jo.isEmpty()){
                            add_flag = true;
                        }
                    }else{
                        add_flag = true;
                    }
                }else{
                    add_flag = true;
                }

                if(add_flag){
                    try{
                        AddVipTicket(wInterfaceout,wVipticket,wTicket,vip);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region 门店商品库存获取
    @Override
    public JSONArray skuStockInDepotList(String skus) {
        JSONObject jsonObject = new JSONObject();
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        // The first active Zhx interface row of version F100 supplies the URL and the token, which
        // is stored in password.
        wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1).andVersionEqualTo("F100");
        List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
        if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
            WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
            String dataStr = "";
            // Null or empty skus return null, but only after an interface row has been found. With
            // no row, null is returned anyway.
            if (skus == null || skus.equals("")) {
                return null;
            }
            // The whole skus string is sent as a single quoted value; it is not split here.
            dataStr = dataStr + "\"sku\":" + JSONUtils.quote(skus);


            try {
                String accessToken = wInterfaceout.getPassword();
                String apiCode = "vset.stock.item.depotsku";
                //组装参数
                String paramStr = "accesstoken=" + accessToken;
                paramStr += "&apicode=" + apiCode;
                paramStr += "&data={" + dataStr + "}";
                String posturl = wInterfaceout.getUrlsup();
                jsonObject = httpRequest(posturl, "POST", paramStr);
                if(jsonObject==null){
                    return null;
                }
                boolean success = jsonObject.getBoolean("Success");
                // A refused request is written to SysLog and gives null, the same as a missing row
                // or an exception, so callers cannot tell them apart.
                if (!success) {
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("F100api获取门店库存失败：" + jsonObject.toString());
                    sysLog.setModelname("");
                    sysLog.setTime(new Date());
                    iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
                    return null;
                }

                return JSONArray.fromObject(jsonObject.get("Data"));
            } catch (Exception e) {
                e.printStackTrace();
                SysLog sysLog = new SysLog();
                sysLog.setMemo("F100api获取门店库存异常：" + e.getMessage());
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            }

        }
        return null;
    }
    //endregion

    //region 注册
    @Override
    public JsonMessage register(String openid, String nickname, String headurl, String mobilephone) {
        JsonMessage jsonObject = new JsonMessage();
        Vip vip = new Vip();
        Boolean add_or_set = true;
        VipExample example = new VipExample();
        example.createCriteria().andMobilephoneEqualTo(mobilephone);
        List<Vip> list = iBaseService.selectByExample(example, VipMapper.class, "selectByExample");
        // No vip with this mobile means a new registration. The code the registration returns is
        // used to reload the vip, and an empty reload throws into the catch, which sets code 0.
        if(list.size()<1){
            //注册
            try {
                String enpwd = "";
                String vipcode = dbUtil.wx_registerVIPByWeiXin(mobilephone, openid, enpwd, "", "", nickname, headurl, "", 0,5);

                example = new VipExample();
                example.createCriteria().andCodeEqualTo(vipcode);
                List<Vip> vipsList = vipMapper.selectByExample(example);
                vip = vipsList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
        }else {
            //更新微信昵称
            vip = list.get(0);
            // The nickname is filled in only when the stored one is empty. An existing nickname is
            // never overwritten.
            if ((nickname != null && !"".equals(nickname.trim())) && (vip.getLinenickname() == null || "".equals(vip.getLinenickname().trim()))) {
                vip.setLinenickname(nickname);
            }

            // A stopped vip gets code 0 and add_or_set_vip is skipped.
            if (vip.getStopflag()) {
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage("此会员已暂停使用");
            }
        }
        if(add_or_set){
            //region 添加会员
            try {
                add_or_set_vip(vip);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
            //endregion
        }


        if (vip != null) {
            // This writes the nickname change made above; a new vip was loaded from the database
            // and is written back as is.
            vipMapper.updateByPrimaryKeySelective(vip);
            Map<String, String> map = new HashMap<String, String>();
            map.put("vipid", vip.getVipid());
            map.put("nickname", vip.getLinenickname());

            jsonObject.setCode("1");
            jsonObject.setMessage("注册成功");
            jsonObject.setData(map);
        }
        return jsonObject;
    }
    //endregion

    //region 修改零售单备注
    @Override
    public JSONObject EditRetailRemark(WInterfaceout wInterfaceout, Eshoporder eshoporder) {
        JSONObject jsonObject = new JSONObject();
        try {

            String dataStr = "";
            // The order number is inserted without escaping, and the comment is always the fixed
            // shipped text.
            dataStr = dataStr + "\"retail\":\"" + eshoporder.getNo() + "\",";
            dataStr = dataStr + "\"comment\":\"已发货\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "";
            //组装参数
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";
            String posturl = wInterfaceout.getUrlsup();
            // The reply is returned as httpRequest gives it, and may be null. An exception returns
            // an empty object and adds a SysLog row.
            jsonObject = httpRequest(posturl, "POST", paramStr);

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api销售单备注修改接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }
    //endregion

    //region 批发销售订单生成
    @Override
    public String createWholesaleOrder(WInterfaceout wInterfaceout, Eshoporder eshoporder){
        JSONObject jsonObject = new JSONObject();
        String result = "";
        try {


            WInterfaceconfigExample example = new WInterfaceconfigExample();
            // If any Zhx config row has paramid 1 and value "2", nothing is sent and the order is
            // left untouched; the caller only gets "".
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo((short)1).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if(wInterfaceconfigsList!=null&&wInterfaceconfigsList.size()>0) {
                return "";
            }

            // The order is saved as 1 before anything is sent. It stays 1 when httpRequest returns
            // null; success makes it 2 and every failure path makes it 3.
            eshoporder.setInterfacememo((byte) 1);

            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);

            Department sendWarehouse = (Department) iBaseService.selectByPrimaryKey(eshoporder.getSendWarehouseid(), DepartmentMapper.class, "selectByPrimaryKey");
            WConfig config = wConfigMapper.selectByPrimaryKey((short) 267);
            // When config 267 is "1", the salesperson's department replaces the order's department
            // before it is used as depotid. An unknown employee keeps the order's own value.
            if("1".equals(config.getItemvalue())){
                //根据销售员查找开单门店
                Employee employee = iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
                if(employee!=null){
                    eshoporder.setDepartmentid(employee.getDepartmentid());
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // This is the order's department id, which the employee lookup above may have
            // replaced. Its code is sent as depotid, while the send warehouse goes out as
            // setdepotid.
            String SendWarehouseid = eshoporder.getDepartmentid();
            Department department = (Department) iBaseService.selectByPrimaryKey(SendWarehouseid, DepartmentMapper.class, "selectByPrimaryKey");

            BigDecimal Depositamount = eshoporder.getDepositamount() == null ? BigDecimal.ZERO : eshoporder.getDepositamount();
            BigDecimal Cashpaper = eshoporder.getCashpaper() == null ? BigDecimal.ZERO : eshoporder.getCashpaper();
            BigDecimal PostFee = eshoporder.getPostFee() == null ? BigDecimal.ZERO : eshoporder.getPostFee();
            BigDecimal Discountmoney = eshoporder.getDiscountmoney() == null ? BigDecimal.ZERO : eshoporder.getDiscountmoney();

            String dataStr = "";
            dataStr = dataStr + "\"retail\":\"" + eshoporder.getNo() + "\",";
            dataStr = dataStr + "\"dtype\":\"0\",";
            dataStr = dataStr + "\"depotid\":\"" + department.getCode() + "\",";
            dataStr = dataStr + "\"setdepotid\":\"" + (sendWarehouse == null ? "" : sendWarehouse.getCode()) + "\",";

            Date setdate = eshoporder.getDate();
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 247);
            // When config 247 is "1", the sales time is sent instead of the order date, falling
            // back to now. Only the day part is sent.
            if (wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim())) {
                setdate = eshoporder.getSalesTime() == null ? new Date() : eshoporder.getSalesTime();
            }
            dataStr = dataStr + "\"setdate\":\"" + sdf.format(setdate) + "\",";
            // JSONUtils.quote adds the surrounding quotes and escapes the buyer's text, so quotes
            // in a message cannot break the JSON. A null message is sent as "".
            dataStr = dataStr + "\"comment\":" + JSONUtils.quote(eshoporder.getBuyerMessage() == null ? "" : eshoporder.getBuyerMessage()) + ",";
            dataStr = dataStr + "\"selltype\":\"线上订单\",";

            String retailSubModel = "";
            EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
            eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
            List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < eshoporderdetaillist.size(); i++) {
                WGoods wGoods = (WGoods) iBaseService.selectByPrimaryKey(eshoporderdetaillist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
                BarcodeExample barcodeExample = new BarcodeExample();
                barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid()).andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid()).andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
                List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");

                JSONObject itemjsonObject = new JSONObject();
                Integer nums = eshoporderdetaillist.get(i).getQuantity();


                String subModelStr = "{";
                // Only the first barcode matching goods, size and colour is sent. An empty match
                // throws, and the outer catch then marks the whole order 3 and returns "error".
                subModelStr = subModelStr + "\"clothingid\":\"" + barcodeslist.get(0).getBarcode() + "\",";
                subModelStr = subModelStr + "\"nums\":\"" + eshoporderdetaillist.get(i).getQuantity() + "\",";
                BigDecimal initialprice = wGoods.getInitialprice() == null ? BigDecimal.ZERO : wGoods.getInitialprice();
                BigDecimal price = wGoods.getPrice() == null ? BigDecimal.ZERO : wGoods.getPrice();
                subModelStr = subModelStr + "\"xprice\":\"" + price + "\",";

                BigDecimal unitprice = eshoporderdetaillist.get(i).getUnitprice() == null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getUnitprice();
                // Point orders send zero for sprice, fcalcprice and j_price. Other orders send the
                // detail unit price and the goods initial price, and send no fcalcprice.
                if (eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1) {
                    subModelStr = subModelStr + "\"sprice\":\"0\",";
                    subModelStr = subModelStr + "\"fcalcprice\":\"0\",";
                    subModelStr = subModelStr + "\"j_price\":\"0\",";
                } else {
                    BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales() == null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getAllotsales();
                    allotsales = allotsales.divide(new BigDecimal(nums), 2, BigDecimal.ROUND_DOWN);
                    BigDecimal retailsales = eshoporderdetaillist.get(i).getRetailsales() == null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getRetailsales();
                    subModelStr = subModelStr + "\"sprice\":\"" + unitprice + "\",";
                    subModelStr = subModelStr + "\"j_price\":\"" + initialprice + "\",";
                }
                // The stored rate is divided by ten, so 85 is sent as 8.5 and 8 as 0.8. A null
                // rate is sent as 1.
                subModelStr = subModelStr + "\"discount\":\"" + ((eshoporderdetaillist.get(i).getDiscountrate() == null ? BigDecimal.ONE : eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN))) + "\",";
                subModelStr = subModelStr + "\"comment\":\"\"" + "}";

                // A comma goes only between entries, so an order with no details sends
                // "retailSubModel":[].
                if (retailSubModel.length() > 0) {
                    retailSubModel = retailSubModel + ",";
                }
                retailSubModel = retailSubModel + subModelStr;
            }

            dataStr = dataStr + "\"retailSubModel\":[" + retailSubModel + "]";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.retail.add.indent";
            //组装参数
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
            if (jsonObject != null) {
                try {
                    // A missing or non-boolean "Success" throws here and the empty catch swallows
                    // it, so interfacememo stays 1, the update below still runs and the method
                    // returns "".
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        eshoporder.setInterfacememo((byte) 2);
                        eshoporder.setOrderFlag((short)5);
                    } else {
                        eshoporder.setInterfacememo((byte) 3);
                        result = "error";
                    }
                } catch (Exception e) {

                }
            }
            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api批发销售单生成异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            eshoporder.setInterfacememo((byte) 3);
            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
            result = "error";
        }
        return result;
    }
    //endregion

    @Override
    public JSONObject createSellPick(String orderno) {
        JSONObject jsonObject = new JSONObject();
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1).andVersionEqualTo("F100");
        // This uses the mapper directly rather than iBaseService, with the same filter as
        // skuStockInDepotList.
        List<WInterfaceout> wInterfaceoutslist = interfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
            WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
            Boolean sellPickFlag = false;
            // The pick is created only when config 279 is "1". Otherwise, or with no active F100
            // interface row, an empty JSONObject is returned.
            WConfig config = wConfigMapper.selectByPrimaryKey((short) 279);
            if(config!=null&&config.getItemvalue()!=null&&"1".equals(config.getItemvalue().trim())) {
                sellPickFlag = true;
            }
            if(sellPickFlag) {
                jsonObject = sellPick(wInterfaceout, orderno);
            }
        }
        return jsonObject;
    }
}
