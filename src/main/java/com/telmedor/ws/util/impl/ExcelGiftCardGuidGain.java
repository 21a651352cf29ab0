/*
 * Builds an .xls workbook of guide commission totals and sends it as a download named "导购提成.xls".
 * downloadFile writes one five-column row per map, calling buildHeadrow to write each sheet's
 * header. It starts a new sheet every 50,000 entries, then sets Content-Disposition and writes the
 * workbook to the response. Unlike the other exporters, failures are rethrown to the caller.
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

public class ExcelGiftCardGuidGain {

	/**
	 * 下载提成
	 */
	public void downloadFile(HttpServletResponse response,String encode,List<LinkedHashMap<String, Object>> cardlist){
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFCellStyle style = wb.createCellStyle();
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 创建一个居中格式 
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			HSSFCellStyle style2 = wb.createCellStyle();
			style2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style2.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style2.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT); // 创建一个右对齐格式 
			style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			HSSFSheet sheet = wb.createSheet("导购提成");
			HSSFRow row = buildHeadrow(sheet,style);
			int idex = 0;
			int r = 0;
			// Paging works the same way: i=50000 opens sheet "导购提成1" with r reset to 0, so its
			// data starts again at row 1 under its own header.
			for(int i = 0; i< cardlist.size(); i++){
				if(i>0&&i%50000==0){
					idex++;
					sheet = wb.createSheet("导购提成"+String.valueOf(idex));
					row = buildHeadrow(sheet,style);
					r=0;
				}
				row = sheet.createRow(r+1);
				row.setHeightInPoints(30);
				HSSFCell cell = row.createCell(0);
				// Values are written as text through toString, and a missing key throws.
				cell.setCellValue(cardlist.get(i).get("Code").toString());
				cell.setCellStyle(style);
				cell = row.createCell(1);
				cell.setCellValue(cardlist.get(i).get("Name").toString());
				cell.setCellStyle(style);
				cell = row.createCell(2);
				// The three amount columns (AllGain, HandOutGain, NoGain) use the right-aligned
				// style2.
				cell.setCellValue(cardlist.get(i).get("AllGain").toString());
				cell.setCellStyle(style2);
				cell = row.createCell(3);
				cell.setCellValue(cardlist.get(i).get("HandOutGain").toString());
				cell.setCellStyle(style2);
				cell = row.createCell(4);
				cell.setCellValue(cardlist.get(i).get("NoGain").toString());
				cell.setCellStyle(style2);
				r++;
			}
			// This initial value is replaced in both branches below.
			String finalFileName="导购提成.xls";
			if("ISO8859-1".equals(encode)){
				// getBytes uses the platform default charset, and each byte is reread as one
				// ISO-8859-1 character.
				finalFileName = new String("导购提成.xls".getBytes(), "ISO8859-1");  // 转换文件名编码格式	
			}else{
				// Otherwise the fixed name is URL-encoded as UTF-8.
				finalFileName = URLEncoder.encode("导购提成.xls", "UTF-8");
			}
			response.setHeader("Content-Disposition", "attachment;filename=\"" +finalFileName + "\"");
			OutputStream outp = response.getOutputStream();
			wb.write(outp);
			outp.flush();
			outp.close();
			outp = null;
		} catch (Exception e) {
			// Errors are printed and then passed on to the caller.
			System.out.println("出现异常!");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Writes the five header labels into row 0 in the same order as the data cells in
	 * downloadFile. The name column is widest at 3927/256, about 15 characters.
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet,HSSFCellStyle style){
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("导购编号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(0, 3213);
		cell = row.createCell(1);
		cell.setCellValue("导购姓名");
		cell.setCellStyle(style);
		sheet.setColumnWidth(1, 3927);
		cell = row.createCell(2);
		cell.setCellValue("本月提成");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 3213);
		cell = row.createCell(3);
		cell.setCellValue("已发放提成");
		cell.setCellStyle(style);
		sheet.setColumnWidth(3, 3213);
		cell = row.createCell(4);
		cell.setCellValue("未发放提成");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 3213);
		return row;
	}
}
