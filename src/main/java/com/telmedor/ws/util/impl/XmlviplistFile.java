/*
 * Builds a member list export as one SpreadsheetML workbook string by adding to the ExcelUtil
 * helpers. viplistXml first takes the workbook opening from BuidExcelWorkbook, then adds a
 * worksheet, a table, the column widths and a header row. It then adds one data row per map in the
 * input list, and last appends the worksheet and workbook closing parts from WorkSheetBottomXML
 * and WorkBookBottomXML. That order is required, since each piece closes elements the earlier ones
 * opened. The method keeps no state between calls; every call builds its text from scratch.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Inherits the workbook prologue and closing helpers, so this class only has to supply the
 * worksheet body for the member list.
 */
public class XmlviplistFile extends ExcelUtil{
	
	public XmlviplistFile(){
	}

	/**
	 * Builds an Excel XML (SpreadsheetML) workbook with one header row and one row per member.
	 * @param viplist member records keyed by column name
	 * @return the workbook XML
	 */
	public String viplistXml(List<LinkedHashMap<String, Object>> viplist){
	
		// The declared row count is the number of members plus one for the header row. For
		// example, three maps give "4", and an empty list gives "1", which yields a sheet with
		// only the header. A null list fails here with a NullPointerException before any XML is
		// built.
		String rows=String.valueOf(viplist.size()+1);
		// The sheet has 33 columns, and that count appears in three places that must agree:
		// ExpandedColumnCount, the 33 Column width entries, and the 33 header cells below. Every
		// data row in the loop also emits exactly 33 cells, in the same order as the headers.
		// Adding, removing or reordering a column therefore means editing the count, a Column
		// entry, a header cell and the matching cell in the row template together. Otherwise
		// values land under the wrong heading, or the spreadsheet rejects the row count.
		String rowstr=BuidExcelWorkbook("示例公司")
		+" <Worksheet ss:Name=\"会员列表\">\r\n"
		+" <Table ss:ExpandedColumnCount=\"33\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"
		+"  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"70\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"60\"/>\r\n"
		+" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员编号</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员分类</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员姓名</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">性别</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">生日</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">省份</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">城市</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">昵称</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">手机</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">注册日期</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">电子邮件</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">可用积分</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">账户余额</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">所属门店</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员标签</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品标签</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分组标签</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">服装码</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">鞋码</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">身高</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">体重</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">胸围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">腰围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">臀围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">肩宽</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">上臂围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">大腿围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">胸底围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">脚长</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">脚宽</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">脚掌围</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">是否关注</Data></Cell>\r\n"
		+" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">是否注册</Data></Cell>\r\n"
		+" </Row>\r\n";

		
		// Each map becomes one row, and its values are looked up by exact, case-sensitive key,
		// such as "Code", "viplabel" or "rigirstion". A key that is absent or mapped to null
		// produces an empty cell rather than an error, so extra keys in the map are simply
		// ignored. The LinkedHashMap's own key order plays no part, because the column order is
		// fixed by the sequence of get calls.
		for (LinkedHashMap<String, Object> od : viplist) {
			// Most text columns are wrapped in CDATA, so characters such as < or & in names,
			// addresses or labels reach the XML without escaping; the Code cell is written without
			// that wrapper. The BirthDay and BeginDate cells are handled differently. When the
			// value is null they become a self-closing Cell with no Data. Otherwise the value is
			// turned into a DateTime by removing "<br/> " and replacing each space with "T", so a
			// value in the form yyyy-MM-dd HH:mm:ss becomes yyyy-MM-ddTHH:mm:ss. UsablePoint and
			// UsableDepositAmount are typed Number and use style s25, so the spreadsheet treats
			// them as numeric. Every other measurement column, such as Height or Weight, is typed
			// String, even though it may hold digits.
			rowstr+=" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("Code")==null?"":od.get("Code").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("VIPType")==null?"":od.get("VIPType").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("VIP")==null?"":od.get("VIP").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Sex")==null?"":od.get("Sex").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s29\""+( (od.get("BirthDay")==null)?"/>":("><Data ss:Type=\"DateTime\">"+ od.get("BirthDay").toString().replace("<br/> ", "").replace(" ", "T")+"</Data></Cell>"))+"\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Province")==null?"":od.get("Province").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("City")==null?"":od.get("City").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("LineNickname")==null?"":od.get("LineNickname").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("MobilePhone")==null?"":od.get("MobilePhone").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s24\"" +( (od.get("BeginDate")==null)?"/>":("><Data ss:Type=\"DateTime\">"+ od.get("BeginDate").toString().replace("<br/> ", "").replace(" ", "T")+"</Data></Cell>"))+"\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("EMail")==null?"":od.get("EMail").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">"+(od.get("UsablePoint")==null?"":od.get("UsablePoint").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">"+(od.get("UsableDepositAmount")==null?"":od.get("UsableDepositAmount").toString())+"</Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Department")==null?"":od.get("Department").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("viplabel")==null?"":od.get("viplabel").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("goodslabel")==null?"":od.get("goodslabel").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("grouplabel")==null?"":od.get("grouplabel").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("ClothingSize")==null?"":od.get("ClothingSize").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("ShoesSize")==null?"":od.get("ShoesSize").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Height")==null?"":od.get("Height").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Weight")==null?"":od.get("Weight").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Bust")==null?"":od.get("Bust").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Waistline")==null?"":od.get("Waistline").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Hips")==null?"":od.get("Hips").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Shoulder")==null?"":od.get("Shoulder").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("UpArmsize")==null?"":od.get("UpArmsize").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Legsize")==null?"":od.get("Legsize").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("BottomBust")==null?"":od.get("BottomBust").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("FootLen")==null?"":od.get("FootLen").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("FootWidth")==null?"":od.get("FootWidth").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("FootCycle")==null?"":od.get("FootCycle").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Attention")==null?"":od.get("Attention").toString())+"]]></Data></Cell>\r\n"
			+" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("rigirstion")==null?"":od.get("rigirstion").toString())+"]]></Data></Cell>\r\n"
			+" </Row>\r\n";
		}
		// The closing fragments must be appended only after the last data row, since they end the
		// Table, Worksheet and Workbook elements opened above.
		rowstr+=WorkSheetBottomXML()+WorkBookBottomXML();
		return rowstr;
	}
	
	
	
}
