/*
 * Draws a four-character captcha onto an 80 by 26 pixel image, optionally with 20 short random
 * lines. The drawn text is stored in the HTTP session under RANDOMCODEKEY so a later request can
 * compare it, and each call replaces the previous value. All calls on this bean share the one
 * Random field.
 */
package com.telmedor.ws.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * 登录页的验证码图片：随机生成 4 位验证码并画成图片，验证码存入 session 的 RANDOMVALIDATECODEKEY
 */
@Component
public class SecurityCode {

	public static final String RANDOMCODEKEY = "RANDOMVALIDATECODEKEY";

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int WIDTH = 80;
	private static final int HEIGHT = 26;
	private static final int LENGTH = 4;

	private final Random random = new Random();

	public BufferedImage getRandcode(HttpServletRequest request, HttpServletResponse response) {
		return getRandcodes(request, response, false);
	}

	/**
	 * @param interfere 为 true 时在图上加干扰线
	 */
	public BufferedImage getRandcodes(HttpServletRequest request, HttpServletResponse response, boolean interfere) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(240, 240, 240));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		if (interfere) {
			for (int i = 0; i < 20; i++) {
				g.setColor(randColor(150, 220));
				int x = random.nextInt(WIDTH);
				int y = random.nextInt(HEIGHT);
				g.drawLine(x, y, x + random.nextInt(20) - 10, y + random.nextInt(20) - 10);
			}
		}
		g.setFont(new Font("SansSerif", Font.BOLD, 20));
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			char c = CHARS.charAt(random.nextInt(CHARS.length()));
			code.append(c);
			g.setColor(randColor(20, 130));
			// Characters sit 17 pixels apart starting at x = 8, so the fourth starts at 59. The
			// baseline varies from 18 to 21.
			g.drawString(String.valueOf(c), 8 + i * 17, 20 + random.nextInt(4) - 2);
		}
		g.dispose();
		request.getSession().setAttribute(RANDOMCODEKEY, code.toString());
		return image;
	}

	private Color randColor(int from, int to) {
		// nextInt(to - from) gives from to to - 1 for each channel, e.g. 20 to 129 for text, which
		// is darker than the 240 grey background.
		return new Color(from + random.nextInt(to - from), from + random.nextInt(to - from), from + random.nextInt(to - from));
	}
}
