/*
 * List row that shows a time label, a hint label and a two-layer horizontal bar drawn into a
 * bitmap. The bar length scales the bean's total against maxTotal, a static value shared by every
 * row, and the inner part covers getPercentSmall percent of that length. Because the bitmap size
 * comes from the first measure, setPercent keeps reposting itself until onMeasure has recorded the
 * width and height.
 */
package com.elvitor.MazdaClubForSale.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.CountListBean;

public class CountListItem extends LinearLayout {
	TextView time, hint;
	Paint paint;
	CountListBean bean;
	int width, height, totalWidth, unthreadWidth;
	ImageView percent;
	boolean isFirstInit = true;
	/**
	 * Static, so setMaxTotal on any row changes the scale for every row drawn after it.
	 */
	public static double maxTotal = 200;
	private boolean isShow = false;
	private static final int TotalColor = Color.parseColor("#b3e6ea");
	private static final int PercentColor = Color.parseColor("#40c0cb");

	public CountListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountListItem(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the first measure records the size; later re-measures keep the first width and
		// height.
		if (isFirstInit) {
			initPaint();
		}

	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		width = getMeasuredWidth();
		height = getMeasuredHeight();
		isFirstInit = false;
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_count_list, this);
		time = (TextView) findViewById(R.id.time);
		hint = (TextView) findViewById(R.id.hint);
		percent = (ImageView) findViewById(R.id.percent);
	}

	public void setMaxTotal(double maxTotal_) {
		maxTotal = maxTotal_;
	}

	@SuppressLint("NewApi")
	public void setPercent(final CountListBean bean) {
		if (isFirstInit) {
			// not measured yet: retry shortly
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setPercent(bean);
				}
			}, 100);

		} else {

			this.bean = bean;

			// Example: width 400, maxTotal 200 and total 50 give totalWidth 100; with percentSmall
			// 30 the inner bar is 30 pixels. Drawing beyond the bitmap is clipped.
			totalWidth = (int) (bean.getTotal() / maxTotal * width);
			unthreadWidth = (int) (totalWidth * bean.getPercentSmall()) / 100;
			Log.e("unthreadWidth", unthreadWidth + "");
			// The bitmap has no alpha channel; the white fill gives the area past the bar its
			// colour.
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(TotalColor);
			canvas.drawRect(new Rect(0, 0, totalWidth, height), paint);
			paint.setColor(PercentColor);
			canvas.drawRect(new Rect(0, 0, unthreadWidth, height), paint);
			time.setText(bean.getTime());
			hint.setText(bean.getHint());

			percent.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * isShow follows the last visibility set by displayHint or hiddenHint, not the layout's
	 * initial state.
	 */
	public void toggleHint() {
		if (isShow) {
			hiddenHint();
		} else {
			displayHint();
		}
	}

	public void displayHint() {
		hint.setVisibility(View.VISIBLE);
		isShow = true;
	}

	// 隐藏
	public void hiddenHint() {
		hint.setVisibility(View.GONE);
		isShow = false;
	}

}
