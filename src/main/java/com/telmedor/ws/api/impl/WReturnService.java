/*
 * Serves two signed calls from outside applications: a query for return orders and their detail
 * lines, and confirmation that returned goods have arrived. Both calls pass the same gate first: a
 * DateTime within five minutes of the server clock, a known WApply row, and a signature over the
 * call's parameters in a fixed order plus the caller IP. The result is a JsonMessage whose string
 * code is "0" on success and a specific code for each failure. getreturn builds a SQL condition
 * string for two mappers, while acceptreturn advances a return to received and, when nothing was
 * paid, finishes it and reverses recommender points through returnpoint.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWReturnService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.impl.ValidService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.StringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "WReturnApi". Every public method reports its outcome through the
 * JsonMessage code rather than by throwing, and the outer catch in each maps any unexpected
 * exception to code "12".
 */
@Service(value = "WReturnApi")
public class WReturnService implements IWReturnService {
    @Autowired
    WReturnMapper wReturnMapper;
    @Autowired
    WReturndtlMapper wReturndtlMapper;
    @Autowired
    WApplyMapper wApplyMapper;
    @Autowired
    ValidService validService;
    /**
     * A separate service-layer return service, distinct from the API interface this class
     * implements; acceptreturn uses it to record the receipt and to save the finished return.
     */
    @Autowired
    com.telmedor.ws.service.IWReturnService returnService;
    @Autowired
    IEshoporderService eshoporderService;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    WechatService wechatService;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;

    /**
     * Client for the external point system, used only by the "VIP" subsystem branch of
     * returnpoint.
     */
    @Autowired
    BaisonApiService baisonApiService;
    /**
     * Despite its name, this is the config mapper; returnpoint reads config row 30 from it for the
     * "REGENT" point deduction.
     */
    @Autowired
    WConfigMapper iwConfigService;
    @Autowired
    DBUtil dbUtil;
    @Autowired
    DeductsalespointMapper deductsalespointMapper;
    @Autowired
    DepartmentMapper departmentMapper;

