/*
 * Shows the members returned for the advId passed in the launch intent and lets the user dial a
 * member, open a chat with a prepared message, or mark a row as handled. getData posts the token,
 * advID and memberID; on success it starts a fresh list, initData fills it through JsonToList and
 * binds a new adapter. Each row listener reads the row index from the clicked view's tag.
 * handleClick saves the clicked ImageView and index in handlerImg and postion, which markHandler
 * and its callback then use, so markHandler relies on a prior handleClick.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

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
import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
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

public class TrafficTipActivity extends BaseActivity {
	private static final String TAG = "TrafficTip";
	ListView mListView;
	List<Map<String, String>> list;
	/**
	 * Request parameter map shared by both requests; each request replaces it with a new HashMap
	 * before filling it.
	 */
	HashMap<String, String> map;
	TrafficTipAdapter adapter;
	private boolean isRefush = false;
	private boolean isLoadMore = false;
	int page = 1;
	int pageSize = 20;
	int listSizeOld = 0;
	private String advId;
	/**
	 * Index of the row being marked handled; callClick and msgClick declare locals of the same
	 * name that hide this field.
	 */
	int postion = 0;
	/**
	 * The tapped handled-state icon, switched to the handled image once the server confirms.
	 */
	ImageView handlerImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// leftClick is a field initializer, so it already exists when onCreate passes it here as
		// the back action.
		baseInit(R.layout.activity_traffic_tip,
				getResources().getString(R.string.traffic_tip), leftClick);

		init();
		// 页面访问统计
		UserBehaviorCount.AccessPage(getApplicationContext(),
				DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.traffic_tip));
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.my_listview);
		// The list request fires on every creation of the activity, with no cached rows.
		getData();
	}

	/**
	 * 标注为已处理
	 */
	public void markHandler() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		// Needs list loaded and postion set by handleClick, otherwise get throws.
		map.put("ID", list.get(postion).get("ID"));
		map.put("type", "1");
		CircleDialog.getInstance().showDialog(TrafficTipActivity.this,
				getResources().getString(R.string.loading), true);
		VolleyHelper.post("TrafficTip",
				"http://203.0.113.10/app/adviser/advCount/markReminStatus", map,
				new VolleyListener(TrafficTipActivity.this) {

					@Override
					public void success(JSONObject result) {
						CircleDialog.getInstance().dismiss();
						if (result != null) {
							if (AnalyzeJson.isSuccess(result)) {
								// Updates only the view saved by the last handleClick, not the
								// adapter data.
								handlerImg
										.setImageResource(R.drawable.handled_icon);
								ToastUtil.showToast(TrafficTipActivity.this,
										"处理提醒成功");
								// This local map is the row's own map, which the list holds by
								// reference, so the change below is seen by later handleClick
								// checks.
								Map<String, String> map = list.get(postion);
								try {
									map.remove("seccuess");
								} catch (Exception e) {
								}
								// handleClick compares this exact key and value to skip a second
								// request for the same row.
								map.put("seccuess", "ok");
								list.set(postion, map);
							} else {
								// retryHanderClick calls markHandler again with the same postion
								// and handlerImg.
								ClspDialog
										.getInstance()
										.show(TrafficTipActivity.this,
												AnalyzeJson.getMessage(result)
														+ "请重试！",
												retryHanderClick);
							}
						} else {
							ClspDialog.getInstance().show(
									TrafficTipActivity.this, "处理提醒失败，请重试！",
									retryHanderClick);
						}

					}

					@Override
					public void error(String msg) {
						CircleDialog.getInstance().dismiss();
						// A null error text becomes a connection-failure message before the retry
						// prompt is appended.
						if (msg == null) {
							msg = "服务器连接失败！";
						}
						ClspDialog.getInstance().show(TrafficTipActivity.this,
								msg + "请重试！", retryHanderClick);
					}
				});
	}

	private void getData() {
		// advId and memberID come from the intent on every call, so retryClick resends the same
		// values.
		advId = getIntent().getStringExtra("advId");
		map = new HashMap<String, String>();
		Log.d("mzd", "--->" + getIntent().getStringExtra("memberID"));
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("advID", advId);
		map.put("memberID", getIntent().getStringExtra("memberID"));
		CircleDialog.getInstance().showDialog(TrafficTipActivity.this,
				getResources().getString(R.string.loading), true);
		VolleyHelper.post("TrafficTip",
				"http://203.0.113.10/app/manage/adv/remindMemList", map,
				new VolleyListener(TrafficTipActivity.this) {

					@Override
					public void success(JSONObject result) {
						CircleDialog.getInstance().dismiss();
						if (result != null) {
							if (AnalyzeJson.isSuccess(result)) {
								// A new empty list on each successful load keeps a retry from
								// appending to earlier rows.
								list = new ArrayList<Map<String, String>>();
								initData(result);
							} else {
								// The empty-state view is shown on any failure before the retry
								// dialog.
								findViewById(R.id.no_data).setVisibility(
										View.VISIBLE);
								ClspDialog.getInstance().show(
										TrafficTipActivity.this,
										AnalyzeJson.getMessage(result) + "请重试！",
										retryClick);
							}
						} else {
							findViewById(R.id.no_data).setVisibility(
									View.VISIBLE);
							ClspDialog.getInstance().show(
									TrafficTipActivity.this, "内容加载失败，请重试！",
									retryClick);
						}
					}

					@Override
					public void error(String msg) {
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						CircleDialog.getInstance().dismiss();
						if (msg == null) {
							msg = "服务器连接失败！";
						}
						ClspDialog.getInstance().show(TrafficTipActivity.this,
								msg + "请重试！", retryClick);
					}
				});
	}

	private void initData(JSONObject data) {
		// Because getData always passes a fresh list, this records 0 before parsing.
		listSizeOld = list.size();
		// JsonToList adds to the list it is given and returns that same list.
		list = JsonToList(list, AnalyzeJson.getData(data));
		if (list.size() == 0) {
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_data).setVisibility(View.GONE);
		}
		// A new adapter is built on each load; it receives the three row listeners, whose views
		// must carry the row index as an Integer tag.
		adapter = new TrafficTipAdapter(TrafficTipActivity.this, list,
				callClick, msgClick, handleClick, true);
		mListView.setAdapter(adapter);
	}

	/**
	 * 子条目数据
	 */
	public static List<Map<String, String>> JsonToList(
			List<Map<String, String>> list, JSONArray jsa) {
		try {
			// A null or empty array returns the list unchanged, so with a fresh list the
			// empty-state view is shown.
			if (jsa == null || jsa.length() == 0) {
				return list;
			}
			Map<String, String> map;
			for (int i = 0; i < jsa.length(); i++) {
				map = new HashMap<String, String>();

				// Each field has its own try, so a missing key only leaves that key out; a row
				// without "mobile" is still added, and callClick would then dial "tel:null".
				try {
					map.put("seriesName", jsa.getJSONObject(i).getString(
							"seriesName"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					map.put("msgType",
							jsa.getJSONObject(i).getString("msgType"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					map.put("plateNumber",
							jsa.getJSONObject(i).getString("plateNumber"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A failure on this field is dropped without printing a stack trace, unlike the
				// others.
				try {
					map.put("imMess",
							jsa.getJSONObject(i).getString("imMess"));
				} catch (Exception e) {
				}
				try {
					map.put("avatar",
							jsa.getJSONObject(i).getString("avatar"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("memberID",
							jsa.getJSONObject(i).getString("memberID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("expirationTime", jsa.getJSONObject(i).getString(
							"expirationTime"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("realName", jsa.getJSONObject(i).getString(
							"realName"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("username", jsa.getJSONObject(i).getString(
							"username"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("mobile",
							jsa.getJSONObject(i).getString("mobile"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("ID", jsa.getJSONObject(i).getString("ID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					map.put("description",
							jsa.getJSONObject(i).getString("description"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	OnClickListener leftClick = new OnClickListener() {

		public void onClick(View v) {
			TrafficTipActivity.this.finish();
		}
	};
	OnClickListener retryClick = new OnClickListener() {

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

	OnClickListener callClick = new OnClickListener() {

		public void onClick(View v) {
			// Unboxing the tag throws if the row view has no Integer tag.
			int postion = (Integer) v.getTag();
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ list.get(postion).get("mobile")));
			// NEW_TASK starts the dialer as a separate task from this activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	};

	OnClickListener msgClick = new OnClickListener() {

		public void onClick(View v) {
			int postion = (Integer) v.getTag();
			String name = list.get(postion).get("realName");
			// A name stored as the text "null" is treated as missing, and the username is used
			// instead.
			if (TextUtils.isEmpty(name) || name.equals("null")) {
				name = list.get(postion).get("username");
			}
			// The chat target and message are passed through static state on
			// ExclusiveButlerActivity, so they must be set before the activity starts.
			ExclusiveButlerActivity.setValue(list.get(postion).get("memberID"),
					name, list.get(postion).get("avatar"));
			ExclusiveButlerActivity.sendMessage = list.get(postion).get(
					"imMess");
			startActivity(new Intent(TrafficTipActivity.this,
					ExclusiveButlerActivity.class));
		}
	};

	OnClickListener handleClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast needs handleClick to be attached only to ImageViews.
			handlerImg = (ImageView) v;
			postion = (Integer) v.getTag();
			// A row already marked "ok" shows a toast and sends no request.
			if ("ok".equals(list.get(postion).get("seccuess"))) {
				ToastUtil.showToast(TrafficTipActivity.this, "已成功处理");
			} else {
				markHandler();
			}
		}
	};
}
