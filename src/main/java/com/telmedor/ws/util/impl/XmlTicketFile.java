/*
 * Builds SpreadsheetML (Excel 2003 XML) workbook strings for coupon reports, one worksheet per
 * call. Each method starts from the inherited BuidExcelWorkbook text. It then appends a Table with
 * fixed Column elements, a header row and one Row per map in the list, and finishes with the text
 * from WorkSheetBottomXML and then WorkBookBottomXML. Cells are read from each map by fixed keys,
 * so map order does not matter. A missing or null key gives an empty cell rather than an error.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * XML_Excel 优惠券
 */
public class XmlTicketFile extends ExcelUtil{

	/**
	 * 优惠券
	 */
	public String TicketXml(String ticketname,List<LinkedHashMap<String,Object>> report){
		// ExpandedRowCount must cover the header row plus one row per record: 3 maps give "4", and
		// an empty list gives "1", which is a sheet with only the header.
		String rows = String.valueOf(report.size() + 1);
		// The workbook opening must come first because everything below is appended inside it;
		// ticketname is placed as given into the Worksheet name attribute.
		String rowstr = BuidExcelWorkbook("示例公司");
		// Seven Column elements of width 100 match ExpandedColumnCount 7 and the seven cells
		// written in each row below.
		rowstr += " <Worksheet ss:Name=\"" + ticketname + "\">\r\n <Table ss:ExpandedColumnCount=\"7\" ss:ExpandedRowCount=\"" + rows + "\" x:FullColumns=\"1\"\r\n"
		        + "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n";

		// The header cells fix the column meaning, so the loop must append cells in the same
		// order: issue time, guide, member, issued count, issued amount, used count and used
		// amount.
		rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发放时间</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">导购员 </Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发放张数</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发放金额</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">使用张数</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">使用金额</Data></Cell>\r\n"
		        + " </Row>\r\n";
		// Each map becomes one row built from GetTime, Name, VIP, SendQty, SendMoney, UsedQty and
		// UsedMoney; any null value yields an empty cell instead of an exception.
		for (LinkedHashMap<String, Object> od : report) {
			// The time text drops "<br/> " and turns the remaining space into "T", so "d t" is
			// written as "dTt". A null time writes a self-closing s24 cell with no Data. Name and
			// VIP sit in CDATA, so characters such as < and & stay literal. The four counts and
			// amounts are Number cells, empty when null.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
			        + " <Cell ss:StyleID=\"s24\"" + (od.get("GetTime") == null ? "/>" : "><Data ss:Type=\"DateTime\">" + od.get("GetTime").toString().replace("<br/> ", "").replace(" ","T") + "</Data></Cell>")
			        + "\r\n"
			        + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("Name") == null ? "" : od.get("Name").toString()) + "]]></Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("VIP") == null ? "" : od.get("VIP").toString()) + "]]></Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" + (od.get("SendQty") == null ? "" : od.get("SendQty").toString()) + "</Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("SendMoney") == null ? "" : od.get("SendMoney").toString()) + "</Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" + (od.get("UsedQty") == null ? "" : od.get("UsedQty").toString()) + "</Data></Cell>\r\n"
			        + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("UsedMoney") == null ? "" : od.get("UsedMoney").toString()) + "</Data></Cell>\r\n"
			        + " </Row>\r\n";
		}

		// The worksheet closing is appended before the workbook closing, reversing the opening
		// order.
		rowstr += WorkSheetBottomXML();
		rowstr += WorkBookBottomXML();
		return rowstr;
	}
	
	/**
	 *  导出会员优惠券
	 */
	public String VipTicketXml(List<LinkedHashMap<String,Object>> report){
		String rows = String.valueOf(report.size() + 1);
		String rowstr = BuidExcelWorkbook("示例公司");
		// The sheet name is fixed here, so no name parameter is needed; eleven Column elements
		// match ExpandedColumnCount 11.
		rowstr += " <Worksheet ss:Name=\"优惠券核销记录 \">\r\n <Table ss:ExpandedColumnCount=\"11\" ss:ExpandedRowCount=\"" + rows + "\" x:FullColumns=\"1\"\r\n"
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
		        + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n";

		// Eleven header cells: date, order number, coupon, coupon number, face value, member,
		// mobile, store, guide, actual sales and offset amount. Each data row must follow this
		// order.
		rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">日期</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单号 </Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">优惠券 </Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">券号</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">面额</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">手机</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">门店</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">导购</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">实销金额</Data></Cell>\r\n"
		        + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">抵用金额</Data></Cell>\r\n"
		        + " </Row>\r\n";
		// UseTime feeds the date cell with the same "<br/> " removal and space-to-T change as
		// TicketXml.
		for (LinkedHashMap<String, Object> od : report) {
			// For Parvalue, AllotSales and CashPaper the Data type depends on the value: null
			// gives an empty String cell, and otherwise a Number cell is written. For example,
			// Parvalue 50 yields <Data ss:Type="Number">50</Data>. The quote marks around the type
			// live inside each branch, so both branches must keep them.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
			        + " <Cell ss:StyleID=\"s24\"" + (od.get("UseTime") == null ? "/>" : "><Data ss:Type=\"DateTime\">" + od.get("UseTime").toString().replace("<br/> ", "").replace(" ","T") + "</Data></Cell>")
					+ "\r\n"
					+ " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"String\">" + (od.get("OrderNo") == null ? "" : od.get("OrderNo").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("TicketName") == null ? "" : od.get("TicketName").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("TicketNo") == null ? "" : od.get("TicketNo").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s27\"><Data ss:Type="+ (od.get("Parvalue") == null ? "\"String\">" : "\"Number\">"+od.get("Parvalue").toString()) +"</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("VIP") == null ? "" : od.get("VIP").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("MobilePhone") == null ? "" : od.get("MobilePhone").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Department")== null ? "" : od.get("Department").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Name")== null ? "" : od.get("Name").toString()) + "</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type="+ (od.get("AllotSales") == null ? "\"String\">" : "\"Number\">"+od.get("AllotSales").toString()) +"</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type="+ (od.get("CashPaper") == null ? "\"String\">" : "\"Number\">"+od.get("CashPaper").toString()) +"</Data></Cell>\r\n"
			        + " </Row>\r\n";
		}

		rowstr += WorkSheetBottomXML();
		rowstr += WorkBookBottomXML();
		return rowstr;
	}
}
