/*
 * Builds a guide's QR code image that points to a WeChat OAuth authorization page, and writes a
 * set of files into a single zip archive. The QR link returns the user to this server's
 * OAuthController.do, with state set to the guide ID followed by gshare.
 */
package com.telmedor.ws.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 导购二维码的生成与打包下载
 */
public class ZipFileTool {

	/**
	 * 导购的二维码：会员扫码经微信授权进入本系统（state 为 导购ID+gshare），成为该导购的会员
	 * @param request 当前请求，用来取本系统的地址
	 * @param appid 公众号 AppID
	 * @param imgsqu 二维码边长（像素）
	 * @param guideid 导购（员工）ID
	 */
	public BufferedImage buildBarcodeFile(HttpServletRequest request, String appid, int imgsqu, String guideid) throws Exception {
		// The base address is rebuilt from the current request, so the code points at whichever
		// host and port served it, and the port is always written out.
		String server = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath();
		// Only the redirect URI is URL-encoded; appid and guideid are inserted as given.
		String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="
				+ URLEncoder.encode(server + "/OAuthController.do", "UTF-8")
				+ "&response_type=code&scope=snsapi_base&state=" + guideid + "gshare#wechat_redirect";
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		hints.put(EncodeHintType.MARGIN, 1);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, imgsqu, imgsqu, hints);
		return MatrixToImageWriter.toBufferedImage(bitMatrix);
	}

	/**
	 * 把文件打包为 zip
	 * @param files 要打包的文件
	 * @param base 包内的目录前缀，空串表示放在根目录
	 * @param zipFileName 生成的 zip 文件
	 */
	public void zip(File[] files, String base, String zipFileName) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
		try {
			byte[] buf = new byte[4096];
			for (File file : files) {
				// Directories and missing paths are skipped. Entries are flat, so two files with
				// the same name produce duplicate entry names, and putNextEntry throws a
				// ZipException.
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(base + file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
