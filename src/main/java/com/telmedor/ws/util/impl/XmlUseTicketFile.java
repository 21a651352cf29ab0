/*
 * Builds a SpreadsheetML coupon-usage worksheet string. It starts from the BuidExcelWorkbook
 * opening, adds a header row and one row per record, and ends with WorkSheetBottomXML and then
 * WorkBookBottomXML. The sheet name passes through escapeXmlAttr before going into the Worksheet
 * attribute.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * XML_Excel 优惠券
 */
public class XmlUseTicketFile extends ExcelUtil{

	/**
	 * 优惠券
	 */
	public String UseTicketXml(String ticketname,List<LinkedHashMap<String,Object>> report){
		String rows = String.valueOf(report.size() + 1);
		String rowstr = BuidExcelWorkbook("示例公司");
		// Escaping lets a name containing quotes or ampersands sit inside the double-quoted Name
		// attribute. A null name comes back as null, and string concatenation then writes the text
		// "null".
		rowstr += " <Worksheet ss:Name=\"" + escapeXmlAttr(ticketname) + "\">\r\n <Table ss:ExpandedColumnCount=\"7\" ss:ExpandedRowCount=\"" + rows + "\" x:FullColumns=\"1\"\r\n"
		        + "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n";

		rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">使用时间</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">使用张数</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">使用金额</Data></Cell>\r\n"
		        + " </Row>\r\n";
		for (LinkedHashMap<String, Object> od : report) {
			// Four cells per row, in header order. GetTime becomes a DateTime with "<br/> "
			// dropped and the space turned into T. VIP goes in CDATA, and UsedQty and UsedMoney
			// become Number cells. Each cell is empty when its value is null.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
			        + " <Cell ss:StyleID=\"s24\"" + (od.get("GetTime") == null ? "/>" : "><Data ss:Type=\"DateTime\">" + od.get("GetTime").toString().replace("<br/> ", "").replace(" ","T") + "</Data></Cell>")
			        + "\r\n"
			        + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("VIP") == null ? "" : od.get("VIP").toString()) + "]]></Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" + (od.get("UsedQty") == null ? "" : od.get("UsedQty").toString()) + "</Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("UsedMoney") == null ? "" : od.get("UsedMoney").toString()) + "</Data></Cell>\r\n"
			        + " </Row>\r\n";
		}

		rowstr += WorkSheetBottomXML();
		rowstr += WorkBookBottomXML();
		return rowstr;
	}

	private static String escapeXmlAttr(String s) {
		if (s == null) {
			return null;
		}
		// & is replaced first so the & in entities added by later replacements is not escaped
		// again. For example, "A&B<" becomes "A&amp;B&lt;"; escaping & last would turn &lt; into
		// &amp;lt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
		        .replace("\"", "&quot;").replace("'", "&apos;");
	}
}
