/*
 * Draws a circular rate gauge on a TextView: a light ring, a colored sector starting at 12 o'clock
 * that sweeps clockwise in proportion to a percent, and a label with the percent text in the
 * middle. The first onMeasure runs initPaint, which shrinks the measured size to 70%, takes the
 * shorter side as a square, and derives the center and radii that onDraw and drawTest share.
 * setAngle stores the sweep and the text. Once the view has drawn at least once, setAngle also
 * renders the same picture into a bitmap and sets it as the background.
 */
package com.elvitor.MazdaClubForSale.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RingView extends TextView {
	
	private boolean init = false;
	
	/**
	 * Becomes false after the first onDraw; from then on setAngle also builds the background
	 * bitmap.
	 */
	private boolean isFirstDraw = true;

	private Paint paint;

	private int width;
	private int height;
	
	private int yuanWidth;
	private int yuanHeight;
	
	/** 起始角度 */
	private static final float startAngle = 270;
	/**
	 * Equals startAngle until setAngle is called, so the sector is empty at first.
	 */
	private float endAngle = 270;
	
	private float content_X;
	private float content_Y;
	
	private float bigRadius;
	private float smallRadius;
	
	private static final int RingColor = Color.parseColor("#b3e6ea");
	
	private String text = "100%";
	
	private static final int BackGround = Color.parseColor("#FF0000");
	
	private static int PERCENT_TEXT_SIZE = 72;
	
	private static final int PercentColor = Color.parseColor("#40c0cb");
	private static final int CircleColor = Color.YELLOW;
	
	private static final int TEXTSIZE = 25;


	public RingView(Context context) {
		super(context);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 记得再如果想要测量控件长宽的时候，需要覆写onMeasure方法，否则getMeasuredWidth可能为零
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		 if(!init){
			 initPaint();
		 }
		 
		 
	}
	
	private void initPaint(){
		setPadding(0, 0, 0, 0);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(RingColor);
		
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		yuanWidth = width;
		yuanHeight = height;
		
		// Compound assignment truncates to int: a 400x300 measure becomes 280x210, the square side
		// is 210, bigRadius is 105 and smallRadius is 70.
		height*=0.7;
		width*=0.7;
		
		int circle = height>width?width:height;
		
		height = width = circle;
		
		// The square side is written into the layout params, so the view must already have params
		// from its parent when it is first measured.
		getLayoutParams().height = height;
		getLayoutParams().width = width;
		
		bigRadius = width/2.0f;
		smallRadius = width/3.0f;
		
		content_X = width/2.0f;
		content_Y = height/2.0f;
		
		init = true;
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		paint.setColor(RingColor);
		
		Path path = new Path();
		path.reset();
		// Layers go back to front: the track circle 3 px inside the edge, a white disc, the sector
		// over the full outer radius, then a white disc 3 px smaller than the first, so the
		// colored band extends 3 px past the track on both edges.
		path.addCircle(content_X, content_Y, bigRadius-3, Path.Direction.CCW);
		path.close();
		canvas.drawPath(path, paint);
		
		path.reset();
		paint.setColor(Color.WHITE);
		path.addCircle(content_X, content_Y, smallRadius, Path.Direction.CCW);
		path.close();
		canvas.drawPath(path, paint);
		
		getSectorClip(canvas, startAngle);
		
		path.reset();
		paint.setColor(Color.WHITE);
		path.addCircle(content_X, content_Y, smallRadius-3, Path.Direction.CCW);
		path.close();
		canvas.drawPath(path, paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		// Text positions are fixed pixel offsets from the center and do not scale with the ring
		// size.
		canvas.drawText("及时率:", width / 2 - 36, height / 2 - 48, paint);
		
		
		paint.setColor(PercentColor);
		paint.setTextSize(PERCENT_TEXT_SIZE);
		
		// Shifts the text left by a quarter of the text size per character as an estimate of half
		// its width: "100%" at size 72 moves 72 px.
		int widthLeft = text.length() * PERCENT_TEXT_SIZE/4;
		canvas.drawText(text, width / 2 - widthLeft, height / 2 + 24, paint);
		isFirstDraw = false;
		
	}
	
	/**
	 * Repeats onDraw's layers on a white bitmap and installs it as the background, except that the
	 * percent text here uses the ring color; it reads width, height and paint, so initPaint must
	 * have run first.
	 */
	public void drawTest(){
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(Color.WHITE);
		canvas.drawRect(new Rect(0, 0, width, height), paint);
		
		
		
		paint.setColor(RingColor);
		
		Path path = new Path();
		path.reset();
		path.addCircle(content_X, content_Y, bigRadius-3, Path.Direction.CCW);
		path.close();
		canvas.drawPath(path, paint);
		
		path.reset();
		paint.setColor(Color.WHITE);
		path.addCircle(content_X, content_Y, smallRadius, Path.Direction.CCW);
		path.close();
		canvas.drawPath(path, paint);
		
		getSectorClip(canvas, startAngle);
		
		path.reset();
		paint.setColor(Color.WHITE);
		path.addCircle(content_X, content_Y, smallRadius-3, Path.Direction.CCW);
		path.close();
		canvas.drawPath(path, paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText("及时率:", width / 2 - 36, height / 2 - 48, paint);
		
		// percent
		paint.setColor(RingColor);
		paint.setTextSize(PERCENT_TEXT_SIZE);
		
		int widthLeft = text.length() * PERCENT_TEXT_SIZE/4;
		canvas.drawText(text, width / 2 - widthLeft, height / 2 + 24, paint);
		
		
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		this.setBackgroundDrawable(bd);
	}

	
	/**
	 * The parameter shadows the field, and callers pass the field. Angles are in degrees, with 0
	 * at 3 o'clock, increasing clockwise. The arc sweeps endAngle - startAngle.
	 */
	private void getSectorClip(Canvas canvas, float startAngle) {
		
		paint.setColor(PercentColor);
		Path path = new Path();
		// 获取起始位置，并将该线画出来
		path.moveTo(content_X, content_Y);
		// A triangle from the center to the start and end points on the outer circle; the arc
		// added below is an open contour that filling closes into a segment, and both are filled
		// in one drawPath.
		path.lineTo(
				(float) (content_X + bigRadius * Math.cos(startAngle * Math.PI / 180)),
				(float) (content_Y + bigRadius * Math.sin(startAngle * Math.PI / 180)));
		// 获取结束位置，并将该线画出来
		path.lineTo(
				(float) (content_X + bigRadius * Math.cos(endAngle * Math.PI / 180)),
				(float) (content_Y + bigRadius * Math.sin(endAngle * Math.PI / 180)));
		path.close();

		RectF rectF = new RectF(content_X - bigRadius, content_Y - bigRadius, content_X
				+ bigRadius, content_Y + bigRadius);
		path.addArc(rectF, startAngle, endAngle - startAngle);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * percent is on a 0–100 scale: 25 gives endAngle 360, a quarter sweep from 12 to 3 o'clock.
	 * Before the first draw only the fields change, and onDraw picks them up.
	 */
	public void setAngle(float percent, String text){
		endAngle = startAngle + 360 * percent/100;
		this.text = text;
		
		if(!isFirstDraw){
			drawTest();
		}
	}
}
