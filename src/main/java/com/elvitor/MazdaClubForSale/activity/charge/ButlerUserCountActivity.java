/*
 * Shows the butlers with their per-butler user counts, fetched from the server, and opens the user
 * list for a butler when a row is tapped. onCreate lays out the page and calls findViews, which
 * connects the pull-to-refresh list to an adapter over the list field and starts the first load.
 * getInfo posts the token; on success it replaces list and passes it to the adapter, so click
 * lookups and the shown rows stay in step. Pull-to-refresh reloads without the modal progress
 * dialog, and any failure offers a retry or closes the page.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.UserCountButlerAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.UserCountButlerBean;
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

import org.json.JSONObject;

public class ButlerUserCountActivity extends BaseActivity {

    private static final String TAG = "ButlerUserCountActivity";
    PullToRefreshListView listView;
    UserCountButlerAdapter adapter;
    /**
     * Both the adapter and the row-click lookup read this list, and getInfo replaces the reference
     * on each successful load.
     */
    List<UserCountButlerBean> list = new ArrayList<UserCountButlerBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_butler_user_count, getString(R.string.title_activity_butler_user_count), true);
        findViews();

        // Records the page visit with the current time as a string; the first request has already
        // been sent from findViews by this point.
        UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_butler_user_count));

    }

    // 获取控件ID
    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new UserCountButlerAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list run one ahead of the data, so a tap at
                // position 1 reads list index 0.
                UserCountButlerBean bean = list.get(position - 1);
                Intent intent = new Intent(ButlerUserCountActivity.this,
                        UserCountListActivity.class);
                // Only the butler id is put in the intent, under the key that
                // UserCountListActivity defines.
                intent.putExtra(UserCountListActivity.BUTLER_ID, bean.getId());
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull already shows its own refresh indicator, so the modal progress dialog is
                // skipped here.
                getInfo(false);
            }
        });
        // The first load starts only after the adapter and listeners are set, so its callback has
        // a list view to complete and an adapter to refresh.
        getInfo(true);
    }

    private void getInfo(boolean needCircle) {
        if (needCircle)
            CircleDialog.getInstance().showDialog(this, "正在获取管家列表", true);
        HashMap<String, String> map = new HashMap<String, String>();
        // The session token goes through RSA.encoder before being sent as the only form field.
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/manage/stat/getAdvList", map, new VolleyListener(this) {
            @Override
            public void success(JSONObject result) {
                CircleDialog.getInstance().dismiss();
                // The dialog and the pull indicator both stop before the result is checked, so
                // neither keeps spinning after a server-side failure.
                listView.onRefreshComplete();
                if (AnalyzeJson.isSuccess(result)) {
                    // The parsed list is assigned to the field, not just handed to the adapter, so
                    // onItemClick indexes the same rows the adapter shows.
                    list = AnalyzeJson.analyzeUserCountButlers(result);
                    adapter.refresh(list);
                } else {
                    ClspDialog.getInstance().show(context,
                            AnalyzeJson.getMessage(result) + "是否重试？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClspDialog.getInstance().dismiss();
                                    getInfo(true);
                                }
                            });
                    // Declining the retry finishes the activity instead of leaving an empty list
                    // on screen.
                    ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClspDialog.getInstance().dismiss();
                            finish();
                        }
                    });
                }
            }

            @Override
            public void error(String error) {
                CircleDialog.getInstance().dismiss();
                listView.onRefreshComplete();
                // Network errors get the same retry-or-close choice as a failure reported by the
                // server.
                ClspDialog.getInstance().show(context,
                        error + "是否重试？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClspDialog.getInstance().dismiss();
                                getInfo(true);
                            }
                        });
                ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClspDialog.getInstance().dismiss();
                        finish();
                    }
                });
            }
        }, true);
    }
}
