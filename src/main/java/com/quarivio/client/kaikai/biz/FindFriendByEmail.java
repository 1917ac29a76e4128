package com.quarivio.client.kaikai.biz;

/**
 * 邮箱搜索朋友
 * 
 */
public class FindFriendByEmail extends UserSearch {
}
