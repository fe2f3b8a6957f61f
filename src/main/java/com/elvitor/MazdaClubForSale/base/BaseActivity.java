/*
 * A shared screen frame: onCreate loads a layout holding a title bar and a content container,
 * registers the activity with SysApplication and locks it to portrait. Each baseInit overload runs
 * baseFindViews to fill the header fields, sets which header parts show and what they do on click,
 * then baseContentView inflates the screen's own layout into the container. Any baseInit has to
 * come after onCreate, because the lookups search the layout set there. The remaining methods
 * start other activities and hand out the header views.
 */
package com.elvitor.MazdaClubForSale.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.utils.SysApplication;

public class BaseActivity extends FragmentActivity {
	/**
	 * Header and container views filled by baseFindViews; each stays null until a baseInit
	 * overload or baseFindViews has run.
	 */
	public LinearLayout layoutContent;
	public ImageButton btnLeft;
	public ImageButton btnRight;
	public TextView tvTitle;
	public TextView tvCenterLeft;
	public TextView tvCenterRight;
	public LinearLayout llCenter;
	public Button btnRight2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_base must contain every id that baseFindViews looks up, or the casts yield null
		// and the baseInit overloads fail on their first use of a view.
		setContentView(R.layout.activity_base);
		
		//将当前Activity添加进系统Applicatinon
		SysApplication.getInstance().addActivity(this);
		
		//禁止横竖屏切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Hides the whole title bar, so only the inflated content shows.
	 */
	public void baseInit(int layoutID){
		baseFindViews();
		
		//默认隐藏头部
		findViewById(R.id.layout_title).setVisibility(View.GONE);
		
		baseContentView(layoutID);
	}
	
	/**
	 * Shows only the title text; both side buttons and the center pair are removed from the
	 * layout.
	 */
	public void baseInit(int layoutID, String title){
		baseFindViews();
		
		//左侧键、右侧键和中间键均不可见
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		llCenter.setVisibility(View.GONE);
		tvTitle.setText(title);
		
		
			
		baseContentView(layoutID);
	}
	
	/**
	 * With true, the left button finishes this activity through baseFinish; with false it is
	 * hidden.
	 */
	public void baseInit(int layoutID, String title, boolean isShowLeftBtn){
		baseFindViews();
		
		//默认右侧键不可见
		btnRight.setVisibility(View.GONE);
		llCenter.setVisibility(View.GONE);
		tvTitle.setText(title);
		
		// When the flag is false the left button is hidden.
		if (isShowLeftBtn){
			btnLeft.setOnClickListener(baseFinish);
		} else {
			btnLeft.setVisibility(View.GONE);
		}
		
		baseContentView(layoutID);
	}
	
	public void baseInit(int layoutID, String title, View.OnClickListener leftListener){
		baseFindViews();
		
		//默认右侧键不可见
		btnRight.setVisibility(View.GONE);
		llCenter.setVisibility(View.GONE);
		tvTitle.setText(title);

		btnLeft.setOnClickListener(leftListener);
		
		baseContentView(layoutID);
	}
	
		/**
		 * Both side buttons stay visible with the given listeners, while the center pair is
		 * hidden.
		 */
		public void baseInit(int layoutID, String title, View.OnClickListener leftListener, View.OnClickListener rightListener ){
		baseFindViews();
		
		tvTitle.setText(title);

		btnLeft.setOnClickListener(leftListener);
		
		llCenter.setVisibility(View.GONE);

		btnRight.setOnClickListener(rightListener);	
		
		baseContentView(layoutID);
	}
	
	/**
	 * 通过此baseInit来使用基础的使用带有中间键的模板
	 * @param layoutID
	 * @param leftListener
	 * @param rightListener
	 * @param centerLeftListener
	 * @param centerRightListener
	 */
	public void baseInit(int layoutID,  View.OnClickListener leftListener, View.OnClickListener rightListener,View.OnClickListener centerLeftListener, View.OnClickListener centerRightListener) {
		// The title text is hidden and the two center labels take its place; btnRight2 keeps
		// whatever state the layout gives it.
		baseFindViews();
		tvTitle.setVisibility(View.GONE);

		btnLeft.setOnClickListener(leftListener);
		
		btnRight.setOnClickListener(rightListener);
		
		llCenter.setVisibility(View.VISIBLE);
		tvCenterLeft.setOnClickListener(centerLeftListener);
		tvCenterRight.setOnClickListener(centerRightListener);
		baseContentView(layoutID);
	
	}

	/**
	 * 查找界面元素
	 */
	public void baseFindViews(){
		//获取父布局
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		
		//获取头部元素
		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnRight = (ImageButton) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.text_title);
		tvCenterLeft=(TextView) findViewById(R.id.tv_center_left);
		tvCenterRight=(TextView) findViewById(R.id.tv_center_right);
		llCenter=(LinearLayout) findViewById(R.id.ll_center);
		// Looked up here, but no baseInit overload changes it, so callers set it up through this
		// field.
		btnRight2 = (Button) findViewById(R.id.btn_right2);
		
		tvCenterLeft=(TextView) findViewById(R.id.tv_center_left);
		tvCenterRight=(TextView) findViewById(R.id.tv_center_right);
		llCenter=(LinearLayout) findViewById(R.id.ll_center);
	}
	
	/**
	 * 设置View Content
	 * @param layoutID
	 */
	public void baseContentView(int layoutID){
		// Clearing first means a second baseInit replaces the content rather than stacking it
		// under the first.
		layoutContent.removeAllViews();
		// With a null parent, the layout params of the inflated root are dropped, so the
		// match-parent params below make it fill the container.
		View content = LayoutInflater.from(this).inflate(layoutID, null);
		ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
		layoutContent.addView(content,Params);
	}
	
	
	
	/**按钮监听事件：结束本Activity*/
	public View.OnClickListener baseFinish = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Shared listener that baseInit(int, String, boolean) binds to the left button.
			BaseActivity.this.finish();
		}
	};

    /**启动一个Activity*/
    public void baseStart(Class<?> cls, Bundle bundle){
    	Intent intent = new Intent();
    	intent.setClass(this, cls);
    	// Copies the bundle's extras into the intent for the started activity to read.
    	intent.putExtras(bundle);
    	startActivity(intent);
    }
    
    /**启动一个Activity*/
    public void baseStart(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
    
    /**获取Title*/
    public TextView baseTitle(){
    	// Null until a baseInit overload or baseFindViews has run.
    	return tvTitle;
    }
    
    
    /**获取BtnLeft*/
    public ImageButton baseBtnLeft(){
    	return btnLeft;
    }
    
    
    
    /**获取BtnRight*/
    public ImageButton baseBtnRight(){
    	return btnRight;
    }
    
    /** 获取Content*/
    public LinearLayout baseContent(){
    	return layoutContent;
    }
    
    

}
