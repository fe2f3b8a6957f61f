// Stand-in for the EaseMob IM SDK (not served here): a picture; its bytes travel to the server, which answers the URL it is served at.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	File localFile;
	String thumbnailUrl;

	ImageMessageBody() {
	}

	public ImageMessageBody(File localFile) {
		this.localFile = localFile;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
