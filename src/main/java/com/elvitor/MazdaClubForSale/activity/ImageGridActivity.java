/*
 * Lists the device's videos from the MediaStore in a grid and returns the chosen video's file path
 * and its duration in milliseconds. getVideoFile fills list once in onCreate, before the adapter
 * is attached, so the grid and the empty-state view both see the complete list. Each tile shows
 * the title and the duration as mm:ss.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.VideoEntity;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.ShowNodata;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机中的视频，返回路径path和时长dur（毫秒）
 */
public class ImageGridActivity extends BaseActivity {
	/**
	 * Filled once by getVideoFile; grid positions index straight into it.
	 */
	private List<VideoEntity> list = new ArrayList<VideoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_image_grid, getString(R.string.image_grid), true);
		// The query runs synchronously, before the grid is built.
		getVideoFile();
		GridView gridView = (GridView) findViewById(R.id.grid_video);
		gridView.setAdapter(new VideoAdapter());
		gridView.setOnItemClickListener(itemClick);
		ShowNodata.show(findViewById(R.id.no_data), list);
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.image_grid));
	}

	/**
	 * 从媒体库读取视频
	 */
	private void getVideoFile() {
		// A null projection fetches every column, in the video table's default sort order.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		// query may return null, in which case the list stays empty and the no-data view is shown.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			VideoEntity entity = new VideoEntity();
			entity.ID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			entity.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			// Duration (milliseconds) and size are both read as int.
			entity.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
			entity.size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			entity.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			list.add(entity);
		}
		cursor.close();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("path", list.get(position).filePath);
			// dur is put as an int, so the receiver has to read it with getIntExtra.
			intent.putExtra("dur", list.get(position).duration);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	class VideoAdapter extends BaseAdapter {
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
				// There is only one row layout, so any recycled view can be reused as it is.
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_video, null);
			}
			VideoEntity entity = list.get(position);
			// Integer division drops the remainder, e.g. 125999 ms gives 125 s, shown as 02:05;
			// minutes are not capped at 59, so 3725 s shows as 62:05.
			int second = entity.duration / 1000;
			((TextView) convertView.findViewById(R.id.tv_video_title)).setText(entity.title);
			((TextView) convertView.findViewById(R.id.tv_video_duration)).setText(String.format("%02d:%02d", second / 60, second % 60));
			return convertView;
		}
	}
}
