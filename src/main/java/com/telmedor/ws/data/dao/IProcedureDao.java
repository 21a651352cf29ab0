/*
 * Declares business operations over the Procedure entity and extends the base DAO typed on it. The
 * operations cover key generation, trade payment, purchase settlement, transfer receiving,
 * returns, settlement payment, member registration and updates, points, tickets, stock refresh,
 * shipping, order handling and deposits. Each takes plain ids, names and BigDecimal amounts, and
 * each returns a String, except fx_getVipPointAumont, which returns a column-ordered
 * LinkedHashMap. The interface holds no fields, so calls share no state through it.
 */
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
     * @param tableName 表名
     * @param fieldName 主键字段名
     * @return 返回主键，如：SA001234，VP001234
     */
    String generateTableID(String tableName, String fieldName);

    /**
     * Takes the trade number, the member's Long id and a nick, keeping the capitalised parameter
     * names TradeNo and Nick as written; the outcome comes back only as a String.
     */
    String tradePay(String TradeNo, Long memberID, String Nick);

    /**
     * 创建购买并结算
     *
     * @param userno 用户编号
     * @return 执行返回结果
     */
    String createBuySettle(String userno);

    /**
     * 调拨入库操作
     */
    String putInExchange(Long exchangeId, String nick);

    /**
     *成功调用存储过程 不管有没有符合条件的数据
     * @param refundsaleid 退货单号
     * @param nick 昵称
     * @param userno 用户编号
     */
    String submitReturn(Long refundsaleid, String nick, String userno);

    /**
     * Expenses and income arrive as BigDecimal, so exact decimal scale is kept: 12.50 stays 12.50
     * rather than becoming a binary float approximation. Settleid is a Long key, and payer and
     * remark are free text.
     */
    String fsettlePay(Long settleid, String payer, BigDecimal expenses, BigDecimal income, String remark);

    //微信注册会员
    String wx_registerVIPByWeiXin(String mobile,String wxId,String passwd,
                                  String Code,String from,String nick,
                                  String photoUrl,String DeptReg,Integer HideReg,Integer FromReg);

    //刷新库存
    String refreshstore(String goodsid);

    /**
     * Unlike generateTableID, which is keyed by table and field names, this variant picks its
     * target from an Integer TableTag alone; this interface gives no meaning to the tag values.
     */
    String generateTableID36(Integer TableTag);

    //发货
    String sendGoods(String orderid,String postid,String logisticsbill,String flag,String deptid,String userno,String postname);

    //更新订单
    String AutoOrderHandle();

    //确认收货
    String recieve(Long ReturnID,String madeBy);

    //自动收货
    String autoordersreport();

    //注册会员
    public String fx_registerVIPByWx(String mobile,String deptId,String code,
                                     String nick,String Sex,String vipprovice,
                                     String vipcity,String from);
    //修改会员信息
    public String fx_updateVIPInf(String VIPNo,String mobile,String nick,
                                  String vipsex,String Province,String city,
                                  String BirtyDay,String EMail);
    //会员积分
    public String fx_VIPPoint_add(String VIP,BigDecimal pointAmount,String Remark);
    //会员积分抵用
    public String fx_VIPPoint_Dec(String VIP,BigDecimal pointAmount,String deptID,String Remark);
    //领卷
    public String fx_VIPTicket_add(String vip,String TicketNo,BigDecimal Amount,String EndDate,
                                   String CustLst,String SendCust,String Remark);
    //使用卷
    public String fx_VIPTicket_used(String TicketNo,String vip,Long EOrderID,String DeptId);
    //查询会员积分余额
    public LinkedHashMap<String, Object> fx_getVipPointAumont(String mobile);


    //会员充值
    public String wx_vipDeposit(
            String vipId,//会员ID
            String deptID,//充值门店ID
            BigDecimal payment,//充值金额
            BigDecimal depositAmt,//入账储值（充值金额加赠送）
            Integer online,//充值渠道 1:其他，2：微信；3：移动POS；4:固定POS；5：定时赠送；
            //6：管理平台修改；7：积分兑换；8：赠送无线POS；
            //9：赠送固定POS；10：退货退款。
            String madeBy,//制单人
            String cardtype,//支付方式
            String empID,//员工ID
            String Memo
    );
}
