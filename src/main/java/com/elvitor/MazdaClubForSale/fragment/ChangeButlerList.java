/*
 * Shows a pull-to-refresh list of butler change applications of one kind, chosen at construction:
 * type "1" by default or when isHandled is false, and "2" when isHandled is true. onCreateView
 * binds the adapter to the shared list field and loads once with a progress dialog, while pulling
 * the list reloads without the dialog. Each load posts the encoded token and the type, replaces
 * the list on success and shows or hides the empty-data view. Tapping a row hands its bean to
 * ChangeButlerActivity through that activity's static field before starting it.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.annotation.SuppressLint;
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
import com.elvitor.MazdaClubForSale.activity.charge.ChangeButlerActivity;
import com.elvitor.MazdaClubForSale.adapter.ChangeButlerAdapter;
import com.elvitor.MazdaClubForSale.bean.ChangeButlerBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.views.CircleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChangeButlerList extends Fragment{
	private static final String TAG = "ChangeButlerList";
	public ChangeButlerAdapter adapter;
	private View view;
	private PullToRefreshListView listView;
	public  List<ChangeButlerBean> list = new ArrayList<ChangeButlerBean>();
	/**
	 * Sent as the type request parameter and appended to the request tag; it stays "1" when the
	 * fragment is built through the no-argument constructor.
	 */
	private String type = "1";


	public ChangeButlerList(){

	}

	public ChangeButlerList(boolean isHandled){
		if(isHandled){
			type = "2";
		}else {
			type = "1";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = 	inflater.inflate(R.layout.fragment_list_view, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		adapter =  new ChangeButlerAdapter(getActivity(),list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The pull-to-refresh header takes position 0, so row i maps to list index i-1.
				// The bean is stored before startActivity so the activity can read it when it
				// opens.
				ChangeButlerActivity.bean = list.get(i-1);
				getActivity().startActivity(new Intent(getActivity(),ChangeButlerActivity.class));
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				getInfo(false);
			}
		});
		getInfo(true);
		return view;
	}

	private void getInfo(boolean hasCircle) {
		if(hasCircle)
			CircleDialog.getInstance().showDialog(getActivity(), "正在获取数据", true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("type",type);
		// The tag joins TAG and type, e.g. "ChangeButlerList2" for handled applications, so the
		// two variants of this fragment get different tags.
		VolleyHelper.post(TAG+type, "http://203.0.113.10/app/manage/adviser/applyChangeList", map, new VolleyListener(getActivity()) {
			@Override
			public void success(JSONObject json) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if(AnalyzeJson.isSuccess(json)){
					// The list field is replaced rather than filled, so the click listener reads
					// the new list from here on. On a failed response the old contents stay in
					// place.
					list = AnalyzeJson.analyzeChangeButlers(json);
					adapter.refresh(list);
				}else {
					ToastUtil.showToast(context, AnalyzeJson.getMessage(json));
				}

				// Checked after both branches, so after a failed response the empty view matches
				// whatever list was already shown.
				if(list.size() == 0){
					view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				}else {
					view.findViewById(R.id.no_data).setVisibility(View.GONE);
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

}
