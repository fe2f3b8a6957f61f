/*
 * Measures and clears a cache folder. Sizes are added up recursively over every file below a path,
 * and deletion empties each folder depth first before removing the folder itself.
 */
package com.elvitor.MazdaClubForSale.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小与清除
 */
public class FileSizeUtil {

	/** 文件或文件夹的大小，如 "0B"、"12.34KB"、"1.20MB" */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = getSize(new File(filePath));
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024; for example 1536 bytes gives 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** A missing file counts 0. */
	private static long getSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles is null for a plain file or a missing path, and length() is 0 for a missing
		// one.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}

	/** 删除文件或整个文件夹 */
	public static void DeleteFile(File file) {
		File[] files = file.listFiles();
		// Children are deleted first because File.delete does not remove a folder that still has
		// contents.
		if (files != null) {
			for (File f : files) {
				DeleteFile(f);
			}
		}
		file.delete();
	}
}
