/*
 * Builds one string holding a worksheet in the XML Spreadsheet format, listing records that carry
 * holder, bank, amount, status and time fields. VipCashXml starts from the workbook header
 * returned by the inherited BuidExcelWorkbook. It appends a worksheet with a fixed eight-column
 * header row and one row per map in the list. It then appends the inherited worksheet and workbook
 * closing fragments, in that order.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlVipCashFile extends ExcelUtil {
    public XmlVipCashFile() {
    }

    /**
     * Each map is read by fixed keys: NickName, HoldName, VipBankNo, VipBank, CashNum, StatusName,
     * Created and Confirmed. A missing or null value becomes empty text. An empty list still
     * yields a sheet with only the header row.
     */
    public String VipCashXml(List<LinkedHashMap<String, Object>> cashs) {
        // The declared row count is the header plus one per record, so three records give "4". It
        // must match the number of rows appended below.
        String rows = String.valueOf(cashs.size() + 1);
        String rowstr = BuidExcelWorkbook("示例科技");
        rowstr += " <Worksheet ss:Name=\"会员提现\">\r\n <Table ss:ExpandedColumnCount=\"8\" ss:ExpandedRowCount=\"" + rows + "\" x:FullColumns=\"1\"\r\n  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">持卡人名</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">开户卡号</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">开户银行</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">提现金额</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">申请时间</Data></Cell>\r\n <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">审核时间</Data></Cell>\r\n </Row>\r\n";

        // Text values are wrapped in CDATA, so angle brackets and ampersands in them need no
        // escaping. CashNum is written raw into a Number cell.
        for (LinkedHashMap<String, Object> od : cashs) {
            // A null or blank Created or Confirmed value gives an empty self-closing cell.
            // Otherwise "<br/> " is removed and every space becomes T, which turns a date and time
            // separated by a space into the form the DateTime type expects.
            rowstr = rowstr + " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("NickName") == null ? "" : od.get("NickName").toString()).replace("<br/> ", "") + "]]></Data></Cell>\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("HoldName") == null ? "" : od.get("HoldName").toString()) + "]]></Data></Cell>\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("VipBankNo") == null ? "" : od.get("VipBankNo").toString()) + "]]></Data></Cell>\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("VipBank") == null ? "" : od.get("VipBank").toString()) + "]]></Data></Cell>\r\n <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("CashNum") == null ? "" : od.get("CashNum").toString()) + "</Data></Cell>\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("StatusName") == null ? "" : od.get("StatusName").toString()) + "]]></Data></Cell>\r\n <Cell ss:StyleID=\"s24\"" + (od.get("Created") == null || od.get("Created").toString().trim().equals("") ? "/>" : "><Data ss:Type=\"DateTime\">" + od.get("Created").toString().replace("<br/> ", "").replace(" ", "T") + "</Data></Cell>") + "\r\n <Cell ss:StyleID=\"s24\"" + (od.get("Confirmed") == null || od.get("Confirmed").toString().trim().equals("") ? "/>" : "><Data ss:Type=\"DateTime\">" + od.get("Confirmed").toString().replace("<br/> ", "").replace(" ", "T") + "</Data></Cell>") + "\r\n </Row>\r\n";
        }

        // The worksheet closing fragment must come after the last row and before the workbook
        // closing fragment.
        rowstr = rowstr + this.WorkSheetBottomXML();
        rowstr = rowstr + this.WorkBookBottomXML();
        return rowstr;
    }
}
