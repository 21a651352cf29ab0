/*
 * Builds a supplier statement detail as one string of Excel 2003 XML spreadsheet markup. OrderXml
 * starts with the inherited BuidExcelWorkbook header, adds a fixed eight-column table with a label
 * row, and appends one row per order map. It ends with the inherited worksheet and workbook
 * closing fragments, and the caller receives the finished document text.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlAccountDetailFile extends ExcelUtil {
	public String OrderXml(List<LinkedHashMap<String, Object>> orders) {
		// ExpandedRowCount must cover every row written: one label row plus one per order. An
		// empty list gives 1, a table holding only the labels.
		String rows = String.valueOf(orders.size() + 1);

		// ExpandedColumnCount 8 matches the eight Column elements and the eight cells written in
		// every row.
		String rowstr = BuidExcelWorkbook("示例公司")
				+ " <Worksheet ss:Name=\"供应商对账单明细\">\r\n"
				+ " <Table ss:ExpandedColumnCount=\"8\" ss:ExpandedRowCount=\""
				+ rows
				+ "\" x:FullColumns=\"1\"\r\n"
				+ "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">下单时间</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">进货价</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">销售单价</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">扣点(%)</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">结算金额</Data></Cell>\r\n"
				+ " </Row>\r\n";

		for (LinkedHashMap<String, Object> od : orders) {
			// A null numeric value becomes a self-closing styled cell, which still occupies its
			// column so later cells stay aligned. The date cell joins Date1 and Date2 with a T,
			// the date-time form DateTime data expects. Order number and code sit in CDATA so
			// characters such as < or & need no escaping.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
					+ " <Cell ss:StyleID=\"s24\""
					+ (od.get("Date") == null ? "/>"
							: "><Data ss:Type=\"DateTime\">"
									+ od.get("Date1").toString() + "T"
									+ od.get("Date2").toString() + "</Data></Cell>")
					+ "\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("No") == null ? "" : od.get("No").toString())+"]]></Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Code") == null ? "" : od.get("Code").toString())+"]]></Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\""+(od.get("Quantity") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Quantity").toString()+"</Data></Cell>")+"\r\n"
					+ " <Cell ss:StyleID=\"s23\""+(od.get("PurchaseAmount") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("PurchaseAmount").toString()+"</Data></Cell>")+"\r\n"
					+ " <Cell ss:StyleID=\"s23\""+(od.get("UnitPrice") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("UnitPrice").toString()+"</Data></Cell>")+"\r\n"
					+ " <Cell ss:StyleID=\"s23\""+(od.get("DeductionPoint") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("DeductionPoint").toString()+"</Data></Cell>")+"\r\n"
					+ " <Cell ss:StyleID=\"s23\""+(od.get("Amount") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Amount").toString()+"</Data></Cell>")+"\r\n"
					+ " </Row>\r\n";

		}

		// The closing fragments go last so they follow every row appended by the loop.
		rowstr = rowstr + WorkSheetBottomXML() + WorkBookBottomXML();

		return rowstr;
	}
}
