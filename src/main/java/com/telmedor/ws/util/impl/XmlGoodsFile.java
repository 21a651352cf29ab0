/*
 * Builds an Excel XML spreadsheet as one string, with two worksheets: one row per product (prices,
 * revenue-share percentages and view statistics), then one row per stock entry (colour, size,
 * quantity and price). BuidExcelWorkbook supplies the start of the document. WorkSheetBottomXML
 * and WorkBookBottomXML supply the closing parts, and the tables, columns, headers and cells are
 * written inline between them. The Boolean flag drops the same columns in three places: the column
 * definitions, the header row and every data row, so those three must stay aligned. Each cell
 * value is read from a map by a fixed key, and a null or absent value becomes an empty cell.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Extends ExcelUtil to reuse BuidExcelWorkbook, WorkSheetBottomXML and WorkBookBottomXML, and
 * declares no fields of its own.
 */
public class XmlGoodsFile extends ExcelUtil {

    /**
     * 获取导出商品及库存表格
     * @param goods 这批导出里所有商品的列表
     * @param stores 这批导出里所有商品的所有库存
     */
    public String GoodsXml(List<LinkedHashMap<String, Object>> goods,
                           List<LinkedHashMap<String, Object>> stores,
                           String color,
                           String size,
                           Boolean isSupplier) {
        // isSupplier 为 true 时不输出供应商列和分成比例列
        String rows = String.valueOf(goods.size() + 1);
        // Every later part is appended in output order, so the order of the statements below is
        // the order of the XML.
        String rowstr = BuidExcelWorkbook("示例公司");
        rowstr += " <Worksheet ss:Name=\"商品信息\">\r\n";
        // ExpandedRowCount is the header row plus one row per product, so three products give 4,
        // and goods must not be null since its size is read above. ExpandedColumnCount is 23 in
        // the full layout, or 11 once the 2 supplier and 10 share columns are dropped. These
        // literals are not derived from the Column and Cell statements, so adding or removing a
        // column means updating them by hand. isSupplier is unboxed here and must not be null.
        rowstr += " <Table ss:ExpandedColumnCount=\"" + (isSupplier ? "11" : "23") +
                "\" ss:ExpandedRowCount=\"" + rows
                + "\" x:FullColumns=\"1\"\r\n  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n";
        // Widths in column order: the two category columns, the product number, then the wider 130
        // column for the name.
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"130\"/>\r\n";
        // Widths for supplier number and supplier name; the header and data cells further down
        // skip these two columns under the same condition.
        rowstr += (isSupplier ? "" : (" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"));
        // Retail price, sale price and postage columns.
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        // Ten equal columns: one for the share mode and nine for the share percentages.
        rowstr += (isSupplier ? "" : (" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"));
        // Four columns for the export-only statistics: UV, PV, likes and shares.
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        // The goods header row has a fixed height of 118 with auto-fit off, while every data row
        // uses 28.5.
        rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"118\">\r\n";

        // Each header label states the import rule for its column, such as categories that must
        // already exist or a unique product number of at most 50 characters. The cell order here
        // must match the column order above and the cell order in each data row.
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品一级分类(必须是系统已存在的分类) </Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品二级分类(必须是系统已存在的分类) </Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号(必须唯一，限长50) </Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品名称(限长40字)</Data></Cell>\r\n";
        rowstr += (isSupplier ? "" : (" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">供应商编号(限长20字)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">供应商名称(限长30字)</Data></Cell>\r\n"));

        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">零售价</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">销售价</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">运费</Data></Cell>\r\n";

        // By its label, the share-mode column accepts only "按店铺" (by shop) or "按商品" (by product);
        // nine percentage columns follow it.
        rowstr += (isSupplier ? "" : ("<Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">是否按店铺设置分成比例(只能填：“按店铺”或“按商品”)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员所属门店分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">接单部门分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">订单导购员分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">上级分销商分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">发货部门分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购员分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">会员推荐人分成比例(%)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分销商所属门店分成比例(%)</Data></Cell>\r\n"));
        // These four headers ask users to delete the columns before importing, and they appear in
        // both layouts.
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">浏览UV(导入时请删除该列)</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">浏览PV(导入时请删除该列)</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">点赞(导入时请删除该列)</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">分享(导入时请删除该列)</Data></Cell>\r\n";

        rowstr += " </Row>\r\n";

        // Rows come out in list order, one per product map; the key order inside the map does not
        // matter because every value is fetched by name.
        for (LinkedHashMap<String, Object> od : goods) {
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n";
            // Free-text values are wrapped in CDATA, so characters such as < and & go into the XML
            // without being escaped.
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("GoodsType") == null ? "" : od.get("GoodsType").toString()) +
                    "]]></Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("SupGoodsType") == null ? "" : od.get("SupGoodsType").toString()) +
                    "]]></Data></Cell>\r\n";
            // The product number, like the share mode below, is written without a CDATA section,
            // so its text goes into the XML exactly as returned by toString.
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
                    (od.get("Code") == null ? "" : od.get("Code").toString()) +
                    "</Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("GoodName") == null ? "" : od.get("GoodName").toString()) +
                    "]]></Data></Cell>\r\n";

            // Supplier cells for this product are written only when the supplier columns were
            // declared above.
            rowstr += (isSupplier ? "" : (" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("SupplierNo") == null ? "" : od.get("SupplierNo").toString()) +
                    "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("SupplierName") == null ? "" : od.get("SupplierName").toString()) +
                    "]]></Data></Cell>\r\n"));

            // Prices and postage go into Number cells styled s27, the same style used for the
            // share percentages. Each value is the toString of whatever the map holds; for
            // example, a BigDecimal 12.50 is written as "12.50".
            rowstr += " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("InitialPrice") == null ? "" : od.get("InitialPrice").toString()) +
                    "</Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("Price") == null ? "" : od.get("Price").toString()) +
                    "</Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("Postage") == null ? "" : od.get("Postage").toString()) +
                    "</Data></Cell>\r\n";

            // The share mode comes first as text, then the nine percentages in header order, from
            // ShopGain to DistribShopGain. A key read in the wrong position would put its value
            // under the wrong heading without any error.
            rowstr += (isSupplier ? "" : (" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
                    (od.get("GainType") == null ? "" : od.get("GainType").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("ShopGain") == null ? "" : od.get("ShopGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("DepGain") == null ? "" : od.get("DepGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("GuideGain") == null ? "" : od.get("GuideGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("DistribGain") == null ? "" : od.get("DistribGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("LeadGain") == null ? "" : od.get("LeadGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("SenderGain") == null ? "" : od.get("SenderGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("BelGuideGain") == null ? "" : od.get("BelGuideGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("RecommendGain") == null ? "" : od.get("RecommendGain").toString()) +
                    "</Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("DistribShopGain") == null ? "" : od.get("DistribShopGain").toString()) +
                    "</Data></Cell>\r\n"));

            // Statistic counts use style s25, the same style as the stock quantity in the second
            // sheet.
            rowstr += " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" +
                    (od.get("GoodsUv") == null ? "" : od.get("GoodsUv").toString()) +
                    "</Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" +
                    (od.get("GoodsPv") == null ? "" : od.get("GoodsPv").toString()) +
                    "</Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" +
                    (od.get("GoodsLd") == null ? "" : od.get("GoodsLd").toString()) +
                    "</Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" +
                    (od.get("Share") == null ? "" : od.get("Share").toString()) +
                    "</Data></Cell>\r\n";

            rowstr += " </Row>\r\n";
        }
        // Closes the first worksheet by appending the inherited tail before the second Worksheet
        // element is opened.
        rowstr += WorkSheetBottomXML();

        // Reuses rows for the stock sheet: the header plus one row per stock entry. stores must
        // not be null, and an empty list gives 1.
        rows = String.valueOf(stores.size() + 1);
        rowstr += " <Worksheet ss:Name=\"库存信息\">\r\n";
        // 9 columns in the full layout, or 7 without the two supplier columns; this literal must
        // be kept equal to the Column and Cell counts below.
        rowstr += " <Table ss:ExpandedColumnCount=\"" + (isSupplier ? "7" : "9") +
                "\" ss:ExpandedRowCount=\"" + rows
                + "\" x:FullColumns=\"1\"\r\n  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n";

        // Widths: the product number, then the two supplier columns, then five 80-wide columns for
        // colour, size, stock, unit price and sales.
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += (isSupplier ? "" : (" <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n"
                + " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n"));
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n";

        // The final 100-wide column holds the barcode.
        rowstr += " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n";

        // Unlike the goods sheet, this header row uses the same 28.5 height as the data rows.
        rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">商品编号 </Data></Cell>\r\n";
        rowstr += (isSupplier ? "" : (" <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">供应商编号(限长20字)</Data></Cell>\r\n"
                + " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">供应商名称(限长30字)</Data></Cell>\r\n"));

        // The colour and size column titles come from the color and size arguments and are
        // inserted as given; a null argument is printed as the text "null" by string
        // concatenation.
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">" + color + "</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">" + size + "</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">库存</Data></Cell>\r\n";
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">单价</Data></Cell>\r\n";
        // Sales is export-only, like the statistics columns in the first sheet.
        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">销量(导入时请删除该列)</Data></Cell>\r\n";

        rowstr += " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">条形码</Data></Cell>\r\n";

        rowstr += " </Row>\r\n";

        // Each stock map becomes one row. Its Code value fills the product-number column, the same
        // key used for the product number in the first sheet.
        for (LinkedHashMap<String, Object> od : stores) {
            rowstr += " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n";

            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">" +
                    (od.get("Code") == null ? "" : od.get("Code").toString()) +
                    "</Data></Cell>\r\n";

            // Supplier cells are repeated on each stock row, again only in the full layout.
            rowstr += (isSupplier ? "" : (" <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("SupplierNo") == null ? "" : od.get("SupplierNo").toString()) +
                    "]]></Data></Cell>\r\n"
                    + " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("SupplierName") == null ? "" : od.get("SupplierName").toString()) +
                    "]]></Data></Cell>\r\n"));

            // Colour and size values in CDATA, placed under the titles the caller supplied.
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("Color") == null ? "" : od.get("Color").toString()) +
                    "]]></Data></Cell>\r\n";
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("Size") == null ? "" : od.get("Size").toString()) +
                    "]]></Data></Cell>\r\n";

            // Quantity uses style s25, while unit price and sales below use s27.
            rowstr += " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" +
                    (od.get("Quantity") == null ? "" : od.get("Quantity").toString()) +
                    "</Data></Cell>\r\n";

            rowstr += " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("Price") == null ? "" : od.get("Price").toString()) +
                    "</Data></Cell>\r\n";

            rowstr += " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\">" +
                    (od.get("TotalSell") == null ? "" : od.get("TotalSell").toString()) +
                    "</Data></Cell>\r\n";

            // The barcode is a String cell, so a long numeric code keeps all its digits instead of
            // being turned into a number.
            rowstr += " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA[" +
                    (od.get("BarCode") == null ? "" : od.get("BarCode").toString()) +
                    "]]></Data></Cell>\r\n";

            rowstr += " </Row>\r\n";
        }
        // Closes the stock worksheet, then appends the workbook tail; this order matches the
        // nesting of Worksheet inside Workbook.
        rowstr += WorkSheetBottomXML();

        rowstr += WorkBookBottomXML();
        // The whole document is returned as one in-memory string whose size grows with the number
        // of products and stock entries.
        return rowstr;
    }
}
