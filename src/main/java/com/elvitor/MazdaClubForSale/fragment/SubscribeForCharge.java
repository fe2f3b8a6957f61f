/*
 * Shows the butlers as a pull-to-refresh list fetched from the server, and shows or hides a hint
 * banner based on a separate count request. onCreateView inflates the layout. findViews wires the
 * banner tap and looks up the list, and init attaches the adapter and listeners before the first
 * load, which shows a progress dialog. Each getInfo call also requests the count again, and
 * onResume requests it too, so the banner is updated on every list load and whenever the fragment
 * returns to the foreground. Tapping a row copies the butler's name and image path into static
 * fields of two charge activities, then opens the reservation list for that butler.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.ChangeButlerListActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeByTimeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeListActivity;
import com.elvitor.MazdaClubForSale.adapter.SubscribeButlerAdapter;
import com.elvitor.MazdaClubForSale.bean.SubscribeButlerBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 车管家收费
 */
public class SubscribeForCharge extends Fragment {
    private View view;
    private static final String TAG = "SubscribeForCharge";
    /**
     * Tag for the count request, kept separate from TAG, which the list request uses.
     */
    private static final String TAG_CHANGE_COUNT = "SubscribeForCharge2";

    /**
     * Created once in init; getInfo later passes it each new list through refresh instead of
     * building another adapter.
     */
    SubscribeButlerAdapter adapter;
    /**
     * Reassigned to the parsed result on each successful load, so the row click below indexes the
     * same list the adapter was last given.
     */
    List<SubscribeButlerBean> list = new ArrayList<SubscribeButlerBean>();
    PullToRefreshListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragemnt_subscribe_for_charge, container, false);
        findViews();
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getChangeButlerNumber();
    }

    private void findViews() {
        view.findViewById(R.id.ll_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ChangeButlerListActivity.class));
            }
        });
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);

    }

    private void init() {
        adapter = new SubscribeButlerAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions include the header row that the pull-to-refresh list places above the
                // data, so the first bean arrives as position 1 and maps to index 0.
                SubscribeButlerBean bean = list.get(position - 1);
                Intent intent = new Intent(getActivity(), SubscribeListActivity.class);
                intent.putExtra("butlerId", bean.getId());
                // Name and image are passed through static fields rather than intent extras, and
                // they stay set until the next row tap overwrites them.
                SubscribeCountChargeActivity.butlerName = bean.getName();
                SubscribeCountChargeActivity.imagePath = bean.getImagePath();
                SubscribeCountChargeByTimeActivity.butlerName = bean.getName();
                SubscribeCountChargeByTimeActivity.imagePath = bean.getImagePath();
                getActivity().startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull gestures load without the blocking dialog, because the list shows its own
                // refresh indicator.
                getInfo(false);
            }
        });
        // The first load shows the progress dialog.
        getInfo(true);
    }

    private void getInfo(boolean needCircle) {
        // Also updates the banner count, so a pull-to-refresh refreshes both the list and the
        // banner.
        getChangeButlerNumber();
        if (needCircle) {
            CircleDialog.getInstance().showDialog(getActivity(), "正在获取数据", true);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/reser/list", map, new VolleyListener(getActivity()) {
            @Override
            public void success(JSONObject result) {
                // Both indicators are stopped before the result is checked, so neither keeps
                // spinning behind a retry dialog.
                listView.onRefreshComplete();
                CircleDialog.getInstance().dismiss();
                if (AnalyzeJson.isSuccess(result)) {
                    // The field gets the parsed list before the adapter refresh, which keeps click
                    // positions aligned with the rows shown.
                    list = AnalyzeJson.analyzeSubscribeButlers(result);
                    adapter.refresh(list);
                } else {
                    // Retry reruns the full load with the dialog, including the count request.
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
                listView.onRefreshComplete();
                CircleDialog.getInstance().dismiss();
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

    private void getChangeButlerNumber() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        VolleyHelper.post(TAG_CHANGE_COUNT, "http://203.0.113.10/app/manage/commMan/countChangeApply", map, new VolleyListener(getActivity()) {
            @Override
            public void success(JSONObject result) {
                if (AnalyzeJson.isSuccess(result)) {
                    // The count is the first element of the data array; optInt returns 0 when it
                    // is missing or not numeric, which hides the banner.
                    int num = AnalyzeJson.getData(result).optInt(0);
                    if (num > 0) {
                        view.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.ll_hint).setVisibility(View.GONE);
                    }
                }
            }

            // Failures are ignored, so the banner keeps its last visibility.
            @Override
            public void error(String error) {

            }
        });
    }
}
