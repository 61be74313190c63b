// Stand-in for Easemob's EMConversation (com.easemob.chat, SDK 2.x): the messages with one user or group, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage message : messages)
			message.setUnread(false);
	}

	public void addMessage(EMMessage message) {
		messages.add(message);
	}

	public void clear() {
		messages.clear();
	}
}
