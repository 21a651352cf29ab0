/*
 * Spring bean that publishes itself in a static field so code outside Spring can reach it through
 * getInstance. Most methods forward their arguments unchanged to the same-named IProcedureDao
 * method and return its result. openSession hands out MyBatis sessions from the injected factory,
 * and sendGoods also sends a WeChat template message after the DAO call.
 */
package com.telmedor.ws.util;

import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.service.impl.WechatService;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("myBatisUtil")
public class DBUtil {
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    WechatService wechatService;

    /**
     * The Spring-managed bean, recorded once its procedureDao, wechatService,
     * wConfigMapper and sqlSessionFactory have been injected.
     */
    private static volatile DBUtil dbUtil;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;
    private IProcedureDao procedureDao;

    /**
     * Returns null until Spring has called setProcedureDao on the bean.
     */
    public static DBUtil getInstance() {
        return dbUtil;
    }

    public IProcedureDao getProcedureDao() {
        return procedureDao;
    }

    @Autowired
    public void setProcedureDao(IProcedureDao procedureDao) {
        this.procedureDao = procedureDao;
        // Publishing here rather than in a constructor means getInstance only ever sees an
        // instance whose procedureDao is set. volatile makes the write visible to other threads.
        dbUtil = this;
    }

    public SqlSessionFactory getSqlSessionFactory() {
        return sqlSessionFactory;
    }

    public SqlSession openSession() {
        // Each call opens a new session that the caller owns and must close. It uses the factory's
        // default settings, so auto-commit is off.
        return sqlSessionFactory.openSession();
    }

    //用于生成表ID
    public String generateTableID(String tableName, String fieldName) {
        // Returns the ID string the DAO generates for the given table and field.
        return procedureDao.generateTableID(tableName, fieldName);
    }


    public String wx_registerVIPByWeiXin(String mobile, String wxId, String passwd, String Code, String from, String nick,
                                         String photoUrl, String DeptReg, Integer HideReg, Integer FromReg) {
        return procedureDao.wx_registerVIPByWeiXin(mobile, wxId, passwd, Code, from, nick, photoUrl, DeptReg,HideReg,FromReg);
    }

    public String sendGoods(String orderid, String postid, String postno, String flag, String deptid,
                            String userno, String wxid,String vipname,String orderno,String postcompanyname) {
        // The DAO call always runs first. Its result is returned unchanged and has no effect on
        // whether the message is sent.
        String result=procedureDao.sendGoods(orderid, postid, postno, flag, deptid, userno,postcompanyname);
        // The template goes out only for a non-empty postno, a non-empty wxid and flag 0, 2 or 4.
        // Flag "2" with postno "P1" sends it; flag "1" does not.
        if(!"".equals(postno)&&wxid!=null&&!"".equals(wxid)&&("0".equals(flag)||"2".equals(flag)||"4".equals(flag))){ //发货成功
            // vipname and orderno are used only here. An exception from this call propagates, so
            // the DAO result is then not returned although the DAO call already ran.
            wechatService.SendsTemplate(orderid,wxid,vipname,orderno,postcompanyname,postno);
        }
        return result;
    }

    public String recieve(Long returnid, String madeBy) {
        return procedureDao.recieve(returnid, madeBy);
    }

    public String fx_registerVIPByWx(String mobile, String deptId, String code, String nick, String Sex,
                                     String Province, String city, String from) {
        return procedureDao.fx_registerVIPByWx(mobile, deptId, code, nick, Sex, Province, city, from);
    }


    public String fx_updateVIPInf(String VIPNo, String mobile, String nick, String Sex,
                                  String Province, String city, String BirtyDay, String EMail) {
        return procedureDao.fx_updateVIPInf(VIPNo, mobile, nick, Sex, Province, city, BirtyDay, EMail);
    }


    public String fx_VIPPoint_add(String VIP, BigDecimal Point, String Remark) {
        return procedureDao.fx_VIPPoint_add(VIP, Point, Remark);
    }


    public String fx_VIPPoint_Dec(String VIP, BigDecimal Point, String deptID, String Remark) {
        return procedureDao.fx_VIPPoint_Dec(VIP, Point, deptID, Remark);
    }


    public String fx_VIPTicket_add(String vip, String TicketNo, BigDecimal Amount,
                                   String EndDate, String CustLst, String SendCust, String Remark) {
        return procedureDao.fx_VIPTicket_add(vip, TicketNo, Amount, EndDate, CustLst, SendCust, Remark);
    }


    public String fx_VIPTicket_used(String TicketNo, String vip, Long EOrderID, String DeptId) {
        return procedureDao.fx_VIPTicket_used(TicketNo, vip, EOrderID, DeptId);
    }


    /**
     * The LinkedHashMap from the DAO is returned as-is, keeping whatever key order the DAO
     * produced.
     */
    public LinkedHashMap<String, Object> fx_getVipPointAumont(String mobile) {
        return procedureDao.fx_getVipPointAumont(mobile);
    }


    public String wx_vipDeposit(String VIPID, String deptID, BigDecimal payment, BigDecimal depositAmt, Integer online,
                                String madeBy, String cardtype, String empID, String Memo) {
        return procedureDao.wx_vipDeposit(VIPID, deptID, payment, depositAmt, online, madeBy, cardtype, empID, Memo);
    }
}
