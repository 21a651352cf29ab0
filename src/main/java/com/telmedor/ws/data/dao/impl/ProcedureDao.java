/*
 * Repository that calls stored procedures through MyBatis statements in the procedure namespace,
 * using the SqlSession from BaseDaoImpl. Most methods build a parameter map, call selectOne, and
 * then read an output value that MyBatis writes back into that same map. For this to work, the map
 * must be mutable and the key read afterwards must match the output name in the mapped statement.
 * The other methods return the selectOne result itself instead. Where toString is called on the
 * read-back value, a missing output throws NullPointerException; tradePay turns one into an empty
 * string, while generateTableID and createBuySettle return null.
 */
package com.telmedor.ws.data.dao.impl;

import com.telmedor.ws.base.BaseDaoImpl;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.entity.Procedure;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository(value="procedureDao")
public class ProcedureDao extends BaseDaoImpl<Procedure> implements IProcedureDao {
	/**
	 * 单据单号产生
	 * @param tableName
	 * @param fieldName
	 * @return
	 */
	@Override
	public String generateTableID(String tableName, String fieldName) {
		// 定义存储过程中的参数
		Map<String, String> param=new HashMap<>();
		// The key case must match the mapped statement exactly, because HashMap keys are
		// case-sensitive. The map is typed String, so the NewBillNo read below is cast to String
		// at the return, and a non-text output would throw ClassCastException there.
		param.put("TableName", tableName);
		param.put("FieldName", fieldName);
		// 通过sqlSession执行存储过程，直接调用父类BaseDaoImpl的方法
		getSqlSession().selectOne("procedure.generateTableID", param);
		// 返回参数
		return param.get("NewBillNo");
	}
	/**
	 * 微信支付完成后调用
	 * @param TradeNo
	 * @param memberID
	 * @return
	 */
	@Override
	public String tradePay(String TradeNo,Long memberID,String Nick) {
		// The map is typed Object so that the Long member id and the Result output can share it.
		Map<String, Object> param = new HashMap<>();
		param.put("TradeNo", TradeNo);//订单编号
		param.put("MemberId", memberID);
		param.put("Nick", Nick);
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		getSqlSession().selectOne("procedure.tradePay", param);
		String msg;
		// Result may be absent after the call, so the null check makes the method return ""
		// instead of throwing. For example, no output gives "" and an output of 0 gives "0".
		if (param.get("Result") == null)
			msg = "";
		else
			msg = param.get("Result").toString();
		return msg;
	}
	
	/**
	 * 生成结算单
	 * @return
	 */
	@Override
	public String createBuySettle(String userno) {
		// As with generateTableID, the String-typed map makes the result output a String at the
		// return. A non-text value from the procedure fails with ClassCastException, and a missing
		// one returns null.
		Map<String, String> param=new HashMap<>();
		param.put("userno", userno);
		getSqlSession().selectOne("procedure.createBuySettle", param);
		return param.get("result");
		
	}

	/**
	 * 下单入库
	 * @param ExchangeID
	 * @return
	 */
	@Override
	public String putInExchange(Long ExchangeID,String nick) {
		Map<String, Object> param = new HashMap<>();
		param.put("exchangeid", ExchangeID);
		param.put("nick", nick);
		getSqlSession().selectOne("procedure.putInExchange", param);
		// This reads lowercase result, while tradePay reads Result; each key has to match its own
		// statement's output name.
		return param.get("result").toString();
	}

	/**
	 * 提交退货单
	 * @param returnid
	 * @return
	 */
	@Override
	public String submitReturn(Long returnid,String nick,String userno) {
		Map<String, Object> param = new HashMap<>();
		param.put("returnid", returnid);
		param.put("nick", nick);
		param.put("userno", userno);
		getSqlSession().selectOne("procedure.submitReturn", param);
		return param.get("result").toString();
	}

	@Override
	public String fsettlePay(Long settleid, String payer, BigDecimal expenses, BigDecimal income,String remark) {
		// Expenses and income are passed as BigDecimal, so amounts reach the procedure without
		// floating-point rounding.
		Map<String, Object> param=new HashMap<>();
		param.put("settleid", settleid);
		param.put("payer", payer);
		param.put("expenses", expenses);
		param.put("income", income);
		param.put("remark", remark);
		getSqlSession().selectOne("procedure.fsettlePay", param);
		return param.get("result").toString();
	}
	
