/*
 * Builds a three-column supplier statement as Excel 2003 XML spreadsheet text: supplier number,
 * supplier name and settlement total. It uses the same inherited header and closing fragments as
 * the other XML exports.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlAccountFile extends ExcelUtil {
	public String OrderXml(List<LinkedHashMap<String, Object>> orders) {
		// ExpandedRowCount is the label row plus one row per supplier, so an empty list gives 1.
		String rows = String.valueOf(orders.size() + 1);

		String rowstr = BuidExcelWorkbook("示例公司")
				+ " <Worksheet ss:Name=\"供应商对账单\">\r\n"
				+ " <Table ss:ExpandedColumnCount=\"3\" ss:ExpandedRowCount=\""
				+ rows
				+ "\" x:FullColumns=\"1\"\r\n"
				+ "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">供应商编号</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">供应商名称</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">结算金额</Data></Cell>\r\n"
				+ " </Row>\r\n";

		for (LinkedHashMap<String, Object> od : orders) {
			// Supplier number and name pass through the inherited escape helper, not CDATA. A null
			// value becomes an empty string first, so the cell is still written and the columns
			// stay aligned.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+escape(od.get("SupplierNo") == null ? "" : od.get("SupplierNo").toString())+"</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+escape(od.get("SupplierName") == null ? "" : od.get("SupplierName").toString())+"</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\">"+(od.get("AmountSum") == null ? "" : od.get("AmountSum").toString())+"</Data></Cell>\r\n"
					+ " </Row>\r\n";
		}

		rowstr = rowstr + WorkSheetBottomXML() + WorkBookBottomXML();

		return rowstr;
	}
}
