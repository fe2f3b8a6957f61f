/*
 * Shows a butler's list of chat partners loaded from the server, plus a banner counting users who
 * have pending vehicle-service reminders. The butler id arrives in the launching intent under
 * BUTLER_ID, and getInfo and chechVeh both re-read it into butlerId, so the title button and the
 * rows that pass it on use whatever those calls last stored. The chat list loads once shortly
 * after creation and again on each pull-to-refresh. The reminder banner is rechecked on every
 * resume and every refresh. Each request is posted under one of two tags, which onDestroy uses to
 * drop pending requests.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.ChatListAdapter;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.ChatListBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服与管家的聊天列表——管家端
 *
 */

public class ChatListChargeActivity extends BaseActivity {

    private static final String TAG = "ChatListChargeActivity";
    /**
     * A separate tag for the reminder-count check, so its request is dropped independently of the
     * chat-list request.
     */
    private static final String TAG2 = "ChatListChargeActivity2";

    /**
     * Backs both the adapter and the row clicks. Each successful load replaces it with a new list,
     * which is then handed to the adapter so the two refer to the same rows.
     */
    List<ChatListBean> list = new ArrayList<ChatListBean>();

    ChatListAdapter adapter;
    PullToRefreshListView listView;
    String butlerId;
    public final static String BUTLER_ID = "butlerID";
    TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_chat_list_charge, getString(R.string.title_activity_chat_list_charge), true);
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setText(R.string.chat_list_charge_right);
        btnRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChatListChargeActivity.this, ChatCountActivity.class);
                // butlerId is not set in onCreate. onResume runs before the user can tap, and its
                // chechVeh call has already read the id from the intent.
                intent.putExtra(ChatCountActivity.BUTLER_ID, butlerId);
                startActivity(intent);
            }
        });
        findViews();
        UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_chat_list_charge));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the reminder count each time the screen comes back to the front, including
        // after returning from NeedTipActivity.
        chechVeh();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests under both tags once the activity is gone.
        MyApplication.removeRequest(TAG);
        MyApplication.removeRequest(TAG2);
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        tip = (TextView) findViewById(R.id.tv_tip);
        adapter = new ChatListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its own header as position 0, so visible rows
                // start at 1 and are shifted back by one to index into list.
                ChatListBean bean = list.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(ChatListChargeActivity.this, MessageListActivity.class);
                intent.putExtra(MessageListActivity.BUTLER_ID, butlerId);
                intent.putExtra(MessageListActivity.USER_ID, bean.getId());
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                chechVeh();
                // A pull reloads both the banner and the chat list. The pull indicator stands in
                // for the loading dialog.
                getInfo(false); // 下拉刷新时不显示加载框
            }
        });
        // The first load is posted 50 ms after the views are wired up rather than run inline in
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getInfo(true);
            }
        }, 50);
    }

    /**
     * 获取聊天列表信息
     *
     * @param needCircle 是否显示加载框
     */
    private void getInfo(final boolean needCircle) {

        // Read again on every call. Without an id there is nothing to query, so the screen closes.
        butlerId = getIntent().getStringExtra(BUTLER_ID);
        if (ApplicationHelper.isEmpty(butlerId)) {
            finish();
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("managerId", butlerId);
        if (needCircle) {
            CircleDialog.getInstance().showDialog(this, "正在获取聊天列表", true);
        }
        VolleyHelper.post(TAG, "http://203.0.113.10/app/manager/singlemsg", map, new VolleyListener(this) {
            @Override
            public void success(JSONObject result) {
                // Both callbacks first end the pull indicator and close the loading dialog,
                // whichever path started the load.
                listView.onRefreshComplete();
                CircleDialog.getInstance().dismiss();
                if (AnalyzeJson.isSuccess(result)) {
                    // Later row clicks index this new list. An empty result shows the no_data view
                    // instead of a blank list.
                    list = AnalyzeJson.analyzeChatList(result);
                    adapter.refresh(list);
                    if (list.size() == 0) {
                        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_data).setVisibility(View.GONE);
                    }
                } else {
                    // A server-side failure shows the response message with a retry prompt, and
                    // accepting it reruns the load with the dialog.
                    ClspDialog.getInstance().show(ChatListChargeActivity.this, AnalyzeJson.getMessage(result) + "是否重试？", new View.OnClickListener() {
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
                listView.onRefreshComplete();
                CircleDialog.getInstance().dismiss();
                ClspDialog.getInstance().show(ChatListChargeActivity.this, error + "是否重试？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClspDialog.getInstance().dismiss();
                        getInfo(true);
                    }
                });
            }
        });
    }

    /**
     * 检测车辆
     */
    private void chechVeh() {
        // The id is read here as well, so butlerId is filled even if getInfo has not run yet.
        butlerId = getIntent().getStringExtra(BUTLER_ID);
        HashMap<String, String> map = new HashMap<>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("advID", butlerId);
        VolleyHelper.post(TAG2, "http://203.0.113.10/app/manage/checkAdvMemVehCount", map, new VolleyListener(this) {
            @Override
            public void success(JSONObject result) {
                boolean suc = AnalyzeJson.isSuccess(result);
                try {
                    if (suc) {
                        // The count is the first element of the "data" array, and optInt yields 0
                        // when that element is missing or not numeric. A response without a "data"
                        // array throws, which is caught and leaves the banner as it was. A
                        // non-success response also leaves it unchanged.
                        JSONArray arr = result.getJSONArray("data");
                        int count = arr.optInt(0);
                        // For example, a count of 3 shows the banner with 3 in the tip text, while
                        // 0 or a negative value hides it.
                        if (count <= 0) {
                            // 隐藏
                            findViewById(R.id.ll_hint).setVisibility(View.GONE);
                        } else {
                            // 显示
                            findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
                            tip.setText("有" + count + "位用户 有未处理的车务提醒，点击查看");
                            // The click handler is set again on each positive check and opens
                            // NeedTipActivity with the butler id under "advId".
                            findViewById(R.id.ll_hint).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 跳转页面
                                    Bundle bundle = new Bundle();
                                    bundle.putString("advId", butlerId);
                                    baseStart(NeedTipActivity.class, bundle);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }

            // A failed check hides the banner instead of keeping an old count.
            @Override
            public void error(String error) {
                // 隐藏
                findViewById(R.id.ll_hint).setVisibility(View.GONE);
            }
        });
    }
}
