/*
 * Builds one Excel XML spreadsheet string listing order share details: two header rows, then one
 * row per record in profs. Six fixed columns (order time, order number and four goods columns) are
 * always written, and each recognised flag in status adds a three-column group of party name,
 * share rate and share amount to both header rows and every data row. Headers and data walk the
 * same status array in the same order, so each group's labels sit above its own cells. The
 * workbook prefix, text escaping and closing fragments come from inherited ExcelUtil helpers.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Declares no fields of its own, so ProfXml's output depends on its arguments and the inherited
 * helpers.
 */
public class XmlOrderProfFile extends ExcelUtil{
	/**
	 * profs supplies one map per data row, and status picks and orders the share groups. Only s1
	 * to s9 are recognised, and any other string adds nothing. With status {"s3","s1"}, the
	 * order-guide group comes before the member-store group. Empty profs yields only the two
	 * header rows. A null profs, a null status or a null element in status throws
	 * NullPointerException.
	 */
	public String ProfXml(List<LinkedHashMap<String, Object>> profs,String[] status)

	{
		// ExpandedRowCount has to cover every row written: two header rows plus one per record, so
		// 10 records give 12.
		String rows = String.valueOf(profs.size()+2);
		// The declared column count of 33 is the six fixed columns plus three for each of the nine
		// flags. Widths are set only for columns 1 to 3, 6, 7 and 11, and the rest take the
		// default of 54. Order time and order number use MergeDown=1 to span both header rows, and
		// the goods label spans four columns through MergeAcross=3.
		String rowstr = BuidExcelWorkbook("示例公司")
				+" <Worksheet ss:Name=\"订单分成明细\">\r\n"
				+" <Table ss:ExpandedColumnCount=\"33\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n "
				+" x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"130\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"130\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"
				+" <Column ss:Index=\"6\" ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"75\"/>\r\n"
				+" <Column ss:Index=\"11\" ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"110\"/>\r\n"
				+"<Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
				+"<Cell ss:MergeDown=\"1\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">下单时间 </Data></Cell>\r\n"
				+"<Cell ss:MergeDown=\"1\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n"
				+"<Cell ss:MergeAcross=\"3\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品</Data></Cell>\r\n";
		// First header row: each recognised flag adds one label merged across three columns
		// (MergeAcross=2), above its name, rate and amount cells. A flag repeated in status
		// repeats its group, since nothing removes duplicates.
		for (String flag : status) {
			if (flag.equals("s1")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员所属门店</Data></Cell>\r\n";
			}
			if (flag.equals("s2")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">接单部门</Data></Cell>\r\n";
			}
			if (flag.equals("s3")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单导购员</Data></Cell>\r\n";
			}
			if (flag.equals("s4")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商</Data></Cell>\r\n";
			}
			if (flag.equals("s5")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">上级分销商</Data></Cell>\r\n";
			}
			if (flag.equals("s6")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货仓库</Data></Cell>\r\n";
			}
			if (flag.equals("s7")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购员</Data></Cell>\r\n";
			}
			if (flag.equals("s8")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员推荐人</Data></Cell>\r\n";
			}
			if (flag.equals("s9")) {
				rowstr += "<Cell ss:MergeAcross=\"2\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商所属门店</Data></Cell>\r\n";
			}
		}
		// The second header row starts at ss:Index=3 because columns 1 and 2 are already taken by
		// the merged cells above. Its four labels fill the span under the goods heading.
		rowstr +="</Row>\r\n"
				+ " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
				+ " <Cell ss:Index=\"3\" ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n"
				+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">实收金额</Data></Cell>\r\n";
		// Second header row: the same status walk emits each group's three sub-labels, so every
		// group lands in the same columns as its first-row label.
		for (String flag : status) {
			if (flag.equals("s1")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员所属门店</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s2")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">接单部门</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s3")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单导购员</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s4")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s5")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">上级分销商</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s6")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货仓库</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s7")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购员</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s8")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员推荐人</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
			if (flag.equals("s9")) {
				rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商所属门店</Data></Cell>\r\n"
						+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n"
						+ " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n";
			}
		}
		// Ends the header, so every later Row holds one record.
		rowstr +=" </Row>\r\n";
		// A key missing from a record (get returns null) still writes a cell, either self-closing
		// or with an empty Data element, so later cells keep their column positions. For Date,
		// every space in its toString text is replaced by T to form DateTime text, so a value
		// shaped "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ss". No, Code and party names
		// pass through the inherited escape. Quantity, UnitPrice, AllotSales, rates and amounts
		// are written without it.
		for (LinkedHashMap<String, Object> od : profs) {
			rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
					+ " <Cell ss:StyleID=\"s24\""
					+ (od.get("Date") == null ? "/>" : ("><Data ss:Type=\"DateTime\">"
							+ od.get("Date").toString().replace(" ", "T")
							+ "</Data></Cell>"))
					+ "\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"
					+ (od.get("No") == null ? "" : escape(od.get("No").toString()))
					+ "</Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Code") == null ? "" : escape(od.get("Code").toString())) + "</Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Quantity") == null ? "" : od.get("Quantity").toString()) + "</Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("UnitPrice") == null ? "" : od.get("UnitPrice").toString()) + "</Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("AllotSales") == null ? "" : od.get("AllotSales").toString()) + "</Data></Cell>\r\n";
			// rates are stored as percentages; the sheet shows them as fractions
			for (String flag : status) {
				// The rate is parsed with Double.parseDouble, so a non-numeric value throws
				// NumberFormatException. It is then shifted two decimal places as a BigDecimal, so a
				// stored "12.3" prints as a clean 0.123. "50" becomes 0.5.
				if (flag.equals("s1")) {
					// Each group writes an escaped name key, a rate key run through rateFraction,
					// and an amount key written as is. The null test comes before rateFraction
					// because that method calls toString on its argument. The order of these
					// blocks has no effect on the output, since the outer walk over status fixes
					// the column order.
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("Department") == null ? "" : escape(od.get("Department").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("OwnerRate") == null ? "" : rateFraction(od.get("OwnerRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("OwnerAmt") == null ? "" : od.get("OwnerAmt").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s2")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("BusinessDept") == null ? "" : escape(od.get("BusinessDept").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("BusinessDeptRate") == null ? "" : rateFraction(od.get("BusinessDeptRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("BusinessDeptAmt") == null ? "" : od.get("BusinessDeptAmt").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s3")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("Name") == null ? "" : escape(od.get("Name").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("EmployeeRate") == null ? "" : rateFraction(od.get("EmployeeRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("EmployeeAmt") == null ? "" : od.get("EmployeeAmt").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s4")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("Distributer") == null ? "" : escape(od.get("Distributer").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("DistributerRate") == null ? "" : rateFraction(od.get("DistributerRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("DistributerAmt") == null ? "" : od.get("DistributerAmt").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s5")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("ParentDistributer") == null ? "" : escape(od.get("ParentDistributer").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("ParentDistributerRate") == null ? "" : rateFraction(od.get("ParentDistributerRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("ParentDistributerAmt") == null ? "" : od.get("ParentDistributerAmt").toString()) + "</Data></Cell>\r\n";
				}
				// s6 is the only group whose amount key, Profit, lacks the Amt suffix used by the
				// other eight.
				if (flag.equals("s6")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("ProfitDept") == null ? "" : escape(od.get("ProfitDept").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("ProfitRate") == null ? "" : rateFraction(od.get("ProfitRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("Profit") == null ? "" : od.get("Profit").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s7")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("VipGuide") == null ? "" : escape(od.get("VipGuide").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("GuideRate") == null ? "" : rateFraction(od.get("GuideRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("GuideAmt") == null ? "" : od.get("GuideAmt").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s8")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("RecommenderVIP") == null ? "" : escape(od.get("RecommenderVIP").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("Rec_ReturnRate") == null ? "" : rateFraction(od.get("Rec_ReturnRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("Rec_ReturnAmt") == null ? "" : od.get("Rec_ReturnAmt").toString()) + "</Data></Cell>\r\n";
				}
				if (flag.equals("s9")) {
					rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
							(od.get("DistribShop") == null ? "" : escape(od.get("DistribShop").toString())) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("DistribShopRate") == null ? "" : rateFraction(od.get("DistribShopRate"))) + "</Data></Cell>\r\n"
							+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("DistribShopAmt") == null ? "" : od.get("DistribShopAmt").toString()) + "</Data></Cell>\r\n";
				}
			}
			rowstr +=" </Row>\r\n";
		}
		// The worksheet fragment is appended before the workbook fragment so that the Worksheet
		// element opened with the header closes inside the workbook.
		rowstr += WorkSheetBottomXML();
		rowstr += WorkBookBottomXML();
		return rowstr;
	}

	/**
	 * BigDecimal.valueOf builds from the double's shortest decimal text, so 12.3 stays 12.3
	 * instead of its exact binary expansion. toPlainString keeps small results out of exponent
	 * form: a stored "0.00001" becomes 1.0E-5, moves to 1E-7 after stripping, and prints as
	 * 0.0000001. Text such as "NaN" or "Infinity" gets through parseDouble, but then
	 * BigDecimal.valueOf throws NumberFormatException.
	 */
	private static String rateFraction(Object v) {
		return BigDecimal.valueOf(Double.parseDouble(v.toString())).movePointLeft(2).stripTrailingZeros().toPlainString();
	}
}
