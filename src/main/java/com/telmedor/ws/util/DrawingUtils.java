/*
 * Draws a share poster on a new RGB image. The product picture, downloaded from a URL, is scaled
 * to 600 pixels wide. A 200-pixel footer below holds the name, the current price, the original
 * price struck through when it differs, and the QR image on the right. Everything is drawn with
 * one Graphics2D, which is disposed before the image is returned.
 */
package com.telmedor.ws.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * 商品分享海报：商品图在上，下方为商品名、现价、原价及二维码
 */
public class DrawingUtils {

	private static final int WIDTH = 600;
	private static final int FOOT = 200;

	/**
	 * @param originalImg 商品图片的地址
	 * @param qrCodeImg 商品二维码
	 * @param baseprice 原价
	 * @param price 现价
	 * @param goodname 商品名称
	 * @param color 主题色（如 #DD0000），现价用此颜色；为空时用红色
	 */
	public BufferedImage generateImg(String originalImg, BufferedImage qrCodeImg, String baseprice, String price,
			String goodname, String color) throws Exception {
		BufferedImage goods = ImageIO.read(new URL(originalImg));
		// Keeps the aspect ratio, so an 800×1200 picture becomes 600×900. When ImageIO cannot
		// decode the URL it returns null, and the poster is the footer alone.
		int goodsHeight = goods == null ? 0 : goods.getHeight() * WIDTH / goods.getWidth();
		BufferedImage image = new BufferedImage(WIDTH, goodsHeight + FOOT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, goodsHeight + FOOT);
		if (goods != null) {
			g.drawImage(goods, 0, 0, WIDTH, goodsHeight, null);
		}
		int qrSize = FOOT - 40;
		// A 160-pixel square, 20 pixels from the right edge and 20 below the picture.
		g.drawImage(qrCodeImg, WIDTH - qrSize - 20, goodsHeight + 20, qrSize, qrSize, null);

		// 380 pixels for text: the text starts at x 20 and ends 20 pixels before the QR code at x
		// 420.
		int textWidth = WIDTH - qrSize - 60;
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.PLAIN, 24));
		String name = goodname == null ? "" : goodname;
		// Drops one trailing char at a time until the name fits, but always keeps at least one
		// char.
		while (name.length() > 1 && g.getFontMetrics().stringWidth(name) > textWidth) {
			name = name.substring(0, name.length() - 1);
		}
		g.drawString(name, 20, goodsHeight + 50);

		// Color.decode accepts forms such as #DD0000 and throws NumberFormatException for anything
		// else.
		g.setColor(color == null || color.equals("") ? Color.RED : Color.decode(color));
		g.setFont(new Font("SansSerif", Font.BOLD, 36));
		String now = "¥" + price;
		g.drawString(now, 20, goodsHeight + 110);
		if (baseprice != null && !baseprice.equals(price)) {
			// The original price starts 10 pixels after the end of the current price, which begins
			// at x 20.
			int x = 30 + g.getFontMetrics().stringWidth(now);
			g.setColor(Color.GRAY);
			g.setFont(new Font("SansSerif", Font.PLAIN, 22));
			String base = "¥" + baseprice;
			g.drawString(base, x, goodsHeight + 110);
			g.setStroke(new BasicStroke(2));
			// The line sits 8 pixels above the baseline, so it crosses the 22-point text.
			g.drawLine(x, goodsHeight + 102, x + g.getFontMetrics().stringWidth(base), goodsHeight + 102);
		}
		g.dispose();
		return image;
	}
}
