/*
 * Radio button that, after its normal drawing, takes its background as a bitmap, paints it
 * horizontally centred at the top of the view, and then fills the whole view with white paint.
 */
package com.elvitor.MazdaClubForSale.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CenterRadioButton extends RadioButton {

	Bitmap image = null;
	int bgId = 0;
	boolean isFirst = true;

	public CenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only a BitmapDrawable background gives an image. Any other background, or none, makes
		// the cast throw; the exception is swallowed and image keeps its previous value.
		try {
			Drawable d = this.getBackground();
			BitmapDrawable bd = (BitmapDrawable) d;
			image = bd.getBitmap();
			this.getText().toString();
		} catch (Exception ex) {
		}

		if (image != null) {
			Paint pt = new Paint();
			pt.setARGB(255, 66, 66, 66);
			pt.setAntiAlias(true);
			// Example: a 100-pixel-wide view and a 60-pixel-wide image give imageX = 20.
			int imageX = (getWidth() - image.getWidth()) / 2;
			canvas.drawBitmap(image, imageX, 0, pt);
			pt.setARGB(255, 255, 255, 255);
			canvas.drawRect(0, 0, getWidth(), getHeight(), pt);
		}
	}

}
