// Stand-in for the EaseMob IM SDK (not served here): a video with its thumbnail; also filled by the app from the server's history.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends MessageBody {

	File localFile;
	String localThumb;
	int length;
	String fileName;
	String secret;
	String thumbnailUrl;
	String thumbnailSecret;
	long videoFileLength;

	public VideoMessageBody() {
	}

	public VideoMessageBody(File localFile, String localThumb, int length, long videoFileLength) {
		this.localFile = localFile;
		this.localThumb = localThumb;
		this.length = length;
		this.videoFileLength = videoFileLength;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setThumbnailSecret(String thumbnailSecret) {
		this.thumbnailSecret = thumbnailSecret;
	}

	public void setVideoFileLength(long videoFileLength) {
		this.videoFileLength = videoFileLength;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
