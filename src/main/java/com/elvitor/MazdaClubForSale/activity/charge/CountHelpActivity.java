/*
 * Shows rescue statistics for one period, starting with yesterday. The type and time fields hold
 * the current query. The period buttons of SelectCountDate and the single-date picker rewrite both
 * fields and the header label, then call getInfo. getInfo posts the fields with the encrypted
 * login token and hands the parsed rows to the adapter. A failed or unsuccessful reply opens
 * ClspDialog, whose confirm button reruns getInfo with whatever type and time hold at that moment.
 * A title-bar button opens CountHelpByTimeActivity for a start and end date of the user's choice.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.CountHelpAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.CountNormalBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.TimeUtils;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.SelectCountDate;
import com.elvitor.MazdaClubForSale.views.SelectCountDateListener;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  救援统计
 *
 */
public class CountHelpActivity extends BaseActivity {
	private static final String TAG = "CountHelpActivity";
	
    SelectCountDate selectCountDate;
    SelectDateSmall selectDateSmall;
    TextView  tvSelectDate, tvDate;// 选择时间
    TextView  tipMiddle, tipEnd;// 中部提示 底部提示
    ListView listView;
    CountHelpAdapter adapter;
    List<CountNormalBean> list = new ArrayList<CountNormalBean>();
    
    /**
     * Starts as the day type so that the first request, sent from findViews, matches the yesterday
     * label that findViews sets.
     */
    private String type = "1"; // 统计类别 1为日 2为周 3为月 4为指定日
    /**
     * Evaluated when the activity object is constructed. A screen kept open past midnight still
     * queries the day it was created for until a selection changes the field.
     */
    private String time = TimeUtils.getYestoday(TimeUtils.getDate());//统计时间
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btnRight2 is configured only after baseInit runs, and findViews comes after both,
        // looking up views in the layout id passed here.
        baseInit(R.layout.activity_count_chat, getString(R.string.title_activity_count_help), true);
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setText(getString(R.string.chat_count_title_right));
        btnRight2.setOnClickListener(new OnClickListener() {
           @Override
            public void onClick(View arg0) {
        	   baseStart(CountHelpByTimeActivity.class);
            } 
        });
        
        findViews();
        //页面访问统计
    	UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_count_help));
    }

    private void findViews() {
    	tipMiddle = (TextView) findViewById(R.id.tip_middle);
    	tipEnd = (TextView) findViewById(R.id.tip_end);
        //头部选时间
        tvDate=(TextView)findViewById(R.id.tv_time_now);
        tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));//默认显示昨天的统计
        //自定义时间
        tvSelectDate = (TextView) findViewById(R.id.tv_time_select);
        selectDateSmall = (SelectDateSmall)findViewById(R.id.selectDateSmall);
        tvSelectDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The listener given to the picker runs on confirm. It switches to the
            	// specific-date type, takes the picked date in request form for time and in
            	// Chinese form for the label, closes the picker and reloads.
            	selectDateSmall.showYesdayIsMax(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//设置时间
						type = "4"; 
                        time = selectDateSmall.getDate();
                        tvDate.setText(selectDateSmall.getDateForChinal());
                        selectDateSmall.dismiss();
                    	getInfo(true);
					}
				});
            }
        });
        
        selectCountDate = (SelectCountDate) findViewById(R.id.selectCountDate);
        selectCountDate.setSelectCountDateListener(listener);
        
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is created before getInfo below because the response handler calls
        // adapter.refresh, which needs the adapter to exist when the reply arrives.
        adapter = new CountHelpAdapter(CountHelpActivity.this, list);
        listView.setAdapter(adapter);
        
        getInfo(true);
    }
  
    
    
    /**
     * Each period button sets the label, type and time, then reloads. Only the day choice makes
     * the custom-date link visible again. Week and month hide it, so a specific date can only be
     * picked from the day view.
     */
    SelectCountDateListener listener = new SelectCountDateListener(){
	    @Override
	    public void onDaySelect(CompoundButton arg0, boolean arg1) {
	    	tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
	    	tvSelectDate.setVisibility(View.VISIBLE);  
	    	//设置时间
	    	type = "1"; 
            time = TimeUtils.getYestoday(TimeUtils.getDate());
            getInfo(true);
        }

        @Override
        public void onWeekSelect(CompoundButton arg0, boolean arg1) {
        	tvDate.setText(TimeUtils.getLastWeekChinese());
        	tvSelectDate.setVisibility(View.GONE);  
        	//设置时间
        	type = "2"; 
            // Week sends the same time as the day choice, yesterday's date. Only the type differs,
            // so the request carries type 2 with yesterday.
            time = TimeUtils.getYestoday(TimeUtils.getDate());
            getInfo(true);
        }

        @Override
        public void onMonthSelect(CompoundButton arg0, boolean arg1) {
        	tvDate.setText(TimeUtils.getThisMonthChinese());
        	tvSelectDate.setVisibility(View.GONE);  
        	//设置时间
        	type = "3"; 
            // Month sends today's date rather than yesterday's.
            time = TimeUtils.getDate();
            getInfo(true);
        }
     };
    
    /**
     * Reads type and time from the fields at call time, so callers must set those fields before
     * calling it. Retries pick up the latest selection.
     */
    private void getInfo(boolean needCircle){
		 final  Map<String, String> map = new HashMap<String, String>();
		 map.put("token",  RSA.encoder(ApplicationHelper.getToken()));  //token 加密后的登录Token
		 map.put("type", type);                                       //type 统计类型 1为日，2为周，3为月，4为指定日
		 map.put("time", time);                                       //time 统计时间
		 VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/stat/rescue", map,new VolleyListener(CountHelpActivity.this) {
				@Override
				public void success(JSONObject result) {
					if (AnalyzeJson.isSuccess(result)) {
						// The field is replaced with a new list rather than filled in place. The
						// adapter, built with the original list, sees the rows only through
						// refresh.
						list = AnalyzeJson.analyzeCountNormals(result);
						adapter.refresh(list);
					}  else {
						 // A reply that arrives but reports failure shows the server message plus
						 // a retry prompt. Confirming dismisses the shared dialog instance and
						 // sends the request again.
						 ClspDialog dialog = ClspDialog.getInstance();
						 dialog.show(context, AnalyzeJson.getMessage(result)+"是否重试？", new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ClspDialog dialog = ClspDialog.getInstance();
									dialog.dismiss();
									 getInfo(true);
								}
							});
					}
				}
				@Override
				public void error(String error) {
					 ClspDialog dialog = ClspDialog.getInstance();
					 dialog.show(context, error+"是否重试？", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ClspDialog dialog = ClspDialog.getInstance();
								dialog.dismiss();
								 getInfo(true);
							}
						});
				}
			});
	 }
    
    @Override
   	public void onBackPressed() {
      	// Back first closes an open date picker and leaves the screen only when no picker is
      	// showing.
      	if (selectDateSmall.isShow()) {
      		selectDateSmall.dismiss();
   		} else {
   			finish();
   		}
   	}
   
}
