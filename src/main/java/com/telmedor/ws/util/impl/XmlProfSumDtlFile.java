/*
 * Builds a SpreadsheetML workbook string with one eight-column sheet of per-order commission
 * details. The last two columns hold the rate and amount of one kind of share, and status picks
 * which one. OrderXml writes the inherited head, the column widths and a fixed header row. Each
 * map then becomes a row: six common cells, followed by the rate and amount pair that status
 * selects. The inherited worksheet and workbook closing text ends the string. The header labels
 * stay the same for every status; only the keys read for the last two cells change.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class XmlProfSumDtlFile extends ExcelUtil {
    /**
     * status must not be null, since equals is called on it for every row. The values "s1" to "s7"
     * each select one pair of keys, and any other value selects the Rec_Return keys.
     */
    public String OrderXml(List<LinkedHashMap<String, Object>> orders, String status) {
        String rows = "";
        // The count is the header row plus one per map, so five orders give ExpandedRowCount "6".
        rows = String.valueOf(orders.size()+1);
        String rowstr = "";
        rowstr += this.BuidExcelWorkbook("示例科技");
        rowstr += " <Worksheet ss:Name=\"订单分成统计明细\">\r\n" +
                " <Table ss:ExpandedColumnCount=\"8\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //下单时间
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //订单号
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +//商品编号
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //数量
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //单价
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //实收
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //分成比例
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" + //分成金额
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">下单时间 </Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">数量</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">实收金额</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成比例</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分成金额</Data></Cell>\r\n" +
                " </Row>\r\n";
        for (LinkedHashMap<String, Object> od : orders) {
            // The date cell is self-closed when Date is null. Otherwise its spaces become "T" for
            // the DateTime type; unlike XmlProfFile, no "<br/> " text is removed here.
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s24\"" + (od.get("Date") == null ? "/>" : "><Data ss:Type=\"DateTime\">" + od.get("Date").toString().replace(" ", "T") + "</Data></Cell>") +
                    "\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("No") == null ? "" : escape(od.get("No").toString()));
            rowstr += "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Code") == null ? "" : escape(od.get("Code").toString()));
            // Quantity is written into a String-typed cell, using its toString as is.
            rowstr += "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" + (od.get("Quantity") == null ? "" : od.get("Quantity").toString());
            rowstr += "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("UnitPrice") == null ? "" : od.get("UnitPrice").toString());
            rowstr += "</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("AllotSales") == null ? "" : od.get("AllotSales").toString());
            // Every branch below writes the whole rate cell but leaves the amount cell's Data
            // element open. The shared text after the chain closes it, so every branch must end
            // the same way.
            rowstr += "</Data></Cell>\r\n";
            //如果是不同的分成，则要分别对应取值，不能直接取DistributerRate,DistributerAmt之类
            if (status.equals("s1")) {
                // Float.valueOf returns a float, which is widened to double for the division by
                // 100.0. A rate of "15" gives 0.15 and "12.5" gives 0.125. Non-numeric text throws
                // NumberFormatException and stops the export, while null gives an empty Number
                // cell.
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("OwnerRate") == null ? "" : String.valueOf(Float.valueOf(od.get("OwnerRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("OwnerAmt") == null ? "" : od.get("OwnerAmt").toString());
            }
            else if (status.equals("s2")) {
                // Same two-cell pattern, using the BusinessDeptRate and BusinessDeptAmt keys.
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("BusinessDeptRate") == null ? "" : String.valueOf(Float.valueOf(od.get("BusinessDeptRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("BusinessDeptAmt") == null ? "" : od.get("BusinessDeptAmt").toString());
            }
            else if (status.equals("s3")) {
                // Same pattern, using the EmployeeRate and EmployeeAmt keys.
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("EmployeeRate") == null ? "" : String.valueOf(Float.valueOf(od.get("EmployeeRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("EmployeeAmt") == null ? "" : od.get("EmployeeAmt").toString());
            }
            else if (status.equals("s4")) {
                // The amount key here is Profit, without the Amt suffix used by the other
                // branches.
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("ProfitRate") == null ? "" : String.valueOf(Float.valueOf(od.get("ProfitRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("Profit") == null ? "" : od.get("Profit").toString());
            }
            else if (status.equals("s5")) {
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("GuideRate") == null ? "" : String.valueOf(Float.valueOf(od.get("GuideRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("GuideAmt") == null ? "" : od.get("GuideAmt").toString());
            }

            else if (status.equals("s6")) {
                // Reads the same DistributerRate and DistributerAmt keys as XmlProfFile. However,
                // the rate is converted by float division here rather than by BigDecimal.
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("DistributerRate") == null ? "" : String.valueOf(Float.valueOf(od.get("DistributerRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("DistributerAmt") == null ? "" : od.get("DistributerAmt").toString());
            }
            //上级分销商佣金
            else if (status.equals("s7")) {
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("ParentDistributerRate") == null ? "" : String.valueOf(Float.valueOf(od.get("ParentDistributerRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("ParentDistributerAmt") == null ? "" : od.get("ParentDistributerAmt").toString());
            }
            //推荐人佣金
            else {
                rowstr += " <Cell ss:StyleID=\"s28\"><Data ss:Type=\"Number\">" + (od.get("Rec_ReturnRate") == null ? "" : String.valueOf(Float.valueOf(od.get("Rec_ReturnRate").toString()) / 100.0));
                rowstr += "</Data></Cell>\r\n" +
                        " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" + (od.get("Rec_ReturnAmt") == null ? "" : od.get("Rec_ReturnAmt").toString());
            }

            // Closes the amount cell left open by whichever branch ran, then closes the row.
            rowstr += "</Data></Cell>\r\n" +
                    " </Row>\r\n";

        }
        // For an empty list, the closing text follows the header row directly.
        rowstr += this.WorkSheetBottomXML() + this.WorkBookBottomXML();
        return rowstr;
    }
}
