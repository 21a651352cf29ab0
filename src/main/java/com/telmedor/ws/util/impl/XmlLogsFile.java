/*
 * Builds a SpreadsheetML-style workbook as one string: a six-column log sheet with a styled header
 * row and one row per record map, placed between opening markup from the inherited
 * BuidExcelWorkbook and closing markup from two other inherited methods.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlLogsFile extends ExcelUtil{
	
	/*
	**生成XML格式
	 */
	public String logsXml(List<LinkedHashMap<String, Object>> list1) {
		// ExpandedRowCount counts the header plus one row per record, so 3 records give "4" and an
		// empty list gives "1"; a null list throws here.
		String rows=String.valueOf(list1.size() + 1);
		// The six Column widths, the six header cells and the six cells written per record must
		// stay in step with ExpandedColumnCount="6".
		String rowstr= BuidExcelWorkbook("星辰示例")+
				" <Worksheet ss:Name=\"系统日志\">\r\n"+
				" <Table ss:ExpandedColumnCount=\"6\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n"+
				"  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n"+
				" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"110\"/>\r\n"+
				" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"70\"/>\r\n"+
				" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"+
				" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"+
				" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n"+
				" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"600\"/>\r\n"+
				" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"+
				" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">时间</Data></Cell>\r\n"+
				" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">用户编号</Data></Cell>\r\n"+				
				" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">用户姓名</Data></Cell>\r\n"+
				" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">来源</Data></Cell>\r\n"+
				" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">操作</Data></Cell>\r\n"+
				" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">备注</Data></Cell>\r\n"+
				" </Row>\r\n";		
		// Cells are read from the map keys LogDate, UserNo, UserName, Poperating, Operating and
		// OperContent; a missing or null value gives an empty cell. LogDate drops "<br/> " and
		// then turns every space into "T", so "D H" becomes "DTH" for the DateTime type, and it is
		// written without CDATA.
		for (LinkedHashMap<String, Object> od : list1) {
			// "]]>" inside a value is split so it cannot close the CDATA section
			rowstr=rowstr+ " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n"+
					" <Cell ss:StyleID=\"s24\""+(od.get("LogDate")==null?"/>":
						"><Data ss:Type=\"DateTime\">"+od.get("LogDate").toString().replace("<br/> ", "").replace(" ", "T")+"</Data></Cell>")+"\r\n"+
					" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("UserNo")==null?"":od.get("UserNo").toString().replace("]]>", "]]]]><![CDATA[>"))+"]]></Data></Cell>\r\n"+
					" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("UserName")==null?"":od.get("UserName").toString().replace("]]>", "]]]]><![CDATA[>"))+"]]></Data></Cell>\r\n"+
					" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Poperating")==null?"":od.get("Poperating").toString().replace("]]>", "]]]]><![CDATA[>"))+"]]></Data></Cell>\r\n"+
					" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Operating")==null?"":od.get("Operating").toString().replace("]]>", "]]]]><![CDATA[>"))+"]]></Data></Cell>\r\n"+
					" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("OperContent")==null?"":od.get("OperContent").toString().replace("]]>", "]]]]><![CDATA[>"))+"]]></Data></Cell>\r\n"+				
					" </Row>\r\n";
		}
		// Closing markup is appended only after the loop so that it follows every data row.
		rowstr=rowstr+WorkSheetBottomXML()+ WorkBookBottomXML();
		return rowstr;
    }

}
