/*
 * Builds an Excel SpreadsheetML workbook as one string with two sheets: an order sheet with one
 * row per order map and a detail sheet with one row per line-item map. OrderXml starts the text
 * with the inherited BuidExcelWorkbook output. It writes each sheet as column widths, a styled
 * header row and data rows. It then appends the inherited WorkSheetBottomXML after each sheet and
 * WorkBookBottomXML at the very end. Every map value passes through escapeXml, or through
 * escapeCData when it sits inside a CDATA section, so a null value or a missing key becomes empty
 * cell text. Cells are tied to their headers purely by position.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Extends ExcelUtil to reuse its workbook and worksheet framing methods, and declares no fields of
 * its own.
 */
public class XmlOrderFile extends ExcelUtil {


    /**
     * Returns the complete workbook text and writes nothing to a file or stream. Both lists must
     * be non-null, because size() is called on each. An empty list yields a sheet holding only the
     * header row. Values are read from each map by fixed key names, so a map that lacks a key
     * produces an empty cell rather than an error.
     */
    public String OrderXml(List<LinkedHashMap<String, Object>> orders,
                           List<LinkedHashMap<String, Object>> orderdtls) {

        // 第一sheet
        String rows = String.valueOf(orders.size() + 1);
        // ExpandedRowCount is the data count plus one for the header row, so 3 orders give "4".
        // ExpandedColumnCount 26 equals the number of Column elements, the number of header cells
        // and the number of cells written per data row. Adding or removing a column therefore
        // means changing all four together. The company name passed to BuidExcelWorkbook is a
        // fixed literal.
        String rowstr = BuidExcelWorkbook("示例公司") + " <Worksheet ss:Name=\"订单列表\">\r\n"
                + " <Table ss:ExpandedColumnCount=\"26\" ss:ExpandedRowCount=\""
                + rows
                + "\" x:FullColumns=\"1\"\r\n"
                + "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"71.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"68.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"69\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"78.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"66\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"70.5\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"177\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"69.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"95.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"93.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"67.5\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"98.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"57.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"73.5\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"71.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"69.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75.75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"77.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"78.75\"/>\r\n"
                + " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号 </Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">下单时间 </Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">配送方式</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">收货人</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">手机</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">省份</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">城市</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">区县</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">收货地址</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">导购员</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货单号</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货仓库</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货人</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货时间</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">物流公司</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">物流单号</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品总价</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">运费</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">应付总额</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">在线支付</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">余额支付</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">积分支付</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">优惠券支付</Data></Cell>\r\n"
                + " </Row>\r\n";
        // Each order map yields exactly one Row whose 26 cells follow the header order. The map
        // key feeding a column is fixed only by position, so the third header is filled from
        // "Code" and the fourteenth from "Department".
        for (LinkedHashMap<String, Object> od : orders) {
            // The two DateTime cells, Date and sales_time, branch on null. A null value writes a
            // self-closing s24 cell, which keeps the column position without a Data element. A
            // present value writes a full Data element and closing tag. Both branches let the
            // following cell start on its own "\r\n". The date text is the value's toString()
            // after escaping, so the caller must supply it already in a form Excel reads as a
            // date. Address and Department are wrapped in CDATA through escapeCData, and the s27
            // cells are typed Number, so those values must render as plain numerals.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("No")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s24\""
                    + (od.get("Date") == null ? "/>"
                    : "><Data ss:Type=\"DateTime\">"
                    + escapeXml(od.get("Date")) + "</Data></Cell>")
                    + "\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("Code")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("DeliveryType")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("CarrierMen")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("MobilePhone")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("buyer_province")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("buyer_city")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("District")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s26\"><Data ss:Type=\"String\"><![CDATA["
                    + escapeCData(od.get("Address")) + "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("name")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("vip")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("SalesNo")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["
                    + escapeCData(od.get("Department")) + "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("send_employee")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s24\""
                    + (od.get("sales_time") == null ? "/>"
                    : "><Data ss:Type=\"DateTime\">"
                    + escapeXml(od.get("sales_time")) + "</Data></Cell>")
                    + "\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("post_companyname"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("post_no")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("Status")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("AmountSum")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("post_fee")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("MustPay")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("Payed")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("DepositAmount")) + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("ExchangedPoint"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("CashPaper")) + "</Data></Cell>\r\n"
                    + " </Row>\r\n";
        }
        // Appended after the last order row so the first worksheet is complete before the second
        // Worksheet element begins. The same call repeats after the detail rows.
        rowstr += WorkSheetBottomXML();

        // 第二sheet
        rows = String.valueOf(orderdtls.size() + 1);
        // Uses the same layout as the first sheet but with 12 columns. The row count again
        // includes the header, so an empty orderdtls gives an ExpandedRowCount of "1". The 12
        // Column elements, 12 header cells and 12 cells per detail row must stay equal in number.
        rowstr += " <Worksheet ss:Name=\"订单明细\">\r\n"
                + " <Table ss:ExpandedColumnCount=\"12\" ss:ExpandedRowCount=\""
                + rows
                + "\" x:FullColumns=\"1\"\r\n"
                + "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"88\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"57\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"95\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"95\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"57\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"95\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"88\"/>\r\n"
                + " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号 </Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">收货人 </Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">颜色</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">尺码</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">金额</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货数量</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退款金额</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退款原因</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n"
                + " </Row>\r\n";
        // Detail rows are written in list order. Nothing here sorts them or groups them under
        // their orders, so any ordering has to come from the caller.
        for (LinkedHashMap<String, Object> od : orderdtls) {
            // CarrierMen, Color, Size and RefundReason go inside CDATA sections, so text such as
            // "<" or "&" in them appears literally without entity escaping. The five s27 cells,
            // Quantity through Refund, are typed Number, and the remaining cells are plain escaped
            // strings.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("No"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["
                    + escapeCData(od.get("CarrierMen"))
                    + "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("Code"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["
                    + escapeCData(od.get("Color"))
                    + "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["
                    + escapeCData(od.get("Size"))
                    + "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("Quantity"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("UnitPrice"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("Amount"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("ReturnQty"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"
                    + escapeXml(od.get("Refund"))
                    + "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["
                    + escapeCData(od.get("RefundReason"))
                    + "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
                    + escapeXml(od.get("Status"))
                    + "</Data></Cell>\r\n" + " </Row>\r\n";
        }
        // Finishes the detail sheet before the workbook footer is added. Swapping this line with
        // the next would place the sheet's closing text after the workbook's.
        rowstr += WorkSheetBottomXML();
        // Appended last, after both worksheets, so the returned string forms one whole workbook
        // document.
        rowstr += WorkBookBottomXML();
        return rowstr;
    }

    /**
     * Replaces the five characters XML reserves with their predefined entities so map text cannot
     * break the surrounding markup. For example, A&B <x> becomes A&amp;B &lt;x&gt;. A null value
     * returns an empty string, which is how missing keys end up as empty cells.
     */
    private static String escapeXml(Object value) {
        if (value == null) {
            return "";
        }
        // Any object is accepted and rendered with toString(), so numbers and dates appear in
        // their default string form.
        String s = value.toString();
        // The builder's capacity starts at the input length, and it grows as each escape lengthens
        // the text.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Quotes and apostrophes are escaped as well. This is harmless inside element text
                // and would keep the result valid inside an attribute value too.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Every other character, including non-ASCII text, is copied unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Makes a value safe inside a CDATA section by splitting every "]]>" across two sections. For
     * example, "a]]>b" becomes "a]]]]><![CDATA[>b", so the first section ends holding "a]]" and
     * the next begins with ">b". A parser joins them back into "a]]>b". String.replace substitutes
     * every occurrence, not just the first. Other characters, including & and <, pass through
     * because CDATA does not interpret them, and null gives an empty string.
     */
    private static String escapeCData(Object value) {
        return value == null ? "" : value.toString().replace("]]>", "]]]]><![CDATA[>");
    }
}
