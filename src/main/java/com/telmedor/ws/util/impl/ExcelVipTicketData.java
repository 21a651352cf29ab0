/*
 * Exports coupon records to an .xls workbook built in memory with Apache POI and sends it as an
 * attachment on the HTTP response. downloadFile writes six columns per record under titles set by
 * buildHeadrow and opens a new sheet every 50000 records. Both the sheet and the file take their
 * names from filedisplay. Exceptions are printed and swallowed without telling the caller.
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
import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 导出Excel
 *
 */
public class ExcelVipTicketData {

	/**
	 * filedisplay serves as both the base sheet name and the download filename, so any exception
	 * createSheet throws on that name goes to the catch and no file is sent.
	 */
	public void downloadFile(HttpServletResponse response,String encode,List<LinkedHashMap<String, Object>> couponrecordlist,String filedisplay){
		try{
				HSSFWorkbook wb = new HSSFWorkbook();
			
				  HSSFCellStyle style = wb.createCellStyle();  
				  style.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 创建一个居中格式  
				  style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
				  
				  style.setBorderLeft(CellStyle.BORDER_THIN);
				  style.setBorderTop(CellStyle.BORDER_THIN);
				  style.setBorderRight(CellStyle.BORDER_THIN);
				  style.setBorderBottom(CellStyle.BORDER_THIN);
						  
				  HSSFCellStyle style2 = wb.createCellStyle();  
				  style2.setBorderLeft(CellStyle.BORDER_THIN);
				  style2.setBorderTop(CellStyle.BORDER_THIN);
				  style2.setBorderRight(CellStyle.BORDER_THIN);
				  style2.setBorderBottom(CellStyle.BORDER_THIN);
				  style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
				  style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
				  
				    
				  // Later sheets append 1, 2, … to filedisplay, so the suffixed name must also be
				  // one createSheet accepts.
				  HSSFSheet sheet = wb.createSheet(filedisplay);
				  HSSFRow row = buildHeadrow(sheet,style);
				  
				  int idex = 0;
				  int r = 0;

				  for (int i = 0; i < couponrecordlist.size(); i++) { 
					  // Splitting every 50000 records keeps each sheet under the 65,536-row .xls
					  // limit; record 50000 becomes row 1 of the second sheet.
					  if(i > 0 && i%50000 == 0){
						  idex ++;
						  sheet = wb.createSheet(filedisplay+String.valueOf(idex));
						  row = buildHeadrow(sheet,style);
						  r=0;
					  }
					  
					  // Data starts at row 1 under the header, and r resets per sheet.
					  row = sheet.createRow(r+1);
					  row.setHeightInPoints((float) 30);
					  
					  HSSFCell cell = row.createCell(0);
					  // A null or missing value leaves the cell created but empty and without the
					  // bordered style, so such cells show no border, unlike the member export.
					  if(couponrecordlist.get(i).get("TICKETNO") != null){
						  cell.setCellValue(couponrecordlist.get(i).get("TICKETNO").toString());
						  cell.setCellStyle(style); 
					  } 
					 
					  cell = row.createCell(1); 
					 if(couponrecordlist.get(i).get("VIP") != null){
						 cell.setCellValue(couponrecordlist.get(i).get("VIP").toString());
						 cell.setCellStyle(style); 
					 }
					 
					 cell = row.createCell(2); 
					 if(couponrecordlist.get(i).get("MobilePhone") != null){
						 cell.setCellValue(couponrecordlist.get(i).get("MobilePhone").toString());
						 cell.setCellStyle(style); 
					 }
					 
					 cell = row.createCell(3); 
					 if(couponrecordlist.get(i).get("GetTime") != null){
						 cell.setCellValue(couponrecordlist.get(i).get("GetTime").toString());
						 cell.setCellStyle(style); 
					 }
					 
					 cell = row.createCell(4); 
					 if(couponrecordlist.get(i).get("UseTime") != null){
						 cell.setCellValue(couponrecordlist.get(i).get("UseTime").toString());
						 cell.setCellStyle(style); 
					 }
					 
					 cell = row.createCell(5); 
					 if(couponrecordlist.get(i).get("StatusType") != null){
						 cell.setCellValue(couponrecordlist.get(i).get("StatusType").toString());
						 cell.setCellStyle(style); 
					 }
				  
					r++;
				  }
				 
				  
				  // With "ISO8859-1" the default-charset bytes are reread as ISO-8859-1 chars;
				  // otherwise the name is URL-encoded as UTF-8.
				  String finalFileName = filedisplay;
					if("ISO8859-1".equals(encode)){
						finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
					}else{
						finalFileName = URLEncoder.encode(filedisplay, "UTF-8");// 防止中文目录，乱码
					}
					// This must be set before the workbook is written, because writing commits the
					// response.
					response.setHeader("Content-Disposition", "attachment;filename=\"" +finalFileName + "\"");// 组装附件名称和格式
				OutputStream outp = response.getOutputStream();
				wb.write(outp);  
				outp.flush();  
				outp.close();
				outp = null;
				
		}catch(Exception e){
			System.out.println("出现异常!");
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建Excel表头
	 * @param sheet
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet,HSSFCellStyle style){
		 	// Creates row 0 with the six titles in data order; widths are in 1/256 of a character,
		 	// 3213 being about 12.5 characters.
		 	HSSFRow row = sheet.createRow(0);  
			row.setHeightInPoints((float) 30);
		 	
			HSSFCell cell = row.createCell( 0 );
			 	cell.setCellValue("劵号"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(0,3213);
			
			cell = row.createCell( 1 );
			 	cell.setCellValue("会员"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(1,3213);  
			cell = row.createCell( 2 ); 
			 	cell.setCellValue("手机"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(2, 3213);
			cell = row.createCell( 3 ); 
			 	cell.setCellValue("领用时间"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(3, 3213);
			cell = row.createCell( 4 ); 
			 	cell.setCellValue("使用时间"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(4, 3213);
			cell = row.createCell( 5 ); 
			 	cell.setCellValue("状态"); 
			cell.setCellStyle(style);
			// The status column is wider, 5355 units, or about 20.9 characters.
			sheet.setColumnWidth(5, 5355);
			
		return row;
	}
}
