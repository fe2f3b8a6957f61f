// Stand-in for the EaseMob IM SDK (not served here): a voice clip; the receiver gets it downloaded to a local file.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

	final File localFile;
	final int length;

	public VoiceMessageBody(File localFile, int length) {
		this.localFile = localFile;
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public String getLocalUrl() {
		return localFile.getAbsolutePath();
	}
}