    /**
     * Queries returns and their detail lines by the conditions in map. ApplyID, Sign and remortip
     * are required, because toString on a missing value throws and ends in code "12". All other
     * keys are optional and become "" when absent.
     */
    @Override
    public JsonMessage getreturn(Map<String, Object> map) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            String ApplyID = map.get("ApplyID").toString();
            String Sign = map.get("Sign").toString();
            String ReturnID = map.get("ReturnID") == null ? null : map.get("ReturnID").toString();
            String ReturnNo = map.get("ReturnNo") == null ? null : map.get("ReturnNo").toString();
            String DepartmentID = map.get("DepartmentID") == null ? null : map.get("DepartmentID").toString();
            String CreateDate1 = map.get("CreateDate1") == null ? null : map.get("CreateDate1").toString();
            String CreateDate2 = map.get("CreateDate2") == null ? null : map.get("CreateDate2").toString();
            String Status = map.get("Status") == null ? null : map.get("Status").toString();
            String DateTime = map.get("DateTime") == null ? null : map.get("DateTime").toString();
            // Trimming and defaulting to "" means every later emptiness test compares with "", and
            // the signature is computed over the same trimmed values.
            ReturnID = ReturnID == null ? "" : ReturnID.trim();
            ReturnNo = ReturnNo == null ? "" : ReturnNo.trim();
            DepartmentID = DepartmentID == null ? "" : DepartmentID.trim();
            CreateDate1 = CreateDate1 == null ? "" : CreateDate1.trim();
            CreateDate2 = CreateDate2 == null ? "" : CreateDate2.trim();
            Status = Status == null ? "" : Status.trim();
            DateTime = DateTime == null ? "" : DateTime.trim();
            String ip = map.get("remortip").toString();
            //校验时间戳
            if (DateTime.trim().equals("")) {
                jsonMessage.setCode("9");
                return jsonMessage;
            }
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            // Parsing CreateDate1 and CreateDate2 here only checks their format. date is
            // overwritten by DateTime on the last line, so only DateTime takes part in the
            // five-minute check.
            try {
                if (!CreateDate1.equals(""))
                    date = df.parse(CreateDate1);
                if (!CreateDate2.equals(""))
                    date = df.parse(CreateDate2);
                date = df.parse(DateTime);
            } catch (Exception e) {
                jsonMessage.setCode("5");//时间格式不正确
                return jsonMessage;
            }
            Date newdate = new Date();
            String newDateStr = df.format(newdate);
            // newDateStr is round-tripped through the format to drop milliseconds before
            // comparing. The limit is 300000 ms: with a server time of 12:00:00, a DateTime of
            // 11:55:00 passes, while 11:54:59 gives 301000 ms and code "6".
            if (Math.abs(df.parse(newDateStr).getTime() - date.getTime()) > 1000 * 60 * 5) {//时间戳
                jsonMessage.setCode("6");
                return jsonMessage;
            }
            if (!StringUtils.isNumeric(ReturnID)) {
                jsonMessage.setCode("1");//退货单ID错误
                return jsonMessage;
            }
            if (!StringUtils.isNumeric(ReturnNo)) {
                jsonMessage.setCode("2");//退货单号错误
                return jsonMessage;
            }
            WApply apply = wApplyMapper.selectByPrimaryKey(ApplyID);// 查询appid
            if (apply == null) {
                jsonMessage.setCode("3");  //appid无效
                return jsonMessage;
            }
            //校验签名
            List<String> param = new ArrayList<>();
            param.add(ApplyID);
            param.add(ReturnID);
            param.add(ReturnNo);
            param.add(DepartmentID);
            param.add(CreateDate1);
            param.add(CreateDate2);
            param.add(Status);
            param.add(DateTime);
            param.add(ip);
            if (validService.checkSignature(param, Sign, apply.getApplykey()) != 1) {
                jsonMessage.setCode("4");//校验签名失败
                return jsonMessage;
            }
            String conditions = "";
            // For an application with flag 2, the department filter comes from the WApply row and
            // any DepartmentID sent by the caller is ignored. For any other flag, the caller's
            // DepartmentID is used after the character filter.
            if (apply.getApplyflag() == 2) {//集团接入标记
                if (apply.getDepartmentid() != null) {//集团对应的部店id不为空
                    if (!apply.getDepartmentid().equals(""))
                        conditions += " r.DepartmentID = '" + apply.getDepartmentid() + "' ";
                }
            } else {//单店接入模式
                if (!DepartmentID.equals("")) {
                    // A false result from IsHaveAttack rejects the value with code "12" and a
                    // message naming the parameter. The same pattern guards each value spliced
                    // into the condition string below.
                    if (!SqlParamFilter.IsHaveAttack(DepartmentID)){
                        jsonMessage.setCode("12");
                        jsonMessage.setMessage("部店ID参数有非法字符");
                        return jsonMessage;
                    }
                    conditions += " r.DepartmentID = '" + DepartmentID + "' ";
                }
            }
            // The two creation dates are accepted only as a pair. CreateDate1 alone gives "8",
            // CreateDate2 alone gives "7", and together they become a BETWEEN range.
            if (!CreateDate1.equals("") && CreateDate2.equals(""))  {
                jsonMessage.setCode("8");//下单起始与终止时间同时传
                return jsonMessage;
            }
            if (!CreateDate2.equals("") && CreateDate1.equals("")) {
                jsonMessage.setCode("7");//下单起始时间缺失
                return jsonMessage;
            }
            if (!CreateDate1.equals("") && !CreateDate2.equals("")) {
                if (!SqlParamFilter.IsHaveAttack(CreateDate1)){
                    jsonMessage.setCode("12");
                    jsonMessage.setMessage("起始下单时间参数有非法字符");
                    return jsonMessage;
                }
                if (!SqlParamFilter.IsHaveAttack(CreateDate2)){
                    jsonMessage.setCode("12");
                    jsonMessage.setMessage("终止下单时间参数有非法字符");
                    return jsonMessage;
                }
                // Each new clause is joined with " and " once something is already present. For
                // example, DepartmentID D1 and Status 3 yield " r.DepartmentID = 'D1'  and
                // r.Status = '3' ".
                if (!conditions.equals(""))
                    conditions += " and ";
                conditions += " r.CreateDate between '" + CreateDate1 + "' and '" + CreateDate2 + "' ";
            }
            if (!ReturnID.equals("")) {
                if (!SqlParamFilter.IsHaveAttack(ReturnID)){
                    jsonMessage.setCode("12");
                    jsonMessage.setMessage("退货单ID参数有非法字符");
                    return jsonMessage;
                }
                if (!conditions.equals(""))
                    conditions += " and ";
                conditions += " r.ReturnID = '" + ReturnID + "' ";
            }
            if (!ReturnNo.equals("")) {
                if (!SqlParamFilter.IsHaveAttack(ReturnNo)){
                    jsonMessage.setCode("12");
                    jsonMessage.setMessage("退货单号参数有非法字符");
                    return jsonMessage;
                }
                if (!conditions.equals(""))
                    conditions += " and ";
                conditions += " r.ReturnNo = '" + ReturnNo + "' ";
            }
            if (!Status.equals("")) {
                if (!SqlParamFilter.IsHaveAttack(Status)){
                    jsonMessage.setCode("12");
                    jsonMessage.setMessage("退货单状态参数有非法字符");
                    return jsonMessage;
                }
                if (!conditions.equals(""))
                    conditions += " and ";
                conditions += " r.Status = '" + Status + "' ";
            }
            // A call with no filter at all is refused with code "10", so the query never runs
            // without a WHERE condition.
            if (conditions.equals("")) {
                jsonMessage.setCode("10");   //缺少参数
                return jsonMessage;
            }
            //查询
            HashMap<String,Object> selectmap = new HashMap<>();
            selectmap.put("conditions",conditions);
            List<LinkedHashMap<String,Object>> wReturn = wReturnMapper.getreturn(selectmap);
            List<LinkedHashMap<String,Object>> wReturndt = wReturndtlMapper.getreturn(selectmap);
            // An empty result is an error only when a specific ReturnID (code "1") or ReturnNo
            // (code "2") was requested. A search by department, date or status with no match still
            // returns "0" with empty lists.
            if (wReturn == null || wReturn.size() < 1){
                if (!ReturnID.equals("")) {
                    jsonMessage.setCode("1");   //退货单ID错误
                    return jsonMessage;
                }
                if (!ReturnNo.equals("")) {
                    jsonMessage.setCode("2");   //退货单号错误
                    return jsonMessage;
                }
            }
            // The application's last access time is stamped only when the query reached this
            // point, never on a rejected call.
            apply.setLastlocadtime(new Date());
            wApplyMapper.updateByPrimaryKeySelective(apply);

