/*
 * Builds an .xls workbook of goods-label statistics in memory with Apache POI and streams it to
 * the HTTP response as a download. downloadFile first sums "val" over every map into a total. It
 * then writes one row per map with a share (val over that total) and a contribution (val over
 * gnum), opening a fresh sheet with its own header from buildHeadrow every 50000 rows. The
 * attachment filename is encoded according to the encode argument and set as a header before the
 * workbook bytes are written. Any exception is printed and swallowed, so the caller cannot tell a
 * failed export from a good one.
 */
package com.telmedor.ws.util.impl;

import com.ibm.icu.text.DecimalFormat;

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
public class ExcelGoodsLabelList {

	/**
	 * Each map needs "labelname", "gnum" and "val": a missing key throws a NullPointerException,
	 * and a "gnum" or "val" that is not integer text throws a NumberFormatException in the zero
	 * check; both land in the catch before anything is sent.
	 */
	public void downloadFile(HttpServletResponse response,String encode,List<LinkedHashMap<String, Object>> list,String filedisplay){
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
				  
				    
				  HSSFSheet sheet = wb.createSheet("商品标签列表");
				  HSSFRow row = buildHeadrow(sheet,style);
				  
				  int idex = 0;
				  int r = 0;
				  //计算会员总数 
				  int vipCount = 0;
				  for(int j=0;j<list.size();j++){
					  // The compound assignment narrows vipCount plus the parsed value back to int
					  // on each pass; e.g. vals "40" and "80" give a total of 120.
					  vipCount += Double.parseDouble(list.get(j).get("val").toString());
				  }
				  double rate = 0;
				  //百分比数字格式化对象
				  DecimalFormat df = new DecimalFormat("0.00");
				  double contribution = 0;
				  
				  for (int i = 0; i < list.size(); i++) { 
					  // An .xls sheet holds at most 65,536 rows, so every 50000 records a new
					  // sheet is opened with suffix 1, 2, …; e.g. record 50000 becomes row 1 of
					  // 商品标签列表1.
					  if(i > 0 && i%50000 == 0){
						  idex ++;
						  sheet = wb.createSheet("商品标签列表"+String.valueOf(idex));
						  row = buildHeadrow(sheet,style);
						  r=0;
					  }

						// A zero in either field skips both divisions, so there is no division by
						// zero; e.g. val 30, gnum 6, total 120 gives contribution 5.00 and share
						// 0.25, while gnum 0 gives 0.00 for both.
						if(Integer.parseInt(list.get(i).get("val").toString())   != 0&&Integer.parseInt(list.get(i).get("gnum").toString())   != 0){
							//贡献值
							contribution = Double.parseDouble(list.get(i).get("val").toString())/Double.parseDouble(list.get(i).get("gnum").toString());
							//百分比
							rate = Double.parseDouble(list.get(i).get("val").toString())/vipCount;
						}else{
							contribution = 0;
							rate = 0;
						}
					  // Row 0 holds the header, so data starts at r+1, and r restarts at 0 on each
					  // new sheet.
					  row = sheet.createRow(r+1);
					  row.setHeightInPoints((float) 30);
					  
					  HSSFCell cell = row.createCell(0);  
					      cell.setCellValue(list.get(i).get("labelname").toString());  
					      cell.setCellStyle(style);  
					  cell = row.createCell( 1 );
					  	  cell.setCellValue(list.get(i).get("gnum").toString());
					  cell.setCellStyle(style); 
					  cell = row.createCell(2); 
					  	  cell.setCellValue(list.get(i).get("val").toString()); 
					  cell.setCellStyle(style); 
					  cell = row.createCell(3); 
					  	  // The share is a plain fraction that is not scaled by 100, so a quarter
					  	  // shows as "0.25".
					  	  cell.setCellValue(df.format(rate));//百分比
					  cell.setCellStyle(style); 
					  cell = row.createCell(4); 
					  	  cell.setCellValue(df.format(contribution));//贡献值
					  cell.setCellStyle(style); 
					  r++;
				  }
				  String finalFileName = filedisplay;
					// With "ISO8859-1", the name's bytes in the platform default charset are
					// reread one byte per char; any other value URL-encodes the name as UTF-8.
					if("ISO8859-1".equals(encode)){
						finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
					}else{
						finalFileName = URLEncoder.encode(filedisplay, "UTF-8");// 防止中文目录，乱码
					}
					// The header has to be set before getOutputStream and write, because once the
					// body is written the response is committed and later headers are ignored.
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
		 	// Writes the five titles into row 0 and sets column widths in POI's units of 1/256 of
		 	// a character, so 4284 is about 16.7 characters and 3213 about 12.5.
		 	HSSFRow row = sheet.createRow(0);  
			row.setHeightInPoints((float) 30);
		 	
			HSSFCell cell = row.createCell( 0 );
			 	cell.setCellValue("商品标签名"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(0,4284);
			
			cell = row.createCell( 1 ); 
			 	cell.setCellValue("商品数"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(1,3213);
			cell = row.createCell( 2 ); 
			 	cell.setCellValue("会员数"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(2,3213);
			cell = row.createCell( 3 ); 
			 	cell.setCellValue("占比"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(3,3213);
			cell = row.createCell( 4 ); 
			 	cell.setCellValue("贡献值"); 
			cell.setCellStyle(style);
			sheet.setColumnWidth(4,3213);
			
		return row;
	}
}
