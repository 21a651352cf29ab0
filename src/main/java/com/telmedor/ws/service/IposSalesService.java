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
     * The totalcontent and listcontent ints travel with the id. vipExpense and getVIPAddValueList
     * take the same pair.
     */
    Map<String,Object> queryPOSSalesAndDeductSalesPointBySql(String id, int totalcontent, int listcontent);
    Map<String,Object> queryPOSSalesAndVIPDepositLogBySql(String id, int totalcontent, int listcontent);

    int countByExample(PossalesExample example);

    int deleteByPrimaryKey(String id);

    int insert(Possales record);

    int insertSelective(Possales record);

    List<Possales> selectByExample(PossalesExample example);

    Possales selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Possales record);

    int updateByPrimaryKey(Possales record);

    /**
     * VIP购物小票
     * @param vipId
     * @param pagingView
     * @return
     */
    List<LinkedHashMap<String,Object>> vipBuy(String vipId, PagingView pagingView);

    /**
     * VIP 消费明细（不包含充值）
     *
     * @param vipId
     * @return
     */
    Map<String,Object> vipExpense(String vipId, int totalcontent, int listcontent);

    /**
     * VIP 充值
     * @param vipID
     * @param payType
     * @param amount
     * @param password
     * @return
     */
    boolean recharge(Integer vipID, String payType, String amount, String password);

    /**
     * VIP 消费汇总
     * @param vipId
     * @return
     */
    LinkedHashMap<String,Object>  vipBuySum(String vipId);
    /**
     * VIP 增值明细
     * @param vipId
     * @return
     */
    Map<String,Object> getVIPAddValueList(String vipId, int totalcontent, int listcontent,WInterfaceout wInterfaceout);
}
