/*
 * Builds a SpreadsheetML (Excel 2003 XML) workbook as one string with two worksheets: a refund
 * list with one row per map in orders, and a refund detail sheet with one row per map in
 * orderdtls. The opening text comes from the inherited BuidExcelWorkbook. Each sheet is closed
 * with WorkSheetBottomXML, and WorkBookBottomXML ends the document, so the pieces must be appended
 * in exactly this order. Each data cell comes from a case-sensitive key lookup on the row map. A
 * missing or null value becomes an empty cell, so later columns do not shift.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reuses the fragment builders inherited from ExcelUtil and declares no fields of its own.
 */
public class XmlRefundFile extends ExcelUtil{

    /**
     * Returns the whole document text. The caller decides how to save or send it. Passing null for
     * either list throws NullPointerException at its size() call. An empty list still yields a
     * sheet holding only its header row.
     */
    public String refundXml(List<LinkedHashMap<String, Object>> orders, List<LinkedHashMap<String, Object>> orderdtls){
        // ExpandedRowCount counts the header row plus one row per record, so 3 orders give "4".
        // Any row added to or dropped from the loop below must be reflected here.
        String rows=String.valueOf(orders.size() + 1 );
        // ExpandedColumnCount 14 matches the 14 Column widths and the 14 header cells. The headers
        // are refund number, request time, member, amount, order number, receiving warehouse,
        // OPENID, status, return reason, and then the WeChat, Alipay, balance, points and coupon
        // refund parts. A new column needs all three changed together.
        String rowstr = BuidExcelWorkbook("示例公司")+" <Worksheet ss:Name=\"退款单退款列表\">\r\n" +
                " <Table ss:ExpandedColumnCount=\"14\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"71.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"68.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"69\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"78.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"70.5\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n" +
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货单号 </Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">申请时间 </Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">金额</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">收货仓库</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">OPENID</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货原因</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退微信</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退支付宝</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退余额</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退积分</Data></Cell>\r\n"+
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退优惠券</Data></Cell>\r\n"+
                " </Row>\r\n";
        // Cell order here must follow the header order above. Vip, Resean and the numbers, codes and
        // names are wrapped in CDATA, so markup characters in them stay literal text.
        for (LinkedHashMap<String, Object> od : orders) {
            // CreateDate is printed with toString and its space replaced by "T", so "yyyy-MM-dd
            // HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ss", the form a DateTime Data element takes. A
            // null date emits a self-closing s24 cell so the column stays in place. ReturnMoney,
            // wxid, Status and the five refund-part amounts go in as String without CDATA, so
            // their text must hold no < or &, and Excel shows them as text rather than numbers.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("ReTurnNo") == null ? "" : od.get("ReTurnNo").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s24\""+(od.get("CreateDate") == null ? "/>" : "><Data ss:Type=\"DateTime\">"+od.get("CreateDate").toString().replace(" ","T")+"</Data></Cell>") +
                    "\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("Vip") == null ? "" : od.get("Vip").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("ReturnMoney") == null ? "" : od.get("ReturnMoney").toString()) + "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("No") == null ? "" : od.get("No").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("Department") == null ? "" : od.get("Department").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("wxid") == null ? "" : od.get("wxid").toString()) + "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Status") == null ? "" : od.get("Status").toString()) + "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s26\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("Resean") == null ? "" : od.get("Resean").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("wxpay") == null ? "" : od.get("wxpay").toString()) + "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("alipay") == null ? "" : od.get("alipay").toString()) + "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("DepositAmount") == null ? "" : od.get("DepositAmount").toString()) + "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("ReturnPoint") == null ? "" : od.get("ReturnPoint").toString()) + "</Data></Cell>\r\n"+
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("TicketMony") == null ? "" : od.get("TicketMony").toString()) + "</Data></Cell>\r\n"+
                    " </Row>\r\n";
        }
        // Closes the list sheet before the detail sheet opens.
        rowstr +=WorkSheetBottomXML();
        // The same count rule applies to the detail sheet: the header plus one row per detail map,
        // so 5 lines give "6".
        rows=String.valueOf(orderdtls.size() + 1 );
        // Nine columns are declared but only eight Column widths follow, so the ninth column
        // (amount) falls back to the DefaultColumnWidth of 54. The headers are refund number,
        // member, OPENID, item code, color, size, quantity, unit price and amount.
        rowstr+= " <Worksheet ss:Name=\"退款单退款明细\">\r\n <Table ss:ExpandedColumnCount=\"9\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"88\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"57\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"95\"/>\r\n" +
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货单号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">OPENID</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">颜色</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">尺码</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">金额</Data></Cell>\r\n" +
                " </Row>\r\n";
        // Detail lines are written one by one in list order. Nothing here groups them under their
        // refund or checks that their ReTurnNo appears in orders.
        for (LinkedHashMap<String, Object> od : orderdtls) {
            // Quantity, UnitPrice and Amount are Number cells, so their toString must be a plain
            // number such as "12.50". A null value gives an empty s27 cell. Every text column here
            // is inside CDATA, wxid included, so only a value containing "]]>" would end its
            // section early.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("ReTurnNo") == null ? "":od.get("ReTurnNo").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Vip") == null ? "":od.get("Vip").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("wxid") == null ? "":od.get("wxid").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Code") == null ? "" : od.get("Code").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Color") == null ? "" : od.get("Color").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Size") == null ? "" : od.get("Size").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s27\""+(od.get("Quantity") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Quantity").toString()+"</Data></Cell>")+"\r\n" +
                    " <Cell ss:StyleID=\"s27\""+(od.get("UnitPrice") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("UnitPrice").toString()+"</Data></Cell>")+"\r\n" +
                    " <Cell ss:StyleID=\"s27\""+(od.get("Amount") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Amount").toString()+"</Data></Cell>")+"\r\n" +
                    " </Row>\r\n";
        }
        // The worksheet closing must come before the workbook closing, matching the nesting opened
        // above.
        rowstr +=WorkSheetBottomXML()+WorkBookBottomXML();
        return rowstr ;
    }
}
