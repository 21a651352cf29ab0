/*
 * Builds a SpreadsheetML workbook string that totals commission per party in one four-column
 * sheet. The first two header labels name the kind of party that status selects, followed by
 * received amount and share amount. Rows always read the Code, Name, AllotSales and Amt keys
 * whatever the status, so the caller must put the chosen party's values under those keys.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlProfSumFile extends ExcelUtil {
    /**
     * Neither status nor the list may be null, since equals and size() are called on them.
     */
    public String OrderXml(List<LinkedHashMap<String, Object>> orders, String status) {
        String rows = "";
        // The count is the header row plus one per map, so ten groups give "11".
        rows = String.valueOf(orders.size()+1);
        String rowstr = "";
        rowstr += this.BuidExcelWorkbook("示例科技");
        // Only three Column widths are declared while ExpandedColumnCount is 4, so the fourth
        // column takes DefaultColumnWidth 54. The header Row is left open here, and the status
        // branch and the fixed cells after it complete it.
        rowstr +=" <Worksheet ss:Name=\"订单分成统计\">\r\n"+
                " <Table ss:ExpandedColumnCount=\"4\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"+
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"+
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"+
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"+
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"+
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n";
        // "s1" to "s8" label the code and name columns for member store, business department,
        // order guide, shipping warehouse, recommending guide, distributor, parent distributor or
        // member referrer. Any other value labels them as the distributor's store.
        if (status.equals("s1"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员所属门店编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员所属门店名称</Data></Cell>\r\n";
        else if (status.equals("s2"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">业务部门编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">业务部门名称</Data></Cell>\r\n";
        else if (status.equals("s3"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单导购员编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单导购员名称</Data></Cell>\r\n";
        else if (status.equals("s4"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货仓库编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货仓库名称</Data></Cell>\r\n";
        else if (status.equals("s5"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购员编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购员名称</Data></Cell>\r\n";
        else if (status.equals("s6"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商名称</Data></Cell>\r\n";
        else if (status.equals("s7"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">上级分销商编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">上级分销商名称</Data></Cell>\r\n";
        else if (status.equals("s8"))
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员推荐人编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员推荐人名称</Data></Cell>\r\n";
        else
            rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商所属门店编号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商所属门店名称</Data></Cell>\r\n";

        rowstr +=" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">实收金额</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n"+
                " </Row>\r\n";

        // Code and Name are escaped text. AllotSales and Amt go into Number cells through
        // toString, and a null value gives an empty cell.
        for(LinkedHashMap<String,Object> od:orders) {
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Code") == null ? "":escape(od.get("Code").toString()));
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Name") == null ? "":escape(od.get("Name").toString()));
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("AllotSales") == null ? "":od.get("AllotSales").toString());
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("Amt") == null ? "":od.get("Amt").toString());
            rowstr += "</Data></Cell>\r\n"+
                    " </Row>\r\n";

        }
        // Closes the sheet after the last row, or straight after the header when the list is
        // empty.
        rowstr +=this.WorkSheetBottomXML()+this.WorkBookBottomXML();
        return rowstr;
    }
}
