/*
 * Shows an adviser's reservations for one day as a paged list, split by status into all, untreated
 * and treated tabs, with a count on each. getData posts the date and page to the server, and
 * initData merges the rows into list, rebuilds the two status lists and chooses which list the
 * adapter shows. Pull-down, pull-up, the date picker and marking a row all set page and the
 * isRefush/isLoadMore flags, then call getData. The selected state of the three tab layouts is the
 * only record of the current tab, and markHandler and callImgClick read it to map a row index back
 * to the right list.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.SubscribeForManagerAdapter;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.SubscribeForManagerBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ShowNodata;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeCount extends BaseActivity{

	private static final String TAG = "SubscribeCount";

	/**
	 * Set to Mode.BOTH below, so pulling down refreshes from page 1 and pulling up asks for the
	 * next page.
	 */
	private PullToRefreshListView mExpandListView;
	ListView mListView;
	/**
	 * list holds every row loaded so far for nowDate; the other two are rebuilt from it after each
	 * successful load, so each row map sits in list and in one of them.
	 */
	List<Map<String , String>> list,unTreatedList,treatedList;
	SubscribeForManagerAdapter adapter;
	HashMap<String , String> map;
	SelectDateSmall selectDate;

	private TextView categoryTime;
	private TextView allTv,treatedTv,untreatedTv;
	private LinearLayout allLl,treatedLl,untreatedLl;
	private ImageView timeSelect;


	/**
	 * Mark which gesture started the pending getData: both false means a plain load that shows the
	 * loading dialog and starts list afresh; isRefush also starts afresh; isLoadMore keeps the
	 * rows already loaded.
	 */
	private boolean isRefush = false,isLoadMore = false;
	/**
	 * page is one-based and sent as pageNo; listSizeOld records the size of list before a merge so
	 * initData can tell whether a load-more added anything.
	 */
	int page=1,pageSize= 20 ,listSizeOld=0;

	ImageView handlerView;
	/**
	 * Row index of the last tapped handled icon within the list on screen; markHandler and its
	 * retry both read it together with handlerView.
	 */
	int postion;

	String nowDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_subscribe_count, getResources().getString(R.string.subscribe_count_no_colon), leftClick);
		findview();
		init();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()),getString(R.string.subscribe_count_no_colon));
	}

	private void findview() {
		mExpandListView = (PullToRefreshListView) findViewById(R.id.my_listview);
		mExpandListView.setMode(Mode.BOTH);
		categoryTime= (TextView) findViewById(R.id.tv_cagetory_time);

		allTv= (TextView) findViewById(R.id.tv_all);
		treatedTv= (TextView) findViewById(R.id.tv_treated);
		untreatedTv= (TextView) findViewById(R.id.tv_untreated);

		allLl= (LinearLayout) findViewById(R.id.ll_all);
		treatedLl= (LinearLayout) findViewById(R.id.ll_treated);
		untreatedLl= (LinearLayout) findViewById(R.id.ll_untreated);
		selectDate= (SelectDateSmall) findViewById(R.id.selectdate);
		timeSelect= (ImageView) findViewById(R.id.img_select_date);
	}

	private void init() {
		// The all tab starts selected, matching the adapter bound to list below.
		allLl.setSelected(true);
		mExpandListView.setOnRefreshListener(refushListener);
		mListView=mExpandListView.getRefreshableView();
		allLl.setOnClickListener(llAllClick);
		treatedLl.setOnClickListener(llTreatedClick);
		untreatedLl.setOnClickListener(llUntreatedClick);
		timeSelect.setOnClickListener(timeSelectClick);

		list = new ArrayList<Map<String,String>>();
		unTreatedList = new ArrayList<Map<String,String>>();
		treatedList = new ArrayList<Map<String,String>>();
		// Both click listeners go to the adapter, and they read each clicked view's tag as that
		// row's index.
		adapter = new SubscribeForManagerAdapter(SubscribeCount.this, list,callImgClick,handlerImgClick);
		mListView.setAdapter(adapter);

		// nowDate is sent as the date of every list request, so the first load shows today's
		// reservations.
		nowDate = DateUtils.getDateToStringSmall(System.currentTimeMillis());
		categoryTime.setText(nowDate);

		getData();

	}

	/**
	 * Posts a mark request with type 2 for the reservation at postion in whichever list the
	 * selected tab shows, then reloads from page 1 on success.
	 */
	public void markHandler(){
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));

		// postion indexes the list on screen, so the ID must be read from the same list the
		// adapter was built on.
		if(untreatedLl.isSelected()){
			map.put("reservationID", unTreatedList.get(postion).get(SubscribeForManagerBean.RESERVATIONID));
		}else if(treatedLl.isSelected()){
			map.put("reservationID", treatedList.get(postion).get(SubscribeForManagerBean.RESERVATIONID));
		}else{
			map.put("reservationID", list.get(postion).get(SubscribeForManagerBean.RESERVATIONID));
		}
		map.put("type", 2+"");

		Log.d("mzd", map.get("reservationID"));
		CircleDialog.getInstance().showDialog(getApplicationContext(), getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/reser/mark", map, new VolleyListener(getApplicationContext()) {

			@Override
			public void success(JSONObject result) {
				mExpandListView.onRefreshComplete();
				CircleDialog.getInstance().dismiss();
				if(result != null){
					if(AnalyzeJson.isSuccess(result)){
						Log.d("mzd", "2---->");
						handlerView.setImageResource(R.drawable.handled_icon);
						// Both flags are false here, so getData shows the loading dialog and
						// replaces list instead of keeping the loaded rows.
						page = 1;
						getData();
					}else{
						Log.d("mzd", "1---->");
						// Both failure paths offer retryHandlerClick, which repeats the request
						// for the same row.
						ClspDialog.getInstance().show(SubscribeCount.this, AnalyzeJson.getMessage(result)+"请重试！", retryHandlerClick);
					}
				}else{
					Log.d("mzd", "3---->");
					ClspDialog.getInstance().show(SubscribeCount.this, "内容加载失败，请重试！", retryHandlerClick);
				}
			}

			@Override
			public void error(String error) {
				Log.d("mzd", "5---->");

				CircleDialog.getInstance().dismiss();
				if(error == null){
					error = "服务器连接失败！";
				}
				ClspDialog.getInstance().show(SubscribeCount.this, error+"请重试！", retryHandlerClick);
			}
		});


	}

	/**
	 * Each tab listener moves the highlight and rebinds the list view to a new adapter over that
	 * tab's list; nothing is fetched again.
	 */
	OnClickListener llAllClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			treatedLl.setSelected(false);
			untreatedLl.setSelected(false);
			allLl.setSelected(true);
			adapter = new SubscribeForManagerAdapter(getApplicationContext(), list,callImgClick,handlerImgClick);
			mListView.setAdapter(adapter);
		}
	};
	OnClickListener llTreatedClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			treatedLl.setSelected(true);
			untreatedLl.setSelected(false);
			allLl.setSelected(false);
			// With no rows loaded yet, only the highlight changes and the old adapter stays bound.
			if(list ==null || list.size()<=0){
				return;
			}
			adapter = new SubscribeForManagerAdapter(getApplicationContext(), treatedList,callImgClick,handlerImgClick);
			mListView.setAdapter(adapter);
		}
	};
	OnClickListener llUntreatedClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			treatedLl.setSelected(false);
			untreatedLl.setSelected(true);
			allLl.setSelected(false);
			if(list ==null || list.size()<=0){
				return;
			}
			adapter = new SubscribeForManagerAdapter(getApplicationContext(), unTreatedList,callImgClick,handlerImgClick);
			mListView.setAdapter(adapter);

		}
	};

	OnClickListener timeSelectClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			selectDate.show(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nowDate = selectDate.getDate();
					categoryTime.setText(nowDate);
					selectDate.dismiss();
					// A new date restarts paging; with both flags false, the loading dialog shows
					// and list is replaced.
					page = 1;
					getData();
				}
			});
		}
	};

	OnClickListener leftClick = new OnClickListener() {
		public void onClick(View v) {
			SubscribeCount.this.finish();
		}
	};



	OnRefreshListener2<ListView> refushListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			page = 1;
			isRefush = true;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is raised before the request, and initData or error lowers it again if the page
			// brings nothing or fails.
			page++;
			isLoadMore=true;
			getData();
		}
	};

	OnClickListener retryClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			getData();
		}
	};

	/**
	 * Used after a failed load-more, so the retry goes through onPullUpToRefresh and raises page
	 * again.
	 */
	OnClickListener loadMoreRetryClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			refushListener.onPullUpToRefresh(mExpandListView);
		}
	};


	OnClickListener callImgClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// 标签位置对应当前显示的列表
			List<Map<String , String>> shownList = untreatedLl.isSelected() ? unTreatedList : (treatedLl.isSelected() ? treatedList : list);
			// The tag is the row index in the shown list; ACTION_DIAL opens the dialer with the
			// number filled in rather than placing the call.
			Intent callintent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+shownList.get((Integer)arg0.getTag()).get(SubscribeForManagerBean.MOBILE)));
			callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callintent);

		}
	};

	/**
	 * 标记预约已处理的图片点击监听器
	 */
	OnClickListener handlerImgClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("mzd", "aaa");
			// Stored in fields because markHandler and any later retry read them after this
			// listener returns.
			postion = (Integer) v.getTag();
			handlerView = (ImageView) v;
			markHandler();
		}
	};

	/**
	 * 预约确认重试监听器
	 */

	OnClickListener retryHandlerClick = new OnClickListener() {

		// Repeats markHandler with the postion and handlerView kept from the last tap.
		@Override
		public void onClick(View arg0) {
			markHandler();
		}
	};




	/**
	 * 预约统计 获取预约信息列表
	 */
	private void getData() {
		// map is a field shared with markHandler; each request builds a fresh one before posting.
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("date", nowDate);
		map.put("pageSize", pageSize+"");
		map.put("pageNo", page+"");

		// Pull gestures show their own indicator, so the dialog appears only for plain loads.
		if(!isRefush && !isLoadMore){
			CircleDialog.getInstance().showDialog(SubscribeCount.this, getResources().getString(R.string.loading), true);
		}

		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/advCount/listReservation", map, new VolleyListener(this) {

			@Override
			public void success(JSONObject result) {
				mExpandListView.onRefreshComplete();
				CircleDialog.getInstance().dismiss();
				if(result != null){
					if(AnalyzeJson.isSuccess(result)){//获取数据成功
						// On refresh or plain load list is emptied before the merge; on load-more
						// it is passed in as is, still holding the rows already loaded.
						if(isRefush)
							list =new ArrayList<Map<String,String>>();
						if(!isRefush && !isLoadMore){
							list =new ArrayList<Map<String,String>>();
						}
						initData(result);
					}else{//获取数据失败
						ClspDialog.getInstance().show(SubscribeCount.this, AnalyzeJson.getMessage(result)+"请重试！", retryClick);
					}
				}else{//数据加载失败
					ClspDialog.getInstance().show(SubscribeCount.this, "内容加载失败，请重试！", retryClick);
				}
				// The no-data view is updated from list after every success callback, including
				// those where the server reports failure.
				ShowNodata.show(findViewById(R.id.no_data), list);
			}


			@Override
			public void error(String error) {
				mExpandListView.onRefreshComplete();
				ShowNodata.show(findViewById(R.id.no_data), list);
				CircleDialog.getInstance().dismiss();
				if(error == null){
					error = "服务器连接失败！";
				}
				// 加载失败时退回请求前的页码和状态，重试加载更多时重新上拉
				boolean more = isLoadMore;
				// Example: a pull-up from page 2 sets page to 3; on failure it drops back to 2,
				// and the retry raises it to 3 again.
				if(isLoadMore){
					page--;
				}
				isRefush = false;
				isLoadMore = false;
				ClspDialog.getInstance().show(SubscribeCount.this, error+"请重试！", more ? loadMoreRetryClick : retryClick);

			}
		});
	}

	private void initData(JSONObject data) {
		listSizeOld=list.size();
		list = SubscribeForManagerBean.JsonArrayToList(list, AnalyzeJson.getData(data));
		// An empty or null result zeroes all three counts and empties both status lists.
		if(list ==null || list.size() == 0){
			unTreatedList.clear();
			treatedList.clear();
			allTv.setText("0");
			untreatedTv.setText("0");
			treatedTv.setText("0");
		}else{
			allTv.setText(list.size()+"");
			unTreatedList.clear();
			treatedList.clear();
			for (int i = 0; i < list.size(); i++) {
				// STATUS "1" puts a row in the untreated list and any other value puts it in the
				// treated list; for statuses 1, 2, 1 the tabs read all 3, untreated 2, treated 1.
				if(list.get(i).get(SubscribeForManagerBean.STATUS).equals("1")){
					unTreatedList.add(list.get(i));
				}else{
					treatedList.add(list.get(i));
				}
			}
			untreatedTv.setText(unTreatedList.size()+"");
			treatedTv.setText(treatedList.size()+"");
		}

		// Example: 20 rows came from page 1 and a pull-up asks for page 2; if list still holds 20
		// rows, the toast shows and page returns to 1, so the next pull asks for page 2 again.
		if(listSizeOld==list.size() && isLoadMore){
			Toast.makeText(SubscribeCount.this, "没有更多！", Toast.LENGTH_SHORT).show();
			page--;
			isLoadMore = false;
		}else{
			// A load-more that added rows only notifies the adapter already bound, leaving the
			// selected tab's adapter in place; isRefush is not touched on this path.
			if(isLoadMore){
				adapter.notifyDataSetChanged();
				isLoadMore =false;
				return;
			}
			isRefush=false;

			// After a refresh or plain load, the adapter is rebuilt over the list for the selected
			// tab, so a tab chosen earlier stays shown.
			if(untreatedLl.isSelected()){
				adapter = new SubscribeForManagerAdapter(SubscribeCount.this, unTreatedList,callImgClick,handlerImgClick);
			}else if(treatedLl.isSelected()){
				adapter = new SubscribeForManagerAdapter(SubscribeCount.this, treatedList,callImgClick,handlerImgClick);
			}else{
				adapter = new SubscribeForManagerAdapter(SubscribeCount.this, list,callImgClick,handlerImgClick);
			}
			mListView.setAdapter(adapter);
		}


	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// TAG is the tag every request here was posted under, so requests still pending for this
		// screen can be removed when it closes.
		MyApplication.removeRequest(TAG);
	}
}
