/*
 * Wraps the shared image loader: from ignores its context and returns one instance, and
 * displayImage builds options around the given default resource on every call.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 加载网络图片，加载中和失败时显示默认图片。Goes through the shared loader of mLoad.
 */
public class ImageManager {

	private static ImageManager instance = new ImageManager();

	public static ImageManager from(Context context) {
		return instance;
	}

	public void displayImage(ImageView imageView, String url, int defaultRes) {
		mLoad.getInstance().imageLoader.displayImage(url, imageView, mLoad.build(defaultRes));
	}
}
