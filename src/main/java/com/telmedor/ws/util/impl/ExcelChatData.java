/*
 * Builds an .xls workbook of chat records and streams it to the client as a download. downloadFile
 * writes a header row through buildHeadrow and then one row per record, starting a new sheet with
 * its own header every 50000 records. Afterwards it sets Content-Disposition and writes the
 * workbook to the response. Any exception is printed and swallowed, so the caller never sees a
 * failure.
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

/**
 * 导出客服聊天记录Excel
 */

public class ExcelChatData {

	/**
	 * 生成聊天记录Excel并通过response下载
	 * @param response
	 *            response对象
	 * @param encode
	 *            编码集
	 * @param chatdata
	 *            聊天记录集合
	 * @param filedisplay
	 *            文件 存储名称
	 */
	public void downloadFile(HttpServletResponse response, String encode, List<LinkedHashMap<String, Object>> chatdata, String filedisplay) {
		try {
			// 创建一个webbook 对应一个Excel文件
			HSSFWorkbook wb = new HSSFWorkbook();

			HSSFCellStyle style = wb.createCellStyle();
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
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
			style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			// 创建第一个 sheet, 和名称
			HSSFSheet sheet = wb.createSheet(filedisplay);
			// 构建表格 行列大小 style
			HSSFRow row = buildHeadrow(sheet, style);
			// idex numbers the extra sheets: records 0 to 49999 go to sheet filedisplay, 50000 to
			// 99999 go to filedisplay1, and so on, which keeps each sheet under the 65536-row .xls
			// limit. r counts data rows within the current sheet.
			int idex = 0;
			// 当前写入excel行数
			int r = 0;
			for (int i = 0; i < chatdata.size(); i++) {
				// The i > 0 check stops record 0 from opening a second sheet; at i = 50000, idex
				// becomes 1 and r resets, so that record lands in row 1 under the new header.
				if (i > 0 && i % 50000 == 0) {
					// sheet重新赋值 编号
					idex++;
					sheet = wb.createSheet(filedisplay + String.valueOf(idex));
					// 构建表格 行列大小
					row = buildHeadrow(sheet, style);
					// 写入excel行数 重置为0
					r = 0;
				}
				// 从第二行开始写入，第1行做标题行
				row = sheet.createRow(r + 1);
				// 设置行高
				row.setHeightInPoints(30);
				HSSFCell cell0 = row.createCell(0);
				// 获取第一个 < 和第一个 > 的位置
				int index = chatdata.get(i).get("ChatTime").toString().indexOf("<");
				int index1= chatdata.get(i).get("ChatTime").toString().indexOf(">");
				// 截掉 < 到 > 之间的内容
				String chatTime = chatdata.get(i).get("ChatTime").toString();
				// Only the first <...> pair is cut out, e.g. "10:05<b>:30" becomes "10:05:30"; if
				// there is no "<", or ">" comes before it, the text is kept. A null ChatTime
				// throws and ends the export.
				if (index >= 0 && index1 > index) {
					chatTime = chatTime.substring(0, index) + chatTime.substring(index1 + 1);
				}
				cell0.setCellValue(chatTime);
				cell0.setCellStyle(style);

				HSSFCell cell1 = row.createCell(1);
				// For a null value the cell is still created but left blank and unstyled, so that
				// cell has no border.
				if (chatdata.get(i).get("Send") != null) {
					cell1.setCellValue(chatdata.get(i).get("Send").toString());
					cell1.setCellStyle(style);
				}
				HSSFCell cell2 = row.createCell(2);
				if (chatdata.get(i).get("GuideNick") != null) {
					cell2.setCellValue(chatdata.get(i).get("GuideNick").toString());
					cell2.setCellStyle(style);
				}
				HSSFCell cell3 = row.createCell(3);
				if (chatdata.get(i).get("GuideDepartment") != null) {
					cell3.setCellValue(chatdata.get(i).get("GuideDepartment").toString());
					cell3.setCellStyle(style);
				}
				HSSFCell cell4 = row.createCell(4);
				if (chatdata.get(i).get("VIPNick") != null) {
					cell4.setCellValue(chatdata.get(i).get("VIPNick").toString());
					cell4.setCellStyle(style);
				}
				HSSFCell cell5 = row.createCell(5);
				if (chatdata.get(i).get("SendContent") != null) {
					cell5.setCellValue(chatdata.get(i).get("SendContent").toString());
					cell5.setCellStyle(style);
				}
				r++;
			}
			// 按编码集处理下载文件名
			String finalFileName = filedisplay;
			// For "ISO8859-1" the name's bytes in the platform default charset are reread as
			// ISO-8859-1 characters; any other value is URL-encoded as UTF-8, where a space
			// becomes "+".
			if ("ISO8859-1".equals(encode)) {
				finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
			} else {
				finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
			}
			response.setHeader("Content-Disposition", "attachment;filename=" + "\"" + finalFileName + "\"");
			OutputStream outp = response.getOutputStream();
			// The whole workbook is built in memory before this write, so if a record fails
			// earlier, no header or content is sent.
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
	 * 构建表格 行列大小
	 * 
	 * @param sheet
	 *            sheet对象
	 * @param style
	 *            样式
	 * @return
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet, HSSFCellStyle style) {
		HSSFRow row = sheet.createRow(0);
		// 设置行高
		row.setHeightInPoints(30);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("时间");
		cell.setCellStyle(style);
		
		// Widths are in 1/256 of a character: 3213 is about 12.5 characters, and the 5355 used for
		// the content column is about 20.9.
		sheet.setColumnWidth(0, 3213);

		// 第二个单元格
		cell = row.createCell(1);
		cell.setCellValue("发出方");
		cell.setCellStyle(style);
		// 设置单元格宽度
		sheet.setColumnWidth(1, 3213);

		// 第三个单元格
		cell = row.createCell(2);
		cell.setCellValue("导购");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 3213);

		// 第四个单元格
		cell = row.createCell(3);
		cell.setCellValue("导购所属门店");
		cell.setCellStyle(style);
		sheet.setColumnWidth(3, 3213);

		// 第五个单元格
		cell = row.createCell(4);
		cell.setCellValue("会员");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 3213);

		// 第六个单元格
		cell = row.createCell(5);
		cell.setCellValue("对话内容");
		cell.setCellStyle(style);
		sheet.setColumnWidth(5, 5355);

		return row;
	}
}
