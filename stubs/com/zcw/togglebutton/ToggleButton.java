// Stand-in for the zcw ToggleButton library (not served here): an on/off switch drawn plainly (green track when on, grey when off); a tap flips it and tells the listener.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	/**
	 * The colours are fixed and the knob jumps without animation in this stub, whereas the library
	 * takes its colours from layout attributes and animates the switch.
	 */
	private static final int ON_COLOR = Color.rgb(0x4C, 0xB8, 0x4C);
	private static final int OFF_COLOR = Color.rgb(0xC8, 0xC8, 0xC8);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean toggleOn;
	private OnToggleChanged listener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOn = !toggleOn;
				invalidate();
				if (listener != null)
					listener.onToggle(toggleOn);
			}
		});
	}

	public void toggleOn() {
		toggleOn = true;
		invalidate();
	}

	public void toggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float r = h / 2 - h / 10;
		canvas.drawCircle(toggleOn ? w - h / 2 : h / 2, h / 2, r, paint);
	}
}
