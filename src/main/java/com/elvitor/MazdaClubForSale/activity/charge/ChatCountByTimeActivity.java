/*
 * Shows one adviser's chat statistics for a chosen date range: header image and name, an average,
 * total and untreated counts, and a ring that animates step by step. initDate sets the first
 * range. Two date pickers each change one end of the range and reload through getInfo once the new
 * value passes the TimeUtils.isBigger check against the other end. getInfo posts the token, the
 * adviser id from the launching intent, start and end to the range statistics endpoint. On success
 * it stores the parsed bean, resets the shared percent field and starts displayPercent, which
 * reads that bean on every tick.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.CountListBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.TimeUtils;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.utils.mLoad;
import com.elvitor.MazdaClubForSale.views.RingView;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatCountByTimeActivity extends BaseActivity {

    public static final String BUTLER_ID = "butlerId";
    private static final String TAG = "ChatCountByTimeActivity";
    private ImageView image;
    private TextView name;
    private TextView avg;
    private TextView total;
    private TextView untreated;
    TextView selectDateStart, selectDateEnd;
    TextView dateStart, dateEnd;
    RingView ringView;
    /**
     * The range is sent to the server as plain date strings. The Chinese-formatted text shown in
     * dateStart and dateEnd is kept separately.
     */
    private String start, end;
    /**
     * Last parsed response. displayPercent reads it on every tick, so it must be set before the
     * animation starts.
     */
    CountListBean bean;
    SelectDateSmall selectDateSmall;
    private String butlerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_chat_count_by_time,
            getString(R.string.title_activity_chat_count_by_time), true);
        findViews();
        UserBehaviorCount.AccessPage(getApplicationContext(),
            DateUtils.getDateToString(System.currentTimeMillis()),getString(R.string.title_activity_chat_count_by_time));
    }

    private void findViews() {
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        avg = (TextView) findViewById(R.id.content);
        total = (TextView) findViewById(R.id.total);
        untreated = (TextView) findViewById(R.id.untreated);
        ringView = (RingView) findViewById(R.id.ringView);
        selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
        selectDateStart = (TextView) findViewById(R.id.tv_time_select_start);
        selectDateEnd = (TextView) findViewById(R.id.tv_time_select_end);
        dateStart = (TextView) findViewById(R.id.tv_time_start);
        dateEnd = (TextView) findViewById(R.id.tv_time_end);
        selectDateStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectDateSmall.showYesdayIsMax(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 要把转换后的中文日期，改为普通的日期
                        String start = DateUtils.getDateToStringSmall(DateUtils
                            .getStringToDateSmallChina(selectDateSmall.getDateForChinal()));
                        // The local start shadows the field. The new start is checked against the
                        // current end; a rejected pick shows a toast, leaves the picker open and
                        // keeps the old field value.
                        if (TimeUtils.isBigger(start, end)) {
                            ToastUtil.showToast(ChatCountByTimeActivity.this, "开始时间应该先于结束时间");
                        } else {
                            // Only reached after the check passes, and the qualified name is
                            // needed to reach the field past the local variable.
                            ChatCountByTimeActivity.this.start = start;
                            dateStart.setText(selectDateSmall.getDateForChinal());
                            selectDateSmall.dismiss();
                            getInfo();
                        }

                    }
                });
            }
        });
        selectDateEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectDateSmall.showYesdayIsMax(new View.OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View arg0) {
                        // 要把转换后的中文日期，改为普通的日期
                        String end = DateUtils.getDateToStringSmall(DateUtils
                            .getStringToDateSmallChina(selectDateSmall.getDateForChinal()));
                        // Same check as for the start, with the roles swapped: the stored start is
                        // checked against the newly picked end.
                        if (TimeUtils.isBigger(start, end)) {
                            ToastUtil.showToast(ChatCountByTimeActivity.this, "结束时间应该后于开始时间");
                        } else {
                            ChatCountByTimeActivity.this.end = end;
                            dateEnd.setText(selectDateSmall.getDateForChinal());
                            selectDateSmall.dismiss();
                            getInfo();
                        }

                    }
                });
            }
        });
        // initDate must run before getInfo so the first request carries a start and an end.
        initDate();
        getInfo();
    }

    private void initDate() {
        start = TimeUtils.getMondayOfLastWeek();
        end = TimeUtils.getSundayOfLastWeek();
        dateStart.setText(TimeUtils.getMondayOfLastWeekChinese());
        dateEnd.setText(TimeUtils.getSundayOfLastWeekChinese());

    }

    /**
     * Current ring step, shared between getInfo, which resets it to 0, and displayPercent, which
     * raises it.
     */
    float percent = 0;

    /**
     * Each run adds 1 to percent, redraws the ring and reschedules itself 10 ms later while
     * percent is below bean.getPercentSmall(). For a value of 40 that is 40 ticks, about 400 ms,
     * and a value of 0 still draws one step. The label always shows bean.getPercent().
     */
    private void displayPercent() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                percent++;
                ringView.setAngle(percent, bean.getPercent() + "%");
                if (percent < bean.getPercentSmall()) {
                    displayPercent();
                }
            }
        }, 10);
    }

    private void getInfo() {
        // The adviser id is re-read on every call, and an empty one closes the screen before any
        // request is made.
        butlerId = getIntent().getStringExtra(BUTLER_ID);
        if(ApplicationHelper.isEmpty(butlerId)) {
            finish();
            return;
        }
        
        HashMap<String, String> map = new HashMap<>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("adviserId", butlerId);
        map.put("start", start);
        map.put("end", end);

        VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/manager/statistic/between", map,
            new VolleyListener(this) {

                @Override
                public void success(JSONObject result) {
                    if (AnalyzeJson.isSuccess(result)) {
                        bean = AnalyzeJson.analyzeCountListByTime(result);
                        // Reset before the animation restarts, so the ring grows from zero for the
                        // new data.
                        percent = 0;

                        mLoad.getInstance().imageLoader.displayImage(
                            "http://203.0.113.10" + bean.getImagePath(), image,
                            mLoad.getInstance().options);
                        name.setText(bean.getName());
                        avg.setText(context.getString(R.string.percenthead)
                            + bean.getAvg());
                        // Counts are cast to int, so a fractional value is cut off; for example,
                        // 12.9 shows as 12.
                        total.setText("全部消息 " + (int) bean.getTotal());
                        untreated.setText("逾期未处理 " + (int) bean.getUntreated());
                        displayPercent();
                    } else {
                        ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
                    }
                }

                @Override
                public void error(String error) {
                    // A network error only shows a toast, and the previous figures stay on screen.
                    ToastUtil.showToast(context, error);
                }

            }, true);
    }
    @Override
    public void onBackPressed() {
        // An open date picker takes the back press; the screen finishes only when no picker is
        // shown.
        if (selectDateSmall.isShow()) {
            selectDateSmall.dismiss();
        } else {
            finish();
        }
    }
}
