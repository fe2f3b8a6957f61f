/*
 * Shows a paged, pull-to-refresh list of reservation requests fetched with status "1", and lets
 * the user dial a row's mobile number or mark a row as handled. A load starts when the fragment
 * becomes visible (through a background thread that posts to the main-thread handler), from a pull
 * gesture, from refreshList, or after a successful mark. Each of these ends in getData, whose
 * success callback passes the response to initData, which merges it into the list and binds or
 * refreshes the adapter. The fields page, isRefush and isLoadMore are shared by every path and
 * decide whether a response replaces or extends the list. The static instance lets other code
 * reach the live fragment to call refreshList.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.SubscribeForManagerAdapter;
import com.elvitor.MazdaClubForSale.bean.SubscribeForManagerBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ShowNodata;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeForManagerUntreated extends Fragment {
    private static final String TAG = SubscribeForManagerUntreated.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this fragment, so
     * getInstance returns null before creation and after the current instance is destroyed.
     */
    private static SubscribeForManagerUntreated instance;
    private View view;
    private TextView tipTv;
    private PullToRefreshListView mExpandListView;
    ListView mListView;
    List<Map<String,String>> list;
    HashMap<String, String> map;
    SubscribeForManagerAdapter adapter;

    /**
     * isRefush is set by pull-down and isLoadMore by pull-up. When both are false, the load is a
     * plain full load: it shows the loading dialog and replaces the list.
     */
    private boolean isRefush = false;
    private boolean isLoadMore = false;

    /**
     * One-based page number sent as pageNo, with pageSize 20 rows per request.
     */
    int page = 1;
    int pageSize = 20;
    /**
     * Size of the list before the last merge, compared with the size after it to detect a page
     * that added no rows.
     */
    int listSizeOld = 0;
    /**
     * Index into list of the row whose handle image was tapped. markHandler reads it, and a retry
     * reuses it for the same row.
     */
    int postion;

    ImageView handlerView;

    public static SubscribeForManagerUntreated getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Both branches do the same thing: they clear the load-more state, reset to page 1, and post
     * message 0 after a 2 ms sleep, so getData runs on the handler's thread rather than inside
     * this callback.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isLoadMore = false;
            if (list == null || list.size() == 0) {
                page = 1;

                new Thread(new Runnable() {
                    public void run() {

                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(0).sendToTarget();
                    }

                }).start();
            } else {
                page = 1;

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(0).sendToTarget();
                    }

                }).start();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Message 0 is the only case handled and triggers getData. The handler runs on the thread that
     * constructed the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getData();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> refushListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            page = 1;
            isRefush = true;
            isLoadMore = false;
            getData();
        }

        // Example: page 1 is shown and a pull-up makes it page 2. If that request fails,
        // isLoadMore stays true, so the next pull-up asks for page 2 again instead of 3.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上次加载更多失败时页码已加过
            if (!isLoadMore) {
                page++;
            }
            isLoadMore = true;
            isRefush = false;
            getData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscribe_for_manager_treated, container, false);

        init();

        return view;
    }

    /**
     * Mode BOTH enables the pull-down and pull-up gestures. The list starts empty until the first
     * response arrives.
     */
    private void init() {
        mExpandListView = (PullToRefreshListView) view.findViewById(R.id.my_listview);
        mExpandListView.setMode(PullToRefreshBase.Mode.BOTH);
        mExpandListView.setOnRefreshListener(refushListener);
        mListView = mExpandListView.getRefreshableView();

        tipTv = (TextView) view.findViewById(R.id.tv_tip);
        tipTv.setOnClickListener(tipClick);

        list = new ArrayList<Map<String, String>>();
    }

    View.OnClickListener tipClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Reloads from page 1. isRefush is left as it is, so when it is false this is a full load with
     * the dialog and the list is replaced.
     */
    public void refreshList(){
        page = 1;
        isLoadMore = false;
        getData();
    }

    private void getData() {
        DateUtils.getDateToStringSmall(System.currentTimeMillis());

        map = new HashMap<String, String>();
        // The token is passed through RSA.encoder before sending. The status "1" filter and the
        // page fields select which rows the server returns.
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("status", "1");
        map.put("pageSize", pageSize + "");
        map.put("pageNo", page + "");

        // Gesture loads skip the blocking dialog because the pull-to-refresh header already shows
        // progress.
        if (!(isRefush || isLoadMore)) {
            CircleDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.loading), true);
        }

        VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/reser/list", map, new VolleyListener(getActivity()) {

            @Override
            public void success(JSONObject result) {
                // Ends any gesture indicator, whether or not the response is usable.
                mExpandListView.onRefreshComplete();

                CircleDialog.getInstance().dismiss();

                if (result != null) {
                    if (AnalyzeJson.isSuccess(result)) {
                        // Together with the next check, the old list is dropped on a refresh or a
                        // full load. Only a load-more keeps it, so that initData appends to it.
                        if (isRefush) {
                            list = new ArrayList<Map<String, String>>();
                        }

                        if (!(isRefush || isLoadMore)) {
                            list = new ArrayList<Map<String, String>>();
                        }

                        initData(result);
                    } else {
                        // Retrying calls getData again with the same page and flags, so a failed
                        // load-more repeats the same page.
                        ClspDialog
                                .getInstance().show(
                                getActivity(),
                                AnalyzeJson.getMessage(result) + "请重试！",
                                retryClick);
                    }
                } else {
                    ClspDialog.getInstance().show(getActivity(),
                            "内容加载失败，请重试！", retryClick);
                }

                ShowNodata.show(view.findViewById(R.id.no_data), list);
            }

            @Override
            public void error(String error) {
                // no_data is forced visible after ShowNodata, whatever the list contents.
                ShowNodata.show(view.findViewById(R.id.no_data), list);
                mExpandListView.onRefreshComplete();
                view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);

                CircleDialog.getInstance().dismiss();
                String s = "服务器连接失败！";
                if (error != null) {
                    s = error;
                }
                ClspDialog.getInstance().show(getActivity(), s + "请重试！",
                        retryClick);
            }
        });
    }

    /**
     * The summary counts are read from the first element of the data array, so they describe the
     * whole result set rather than a single row.
     */
    private void initData(JSONObject data) {
        listSizeOld = list.size();
        list = SubscribeForManagerBean.JsonToList(list, AnalyzeJson.getData(data));

        String untreatedNum = null;
        try {
            untreatedNum = AnalyzeJson.getData(data).getJSONObject(0).getString(SubscribeForManagerBean.UNTREATEDCOUNT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String treatedNum = null;
        try {
            treatedNum = AnalyzeJson.getData(data).getJSONObject(0).getString(SubscribeForManagerBean.TREATEDCOUNT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 数据为空时没有汇总数字
        if (treatedNum != null && untreatedNum != null) {
            // Example: treated "3" and untreated "5" give a total of 8 requests, 5 of them
            // unhandled. A total of 0 hides the hint area.
            tipTv.setText("共有" + (Integer.parseInt(treatedNum) + Integer.parseInt(untreatedNum)) + "条预约请求，" + untreatedNum + "条未处理");

            if ((Integer.parseInt(treatedNum) + Integer.parseInt(untreatedNum)) > 0) {//有数据
                view.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
            } else {//无数据
                view.findViewById(R.id.ll_hint).setVisibility(View.GONE);
            }
        }

        // During a load-more, an unchanged size means the page was empty. The page is stepped
        // back, and isLoadMore is cleared below, so the next pull-up returns to the same page.
        // Example: page 3 is empty, page becomes 2, and the next pull-up requests 3 again.
        if (listSizeOld == list.size()) {

            if (isLoadMore) {
                Toast.makeText(getActivity(), "没有更多！", Toast.LENGTH_SHORT).show();
                page--;
            }
        }

        // A load-more only notifies the existing adapter. Every other load builds a new adapter
        // with the call and handle listeners and clears isRefush.
        if (isLoadMore) {
            adapter.notifyDataSetChanged();
            isLoadMore = false;
        } else {

            isRefush = false;
            adapter = new SubscribeForManagerAdapter(getActivity(), list,callImgClick, handlerImgClick);
            mListView.setAdapter(adapter);

        }
    }

    /**
     * Expects the tapped view's tag to be an Integer row index into list. ACTION_DIAL opens the
     * dialer prefilled with the row's mobile number without placing the call.
     */
    View.OnClickListener callImgClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + list.get((Integer) v.getTag()).get(SubscribeForManagerBean.MOBILE)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * Remembers the tapped row's index from the view tag before markHandler reads it.
     */
    View.OnClickListener handlerImgClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            postion = (Integer) v.getTag();
            handlerView = (ImageView) v;
            markHandler();
        }
    };

    View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getData();
        }
    };

    /**
     * Retries marking the row stored in postion.
     */
    View.OnClickListener retryHandlerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            markHandler();
        }
    };

    //标记为已处理
    public void markHandler() {
        // Sends the row's reservation ID with type "2". On success it reloads through getData with
        // whatever page and flags are current at that moment.
        map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("reservationID", list.get(postion).get(SubscribeForManagerBean.RESERVATIONID_FOR_UNTREATED));
        map.put("type", "2");

        CircleDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.loading), true);
        VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/reser/mark", map, new VolleyListener(getActivity()) {

            @Override
            public void success(JSONObject result) {
                mExpandListView.onRefreshComplete();

                CircleDialog.getInstance().dismiss();

                if (result != null) {
                    if (AnalyzeJson.isSuccess(result)) {
                        getData();
                    } else {
                        ClspDialog
                                .getInstance().show(
                                getActivity(),
                                AnalyzeJson.getMessage(result) + "请重试！",
                                retryHandlerClick);
                    }
                } else {
                    ClspDialog.getInstance().show(getActivity(),
                            "内容加载失败，请重试！", retryHandlerClick);
                }
            }

            @Override
            public void error(String error) {

                CircleDialog.getInstance().dismiss();
                String s = "服务器连接失败！";
                if (error != null) {
                    s = error;
                }
                // A failed mark offers a retry that repeats the request for the same row. The list
                // is not reloaded until a mark succeeds.
                ClspDialog.getInstance().show(getActivity(), s + "请重试！", retryHandlerClick);
            }
        });
    }
}
