/*
 * Builds SQL text for a member's order list and for the goods of one order, splicing map values
 * into the statement; the private quoted helper doubles the single quotes in the values it wraps.
 */
package com.telmedor.ws.provider;

import java.util.Map;

public class OrderProvider {
    /**
     * Orders with order_flag up to 3 are merged by ComOrderNo with AmountSum and ThisSalesPoint
     * summed, e.g. two rows of 10 and 15 give one row of 25. Higher flags stay one row each under
     * the key EShopOrderID_No. order_flag sits inside in (...), so it must be a list such as 1,2.
     */
    public String getOrders(Map<String, Object> para){
        return "select * from (" +
                "select distinct a.ComOrderNo No,Convert(varchar(19),Date,121) Date,order_flag,t.AmountSum,a.Vipid,a.PaymentType,a.OrderKind,a.PointOrder," +
                "t.ThisSalesPoint " +
                "from EShopOrder a join " +
                "(select ComOrderNo,SUM(AmountSum) AmountSum,SUM(ThisSalesPoint) ThisSalesPoint from EShopOrder where order_flag<=3 group by ComOrderNo)t " +
                "on a.ComOrderNo=t.ComOrderNo where a.order_flag<=3 " +
                "union " +
                "select Cast(EShopOrderID as varchar)+'_'+No No,Convert(varchar(19),Date,121) Date,order_flag,AmountSum,Vipid,PaymentType,OrderKind,PointOrder," +
                "ThisSalesPoint from EShopOrder where order_flag>3" +
                ")" +
                " tt where Vipid='"+quoted(para.get("vipid"))+"' and order_flag in ("+para.get("order_flag")+") order by tt.Date desc";
    }

    /**
     * tbfield names the EShopOrder column compared with no; orderFlag is a list placed inside in
     * (...).
     */
    public String getOrderGoodsList(Map<String, Object> para){
        return "select b.GoodsID,b.UnitPrice,b.Quantity,c.Code,c.GoodName,c.ImgPath,d.Color,e.Size,b.ColorID,b.SizeID,c.ViewColor,c.ViewSize,c.PayByPoint,a.PointOrder,b.Integral" +
                " from EShopOrder a" +
                " join EShopOrderDetail b on a.EShopOrderID=b.EShopOrderID" +
                " join W_Goods c on c.GoodsID=b.GoodsID" +
                " join Color d on b.ColorID=d.ColorID" +
                " join Size e on b.SizeID=e.SizeID" +
                " where a."+para.get("tbfield")+"='"+quoted(para.get("no"))+"' and a.order_flag in ("+para.get("orderFlag")+")";
    }

    /**
     * String.valueOf turns null into the text null, so a missing key becomes 'null' inside the
     * quotes.
     */
    private static String quoted(Object v){
        return String.valueOf(v).replace("'", "''");
    }
}
