/*
 * Builds and runs raw SQL that lists the goods with AtList='1' for a category. Each row carries
 * its TotalSell summed over W_Store plus the ItemValue of W_Config entry 56, and the rows come
 * back from WGoodswebtypeMapper.getGroups as ordered maps.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodswebtypeMapper;
import com.telmedor.ws.service.IWGoodsWebTypeService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGoodsWebTypeService")
public class WGoodsWebTypeService implements IWGoodsWebTypeService {

         @Autowired
         WGoodswebtypeMapper wGoodswebtypeMapper;

    @Override
    public List<LinkedHashMap<String, Object>> getGroups(String goodstypeid, String orderby, String type) {
        // orderby picks one of five sort clauses; for example, "1" sorts by SortIndex, then
        // TotalSell descending, then newest ListTime. Any value outside "1" to "5" leaves the
        // string empty, so no ORDER BY clause is appended.
        String orderStr="";
        if (orderby.equals("1"))  {
            orderStr=" order by b.SortIndex,t.TotalSell desc,b.ListTime desc ";
        }
        else if (orderby.equals("2")) {
            orderStr=" order by t.TotalSell desc ";
        }
        else if (orderby.equals("3"))   {
            orderStr=" order by b.Price ";
        }
        else if (orderby.equals("4"))   {
            orderStr=" order by b.Price desc ";
        }
        else if (orderby.equals("5")) {
            orderStr=" order by b.ListTime desc ";
        }

        // escape quotes so the id cannot break out of the SQL string literal
        String safeGoodstypeid=goodstypeid==null?null:goodstypeid.replace("'","''");
        String sql="";
        // The type "group" matches goods through the W_GoodsWebType link rows joined to W_Goods;
        // any other type matches on the GoodsTypeID column of W_Goods itself.
        if (type.equals("group")) {
             sql="select b.*,t.TotalSell,(select ItemValue from W_Config where ConfigID='56') ItemValue from W_GoodsWebType a join W_Goods b on a.GoodsID=b.GoodsID left join (select goodsid,SUM(TotalSell)TotalSell from W_Store group by GoodsID)t on b.GoodsID=t.GoodsID  where b.AtList='1' and a.GoodsTypeID='"+safeGoodstypeid+"' "+orderStr;
        }
        else
        {
             sql="select b.*,t.TotalSell,(select ItemValue from W_Config where ConfigID='56') ItemValue from W_Goods b left join (select goodsid,SUM(TotalSell)TotalSell from W_Store group by GoodsID)t on b.GoodsID=t.GoodsID  where b.AtList='1' and b.GoodsTypeID='"+safeGoodstypeid+"' "+orderStr;
        }
            return wGoodswebtypeMapper.getGroups(sql);
    }



}
