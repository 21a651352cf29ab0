/*
 * Produces an Excel 2003 XML spreadsheet of distributors as a single string, one row per map
 * across eight columns. The columns are names, store, sales and rebate totals, status, and two
 * timestamps. GetDistributeXml combines the inherited workbook header, a fixed label row, the data
 * rows, and the inherited worksheet and workbook closing fragments.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlDistributeFile extends ExcelUtil {

	public String GetDistributeXml(List<LinkedHashMap<String, Object>> distributes){
		// ExpandedRowCount is the label row plus one per distributor, matching the rows the loop
		// writes.
		String rows = String.valueOf(distributes.size() + 1);

		String rowstr = BuidExcelWorkbook("演示公司")
				+ " <Worksheet ss:Name=\"分销商信息\">\r\n"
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
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">上级分销商</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">所属门店</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销总额</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">累计分成</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">申请时间</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">审核时间</Data></Cell>\r\n"
				+ " </Row>\r\n";

		for (LinkedHashMap<String, Object> od : distributes) {
			// Created and Confirmed become DateTime data by removing any "<br/> " marker and then
			// replacing each remaining space with T. A value made of a date, a space, then a time
			// becomes date, T, time. A value that is blank after trimming gives an empty styled
			// cell, which still occupies its column. NickName gets the same marker removal, and
			// the two totals use style s27 with Number data.
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("NickName") == null ? "" : od.get("NickName").toString()).replace("<br/> ", "")+"]]></Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("RecommenderName") == null ? "" : od.get("RecommenderName").toString())+"]]></Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Department") == null ? "" : od.get("Department").toString())+"]]></Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("TotalSale") == null ? "" : od.get("TotalSale").toString())+"</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("TatalRebate") == null ? "" : od.get("TatalRebate").toString())+"</Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("StatusName") == null ? "" : od.get("StatusName").toString())+"]]></Data></Cell>\r\n"
					+ " <Cell ss:StyleID=\"s24\""+(od.get("Created").toString().trim().equals("") ? "/>":"><Data ss:Type=\"DateTime\">"+od.get("Created").toString().replace("<br/> ", "").replace(" ", "T")+"</Data></Cell>")+"\r\n"
					+ " <Cell ss:StyleID=\"s24\""+(od.get("Confirmed").toString().trim().equals("") ? "/>":"><Data ss:Type=\"DateTime\">"+od.get("Confirmed").toString().replace("<br/> ", "").replace(" ", "T")+"</Data></Cell>")+"\r\n"
					+ " </Row>\r\n";

		}

		// The closing fragments are appended only after the loop, so every distributor row lands
		// inside the table.
		rowstr = rowstr + WorkSheetBottomXML() + WorkBookBottomXML();

		return rowstr;
	}
}
