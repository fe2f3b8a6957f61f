/*
 * Shows notices from the server, optionally filtered by type, and marks each one read when it is
 * opened. The where extra picks the title and, unless it is -1, becomes the type parameter of the
 * list request. getData replaces list with the parsed result and refreshes NoticeAdapter. Tapping
 * a row shows its content, and for an unread notice calls markRead on the row stored in postion.
 * Each request's failure opens a dialog whose button repeats that same request.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.NoticeBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ShowNodata;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspAlert;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知列表：where为0显示系统通知，1显示活动通知，无where显示全部
 */
public class Notice extends BaseActivity {
	private static final String TAG = "Notice";
	ListView mListView;
	NoticeAdapter adapter;
	List<NoticeBean> list = new ArrayList<NoticeBean>();
	/**
	 * Set from the where extra; -1 when the extra is absent, which means no type filter is sent.
	 */
	int where;
	/**
	 * Index of the last tapped row; markRead and its success handler both read it, so a later tap
	 * changes which row they act on.
	 */
	int postion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		where = getIntent().getIntExtra("where", -1);
		String title = getString(R.string.notice_all);
		if (where == 0) {
			title = getString(R.string.notice_system);
		} else if (where == 1) {
			title = getString(R.string.notice_action);
		}
		baseInit(R.layout.activity_notice, title, true);
		mListView = (ListView) findViewById(R.id.my_listview);
		adapter = new NoticeAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClick);
		getData();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), title);
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		if (where != -1) {
			// Example: where 1 sends type=1, while with -1 the type key is left out.
			map.put("type", String.valueOf(where));
		}
		VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/advman/notice/list", map, new VolleyListener(Notice.this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					// The field is replaced with a fresh list rather than filled in place; the
					// adapter reads the field, so notifyDataSetChanged picks up the new list.
					list = NoticeBean.JsonToList(new ArrayList<NoticeBean>(), AnalyzeJson.getData(result));
					adapter.notifyDataSetChanged();
				} else {
					ClspDialog.getInstance().show(Notice.this, AnalyzeJson.getMessage(result) + "请重试！", retryClick);
				}
				// Runs on both outcomes, so the empty state matches whatever list now holds.
				ShowNodata.show(findViewById(R.id.no_data), list);
			}

			@Override
			public void error(String error) {
				ShowNodata.show(findViewById(R.id.no_data), list);
				ClspDialog.getInstance().show(Notice.this, error + "请重试！", retryClick);
			}
		}, true);
	}

	/**
	 * 标记通知为已读
	 */
	private void markRead() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("msgID", list.get(postion).getMsgID());
		// Plain post without the progress circle, under a tag of its own, separate from the list
		// request.
		VolleyHelper.post(TAG + "Read", "http://203.0.113.10/app/advman/notice/read", map, new VolleyListener(Notice.this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					// Uses postion as it stands when the response arrives, not as it was when the
					// request was sent.
					list.get(postion).setRead(true);
					adapter.notifyDataSetChanged();
				} else {
					ClspDialog.getInstance().show(Notice.this, AnalyzeJson.getMessage(result) + "请重试！", retryReadClick);
				}
			}

			@Override
			public void error(String error) {
				ClspDialog.getInstance().show(Notice.this, error + "请重试！", retryReadClick);
			}
		});
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			postion = position;
			// The content is shown right away, whether or not the read request later succeeds.
			ClspAlert.getInstance().show(Notice.this, list.get(position).getContent());
			// Notices already read send no request.
			if (!list.get(position).isRead()) {
				markRead();
			}
		}
	};

	OnClickListener retryClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClspDialog.getInstance().dismiss();
			getData();
		}
	};

	OnClickListener retryReadClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClspDialog.getInstance().dismiss();
			markRead();
		}
	};

	class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Notice.this).inflate(R.layout.item_notice, null);
			}
			NoticeBean bean = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(bean.getTitle());
			((TextView) convertView.findViewById(R.id.tv_notice_time)).setText(bean.getCreateTime());
			// The unread badge is reset on every bind, because a recycled row may still carry the
			// previous item's state.
			convertView.findViewById(R.id.tv_notice_unread).setVisibility(bean.isRead() ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
