/*
 * Builds a SpreadsheetML workbook string for repair orders with two worksheets: a repair list with
 * one row per map in repair, and a repair detail sheet with one row per map in repairdtl. It
 * follows the same sequence as the refund export: the inherited BuidExcelWorkbook opening, the
 * list header and rows, WorkSheetBottomXML, the detail header and rows, then WorkSheetBottomXML
 * and WorkBookBottomXML. Cells are read by exact, case-sensitive keys such as "Createdate" and
 * "VIP", which differ in case from the refund export's keys, so the row maps must use these
 * spellings.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlRepairFile extends ExcelUtil{
    /**
     * Passing null for either list throws NullPointerException at its size() call. An empty list
     * gives a sheet with only its header row.
     */
    public String repairXml(List<LinkedHashMap<String, Object>> repair, List<LinkedHashMap<String, Object>> repairdtl){
        // Counts the header plus one row per repair, so 2 repairs give "3". This must change
        // together with the rows the loop emits.
        String rows=String.valueOf(repair.size() + 1 );
        // Nine columns, nine widths and nine header cells line up. The headers are repair number,
        // request time, member, repair store, repair amount, repair reason, repair logistics,
        // order number and status.
        String rowstr = BuidExcelWorkbook("示例公司")+" <Worksheet ss:Name=\"维修单列表\">\r\n" +
                " <Table ss:ExpandedColumnCount=\"9\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"121.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"68.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"69\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"120\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"121.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"70.5\"/>\r\n" +
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修单号 </Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">申请时间 </Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修门店</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修金额</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修原因</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修物流</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n" +
                " </Row>\r\n";
        for (LinkedHashMap<String, Object> od : repair) {
            // Member and phone share one cell joined by a space, as do PostName and PostNo. A null
            // part becomes empty but the space stays, so VIP "A" with no phone gives "A ", and two
            // nulls give " ". Createdate gets the same space-to-"T" change for its DateTime cell.
            // Fee and repairstatus sit outside CDATA as String, so they must hold no < or &.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("RepairNo") == null ? "" : od.get("RepairNo").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s24\""+(od.get("Createdate") == null ? "/>" : "><Data ss:Type=\"DateTime\">"+od.get("Createdate").toString().replace(" ","T")+"</Data></Cell>") +
                    "\r\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("VIP") == null ? "" : od.get("VIP").toString())+" "+(od.get("VipPhone") == null ? "" : od.get("VipPhone").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("Department") == null ? "" : od.get("Department").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Fee")  == null ? "" : od.get("Fee") .toString()) + "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("Reason") == null ? "" : od.get("Reason").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("PostName") == null ? "" : od.get("PostName").toString())+" " +(od.get("PostNo") == null ? "" : od.get("PostNo").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" + (od.get("No") == null ? "" : od.get("No").toString()) + "]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("repairstatus") == null ? "" : od.get("repairstatus").toString()) + "</Data></Cell>\r\n" +
                    " </Row>\r\n";
        }
        // Closes the list sheet.
        rowstr +=WorkSheetBottomXML();
        // The detail table's row count is worked out from repairdtl in the same way.
        rows=String.valueOf(repairdtl.size() + 1 );
        // Seven columns are declared with six widths, so the seventh (repair amount) uses the
        // DefaultColumnWidth of 54. The headers are repair number, item code, color, size,
        // quantity, repair unit price and repair amount.
        rowstr+= " <Worksheet ss:Name=\"维修单明细\">\r\n <Table ss:ExpandedColumnCount=\"7\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"104.25\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"88\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"102\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"57\"/>\r\n" +
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修单号 </Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">颜色</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">尺码</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修单价</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">维修金额</Data></Cell>\r\n" +
                " </Row>\r\n";
        // In detail maps the key Fee fills the repair unit price, while in list maps Fee fills the
        // repair amount. Quantity, Fee and Amount are Number cells whose text must read as a
        // number, and a null gives an empty s27 cell.
        for (LinkedHashMap<String, Object> od : repairdtl) {
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("RepairNo") == null ? "":od.get("RepairNo").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Code") == null ? "" : od.get("Code").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Color") == null ? "" : od.get("Color").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Size") == null ? "" : od.get("Size").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s27\""+(od.get("Quantity") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Quantity").toString()+"</Data></Cell>")+"\r\n" +
                    " <Cell ss:StyleID=\"s27\""+(od.get("Fee") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Fee").toString()+"</Data></Cell>")+"\r\n" +
                    " <Cell ss:StyleID=\"s27\""+(od.get("Amount") == null ? "/>" : "><Data ss:Type=\"Number\">"+od.get("Amount").toString()+"</Data></Cell>")+"\r\n" +
                    " </Row>\r\n";
        }
        // Closes the detail sheet and then the workbook, in the nesting order opened above.
        rowstr +=WorkSheetBottomXML()+WorkBookBottomXML();
        return rowstr ;
    }
}
