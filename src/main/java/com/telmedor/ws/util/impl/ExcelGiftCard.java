/*
 * Builds an .xls workbook of gift cards and streams it to an HTTP response as a file download.
 * downloadFile writes the card rows across one or more 12-column sheets, calling buildHeadrow to
 * write each sheet's header row. It then adds a second kind of sheet holding one QR code image.
 * getCardcodeImg produces that image as PNG bytes, and insertImage anchors it in a cell. Last, the
 * method sets the Content-Disposition header and writes the workbook to the response output
 * stream.
 */
package com.telmedor.ws.util.impl;

import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelGiftCard {
	
	/**
	 * 下载礼品卡
	 */
	public void downloadFile(HttpServletResponse response,String sharelink,String encode,List<LinkedHashMap<String, Object>> cardlist,String filedisplay){
		// Any exception is caught below, printed and not rethrown. This includes a
		// NullPointerException from a missing map key and an IndexOutOfBoundsException from an
		// empty cardlist. The caller therefore cannot tell success from failure, and a failure
		// before the header is set leaves the response untouched by this method.
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			// style is centred with thin borders and is used for the header and most data cells.
			// style2 has the same borders but right alignment and is used only for the GainValue
			// column.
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
			HSSFSheet sheet = wb.createSheet("礼品卡");
			HSSFRow row = buildHeadrow(sheet,style);
			int idex = 0;
			int r = 0;
			// A new sheet starts every 50,000 cards, which keeps each sheet under the .xls limit
			// of 65,536 rows. For example, i=50000 opens sheet "礼品卡1" and i=100000 opens "礼品卡2".
			for(int i = 0; i< cardlist.size(); i++){
				if(i>0&&i%50000==0){
					idex++;
					sheet = wb.createSheet("礼品卡"+String.valueOf(idex));
					row = buildHeadrow(sheet,style);
					r=0;
				}
				// Row 0 holds the header, so data starts at row 1; r restarts at 0 on each new
				// sheet.
				row = sheet.createRow(r+1);
				row.setHeightInPoints(30);
				HSSFCell cell = row.createCell(0);
				// Every value is written through toString, so all cells hold text, including dates
				// and amounts.
				cell.setCellValue(cardlist.get(i).get("GiftCardNo").toString());
				cell.setCellStyle(style);
				cell = row.createCell(1);
				// The stored ActivePWD value is passed through Encryption.decrypt before it is
				// written into the password column.
				cell.setCellValue(Encryption.decrypt(cardlist.get(i).get("ActivePWD").toString()));
				cell.setCellStyle(style);
				cell = row.createCell(2);
				cell.setCellValue(cardlist.get(i).get("BuyTime").toString());
				cell.setCellStyle(style);
				cell = row.createCell(3);
				cell.setCellValue(cardlist.get(i).get("VIP").toString());
				cell.setCellStyle(style);
				cell = row.createCell(4);
				cell.setCellValue(cardlist.get(i).get("MobilePhone").toString());
				cell.setCellStyle(style);
				cell = row.createCell(5);
				cell.setCellValue(cardlist.get(i).get("Name").toString());
				cell.setCellStyle(style);
				cell = row.createCell(6);
				cell.setCellValue(cardlist.get(i).get("EmpMobile").toString());
				cell.setCellStyle(style);
				cell = row.createCell(7);
				cell.setCellValue(cardlist.get(i).get("GuidGain").toString());
				cell.setCellStyle(style);
				cell = row.createCell(8);
				cell.setCellValue(cardlist.get(i).get("RecomVIP").toString());
				cell.setCellStyle(style);
				cell = row.createCell(9);
				cell.setCellValue(cardlist.get(i).get("RecomMobile").toString());
				cell.setCellStyle(style);
				cell = row.createCell(10);
				cell.setCellValue(cardlist.get(i).get("GainValue").toString());
				cell.setCellStyle(style2);
				cell = row.createCell(11);
				cell.setCellValue(cardlist.get(i).get("Status").toString());
				cell.setCellStyle(style);
				r++;
			}
			
			// The QR sheet has a header cell in row 0 and an empty bordered cell in row 1. Row 1
			// is 80 points tall to frame the picture.
			HSSFSheet sheet1 = wb.createSheet("礼品卡二维码");
			HSSFPatriarch patriarch = sheet1.createDrawingPatriarch();
			row = sheet1.createRow(0);
			row.setHeightInPoints(30);
			HSSFCell cell = row.createCell(0);
			cell.setCellValue("二维码");
			cell.setCellStyle(style);
			// Column widths are in 1/256ths of a character, so 3927 is about 15 characters wide.
			sheet1.setColumnWidth(0, 3927);
			row = sheet1.createRow(1);
			row.setHeightInPoints(80);
			cell = row.createCell(0);
			cell.setCellValue("");
			cell.setCellStyle(style);
			// Only the first card's GiftCardID is used, and it is appended directly to sharelink
			// with no separator added.
			byte[] codeimg=this.getCardcodeImg(sharelink+cardlist.get(0).get("GiftCardID").toString());
			insertImage(wb,patriarch,codeimg,1,0);
			String finalFileName = filedisplay;
			if("ISO8859-1".equals(encode)){
				// getBytes uses the platform default charset, and each resulting byte becomes one
				// ISO-8859-1 character. The header therefore carries those raw bytes.
				finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");  // 转换文件名编码格式	
			}else{
				// Otherwise the name is URL-encoded as UTF-8; for example, "a b.xls" becomes
				// "a+b.xls".
				finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
			}
			// The header is set before anything is written to the output stream, because headers
			// cannot change once the response is committed.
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
	 * Writes the 12 header labels into row 0 and sets the column widths, then returns the header
	 * row. The label order must match the cell order in downloadFile, so changing a column means
	 * editing both methods.
	 */
	private HSSFRow buildHeadrow(HSSFSheet sheet,HSSFCellStyle style){
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("卡号");
		cell.setCellStyle(style);
		// 3213/256 is about 12.5 characters of width.
		sheet.setColumnWidth(0, 3213);
		cell = row.createCell(1);
		cell.setCellValue("密码");
		cell.setCellStyle(style);
		sheet.setColumnWidth(1, 3213);
		cell = row.createCell(2);
		cell.setCellValue("购买日期");
		cell.setCellStyle(style);
		sheet.setColumnWidth(2, 3927);
		cell = row.createCell(3);
		cell.setCellValue("购买会员");
		cell.setCellStyle(style);
		sheet.setColumnWidth(3, 3213);
		cell = row.createCell(4);
		cell.setCellValue("购买会员手机号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(4, 3213);
		cell = row.createCell(5);
		cell.setCellValue("推荐导购");
		cell.setCellStyle(style);
		sheet.setColumnWidth(5, 3213);
		cell = row.createCell(6);
		cell.setCellValue("推荐导购手机号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(6, 3213);
		cell = row.createCell(7);
		cell.setCellValue("导购提成");
		cell.setCellStyle(style);
		sheet.setColumnWidth(7, 3213);
		cell = row.createCell(8);
		cell.setCellValue("推荐会员");
		cell.setCellStyle(style);
		sheet.setColumnWidth(8, 3213);
		cell = row.createCell(9);
		cell.setCellValue("推荐会员手机号");
		cell.setCellStyle(style);
		sheet.setColumnWidth(9, 3213);
		cell = row.createCell(10);
		cell.setCellValue("推荐会员奖励");
		cell.setCellStyle(style);
		sheet.setColumnWidth(10, 3213);
		cell = row.createCell(11);
		cell.setCellValue("状态");
		cell.setCellStyle(style);
		sheet.setColumnWidth(11, 2499);
		return row;
	}
	/**
	 * 将二维码放进excel
	 */
	private void insertImage(HSSFWorkbook wb, HSSFPatriarch pa, byte[] data, int row, int column) {
		// In an HSSF anchor, dx runs from 0 to 1023 and dy from 0 to 255 within a cell. Both
		// corners sit in the same cell, so the picture stays inside it, inset by 10 units on the
		// left and 2 on the top.
		int x1=10;
		int y1=2;
		int x2=1023;
		int y2=255;
		HSSFClientAnchor anchor = new HSSFClientAnchor(x1,y1,x2,y2,(short)column, row, (short)column, row);
		anchor.setAnchorType( 3 );
		// The picture is registered as PNG, which matches the format that getCardcodeImg writes.
		pa.createPicture(anchor, wb.addPicture(data, HSSFWorkbook.PICTURE_TYPE_PNG));
	}
	/**
	 * 礼品卡二维码
	 * @throws Exception 
	 */
	private byte[] getCardcodeImg(String giftcardUrl) throws Exception{
		BitMatrix bitMatrix=null;
		BufferedImage image=null;
		Map hints = new HashMap();  
	    // The text is encoded as ISO-8859-1, so the URL must use only characters from that set.
	    hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");  
	    hints.put(EncodeHintType.MARGIN, 0);  
	    // Level H is the highest QR error-correction level, and a margin of 0 means the image has
	    // no blank border.
	    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); 
	    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();  
	    // Produces a 100×100 module matrix for the QR code.
	    bitMatrix = multiFormatWriter.encode(giftcardUrl, BarcodeFormat.QR_CODE, 100, 100, hints);  
	    image = MatrixToImageWriter.toBufferedImage(bitMatrix);
	    // The matrix is cleared only after toBufferedImage has used it.
	    bitMatrix.clear();
	    bitMatrix = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
