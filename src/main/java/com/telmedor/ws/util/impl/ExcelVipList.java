/*
 * Exports a member list to an .xls workbook built in memory with Apache POI and streams it to the
 * HTTP response as an attachment. downloadFile maps each map's keys to 18 fixed columns, one row
 * per member, with the titles written by buildHeadrow. It opens a new sheet with its own header
 * every 50000 members, so row indexes restart per sheet. Filename encoding and the response header
 * come before the workbook is written. Exceptions are printed and swallowed, so the caller gets no
 * failure signal.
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
public class ExcelVipList {

	/**
	 * viplist must not be null. A missing key or null value only blanks its cell, and every value
	 * is written as text via toString, so numbers such as points and balances arrive in Excel as
	 * strings rather than numeric cells.
	 */
	public void downloadFile(HttpServletResponse response,String encode,List<LinkedHashMap<String, Object>> viplist,String filedisplay){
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
				  
				    
				  // The first sheet has no suffix, and later sheets are named 会员列表1, 会员列表2 and so
				  // on.
				  HSSFSheet sheet = wb.createSheet("会员列表");
				  HSSFRow row = buildHeadrow(sheet,style);
				  
				  int idex = 0;
				  int r = 0;
	

				  for (int i = 0; i < viplist.size(); i++) { 
					  // Splitting at 50000 keeps each sheet below the 65,536-row .xls limit; e.g.
					  // 120000 members fill three sheets, the last holding 20000 rows.
					  if(i > 0 && i%50000 == 0){
						  idex ++;
						  sheet = wb.createSheet("会员列表"+String.valueOf(idex));
						  row = buildHeadrow(sheet,style);
						  r=0;
					  }
					  
					  // Row 0 is the header written by buildHeadrow, so member rows begin at r+1;
					  // r restarts at 0 when a new sheet is opened.
					  row = sheet.createRow(r+1);
					  row.setHeightInPoints((float) 30);
					  
					  HSSFCell cell = row.createCell(0);  
					     // A null value becomes an empty string rather than a skipped cell, so
					     // each of the 18 cells still gets the bordered style and the grid has no
					     // gaps.
					     if(viplist.get(i).get("Code") != null){
							cell.setCellValue(viplist.get(i).get("Code").toString());  
						 }else{
							 cell.setCellValue("");  
						 }
					      cell.setCellStyle(style);
					      
					  cell = row.createCell( 1 );
						 // Key lookups are case-sensitive, so the map must use exactly these
						 // spellings; a map carrying "viptype" instead of "VIPType" leaves 会员分类
						 // blank.
						 if(viplist.get(i).get("VIPType") != null){
							cell.setCellValue(viplist.get(i).get("VIPType").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(2); 
						 if(viplist.get(i).get("VIP") != null){
							cell.setCellValue(viplist.get(i).get("VIP").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(3); 
						 if(viplist.get(i).get("Sex") != null){
							cell.setCellValue(viplist.get(i).get("Sex").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(4); 
						 // BirthDay, like the other date columns, is written via toString, so its
						 // text follows whatever type the map holds and is not formatted here.
						 if(viplist.get(i).get("BirthDay") != null){
							cell.setCellValue(viplist.get(i).get("BirthDay").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(5); 
						 if(viplist.get(i).get("Province") != null){
							cell.setCellValue(viplist.get(i).get("Province").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(6); 
						 if(viplist.get(i).get("City") != null){
							cell.setCellValue(viplist.get(i).get("City").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(7); 
						 if(viplist.get(i).get("LineNickname") != null){
							cell.setCellValue(viplist.get(i).get("LineNickname").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(8); 
						 if(viplist.get(i).get("MobilePhone") != null){
							cell.setCellValue(viplist.get(i).get("MobilePhone").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(9); 
						 if(viplist.get(i).get("EMail") != null){
							cell.setCellValue(viplist.get(i).get("EMail").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(10); 
						 // UsablePoint and UsableDepositAmount go in under 可用积分 and 账户余额 as text,
						 // so sums or sorting in Excel treat them as strings.
						 if(viplist.get(i).get("UsablePoint") != null){
							cell.setCellValue(viplist.get(i).get("UsablePoint").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(11); 
						 if(viplist.get(i).get("UsableDepositAmount") != null){
							cell.setCellValue(viplist.get(i).get("UsableDepositAmount").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(12); 
						 if(viplist.get(i).get("Department") != null){
							cell.setCellValue(viplist.get(i).get("Department").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  
					  cell = row.createCell(13); 
						 // Column 13, 推荐导购编号, reads "BelongGuide" and column 14, 推荐导购姓名, reads
						 // "EmployeeName"; the column order here must match the title order in
						 // buildHeadrow.
						 if(viplist.get(i).get("BelongGuide") != null){
							cell.setCellValue(viplist.get(i).get("BelongGuide").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style); 
					  cell = row.createCell(14); 
						 if(viplist.get(i).get("EmployeeName") != null){
							cell.setCellValue(viplist.get(i).get("EmployeeName").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style);
					  cell = row.createCell(15); 
						 // Columns 15 and 16 read "BeginDate" under 入会日期 and "EnrollmentDate"
						 // under 注册日期, and column 17 reads "RegistType" under 来源.
						 if(viplist.get(i).get("BeginDate") != null){
							cell.setCellValue(viplist.get(i).get("BeginDate").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style);
					  cell = row.createCell(16); 
						 if(viplist.get(i).get("EnrollmentDate") != null){
							cell.setCellValue(viplist.get(i).get("EnrollmentDate").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style);
					  cell = row.createCell(17); 
						 if(viplist.get(i).get("RegistType") != null){
							cell.setCellValue(viplist.get(i).get("RegistType").toString());
						 }else{
							 cell.setCellValue("");  
						 }
					  cell.setCellStyle(style);
					  
					r++;
				  }
				 
				  
				  String finalFileName = filedisplay;
					// The "ISO8859-1" branch rereads the name's default-charset bytes one byte per
					// char, and any other encode value URL-encodes the name as UTF-8 before it
					// goes into the quoted filename.
					if("ISO8859-1".equals(encode)){
						finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
					}else{
						finalFileName = URLEncoder.encode(filedisplay, "UTF-8");// 防止中文目录，乱码
					}
					// This header must be set before the stream is obtained and written, since a
					// committed response ignores later headers.
					response.setHeader("Content-Disposition", "attachment;filename=\"" +finalFileName + "\"");// 组装附件名称和格式
				// The whole workbook is held in memory and written in one call, so memory grows
				// with the number of members.
				OutputStream outp = response.getOutputStream();
				wb.write(outp);  
				outp.flush();  
				outp.close();
				outp = null;
				
		}catch(Exception e){
			// Once bytes have reached the stream, a failure here cannot change the response
			// already sent; the error is only printed.
			System.out.println("出现异常!");
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建Excel表头
	 * @param sheet
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet,HSSFCellStyle style){
		 	// Creates row 0 with the 18 titles in the same order the data cells are filled, and
		 	// sets widths in 1/256 of a character: 3213 is about 12.5 characters and 3927 about
		 	// 15.3 for the name column.
		 	HSSFRow row = sheet.createRow(0);  
			row.setHeightInPoints((float) 30);
		 	
			HSSFCell cell = row.createCell( 0 );
			 	cell.setCellValue("会员编号"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(0,3213);
			
			cell = row.createCell( 1 );
			 	cell.setCellValue("会员分类"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(1,3213);  
			cell = row.createCell( 2 ); 
			 	cell.setCellValue("会员姓名"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(2, 3927);
			cell = row.createCell( 3 ); 
			 	cell.setCellValue("性别"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(3, 3213);
			cell = row.createCell( 4 ); 
			 	cell.setCellValue("生日"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(4, 3213);
			cell = row.createCell( 5 ); 
			 	cell.setCellValue("省份"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(5, 3213);
			cell = row.createCell( 6 ); 
			 	cell.setCellValue("城市"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(6, 3213);
			cell = row.createCell( 7 ); 
			 	cell.setCellValue("昵称"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(7, 3213);
			cell = row.createCell( 8 ); 
			 	cell.setCellValue("手机"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(8, 3213);
			cell = row.createCell( 9 ); 
			 	cell.setCellValue("电子邮件"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(9, 3213);
			cell = row.createCell( 10 ); 
			 	cell.setCellValue("可用积分"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(10, 3213);
			cell = row.createCell( 11 ); 
			 	cell.setCellValue("账户余额"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(11, 3213);
			cell = row.createCell( 12 ); 
			 	cell.setCellValue("所属门店"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(12, 3213);
			cell = row.createCell( 13 ); 
			 	cell.setCellValue("推荐导购编号"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(13, 3213);
			cell = row.createCell( 14 ); 
			 	cell.setCellValue("推荐导购姓名"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(14, 3213);
			cell = row.createCell( 15 ); 
			 	cell.setCellValue("入会日期"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(15, 3213);
			cell = row.createCell( 16 ); 
			 	cell.setCellValue("注册日期"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(16, 3213);
			cell = row.createCell( 17 ); 
			 	cell.setCellValue("来源"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(17, 3213);
			
			
		return row;
	}
}
