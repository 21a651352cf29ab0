/*
 * Builds an .xls workbook of per-department member statistics from a list of maps and streams it
 * to the HTTP response as a file attachment. downloadFile creates one cell style and uses it for
 * every cell. It calls buildHeadrow once per sheet to write the header row and column widths, then
 * writes one row per map across 23 fixed columns that line up with the header labels. A new sheet
 * is started each time 50000 data rows have been written. Only after every row is built does it
 * encode the file name, set the Content-Disposition header and write the whole workbook to the
 * response stream.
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
 * Has no fields, so calls share no state and each call builds its own workbook.
 */
public class ExcelDeptVipData {

/**
 * Each map must hold every key read below with a non-null value, because each value is converted
 * with toString. If one is missing, the catch below logs the exception and sends an error status
 * instead of the workbook. An empty list still yields one sheet that holds only the header.
 */
public void downloadFile(HttpServletResponse response, String encode,
		List<HashMap<String, Object>> deptvipdata, String filedisplay) {
	try {
		// An HSSF workbook is held fully in memory until write, so every sheet for the whole list
		// exists before any byte reaches the client.
		HSSFWorkbook wb = new HSSFWorkbook();
		// The one style used for header and data cells on all sheets: centered text with thin
		// borders, since border value 1 is POI's thin border.
		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setBorderLeft((short) 1);
		style.setBorderTop((short) 1);
		style.setBorderRight((short) 1);
		style.setBorderBottom((short) 1);

		HSSFCellStyle style2 = wb.createCellStyle();
		style2.setBorderLeft((short) 1);
		style2.setBorderTop((short) 1);
		style2.setBorderRight((short) 1);
		style2.setBorderBottom((short) 1);
		style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

		// filedisplay names the first sheet; later sheets get it plus a counter, so "report"
		// yields sheets "report", "report1", "report2".
		HSSFSheet sheet = wb.createSheet(filedisplay);
		HSSFRow row = buildHeadrow(sheet, style);
		// idex counts the extra sheets. r is the data row index within the current sheet, starting
		// at 0 so the first data row goes to row 1 below the header.
		int idex = 0;
		int r = 0;
		for (int i = 0; i < deptvipdata.size(); i++) {
			// start a new sheet every 50000 rows
			if (i > 0 && i % 50000 == 0) {
				idex++;
				sheet = wb.createSheet(filedisplay + String.valueOf(idex));
				row = buildHeadrow(sheet, style);
				r = 0;
			}
			// r + 1 keeps row 0 for the header. The header row returned by buildHeadrow is
			// replaced here and is not used again.
			row = sheet.createRow(r+1);
			row.setHeightInPoints(30);
			HSSFCell cell0 = row.createCell(0);
			// Every value is written as a string, so numbers become text cells. Column indexes
			// here must match the label positions in buildHeadrow, so adding or moving a column
			// means editing both methods.
			cell0.setCellValue(deptvipdata.get(i).get("Department").toString());
			cell0.setCellStyle(style);
			
			HSSFCell cell1 = row.createCell(1);
			cell1.setCellValue(deptvipdata.get(i).get("TotalVipNum").toString());
			cell1.setCellStyle(style);
			
			HSSFCell cell2 = row.createCell(2);
			cell2.setCellValue(deptvipdata.get(i).get("AddVipNum").toString());
			cell2.setCellStyle(style);

			HSSFCell cell3 = row.createCell(3);
			cell3.setCellValue(deptvipdata.get(i).get("VipSell").toString());
			cell3.setCellStyle(style);
			
			HSSFCell cell4 = row.createCell(4);
			cell4.setCellValue(deptvipdata.get(i).get("RealMoney").toString());
			cell4.setCellStyle(style);
			
			HSSFCell cell5 = row.createCell(5);
			cell5.setCellValue(deptvipdata.get(i).get("VipMoney").toString());
			cell5.setCellStyle(style);
			
			HSSFCell cell6 = row.createCell(6);
			cell6.setCellValue(deptvipdata.get(i).get("vipproportion").toString());
			cell6.setCellStyle(style);
			
			HSSFCell cell7 = row.createCell(7);
			cell7.setCellValue(deptvipdata.get(i).get("tqAddVipNum").toString());
			cell7.setCellStyle(style);
			
			HSSFCell cell8 = row.createCell(8);
			cell8.setCellValue(deptvipdata.get(i).get("tbaddvipNum").toString());
			cell8.setCellStyle(style);
			
			HSSFCell cell9 = row.createCell(9);
			cell9.setCellValue(deptvipdata.get(i).get("tqVipSell").toString());
			cell9.setCellStyle(style);
			
			HSSFCell cell10 = row.createCell(10);
			cell10.setCellValue(deptvipdata.get(i).get("tbvipsell").toString());
			cell10.setCellStyle(style);
			
			HSSFCell cell11 = row.createCell(11);
			cell11.setCellValue(deptvipdata.get(i).get("tqRealMoney").toString());
			cell11.setCellStyle(style);
			
			HSSFCell cell12 = row.createCell(12);
			cell12.setCellValue(deptvipdata.get(i).get("tbRealMoney").toString());
			cell12.setCellStyle(style);
			
			HSSFCell cell13 = row.createCell(13);
			cell13.setCellValue(deptvipdata.get(i).get("tqVipMoney").toString());
			cell13.setCellStyle(style);
			
			
			HSSFCell cell14 = row.createCell(14);
			cell14.setCellValue(deptvipdata.get(i).get("tbvipmoney").toString());
			cell14.setCellStyle(style);
			
			HSSFCell cell15 = row.createCell(15);
			cell15.setCellValue(deptvipdata.get(i).get("sqAddVipNum").toString());
			cell15.setCellStyle(style);
			
			HSSFCell cell16 = row.createCell(16);
			cell16.setCellValue(deptvipdata.get(i).get("hbaddvipNum").toString());
			cell16.setCellStyle(style);
			
			
			HSSFCell cell17 = row.createCell(17);
			cell17.setCellValue(deptvipdata.get(i).get("sqVipSell").toString());
			cell17.setCellStyle(style);
			
			HSSFCell cell18 = row.createCell(18);
			cell18.setCellValue(deptvipdata.get(i).get("hbvipsell").toString());
			cell18.setCellStyle(style);
			
			HSSFCell cell19 = row.createCell(19);
			cell19.setCellValue(deptvipdata.get(i).get("sqRealMoney").toString());
			cell19.setCellStyle(style);
			
			HSSFCell cell20 = row.createCell(20);
			cell20.setCellValue(deptvipdata.get(i).get("hbRealMoney").toString());
			cell20.setCellStyle(style);
			
			HSSFCell cell21 = row.createCell(21);
			cell21.setCellValue(deptvipdata.get(i).get("sqVipMoney").toString());
			cell21.setCellStyle(style);
			
			HSSFCell cell22 = row.createCell(22);
			cell22.setCellValue(deptvipdata.get(i).get("hbvipmoney").toString());
			cell22.setCellStyle(style);
			
			// r only grows here and is reset only at a sheet break.
			r++;
		}
		String finalFileName = filedisplay;
		// With "ISO8859-1", the name's bytes in the platform default charset are read back one
		// byte per character. Otherwise the name is percent-encoded UTF-8, and URLEncoder turns
		// spaces into '+'.
		if ("ISO8859-1".equals(encode)) {
			finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
		} else {
			finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
		}
		// The header is set before getOutputStream and write, because headers can no longer change
		// once the response commits.
		response.setHeader("Content-Disposition", "attachment;filename=\"" + finalFileName + "\"");
		OutputStream outp = response.getOutputStream();
		// Writes every sheet in one pass; flush and close push the complete body to the container.
		wb.write(outp);
		outp.flush();
		outp.close();
		outp = null;
	} catch (Exception e) {
		System.out.println("出现异常!");
		e.printStackTrace();
		// Once any workbook bytes have been sent, the status is fixed and sendError would throw
		// IllegalStateException, so it is only tried on an uncommitted response.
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
	 * Writes the 23 labels into row 0 with the shared style and sets each column width. Widths are
	 * set per sheet, so this must run for every new sheet. Widths are in 1/256 of a character:
	 * 3213 is about 12.5 characters and 5355 about 20.9.
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet, HSSFCellStyle style) {
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);
		
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("门店名称");
		cell.setCellStyle(style);
		sheet.setColumnWidth(0, 3213);

		cell = row.createCell(1);
		cell.setCellValue("会员总数");
		cell.setCellStyle(style);
		sheet.setColumnWidth(1, 3213);

		cell = row.createCell(2);
		cell.setCellValue("本期新增会员");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 3213);

