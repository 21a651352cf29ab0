package com.telmedor.ws.service.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WShipmentMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MapTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "eshoporderService")
public class EshoporderService implements IEshoporderService {
    @Autowired
    DBUtil dbUtil;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    EmployeeMapper employeeMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    WShipmentMapper wShipmentMapper;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    BarcodeMapper barcodeMapper;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;

    /**
     * 生成EshopOrder实体类，按配置选择发货仓库并计算邮费
     */
    public Eshoporder generateEshoporder2(Eshoporder shoporder, String wxid, BigDecimal amountsum, Vip vip, int qtysum, WConfig config, String isRecom, String postType, BigDecimal goodsPost, String takeseft, BigDecimal fullcut,List<WGcart> list) {
        Date date = new Date();
        // The order id comes from the table's id generator. The order number is the creation time
        // in milliseconds, used for both No and Comorderno.
        String EShopOrderID = dbUtil.generateTableID("EShopOrder", "EShopOrderID");
        String No = String.valueOf(date.getTime());
        shoporder.setEshoporderid(Integer.valueOf(EShopOrderID));
        shoporder.setNo(No);
        shoporder.setComorderno(No);
        shoporder.setType("微店订单");
        // When geocoding fails, the buyer's position stays at 0,0 and all distances are measured
        // from there.
        String lng1 = "0";
        String lat1 = "0";
        try{
            // The full address is sent as province, city, district and street joined without
            // separators, and the city is passed as the search region.
            com.alibaba.fastjson.JSONObject json = MapTools.geocoder(shoporder.getBuyerProvince()+shoporder.getBuyerCity()+shoporder.getDistrict()+shoporder.getAddress(),shoporder.getBuyerCity());
            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
            com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
            lng1 = location.get("lng").toString();
            lat1 = location.get("lat").toString();
        }catch (Exception e){}
        shoporder.setDate(date);
        if ("快递上门".equals(shoporder.getDeliverytype())){//拣货方式为快递的情况下
            // The warehouse is reset before the strategy choice, so strategies that find nothing
            // leave an empty id instead of a value passed in.
            shoporder.setSendWarehouseid("");
           // The config value picks the warehouse rule: 3 is the nearest shipping department, 2 is
           // the default department, 4 is the member's department and 5 is stock first. Any other
           // value uses the guide's department. The value must not be null.
           if(config.getItemvalue().equals("3")){
                //判断是否获取过距离最近的仓库
                if (shoporder.getSendWarehouseid() == null || "".equals(shoporder.getSendWarehouseid())) {
                    DepartmentExample example = new DepartmentExample();
                    // Only departments flagged for shop shipping that have both coordinates can be
                    // chosen.
                    example.createCriteria().andEshopsendflagEqualTo(true).andLocationXIsNotNull().andLocationYIsNotNull();
                    List<Department> deptList = departmentMapper.selectByExample(example);
                    double distance = 0;
                    Department ttDept = new Department();
                    if (deptList.size() > 0) {
                        for (Department department : deptList) {
                            double lng2 = Double.valueOf(department.getLocationX());
                            double lat2 = Double.valueOf(department.getLocationY());
                            // 0 is the "nothing measured yet" marker, so the first department
                            // always becomes the candidate and later ones replace it only when
                            // strictly closer.
                            if (distance == 0){
                                distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                ttDept = department;
                            }else{
                                double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                if(distance > distance2){
                                    distance = distance2;
                                    ttDept = department;
                                }
                            }
                        }
                        shoporder.setSendWarehouseid(ttDept.getDepartmentid());
                    }
                }
            }else if(config.getItemvalue().equals("2")){
                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andDefaultflagEqualTo(true);
                List<Department> departments = departmentMapper.selectByExample(departmentExample);
                if (departments != null && departments.size() > 0) {
                    // When more than one department has the default flag, the first row returned
                    // is used.
                    Department department = departments.get(0);
                    shoporder.setSendWarehouseid(department.getDepartmentid());
                }
            }else if(config.getItemvalue().equals("4")){
               if (vip.getDepartmentid() != null && !vip.getDepartmentid().equals("")) {
                   shoporder.setSendWarehouseid(vip.getDepartmentid());
               }
            }else if(config.getItemvalue().equals("5")){//库存优先
                WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");//获取扣减的方向
                // Stock-first needs the interface record to be active. When it is missing or
                // inactive, the order gets no warehouse.
                if (wInterfaceout != null && wInterfaceout.getActive() == 1) {
                   double distance = 0;
                   String barCodes = "";
                   for(int i = 0; i < list.size(); i++){
                       WGcart wCart = list.get(i);
                       BarcodeExample example = new BarcodeExample();
                       example.createCriteria().andGoodsidEqualTo(wCart.getGoodsid()).andColoridEqualTo(wCart.getColorid()).andSizeidEqualTo(wCart.getSizeid());
                       List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                       if (barcodesList != null && barcodesList.size() > 0) {
                           // Only the first barcode of each goods, colour and size is used. Items
                           // without a barcode add nothing to the query but still count in the
                           // per-item pass below.
                           barCodes += ","+barcodesList.get(0).getBarcode();
                       }
                   }
                   // The leading comma is stripped, so ",A,B" becomes "A,B".
                   barCodes = barCodes.length() > 0 ? barCodes.substring(1):"";
                   if(barCodes == null || barCodes.equals("")){
                       shoporder.setSendWarehouseid("");
                   }else{
                       JSONArray  jsonArray = new JSONArray();
                       // The F100 version queries its own stock service, and every other version
                       // uses the default one. Both return rows with sku, depotid and k_num.
                       if("F100".equals(wInterfaceout.getVersion())){
                           jsonArray = iZhxF100ApiService.skuStockInDepotList(barCodes);//走F100接口
                       }else{
                           jsonArray = iZhxApiService.skuStockInDepotList(barCodes);//走macro接口
                       }
                       if(jsonArray != null && jsonArray.size() > 0){
                           List<Object> deptList = new ArrayList<>();//所有商品库存都足够的部门列表
                           for(int i =0; i < list.size(); i++){
                               String barCode = "";
                               BarcodeExample example = new BarcodeExample();
                               // The barcode is looked up again per item to match the rows. An
                               // item without a barcode keeps "" and matches no row.
                               example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andColoridEqualTo(list.get(i).getColorid()).andSizeidEqualTo(list.get(i).getSizeid());
                               List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                               if (barcodesList != null && barcodesList.size() > 0) {
                                   barCode = barcodesList.get(0).getBarcode();
                               }
                               int qty = list.get(i).getQuantity();//购物车中的商品数量
                               List<String> tempDeptList = new ArrayList<>();
                               for(int j=0; j < jsonArray.size(); j++){//当前接口返回的部门以及当前商品的库存
                                   JSONObject jsonObject = jsonArray.getJSONObject(j);
                                   String sku = jsonObject.getString("sku");
                                   String dept = jsonObject.getString("depotid");
                                   // Stock sent as the text null is read as 0, so that depot never
                                   // covers a line with quantity 1 or more.
                                   int kNum = jsonObject.getString("k_num").toString().equals("null") ? 0:(int)jsonObject.getInt("k_num");
                                   // A depot qualifies for this line only when its row is for this
                                   // barcode and holds at least the cart quantity. Example: qty 2
                                   // and k_num 2 qualify, k_num 1 does not.
                                   if(sku.equals(barCode) && kNum >= qty){
                                       tempDeptList.add(dept);
                                   }
                               }
                               // An empty list counts as the first pass, so if no depot has
                               // covered every item so far, the next item's depots are taken as
                               // they are. Otherwise the list is cut down to depots present in
                               // both lists. Example: item A in [D1,D2,D3] and item B in
                               // [D2,D3,D4] leaves [D2,D3].
                               if(deptList.size() == 0){//首次进来，正常存入
                                   deptList.addAll(tempDeptList);
                               }else{
                                   // Each depot code already kept is tested against this item's
                                   // depots, and codes missing from them are dropped.
                                   for(int j = 0; j < deptList.size(); j++){
                                       String oldBarcode = deptList.get(j).toString();//已有的部门编码
                                       boolean isExist = false;
                                       for(int k = 0; k < tempDeptList.size(); k++){
                                           String tempBarcode = tempDeptList.get(k);
                                           if(oldBarcode.equals(tempBarcode)){//如果新旧部门列表有相等，那么存入
                                               isExist = true;
                                               break;
                                           }
                                       }
                                       if(!isExist){
                                           deptList.remove(j);//新的部门列表不存在已有的部门列表中，就移除
                                           // Stepping back after remove keeps the element that
                                           // shifted into slot j from being skipped.
                                           j --;
                                       }
                                   }
                               }
                           }
                           Department sendDepartment = new Department();
                           int grade = 0;
                           int grade_count = 0;
                           for(int i = 0; i < deptList.size(); i++){//根据部门编码查找部门里面的等级大小
                               String code = deptList.get(i).toString();
                               DepartmentExample example = new DepartmentExample();
                               example.createCriteria().andCodeEqualTo(code);
                               List<Department> departments = departmentMapper.selectByExample(example);
                               if (departments != null && departments.size() > 0) {
                                   Department department = departments.get(0);
                                   // Swapping each code for its Department object lets the
                                   // tie-break loop below cast the entries and read grade and
                                   // coordinates.
                                   deptList.set(i,department);
                                   // The lowest grade wins, and grade 0 means no candidate yet.
                                   // Example: D2 grade 1, D3 grade 1, D4 grade 2 gives grade 1
                                   // with grade_count 2.
                                   if(grade == 0){
                                       grade = department.getGrade();
                                       grade_count = 1;
                                       sendDepartment = department;
                                   }else if(grade > department.getGrade()){
                                       grade = department.getGrade();
                                       grade_count = 1;
                                       sendDepartment = department;
                                   }else if(grade == department.getGrade()){
                                       grade_count ++;
                                       // On a tie the choice is reset to an empty Department, so
                                       // only the distance pass below can pick a depot.
                                       sendDepartment = new Department();
                                   }
                               }
                           }
                           // With more than one depot on the best grade, the nearest one that has
                           // coordinates is chosen. If none of them has coordinates, the empty
                           // Department from the tie stays chosen.
                           if(grade_count > 1){
                               for(int i = 0; i < deptList.size(); i++){
                                   Department department = (Department)deptList.get(i);
                                   if(department.getGrade() == grade && department.getLocationX() != null && department.getLocationY() != null){
                                       double lng2 = Double.valueOf(department.getLocationX());
                                       double lat2 = Double.valueOf(department.getLocationY());
                                       // A distance of 0 marks that nothing has been measured yet,
                                       // so a result of exactly 0 does not hold the spot and the
                                       // next department replaces it.
                                       if (distance == 0){
                                           distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                           sendDepartment = department;
                                       }else{
                                           double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                           if(distance > distance2){
                                               distance = distance2;
                                               sendDepartment = department;
                                           }
                                       }
                                   }
                               }
                           }
                           shoporder.setSendWarehouseid(sendDepartment == null ? null : sendDepartment.getDepartmentid());

                       }
                   }
               }else{
                   shoporder.setSendWarehouseid("");
               }
           }else if(shoporder.getEmployeeid() != null && !"".equals(shoporder.getEmployeeid())) {
                Employee employee = employeeMapper.selectByPrimaryKey(shoporder.getEmployeeid());
                if (employee != null && employee.getDepartmentid() != null && !"".equals(employee.getDepartmentid())) {
                    shoporder.setSendWarehouseid(employee.getDepartmentid());
                }else{
                    shoporder.setSendWarehouseid("");
                }
           }else{
                shoporder.setSendWarehouseid("");
            }
        }
        shoporder.setQuantitysum(qtysum);
        shoporder.setTallyflag(false);
        shoporder.setSendFlag(false);
        shoporder.setLockFlag(false);
        shoporder.setFromPlatform("wx");
        shoporder.setWxid(wxid);
        shoporder.setAmountsum(amountsum);
        // A new order starts unpaid, unaudited, unsent and unlocked, with order flag 3.
        shoporder.setOrderFlag((short) 3);
        shoporder.setAuditflag((short) 0);
        shoporder.setPayFlag(false);
        BigDecimal postfee = BigDecimal.ZERO;
        if("快递上门".equals(shoporder.getDeliverytype())){
            if(postType != null && !postType.equals("") && postType.equals("province")){
                // Self pickup (takeseft "1") skips the province rate, so only the goods postage
                // applies.
                if(!takeseft.equals("1")){
                    WShipmentExample wShipmentExample = new WShipmentExample();
                    // The province fee is matched by name with LIKE on the buyer's province, and
                    // the first matching row is used.
                    wShipmentExample.createCriteria().andNameLike(shoporder.getBuyerProvince());
                    List<WShipment> wShipments = wShipmentMapper.selectByExample(wShipmentExample);
                    if (wShipments != null && wShipments.size()>0) {
                        postfee = wShipments.get(0).getFee();
                    }
                }
                // The higher of the province rate and the goods postage is charged, and compareTo
                // == 1 means strictly higher. Example: province 10 and goods 12 charge 12, while
                // equal values keep the province fee.
                if(goodsPost.compareTo(postfee) == 1){
                    postfee = goodsPost;
                    postType = "goods";
                }
            }else{
                postType = "goods";
                postfee = goodsPost;
            }
            // Config 87 holds the free-shipping threshold, and blank or "null" disables it. It is
            // checked after the rate choice, so it overrides both rates.
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 87);
            if(wConfig.getItemvalue()!=null && !wConfig.getItemvalue().equals("") && !wConfig.getItemvalue().equals("null")){
                // The threshold is inclusive. Example: threshold 99 and amount 99.00 ship free.
                if(amountsum.compareTo(new BigDecimal(wConfig.getItemvalue())) >= 0){
                    postfee = BigDecimal.ZERO;
                }
            }
            //额度类订单赠送邮费
            if(shoporder.getOrderkind().byteValue() == 3){
                postfee = BigDecimal.ZERO;
            }
        }
        // Postage is zero for any delivery type other than 快递上门.
        shoporder.setPostFee(postfee);
        shoporder.setDiscountmoney(fullcut);
        return shoporder;
    }
    /**
     * 生成EshopOrder实体类，按库存选择发货仓库时排除导购所在部门
     */
	public Eshoporder generateEshoporder3(Eshoporder shoporder, String wxid, BigDecimal amountsum, Vip vip, int qtysum,
			WConfig config, String isRecom, String postType, BigDecimal goodsPost, String takeseft, BigDecimal fullcut,
			List<WGcart> list) {
		Date date = new Date();
        String EShopOrderID = dbUtil.generateTableID("EShopOrder", "EShopOrderID");
        String No = String.valueOf(date.getTime());
        shoporder.setEshoporderid(Integer.valueOf(EShopOrderID));
        shoporder.setNo(No);
        shoporder.setComorderno(No);
        shoporder.setType("微店订单");
        String lng1 = "0";
        String lat1 = "0";
        try{
            com.alibaba.fastjson.JSONObject json = MapTools.geocoder(shoporder.getBuyerProvince()+shoporder.getBuyerCity()+shoporder.getDistrict()+shoporder.getAddress(),shoporder.getBuyerCity());
            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
            com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
            lng1 = location.get("lng").toString();
            lat1 = location.get("lat").toString();
        }catch (Exception e){}
        shoporder.setDate(date);
        // The warehouse is cleared first, so every path below that finds no depot leaves an empty
        // warehouse id. Unlike generateEshoporder2, this runs for every delivery type.
        shoporder.setSendWarehouseid("");
         WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");//获取扣减的方向
         if (wInterfaceout != null && wInterfaceout.getActive() == 1) {
            double distance = 0;
            String barCodes = "";
            for(int i = 0; i < list.size(); i++){
                WGcart wCart = list.get(i);
                BarcodeExample example = new BarcodeExample();
                example.createCriteria().andGoodsidEqualTo(wCart.getGoodsid()).andColoridEqualTo(wCart.getColorid()).andSizeidEqualTo(wCart.getSizeid());
                List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                if (barcodesList != null && barcodesList.size() > 0) {
                    barCodes += ","+barcodesList.get(0).getBarcode();
                }
            }
            barCodes = barCodes.length() > 0 ? barCodes.substring(1):"";
            if(barCodes == null || barCodes.equals("")){
                shoporder.setSendWarehouseid("");
            }else{
                JSONArray  jsonArray = new JSONArray();
                if("F100".equals(wInterfaceout.getVersion())){
                    jsonArray = iZhxF100ApiService.skuStockInDepotList(barCodes);//走F100接口
                }else{
                    jsonArray = iZhxApiService.skuStockInDepotList(barCodes);//走macro接口
                }
                String deptcode = "";
                // When stock lookup runs, the order's employee id must refer to an existing
                // employee, because that employee's department is read directly.
                Employee employee = employeeMapper.selectByPrimaryKey(shoporder.getEmployeeid());
                Department edepartment = departmentMapper.selectByPrimaryKey(employee.getDepartmentid());
                if(edepartment != null){
                    deptcode = edepartment.getCode();
                }
                if(jsonArray != null && jsonArray.size() > 0){
                    List<Object> deptList = new ArrayList<>();//所有商品库存都足够的部门列表
                    for(int i =0; i < list.size(); i++){
                        String barCode = "";
                        BarcodeExample example = new BarcodeExample();
                        example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andColoridEqualTo(list.get(i).getColorid()).andSizeidEqualTo(list.get(i).getSizeid());
                        List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                        if (barcodesList != null && barcodesList.size() > 0) {
                            barCode = barcodesList.get(0).getBarcode();
                        }
                        int qty = list.get(i).getQuantity();//购物车中的商品数量
                        List<String> tempDeptList = new ArrayList<>();
                        for(int j=0; j < jsonArray.size(); j++){//当前接口返回的部门以及当前商品的库存
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String sku = jsonObject.getString("sku");
                            String dept = jsonObject.getString("depotid");
                            // The guide's own department is left out as a source depot. The trim
                            // covers depot codes returned with padding.
                            if(dept != null && dept.trim().equals(deptcode)){
                               continue;
                            }
                            int kNum = jsonObject.getString("k_num").toString().equals("null") ? 0:(int)jsonObject.getInt("k_num");
                            if(sku.equals(barCode) && kNum >= qty){
                                tempDeptList.add(dept);
                            }
                        }
                        if(deptList.size() == 0){//首次进来，正常存入
                            deptList.addAll(tempDeptList);
                        }else{
                            // Depot codes missing from this item's qualifying depots are dropped,
                            // and stepping back keeps the shifted element from being skipped.
                            for(int j = 0; j < deptList.size(); j++){
                                String oldBarcode = deptList.get(j).toString();//已有的部门编码
                                boolean isExist = false;
                                for(int k = 0; k < tempDeptList.size(); k++){
                                    String tempBarcode = tempDeptList.get(k);
                                    if(oldBarcode.equals(tempBarcode)){//如果新旧部门列表有相等，那么存入
                                        isExist = true;
                                        break;
                                    }
                                }
                                if(!isExist){
                                    deptList.remove(j);//新的部门列表不存在已有的部门列表中，就移除
                                    j --;
                                }
                            }
                        }
                    }
                    Department sendDepartment = new Department();
                    int grade = 0;
                    int grade_count = 0;
                    // The lowest grade among the depots holding all items wins. A tie clears the
                    // choice so the distance pass decides.
                    for(int i = 0; i < deptList.size(); i++){//根据部门编码查找部门里面的等级大小
                        String code = deptList.get(i).toString();
                        DepartmentExample example = new DepartmentExample();
                        example.createCriteria().andCodeEqualTo(code);
                        List<Department> departments = departmentMapper.selectByExample(example);
                        if (departments != null && departments.size() > 0) {
                            Department department = departments.get(0);
                            deptList.set(i,department);
                            if(grade == 0){
                                grade = department.getGrade();
                                grade_count = 1;
                                sendDepartment = department;
                            }else if(grade > department.getGrade()){
                                grade = department.getGrade();
                                grade_count = 1;
                                sendDepartment = department;
                            }else if(grade == department.getGrade()){
                                grade_count ++;
                                sendDepartment = new Department();
                            }
                        }
                    }
                    if(grade_count > 1){
                        for(int i = 0; i < deptList.size(); i++){
                            Department department = (Department)deptList.get(i);
                            if(department.getGrade() == grade && department.getLocationX() != null && department.getLocationY() != null){
                                double lng2 = Double.valueOf(department.getLocationX());
                                double lat2 = Double.valueOf(department.getLocationY());
                                // 0 means nothing has been measured yet, so the first tied
                                // department with coordinates becomes the candidate, and later
                                // ones replace it only when strictly closer.
                                if (distance == 0){
                                    distance = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                    sendDepartment = department;
                                }else{
                                    double distance2 = MapTools.getDistance(Double.valueOf(lng1), Double.valueOf(lat1), lng2, lat2);
                                    if(distance > distance2){
                                        distance = distance2;
                                        sendDepartment = department;
                                    }
                                }
                            }
                        }
                    }
                    shoporder.setSendWarehouseid(sendDepartment == null ? null : sendDepartment.getDepartmentid());

                }
            }
        }else{
            shoporder.setSendWarehouseid("");
        }
        
        shoporder.setQuantitysum(qtysum);
        shoporder.setTallyflag(false);
        shoporder.setSendFlag(false);
        shoporder.setLockFlag(false);
        shoporder.setFromPlatform("wx");
        shoporder.setWxid(wxid);
        shoporder.setAmountsum(amountsum);
        shoporder.setOrderFlag((short) 3);
        shoporder.setAuditflag((short) 0);
        shoporder.setPayFlag(false);
        BigDecimal postfee = BigDecimal.ZERO;
        if("快递上门".equals(shoporder.getDeliverytype())){
            if(postType != null && !postType.equals("") && postType.equals("province")){
                if(!takeseft.equals("1")){
                    WShipmentExample wShipmentExample = new WShipmentExample();
                    wShipmentExample.createCriteria().andNameLike(shoporder.getBuyerProvince());
                    List<WShipment> wShipments = wShipmentMapper.selectByExample(wShipmentExample);
                    if (wShipments != null && wShipments.size()>0) {
                        postfee = wShipments.get(0).getFee();
                    }
                }
                // The higher of the province rate and the goods postage is charged, and an equal
                // goods postage keeps the province fee.
                if(goodsPost.compareTo(postfee) == 1){
                    postfee = goodsPost;
                    postType = "goods";
                }
            }else{
                postType = "goods";
                postfee = goodsPost;
            }
            // An order total at or above the config 87 threshold ships free, and blank or "null"
            // disables the threshold.
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 87);
            if(wConfig.getItemvalue()!=null && !wConfig.getItemvalue().equals("") && !wConfig.getItemvalue().equals("null")){
                if(amountsum.compareTo(new BigDecimal(wConfig.getItemvalue())) >= 0){
                    postfee = BigDecimal.ZERO;
                }
            }
            if(shoporder.getOrderkind().byteValue() == 3){ //额度类订单赠送邮费
                postfee = BigDecimal.ZERO;
            }
        }
        shoporder.setPostFee(postfee);
        shoporder.setDiscountmoney(fullcut);
		return shoporder;
	}
}
