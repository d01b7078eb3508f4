/*
 * Converts an image stream into a JPG file in three steps: it decodes the stream with ImageIO,
 * redraws the result onto an opaque RGB canvas and writes that canvas to the target path. A failed
 * read, a failed write or an IOException each becomes a PlatformException.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.exception.PlatformException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * <p>BMP图片读取：把BMP图片转换为JPG图片</p>
 */
public class BmpReader {

	/**
	 * 把BMP图片转换为JPG图片
	 * @param source BMP图片的输入流
	 * @param target JPG图片的保存路径
	 */
	public static void bmpTojpg(InputStream source, String target) {
		try {
			BufferedImage bmp = ImageIO.read(source);
			// ImageIO.read returns null rather than throwing when no registered reader recognises
			// the stream, so this check is the only signal for an unreadable input.
			if (bmp == null) {
				throw new PlatformException("无法读取BMP图片！");
			}
			// JPG不支持透明通道，先画到白色背景的RGB图片上
			BufferedImage jpg = new BufferedImage(bmp.getWidth(), bmp.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = jpg.createGraphics();
			g.drawImage(bmp, 0, 0, Color.WHITE, null);
			g.dispose();
			// ImageIO.write returns false when no writer for the format is available, so the
			// boolean result must be checked or the failure would pass silently.
			if (!ImageIO.write(jpg, "jpg", new File(target))) {
				throw new PlatformException("无法保存JPG图片：" + target);
			}
		} catch (IOException e) {
			// The IOException is passed as the cause, so its stack trace survives inside the
			// PlatformException.
			throw new PlatformException("BMP图片转换为JPG图片出错：" + e.getMessage(), e);
		}
	}
}
