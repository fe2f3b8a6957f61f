/*
 * Shows rescue statistics for a date range the user chooses, defaulting to last week's Monday
 * through Sunday. startTime and endTime hold the range as standard date strings, while dateStart
 * and dateEnd show it in Chinese. Each end has its own picker callback. The callback converts the
 * picked Chinese date to the standard form and checks it against the other end with
 * TimeUtils.isBigger, and stores it and reloads only when that check allows it. getInfo posts both
 * ends under a fixed custom-range type to the rescue statistics endpoint and feeds the parsed rows
 * to the adapter, with a retry dialog on failure.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  救援统计-自定义时间
 *
 */
public class CountHelpByTimeActivity extends BaseActivity {
	private static final String TAG = "CountHelpByTimeActivity";
	
    SelectDateSmall selectDateSmall;
    TextView selectDateStart,  selectDateEnd;// 选择时间
    TextView  dateStart, dateEnd;// 显示时间
    ListView listView;
    CountHelpAdapter adapter;
    List<CountNormalBean> list = new ArrayList<CountNormalBean>();
    
    /**
     * Null until initDate runs inside findViews. getInfo and both picker checks read these fields,
     * so initDate has to run before any of them.
     */
    private String startTime;
    private String endTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_count_chat_by_time, getString(R.string.title_activity_count_help_by_time), true);
       
        findViews();
        //页面访问统计
    	UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_count_help_by_time));
    }

    private void findViews() {
        //选时间
        selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
        //选时间-开始
        selectDateStart = (TextView) findViewById(R.id.tv_time_select_start);
        //选时间-结束
        selectDateEnd = (TextView) findViewById(R.id.tv_time_select_end);
        //显示时间-开始
        dateStart =(TextView) findViewById(R.id.tv_time_start);
        //显示时间-结束
        dateEnd= (TextView) findViewById(R.id.tv_time_end);
        //List
        listView = (ListView) findViewById(R.id.listView);
        // Created before the first getInfo because the response handler refreshes this adapter.
        adapter = new CountHelpAdapter(CountHelpByTimeActivity.this,list);
        listView.setAdapter(adapter);
        
        selectDateStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Both ends share one SelectDateSmall. Which field receives the date depends only
            	// on which listener was passed when the picker was opened.
            	selectDateSmall.showTodayIsMax(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						 //设置时间
						String tempChinaStart = selectDateSmall.getDateForChinal();//中文格式日期
				   	     // The picked date arrives in Chinese form and is parsed to a Date, then
				   	     // formatted as the standard string. It can then be compared with endTime
				   	     // and sent as a request parameter.
				   	     Date temp = DateUtils.getStringToDateSmallChina(tempChinaStart);
				   	     String tempStart = DateUtils.getDateToStringSmall(temp);//标准时间
				   	     
				   	     // When isBigger(tempStart, endTime) is true, the pick is rejected with a
				   	     // toast. startTime, the label and the open picker stay unchanged and no
				   	     // request is sent. Otherwise the field and label update, the picker
				   	     // closes and the list reloads.
				   	     if (TimeUtils.isBigger(tempStart, endTime)) {
				   	    	ToastUtil.showToast(CountHelpByTimeActivity.this,"开始时间应该先于结束时间");
						}else {
							 startTime = tempStart;
							 dateStart.setText(selectDateSmall.getDateForChinal());
							 selectDateSmall.dismiss();
							 getInfo(true);
						}
					}
				});
            }
        });
        selectDateEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	selectDateSmall.showTodayIsMax(new OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View arg0) {
						 //设置时间
						String tempChinaEnd = selectDateSmall.getDateForChinal();//中文格式日期
				   	     Date temp = DateUtils.getStringToDateSmallChina(tempChinaEnd);
				   	     String tempEnd = DateUtils.getDateToStringSmall(temp);//标准时间
				   	     
				   	     // Mirrors the start check with the arguments reversed. A new end is
				   	     // refused when isBigger(startTime, tempEnd) is true, and the old end,
				   	     // label and open picker are kept.
				   	     if (TimeUtils.isBigger(startTime, tempEnd)) {
				   	    	ToastUtil.showToast(CountHelpByTimeActivity.this,"结束时间应该后于开始时间");
						}else {
							 endTime = tempEnd;
							 dateEnd.setText(selectDateSmall.getDateForChinal());
							 selectDateSmall.dismiss();
							 getInfo(true);
						}
					}
					
				   });
            }
        });
      
        //默认时间
        initDate();
        // Runs after initDate, so the first request carries last week's Monday-to-Sunday range.
        getInfo(true);
    }
    
    /**
     * Sets the request fields and the shown labels together, so the queried range and the
     * displayed range start out matching.
     */
    private void initDate() {
    	startTime = TimeUtils.getMondayOfLastWeek();
        endTime = TimeUtils.getSundayOfLastWeek();
        dateStart.setText(TimeUtils.getMondayOfLastWeekChinese());
        dateEnd.setText(TimeUtils.getSundayOfLastWeekChinese());
     }
  
 
	 private void getInfo(boolean needCircle){
		 final  Map<String, String> map = new HashMap<String, String>();
		 map.put("token",  RSA.encoder(ApplicationHelper.getToken()));  //token 加密后的登录Token
		 // The type is fixed here. The range travels in startTime and endTime instead of the
		 // single time value the period screens send.
		 map.put("type", "5");                                         //type 统计类型 5为自定义时间段
		 map.put("startTime", startTime);                              //startTime 统计开始时间
		 map.put("endTime", endTime);                                  //endTime 统计结束时间
		 VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/stat/rescue", map,
				new VolleyListener(CountHelpByTimeActivity.this) {
				@Override
				public void success(JSONObject result) {
					if (AnalyzeJson.isSuccess(result)) {
						// Replaces the list field and passes the new list through refresh. The
						// adapter's original list is not filled in place.
						list = AnalyzeJson.analyzeCountNormals(result);
						adapter.refresh(list);
					}  else {
						 // An unsuccessful reply shows its message with a retry prompt. Confirming
						 // closes the shared dialog and resends with the current startTime and
						 // endTime.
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
					 // Transport errors use the same retry dialog with the error text, and each
					 // confirm sends one new request.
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
      	// Back closes an open picker first and finishes the activity only when none is showing.
      	if (selectDateSmall.isShow()) {
      		selectDateSmall.dismiss();
   		} else {
   			finish();
   		}
   	}
    
}
