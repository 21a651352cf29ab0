/*
 * Builds SQL text for store totals, guide member lists and earnings, member breakdowns by sex,
 * birthday year, label group, registration channel and province, and member purchases. Most
 * methods splice map values into quoted literals through esc. storeData instead leaves date and
 * departmentid as #{...} placeholders and splices in only the table and column names. The count
 * breakdowns sort by val descending, so the largest group comes first.
 */
package com.telmedor.ws.provider;

import java.util.Map;

public class SqlProvider {
    // returns the caller-supplied statement unchanged
    public String sqlStr(Map<String,Object> para){
        // Throws NullPointerException when the map has no sql entry.
        return para.get("sql").toString();
    }
    /**
     * ISNULL wraps each SUM, so a filter that matches no rows gives zeros instead of nulls. The
     * DepartmentID condition is added only when departmentid is present and not an empty string.
     */
    public String storeData(Map<String,Object> para){
        return "select ISNULL(SUM(TotalSales),0) TotalSales,ISNULL(SUM(TotalOrder),0) TotalOrder,ISNULL(SUM(TotalSale),0) TotalSale,ISNULL(SUM(TotalNum),0) TotalNum,ISNULL(SUM(TotalVip),0) TotalVip " +
                "from "+para.get("tablename")+" where "+para.get("field")+"=#{date} "+(para.get("departmentid")==null?
                "":(para.get("departmentid").equals("")?"":("and DepartmentID=#{departmentid}")));
    }
    /**
     * Lists members whose guide belongs to the department and whose BeginDate falls between last
     * and next inclusive, newest first. The guide filter is added only for a non-empty employeeid.
     * Since esc returns null, a missing key writes the text null into the literal.
     */
    public String guideVips(Map<String,Object> para){
        return "select a.VIP,a.PhotoUrl,a.Attention from VIP a join Employee b on a.BelongGuide=b.EmployeeID "+
                " where b.DepartmentID='"+ esc(para.get("departmentid"))+ "' and (a.BeginDate between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"') " +
                (para.get("employeeid")==null?
                        "":(para.get("employeeid").equals("")?"":(" and a.BelongGuide='"+ esc(para.get("employeeid"))+"'")))+
                " order by a.BeginDate desc";
    }
    /**
     * Each branch sums one earnings column per order and time, for either vip or employeeid within
     * last..next, and tags the sum with a label in f. union all keeps identical rows. The result
     * column takes the first branch's name EShopOrderID, so PosSalesID values from the last branch
     * appear under that name.
     */
    public String guideMoney(Map<String,Object> para){
        return "select M,EShopOrderID,CONVERT(varchar(10),t.Created,121) Created,f from (" +
                        "select SUM(Rec_ReturnAmt) M,EShopOrderID,Created, '会员消费' as f from W_Profitshar where Rec_ReturnAmt>0 and RecommenderVIP='"+ esc(para.get("vip"))+"' and (Created between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"')  group by EShopOrderID,Created " +
                        "union all " +
                        "select SUM(EmployeeAmt) M,EShopOrderID,Created,'销售服务' as f from W_Profitshar where EmployeeAmt>0 and Employee='"+ esc(para.get("employeeid"))+"' and (Created between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"') group by EShopOrderID,Created " +
                        "union all " +
                        "select SUM(DistributerAmt) M,EShopOrderID,Created,'分销' as f from W_Profitshar where DistributerAmt>0 and Distributer='"+ esc(para.get("vip"))+"' and (Created between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"') group by EShopOrderID,Created " +
                        "union all " +
                        "select SUM(ParentDistributerAmt) M,EShopOrderID,Created,'下级分销' as f from W_Profitshar where ParentDistributerAmt>0 and ParentDistributer='"+ esc(para.get("vip"))+"' and (Created between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"') group by EShopOrderID,Created " +
                        "union all " +
                        "select SUM(GuideAmt) M,EShopOrderID,Created,'会员消费' as f from W_Profitshar where GuideAmt>0 and GuideID='"+ esc(para.get("employeeid"))+"' and (Created between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"') group by EShopOrderID,Created " +

                        "union all " +
                        "select SUM(EmployeeAmt) M,PosSalesID ID,Created,'销售服务' as f from W_ReportSource where EmployeeAmt>0 and Employee='"+ esc(para.get("employeeid"))+"' and (Created between '"+ esc(para.get("last"))+"' and '"+ esc(para.get("next"))+"') group by PosSalesID,Created" +
                        ")t order by t.Created desc";
    }
    /**
     * Gives one count per fixed Sex value, plus a catch-all count for null, empty or the text
     * 'null'; the map is not read.
     */
    public String sexOfVips(Map<String,Object> para){
        return "select * from (" +
                "select COUNT(*) val, '男' as type from VIP where Sex='男' " +
                "union" +
                " select COUNT(*) val, '女' as type from VIP where Sex='女' " +
                "union" +
                " select COUNT(*) val, '未知' as type from VIP where Sex is null or Sex = '' or Sex='null'" +
                ")t order by t.val desc";
    }
    public String birthdayOfVips(Map<String,Object> para){
        // Style 121 starts with yyyy, so varchar(4) keeps only the year of each birthday.
        return "select CONVERT(varchar(4),birthday,121) birthday from VIP order by BirthDay";
    }
    /**
     * Counts members for each label whose LabelType is 3, plus a remainder equal to all members
     * minus the label rows of that type, e.g. 100 members and 70 such rows give 30. The
     * subtraction counts label rows, not distinct members.
     */
    public String groupOfVips(){
        return "select * from(" +
                "select t.val,b.LabelName as type from (select COUNT(*) val,LabelID from W_VipLabel group by LabelID)t join W_Label b on t.LabelID=b.LabelID where b.LabelType=3 " +
                "union " +
                "select (x.val-y.val) val,'未知' type from (select COUNT(*) val from VIP)x,(select COUNT(*) val from W_VipLabel a join W_Label b on a.LabelID=b.LabelID where b.LabelType=3) y" +
                ") q order by q.val desc";
    }
    /**
     * The catch-all needs 'or RegistType is null' because not in is never true for a null value.
     */
    public String registerOfVips(){
        return "select * from (" +
                "select COUNT(*) val,'直接注册' as type from VIP where RegistType=1 " +
                "union " +
                "select COUNT(*) val,'扫描导购二维码' as type from VIP where RegistType=4 " +
                "union " +
                "select COUNT(*) val,'会员分享' as type from VIP where RegistType=2 " +
                "union " +
                "select COUNT(*) val,'微信会员卡注册' as type from VIP where RegistType=6 " +
                "union " +
                "select COUNT(*) val,'扫描门店二维码' as type from VIP where RegistType=3 " +
                "union " +
                "select COUNT(*) val,'其他注册' as type from VIP where RegistType not in ('1','2','3','4','6') or RegistType is null" +
                ")t order by val desc";
    }
    /**
     * The innermost replace runs first, so the longer suffixes are stripped before the short one
     * at the end, which is contained in several of them. Areas of type 2 with no matching member
     * still appear with 0 through the case expression. Matching uses the unstripped name against
     * Province.
     */
    public String provinceOfVips(){
        return "select sum(case when  t.VIP IS NULL then 0 else 1 end) val,name as type from(select replace(replace(replace(replace(replace(replace(a.name,'省',''),'壮族自治区',''),'回族自治区',''),'维吾尔自治区',''),'特别行政区',''),'自治区','') name,b.VIP " +
                " from tp_areas a left join VIP b on a.name=b.Province where a.type=2 )t group by t.name order by t.val desc";
    }
    public String dataOfVips(Map<String,Object> para){
        // Returns one row with two AllotSales sums: one for members whose BeginDate is before d1,
        // one for those between d1 and d2 inclusive. ISNULL gives 0 when no rows match.
        return "select (select ISNULL(SUM(a.AllotSales),0) from WD_Orders a join VIP b on a.Vipid=b.VIPID where b.BeginDate < '"+esc(para.get("d1"))+"')AllotSales1," +
                        "(select ISNULL(SUM(a.AllotSales),0) from WD_Orders a join VIP b on a.Vipid=b.VIPID where b.BeginDate between '"+esc(para.get("d1"))+"' and '"+esc(para.get("d2"))+"')AllotSales2";
    }
    /**
     * Sums AllotSales over detail rows that agree on every other selected column. Style 121 cut to
     * 10 characters gives the date, and style 108 gives hh:mi:ss. Rows come newest first, then by
     * department.
     */
    public String vipBuy(Map<String,Object> para){
        return "select OrderID,SourceOrderID,Date,[Time],OrderType,Department,Code,GoodName,Color,Size,Quantity,sum(AllotSales) AllotSales,Amount,ImgPath,Price,Source from (" +
                "select a.OrderID,a.SourceOrderID,CONVERT(varchar(10),a.Date,121) Date,CONVERT(varchar(10), a.Date, 108) Time,a.OrderType,a.Department,b.Code,b.GoodName,b.Color,b.Size,b.Quantity,b.AllotSales,b.Amount,b.ImgPath,b.Price,a.Source from WD_Orders a join WD_Ordersdtl b on a.OrderID=b.OrderID" +
                " where a.Vipid='"+esc(para.get("vipid"))+"' ) t group by OrderID,SourceOrderID,[Time]," +
                " OrderType,Department,Code,GoodName,Color,Size,Quantity,Amount,ImgPath,Price,Source,Date " +
                "order by Date desc,[Time] desc,Department";
    }
    /**
     * Left joins attach per-order counts of guide comments and of detail lines with a non-blank
     * EmployeeID; ISNULL turns orders that have none into 0.
     */
    public String newVipBuy(Map<String,Object> para){
        return "select t.*,ISNULL(tt.comments,0)comments,ISNULL(ttt.EmpCount,0) EmpCount from (" +
                        "select SUM(ISNULL(b.AllotSales,0))AllotSales,a.OrderID,b.GoodsID,b.ColorID,b.SizeID,CONVERT(varchar(10),a.Date,121) Date,CONVERT(varchar(10), a.Date, 108) Time,a.OrderType,a.Department,a.Source,a.SourceOrderID,b.Code,b.GoodName,b.Color,b.Size,b.Quantity,b.Amount,b.ImgPath,b.Price,a.departmentid " +
                        " from WD_Orders a join WD_Ordersdtl b on a.OrderID=b.OrderID" +
                        " where a.Vipid='"+esc(para.get("vipid"))+"' group by a.OrderID,b.GoodsID,b.ColorID,b.SizeID,a.OrderType," +
                                "a.Department,b.Code,b.GoodName,b.Color,b.Size,b.Quantity,b.Amount,b.ImgPath,b.Price,a.Date,a.departmentid,a.Source,a.SourceOrderID" +
                        ")t left join (select COUNT(*) comments,EShopOrderID from W_GuideComment group by EShopOrderID)tt on t.OrderID=tt.EShopOrderID " +
                        "left join (select COUNT(*) EmpCount,OrderID from WD_Ordersdtl where EmployeeID is not null and EmployeeID<>'' group by OrderID) ttt on t.OrderID=ttt.OrderID " +
                "order by t.Date desc,t.Time desc,t.departmentid";
    }
    /**
     * Lists each goods item the member bought once, with its latest order date. Detail GoodsID is
     * matched to the goods code, and point goods and items without a real image path are skipped.
     */
    public String vipWardrobe(Map<String,Object> para){
        return "select * from (select  g.GoodsID,g.ImgPath,g.GoodsTypeID,max(o.date) Date from WD_Orders as o inner join WD_Ordersdtl as od on o.OrderID=od.OrderID inner join W_Goods g on g.code=od.GoodsID" +
                        " where g.PayByPoint=0 and g.ImgPath is not null and g.ImgPath<>'' and g.ImgPath<>'image/blank_goods.gif' and o.Vipid='"+esc(para.get("vipid"))+"'" +
                        " group by g.GoodsID,g.ImgPath,g.GoodsTypeID) t order by Date desc";
    }
    /**
     * Doubles each single quote, which is how SQL writes a quote inside a string literal; null
     * input returns null.
     */
    private static String esc(Object v){
        return v==null?null:v.toString().replace("'","''");
    }
}
