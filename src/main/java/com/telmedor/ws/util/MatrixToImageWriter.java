/*
 * Hands a QR bit matrix to zxing's own MatrixToImageWriter, so callers can turn it into an image
 * through this package.
 */
package com.telmedor.ws.util;

import java.awt.image.BufferedImage;

import com.google.zxing.common.BitMatrix;

/**
 * 二维码矩阵转图片，交给 zxing 的同名工具完成
 */
public class MatrixToImageWriter {

	public static BufferedImage toBufferedImage(BitMatrix matrix) {
		return com.google.zxing.client.j2se.MatrixToImageWriter.toBufferedImage(matrix);
	}
}
