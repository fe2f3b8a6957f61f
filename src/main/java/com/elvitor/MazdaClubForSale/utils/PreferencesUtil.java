/*
 * Reads and writes single values in the app's private preferences file, fetched through the
 * application context on each call. Writes use commit, which saves to storage before returning.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvitor.MazdaClubForSale.application.MyApplication;

/**
 * 本地保存的简单键值（SharedPreferences "preferences"）
 */
public class PreferencesUtil {

	private static SharedPreferences sp() {
		return MyApplication.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	/** "" when the key was never saved */
	public static String getString(String key) {
		// An empty string that was saved and a key that was never saved read the same.
		return sp().getString(key, "");
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}
}
