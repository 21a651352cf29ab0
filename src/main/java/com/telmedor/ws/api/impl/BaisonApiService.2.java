package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WExporderMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WExporder;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.UnicodeUtil;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Interface settings are read from the database on every call, so edits to those rows apply on the
 * next run without a restart.
 */
@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService{
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    EshoporderMapper eshoporderMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    BarcodeMapper barcodeMapper;
    @Autowired
    WStoreMapper wStoreMapper;
    @Autowired
    WVipticketMapper wVipticketMapper;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;
    @Autowired
    SysLogMapper sysLogMapper;
    @Autowired
    WInterfaceconfigMapper wInterfaceconfigMapper;
    @Autowired
    WExporderMapper wExporderMapper;

    /**
     * 同步百胜商品库存 efast.sku.stock.get
     */
    @Override
    public void ProductStockUpdate(){

        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        // Only the first active ORDER row with supplier eFAST is used; with none, nothing happens.
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER").andInterfacesupEqualTo("eFAST");
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(interfaceouts.size()>0){
            WInterfaceout interfaceout = interfaceouts.get(0);
            String app_act = "efast.sku.stock.get";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥
            String app_nick = interfaceout.getNicksup();//账号
            //程序参数设置
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);//提取参数30的值
            // An absent or empty parameter 30 makes the whole sync a no-op.
            if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
                String sd_id = wConfig.getItemvalue();
                //查询后台所有条形码商品编号，逐一更新库存
                List<Barcode> list = barcodeMapper.selectByExample(null);
                if(list.size()>0){
                    for(int i=0;i<list.size();i++){
                        //调用百胜查询商品库存方法
                        String sku = list.get(i).getBarcode();//商品条码
                        String posturl = url+"?"+"app_act="+app_act+"&app_nick="+app_nick+"&app_key="+app_key+"&app_secret="+app_secret+"&sd_id="+sd_id+"&sku="+sku;
                        String ret = postHttp(posturl, "");
                        JSONObject jsonObject = new JSONObject();
                        //JSON字符串验证
                        try{
                            jsonObject=JSONObject.fromObject(ret);//将json字符串转换为json对象
                        }catch(Exception e){
                            //结果不是json
                            jsonObject=null;
                        }
                        //处理提交的结果
                        if(jsonObject!=null){
                            try{
                                // Any failure from here on, such as no resp_data, no entry for
                                // this sku or a non-integer sl, falls into the catch below and
                                // writes quantity 0. A reply that is not JSON at all skips both
                                // branches and leaves the stock row untouched.
                                String sl= jsonObject.getJSONObject("resp_data").getJSONObject(sku).getString("sl");
                                //更新库存到数据库
                                WStore store = new WStore();
                                store.setGoodsid(list.get(i).getGoodsid());
                                store.setColorid(list.get(i).getColorid());//颜色
                                store.setSizeid(list.get(i).getSizeid());//尺码
                                store.setQuantity(Integer.valueOf(sl));//数量
                                // Selective update writes only the non-null fields set here.
                                wStoreMapper.updateByPrimaryKeySelective(store);
                            }catch (Exception e){
                                WStore store = new WStore();
                                store.setGoodsid(list.get(i).getGoodsid());
                                store.setColorid(list.get(i).getColorid());//颜色
                                store.setSizeid(list.get(i).getSizeid());//尺码
                                store.setQuantity(0);//数量
                                wStoreMapper.updateByPrimaryKeySelective(store);
                                System.out.println("没有找到商品库存");
                            }
                        }
                        //线程休眠
                        try {
                            // Runs once per barcode, even after a failed reply, so a run over 1000
                            // barcodes spends about 25 minutes sleeping. An interrupt is only
                            // printed and the loop goes on.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            System.out.println("线程睡眠报错");
                        }
                    }
                }
            }
        }
    }

    /**
     * 百胜创建订单API
     * efast.trade.new.add
     */
    @Override
    public void CreateOrder(){
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER");
        List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(list.size()>0){
            //获取Baison接口设置
            WInterfaceout interfaceout = list.get(0);
            //查询后台的已审核订单
            EshoporderExample example = new EshoporderExample();
            // Only orders with flag 4 are submitted.
            example.createCriteria().andOrderFlagEqualTo((short)4);
            List<Eshoporder> eshoporderlists = eshoporderMapper.selectByExample(example);
            //提交创建订单
            if(eshoporderlists.size()>0){
                //查询tpdepartmentid的值：百胜仓库编号
                WConfig wconfig = wConfigMapper.selectByPrimaryKey((short)30);
                // Same config row 30 that the stock sync sends as sd_id.
                String tpdepartmentid = wconfig.getItemvalue();
                for(int i=0;i<eshoporderlists.size();i++){
                    Eshoporder eshoporder = eshoporderlists.get(i);
                    //查询所使用的会员帐号
                    Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
                    //判断是否有邮费
                    if(eshoporder.getPostFee()==null){
                        // Set before the sums below so add() gets a value. The update at the end
                        // of the loop then also stores this zero on the order.
                        eshoporder.setPostFee(BigDecimal.ZERO);
                    }
                    //判断是否有优惠券
                    BigDecimal parvalue = BigDecimal.ZERO;
                    HashMap<String, Object> getOrderTicket = wVipticketMapper.getOrderTicket(String.valueOf(eshoporder.getEshoporderid()));
                    // Parvalue must parse as an Integer for this check; zero counts as no coupon.
                    // Only a value that passes is reread as BigDecimal.
                    if(getOrderTicket!=null&&getOrderTicket.size()>0&&getOrderTicket.get("Parvalue")!=null&&Integer.valueOf(getOrderTicket.get("Parvalue").toString())!=0){
                        parvalue = new BigDecimal(getOrderTicket.get("Parvalue").toString());
                        // compareTo below 1 means zero or negative, so a negative face value never
                        // raises the amounts due.
                        if(parvalue.compareTo(BigDecimal.ZERO)<1){
                            //0或者小于0没有优惠
                            parvalue = BigDecimal.ZERO;
                        }
                    }
                    //info:json对象字符串
                    String to_buyer = "";
                    // Built per order, so no formatter instance is shared between calls.
                    SimpleDateFormat time= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    //商品明细的处理在明细SQL处理
                    //获取会员帐号
                    String user_name = vip.getVip();
                    // An empty or null account name falls back to the member's mobile number.
                    if(user_name==null||"".equals(user_name)){
                        user_name = vip.getMobilephone();//使用手机号代替
                    }
                    //json对象都必须存在，不管是否有值
                    JSONObject jObject = new JSONObject();
                    jObject.put("sd_id",tpdepartmentid);//仓库编号
                    jObject.put("is_zushop",1);//是否自提
                    jObject.put("province_name",eshoporder.getBuyerProvince());//收货省份
                    jObject.put("city_name",eshoporder.getBuyerCity());//收货城市
                    jObject.put("district_name",eshoporder.getDistrict());//收货区县
                    jObject.put("shipping_name","sto");//配送方式编号
                    jObject.put("pay_name","微信支付".equals(eshoporder.getPaymenttype())?"weixinpay":"支付宝支付".equals(eshoporder.getPaymenttype())?"alipay":"");//付款方式编号
                    jObject.put("oid",eshoporder.getNo());//原始订单号
                    jObject.put("consignee",eshoporder.getCarriermen());//收货人
                    jObject.put("address",eshoporder.getAddress());//收货地址
                    // Null zip, tel and email become "" so the key is still present.
                    jObject.put("zipcode",eshoporder.getZip()==null?"":eshoporder.getZip());//邮编
                    jObject.put("mobile",eshoporder.getMobilephone());//手机
                    jObject.put("tel",eshoporder.getTel()==null?"":eshoporder.getTel());//电话
                    jObject.put("user_name",user_name);//会员帐号
                    jObject.put("email",vip.getEmail()==null?"":vip.getEmail());//电子邮箱
                    jObject.put("postscript","");//订单备注
                    jObject.put("to_buyer",to_buyer);//给买家留言
                    jObject.put("add_time",time.format(eshoporder.getDate()));//下单时间
                    jObject.put("pay_time",time.format(eshoporder.getPayTime()));//付款时间
                    jObject.put("goods_count",eshoporder.getQuantitysum()); //订单商品数量
                    jObject.put("goods_amount",eshoporder.getAmountsum()); //订单商品总金额
                    jObject.put("total_amount",eshoporder.getAmountsum().add(eshoporder.getPostFee()));//订单总金额
                    jObject.put("shipping_fee",eshoporder.getPostFee());//运费金额
                    // Worked example: amountsum 100, post fee 10 and coupon 20 give total_amount
                    // 110, while order_amount and money_paid are both 90. total_amount never
                    // includes the coupon.
                    jObject.put("order_amount",eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));//订单应交金额
                    jObject.put("money_paid",eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));//已收款金额
                    jObject.put("shipping_time","");//配送时间
                    jObject.put("shipping_days","");//配送天数
                    jObject.put("is_yushou",0);//是否预售 1:是 0：否
                    jObject.put("inv_statu","");//发票抬头
                    jObject.put("inv_payee","");//发票金额
                    jObject.put("inv_content","");//发票内容
                    jObject.put("discount",parvalue);//订单优惠
                    jObject.put("weigh",0);//订单重量
                    //明细
                    List<LinkedHashMap<String, Object>> eshoporderdetaillist =eshoporderdetailMapper.getorderdetailbyapi(eshoporder.getEshoporderid());
                    // Detail rows are LinkedHashMaps, so their keys reach the JSON in the column
                    // order of the detail query.
                    jObject.put("orders",eshoporderdetaillist);
                    //String转换
                    String info = jObject.toString();
                    //添加订单
                    JSONObject jsonObject = addorderbyBaison(info,interfaceout,eshoporder.getEshoporderid());
                    if(jsonObject!=null){
                        // Non-null here means addorderbyBaison already read resp_data.oder_sn
                        // successfully, so this read repeats a check that passed. The key is
                        // spelled exactly as the reply carries it.
                        String oder_sn = jsonObject.getJSONObject("resp_data").getString("oder_sn");
                        //更新销货单号到订单上
                        eshoporder.setSalesno(oder_sn);
                        // Only salesno and the zero post fee set above change here. The order flag
                        // stays 4, so this order is still picked up by the query above on the next
                        // run.
                        eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                    }
                }
            }
        }
    }

    /**
     * 提交信息到百胜,创建订单
     * @param info
     * @param interfaceout
     * @param eshoporderid 用来记录失败的原因，关联订单编号
     * @return
     */
    public JSONObject addorderbyBaison(String info, WInterfaceout interfaceout,Integer eshoporderid) {
        JSONObject jsonObject=null;//json对应
        String result="";
        try {
            String app_act = "efast.trade.new.add";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥
            String app_nick = interfaceout.getNicksup();//账号
            // Only info is URL-encoded in UTF-8; the other values are appended as stored.
            url = url + "?app_act=" +app_act+"&app_nick="+app_nick+ "&app_key=" + app_key + "&app_secret=" + app_secret+ "&info=" + URLEncoder.encode(info, "UTF-8")+"";//参数
            String ret = postHttp(url, "");//提交
            result = ret.toString();
            jsonObject = JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            // This inner try only tells "order created" from "order refused". A missing oder_sn
            // sends the refusal text to WExporder and returns null. If msg is missing too, that
            // exception reaches the outer catch and goes to SysLog instead.
            try {
                //此处为了判断是否有结果
                jsonObject.getJSONObject("resp_data").getString("oder_sn");
                System.out.println(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                //返回后台错误显示
                //要解析数据中的msg
                String msg= jsonObject.getJSONObject("resp_data").getString("msg");
                jsonObject=null;
                msg = UnicodeUtil.decodeUnicode(msg);
                //将消息显示到wexporder中
                WExporder wExporder = new WExporder();
                wExporder.setEshoporderid(eshoporderid);
                wExporder.setReason(msg);
                wExporder.setStatus((byte)0);
                wExporder.setCreated(new Date());
                wExporderMapper.insertSelective(wExporder);
            }
        }catch (Exception e){
            jsonObject=null;
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口创建订单异常："+e.getMessage());
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

    /**
     * 百胜会员消费扣减余额
     * @param card_no
     * @param money
     * @param tpdepartmentid
     * @return
     */
    public JSONObject useamount(String card_no,String money,String tpdepartmentid){
        JSONObject jsonObject=null;//json对应
        String result="";
        try{
            //调用百胜扣款接口
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("VIP").andParamnameEqualTo("1");
            example.setOrderByClause(" ParamName ASC");
            List<WInterfaceconfig> list = wInterfaceconfigMapper.selectByExample(example);
            // list.get(1) needs at least two matching rows. With fewer, the index error lands in
            // the catch below and the method returns null.
            String url=list.get(0).getParamvalue();//接口地址
            String APIKey=list.get(1).getParamvalue();//接口Key
            //单号由时间和随机数组成
            Date date = new Date();
            SimpleDateFormat time= new SimpleDateFormat("yyyyMMddHHmmss");//yyyyMMddHHmmss
            Random random = new Random();
            // nextInt(8999)+1000 yields 1000 to 9998, always four digits. order_number is
            // therefore the 14-digit timestamp plus 4 digits, 18 characters.
            Integer randomCode = random.nextInt(8999)+1000;
            String order_number = time.format(date)+String.valueOf(randomCode);
            // Formatted from the same Date as order_number, so t always equals its first 14
            // characters.
            String t = time.format(date);
            String sbs_id = tpdepartmentid;
            // Values are signed in this order and sent in the URL exactly as signed, with APIKey
            // last and not sent.
            String signString =  sbs_id+card_no+money+order_number+t+APIKey;
            String sign = MD5Util.sign(signString,  "", "UTF-8");
            url = url+ "?sbs_id=" +sbs_id+"&card_no="+card_no+ "&amount=" + money + "&order_number=" + order_number+ "&t=" + t+"&sign="+sign;//参数
            String ret = postHttp(url, "");//提交
            result = ret.toString();
            jsonObject = JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            String code = jsonObject.getString("code");
            // Any other code is only logged; the parsed reply is still returned, so callers must
            // check code themselves.
            if(!"A00006".equals(code)){
                //扣款失败时记录日志
                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口消费扣减余额失败："+ jsonObject.toString());
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
            }
        }catch (Exception e){
            e.printStackTrace();
            jsonObject=null;
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口消费扣减余额异常："+ e.getMessage());
            sysLog.setModelname(result);
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

    /**
     * 用来生成积分抵现，同时，当积分发生问题时，立刻返回
     * @param customer_code
     * @param relation_code
     * @param integral
     * @param type
     * @return
     */
    public JSONObject usepoint(String customer_code,String relation_code,BigDecimal integral,String type){
        JSONObject jsonObject=null;//json对应
        String result="";
        try{
            //调用百胜按会员编号变更积分接口
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            WInterfaceout interfaceout = list.get(0);
            String app_act = "crm/customer/change_integral_by_customer_code";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥

            String relationcode="";//单据编号
            String remark="单据"+relation_code+"积分抵现";//说明
            String create_type="4";//积分改变类型 4抵现
            // Types 2 and 3 change only the remark wording; create_type stays "4" for every type.
            // relationcode is always empty, so relation_code reaches the remote only inside
            // remark.
            if("2".equals(type))
            {
                relationcode="";//单据编号
                remark="单据"+relation_code+"返还积分";//说明
            }else if("3".equals(type))
            {
                relationcode="";//单据编号
                remark="单据"+relation_code+"返还积分";//说明
            }

            // Rounds up, so 12.1 points become 13 while 12.0 stays 12.
            int jf=(int)Math.ceil(integral.doubleValue());//向上取整
            //MD5签名
            long time = new Date().getTime();
            // Fields are joined as name+value in alphabetical name order. The result is wrapped as
            // app_key + string + app_secret before hashing. remark is signed raw but sent
            // URL-encoded.
            String sign="create_type"+create_type+"customer_code"+customer_code+"integral"+jf+"key"+app_key+"relation_code"+relationcode+"remark"+remark+"timestamp"+String.valueOf(time);
            sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
            url = url+ "?app_act=" +app_act+"&timestamp="+time+ "&key=" + app_key+"&sign="+sign+"&customer_code="+customer_code+"&relation_code="+relationcode+"&remark="+URLEncoder.encode(remark, "UTF-8")+"&integral="+jf+"&create_type="+create_type;//参数
            String ret = postHttp(url, "");//提交
            result = ret.toString();
            jsonObject=JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            String status = jsonObject.getString("status");
            // A status other than "1" is logged, but the reply is still returned rather than null.
            if(!"1".equals(status)){
                //状态不为1时记录日志
                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口积分抵现失败："+ result);
                sysLog.setModelname(customer_code+","+relation_code);
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
            }
        }catch (Exception e){
            e.printStackTrace();
            jsonObject=null;
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口积分抵现异常："+ e.getMessage());
            sysLog.setModelname(customer_code+","+relation_code);
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

    /**
     * 使用优惠券的核销方式
     * @param code 优惠券编号
     * @param consume 消费总金额
     * @param consume_detail 订单号
     */
    public JSONObject usecoupon(String code,String consume,String consume_detail){
        JSONObject jsonObject=null;//json对应
        try{
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            WInterfaceout interfaceout = list.get(0);
            String app_act = "crm/coupon/user";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥
            String is_consume="0";//是否单次消耗全部优惠券 1：仅单次核销，0：可以多次核销
            //MD5签名
            long time = new Date().getTime();
            // Same scheme as usepoint: name+value pairs in alphabetical name order, then wrapped
            // with app_key and app_secret before md5_3.
            String sign="code"+code+"consume"+consume+"consume_detail"+consume_detail+"is_consume"+is_consume+"key"+app_key+"timestamp"+String.valueOf(time);
                sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
            url = url+ "?app_act=" +app_act+"&timestamp="+time+ "&key=" + app_key+"&sign="+sign+"&code="+code+"&is_consume="+is_consume+"&consume="+consume+"&consume_detail="+consume_detail;//参数
            String ret = postHttp(url, "");//提交
            // A reply without status throws on the next statement, so the caller gets null and a
            // SysLog entry. Any status value, success or not, is returned unchanged.
            jsonObject=JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            //没有status时抛出异常
            jsonObject.getString("status");
        }catch (Exception e){
            e.printStackTrace();
            jsonObject=null;
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口生成订单优惠券核销异常："+ e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

}
