/*
 * Shows one adviser's chat statistics as a paged list, with a header of image, name and
 * percentage, and switches between day, week and month periods. Every request goes through
 * getInfo, which posts the token, the adviser id from the launching intent, type, date and
 * beforeOrAfter to the statistics endpoint. The fields type, date, beforeOrAfter, isRefresh and
 * isTop are shared state. The date picker, the period selector and the pull listeners set them
 * before calling getInfo. The response handler then reads isRefresh and isTop to decide whether to
 * replace the list, prepend a page to it or append a page to it.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.CountListAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.ChatCountBeanWithList;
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
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.SelectCountDate;
import com.elvitor.MazdaClubForSale.views.SelectCountDateListener;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatCountActivity extends BaseActivity {

    public static final String BUTLER_ID = "butlerId";
    private static final String TAG = "ChatCountActivity";
    PullToRefreshListView listView;
    CountListAdapter adapter;
    /**
     * Holds the header values and the list the adapter shows. A full reload replaces the whole
     * object with the parsed result, while a pull only changes its list.
     */
    ChatCountBeanWithList bean = new ChatCountBeanWithList();

    TextView tipEnd, tipMiddle;
    private ImageView image;
    private TextView name;
    private TextView percent;
    /**
     * Period sent to the server. The selector sets it to day, week or month, and the pull-up
     * switch uses it to choose how the next anchor date is derived.
     */
    private String type = "day";
    /**
     * Paging direction sent with each request: after for pull-down, and before for pull-up and for
     * every period switch.
     */
    private String beforeOrAfter = "before";
    /**
     * 选择日的时间，其余类型传入当前时间
     */
    private String date = TimeUtils.getYestoday(TimeUtils.getDate());
    /**
     * True for a full reload, which swaps in the whole parsed bean and header; false for a pull,
     * which merges only the list.
     */
    private boolean isRefresh = true;
    /**
     * Only read when isRefresh is false: true prepends the fetched page to the list, false appends
     * it.
     */
    private boolean isTop = false;
    private String butlerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_chat_count, getString(R.string.title_activity_chat_count),
            true);
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setText(getString(R.string.chat_count_title_right));
        btnRight2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(ChatCountActivity.this, ChatCountByTimeActivity.class);
                // getInfo fills in butlerId, and it already ran from findViews during onCreate, so
                // the field is set before this button can be tapped.
                intent.putExtra(BUTLER_ID, butlerId);
                startActivity(intent);
            }
        });
        findViews();
        UserBehaviorCount.AccessPage(getApplicationContext(),
            DateUtils.getDateToString(System.currentTimeMillis()),getString(R.string.chat_count_title_right));
    }

    TextView tvDate;
    TextView tvSelectDate;
    SelectDateSmall selectDateSmall;
    SelectCountDate selectCountDate;

    private void findViews() {
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        percent = (TextView) findViewById(R.id.content);
        tipMiddle = (TextView) findViewById(R.id.tip_middle);
        tipEnd = (TextView) findViewById(R.id.tip_end);
        tvDate = (TextView) findViewById(R.id.tv_time_now);
        tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
        tvSelectDate = (TextView) findViewById(R.id.tv_time_select);
        selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
        tvSelectDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectDateSmall.showYesdayIsMax(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Picking a day replaces the anchor and forces a full reload with the
                        // progress dialog.
                        date = selectDateSmall.getDate();
                        tvDate.setText(selectDateSmall.getDateForChinal());
                        selectDateSmall.dismiss();
                        isRefresh = true;
                        getInfo(true);
                    }
                });
            }
        });
        selectCountDate = (SelectCountDate) findViewById(R.id.selectCountDate);
        selectCountDate.setSelectCountDateListener(listener);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The anonymous subclass keeps the two axis labels in step with the adapter's scale.
        adapter = new CountListAdapter(this, bean.getList()) {

            @Override
            public void onMaxTotalChanged(double maxTotal) {
                // The cast happens before the halving, so a maxTotal of 199.8 shows 199 at the end
                // and 99 in the middle (integer 199 / 2).
                tipEnd.setText(String.valueOf((int) maxTotal));
                tipMiddle.setText(String.valueOf((int) maxTotal / 2));
            }
        };
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only day mode enables pull-down. It fetches rows newer than the first row's time
                // and prepends them; with no rows, the current date stays the anchor.
                beforeOrAfter = "after";
                // 只有日查询才可以刷新
                try {
                    date = bean.getList().get(0).getTime();
                } catch (Exception e) {
                }
                isRefresh = false;
                isTop = true;
                getInfo(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                beforeOrAfter = "before";
                switch (type) {
                case "day":
                    try {
                        // The anchor comes from the last row's time passed through
                        // TimeUtils.getYestoday. On an empty list get(-1) throws, so the catch
                        // falls back to TimeUtils.getDate().
                        date = TimeUtils.getYestoday(bean.getList().get(bean.getList().size() - 1)
                            .getTime());
                    } catch (Exception e) {
                        date = TimeUtils.getDate();
                    }
                    isRefresh = false;
                    isTop = false;
                    getInfo(false);
                    break;
                case "week":
                    try {
                        // Week rows carry a range joined by a tilde, and only the part before it
                        // is passed on: for a time of A~B, A is used.
                        date = TimeUtils.getLastWeekAnyday(bean.getList()
                            .get(bean.getList().size() - 1).getTime().split("~")[0]);
                    } catch (Exception e) {
                        date = TimeUtils.getDate();
                    }
                    isRefresh = false;
                    isTop = false;
                    getInfo(false);
                    break;
                case "month":
                    try {
                        // Month rows get -01 appended before being handed to
                        // TimeUtils.getLastMonthAnyday, which turns the row's time into a
                        // day-level string.
                        date = TimeUtils.getLastMonthAnyday(  bean
                            .getList().get(bean.getList().size() - 1).getTime()+"-01");
                    } catch (Exception e) {
                        date = TimeUtils.getDate();
                    }
                    isRefresh = false;
                    isTop = false;
                    getInfo(false);
                    break;
                }
            }
        });
        // The screen starts in day mode, so both pull directions begin enabled, matching what
        // onDaySelect sets.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Gives the bars and axis labels an initial scale before the first response arrives.
        adapter.setMaxTotal(200);
        listView.setAdapter(adapter);
        // First load, with the progress dialog; this call is also what sets butlerId.
        getInfo(true);
    }

    /**
     * Each period switch resets the anchor date and sets beforeOrAfter to before. It also forces a
     * full reload and limits which pull directions the list allows. The date picker link is
     * visible only in day mode.
     */
    SelectCountDateListener listener = new SelectCountDateListener() {

        @Override
        public void onWeekSelect(CompoundButton button, boolean isChecked) {
            tvDate.setText(TimeUtils.getLastWeekChinese());
            tvSelectDate.setVisibility(View.GONE);
            type = "week";
            date = TimeUtils.getDate();
            isRefresh = true;
            listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
            beforeOrAfter = "before";
            getInfo(true);
        }

        @Override
        public void onMonthSelect(CompoundButton button, boolean isChecked) {
            tvDate.setText(TimeUtils.getThisMonthChinese());
            tvSelectDate.setVisibility(View.GONE);
            type = "month";
            date = TimeUtils.getDate();
            isRefresh = true;
            listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
            beforeOrAfter = "before";
            getInfo(true);
        }

        @Override
        public void onDaySelect(CompoundButton button, boolean isChecked) {
            tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
            tvSelectDate.setVisibility(View.VISIBLE);
            type = "day";
            // Day mode starts from TimeUtils.getYestoday of today's date, the same value the date
            // field is initialised with.
            date = TimeUtils.getYestoday(TimeUtils.getDate());
            isRefresh = true;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            beforeOrAfter = "before";
            getInfo(true);
        }
    };

    /**
     * Builds the request from the current shared fields. needCircle is true for full reloads and
     * false for pulls, where the list shows its own refresh indicator.
     */
    private void getInfo(boolean needCircle) {
        // Re-read from the intent on every call; the same field feeds the button that opens the
        // by-time screen.
        butlerId = getIntent().getStringExtra(BUTLER_ID);
        HashMap<String, String> map = new HashMap<>();
        // The session token is passed through RSA.encoder before it is sent.
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("adviserId", butlerId);
        map.put("type", type);
        map.put("date", date);
        map.put("beforeOrAfter", beforeOrAfter);
        if (needCircle) {
            CircleDialog.getInstance().showDialog(this, "正在获取统计数据", true);
        }
        VolleyHelper.post(TAG, "http://203.0.113.10/app/manager/statistic", map, new VolleyListener(this) {

            @Override
            public void success(JSONObject result) {
                // Both callbacks dismiss the dialog and end the pull animation, so neither stays
                // on screen whatever the outcome.
                CircleDialog.getInstance().dismiss();
                listView.onRefreshComplete();
                if (AnalyzeJson.isSuccess(result)) {
                    ChatCountBeanWithList cbwl = AnalyzeJson.analyzeChatCount(result, type);
                    // A null parse result leaves the current list unchanged, except that a full
                    // reload empties it, so no earlier period's rows stand for the new one.
                    if (cbwl == null) {
                        if (isRefresh) {
                            bean.getList().clear();
                            adapter.refresh(bean.getList());
                        }
                        // This toast appears for a null result in every mode, including a full
                        // reload.
                        ToastUtil.showToast(context, "已无更多");
                    } else {
                        if (isRefresh) {
                            // A full reload takes the parsed bean as a whole, so the header fields
                            // and the scale come from this response.
                            bean = cbwl;
                            mLoad.getInstance().imageLoader.displayImage(
                                "http://203.0.113.10" + bean.getImagePath(), image, mLoad.getInstance().options);
                            name.setText(bean.getName());
                            percent.setText(context.getString(R.string.percenthead)
                                + bean.getPercent());
                            adapter.setMaxTotal(bean.getMaxTotal());
                            adapter.refresh(bean.getList());
                        } else {
                            if (isTop) {
                                cbwl.getList().size();
                                // Fetched rows go first and the existing rows follow, so the new
                                // page lands above the current list.
                                cbwl.getList().addAll(bean.getList());
                                bean.setList(cbwl.getList());
                                // The bean's header is not replaced on a pull, so the scale stays
                                // at the value from the last full reload.
                                adapter.setMaxTotal(bean.getMaxTotal());
                                adapter.refresh(bean.getList());
                            } else {
                                // Pull-up pages go after the existing rows.
                                bean.getList().addAll(cbwl.getList());
                                adapter.setMaxTotal(bean.getMaxTotal());
                                adapter.refresh(bean.getList());
                            }
                        }
                    }
                } else {
                    // On a server-reported failure only the message is shown; the list and the
                    // shared fields stay as they were.
                    ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
                }
            }

            @Override
            public void error(String error) {
                CircleDialog.getInstance().dismiss();
                listView.onRefreshComplete();
                ToastUtil.showToast(context, error);
            }

        });
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open date picker, and only leaves the screen when no picker is
        // showing.
        if (selectDateSmall.isShow()) {
            selectDateSmall.dismiss();
        } else {
            finish();
        }
    }
}
