/*
 * Builds a gift card list export as one Excel XML spreadsheet string. The single method takes the
 * workbook opening from the inherited BuidExcelWorkbook, then appends a worksheet with 12 sized
 * columns and a header row. It then adds one row per card map, and closes with the inherited
 * worksheet and workbook footers in that order. Each card's stored password is run through
 * Encryption.decrypt before it is written out.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.ExcelUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 *礼品卡列表导出实现
 * @ClassName: com.telmedor.ws.util.impl.XmlgiftcardlistFile
 */
public class XmlgiftcardlistFile extends ExcelUtil{
    /**
     * Each map is read by fixed keys; a missing or null value becomes an empty cell rather than an
     * error, while a null list throws on size().
     */
    public String viplistXml(List<LinkedHashMap<String, Object>> giftcards) {
        // ExpandedRowCount counts the header row plus one row per card, so 3 cards give "4" and an
        // empty list gives "1" with only the header. It must match the number of Row elements
        // written below.
        String rows = String.valueOf(giftcards.size()+1);
        // ExpandedColumnCount of 12 matches the 12 Column widths and the 12 header cells. Every
        // data row below must keep the same 12 cells in the same order: card number, password,
        // purchase date, buyer, buyer phone, guide, guide phone, guide commission, referrer,
        // referrer phone, referrer reward and status.
        String rowstr = this.BuidExcelWorkbook("示例公司")+" <Worksheet ss:Name=\"礼品卡列表\">\r\n" +
                " <Table ss:ExpandedColumnCount=\"12\" ss:ExpandedRowCount=\""+rows+"\" x:FullColumns=\"1\"\r\n" +
                "  x:FullRows=\"1\"  ss:StyleID=\"s21\" ss:DefaultColumnWidth=\"54\" ss:DefaultRowHeight=\"14.25\">\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"100\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\r\n" +
                " <Column ss:StyleID=\"s21\" ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\r\n" +
                " <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">卡号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">密码</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">购买日期</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">购买会员</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">购买会员手机号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐导购手机号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">导购提成</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐会员</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐会员手机号</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">推荐会员奖励</Data></Cell>\r\n" +
                " <Cell ss:StyleID=\"s22\"><Data ss:Type=\"String\">状态</Data></Cell>\r\n" +
                " </Row>\r\n";
        // BuyTime is turned into the DateTime form by removing "<br/> " first and then changing
        // every remaining space to "T". A value shaped like "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyy-MM-ddTHH:mm:ss"; swapping the two replaces would turn that marker's space into "T"
        // too. A null BuyTime closes the cell with "/>", leaving it empty.
        for(LinkedHashMap<String,Object> od:giftcards){
            // Text cells wrap their values in CDATA so characters such as "<" or "&" in names stay
            // literal. GuidGain and GainValue are typed Number, and a null there yields a Number
            // cell with empty content.
            rowstr +=" <Row ss:AutoFitHeight=\"0\" ss:Height=\"28.5\">\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\">"+(od.get("GiftCardNo")==null?"":od.get("GiftCardNo").toString())+"</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("ActivePWD")==null?"":Encryption.decrypt(od.get("ActivePWD").toString()))+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s24\""+(od.get("BuyTime")==null?"/>":"><Data ss:Type=\"DateTime\">"+od.get("BuyTime").toString().replace("<br/> ","").replace(" ","T")+"</Data></Cell>")+"\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("VIP")==null?"":od.get("VIP").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("MobilePhone")==null?"":od.get("MobilePhone").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Name")==null?"":od.get("Name").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("EmpMobile")==null?"":od.get("EmpMobile").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s27\"><Data ss:Type=\"Number\"><![CDATA["+(od.get("GuidGain")==null?"":od.get("GuidGain").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("RecomVIP")==null?"":od.get("RecomVIP").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("RecomMobile")==null?"":od.get("RecomMobile").toString())+"]]></Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s25\"><Data ss:Type=\"Number\">"+(od.get("GainValue")==null?"":od.get("GainValue").toString())+"</Data></Cell>\r\n" +
                    " <Cell ss:StyleID=\"s23\"><Data ss:Type=\"String\"><![CDATA["+(od.get("Status")==null?"":od.get("Status").toString())+"]]></Data></Cell>\r\n" +
                    " </Row>\r\n";
         }

        // The worksheet footer must come before the workbook footer because the Worksheet element
        // is nested inside the Workbook.
        return rowstr+this.WorkSheetBottomXML()+this.WorkBookBottomXML();
    }
 }
