/*
 * Builds a one-sheet SpreadsheetML workbook string listing members, with one row per map in
 * viplist and 18 fixed columns read by key name. The inherited ExcelUtil helpers supply the text
 * before the sheet and after its rows, called in the order workbook start, sheet, sheet bottom,
 * workbook bottom. A missing or null key gives empty cell text, and the two flag columns are
 * turned into 是 or 否 rather than copied.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Declares no fields, so it holds no state of its own and only adds the member-list layout on top
 * of ExcelUtil.
 */
public class XmlSearchVipListFile extends ExcelUtil {

	/**
	 * viplist must not be null because size() is called first. An empty list yields a sheet with
	 * just the header row, and the rows appear in list order.
	 */
	public String viplistXml(List<LinkedHashMap<String, Object>> viplist) {
		String rows="";
		// ExpandedRowCount counts the header plus the data rows: 10 members give "11".
		rows=String.valueOf(viplist.size()+1);
		// ExpandedColumnCount, the Column elements and the header cells each number 18. Columns 12
		// to 15, the four date columns, are 120 wide and the rest are 80. When a column changes,
		// keep these, the widths and the data row in step.
		String rowstr=BuidExcelWorkbook("示例公司")
				+" <Worksheet ss:Name=\"会员列表\">\r\n" 
				+" <Table ss:ExpandedColumnCount=\"18\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"
				+"  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
				+" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">编号</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">姓名</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">手机号</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分类</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">是否关注</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">48小时内</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">省份</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">城市</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">门店</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">储值</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">积分</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">注册日期</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">有效日期</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">生日</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">最近消费</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">累计消费次数</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">累计消费金额</Data></Cell>\r\n"
				+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">累计消费均价</Data></Cell>\r\n"
				+" </Row>\r\n";
		// Each member becomes one 18-cell row, in the same column order as the header.
		for(LinkedHashMap<String, Object> od:viplist){//循环
			// Attention and Interaction print 是 only when their trimmed text equals "1": " 1 "
			// gives 是, while null, "0" or "true" give 否. Deposit, points, purchase count, amount
			// and average price are typed Number but are wrapped in CDATA like the text cells.
			// BeginDate1 fills 注册日期 and LastPurchasedDate1 fills 最近消费. The dates are copied as
			// String text, with no 'T' rewrite like the one used for DateTime cells.
			rowstr+=" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Code")==null?"":od.get("Code").toString())+"</Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("VIP")==null?"":od.get("VIP").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("MobilePhone")==null?"":od.get("MobilePhone").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("VIPType")==null?"":od.get("VIPType").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Attention")!=null&&"1".equals(od.get("Attention").toString().trim())?"是":"否")+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Interaction")!=null&&"1".equals(od.get("Interaction").toString().trim())?"是":"否")+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Province")==null?"":od.get("Province").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("City")==null?"":od.get("City").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Department")==null?"":od.get("Department").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\"><![CDATA["+(od.get("UsableDepositAmount")==null?"":od.get("UsableDepositAmount").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\"><![CDATA["+(od.get("UsablePoint")==null?"":od.get("UsablePoint").toString())+"]]></Data></Cell>\r\n"
					
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("BeginDate1")==null?"":od.get("BeginDate1").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("EndDate")==null?"":od.get("EndDate").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("BirthDay")==null?"":od.get("BirthDay").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("LastPurchasedDate1")==null?"":od.get("LastPurchasedDate1").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\"><![CDATA["+(od.get("BuyTimes")==null?"":od.get("BuyTimes").toString())+"]]></Data></Cell>\r\n"
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\"><![CDATA["+(od.get("PurchasedAmount")==null?"":od.get("PurchasedAmount").toString())+"]]></Data></Cell>\r\n" 
					+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"Number\"><![CDATA["+(od.get("BuyPrice")==null?"":od.get("BuyPrice").toString())+"]]></Data></Cell>\r\n"
					+" </Row>\r\n";
		}
		// Closes the single sheet and then the workbook, since no further sheet follows.
		rowstr+=WorkSheetBottomXML()+WorkBookBottomXML();
		
		// The whole document is returned as one in-memory string for the caller to write out.
		return rowstr;
	}

	
	
}
