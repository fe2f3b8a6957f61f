package com.elvitor.MazdaClubForSale.utils;

import android.content.Context;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载：共用的ImageLoader和两种显示选项。options for the heads on the statistics screens,
 * optionUser for the avatars in list rows.
 */
public class mLoad {

	private static mLoad instance;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	public DisplayImageOptions optionUser;

	private mLoad() {
		options = build(R.drawable.image_loader);
		optionUser = build(R.drawable.default_3);
	}

	public static mLoad getInstance() {
		if (instance == null) {
			instance = new mLoad();
		}
		return instance;
	}

	/** Shows res while loading, for an empty address and when loading fails. */
	static DisplayImageOptions build(int res) {
		return new DisplayImageOptions.Builder().showImageOnLoading(res)
				.showImageForEmptyUri(res).showImageOnFail(res)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** Loads images from the server that MyApplication.serverUrl names. */
	public static class ServerImageDownloader extends BaseImageDownloader {

		public ServerImageDownloader(Context context) {
			super(context);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra) throws IOException {
			return super.getStream(MyApplication.serverUrl(imageUri), extra);
		}
	}
}
