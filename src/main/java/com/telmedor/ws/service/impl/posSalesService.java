/*
 * Serves member (VIP) purchase, point-deduction and deposit history, and records recharges, on top
 * of MyBatis mappers. The CRUD methods pass straight through to possalesMapper. Each paged history
 * method builds a PagingView from page number, size and an order clause, hands it to the mapper
 * with either SQL text or the vip id, and returns a map holding "pv" and "list". recharge runs in
 * one transaction: it updates or creates a recharge row and posts a deposit through dbUtil only
 * when no existing row was updated. getVIPAddValueList pulls recharge history from an external API
 * instead and reshapes it into the keys the local deposit query returns.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.PossalesMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WRechargeMapper;
import com.telmedor.ws.data.dao.WRechargesetMapper;
import com.telmedor.ws.data.entity.Possales;
import com.telmedor.ws.data.entity.PossalesExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WRecharge;
import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.service.IposSalesService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("IposSalesService")
public class posSalesService implements IposSalesService {
    @Autowired
    WRechargesetMapper wRechargesetMapper;
    @Autowired
    WRechargeMapper wRechargeMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipdepositlogMapper vipdepositlogMapper;
    @Autowired
    private PossalesMapper possalesMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    IMyRegentApiService iMyRegentApiService;
    @Autowired
    DBUtil dbUtil;

    @Override
    public int countByExample(PossalesExample example) {
        return possalesMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(String possalesid) {
        return possalesMapper.deleteByPrimaryKey(possalesid);
    }

    @Override
    public int insert(Possales record) {
        return possalesMapper.insert(record);
    }

    @Override
    public int insertSelective(Possales record) {
        return possalesMapper.insertSelective(record);
    }

    @Override
    public List<Possales> selectByExample(PossalesExample example) {
        return possalesMapper.selectByExample(example);
    }

    @Override
    public Possales selectByPrimaryKey(String possalesid) {
        return possalesMapper.selectByPrimaryKey(possalesid);
    }

    @Override
    public int updateByPrimaryKeySelective(Possales record) {
        return possalesMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(Possales record) {
        return possalesMapper.updateByPrimaryKey(record);
    }

    /** 转义SQL字符串字面量中的单引号 */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public Map<String, Object> queryPOSSalesAndDeductSalesPointBySql(String vipid, int pageNo, int pageSize) {
        // Deductions come back as negative points with null counted as 0, tagged type 2. The
        // department falls back to the deduct reason when no Department row matches.
        String sql = "select CONVERT(varchar(10),b.DeductDate,121) date,isnull(d.department,b.DeductReason) department,convert(decimal(10,0),-isnull(b.DeductSalesPoint,0)) ThisPoint,2 type,b.DeductReason Memo from DeductSalesPoint b left join Department d on b.DepartmentID=d.DepartmentID where  b.VIPID='" + escapeSql(vipid) + "'";

        PagingView pv = new PagingView(pageNo);
        pv.setPageSize(pageSize);
        // The sort is held on PagingView rather than in sql, and the mapper receives both.
        pv.setOrderBy(" order by b.DeductDate desc");
        Map<String, Object> map = new HashMap<String, Object>();
        List<LinkedHashMap<String, Object>> list = possalesMapper.queryPOSSalesAndDeductSalesPointBySql(pv, sql);
        map.put("pv", pv);
        map.put("list", list);
        return map;
    }
    @Override
    public Map<String, Object> queryPOSSalesAndVIPDepositLogBySql(String vipid, int pageNo, int pageSize) {
        // Deposits are tagged type 1 with amounts rounded to two decimals. date keeps only the
        // first 10 characters of style 121, while date1 keeps the full timestamp. Rows with a null
        // or empty VIPID are excluded.
        String sql ="select t.date,t.date1,t.department,t.DepositAmount,t.type,t.Memo from (select Convert(varchar(10),a.Date,121) date,a.Date date1,isnull(d.department,a.Memo) department,convert(decimal(10,2),isnull(a.DepositAmount,0)) DepositAmount,1 type,a.Memo from VIPDepositLog a left join Department d on a.DepartmentID=d.DepartmentID where isnull(a.VIPID,'')<>'' and  a.VIPID='"+ escapeSql(vipid) +"') t";

        PagingView pv = new PagingView(pageNo);
        pv.setPageSize(pageSize);
        // The order clause must name columns of the derived table t. Sorting on date1 rather than
        // date also orders entries within the same day.
        pv.setOrderBy("order by t.date1 desc");
        Map<String, Object> map = new HashMap<String, Object>();
        List<LinkedHashMap<String, Object>> list = possalesMapper.queryPOSSalesAndVIPDepositLogBySql(pv,sql);
        map.put("pv", pv);
        map.put("list", list);
        return map;
    }
    @Override
    public Map<String, Object> vipExpense(String vipid, int pageNo, int pageSize) {
        PagingView pv = new PagingView(pageNo);
        pv.setPageSize(pageSize);
        pv.setOrderBy(" order by Date desc");
        Map<String, Object> map = new HashMap<String, Object>();
        List<LinkedHashMap<String, Object>> list = possalesMapper.vipBuy(vipid, pv);
        map.put("pv", pv);
        map.put("list", list);
        return map;
    }
    @Override
    public List<LinkedHashMap<String, Object>> vipBuy(String vipid, PagingView page) {
        return possalesMapper.vipBuy(vipid, page);
    }
    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean recharge(Integer id, String no, String vipid, String payno) {
        WRechargeset wRechargeset = wRechargesetMapper.selectByPrimaryKey(id);
        WRecharge wRecharge = new WRecharge();
        wRecharge.setRechargeno(no);
        wRecharge.setPayno(payno);
        wRecharge.setVipid(vipid);
        wRecharge.setHandselnum(wRechargeset.getHandselnum() == null ? BigDecimal.ZERO : wRechargeset.getHandselnum());
        wRecharge.setRechargenum(wRechargeset.getRechargenum());
        wRecharge.setCreated(new Date());
        // A count of at least 1 means an existing row was updated, and in that case no deposit is
        // posted.
        int z = wRechargeMapper.updateByPrimaryKeySelective(wRecharge);
        if (z < 1) {
            wRechargeMapper.insertSelective(wRecharge);
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
            // The credited total is the recharge plus the handsel, e.g. a recharge of 100 with a
            // handsel of 20 passes 100 and 120. Config item 30's value is forwarded unchanged as
            // the second argument.
            dbUtil.wx_vipDeposit(vipid, wConfig.getItemvalue(), wRecharge.getRechargenum(), wRecharge.getRechargenum().add(wRecharge.getHandselnum()), 1, "自助充值", "微信支付", "", "充值");
        }
        return true;
    }

    @Override
    public LinkedHashMap<String, Object> vipBuySum(String vipid) {
        return possalesMapper.vipBuySum(vipid);
    }


    /**
     * 根据会员编号，分页获取VIP充值记录
     */
    @Override
    public Map<String, Object> getVIPAddValueList(String vipno, int pageNo, int pageSize, WInterfaceout wInterfaceout) {
        Map<String, Object> map = new HashMap<String, Object>();
        List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String, Object>>();
        PagingView pv = new PagingView(pageNo);
        pv.setPageSize(pageSize);

        // Page number and size are sent as strings, and the last two arguments are empty strings.
        JSONObject jsonObject = iMyRegentApiService.getVIPAddValueList(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vipno, String.valueOf(pageNo), String.valueOf(pageSize), "", "");
        if (jsonObject != null) {
            String flag = jsonObject.getString("code");
            // Only code "1" counts as success. Any other code, or a null reply, returns an empty
            // list with the page count left unset.
            if ("1".equals(flag)) {
                String pageCount = jsonObject.getString("pageCount");
                // Long.valueOf throws NumberFormatException if pageCount is missing or not
                // numeric.
                pv.setPageCount(Long.valueOf(pageCount));
                JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    String date = jObject.getString("vipAddValue_Date");
                    String Memo = jObject.getString("remark");
                    String DepositAmount = jObject.getString("amount");
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
                    // The keys match those of the local deposit-log rows except type. The date is
                    // cut to its first 10 characters, so a shorter string throws
                    // StringIndexOutOfBoundsException. department is left empty because the API
                    // supplies none.
                    linkedHashMap.put("date",date.substring(0,10));
                    linkedHashMap.put("Memo",Memo);
                    linkedHashMap.put("DepositAmount",DepositAmount);
                    linkedHashMap.put("department","");
                    list.add(linkedHashMap);
                }
            }
        }

        map.put("pv", pv);
        map.put("list", list);
        return map;
    }
}
