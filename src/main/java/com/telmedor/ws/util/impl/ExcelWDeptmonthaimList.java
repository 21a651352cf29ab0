/*
 * Streams a list of row maps to the HTTP response as a legacy .xls workbook built with Apache POI
 * HSSF, with one row per record across fourteen columns: a code, a department and twelve monthly
 * values. downloadFile creates the workbook and a shared cell style, and calls buildHeadrow for
 * the first sheet and again for each continuation sheet. It fills data rows below the header, then
 * sets a download filename and writes the workbook to the response stream. buildHeadrow must run
 * on a fresh sheet before any data rows, because it claims row 0.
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

public class ExcelWDeptmonthaimList {

	/**
	 * Each map needs the keys Code, Department and Month1Aim through Month12Aim. Their values are
	 * written as text through toString, so numbers land in the sheet as strings, not numeric
	 * cells. filedisplay names the first sheet and, after encoding as chosen by encode, the
	 * downloaded file.
	 */
	public void downloadFile(HttpServletResponse response, String encode, List<LinkedHashMap<String, Object>> wdeptmonthaim, String filedisplay)
	{
		try {
			
			HSSFWorkbook wb = new HSSFWorkbook();

			// This centred, thin-bordered style is the one applied to every header and data cell,
			// on every sheet.
			HSSFCellStyle style = wb.createCellStyle();
			// 设置居中方式
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			// 设置垂直居中方式
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			// 边框样式
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			
			// 创建一个新的样式  
			HSSFCellStyle style2 = wb.createCellStyle();  
			style2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style2.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style2.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style2.setBorderBottom(HSSFCellStyle.BORDER_THIN);

			// 设置右对齐方式  
			style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT);  
			// 设置垂直居中方式  
			style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			
			
			HSSFSheet sheet = wb.createSheet(filedisplay);

			HSSFRow row = buildHeadrow(sheet, style);

			// idex counts the continuation sheets opened so far and becomes their name suffix. r
			// is the zero-based record index within the current sheet, so the spreadsheet row is r
			// + 1, just under the header.
			int idex = 0;
			int r = 0;
			for (int i = 0; i < wdeptmonthaim.size(); i++) {
				// 每 50000 行换一个新的工作表
				if (i > 0 && i % 50000 == 0) {
					idex++;
					sheet = wb.createSheet(filedisplay + String.valueOf(idex));
					row = buildHeadrow(sheet, style);
					r = 0;
				}
				row = sheet.createRow(r + 1);
				row.setHeightInPoints((short) (30));

				HSSFCell cell0 = row.createCell(0);
				// If a record has no value or a null value for any of these keys, toString throws.
				// That ends the whole export in the catch block, and nothing is written to the
				// response.
				cell0.setCellValue(wdeptmonthaim.get(i).get("Code").toString()); 
				cell0.setCellStyle(style); 
				
				HSSFCell cell1 = row.createCell(1);
				cell1.setCellValue(wdeptmonthaim.get(i).get("Department").toString()); 
				cell1.setCellStyle(style); 
				
				HSSFCell cell2 = row.createCell(2);
				cell2.setCellValue(wdeptmonthaim.get(i).get("Month1Aim").toString()); 
				cell2.setCellStyle(style); 
				
				HSSFCell cell3 = row.createCell(3);
				cell3.setCellValue(wdeptmonthaim.get(i).get("Month2Aim").toString()); 
				cell3.setCellStyle(style); 
				
				HSSFCell cell4 = row.createCell(4);
				cell4.setCellValue(wdeptmonthaim.get(i).get("Month3Aim").toString()); 
				cell4.setCellStyle(style); 
				
				HSSFCell cell5 = row.createCell(5);
				cell5.setCellValue(wdeptmonthaim.get(i).get("Month4Aim").toString()); 
				cell5.setCellStyle(style); 
				
				HSSFCell cell6 = row.createCell(6);
				cell6.setCellValue(wdeptmonthaim.get(i).get("Month5Aim").toString()); 
				cell6.setCellStyle(style); 
				
				HSSFCell cell7 = row.createCell(7);
				cell7.setCellValue(wdeptmonthaim.get(i).get("Month6Aim").toString()); 
				cell7.setCellStyle(style); 
				
				HSSFCell cell8 = row.createCell(8);
				cell8.setCellValue(wdeptmonthaim.get(i).get("Month7Aim").toString()); 
				cell8.setCellStyle(style); 
				
				HSSFCell cell9 = row.createCell(9);
				cell9.setCellValue(wdeptmonthaim.get(i).get("Month8Aim").toString()); 
				cell9.setCellStyle(style); 
				
				HSSFCell cell10 = row.createCell(10);
				cell10.setCellValue(wdeptmonthaim.get(i).get("Month9Aim").toString()); 
				cell10.setCellStyle(style); 
				
				HSSFCell cell11 = row.createCell(11);
				cell11.setCellValue(wdeptmonthaim.get(i).get("Month10Aim").toString()); 
				cell11.setCellStyle(style); 
				
				HSSFCell cell12 = row.createCell(12);
				cell12.setCellValue(wdeptmonthaim.get(i).get("Month11Aim").toString()); 
				cell12.setCellStyle(style); 
				
				HSSFCell cell13 = row.createCell(13);
				cell13.setCellValue(wdeptmonthaim.get(i).get("Month12Aim").toString()); 
				cell13.setCellStyle(style); 
				
				r++;
			}
			
			String finalFileName = filedisplay;
	        // With ISO8859-1, the name's bytes in the platform default charset are reread as one
	        // character per byte, so the header carries those bytes unchanged. Any other encode
	        // value percent-encodes the name as UTF-8, and URLEncoder turns each space into '+'.
	        if ("ISO8859-1".equals(encode)) {
	        	finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
			}
	        else {
	        	
	        	finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
	        }
            
			// 回到服务器浏览器提示文件下载框
            response.setHeader("Content-Disposition", "attachment;filename=\"" + finalFileName + "\"");  
			
			// Content-Disposition is set above before the stream is obtained and written, since
			// headers can no longer change once the body starts reaching the client.
			OutputStream outp = response.getOutputStream();
			wb.write(outp);
			outp.flush();
			outp.close();
			outp = null;

		} catch (Exception e) {
			// Failures are only printed, so the caller gets a normal return and cannot tell a
			// failed export from a finished one.
			System.out.println("出现异常!");
			e.printStackTrace();
		}

	}

	/**
	 * Writes the fourteen header labels into row 0 of the given sheet at the same 30-point height
	 * as data rows, and sets every column width. This gives each continuation sheet the same
	 * layout as the first. Callers overwrite the returned row rather than use it.
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet, HSSFCellStyle style) {
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints((short) (30));

		// 创建头部标题字段
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("门店编号"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		// Widths are in 1/256 of a character: 3213 gives about 12.5 characters, and column 1, the
		// store name, gets 5355, about 21 characters.
		sheet.setColumnWidth((short)0, (short)3213);
		cell = row.createCell(1);
		cell.setCellValue("门店名称"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)1, (short)5355);
		cell = row.createCell(2);
		cell.setCellValue("1月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)2, (short)3213);
		cell = row.createCell(3);
		cell.setCellValue("2月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)3, (short)3213);
		cell = row.createCell(4);
		cell.setCellValue("3月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)4, (short)3213);
		cell = row.createCell(5);
		cell.setCellValue("4月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)5, (short)3213);
		cell = row.createCell(6);
		cell.setCellValue("5月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)6, (short)3213);
		cell = row.createCell(7);
		cell.setCellValue("6月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)7, (short)3213);
		cell = row.createCell(8);
		cell.setCellValue("7月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)8, (short)3213);
		cell = row.createCell(9);
		cell.setCellValue("8月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)9, (short)3213);
		cell = row.createCell(10);
		cell.setCellValue("9月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)10, (short)3213);
		cell = row.createCell(11);
		cell.setCellValue("10月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)11, (short)3213);
		cell = row.createCell(12);
		cell.setCellValue("11月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)12, (short)3213);
		cell = row.createCell(13);
		cell.setCellValue("12月"); // 设置单元格内容  
		cell.setCellStyle(style); // 设置单元格样式  
		sheet.setColumnWidth((short)13, (short)3213);
		
		
		return row;
	}
}
