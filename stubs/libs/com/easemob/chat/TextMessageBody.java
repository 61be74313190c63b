// Stand-in for Easemob's TextMessageBody (com.easemob.chat, SDK 2.x).
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
