/*
 * Draws a vertical index of letters, each centred in an equal slice of the view's height, and maps
 * a touch's y position back to a slice. A touch reports a letter to the listener only when the
 * slice under the finger changes and holds a non-null letter. Lifting or cancelling clears the
 * highlight and the pressed background, then calls onTouchingLetterEnd. The field choose links
 * touch handling to onDraw, which paints that slice in the highlight colour.
 */
package com.elvitor.MazdaClubForSale.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvitor.MazdaClubForSale.R;

/**
 * 客户列表右侧的字母索引。Draws the letters given to drawAlphabet top to bottom and reports the one
 * under the finger while it touches, then the end of the touch.
 */
public class MyLetterListView extends View {

	private String[] letters = new String[0];
	/**
	 * Index of the highlighted letter, or -1 when no touch is active.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s, float y, float x);

		public void onTouchingLetterEnd();
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels with scaledDensity, so the letters follow the user's font size
		// setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** 设置要显示的字母（空项不画） */
	public void drawAlphabet(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		// Example: a height of 260 with 26 letters gives slices of 10 pixels each.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			if (letters[i] == null) {
				continue;
			}
			paint.setColor(getResources().getColor(i == choose ? R.color.title_bg : R.color.text_333));
			// Slice i's centre is singleHeight*i + singleHeight/2; ascent is negative, so
			// subtracting half of (descent + ascent) moves the glyph's middle, not its baseline,
			// onto that centre.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * i + singleHeight / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterEnd();
			}
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			setBackgroundColor(getResources().getColor(R.color.line));
		}
		// This reverses the slice math: y 95 with a height of 260 and 26 letters gives 95/260*26 =
		// 9.5, truncated to 9. A y below the bottom gives letters.length or more, which the next
		// check drops.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (c != choose && c >= 0 && c < letters.length && letters[c] != null) {
			choose = c;
			invalidate();
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c], event.getY(), event.getX());
			}
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
}
