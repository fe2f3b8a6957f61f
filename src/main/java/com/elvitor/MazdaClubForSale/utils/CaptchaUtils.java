/*
 * Makes a picture captcha and checks answers against it. getCode draws four random characters on a
 * new bitmap and remembers them in code, which captcha compares against. getCode must therefore
 * run first; until then captcha returns false, and each later getCode replaces the code to check.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：getCode 生成新的验证码图片，captcha 判断输入是否与之相符（不分大小写）。
 */
public class CaptchaUtils {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4;
	private Random random = new Random();
	private String code;

	public Bitmap getCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(235, 235, 235));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			// Characters sit 45 pixels apart starting from x 20, so on the 200-pixel width they
			// start at 20, 65, 110 and 155. The baseline falls between 52 and 67, that is
			// HEIGHT*0.65 = 52 plus 0 to 15.
			canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45,
					HEIGHT * 0.65f + random.nextInt(HEIGHT / 5), paint);
		}
		// A few lines across the text.
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	private int randomColor() {
		// Each channel stays below 150, so text and lines stay darker than the light grey
		// background.
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}

	public boolean captcha(String text) {
		return code != null && code.equalsIgnoreCase(text.trim());
	}
}
