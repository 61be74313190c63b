// Stand-in for Easemob's ImageMessageBody (com.easemob.chat, SDK 2.x): a picture's local file and, once sent through the backend stand-in's uploads, its address and secret.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	String secret;

	public ImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	ImageMessageBody(String remoteUrl, String secret) {
		this.remoteUrl = remoteUrl;
		this.secret = secret;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}
}
