/*
 * Pages a member's order history for three views: purchases, wardrobe and expenses. For each view
 * it builds a PagingView, hands it to the mapper with the member id, and returns a map holding the
 * rows under "list" and the page object under "page". The return-sum query is passed straight
 * through.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WdOrdersMapper;
import com.telmedor.ws.service.IWDOrdersService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WDOrdersService")
public class WDOrdersService implements IWDOrdersService {

    @Autowired
    WdOrdersMapper wdOrdersMapper;

    //购买记录
    @Override
    public HashMap<String, Object> vipBuy(String vipid, int pageNo) {
        // Page size is fixed at 20 here and in vipWardrobe; only vipExpense takes it from the
        // caller.
        PagingView page = new PagingView(20, pageNo);
        HashMap<String, Object> map = new HashMap<>();
        List<LinkedHashMap<String, Object>> list = wdOrdersMapper.newVipBuy(vipid, page);
        map.put("list", list);
        map.put("page", page);
        return map;
    }

    /**
     * 会员衣橱接口
     */
    @Override
    public HashMap<String, Object> vipWardrobe(String vipid, int pageNo) {
        PagingView page = new PagingView(20, pageNo);
        HashMap<String, Object> map = new HashMap<>();
        List<LinkedHashMap<String, Object>> list = wdOrdersMapper.vipWardrobe(vipid, page);
        map.put("list", list);
        map.put("page", page);
        return map;
    }

    @Override
    public HashMap<String, Object> vipExpense(String vipid, int pageNo, int pageSize) {
        PagingView page = new PagingView(pageSize, pageNo);
        HashMap<String, Object> map = new HashMap<>();
        // The expense view uses the mapper's vipBuy query, while the vipBuy method above uses
        // newVipBuy.
        List<LinkedHashMap<String, Object>> list = wdOrdersMapper.vipBuy(vipid, page);
        map.put("list", list);
        map.put("page", page);
        return map;
    }

    @Override
    public LinkedHashMap<String, Object> vipReturnSum(String vipid) {
        return wdOrdersMapper.vipReturnSum(vipid);
    }
}
