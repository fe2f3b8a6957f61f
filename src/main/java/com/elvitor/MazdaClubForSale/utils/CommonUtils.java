/*
 * Reports whether external storage is mounted by comparing the storage state with MEDIA_MOUNTED.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.os.Environment;

public class CommonUtils {

	/** SD卡是否可用 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
