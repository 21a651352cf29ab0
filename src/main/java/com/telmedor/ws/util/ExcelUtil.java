/*
 * Supplies the fixed pieces of a SpreadsheetML workbook as strings. A caller writes
 * BuidExcelWorkbook first, then the worksheet and Table opening and rows, which this class does
 * not produce. It then appends WorkSheetBottomXML for each sheet and WorkBookBottomXML once, and
 * sends the text with downloadFile. Styles s23 to s29 come from style(), each adding the shared
 * BORDERS block and a number format, and escape protects the author text.
 */
package com.telmedor.ws.util;

import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * Excel XML（SpreadsheetML）导出的公共部分：工作簿开头（文档属性与样式）及工作表、工作簿的结尾。
 * 样式：s21 默认，s22 表头，s23 文本，s24 日期时间，s25 整数，s26 换行文本，s27 金额，s28 百分比，s29 日期。
 */
public class ExcelUtil {

	/**
	 * 工作簿开头，author 写入文档属性的作者与公司
	 */
	public String BuidExcelWorkbook(String author) {
		// The declaration says UTF-8, which matches the bytes downloadFile writes.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<?mso-application progid=\"Excel.Sheet\"?>\r\n"
				+ "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\r\n"
				+ " xmlns:o=\"urn:schemas-microsoft-com:office:office\"\r\n"
				+ " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\r\n"
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\r\n"
				+ " xmlns:html=\"http://www.w3.org/TR/REC-html40\">\r\n"
				+ " <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\">\r\n"
				+ "  <Author>" + escape(author) + "</Author>\r\n"
				+ "  <Company>" + escape(author) + "</Company>\r\n"
				+ " </DocumentProperties>\r\n"
				+ " <Styles>\r\n"
				+ "  <Style ss:ID=\"Default\" ss:Name=\"Normal\">\r\n"
				+ "   <Alignment ss:Vertical=\"Center\"/>\r\n"
				+ "   <Font ss:FontName=\"宋体\" ss:Size=\"10\"/>\r\n"
				+ "  </Style>\r\n"
				+ "  <Style ss:ID=\"s21\"/>\r\n"
				+ "  <Style ss:ID=\"s22\">\r\n"
				+ "   <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Center\" ss:WrapText=\"1\"/>\r\n"
				+ BORDERS
				+ "   <Font ss:FontName=\"宋体\" ss:Size=\"10\" ss:Bold=\"1\"/>\r\n"
				+ "   <Interior ss:Color=\"#C0C0C0\" ss:Pattern=\"Solid\"/>\r\n"
				+ "  </Style>\r\n"
				+ style("s23", "<Alignment ss:Vertical=\"Center\"/>", "@")
				+ style("s24", "<Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Center\"/>", "yyyy\\-mm\\-dd\\ hh:mm:ss")
				+ style("s25", "<Alignment ss:Horizontal=\"Right\" ss:Vertical=\"Center\"/>", "0")
				+ style("s26", "<Alignment ss:Vertical=\"Center\" ss:WrapText=\"1\"/>", "@")
				+ style("s27", "<Alignment ss:Horizontal=\"Right\" ss:Vertical=\"Center\"/>", "0.00")
				+ style("s28", "<Alignment ss:Horizontal=\"Right\" ss:Vertical=\"Center\"/>", "0.00%")
				+ style("s29", "<Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Center\"/>", "yyyy\\-mm\\-dd")
				+ " </Styles>\r\n";
	}

	/**
	 * 结束表格与工作表
	 */
	public String WorkSheetBottomXML() {
		// Closes a Table and Worksheet opened by the caller, so call it once per sheet, after that
		// sheet's last row.
		return " </Table>\r\n"
				+ " <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\r\n"
				+ "  <ProtectObjects>False</ProtectObjects>\r\n"
				+ "  <ProtectScenarios>False</ProtectScenarios>\r\n"
				+ " </WorksheetOptions>\r\n"
				+ " </Worksheet>\r\n";
	}

	/**
	 * 结束工作簿
	 */
	public String WorkBookBottomXML() {
		return "</Workbook>\r\n";
	}

	/**
	 * 以附件形式把 xml 发送给浏览器。encode 为 ISO8859-1 时文件名按原字节放入响应头，否则按 UTF-8 做 URL 编码
	 */
	public void downloadFile(HttpServletResponse response, String encode, String xml, String filedisplay) {
		try {
			String finalFileName;
			// getBytes() uses the platform default charset, so the header carries those raw bytes
			// read back as Latin-1. On a UTF-8 platform a Chinese name reaches the client as its
			// UTF-8 bytes.
			if ("ISO8859-1".equals(encode)) {
				finalFileName = new String(filedisplay.getBytes(), "ISO8859-1");
			} else {
				// URLEncoder turns spaces into + and other non-ASCII characters into %XX of their
				// UTF-8 bytes.
				finalFileName = URLEncoder.encode(filedisplay, "UTF-8");
			}
			// Headers are set before getOutputStream, while the response is not yet committed.
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + finalFileName + "\"");
			OutputStream outp = response.getOutputStream();
			// The body is always UTF-8; encode only changes how the file name is written.
			outp.write(xml.getBytes("UTF-8"));
			outp.flush();
			outp.close();
		} catch (Exception e) {
			// Errors are only printed, and the method returns normally.
			e.printStackTrace();
		}
	}

	private static final String BORDERS = "   <Borders>\r\n"
			+ "    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\r\n"
			+ "    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\r\n"
			+ "    <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\r\n"
			+ "    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\r\n"
			+ "   </Borders>\r\n";

	private static String style(String id, String alignment, String format) {
		// For example, s25 gets right alignment, the four continuous borders and NumberFormat "0".
		return "  <Style ss:ID=\"" + id + "\">\r\n   " + alignment + "\r\n" + BORDERS
				+ "   <NumberFormat ss:Format=\"" + format + "\"/>\r\n  </Style>\r\n";
	}

	protected static String escape(String text) {
		// & is replaced first, so the &lt; and &gt; produced next are not escaped again. Quotes
		// stay as they are, and null becomes empty.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
