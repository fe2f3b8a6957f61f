/*
 * Shows a list of members loaded from a server and opens a detail screen for the member that is
 * tapped. onCreate sets up the layout and back handler, then init wires the list view and calls
 * getData. getData posts the encoded token, and a successful reply goes through initData, which
 * uses JsonToList to fill the shared list field and builds a new adapter over it. The item click
 * handler reads memberID from that same list by position, so the list and the adapter's contents
 * must stay the same object.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.NeedTipUserAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeedTipUser extends BaseActivity {
	private static final String TAG = "NeedTipUser";
	private boolean isRefush =false;
	private boolean isLoadMore =false;
	int page=1;
	int pageSize=20;
	int listSizeOld=0;
	ListView mListView;
	NeedTipUserAdapter adapter;
	List<Map<String, String>> list;
	HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Passing leftClick makes the header's left control close this screen.
		baseInit(R.layout.activity_need_tip_user, getResources().getString(R.string.need_tip_user), leftClick);
		init();
		// Records a visit to this page with the current time, formatted as a string, and the
		// screen title.
		UserBehaviorCount.AccessPage(getApplicationContext(),DateUtils.getDateToString(System.currentTimeMillis()),getString(R.string.need_tip_user));
	}

	private void init(){
		mListView = (ListView) findViewById(R.id.my_listview);
		mListView.setOnItemClickListener(itemClick);
		// The list starts empty before the request, so the no-data view and the click handler get
		// a non-null list even if the request fails.
		list = new ArrayList<Map<String, String>>();
		getData();
	}

	private void getData() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		// Both flags start false, so the first load shows the blocking loading dialog.
		if (!isRefush&&!isLoadMore){
			CircleDialog.getInstance().showDialog(NeedTipUser.this, getResources().getString(R.string.loading), true);
		}
		Log.d("mzd", "http://203.0.113.10/app/adviser/advCount/needRemindMemList");
		VolleyHelper.post(TAG,"http://203.0.113.10/app/adviser/advCount/needRemindMemList", map, new VolleyListener(NeedTipUser.this){
			@Override
			public void success(JSONObject result){
				CircleDialog.getInstance().dismiss();
				if (result != null){
					if (AnalyzeJson.isSuccess(result)){
						// A fresh list is made on every successful reply, so new results replace
						// earlier ones instead of being appended.
						list = new ArrayList<Map<String, String>>();
						initData(result);
					} else{
						ClspDialog.getInstance().show(NeedTipUser.this, AnalyzeJson.getMessage(result) + "请重试！", retryClick);
					}
				} else{
					ClspDialog.getInstance().show(NeedTipUser.this, "内容加载失败，请重试！", retryClick);
				}
				// Runs after every outcome of success, so an error reply or an empty array shows
				// the no-data view.
				ShowNodata.show(findViewById(R.id.no_data),list);//显示无数据
			}
			@Override
			public void error(String error){
				ShowNodata.show(findViewById(R.id.no_data),list);//显示无数据
				CircleDialog.getInstance().dismiss();
				// Gives a fallback message when the listener reports no error text.
				if (error == null){
					error = "服务器连接失败！";
				}
				ClspDialog.getInstance().show(NeedTipUser.this, error + "请重试！", retryClick);
			}
		});
	}

	private void initData(JSONObject result){
			// The list was just recreated in success, so this count is 0 here.
			listSizeOld=list.size();
			// JsonToList appends to the list it is given and returns that same list.
			list = NeedTipUser.JsonToList(list, AnalyzeJson.getData(result));
		adapter = new NeedTipUserAdapter(NeedTipUser.this, list);
		mListView.setAdapter(adapter);
	}

	/**
	 * Turns each array element into one map. Each field is read in its own try, so a missing key
	 * only drops that key: an element without "mobile" still gets its other keys. The server's
	 * "username" is stored under "nickName". A null or empty array returns the list unchanged, and
	 * the outer catch keeps any items added before a failure.
	 */
	public static List<Map<String, String>> JsonToList(List<Map<String, String>> list, JSONArray array){
		try{
			if (array == null || array.length() == 0){
				return list;
			}
			for (int i = 0; i < array.length(); i++){
				Map<String, String> map = new HashMap<String, String>();
				try                 {
					map.put("seriesName", array.getJSONObject(i).getString("seriesName"));
				} catch (Exception e) {e.printStackTrace();}
				try {map.put("nickName", array.getJSONObject(i).getString("username"));} catch (Exception e) {e.printStackTrace();}
				try {map.put("plateNumber", array.getJSONObject(i).getString("plateNumber"));} catch (Exception e) {e.printStackTrace();}
				try {map.put("realName", array.getJSONObject(i).getString("realName"));} catch (Exception e) {e.printStackTrace();}
				// The avatar path is prefixed with the server host to make a full image URL.
				try {map.put("avatar", "http://203.0.113.10" + array.getJSONObject(i).getString("avatar"));} catch (Exception e) {e.printStackTrace();}
				try {map.put("memberID", array.getJSONObject(i).getString("memberID"));} catch (Exception e) {e.printStackTrace();}
				try {map.put("mobile", array.getJSONObject(i).getString("mobile"));} catch (Exception e) {e.printStackTrace();}
				list.add(map);
			}
		} catch (Exception e){e.printStackTrace();
		}
		return list;
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			Intent intent = new Intent(NeedTipUser.this, TrafficTip.class);
			// The position indexes list directly, which matches the rows because the adapter was
			// built over this list. The value is null if the element had no memberID.
			intent.putExtra("memberID", list.get(position).get("memberID"));
			startActivity(intent);
		}
	};



	View.OnClickListener leftClick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			finish();
		}
	};

	View.OnClickListener retryClick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			finish();
		}
	};
}
