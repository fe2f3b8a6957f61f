/*
 * Shows the reminders for one member, fetched from the server using the "memberID" intent extra,
 * and lets the user dial, message or mark each reminder as handled. getData posts the encoded
 * token and the member ID; initData turns the returned array into string maps through JsonToList
 * and binds them to a TrafficTipAdapter with three row listeners. The message and handle listeners
 * store the tapped row index in postion before calling markPushMessage or markHandler, and both of
 * those read list.get(postion), so the index must be set first. Each request shows the shared
 * loading dialog and dismisses it in its callbacks, and each failure dialog's button repeats the
 * same request.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.TrafficTipAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficTip extends BaseActivity {
	private static final String TAG = "TrafficTip";
	ListView mListView;
	TrafficTipAdapter adapter;
	private boolean isRefush = false;
	private boolean isLoadMore = false;
	int page = 1;
	int pageSize = 20;
	/**
	 * Rows of the reminder list, one string map per item; it stays null until the first successful
	 * load, and the adapter that wires the row listeners is only built after it is filled.
	 */
	List<Map<String, String>> list;
	/**
	 * Row count before the latest append, recorded by initData.
	 */
	int listSizeOld = 0;
	/**
	 * Request parameters; each request method replaces it with a new map before filling it.
	 */
	HashMap<String, String> map;
	/**
	 * Index of the row whose message or handle button was tapped last; retries read it again, so a
	 * retry targets the same row unless another row was tapped in between.
	 */
	int postion = 0;
	/**
	 * Handle button of the tapped row, kept so markHandler's success can switch its icon to the
	 * handled one.
	 */
	ImageView handlerImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// leftClick is a field initializer, so it is already set when onCreate passes it here;
		// pressing the left button finishes the activity.
		baseInit(R.layout.activity_traffic_tip, getResources().getString(R.string.traffic_tip), leftClick);
		init();
		// Records a visit to this page, stamped with the current time as formatted by DateUtils.
		UserBehaviorCount.AccessPage(getApplicationContext(),
				DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.traffic_tip));
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.my_listview);
		getData();
	}

	/**
	 * Reports the row at postion with type "1", and only after the server accepts it opens the
	 * chat screen for that row's member.
	 */
	public void markPushMessage() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("ID",list.get(postion).get("ID"));
		map.put("type","1");
		CircleDialog.getInstance().showDialog(TrafficTip.this,
				getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG,"http://203.0.113.10/app/adviser/advCount/markReminStatus",map,new VolleyListener(TrafficTip.this) {
			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();
				if (result != null) {
					if (AnalyzeJson.isSuccess(result)) {
						String name = list.get(postion).get("realName");
						// Falls back to username when realName is empty or the literal text
						// "null", for example when the server sent a JSON null and getString
						// turned it into text.
						if(TextUtils.isEmpty(name)||name.equals("null")){
							name = list.get(postion).get("username");
						}
						// The member, display name and avatar reach ExclusiveButlerActivity
						// through static members rather than intent extras, so they must be set
						// before startActivity; imMess becomes the message it will send.
						ExclusiveButlerActivity.setValue( list.get(postion).get("memberID"),name,list.get(postion).get("avatar"));
						ExclusiveButlerActivity.sendMessage = list.get(postion).get("imMess");
						startActivity(new Intent(TrafficTip.this,ExclusiveButlerActivity.class));
					}else{
						ClspDialog.getInstance().show(TrafficTip.this, AnalyzeJson.getMessage(result)+"请重试！", new OnClickListener() {
							@Override
							public void onClick(View v) {
								markPushMessage();
							}
						});
					}
				}else{
					ClspDialog.getInstance().show(TrafficTip.this, "网络错误，请重试！", new OnClickListener() {
						@Override
						public void onClick(View v) {
							markPushMessage();
						}
					});
				}
				
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				String errorText = error == null ? "服务器连接失败！" : error;
				ClspDialog.getInstance().show(TrafficTip.this, errorText + "请重试！", new OnClickListener() {
					@Override
					public void onClick(View v) {
						markPushMessage();
					}
				});
			}
		});
	}

	/**
	 * Reports the row at postion with type "2"; on success it updates the tapped icon and flags
	 * the row so a later tap on the same row sends no new request.
	 */
	public void markHandler() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("ID",list.get(postion).get("ID"));
		map.put("type","2");
		CircleDialog.getInstance().showDialog(TrafficTip.this,
				getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG,"http://203.0.113.10/app/adviser/advCount/markReminStatus",map,new VolleyListener(TrafficTip.this) {
			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();
				if (null != result) {
					if (AnalyzeJson.isSuccess(result)) {
						handlerImg.setImageResource(R.drawable.handled_icon);
						ToastUtil.showToast(TrafficTip.this, "处理提醒成功");
						// This local map is the row's own map from list, not the request field;
						// handleClick checks the same "seccuess" key for "ok".
						Map<String, String> map = list.get(postion);
						try {
							map.remove("seccuess");
						} catch (Exception e) {}
						map.put("seccuess", "ok");
						list.set(postion, map);
					} else {
						ClspDialog.getInstance().show(TrafficTip.this, AnalyzeJson.getMessage(result)+"请重试！", retryHanderClick);
					}
				} else {
					ClspDialog.getInstance().show(TrafficTip.this, "处理提醒失败，请重试！", retryHanderClick);
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				String errorText = error == null ? "服务器连接失败！" : error;
				ClspDialog.getInstance().show(TrafficTip.this, errorText + "请重试！", retryHanderClick);
			}
		});
	}

	OnClickListener leftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener retryClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getData();
		}
	};

	OnClickListener retryHanderClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			markHandler();
		}
	};

	/**
	 * Each row listener takes the row index from the clicked view's tag, cast to Integer;
	 * ACTION_DIAL opens the dialer with the row's mobile number filled in without placing the
	 * call.
	 */
	OnClickListener callClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + list.get((Integer) v.getTag()).get("mobile")));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phoneIntent);
		}
	};

	OnClickListener msgClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			postion = (Integer) v.getTag();
			markPushMessage();
		}
	};

	OnClickListener handleClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view is kept before the request so the success callback can change this exact
			// icon.
			handlerImg = (ImageView) v;
			postion = (Integer) v.getTag();
			// A row already flagged "ok" only gets a toast; otherwise the server is asked to mark
			// it.
			if ("ok".equals(list.get(postion).get("seccuess"))) {
				ToastUtil.showToast(TrafficTip.this, "已成功处理");
			} else {
				markHandler();
			}
		}
	};

	/**
	 * Loads the reminder list for the member named in the launching intent; retryClick calls this
	 * again after any failure.
	 */
	private void getData() {
		map = new HashMap<String, String>();
		Log.d("mzd", "--->"+getIntent().getStringExtra("memberID"));
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("memberID",getIntent().getStringExtra("memberID"));
		CircleDialog.getInstance().showDialog(TrafficTip.this, getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG,"http://203.0.113.10/app/adviser/advCount/remindMemList",map,new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();
				if (result != null) {
					if (AnalyzeJson.isSuccess(result)) {
						// A fresh list on each success means a reload replaces the rows instead of
						// appending to them, so listSizeOld reads 0.
						list = new ArrayList<Map<String,String>>();
						initData(result);
					} else {
						// The empty placeholder is shown on any failure, so the screen is not left
						// blank behind the retry dialog.
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						ClspDialog.getInstance().show(TrafficTip.this, AnalyzeJson.getMessage(result)+"请重试！", retryClick);
					}
				} else {
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					ClspDialog.getInstance().show(TrafficTip.this, "内容加载失败，请重试！", retryClick);
				}
			}

			@Override
			public void error(String error) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				CircleDialog.getInstance().dismiss();
				String errorText = error == null ? "服务器连接失败！" : error;
				ClspDialog.getInstance().show(TrafficTip.this,errorText + "请重试！", retryClick);
			}
		});
	}

	/**
	 * Appends the response's data array to list and toggles the empty placeholder: a 3-item array
	 * gives 3 rows and hides it, while an empty or missing array leaves 0 rows and shows it.
	 */
	private void initData(JSONObject result) {
		listSizeOld = list.size();
		list = JsonToList(list, AnalyzeJson.getData(result));
		if (list.size() == 0) {
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_data).setVisibility(View.GONE);
		}
			
		// A new adapter is built on every load instead of notifying the old one, so the list view
		// always reflects the current list object.
		adapter = new TrafficTipAdapter(TrafficTip.this, list, callClick,msgClick, handleClick);
		mListView.setAdapter(adapter);
	}

	/**
	 * 功能描述:将json数组转换为list格式并追加到传入的list中
	 * 输入参数: @param list(目标list) 输入参数: @param jsonArray(Json数据)
	 * 返回类型: List<Map<String,String>>
	 */
	public static List<Map<String, String>> JsonToList(
			List<Map<String, String>> list, JSONArray jsonArray) {
		// Each field is read in its own try because getString throws for an absent key, so a
		// missing field leaves only that entry out of the row map and the row is still added; get
		// on that key later returns null.
		try {
			// A null or empty array returns the passed list unchanged, the same instance the
			// caller gave.
			if (jsonArray == null || jsonArray.length() == 0)
				return list;
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					map.put("seriesName", jsonArray.getJSONObject(i).getString("seriesName"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("msgType", jsonArray.getJSONObject(i).getString("msgType"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("plateNumber", jsonArray.getJSONObject(i).getString("plateNumber"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing imMess is skipped without printing a stack trace, unlike the other
				// fields.
				try {
					map.put("imMess", jsonArray.getJSONObject(i).getString("imMess"));
				} catch (Exception e) {}
				try {
					map.put("avatar", jsonArray.getJSONObject(i).getString("avatar"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("memberID", jsonArray.getJSONObject(i).getString("memberID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("expirationTime", jsonArray.getJSONObject(i).getString("expirationTime"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("realName", jsonArray.getJSONObject(i).getString("realName"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("username", jsonArray.getJSONObject(i).getString("username"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("mobile", jsonArray.getJSONObject(i).getString("mobile"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("ID", jsonArray.getJSONObject(i).getString("ID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("description", jsonArray.getJSONObject(i).getString("description"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rows are appended in array order after any existing rows, so a row's index in
				// list is the view tag the adapter's listeners later read.
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
