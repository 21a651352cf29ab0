/*
 * Builds an .xls spreadsheet of per-department sales figures and sends it to the client as a file
 * download in an HTTP response. downloadFile makes one shared bordered, centred style and starts
 * the first sheet with buildHeadrow. It then writes one row per map in the list, starting a new
 * sheet with a fresh header every 50000 records. Next it encodes the file name into the
 * Content-Disposition header and writes the whole workbook to the response stream. Any exception
 * along the way is printed and turned into a 500 status if the response has not yet been
 * committed.
 */
package com.telmedor.ws.util.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Has no fields; each call builds its own workbook from its arguments, so nothing is shared
 * between calls.
 */
public class ExcelDeptDetail {
	/**
	 * DeptDetail supplies one map per output row, keyed by the names read below. filedisplay is
	 * used both as the first sheet's name and, unchanged apart from encoding and with no extension
	 * added, as the download file name. encode only matters when it equals "ISO8859-1"; any other
	 * value, including null, selects URL encoding of the name.
	 */
	public void downloadFile(HttpServletResponse response, String encode,
			List<HashMap<String, Object>> DeptDetail, String filedisplay) {
		// 创建Excel的工作书册 Workbook,对应到一个excel文档

		try {
			// HSSF writes the binary .xls format, where a sheet holds at most 65536 rows. With
			// 50000 data rows plus one header row per sheet, the splitting below stays under that
			// limit.
			HSSFWorkbook wb = new HSSFWorkbook();

			// This one style is passed to buildHeadrow and set on every data cell, so header and
			// body share the same borders and centring.
			HSSFCellStyle style = wb.createCellStyle();
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 创建一个居中格式
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN); // 添加竖线
			style.setBorderTop(HSSFCellStyle.BORDER_THIN); // 添加横线
			style.setBorderRight(HSSFCellStyle.BORDER_THIN); // 添加竖线
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN); // 添加横线

