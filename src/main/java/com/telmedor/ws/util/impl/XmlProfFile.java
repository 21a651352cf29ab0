/*
 * Builds one SpreadsheetML (Excel 2003 XML) workbook as a single string. It lists order lines with
 * their commission share, one row per input map. ProfXml starts with the inherited
 * BuidExcelWorkbook head and appends a worksheet with eleven column widths and a header row. It
 * then adds one data row per map in list order and ends with the inherited WorkSheetBottomXML and
 * WorkBookBottomXML text.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

public class XmlProfFile extends ExcelUtil {

    /**
     * Every value is read by a fixed key, and a null value or missing key gives an empty cell.
     * DistributerRate is different: any non-null value must parse as a number. The list must not
     * be null because size() is called on it.
     */
    public String ProfXml(List<LinkedHashMap<String, Object>> profs) {
        String rows = "";
        // ExpandedRowCount is the header row plus one per map, so three maps give "4" and an empty
        // list gives "1".
        rows = String.valueOf(profs.size()+1);
        String rowstr = "";
        rowstr += this.BuidExcelWorkbook("示例科技");
        // The eleven Column widths, ExpandedColumnCount 11 and the eleven header cells all follow
        // the order in which the loop appends cells. Cells are positional, so adding a column
        // needs a width, a header cell and a loop cell, and the count must be raised.
        rowstr +=" <Worksheet ss:Name=\"订单列表\">\r\n"+
                " <Table ss:ExpandedColumnCount=\"11\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"+
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"+
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"+ //商品编号
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"130\"/>\r\n"+ //商品名称
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //数量
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //单价
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //实收金额
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"110\"/>\r\n"+ //订单号
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //分成比例
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //分成金额
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //来源
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"+ //状态
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"+ //时间
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号 </Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品名称 </Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">实收金额</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">来源</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">时间</Data></Cell>\r\n"+
                " </Row>\r\n";

        for(LinkedHashMap<String,Object> od:profs) {
            // Text values go through the inherited escape before they are placed between the Data
            // tags. GoodName is wrapped in a CDATA section instead.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Code") == null ? "":escape(od.get("Code").toString()));
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("GoodName") == null ? "":od.get("GoodName").toString());
            // Number cells take the value's toString as is, so stored values must print as plain
            // numbers.
            rowstr += "]]></Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">"+(od.get("Quantity") == null ? "":od.get("Quantity").toString());
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("UnitPrice") == null ? "":od.get("UnitPrice").toString());
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">"+(od.get("AllotSales") == null ? "":od.get("AllotSales").toString());
            rowstr += "</Data></Cell>\r\n"+
                      " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("No") == null ? "":escape(od.get("No").toString()));
            // The stored rate is a percentage and is written as a fraction. For example, "15"
            // parses to 15.0, movePointLeft(2) gives 0.150, stripTrailingZeros gives 0.15, and
            // toPlainString avoids exponent form. Non-numeric text makes Double.parseDouble throw
            // NumberFormatException, which ends the whole export.
            rowstr += "</Data></Cell>\r\n"+
                   " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">"+(od.get("DistributerRate") == null ? "":BigDecimal.valueOf(Double.parseDouble(od.get("DistributerRate").toString())).movePointLeft(2).stripTrailingZeros().toPlainString());
            rowstr += "</Data></Cell>\r\n"+
                   " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("DistributerAmt") == null ? "":od.get("DistributerAmt").toString());
            rowstr += "</Data></Cell>\r\n"+
                   " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("distributeSource") == null ? "":escape(od.get("distributeSource").toString()));//来源
            rowstr += "</Data></Cell>\r\n"+
                     " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("orderflag") == null ? "":escape(od.get("orderflag").toString()));//状态
            // A null Created gives a self-closed empty cell. Otherwise the value has "<br/> "
            // removed and its remaining spaces turned into "T", so "date time" becomes
            // "dateTtime".
            rowstr += "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s24\""+(od.get("Created") == null ? "/>":"><Data ss:Type=\"DateTime\">"+od.get("Created").toString().replace("<br/> ","").replace(" ","T")+"</Data></Cell>");
            rowstr += "\r\n"+
                    " </Row>\r\n";

        }
        // For an empty list, the closing text follows the header row directly.
        rowstr +=this.WorkSheetBottomXML()+this.WorkBookBottomXML();
        return rowstr;
    }
}
