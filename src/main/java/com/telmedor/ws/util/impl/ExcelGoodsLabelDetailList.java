/*
 * Builds an .xls workbook of goods label rows and streams it to the response as a download named
 * by filedisplay. downloadFile writes eight columns per map across sheets of up to 50,000 rows,
 * calling buildHeadrow for each sheet's header. The last column lists a row's other labels,
 * computed by removing the row's own label name from othername. Exceptions are printed and not
 * rethrown.
 */
package com.telmedor.ws.util.impl;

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

public class ExcelGoodsLabelDetailList {
	
	/**
	 * 下载商品标签列表
	 */
	public void downloadFile(HttpServletResponse response,String encode,List<HashMap<String, Object>>list,String filedisplay){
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
			HSSFSheet sheet = wb.createSheet("商品标签列表");
			HSSFRow row = buildHeadrow(sheet,style);
			int idex = 0;
			int r = 0;
			for(int i = 0; i< list.size(); i++){
				// At every 50,000th item a fresh sheet starts with its own header, and r restarts
				// at 0. Later sheets are named "商品标签明细" plus a counter, which differs from the
				// first sheet's name.
				if(i>0&&i%50000==0){
					idex++;
					sheet = wb.createSheet("商品标签明细"+String.valueOf(idex));
					row = buildHeadrow(sheet,style);
					r=0;
				}
				row = sheet.createRow(r+1);
				row.setHeightInPoints(30);
				HSSFCell cell = row.createCell(0);
				// Every field is written as text through toString, and price and quantity use the
				// same centred style as the other columns. A missing key throws a
				// NullPointerException, which is caught and printed below.
				cell.setCellValue(list.get(i).get("labelname").toString());
				cell.setCellStyle(style);
				cell = row.createCell(1);
				cell.setCellValue(list.get(i).get("code").toString());
				cell.setCellStyle(style);
				cell = row.createCell(2);
				cell.setCellValue(list.get(i).get("GoodName").toString());
				cell.setCellStyle(style);
				cell = row.createCell(3);
				cell.setCellValue(list.get(i).get("goodstype").toString());
				cell.setCellStyle(style);
				cell = row.createCell(4);
				cell.setCellValue(list.get(i).get("price").toString());
				cell.setCellStyle(style);
				cell = row.createCell(5);
				cell.setCellValue(list.get(i).get("goodsnum").toString());
				cell.setCellStyle(style);
				cell = row.createCell(6);
				cell.setCellValue(list.get(i).get("totalQty").toString());
				cell.setCellStyle(style);
				
				cell = row.createCell(7);
				// 其他标签中去掉当前标签名及其相邻的分隔符
				String labelname=list.get(i).get("labelname").toString();
				// The isEmpty test decides whether a separator is needed. An empty leading piece,
				// as in "，B", therefore leaves no extra comma, but an empty middle piece, as in
				// "B，，C", is kept.
				String othername="";
				// Uses the full-width comma "，". For example, with labelname "A", "A，B，C" becomes
				// "B，C", and "B，A" becomes "B".
				for(String name : list.get(i).get("othername").toString().split("，")){
					if(!name.equals(labelname)){
						othername=othername.isEmpty()?name:othername+"，"+name;
					}
				}
				// A name standing alone. For example, "A" becomes "", leaving the cell
				// empty.
				cell.setCellValue(othername);
				cell.setCellStyle(style);
				r++;
			}
			
			String finalFileName = filedisplay;
			// When encode is "ISO8859-1", the name's default-charset bytes are reread as
			// ISO-8859-1 characters. Otherwise the name is URL-encoded as UTF-8.
			if("ISO8859-1".equals(encode)){
				finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");  // 转换文件名编码格式	
			}else{
				finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
			}
			// The header is set before the output stream is written, since headers cannot change
			// once the response is committed.
			response.setHeader("Content-Disposition", "attachment;filename=\"" +finalFileName + "\"");
			OutputStream outp = response.getOutputStream();
			wb.write(outp);
			outp.flush();
			outp.close();
			outp = null;
			} catch (Exception e) {
			System.out.println("出现异常!");
			e.printStackTrace();
		}
	}
	/**
	 * Writes the eight header labels into row 0 in the same order as the data cells in
	 * downloadFile. The label-name column is widest at 4284/256, about 16.7 characters.
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet,HSSFCellStyle style){
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("标签名称");
		cell.setCellStyle(style);
		sheet.setColumnWidth(0, 4284);
		cell = row.createCell(1);
		cell.setCellValue("商品编号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(1, 3213);
		cell = row.createCell(2);
		cell.setCellValue("商品名称");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 3213);
		cell = row.createCell(3);
		cell.setCellValue("商品分类");
		cell.setCellStyle(style);
		sheet.setColumnWidth(3, 3213);
		cell = row.createCell(4);
		cell.setCellValue("销售价");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 3213);
		cell = row.createCell(5);
		cell.setCellValue("销售数量");
		cell.setCellStyle(style);
		sheet.setColumnWidth(5, 3213);
		cell = row.createCell(6);
		cell.setCellValue("累计销售数量");
		cell.setCellStyle(style);
		sheet.setColumnWidth(6, 3213);
		cell = row.createCell(7);
		cell.setCellValue("其他标签");
		cell.setCellStyle(style);
		sheet.setColumnWidth(7, 3213);
		return row;
	}
}
