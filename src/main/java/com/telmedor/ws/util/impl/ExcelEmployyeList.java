/*
 * Builds an .xls list of employees, one row per ordered map across nine columns, and streams it to
 * the HTTP response as an attachment. downloadFile writes a header with buildHeadrow on each sheet
 * and starts a new sheet every 50000 rows. Missing or null values become empty cells, and two flag
 * fields are shown as yes/no labels. An exception is printed and swallowed, and no error status is
 * set.
 */
package com.telmedor.ws.util.impl;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelEmployyeList {
    /**
     * Accepts maps with missing keys or null values without failing. An empty list yields one
     * sheet that holds only the header.
     */
    public void downloadFile(HttpServletResponse response, String encode,
			List<LinkedHashMap<String, Object>> employeelist, String filedisplay) {
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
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

			// The sheet title is fixed and does not depend on filedisplay, which only names the
			// downloaded file. Later sheets are titled with this text plus 1, 2 and so on.
			HSSFSheet sheet = wb.createSheet("导购列表");
			HSSFRow row = buildHeadrow(sheet, style);
			int idex = 0;
			int r = 0;
			for (int i = 0; i < employeelist.size(); i++) {
				// start a new sheet every 50000 rows
				if (i > 0 && i % 50000 == 0) {
					idex++;
					sheet = wb.createSheet("导购列表" + String.valueOf(idex));
					row = buildHeadrow(sheet, style);
					r = 0;
				}
				// Data rows start at 1 under the header, and r resets at each sheet break as in
				// the department export.
				row = sheet.createRow(r + 1);
				row.setHeightInPoints(30);

				HSSFCell cell0 = row.createCell(0);
				// Null values still produce a cell with an empty string, so every row has all nine
				// cells and the bordered style stays continuous.
				if (employeelist.get(i).get("EmployeeID") != null) {
					cell0.setCellValue(employeelist.get(i).get("EmployeeID").toString());
				} else {
					cell0.setCellValue("");
				}

				cell0.setCellStyle(style);
				HSSFCell cell1 = row.createCell(1);
				if (employeelist.get(i).get("Code") != null) {
					cell1.setCellValue(employeelist.get(i).get("Code").toString());
				} else {
					cell1.setCellValue("");
				}
				cell1.setCellStyle(style);

				HSSFCell cell2 = row.createCell(2);
				if (employeelist.get(i).get("Name") != null) {
					cell2.setCellValue(employeelist.get(i).get("Name").toString());
				} else {
					cell2.setCellValue("");
				}
				cell2.setCellStyle(style);
				HSSFCell cell3 = row.createCell(3);
				if (employeelist.get(i).get("MobilPhone") != null
						&& employeelist.get(i).get("MobilPhone").toString() != "") {
					cell3.setCellValue(employeelist.get(i).get("MobilPhone").toString());
				} else {
					cell3.setCellValue("");
				}
				cell3.setCellStyle(style);

				HSSFCell cell4 = row.createCell(4);
				if (employeelist.get(i).get("Department") != null) {
					cell4.setCellValue(employeelist.get(i).get("Department").toString());
				} else {
					cell4.setCellValue("");
				}
				cell4.setCellStyle(style);

				HSSFCell cell5 = row.createCell(5);
				if (employeelist.get(i).get("ZW") != null) {
					cell5.setCellValue(employeelist.get(i).get("ZW").toString());
				} else {
					cell5.setCellValue("");
				}
				cell5.setCellStyle(style);

				HSSFCell cell6 = row.createCell(6);
				if (employeelist.get(i).get("GoodPoint") != null) {
					cell6.setCellValue(employeelist.get(i).get("GoodPoint").toString());
				} else {
					cell6.setCellValue("");
				}
				cell6.setCellStyle(style);

				HSSFCell cell7 = row.createCell(7);
				if (employeelist.get(i).get("IsDistribute") != null) {
					// The cell shows the yes label only when the value's string form is exactly
					// "1". Integer 1 or "1" give yes, while 0, 2 or Boolean true give the no
					// label.
					if (employeelist.get(i).get("IsDistribute").toString().equals("1")) {
						cell7.setCellValue("是");
					} else {
						cell7.setCellValue("否");
					}
				} else {
					cell7.setCellValue("");
				}
				cell7.setCellStyle(style);

				HSSFCell cell8 = row.createCell(8);
				if (employeelist.get(i).get("StopFlag") != null) {
					// This flag uses a different encoding from the one above: Boolean true or
					// "true" give yes, and 1 or "1" give no.
					if (employeelist.get(i).get("StopFlag").toString().equals("true")) {
						cell8.setCellValue("是");
					} else {
						cell8.setCellValue("否");
					}
				} else {
					cell8.setCellValue("");
				}
				cell8.setCellStyle(style);
				r++;
			}

			// The file name is encoded the same way as in the department export: the ISO8859-1
			// byte reinterpretation, or percent-encoded UTF-8.
			String finalFileName = filedisplay;
			if ("ISO8859-1".equals(encode)) {
				finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
			} else {
				finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
			}
			response.setHeader("Content-Disposition", "attachment;filename=\"" + finalFileName + "\"");
			OutputStream outp = response.getOutputStream();
			wb.write(outp);
			outp.flush();
			outp.close();
			outp = null;
		} catch (Exception e) {
			// No error status is sent, so a failure leaves the response with whatever was written
			// before the exception.
			System.out.println("出现异常!");
			e.printStackTrace();
		}
	}
    /**
     * Writes the nine labels and widths for one sheet. Column 4 is widest at 7140, about 27.9
     * characters, and the phone column uses 3927, about 15.3.
     */
    private HSSFRow buildHeadrow(HSSFSheet sheet, HSSFCellStyle style) {
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);

		HSSFCell cell = row.createCell(0);
		cell.setCellValue("导购识别号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(0, 5355);

		cell = row.createCell(1);
		cell.setCellValue("导购编号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(1, 3213);

		cell = row.createCell(2);
		cell.setCellValue("导购姓名");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 5355);

		cell = row.createCell(3);
		cell.setCellValue("手机");
		cell.setCellStyle(style);
		sheet.setColumnWidth(3, 3927);

		cell = row.createCell(4);
		cell.setCellValue("所属门店");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 7140);
		
		cell = row.createCell(5);
		cell.setCellValue("导购职务");
		cell.setCellStyle(style);
		sheet.setColumnWidth(5, 3213);

		cell = row.createCell(6);
		cell.setCellValue("评价总平均分");
		cell.setCellStyle(style);
		sheet.setColumnWidth(6, 3213);
		
		cell = row.createCell(7);
		cell.setCellValue("是否分销商");
		cell.setCellStyle(style);
		sheet.setColumnWidth(7, 3213);
		
		cell = row.createCell(8);
		cell.setCellValue("是否离职");
		cell.setCellStyle(style);
		sheet.setColumnWidth(8, 3213);
		
		
		return row;
	}
}
