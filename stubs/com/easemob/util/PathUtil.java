// Stand-in for the EaseMob IM SDK (not served here): where chat pictures and voice clips are kept (set up by EMChat.init).
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	private File imagePath;
	private File voicePath;

	public static PathUtil getInstance() {
		return instance;
	}

	public void initDirs(Context context) {
		File base = new File(context.getExternalFilesDir(null), "chat");
		imagePath = new File(base, "image");
		voicePath = new File(base, "voice");
	}

	public File getImagePath() {
		return imagePath;
	}

	public File getVoicePath() {
		return voicePath;
	}
}
