package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.service.IBaseService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {

    @Autowired
    IBaseService iBaseService;
    @Autowired
    com.telmedor.ws.service.impl.DepartmentService departmentService;
    @Autowired
    EshoporderMapper eshoporderMapper;
    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;
    @Autowired
    WGoodsMapper goodsMapper;
    @Autowired
    BarcodeMapper barcodeMapper;
    /**
     * 零售调拨发货单生成实现
     *
     * @param wInterfaceout 配置信息
     * @param orderno       调拨单号
     * @return F100 接口返回结果
     */
    private JSONObject sellPick(WInterfaceout wInterfaceout, String orderno) {
        // This empty object is returned when no matching order qualifies to be sent.
        JSONObject jsonObject = new JSONObject();
        EshoporderExample eshoporderExample = new EshoporderExample();
        // Matches orders whose number equals the trimmed orderno and whose OrderFlag is 4. If
        // several rows match, each one is sent as its own request.
        eshoporderExample.createCriteria().andNoEqualTo(orderno.trim()).andOrderFlagEqualTo(Short.valueOf("4"));
        List<Eshoporder> eshopordersList = eshoporderMapper.selectByExample(eshoporderExample);
        if (eshopordersList != null && eshopordersList.size() > 0) {
            for (Eshoporder eshoporder : eshopordersList) {
                // Orders with no send warehouse, or a blank one, are skipped and no request is
                // made for them.
                if (eshoporder.getSendWarehouseid() == null || "".equals(eshoporder.getSendWarehouseid().trim())) {
                    continue;
                }
                Department department = departmentService.selectByPrimaryKey(eshoporder.getDepartmentid());
                Department sendWarehouse = departmentService.selectByPrimaryKey(eshoporder.getSendWarehouseid());
                // 仅处理发货仓为默认仓的订单
                if (sendWarehouse == null || !sendWarehouse.getDefaultflag()) {
                    continue;
                }
                String dataStr = "";

                dataStr += "\"retail\":\"" + eshoporder.getNo() + "\",";
                dataStr += "\"dtype\":\"" + "7" + "\",";
                dataStr += "\"depotid\":\"" + (department == null ? "" : department.getCode()) + "\",";
                dataStr += "\"setdepotid\":\"" + (sendWarehouse == null ? "" : sendWarehouse.getCode()) + "\",";
                Date setdate = eshoporder.getDate();
                // Only the day is sent. Any time of day on the order date is dropped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dataStr += "\"setdate\":\"" + (sdf.format(setdate)) + "\",";
                dataStr += "\"comment\":\"" + "" + "\",";
                dataStr += "\"selltype\":\"" + "调拨发货" + "\",";
                dataStr += "\"salestype\":\"" + "线上订单" + "\",";
                String retailSubModel = "";
                JSONArray retailSubModelArray = new JSONArray();
                EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
                eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
                List<Eshoporderdetail> eshoporderdetaillist = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
                if (eshoporderdetaillist != null && eshoporderdetaillist.size() > 0) {
                    List<String> goodsidList = new ArrayList<>();
                    for (Eshoporderdetail eshoporderdetail : eshoporderdetaillist) {
                        // Keeps each goods id once so the IN query lists no duplicates.
                        if (!goodsidList.contains(eshoporderdetail.getGoodsid())) {
                            goodsidList.add(eshoporderdetail.getGoodsid());
                        }
                    }
                    WGoodsExample goodsExample = new WGoodsExample();
                    goodsExample.createCriteria().andGoodsidIn(goodsidList);
                    List<WGoods> goodsList = goodsMapper.selectByExample(goodsExample);
                    for (Eshoporderdetail eshoporderdetail : eshoporderdetaillist) {

                        WGoods wGoods = null;
                        // Detail lines are matched to goods by trimmed id, and the first match is
                        // used.
                        for (WGoods goods : goodsList) {
                            if (eshoporderdetail.getGoodsid().trim().equals(goods.getGoodsid().trim())) {
                                wGoods = goods;
                                break;
                            }
                        }
                        BarcodeExample barcodeExample = new BarcodeExample();
                        barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetail.getGoodsid()).andSizeidEqualTo(eshoporderdetail.getSizeid()).andColoridEqualTo(eshoporderdetail.getColorid());
                        List<Barcode> barcodeslist = barcodeMapper.selectByExample(barcodeExample);

                        JSONObject jsonObject1 = new JSONObject();
                        String subModelStr = "{";
                        // When a goods/size/color combination has several barcodes, only the first
                        // row returned is sent.
                        subModelStr += "\"clothingid\":\"" + barcodeslist.get(0).getBarcode() + "\",";
                        subModelStr += "\"nums\":\"" + eshoporderdetail.getQuantity() + "\",";
                        BigDecimal price = wGoods.getPrice() == null ? BigDecimal.ZERO : wGoods.getPrice();
                        subModelStr += "\"xprice\":\"" + price + "\",";
                        BigDecimal unitprice = eshoporderdetail.getUnitprice() == null ? BigDecimal.ZERO : eshoporderdetail.getUnitprice();
                        // Point orders (pointorder 1) are sent with a sale price of 0. Other
                        // orders send the detail unit price, or 0 when it is missing.
                        if (eshoporder.getPointorder()!=null&&eshoporder.getPointorder().intValue()==1){
                            subModelStr += "\"sprice\":\"" + 0 + "\",";
                        }else{
                            subModelStr += "\"sprice\":\"" + unitprice + "\",";
                        }
                        // The stored rate is scaled down by ten, so 85 becomes 8.5. A missing rate
                        // is sent as 1.
                        subModelStr += "\"discount\":\"" + (eshoporderdetail.getDiscountrate() == null ? BigDecimal.ONE : eshoporderdetail.getDiscountrate().divide(BigDecimal.TEN)) + "\",";
                        subModelStr += "\"comment\":\"" + "" + "\"}";
                        // Commas go only between entries. An order with no detail lines sends an
                        // empty retailSubModel array.
                        if (retailSubModel.length() > 0) {
                            retailSubModel += ",";
                        }
                        retailSubModel += subModelStr;
                    }
                }
                dataStr += "\"retailSubModel\":[" + retailSubModel + "]";

                // The configured password is what goes out as the access token.
                String accessToken = wInterfaceout.getPassword();
                String apiCode = "vset.sell.add.sellpick";
                String dataParams = dataStr;
                String paramStr = "accesstoken=" + accessToken;
                paramStr += "&apicode=" + apiCode;
                // The assembled fields are wrapped in braces to form the data object of the POST
                // body.
                paramStr += "&data={" + dataParams + "}";
                String posturl = wInterfaceout.getUrlsup();

                // The result is overwritten for each order, so the caller gets the response for
                // the last order sent.
                jsonObject = httpRequest(posturl, "POST", paramStr);
                boolean success = false;
                if (jsonObject != null) {
                    success = jsonObject.getBoolean("Success");
                }
                // A null response also counts as a failure. The failure is logged, then the
                // exception stops the remaining orders, and orders already sent are not undone.
                if (!success) {
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("生成发货单到F100的捡货单界面失败：" + orderno);
                    sysLog.setModelname("");
                    sysLog.setTime(new Date());
                    iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
                    throw new RuntimeException("生成发货单到F100的捡货单界面失败");
                }
            }
        }
        return jsonObject;
    }
}
