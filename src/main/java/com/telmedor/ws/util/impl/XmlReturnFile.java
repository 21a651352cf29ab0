/*
 * Builds one SpreadsheetML workbook as a single string with two worksheets: a list of return
 * orders filled from orders, and a sheet of return lines filled from orderdtls. Each input map
 * becomes one row, and its values are read by fixed key names. A key that is missing or maps to
 * null gives empty cell text instead of an error. The inherited ExcelUtil helpers supply the text
 * before the first sheet and after each sheet's rows, and the calls must come in this order:
 * workbook start, sheet one, sheet bottom, sheet two, sheet bottom, workbook bottom.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adds no fields, so it keeps no state beyond what ExcelUtil holds, and one instance can build any
 * number of exports.
 */
public class XmlReturnFile extends ExcelUtil {

	/**
	 * Returns the complete workbook text. Both lists are dereferenced, so a null list throws
	 * NullPointerException, while an empty list gives a sheet with only its header row. Rows
	 * follow the iteration order of each list, and the column order is fixed by the concatenation,
	 * not by the key order of the LinkedHashMap.
	 */
	public String returnXml(List<LinkedHashMap<String, Object>> orders, List<LinkedHashMap<String, Object>> orderdtls){
		String rows="";
		// ExpandedRowCount must equal the header row plus the data rows: three orders give "4",
		// and an empty list gives "1".
		rows=String.valueOf(orders.size()+1);
		// Starts with the inherited workbook prologue, then opens the first sheet with 14 Column
		// widths and a 14-cell header row, matching ExpandedColumnCount 14. Adding or removing a
		// column means changing all three together with the data row below.
		String rowstr=BuidExcelWorkbook("示例公司")
		+" <Worksheet ss:Name=\"退货单列表\">\r\n" 
		+" <Table ss:ExpandedColumnCount=\"14\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"
		+"  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"71.25\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"68.25\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"69\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"78.75\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"66\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"70.5\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102.75\"/>\r\n"
		+" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货单号 </Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">申请时间 </Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">金额</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">收货仓库</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">物流公司</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">物流单号</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货原因</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退微信</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退支付宝</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退余额</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退积分</Data></Cell>\r\n"
		+" </Row>\r\n";
		// Appends one row per order, and each row has exactly 14 cells so that it lines up with
		// the header.
		for(LinkedHashMap<String, Object> od:orders){//循环
			// CreateDate is the only cell whose Data element can be left out: a null value writes
			// a self-closing Cell. Otherwise every space becomes 'T', so text shaped "yyyy-MM-dd
			// HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ss" for the DateTime type. Vip and Resean go
			// into CDATA, so characters such as < or & in them stay literal text.
			rowstr+=" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("ReTurnNo")==null?"":od.get("ReTurnNo").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s24\""+(od.get("CreateDate")==null?"/>":("><Data ss:Type=\"DateTime\">"+od.get("CreateDate").toString().replace(" ", "T")+"</Data></Cell>"))+"\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Vip")==null?"":od.get("Vip").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("ReturnMoney")==null?"":od.get("ReturnMoney").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("No")==null?"":od.get("No").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Department")==null?"":od.get("Department").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("post_companyname")==null?"":od.get("post_companyname").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("post_no")==null?"":od.get("post_no").toString())+"</Data></Cell>\r\n"//仓库收货的物流单号
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Status")==null?"":od.get("Status").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s26\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Resean")==null?"":od.get("Resean").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("wxpay")==null?"":od.get("wxpay").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("alipay")==null?"":od.get("alipay").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("DepositAmount")==null?"":od.get("DepositAmount").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("ReturnPoint")==null?"":od.get("ReturnPoint").toString())+"</Data></Cell>\r\n"
			+" </Row>\r\n";
		}
		// The text returned here has to end the first Table and Worksheet, because the detail
		// Worksheet is opened right after it.
		rowstr+=WorkSheetBottomXML();
		// Recomputed for the detail sheet as its header plus one row per detail line, independent
		// of the order count.
		rows=String.valueOf(orderdtls.size()+1);
		// The detail sheet declares 8 columns and 8 header cells but only 7 Column elements, so
		// the eighth column (金额) falls back to DefaultColumnWidth 54.
		rowstr+=" <Worksheet ss:Name=\"退货单明细\">\r\n"
		+" <Table ss:ExpandedColumnCount=\"8\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"
		+"  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"88\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"57\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"95\"/>\r\n"
		+" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">退货单号 </Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">颜色</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">尺码</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">金额</Data></Cell>\r\n"
		+" </Row>\r\n";
		// Writes one row per detail line. Quantity, UnitPrice and Amount are typed Number with
		// style s27, while the return number, member, code, colour and size stay String.
		for(LinkedHashMap<String, Object> od:orderdtls){//循环
			// Vip, Color and Size use CDATA so that free text in them is kept literally. The other
			// values are inserted as their toString text.
			rowstr+=" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("ReTurnNo")==null?"":od.get("ReTurnNo").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Vip")==null?"":od.get("Vip").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Code")==null?"":od.get("Code").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Color")==null?"":od.get("Color").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Size")==null?"":od.get("Size").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("Quantity")==null?"":od.get("Quantity").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("UnitPrice")==null?"":od.get("UnitPrice").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">"+(od.get("Amount")==null?"":od.get("Amount").toString())+"</Data></Cell>\r\n"
			+" </Row>\r\n";
		}
		// Closes the detail sheet and then the workbook. The string is a complete document only
		// after both bottoms are appended.
		rowstr+=WorkSheetBottomXML()+WorkBookBottomXML();
		// The caller receives the whole file in memory as one string.
		return rowstr;
	}
	
}
