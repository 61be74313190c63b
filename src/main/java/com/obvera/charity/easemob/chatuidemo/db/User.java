package com.obvera.charity.easemob.chatuidemo.db;

/**
 * 聊天联系人（好友列表缓存的值类型）
 */
public class User {
}
