// Stand-in for the EaseMob IM SDK (not served here): records a voice clip with MediaRecorder under PathUtil's voice path, reporting the level (0..13) to the handler.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

	/** What stopRecoding answers when nothing reached the file: no permission to record. */
	private static final int NO_PERMISSION = -1011;

	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private volatile boolean recording;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public String startRecording(String appKey, String toChatUser, Context context) throws IOException {
		discardRecording();
		file = new File(PathUtil.getInstance().getVoicePath(), toChatUser + System.currentTimeMillis() + ".amr");
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		startTime = System.currentTimeMillis();
		recording = true;
		final MediaRecorder current = recorder;
		new Thread("voice-level") {
			@Override
			public void run() {
				try {
					while (recording && recorder == current) {
						handler.sendEmptyMessage(Math.min(13, current.getMaxAmplitude() * 13 / 0x7FFF));
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// the recorder was stopped meanwhile
				}
			}
		}.start();
		return file.getAbsolutePath();
	}

	/** Ends the recording and answers its length in seconds (0 = too short, -1011 = nothing recorded). */
	public int stopRecoding() {
		if (recorder == null)
			return 0;
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before anything was recorded
		}
		recorder.release();
		recorder = null;
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (seconds == 0) {
			file.delete();
			return 0;
		}
		if (!file.exists() || file.length() == 0)
			return NO_PERMISSION;
		return seconds;
	}

	public void discardRecording() {
		if (recorder != null) {
			recording = false;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped before anything was recorded
			}
			recorder.release();
			recorder = null;
			if (file != null)
				file.delete();
		}
	}

	public String getVoiceFilePath() {
		return file.getAbsolutePath();
	}

	public String getVoiceFileName(String uid) {
		return file.getName();
	}
}
