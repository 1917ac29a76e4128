package com.quarivio.client.kaikai.biz;

/**
 * 手机搜索朋友
 * 
 */
public class FindFriendByPhone extends UserSearch {
}