	@Override
	public String wx_registerVIPByWeiXin(String mobile,String wxId,String passwd,String Code,String from,
			String nick,String photoUrl,String DeptReg,Integer HideReg,Integer FromReg) {
		Map<String, Object> param = new HashMap<>();
		param.put("mobile", mobile);
		param.put("wxId", wxId);
		param.put("passwd", passwd);
		param.put("from", from);
		param.put("nick", nick);
		param.put("photoUrl", photoUrl);
		param.put("DeptReg", DeptReg);
		param.put("HideReg", HideReg);
		param.put("FromReg", FromReg);
		// The same code key carries the caller's Code in and is read back as the result. If the
		// statement writes nothing to it, the caller's own Code is returned, and a null Code then
		// throws NullPointerException.
		param.put("code", Code);
		getSqlSession().selectOne("procedure.wx_registerVIPByWeiXin", param);
		return param.get("code").toString();
	}

	@Override
	public String refreshstore(String goodsid) {
		// 定义存储过程中的输入参数
		Map<String, Object> param=new HashMap<>();
		// Nothing is read back from the map here. The caller gets the single value selectOne maps,
		// or null when no row comes back; selectOne throws if more than one row is returned.
		param.put("goodsid", goodsid);
		// 通过sqlSession执行存储过程，直接调用父类BaseDaoImpl的方法
		// 返回参数
		return getSqlSession().selectOne("procedure.refreshstore", param);
	}
	/**
	 * 生成唯一号码
	 * @param TableTag
	 * @return
	 */
	@Override
	public String generateTableID36(Integer TableTag) {
		Map<String, Object> param = new HashMap<>();
		// This calls the generateGoodsID statement, not one named after this method, and reads the
		// IDValue output afterwards.
		param.put("TableTag", TableTag);
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		getSqlSession().selectOne("procedure.generateGoodsID", param);
		return param.get("IDValue").toString();
	}
	/**
	 * 发货
	 * @param orderid
	 * @param postid
	 * @param postno
	 * @param flag
	 * @param deptid
	 * @param userno
	 * @param postname
	 * @return
	 */
	@Override
	public String sendGoods(String orderid, String postid, String postno, String flag, String deptid, String userno,
			String postname) {
		Map<String, Object> param = new HashMap<>();
		// The map keys differ from the parameter names: orderid goes in as eorderid, flag as Flag,
		// deptid as WareID and userno as madeBy. They must keep matching the statement's
		// placeholders.
		param.put("eorderid", orderid);//订单编号
		param.put("postid", postid);
		param.put("postno", postno);
		param.put("Flag", flag);
		param.put("WareID", deptid);
		param.put("madeBy", userno);
		param.put("postname", postname);
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		// This returns the selectOne row result directly, not an output parameter.
		return getSqlSession().selectOne("procedure.sendGoods", param);
	}
	/**
	 * 自动处理订单
	 * @return
	 */
	@Override
	public String AutoOrderHandle() {
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		return getSqlSession().selectOne("procedure.autoorderhandle");
	}
    /**
     *  确定收货、对订单进行处理
     * @param ReturnID
     * @param madeBy
     * @return
     */
	@Override
	public String recieve(Long ReturnID, String madeBy) {
		// Unlike putInExchange, nothing is read back from the map; the method returns whatever
		// selectOne maps from the statement's single row.
		Map<String, Object> param=new HashMap<>();
		param.put("ReturnID", ReturnID);
		param.put("madeBy", madeBy);
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		return getSqlSession().selectOne("procedure.recieve", param);
	}
	/**
	 * 自动订单报表
	 * @return
	 */
	@Override
	public String autoordersreport() {
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		return getSqlSession().selectOne("procedure.autoordersreport");
	}
	
	/**
	 * 以微信手机登录号码注册
	 * @param mobile
	 * @param deptId
	 * @param code
	 * @param nick
	 * @param Sex
	 * @param Province
	 * @param city
	 * @param from
	 * @return
	 */
	@Override
	public String fx_registerVIPByWx(String mobile, String deptId, String code, String nick, String Sex,
			String Province, String city, String from) {
		Map<String, Object> param=new HashMap<>();
		param.put("mobile", mobile);
		param.put("deptId", deptId);
		param.put("code", code);
		param.put("nick", nick);
		param.put("Sex", Sex);
		param.put("Province", Province);
		param.put("city", city);
		param.put("from", from);
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		getSqlSession().selectOne("procedure.fx_registerVIPByWx", param);
		return param.get("code").toString();
	}
	
