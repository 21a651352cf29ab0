package com.telmedor.ws.data.dao;

import com.telmedor.ws.base.IBaseDao;
import com.telmedor.ws.data.entity.Procedure;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * 数据库存储过程
 */
public interface IProcedureDao extends IBaseDao<Procedure> {

    /**
     * 根据表名生成表主键ID
     *
     * @param table  表名
     * @param prefix 主键前缀
     * @return 返回主键，如：SA001234，VP001234
     */
    String generateTableID(String table, String prefix);

    String tradePay(String vipId, Long tradeId, String paramsJson);

    /**
     * 创建购买并结算
     *
     * @param paramsJson 传输JSON格式String
     * @return 执行返回结果
     */
    String createBuySettle(String paramsJson);

    /**
     * 调拨入库操作
     */
    String putInExchange(Long exchangeId, String BillName);

    /**
     *成功调用存储过程 不管有没有符合条件的数据
     * @param refundsaleid 退货单号
     * @param VipCode 会员id
     * @param defaultOprcode 退货原因 无传入 “未知”
     */
    String submitReturn(Long refundsaleid, String VipCode, String defaultOprcode);

    String fsettlePay(Long tradeId, String vipId, BigDecimal fsalesprice, BigDecimal huansalesprice, String payjson);

    //微信注册会员
    String wx_registerVIPByWeiXin(String vipno,String vipname,String vipphone,
                                  String vipsex,String vipbirthday,String vipprovice,
                                  String vipcity,String vipmemo,Integer viptypeid,Integer pointvipid);

    //刷新库存
    String refreshstore(String arrayID);

    String generateTableID36(Integer length);

    //发货
    String sendGoods(String orderid,String logisticsname,String logisticsbill,String delivername,String deliverphone,String deliveraddress,String memo);

    //更新订单
    String AutoOrderHandle();

    //确认收货
    String recieve(Long orderid,String logisticsbill);

    //自动收货
    String autoordersreport();

    //注册会员
    public String fx_registerVIPByWx(String vipno,String vipname,String vipphone,
                                     String vipsex,String vipbirthday,String vipprovice,
                                     String vipcity,String vipmemo);
    //修改会员信息
    public String fx_updateVIPInf(String vipid,String vipName,String vipphone,
                                  String vipsex,String vipbirthday,String vipprovice,
                                  String vipcity,String vipmemo);
    //会员积分
    public String fx_VIPPoint_add(String vipId,BigDecimal pointAmount,String Remark);
    //会员积分抵用
    public String fx_VIPPoint_Dec(String vipId,BigDecimal pointAmount,String addr,String Remark);
    //领卷
    public String fx_VIPTicket_add(String tickeName,String tickeCode,BigDecimal canSalesPrice,String startDate,
                                   String endDate,String vipId,String ticketMemo);
    //使用卷
    public String fx_VIPTicket_used(String tickeId,String vipId,Long tradeId,String PosID);
    //查询会员积分余额
    public LinkedHashMap<String, Object> fx_getVipPointAumont(String vipId);


    //会员充值
    public String wx_vipDeposit(
            String vipId,//会员ID
            String vipName,//会员名称
            BigDecimal deposit,//充值金额
            BigDecimal present,//充值赠值
            Integer depositType,//充值渠道 1:其他，2：微信；3：移动POS；4:固定POS；5：定时赠送；
            //6：管理平台修改；7：积分兑换；8：赠送无线POS；
            //9：赠送固定POS；10：退货退款。
            String PosID,//充值来源（设备号，门店号之类）
            String remark,//会员充值备注
            String storeId,//会员充值来源门店号
            String extraParam
    );
}
