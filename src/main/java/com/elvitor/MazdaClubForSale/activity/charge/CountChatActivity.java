/*
 * Shows chat statistics for one period: a chosen day, last week, or this month. It reloads
 * whenever the period or the day changes. The fields date and type hold the current query. The
 * period listener and the day picker each set them and then call getInfo, which posts them with
 * the token and swaps the parsed rows into the adapter. The day picker can be reached only in day
 * mode, because week and month hide its trigger, and a title-bar button opens
 * CountChatByTimeActivity for a custom range.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.CountNormalAdapter;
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
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.SelectCountDate;
import com.elvitor.MazdaClubForSale.views.SelectCountDateListener;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 客服聊天统计
 */
public class CountChatActivity extends BaseActivity {


    /**
     * Tag under which the statistics request is posted.
     */
    private static final String TAG = "CountChatActivity";

    TextView tipMiddle;
    TextView tipEnd;
    CountNormalAdapter adapter;
    TextView tvDate;
    TextView tvSelectDate;

    List<CountNormalBean> list = new ArrayList<CountNormalBean>();
    SelectCountDate selectCountDate;
    ListView listView;
    SelectDateSmall selectDateSmall;

    /**
     * Starts at yesterday, which matches the date text set in findViews, so the first load and the
     * label agree.
     */
    private String date = TimeUtils.getYestoday(TimeUtils.getDate());
    /**
     * Period kind sent to the server ("day", "week" or "month"), changed only by the listener
     * below.
     */
    private String type = "day";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_count_chat, getString(R.string.title_activity_count_chat), true);
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setText(getString(R.string.chat_count_title_right));
        btnRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseStart(CountChatByTimeActivity.class);
            }
        });
        findViews();
        UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_count_chat));
    }

    private void findViews() {
        tipMiddle = (TextView) findViewById(R.id.tip_middle);
        tipEnd = (TextView) findViewById(R.id.tip_end);
        tvDate = (TextView) findViewById(R.id.tv_time_now);
        tvSelectDate = (TextView) findViewById(R.id.tv_time_select);
        selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
        tvSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming a date stores it in request form, shows its display text, closes the
                // picker and reloads with the current type.
                selectDateSmall.showYesdayIsMax(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        date = selectDateSmall.getDate();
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
        // getInfo later replaces this list and passes each newly parsed one to adapter.refresh.
        adapter = new CountNormalAdapter(this, list, ChatCountActivity.class);
        listView.setAdapter(adapter);
        tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
        getInfo(true);
    }

    /**
     * 按日、周、月切换统计周期
     */
    SelectCountDateListener listener = new SelectCountDateListener() {
        // Each callback ignores isChecked and reloads every time it is called.
        @Override
        public void onDaySelect(CompoundButton button, boolean isChecked) {
            tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
            tvSelectDate.setVisibility(View.VISIBLE);
            // Switching back to day mode resets the query to yesterday and discards any date
            // picked earlier.
            date = TimeUtils.getYestoday(TimeUtils.getDate());
            type = "day";
            getInfo(true);
        }

        @Override
        public void onWeekSelect(CompoundButton button, boolean isChecked) {
            tvDate.setText(TimeUtils.getLastWeekChinese());
            tvSelectDate.setVisibility(View.GONE);
            // Week mode sends yesterday's date with type "week", while the label names last week.
            date = TimeUtils.getYestoday(TimeUtils.getDate());
            type = "week";
            getInfo(true);
        }

        @Override
        public void onMonthSelect(CompoundButton button, boolean isChecked) {
            tvDate.setText(TimeUtils.getThisMonthChinese());
            tvSelectDate.setVisibility(View.GONE);
            // Month mode sends today's date with type "month", matching the this-month label.
            date = TimeUtils.getDate();
            type = "month";
            getInfo(true);
        }
    };

    /**
     * 获取信息
     */
    private void getInfo(boolean needCircle) {
        // The loading dialog is optional, though every call in this class passes true.
        if (needCircle) {
            CircleDialog.getInstance().showDialog(this, "正在获取统计数据", true);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("date", date);
        map.put("type", type);
        VolleyHelper.post(TAG, "http://203.0.113.10/app/manager/statistic/list", map, new VolleyListener(this) {
            @Override
            public void success(JSONObject result) {
                CircleDialog.getInstance().dismiss();
                if (AnalyzeJson.isSuccess(result)) {
                    // Rows are replaced only on success. On failure the previous rows stay visible
                    // behind the retry prompt.
                    list = AnalyzeJson.analyzeCountChats(result);
                    adapter.refresh(list);
                } else {
                    ClspDialog.getInstance().show(context, AnalyzeJson.getMessage(result) + "是否重试？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClspDialog.getInstance().dismiss();
                            getInfo(true);
                        }
                    });
                }
            }

            @Override
            public void error(String error) {
                CircleDialog.getInstance().dismiss();
                // Transport errors get the same retry prompt, and the retry reuses the current
                // date and type.
                ClspDialog.getInstance().show(context, error + "是否重试？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClspDialog.getInstance().dismiss();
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
