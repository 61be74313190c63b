// Stand-in for Easemob's EMConversation (com.easemob.chat, SDK 2.x): the messages with one user or group, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private boolean group;

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread())
				count++;
		}
		return count;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage message : messages)
			message.setUnread(false);
	}

	public boolean isGroup() {
		return group;
	}

	public void addMessage(EMMessage message) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat)
			group = true;
		messages.add(message);
	}

	public void clear() {
		messages.clear();
	}
}