	/**
	 * 更新vip资料
	 * @param VIPNo
	 * @param mobile
	 * @param nick
	 * @param Sex
	 * @param Province
	 * @param city
	 * @param BirtyDay
	 * @param EMail
	 * @return
	 */
	@Override
	public String fx_updateVIPInf(String VIPNo,String mobile, String nick, String Sex,
			String Province, String city,String BirtyDay,String EMail) {
		// Every field goes in as a String, including BirtyDay under that exact spelling, so its
		// date format is left to the caller and the statement.
		Map<String, Object> param=new HashMap<>();
		param.put("VIPNo", VIPNo);
		param.put("mobile", mobile);
		param.put("nick", nick);
		param.put("Sex", Sex);
		param.put("Province", Province);
		param.put("city", city);
		param.put("BirtyDay", BirtyDay);
		param.put("EMail", EMail);
		// sqlSession执行存储过程，调用的是mybatis配置文件里id为procedure的namespace
		return getSqlSession().selectOne("procedure.fx_updateVIPInf", param);
	}
	
	@Override
	public String fx_VIPPoint_add(String VIP, BigDecimal Point, String Remark) {
		// Point is a BigDecimal, so fractional amounts keep their exact value.
		Map<String, Object> param=new HashMap<>();
		param.put("VIP", VIP);
		param.put("Point", Point);
		param.put("Remark", Remark);
		return getSqlSession().selectOne("procedure.fx_VIPPoint_add", param);
	}

	@Override
	public String fx_VIPPoint_Dec(String VIP, BigDecimal Point, String deptID, String Remark) {
		// This matches fx_VIPPoint_add except for the extra deptID key.
		Map<String, Object> param=new HashMap<>();
		param.put("VIP", VIP);
		param.put("Point", Point);
		param.put("deptID", deptID);
		param.put("Remark", Remark);
		return getSqlSession().selectOne("procedure.fx_VIPPoint_Dec", param);
	}
	
	@Override
	public String fx_VIPTicket_add(String vip, String TicketNo, BigDecimal Amount, String EndDate, String CustLst,
			String SendCust,String Remark) {
		// EndDate is passed as text rather than a Date, so no date conversion happens in this
		// method.
		Map<String, Object> param=new HashMap<>();
		param.put("vip", vip);
		param.put("TicketNo", TicketNo);
		param.put("Amount", Amount);
		param.put("EndDate", EndDate);
		param.put("CustLst", CustLst);
		param.put("SendCust", SendCust);
		param.put("Remark", Remark);
		return getSqlSession().selectOne("procedure.fx_VIPTicket_add", param);
	}

	@Override
	public String fx_VIPTicket_used(String TicketNo, String vip, Long EOrderID, String DeptId) {
		// EOrderID is a Long while the other keys hold strings, so the Object-typed map is needed
		// here.
		Map<String, Object> param=new HashMap<>();
		param.put("TicketNo", TicketNo);
		param.put("vip", vip);
		param.put("EOrderID", EOrderID);
		param.put("DeptId", DeptId);
		return getSqlSession().selectOne("procedure.fx_VIPTicket_used", param);
	}

	@Override
	public LinkedHashMap< String, Object > fx_getVipPointAumont(String mobile) {
		// selectOne is generic, so its result is assigned to LinkedHashMap without a cast. A
		// different row type from the statement would only fail with ClassCastException at
		// runtime.
		Map<String, Object> param=new HashMap<>();
		param.put("mobile", mobile);
		return getSqlSession().selectOne("procedure.fx_getVipPointAumont", param);
	}

	@Override
	public String wx_vipDeposit(String VIPID, String deptID, BigDecimal payment, BigDecimal depositAmt, Integer online,
			String madeBy, String cardtype, String empID,String Memo) {
		// Payment and depositAmt are two separate BigDecimal amounts, and online is passed through
		// as an Integer unchanged.
		Map<String, Object> param=new HashMap<>();
		param.put("VIPID", VIPID);
		param.put("deptID", deptID);
		param.put("payment", payment);
		param.put("depositAmt", depositAmt);
		param.put("online", online);
		param.put("madeBy", madeBy);
		param.put("cardtype", cardtype);
		param.put("empID", empID);
		param.put("Memo", Memo);
		return getSqlSession().selectOne("procedure.wx_vipDeposit", param);
	}

}
