/*
 * Builds an Excel 2003 XML spreadsheet (SpreadsheetML) as one string from a list of withdrawal
 * records. The opening comes from the inherited BuidExcelWorkbook. One worksheet follows, with
 * eight fixed-width columns, a header row and one row per record. The inherited sheet and workbook
 * closing fragments end the string.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlGetCashFile extends ExcelUtil {

    /**
     * Each map is read by fixed keys, and a missing or null value gives an empty cell. An empty
     * list yields a sheet with only the header row.
     */
    public String GetCashXml(List<LinkedHashMap<String, Object>> cashlist) {
        String sheetname = "分销商提现";
        String excelinfo = "机构";
        // There is one Column element per output column, so the count must match
        // ExpandedColumnCount of 8 and the eight cells in each row.
        String ColumnStr = " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n";
        // The row count includes the header row, so 3 records give "4".
        String rows = String.valueOf(cashlist.size() + 1);
        String rowstr = BuidExcelWorkbook(excelinfo) + " <Worksheet ss:Name=\"" + sheetname + "\">\r\n" +
                " <Table ss:ExpandedColumnCount=\"8\" ss:ExpandedRowCount=\"" + rows + "\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" + ColumnStr +
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">持卡人名</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">开户卡号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">开户银行</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">提现金额</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">申请时间</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">审核时间</Data></Cell>\r\n" +
                " </Row>\r\n";
        // Text values are wrapped in CDATA, so characters such as < or & need no escaping.
        for (LinkedHashMap<String, Object> map : cashlist) {
            // CashNum is written raw as a Number cell. A blank or null date becomes a self-closing
            // cell. Otherwise "<br/> " is removed first, so its space is not turned into T, and
            // then every space becomes T. For example, "yyyy-MM-dd HH:mm:ss" becomes
            // "yyyy-MM-ddTHH:mm:ss", the form a DateTime cell takes.
            rowstr +=" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(map.get("NickName")== null ? "":map.get("NickName").toString()).replace("<br/> ","")+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(map.get("HoldName")== null ? "":map.get("HoldName").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(map.get("VipBankNo")== null ? "":map.get("VipBankNo").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(map.get("VipBank")== null ? "":map.get("VipBank").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(map.get("CashNum")== null ? "":map.get("CashNum").toString())+"</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(map.get("StatusName")== null ? "":map.get("StatusName").toString()) +"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s24\""+(map.get("Created") == null || map.get("Created").toString().trim().equals("") ? "/>":"><Data ss:Type=\"DateTime\">"+map.get("Created").toString().replace("<br/> ","").replace(" ","T")+"</Data></Cell>")+"\r\n" +
                    " <Cell ss:StyleID=\"s24\""+(map.get("Confirmed") == null || map.get("Confirmed").toString().trim().equals("") ? "/>":"><Data ss:Type=\"DateTime\">"+map.get("Confirmed").toString().replace("<br/> ","").replace(" ","T")+"</Data></Cell>")+"\r\n" +
                    " </Row>\r\n";
        }
        // The sheet must be closed before the workbook, so the two closing fragments are appended
        // in this order.
        return rowstr+ WorkSheetBottomXML()+WorkBookBottomXML();
    }
}
