/*
 * Builds the SQL text that lists a member's cart lines with their goods, color, size, stock and
 * supplier details; the single method reads only the vipid entry of its map.
 */
package com.telmedor.ws.provider;

import java.util.Map;

public class CartProvider {
    /**
     * The inner joins drop a cart line whose goods, color or size row is missing, while the left
     * joins keep it with null stock and supplier columns. PackageNum falls back to 1, and
     * ItemValue repeats the same config value on every row. A missing vipid entry makes toString
     * throw NullPointerException.
     */
    public String getCartByVip(Map<String, Object> para){
        return "select" +
                " a.Vipid,a.Quantity,a.BuyKind," +
                "b.GoodsID,b.Code,b.GoodName,b.Price,b.ImgPath,b.AtList,b.Postage,b.PayByPoint,b.PromotionsID," +
                "c.ColorID,c.Color," +
                "d.SizeID,d.Size," +
                "b.ViewColor," +
                "b.ViewSize," +
                "e.Price Price2, b.AtList,e.Quantity InvQty,b.NoDiscount,b.SelfFlag,b.SupplierID,b.SupPrice,f.ShortName," +
                "b.TakeSelf," +
                "ISNULL(b.PackageNum,1) PackageNum," +
                "b.Integral," +
                "(select ItemValue from W_Config where ConfigID='56')ItemValue," +
                "a.BarCode" +
                " from W_Cart a with(nolock) join W_Goods b with(nolock) on a.GoodsID=b.GoodsID " +
                "join Color c with(nolock) on a.ColorID=c.ColorID " +
                "join Size d with(nolock) on a.SizeID=d.SizeID " +
                "left join w_store e with(nolock) on a.GoodsID=e.GoodsID and a.ColorID=e.ColorID and a.SizeID=e.SizeID " +
                "left join W_Supplier f with(nolock) on b.SupplierID=f.SupplierID " +
                "where a.Vipid='"+para.get("vipid").toString().replace("'", "''")+"'";
    }
}