            jsonMessage.setCode("0");
            Map<String,Object> returns = new HashMap<>();
            returns.put("Return",wReturn);
            returns.put("ReturnDtl",wReturndt);
            jsonMessage.setData(returns);
        } catch (Exception e) {
            jsonMessage.setCode("12");
            return jsonMessage;
        }
        return jsonMessage;
    }

    @Override
    public JsonMessage acceptreturn(Map<String, Object> map) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            String ApplyID = map.get("Key").toString();
            String Sign = map.get("Sign").toString();
            String ReturnNo = map.get("returnno").toString();
            String WareID = map.get("recieveshop") == null ? null : map.get("recieveshop").toString();
            String Reciever = map.get("reciever") == null ? null : map.get("reciever").toString();
            String DateTime = map.get("DateTime") == null ? null : map.get("DateTime").toString();
            WareID = WareID == null ? "" : WareID.trim();
            Reciever = Reciever == null ? "" : Reciever.trim();
            DateTime = DateTime == null ? "" : DateTime.trim();
            String ip = map.get("remortip").toString();
            //校验时间戳
            if (DateTime.trim().equals("")) {
                jsonMessage.setCode("9");
                return jsonMessage;
            }
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            try {
                date = df.parse(DateTime);
            } catch (Exception e) {
                jsonMessage.setCode("5");//时间格式不正确
                return jsonMessage;
            }
            Date newdate = new Date();
            String newDateStr = df.format(newdate);
            // Same five-minute window as getreturn: more than 300000 ms between DateTime and the
            // second-truncated server time gives code "6".
            if (Math.abs(df.parse(newDateStr).getTime() - date.getTime()) > 1000 * 60 * 5) {
                jsonMessage.setCode("6");
                return jsonMessage;
            }
            WApply apply = wApplyMapper.selectByPrimaryKey(ApplyID);// 查询appid
            if (apply == null) {
                jsonMessage.setCode("3");  //appid无效
                return jsonMessage;
            }
            //校验签名
            List<String> param = new ArrayList<>();
            param.add(ApplyID);
            param.add(ReturnNo);
            param.add(WareID);
            param.add(Reciever);
            param.add(DateTime);
            param.add(ip);
            if (validService.checkSignature(param, Sign, apply.getApplykey()) != 1) {
                jsonMessage.setCode("4");//校验签名失败
                return jsonMessage;
            }
            // The empty-returnno check comes after the signature check, so an unsigned call with
            // an empty returnno fails with "4" and not "2".
            if ( ReturnNo.equals("")) {
                jsonMessage.setCode("2");   //退货单号错误
                return jsonMessage;
            }
            WReturnExample example = new WReturnExample();
            example.createCriteria().andReturnnoEqualTo(ReturnNo);
            // Only the first return with this number is used if several rows share it.
            List<WReturn> returns = wReturnMapper.selectByExample(example);
            if (returns.size() == 0){
                jsonMessage.setCode("2");   //退货单号错误
                return jsonMessage;
            }
            WReturn return1 = returns.get(0);
            String r = "";
            // The label only fills the error message. Status 0–6 map to a Chinese state name, and
            // any other value leaves it empty, so the message then starts with the fixed text
            // alone.
            if (return1.getStatus().intValue()==0){
                r = "待审核";
            }else if (return1.getStatus().intValue()==1){
                r = "已取消";
            }else if (return1.getStatus().intValue()==2){
                r = "已拒绝";
            }else if (return1.getStatus().intValue()==3){
                r = "待退货";
            }else if (return1.getStatus().intValue()==4){
                r = "待收货";
            }else if (return1.getStatus().intValue()==5){
                r = "待退款";
            }else if (return1.getStatus().intValue()==6){
                r = "已退款";
            }
            if ( return1.getStatus().intValue()!=4){
                jsonMessage.setCode("7");
                jsonMessage.setMessage(r+"状态的退货单不能收货！");
                return jsonMessage;
            }
            // recieveshop is treated as a department code. When a department matches, its ID
            // replaces the receiving shop on the return. Otherwise the shop already stored on the
            // return is kept.
            DepartmentExample dexample = new DepartmentExample();
            dexample.createCriteria().andCodeEqualTo(WareID);
            List<Department> dept = departmentMapper.selectByExample(dexample);
            if (dept.size()>0) {
                WareID = dept.get(0).getDepartmentid();
                return1.setRecieveshop(WareID);
            }
            returnService.recieve(return1.getReturnid(),return1,Reciever);
            // compareTo is used so that 0, 0.00 and other scales all count as unpaid. A paid
            // return stops after the receipt and is not finished here.
            if (return1.getPayed().compareTo(BigDecimal.ZERO) == 0)
            {
                Eshoporder eshoporder = eshoporderService.selectByPrimaryKey(return1.getEshoporderid());
                BigDecimal recpointrate = eshoporder.getRecpointrate();
                BigDecimal discountmoney = return1.getDiscountmoney()==null?BigDecimal.ZERO:return1.getDiscountmoney();
                BigDecimal postfee = return1.getPostFee()==null?BigDecimal.ZERO:return1.getPostFee();
                // Points to reverse = (returnmoney − discount + postage) × rate / 100, truncated
                // by intValue. For example, 200 − 20 + 10 = 190, and at rate 5 this is 190 × 0.05
                // = 9.50, which gives 9 points. With no rate on the order, point stays 0.
                BigDecimal recpoint = return1.getReturnmoney().subtract(discountmoney).add(postfee);
                int point =0;
                if (recpointrate != null)
                    point = recpoint.multiply(recpointrate.divide(new BigDecimal(100))).intValue();
                return1.setReturnid(return1.getReturnid().longValue());
                // Status 6 marks the return as refunded. Its finish date is taken from the
                // return's receive date.
                return1.setStatus((byte)6);
                return1.setFinishdate(return1.getRecievedate());
                return1.setFinisher(Reciever);
                return1.setRecpointrate(recpointrate);
                return1.setRecpoint(new BigDecimal(point));
                returnService.updateByPrimaryKeySelective(return1);
                // A fresh Eshoporder carrying only the ID means the selective update changes
                // nothing but recpoint. The order's points are reduced only if it had a positive
                // balance.
                Eshoporder order = new Eshoporder();
                order.setEshoporderid(eshoporder.getEshoporderid());
                if (eshoporder.getRecpoint()!=null && eshoporder.getRecpoint().compareTo(BigDecimal.ZERO)>0) {
                    order.setRecpoint(eshoporder.getRecpoint().subtract(new BigDecimal(point)));
                    eshoporderService.updateByPrimaryKeySelective(order);
                }
                // The recommender deduction runs only for a positive point count. An exception
                // thrown there reaches the outer catch, which turns the response into "12" after
                // the return has already been saved.
                if (point > 0)
                    returnpoint(eshoporder,point);
                // The notification has its own try, so a missing member or a messaging failure is
                // only printed and the call still ends with "0".
                try {
                    Vip vip2 = vipMapper.selectByPrimaryKey(return1.getVipid());
                    String vipname = vip2.getVip();
                    // Display name falls back from vip, to the nickname, to the mobile number when
                    // each earlier one is null or empty.
                    if (vipname == null || "".equals(vipname)) {
                        vipname = vip2.getLinenickname();
                        if (vipname == null || "".equals(vipname))
                            vipname = vip2.getMobilephone();
                    }
                    if (vip2.getWxid() != null && !"".equals(vip2.getWxid())) {
                        BigDecimal payed = return1.getPayed() == null ? BigDecimal.ZERO : return1.getPayed();
                        BigDecimal Depositamount = return1.getDepositamount() == null ? BigDecimal.ZERO : return1.getDepositamount();
                        BigDecimal Exchangedpoint = return1.getExchangedpoint() == null ? BigDecimal.ZERO : return1.getExchangedpoint();
                        BigDecimal Ticketmony = return1.getTicketmony() == null ? BigDecimal.ZERO : return1.getTicketmony();
                        BigDecimal Discountmoney = BigDecimal.ZERO;
                        // 需要返回去的金额
                        double returnmoney = (payed.add(Depositamount).add(Exchangedpoint).add(Ticketmony).subtract(Discountmoney)).
                                setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        wechatService.returnmoneyTemplate(vipname, return1.getNo(), String.valueOf(returnmoney), return1.getReturnid().toString(), vip2.getWxid(), "return");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Stamped only when the receipt succeeded, matching getreturn.
            apply.setLastlocadtime(new Date());
            wApplyMapper.updateByPrimaryKeySelective(apply);

            jsonMessage.setCode("0");
        } catch (Exception ex) {
            jsonMessage.setCode("12");
            return jsonMessage;
        }
        return jsonMessage;
    }

    /**
     * Deducts point from the member who recommended the order's buyer, found by recommender code.
     * Nothing happens when the buyer or the code is missing, or when no member has that code.
     * Active outbound interfaces choose where the deduction goes, and with none active a local
     * deduction record is written instead.
     */
    public  void returnpoint(Eshoporder eshoporder,int point){
        Vip vip =vipMapper.selectByPrimaryKey(eshoporder.getVipid());
        if (vip != null&&vip.getRecommendercode()!=null&&!"".equals(vip.getRecommendercode())) {
            VipExample vipexample = new VipExample();
            vipexample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
            List<Vip> viplist = vipMapper.selectByExample(vipexample);
            if (viplist.size() > 0) {
                Vip reVip = viplist.get(0);
                WInterfaceoutExample example = new WInterfaceoutExample();
                example.createCriteria().andActiveEqualTo((byte)1);
                List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
                 if(list.size()>0){
                     WInterfaceout wInterfaceout =new WInterfaceout();
                     // Later rows win: the last active row whose subsystem is "VIP" or "REGENT" is
                     // the one used. If no row matches, the placeholder object stays non-null,
                     // neither branch below runs, and no deduction is made anywhere.
                     for(int i=0;i<list.size();i++){
                         if("VIP".equals(list.get(i).getSubsystem())){
                             wInterfaceout= list.get(i);
                         }
                         if("REGENT".equals(list.get(i).getSubsystem())){
                             wInterfaceout= list.get(i);
                         }
                     }
                    if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
                        // The point count is sent negated, so 9 points goes out as "-9". A status
                        // of "1" counts as success.
                        JSONObject jSONObject = baisonApiService.givepoint("推荐会员退货扣减",reVip.getVipno(),"",String.valueOf(point*(-1)),wInterfaceout);
                        String status = jSONObject.getString("status");
                        if("1".equals(status)){

                        }else{
                            // 积分扣减失败时有意抛出空指针异常
                            String ytjlid = null;
                            if(ytjlid.equals("")){

                            }
                        }
                    }else if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
                        // The data source key is switched to "dataSource3" only around the
                        // deduction call and reset to "dataSource" on both the success and failure
                        // paths. The failure is then rethrown, so the caller's catch still sees
                        // it.
                        WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 30);
                        try {
                            MultipleDataSource.setDataSourceKey("dataSource3");
                            dbUtil.fx_VIPPoint_Dec(reVip.getVipno(),new BigDecimal(point), wConfig.getItemvalue(), "推荐会员退货扣减");
                            MultipleDataSource.setDataSourceKey("dataSource");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MultipleDataSource.setDataSourceKey("dataSource");
                            throw new RuntimeException(e);
                        }
                    }
                }else{
                    // The local record stores the deduction as a positive amount, with style 1 and
                    // the same reason text used by the remote branches.
                    Deductsalespoint deductsalespoint = new Deductsalespoint();
                    deductsalespoint.setVipid(reVip.getVipid());
                    deductsalespoint.setDeductsalespoint(new BigDecimal(point));
                    deductsalespoint.setDeductreason("推荐会员退货扣减");
                    deductsalespoint.setDeductdate(new Date());
                    deductsalespoint.setEditor("系统管理员");
                    deductsalespoint.setStyle((byte)1);
                    deductsalespointMapper.insertSelective(deductsalespoint);
                }

            }
        }
    }
}
