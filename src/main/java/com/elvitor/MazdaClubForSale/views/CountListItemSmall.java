/*
 * Shows one statistics row: a name, an image fetched by URL, untreated and total counts, a
 * handled-rate text, a hint panel, and a horizontal bar painted into a bitmap that becomes the bar
 * view's background. onMeasure copies the bar child's measured size once and builds the Paint.
 * Every setPercent variant waits for that by reposting itself every 100 ms until isFirstInit is
 * false. The five variants fill the same views and draw the same bar, differing only in the hint
 * wording and whether the detail link is hidden. toggleHint, displayHint and hiddenHint switch the
 * hint panel and keep isShow in step with it.
 */
package com.elvitor.MazdaClubForSale.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.CountNormalBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.math.BigDecimal;

public class CountListItemSmall extends LinearLayout {

	/**
	 * Green fills the whole bar width, and red is painted over it from the left for the untreated
	 * share, so the green that remains is the handled share.
	 */
	private static final int TotalColor = Color.parseColor("#01bd74");
	private static final int PercentColor = Color.parseColor("#fc5457");
	ImageView image;
	TextView name;
	TextView untreated;
	TextView all;
	ImageView percent;
	/**
	 * Measured size of the bar ImageView, not of this row; it is copied once in initPaint and
	 * reused for every bitmap.
	 */
	int width;
	int height;
	Paint paint;
	/**
	 * Stays true until the first measure pass has run initPaint; the setPercent methods poll it
	 * because width, height and paint are unset until then.
	 */
	boolean isFirstInit = true;
	TextView tvPercent;
	int totalWidth;
	int unthreadWidth;
	private RelativeLayout hint;
	private TextView hintText;

	private TextView gotoDetail;
	
	public CountListItemSmall(Context context) {
		super(context);
		init(context);
	}