		cell = row.createCell(3);
		cell.setCellValue("本期会销人数");
		cell.setCellStyle(style);
		sheet.setColumnWidth(3, 5355);

		cell = row.createCell(4);
		cell.setCellValue("本期销售额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 5355);

		cell = row.createCell(5);
		cell.setCellValue("本期会销金额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(5, 5355);
		cell = row.createCell(6);
		cell.setCellValue("会销金额占比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(6, 5355);
		cell = row.createCell(7);
		cell.setCellValue("同期新增会员");
		cell.setCellStyle(style);
		sheet.setColumnWidth(7, 5355);

		cell = row.createCell(8);
		// The same label appears at columns 8, 10, 12 and 14, and the data loop fills them from
		// the tb keys. The label at 16, 18, 20 and 22 is filled from the hb keys, each right after
		// the figure column before it.
		cell.setCellValue("同比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(8, 5355);
		cell = row.createCell(9);
		cell.setCellValue("同期会销人数");
		cell.setCellStyle(style);
		sheet.setColumnWidth(9, 5355);
		cell = row.createCell(10);
		cell.setCellValue("同比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(10, 5355);
		cell = row.createCell(11);
		cell.setCellValue("同期销售额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(11, 5355);
		cell = row.createCell(12);
		cell.setCellValue("同比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(12, 5355);
		cell = row.createCell(13);
		cell.setCellValue("同期会销金额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(13, 5355);
		cell = row.createCell(14);
		cell.setCellValue("同比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(14, 5355);
		cell = row.createCell(15);
		cell.setCellValue("上期新增会员");
		cell.setCellStyle(style);
		sheet.setColumnWidth(15, 5355);

		cell = row.createCell(16);
		cell.setCellValue("环比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(16, 5355);
		
		cell = row.createCell(17);
		cell.setCellValue("上期会销人数");
		cell.setCellStyle(style);
		sheet.setColumnWidth(17, 5355);

		cell = row.createCell(18);
		cell.setCellValue("环比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(18, 5355);

		cell = row.createCell(19);
		cell.setCellValue("上期销售额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(19, 5355);

		cell = row.createCell(20);
		cell.setCellValue("环比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(20, 5355);
		
		cell = row.createCell(21);
		cell.setCellValue("上期会销金额");
		cell.setCellStyle(style);
		sheet.setColumnWidth(21, 5355);
		
		cell = row.createCell(22);
		cell.setCellValue("环比%");
		cell.setCellStyle(style);
		sheet.setColumnWidth(22, 5355);

		// The caller overwrites this row with its first data row, so only the header's side
		// effects on the sheet matter.
		return row;
	}

}
