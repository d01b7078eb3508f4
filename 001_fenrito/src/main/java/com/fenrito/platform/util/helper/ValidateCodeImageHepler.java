/*
 * Draws a captcha image per request. Characters are picked from a fixed alphabet with SecureRandom
 * and drawn in dark colours on white, then ten random lines are drawn over them. The code text is
 * stored in the session under validataCode before the JPEG is written to the response.
 */
package com.fenrito.platform.util.helper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录验证码图片：生成随机验证码，存入会话属性 validataCode（登录时比对），并把图片写入响应
 */
public class ValidateCodeImageHepler {

	/**
	 * The 32-symbol alphabet leaves out I, O, 0 and 1, which are easily confused with each other.
	 */
	private static final char[] CODES = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();

	private final SecureRandom random = new SecureRandom();
	private final int width;
	private final int height;
	private final int codeCount;

	/**
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param codeCount 验证码字符数
	 */
	public ValidateCodeImageHepler(Integer width, Integer height, Integer codeCount) {
		// The Integer arguments are unboxed here, so a null argument throws NullPointerException.
		this.width = width;
		this.height = height;
		this.codeCount = codeCount;
	}

	/**
	 * 生成验证码图片并写入响应
	 */
	public void createValidateImage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		StringBuilder code = new StringBuilder();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height - 6));
		// Each character gets a slot of width/(codeCount+1) pixels and is offset by half a slot.
		// For example, width 80 and codeCount 4 give step 16 and x positions 8, 24, 40 and 56.
		int step = width / (codeCount + 1);
		for (int i = 0; i < codeCount; i++) {
			char c = CODES[random.nextInt(CODES.length)];
			code.append(c);
			// Keeping each colour component below 150 makes the characters dark against the white
			// fill.
			g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			g.drawString(String.valueOf(c), step * i + step / 2, height - 5);
		}
		for (int i = 0; i < 10; i++) {
			g.setColor(new Color(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
			g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
		}
		g.dispose();
		// The attribute is overwritten on each call, so the session keeps only the code of the
		// latest image.
		request.getSession().setAttribute("validataCode", code.toString());
		response.setContentType("image/jpeg");
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		OutputStream out = response.getOutputStream();
		ImageIO.write(image, "jpeg", out);
		out.flush();
	}
}