	public CountListItemSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public CountListItemSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure has already measured the children at this point, so the bar's measured
		// size is available; later passes keep the first size even if the row is resized.
		if (isFirstInit) {
			initPaint();
		}
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		width = percent.getMeasuredWidth();
		height = percent.getMeasuredHeight();
		isFirstInit = false;
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_count_cirlerect,
				this);
		untreated = (TextView) findViewById(R.id.untreated);
		all = (TextView) findViewById(R.id.all);
		percent = (ImageView) findViewById(R.id.percent);
		tvPercent = (TextView) findViewById(R.id.tvpercent);
		name = (TextView) findViewById(R.id.name);
		image = (ImageView) findViewById(R.id.image);
		hint = (RelativeLayout) findViewById(R.id.rlHint);
		hintText = (TextView) findViewById(R.id.tvHint);
		gotoDetail = (TextView) findViewById(R.id.gotoDetail);
	}

	/**
	 * Fills the row from the bean and paints the bar; the hint shows only total and untreated
	 * counts, and the detail link keeps whatever visibility it has.
	 */
	public void setPercent(final CountNormalBean bean) {
		// Not measured yet: retry once the bar size is known
		if (isFirstInit) {
			// A Handler created this way binds to the calling thread's looper, so the retry runs
			// on that thread; if the row is never measured, the method keeps reposting itself.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setPercent(bean);

				}
			},100);
		} else {
			totalWidth = width;
			// Red length is the bar width times untreated/all, cast to int: a ratio of 0.25 on a
			// 200-px bar gives 50 px.
			unthreadWidth = (int) (width * (bean.getUntreated()/(bean.getAll())));
			// RGB_565 has no alpha and starts out black, so the white rect below keeps the corners
			// outside the rounded ends white.
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(TotalColor);
			// A corner radius of half the height makes both ends semicircles; height is an int, so
			// a height of 21 gives a radius of 10.
			canvas.drawRoundRect(new RectF(0, 0, totalWidth,
					height), height / 2, height / 2, paint);
			paint.setColor(PercentColor);
			canvas.drawRoundRect(
					new RectF(0, 0, unthreadWidth, height),
					height / 2, height / 2, paint);

			untreated.setText(String.valueOf((int)bean.getUntreated()));
			all.setText(String.valueOf((int)bean.getAll()));
			// The percent text is the handled rate from getPercent, the complement of the red
			// share drawn above.
			tvPercent.setText(getPercent(bean.getUntreated(),bean.getAll()
					));
			
			// 图像
			mLoad.getInstance().imageLoader.displayImage(
					"http://203.0.113.10" + bean.getImagePath(), image, mLoad.getInstance().optionUser);
			
			name.setText(bean.getName());
			
			hintText.setText("共:" + (int) bean.getAll() + "   逾期未回复:" +
					(int) bean.getUntreated());

			// A new bitmap is built on each call and replaces the previous background.
			percent.setBackgroundDrawable(new BitmapDrawable(bitmap));
			
		}
	}

	/**
	 * Same as setPercent, but the hint adds the handled rate and the detail link is hidden.
	 */
	@SuppressLint("NewApi")
	public void setPercent2(final CountNormalBean bean) {
		if (isFirstInit) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setPercent2(bean);

				}
			},100);
		} else {
			totalWidth = width;
			unthreadWidth = (int) (width * (bean.getUntreated()/(bean.getAll())));
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(TotalColor);
			canvas.drawRoundRect(new RectF(0, 0, totalWidth,
					height), height / 2, height / 2, paint);
			paint.setColor(PercentColor);
			canvas.drawRoundRect(
					new RectF(0, 0, unthreadWidth, height),
					height / 2, height / 2, paint);

			untreated.setText(String.valueOf((int)bean.getUntreated()));
			all.setText(String.valueOf((int)bean.getAll()));
			tvPercent.setText(getPercent(bean.getUntreated(),bean.getAll()
					));
			// 图像
			mLoad.getInstance().imageLoader.displayImage(
					"http://203.0.113.10" + bean.getImagePath(), image, mLoad.getInstance().optionUser);
			name.setText(bean.getName());
			
			hintText.setText("共:" + (int) bean.getAll() + "   逾期未回复:" +
					(int) bean.getUntreated() + "   及时处理率:" + getPercent(bean.getUntreated(),bean.getAll()));

			gotoDetail.setVisibility(View.GONE);
			
			percent.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	/**
	 * Like setPercent2, with a differently worded untreated label in the hint.
	 */
	@SuppressLint("NewApi")
	public void setPercent3(final CountNormalBean bean) {
		if (isFirstInit) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setPercent3(bean);

				}
			},100);
		} else {
			totalWidth = width;
			unthreadWidth = (int) (width * (bean.getUntreated()/(bean.getAll())));
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(TotalColor);
			canvas.drawRoundRect(new RectF(0, 0, totalWidth,
					height), height / 2, height / 2, paint);
			paint.setColor(PercentColor);
			canvas.drawRoundRect(
					new RectF(0, 0, unthreadWidth, height),
					height / 2, height / 2, paint);

			untreated.setText(String.valueOf((int)bean.getUntreated()));
			all.setText(String.valueOf((int)bean.getAll()));
			tvPercent.setText(getPercent(bean.getUntreated(),bean.getAll()
					));
			// 图像
			mLoad.getInstance().imageLoader.displayImage(
					"http://203.0.113.10" + bean.getImagePath(), image, mLoad.getInstance().optionUser);
			name.setText(bean.getName());
			
			hintText.setText("共:" + (int) bean.getAll() + "   逾期未处理:" +
					(int) bean.getUntreated() + "   及时处理率:" + getPercent(bean.getUntreated(),bean.getAll()));

			gotoDetail.setVisibility(View.GONE);
			
			percent.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	
	/**
	 * The hint has total and untreated counts only, using the second label wording, and the detail
	 * link is hidden.
	 */
	@SuppressLint("NewApi")
	public void setPercent4(final CountNormalBean bean) {
		if (isFirstInit) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setPercent4(bean);

				}
			},100);
		} else {
			totalWidth = width;
			unthreadWidth = (int) (width * (bean.getUntreated()/(bean.getAll())));
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(TotalColor);
			canvas.drawRoundRect(new RectF(0, 0, totalWidth,
					height), height / 2, height / 2, paint);
			paint.setColor(PercentColor);
			canvas.drawRoundRect(
					new RectF(0, 0, unthreadWidth, height),
					height / 2, height / 2, paint);

			untreated.setText(String.valueOf((int)bean.getUntreated()));
			all.setText(String.valueOf((int)bean.getAll()));
			tvPercent.setText(getPercent(bean.getUntreated(),bean.getAll()
					));
			// 图像
			mLoad.getInstance().imageLoader.displayImage(
					"http://203.0.113.10" + bean.getImagePath(), image, mLoad.getInstance().optionUser);
			name.setText(bean.getName());
			
			hintText.setText("共:" + (int) bean.getAll() + "   逾期未处理:" +
					(int) bean.getUntreated());

			gotoDetail.setVisibility(View.GONE);
			
			percent.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	
	/**
	 * Same hint as setPercent4, but the detail link's visibility is left unchanged.
	 */
	public void setPercentSubcribe(final CountNormalBean bean) {
		if (isFirstInit) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setPercentSubcribe(bean);

				}
			},100);
		} else {
			totalWidth = width;
			unthreadWidth = (int) (width * (bean.getUntreated()/(bean.getAll())));
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, width, height), paint);
			paint.setColor(TotalColor);
			canvas.drawRoundRect(new RectF(0, 0, totalWidth,
					height), height / 2, height / 2, paint);
			paint.setColor(PercentColor);
			canvas.drawRoundRect(
					new RectF(0, 0, unthreadWidth, height),
					height / 2, height / 2, paint);

			untreated.setText(String.valueOf((int)bean.getUntreated()));
			all.setText(String.valueOf((int)bean.getAll()));
			tvPercent.setText(getPercent(bean.getUntreated(),bean.getAll()
					));
			// 图像
			mLoad.getInstance().imageLoader.displayImage(
					"http://203.0.113.10" + bean.getImagePath(), image, mLoad.getInstance().optionUser);
			name.setText(bean.getName());

			hintText.setText("共:" + (int) bean.getAll() + "   逾期未处理:" +
					(int) bean.getUntreated());
			
			percent.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	/**
	 * Returns the handled share (all - untreated)/all as a percent with two decimals, rounded half
	 * up: 1 untreated of 3 gives 66.666… and so "66.67%". A zero total returns "0.00%" without
	 * dividing, and untreated above all gives a negative percent.
	 */
	public String getPercent(double untreated, double all){
		String ret;
		if(all== 0){
			ret = "0.00%";
		}else{
			BigDecimal b = new BigDecimal(((all - untreated)/(all))*100);
			ret = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%";

		}
		
		return ret;
	}
	

	public void setGotoDetailClick(OnClickListener listener) {
		gotoDetail.setOnClickListener(listener);
	}

	/**
	 * Mirrors the hint panel's visibility only as long as it is changed through displayHint and
	 * hiddenHint; starts false.
	 */
	private boolean isShow = false;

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

	public void hiddenHint() {
		hint.setVisibility(View.GONE);
		isShow = false;
	}

}
