/*
 * Builds one SpreadsheetML worksheet string listing transaction records. The string is wrapped
 * between the inherited BuidExcelWorkbook opening and the closing text from WorkSheetBottomXML and
 * WorkBookBottomXML. A fixed header row is followed by one Row per map, with cells read by key.
 * Five payment amounts become Number cells and are negated when the record's OrderType is "2".
 * Each record must carry a non-null OrderType, and a non-null Time needs non-null Date1 and Date2,
 * or a NullPointerException ends the export.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * XML_Excel 交易记录
 */
public class XmlTransactionFile extends ExcelUtil {

	/**
	 * 交易记录
	 * 
	 * @param order 交易记录数据集合
	 * @return Excel XML 字符串
	 */
	public String OrderXml(List<LinkedHashMap<String, Object>> order) {
		// Header row plus one row per record, so 5 maps give "6".
		String rows = String.valueOf(order.size() + 1);

		String rowstr = BuidExcelWorkbook("样本企业");
		// The header row is appended in the same statement as the table and columns; its twelve
		// cells, ending with the memo, set the order the loop below must follow.
		rowstr += " <Worksheet ss:Name=\"交易纪录\">\r\n <Table ss:ExpandedColumnCount=\"12\" ss:ExpandedRowCount=\""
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
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
				+ " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">时间 </Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">类型 </Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单据编号</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">交易流水号</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员姓名</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员手机</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">微信支付</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">支付宝支付</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">余额支付</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">积分支付</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">优惠券支付</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">备注</Data></Cell>\r\n" + " </Row>\r\n";
		for (LinkedHashMap<String, Object> od : order) {
			// Time only decides whether the date cell is filled. The written value is Date1 and
			// Date2 joined by "T", so Date1 "d" and Date2 "t" give "dTt". A null Time gives a
			// self-closing cell with no Data.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
					+ " <Cell ss:StyleID=\"s24\""
					+ (od.get("Time") == null ? "/>"
							: "><Data ss:Type=\"DateTime\">"
									+ od.get("Date1").toString()
									+ "T"
									+ od.get("Date2").toString()
									+ "</Data></Cell>")
					+ "\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
					+ (od.get("Type") == null ? "" : od.get("Type").toString())
					+ "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
					+ (od.get("No") == null ? "" : od.get("No").toString())
					+ "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
					+ (od.get("PayNo") == null ? "" : od.get("PayNo").toString())
					+ "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
					+ (od.get("VIP") == null ? "" : od.get("VIP").toString())
					+ "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
					+ (od.get("MobilePhone") == null ? "" : od.get("MobilePhone").toString())
					+ "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\">";
			// OrderType "2" marks records whose amounts are shown negative, so a WXPay of 12.5 is
			// written as -12.5. The test is exact string equality, so only the text "2" matches.
			// The same test repeats before each of the five amount cells: WXPay, ALPay, Amount,
			// Point and CashPaper.
			if ("2".equals(od.get("OrderType").toString())) {
				rowstr += "-"+ (od.get("WXPay") == null ? "" : od.get("WXPay").toString());
			} else {
				rowstr += (od.get("WXPay") == null ? "" : od.get("WXPay").toString());
			}
			rowstr += "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\">";

			if ("2".equals(od.get("OrderType").toString())) {
				rowstr += "-" + (od.get("ALPay") == null ? "" : od.get("ALPay").toString());
			} else {
				rowstr += (od.get("ALPay") == null ? "" : od.get("ALPay").toString());
			}
			rowstr += "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\">";

			if ("2".equals(od.get("OrderType").toString())) {
				rowstr += "-" + (od.get("Amount") == null ? "" : od.get("Amount").toString());
			} else {
				rowstr += (od.get("Amount") == null ? "" : od.get("Amount").toString());
			}
			rowstr += "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\">";

			if ("2".equals(od.get("OrderType").toString())) {
				rowstr += "-" + (od.get("Point") == null ? "" : od.get("Point").toString());
			} else {
				rowstr += (od.get("Point") == null ? "" : od.get("Point").toString());
			}
			rowstr += "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\">";

			if ("2".equals(od.get("OrderType").toString())) {
				rowstr += "-" + (od.get("CashPaper")  == null ? ""
						: od.get("CashPaper").toString());
			} else {
				rowstr += ( od.get("CashPaper")== null ? ""
						: od.get("CashPaper").toString());
			}
			// Memo goes into CDATA so that free text containing < or & stays literal inside the
			// Data element.
			rowstr += "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s26\"><Data ss:Type=\"String\"><![CDATA["
					+ (od.get("Memo") == null ? "" : od.get("Memo").toString()) + "]]></Data></Cell>\r\n"
					+ " </Row>\r\n";
		}
		// The closing parts must follow the last row, worksheet first, then workbook.
		rowstr += WorkSheetBottomXML();
		rowstr += WorkBookBottomXML();

		return rowstr;
	}
}