			HSSFCellStyle style2 = wb.createCellStyle();
			style2.setBorderLeft(HSSFCellStyle.BORDER_THIN); // 添加竖线
			style2.setBorderTop(HSSFCellStyle.BORDER_THIN); // 添加横线
			style2.setBorderRight(HSSFCellStyle.BORDER_THIN); // 添加竖线
			style2.setBorderBottom(HSSFCellStyle.BORDER_THIN); // 添加横线
			style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT); // 创建一个居右格式
			style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

			// 从Workbook对象中创建一个工作表Sheet
			HSSFSheet sheet = wb.createSheet(filedisplay);
			// The header goes in row 0 of the sheet; the returned row is only kept in the
			// variable, which the loop overwrites with each data row.
			HSSFRow row = buildHeadrow(sheet, style);

			// Counts the extra sheets and forms their name suffix. With 120000 records, i=50000
			// creates sheet filedisplay+"1", i=100000 creates filedisplay+"2", and that last sheet
			// holds the remaining 20000 rows.
			int idex = 0;
			// 往Excel中写数据
			int r = 0; // 从第一行数据开始添加
			for (int i = 0; i < DeptDetail.size(); i++) {
				// The i > 0 test stops a second sheet from being created for the first record,
				// since 0 % 50000 is also 0.
				if (i > 0 && i % 50000 == 0) {
					idex = idex + 1;
					sheet = wb.createSheet(filedisplay + String.valueOf(idex));
					row = buildHeadrow(sheet, style);
					r = 0;
				}

				// Offset by one because row 0 of every sheet holds the header.
				row = sheet.createRow(r + 1);
				// Matches the 30-point height of the header row.
				row.setHeightInPoints(30);
				HSSFCell cell = row.createCell(0);
				// Every key from Department through Day28 must be present and non-null in each
				// map. Otherwise toString throws and the catch below sends an error status instead
				// of the workbook.
				cell.setCellValue(DeptDetail.get(i).get("Department").toString());
				cell.setCellStyle(style);

				cell = row.createCell(1);
				// Every value is stored through toString, so numeric figures end up as text cells;
				// spreadsheet formulas will not treat them as numbers.
				cell.setCellValue(DeptDetail.get(i).get("RealMoney").toString());
				cell.setCellStyle(style);

				cell = row.createCell(2);
				cell.setCellValue(DeptDetail.get(i).get("SellNum").toString());
				cell.setCellStyle(style);

				cell = row.createCell(3);
				cell.setCellValue(DeptDetail.get(i).get("SellBillNum").toString());
				cell.setCellStyle(style);

				cell = row.createCell(4);
				cell.setCellValue(DeptDetail.get(i).get("Discount").toString());
				cell.setCellStyle(style);

				cell = row.createCell(5);
				cell.setCellValue(DeptDetail.get(i).get("VipPrice").toString());
				cell.setCellStyle(style);

				cell = row.createCell(6);
				cell.setCellValue(DeptDetail.get(i).get("AveragePrice").toString());
				cell.setCellStyle(style);

				cell = row.createCell(7);
				cell.setCellValue(DeptDetail.get(i).get("UnionRate").toString());
				cell.setCellStyle(style);

				cell = row.createCell(8);
				cell.setCellValue(DeptDetail.get(i).get("Target").toString());
				cell.setCellStyle(style);

				cell = row.createCell(9);
				cell.setCellValue(DeptDetail.get(i).get("Yield").toString());
				cell.setCellStyle(style);

				cell = row.createCell(10);
				cell.setCellValue(DeptDetail.get(i).get("LastYear").toString());
				cell.setCellStyle(style);

				cell = row.createCell(11);
				cell.setCellValue(DeptDetail.get(i).get("YoY").toString());
				cell.setCellStyle(style);

				cell = row.createCell(12);
				cell.setCellValue(DeptDetail.get(i).get("VipSell").toString());
				cell.setCellStyle(style);

				cell = row.createCell(13);
				cell.setCellValue(DeptDetail.get(i).get("VipMoney").toString());
				cell.setCellStyle(style);

				cell = row.createCell(14);
				cell.setCellValue(DeptDetail.get(i).get("Ratio").toString());
				cell.setCellStyle(style);

				cell = row.createCell(15);
				cell.setCellValue(DeptDetail.get(i).get("Day1").toString());
				cell.setCellStyle(style);

				cell = row.createCell(16);
				cell.setCellValue(DeptDetail.get(i).get("Day2").toString());
				cell.setCellStyle(style);

				cell = row.createCell(17);
				cell.setCellValue(DeptDetail.get(i).get("Day3").toString());
				cell.setCellStyle(style);

				cell = row.createCell(18);
				cell.setCellValue(DeptDetail.get(i).get("Day4").toString());
				cell.setCellStyle(style);

				cell = row.createCell(19);
				cell.setCellValue(DeptDetail.get(i).get("Day5").toString());
				cell.setCellStyle(style);

				cell = row.createCell(20);
				cell.setCellValue(DeptDetail.get(i).get("Day6").toString());
				cell.setCellStyle(style);

				cell = row.createCell(21);
				cell.setCellValue(DeptDetail.get(i).get("Day7").toString());
				cell.setCellStyle(style);

				cell = row.createCell(22);
				cell.setCellValue(DeptDetail.get(i).get("Day8").toString());
				cell.setCellStyle(style);

				cell = row.createCell(23);
				cell.setCellValue(DeptDetail.get(i).get("Day9").toString());
				cell.setCellStyle(style);

				cell = row.createCell(24);
				cell.setCellValue(DeptDetail.get(i).get("Day10").toString());
				cell.setCellStyle(style);

				cell = row.createCell(25);
				cell.setCellValue(DeptDetail.get(i).get("Day11").toString());
				cell.setCellStyle(style);

				cell = row.createCell(26);
				cell.setCellValue(DeptDetail.get(i).get("Day12").toString());
				cell.setCellStyle(style);

				cell = row.createCell(27);
				cell.setCellValue(DeptDetail.get(i).get("Day13").toString());
				cell.setCellStyle(style);

				cell = row.createCell(28);
				cell.setCellValue(DeptDetail.get(i).get("Day14").toString());
				cell.setCellStyle(style);

				cell = row.createCell(29);
				cell.setCellValue(DeptDetail.get(i).get("Day15").toString());
				cell.setCellStyle(style);

				cell = row.createCell(30);
				cell.setCellValue(DeptDetail.get(i).get("Day16").toString());
				cell.setCellStyle(style);

				cell = row.createCell(31);
				cell.setCellValue(DeptDetail.get(i).get("Day17").toString());
				cell.setCellStyle(style);

				cell = row.createCell(32);
				cell.setCellValue(DeptDetail.get(i).get("Day18").toString());
				cell.setCellStyle(style);

				cell = row.createCell(33);
				cell.setCellValue(DeptDetail.get(i).get("Day19").toString());
				cell.setCellStyle(style);

				cell = row.createCell(34);
				cell.setCellValue(DeptDetail.get(i).get("Day20").toString());
				cell.setCellStyle(style);

				cell = row.createCell(35);
				cell.setCellValue(DeptDetail.get(i).get("Day21").toString());
				cell.setCellStyle(style);

				cell = row.createCell(36);
				cell.setCellValue(DeptDetail.get(i).get("Day22").toString());
				cell.setCellStyle(style);

				cell = row.createCell(37);
				cell.setCellValue(DeptDetail.get(i).get("Day23").toString());
				cell.setCellStyle(style);

				cell = row.createCell(38);
				cell.setCellValue(DeptDetail.get(i).get("Day24").toString());
				cell.setCellStyle(style);

				cell = row.createCell(39);
				cell.setCellValue(DeptDetail.get(i).get("Day25").toString());
				cell.setCellStyle(style);

				cell = row.createCell(40);
				cell.setCellValue(DeptDetail.get(i).get("Day26").toString());
				cell.setCellStyle(style);

				cell = row.createCell(41);
				cell.setCellValue(DeptDetail.get(i).get("Day27").toString());
				cell.setCellStyle(style);

				cell = row.createCell(42);
				cell.setCellValue(DeptDetail.get(i).get("Day28").toString());
				cell.setCellStyle(style);

				// Day29 to Day31 may be missing or null, for example for shorter months; their
				// cells then get an empty string instead of throwing.
				cell = row.createCell(43);
				cell.setCellValue(DeptDetail.get(i).get("Day29") != null ? DeptDetail.get(i).get("Day29")
						.toString() : "");
				cell.setCellStyle(style);

				cell = row.createCell(44);
				cell.setCellValue(DeptDetail.get(i).get("Day30") != null ? DeptDetail.get(i).get("Day30")
						.toString() : "");
				cell.setCellStyle(style);

				cell = row.createCell(45);
				cell.setCellValue(DeptDetail.get(i).get("Day31") != null ? DeptDetail.get(i).get("Day31")
						.toString() : "");
				cell.setCellStyle(style);

				// Advanced only after all 46 cells (columns 0 to 45) are filled, so the next
				// record lands on the following row of the same sheet.
				r++;
			}

			String finalFileName = filedisplay;
			// Used when the client expects raw bytes in the header. getBytes() encodes with the
			// platform default charset, and the bytes are then re-read one per char as ISO-8859-1,
			// so the container writes the same byte sequence back out.
			if ("ISO8859-1".equals(encode)) {
				finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
			} else {
				// URLEncoder produces form encoding: non-ASCII characters become %XX escapes of
				// their UTF-8 bytes, and a space becomes "+" rather than "%20", so "a b" arrives
				// as "a+b".
				finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
			}
			// Must be set before the output stream is written or flushed; headers added after the
			// response is committed are ignored.
			response.setHeader("Content-Disposition", "attachment;filename=\"" + finalFileName + "\"");

			OutputStream outp = response.getOutputStream();

			// The whole workbook is built in memory before this point, so memory use grows with
			// the number of records, and nothing reaches the client until this write.
			wb.write(outp);

			outp.flush();
			// Closing the stream commits and completes the response, so the caller can no longer
			// change its status or headers.
			outp.close();
			outp = null;

		} catch (Exception e) {
			System.out.println("出现异常!");
			e.printStackTrace();
			// sendError throws IllegalStateException on a committed response, and that exception
			// would escape this catch block; the check avoids it.
			if (!response.isCommitted()) {
				try {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fills row 0 with 46 header cells: 15 metric columns (0 to 14) followed by day columns 1 to
	 * 31 (15 to 45). Column k's label must stay aligned with the map key that downloadFile writes
	 * into column k, so adding or moving a column means editing both methods in the same order.
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet, HSSFCellStyle style) {
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);

		// 创建第一行每个节点
		HSSFCell cell;
		cell = row.createCell(0);
		cell.setCellValue("门店名称");
		cell.setCellStyle(style);
		// Widths are in 1/256 of a character width, so 3213 is about 12.5 characters; columns 0 to
		// 2 use this narrower width.
		sheet.setColumnWidth(0, 3213);
		cell = row.createCell(1);
		cell.setCellValue("销售额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(1, 3213);
		cell = row.createCell(2);
		cell.setCellValue("销售件数");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 3213);
		cell = row.createCell(3);
		cell.setCellValue("成交笔数");
		cell.setCellStyle(style);
		// From column 3 onward every column is 5355 wide, about 20.9 characters.
		sheet.setColumnWidth(3, 5355);
		cell = row.createCell(4);
		cell.setCellValue("平均折扣");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 5355);
		cell = row.createCell(5);
		cell.setCellValue("客单价");
		cell.setCellStyle(style);
		sheet.setColumnWidth(5, 5355);
		cell = row.createCell(6);
		cell.setCellValue("件单价");
		cell.setCellStyle(style);
		sheet.setColumnWidth(6, 5355);
		cell = row.createCell(7);
		cell.setCellValue("连带率");
		cell.setCellStyle(style);
		sheet.setColumnWidth(7, 5355);
		cell = row.createCell(8);
		cell.setCellValue("销售目标");
		cell.setCellStyle(style);
		sheet.setColumnWidth(8, 5355);
		cell = row.createCell(9);
		cell.setCellValue("达成率");
		cell.setCellStyle(style);
		sheet.setColumnWidth(9, 5355);
		cell = row.createCell(10);
		cell.setCellValue("上年同期");
		cell.setCellStyle(style);
		sheet.setColumnWidth(10, 5355);
		cell = row.createCell(11);
		cell.setCellValue("销售额同比");
		cell.setCellStyle(style);
		sheet.setColumnWidth(11, 5355);
		cell = row.createCell(12);
		cell.setCellValue("会销人数");
		cell.setCellStyle(style);
		sheet.setColumnWidth(12, 5355);
		cell = row.createCell(13);
		cell.setCellValue("会销金额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(13, 5355);
		cell = row.createCell(14);
		cell.setCellValue("会销金额占比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(14, 5355);
		// Day headers are written as strings, not numbers. Day n sits in column 14+n, so "1" is
		// column 15 and "31" is column 45, matching the Day1 to Day31 keys in downloadFile.
		cell = row.createCell(15);
		cell.setCellValue("1");
		cell.setCellStyle(style);
		sheet.setColumnWidth(15, 5355);
		cell = row.createCell(16);
		cell.setCellValue("2");
		cell.setCellStyle(style);
		sheet.setColumnWidth(16, 5355);
		cell = row.createCell(17);
		cell.setCellValue("3");
		cell.setCellStyle(style);
		sheet.setColumnWidth(17, 5355);
		cell = row.createCell(18);
		cell.setCellValue("4");
		cell.setCellStyle(style);
		sheet.setColumnWidth(18, 5355);
		cell = row.createCell(19);
		cell.setCellValue("5");
		cell.setCellStyle(style);
		sheet.setColumnWidth(19, 5355);
		cell = row.createCell(20);
		cell.setCellValue("6");
		cell.setCellStyle(style);
		sheet.setColumnWidth(20, 5355);
		cell = row.createCell(21);
		cell.setCellValue("7");
		cell.setCellStyle(style);
		sheet.setColumnWidth(21, 5355);
		cell = row.createCell(22);
		cell.setCellValue("8");
		cell.setCellStyle(style);
		sheet.setColumnWidth(22, 5355);
		cell = row.createCell(23);
		cell.setCellValue("9");
		cell.setCellStyle(style);
		sheet.setColumnWidth(23, 5355);
		cell = row.createCell(24);
		cell.setCellValue("10");
		cell.setCellStyle(style);
		sheet.setColumnWidth(24, 5355);
		cell = row.createCell(25);
		cell.setCellValue("11");
		cell.setCellStyle(style);
		sheet.setColumnWidth(25, 5355);
		cell = row.createCell(26);
		cell.setCellValue("12");
		cell.setCellStyle(style);
		sheet.setColumnWidth(26, 5355);
		cell = row.createCell(27);
		cell.setCellValue("13");
		cell.setCellStyle(style);
		sheet.setColumnWidth(27, 5355);
		cell = row.createCell(28);
		cell.setCellValue("14");
		cell.setCellStyle(style);
		sheet.setColumnWidth(28, 5355);
		cell = row.createCell(29);
		cell.setCellValue("15");
		cell.setCellStyle(style);
		sheet.setColumnWidth(29, 5355);
		cell = row.createCell(30);
		cell.setCellValue("16");
		cell.setCellStyle(style);
		sheet.setColumnWidth(30, 5355);
		cell = row.createCell(31);
		cell.setCellValue("17");
		cell.setCellStyle(style);
		sheet.setColumnWidth(31, 5355);
		cell = row.createCell(32);
		cell.setCellValue("18");
		cell.setCellStyle(style);
		sheet.setColumnWidth(32, 5355);
		cell = row.createCell(33);
		cell.setCellValue("19");
		cell.setCellStyle(style);
		sheet.setColumnWidth(33, 5355);
		cell = row.createCell(34);
		cell.setCellValue("20");
		cell.setCellStyle(style);
		sheet.setColumnWidth(34, 5355);
		cell = row.createCell(35);
		cell.setCellValue("21");
		cell.setCellStyle(style);
		sheet.setColumnWidth(35, 5355);
		cell = row.createCell(36);
		cell.setCellValue("22");
		cell.setCellStyle(style);
		sheet.setColumnWidth(36, 5355);
		cell = row.createCell(37);
		cell.setCellValue("23");
		cell.setCellStyle(style);
		sheet.setColumnWidth(37, 5355);
		cell = row.createCell(38);
		cell.setCellValue("24");
		cell.setCellStyle(style);
		sheet.setColumnWidth(38, 5355);
		cell = row.createCell(39);
		cell.setCellValue("25");
		cell.setCellStyle(style);
		sheet.setColumnWidth(39, 5355);
		cell = row.createCell(40);
		cell.setCellValue("26");
		cell.setCellStyle(style);
		sheet.setColumnWidth(40, 5355);
		cell = row.createCell(41);
		cell.setCellValue("27");
		cell.setCellStyle(style);
		sheet.setColumnWidth(41, 5355);
		cell = row.createCell(42);
		cell.setCellValue("28");
		cell.setCellStyle(style);
		sheet.setColumnWidth(42, 5355);
		cell = row.createCell(43);
		cell.setCellValue("29");
		cell.setCellStyle(style);
		sheet.setColumnWidth(43, 5355);
		cell = row.createCell(44);
		cell.setCellValue("30");
		cell.setCellStyle(style);
		sheet.setColumnWidth(44, 5355);
		cell = row.createCell(45);
		cell.setCellValue("31");
		cell.setCellStyle(style);
		sheet.setColumnWidth(45, 5355);

		// Callers only use this to keep a row reference; the data rows are created separately at
		// index 1 and above.
		return row;
	}
}
