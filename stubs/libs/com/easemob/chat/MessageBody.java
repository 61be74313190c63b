// Stand-in for Easemob's MessageBody (com.easemob.chat, SDK 2.x).
package com.easemob.chat;

public abstract class MessageBody {
}
