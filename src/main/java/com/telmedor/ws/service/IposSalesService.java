package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Possales;
import com.telmedor.ws.data.entity.PossalesExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Possales records are keyed by a String id, plus member sales, deposit and point queries that
 * return maps.
 */
public interface IposSalesService {
    /**
     * The pageNo and pageSize ints travel with the vipid. vipExpense and getVIPAddValueList
     * take the same pair.
     */
    Map<String,Object> queryPOSSalesAndDeductSalesPointBySql(String vipid, int pageNo, int pageSize);
    Map<String,Object> queryPOSSalesAndVIPDepositLogBySql(String vipid, int pageNo, int pageSize);

    int countByExample(PossalesExample example);

    int deleteByPrimaryKey(String possalesid);

    int insert(Possales record);

    int insertSelective(Possales record);

    List<Possales> selectByExample(PossalesExample example);

    Possales selectByPrimaryKey(String possalesid);

    int updateByPrimaryKeySelective(Possales record);

    int updateByPrimaryKey(Possales record);

    /**
     * VIP购物小票
     * @param vipId
     * @param page
     * @return
     */
    List<LinkedHashMap<String,Object>> vipBuy(String vipId, PagingView page);

    /**
     * VIP 消费明细（不包含充值）
     *
     * @param vipId
     * @return
     */
    Map<String,Object> vipExpense(String vipId, int pageNo, int pageSize);

    /**
     * VIP 充值
     * @param id
     * @param no
     * @param vipid
     * @param payno
     * @return
     */
    boolean recharge(Integer id, String no, String vipid, String payno);

    /**
     * VIP 消费汇总
     * @param vipId
     * @return
     */
    LinkedHashMap<String,Object>  vipBuySum(String vipId);
    /**
     * VIP 增值明细
     * @param vipno
     * @return
     */
    Map<String,Object> getVIPAddValueList(String vipno, int pageNo, int pageSize,WInterfaceout wInterfaceout);
}
