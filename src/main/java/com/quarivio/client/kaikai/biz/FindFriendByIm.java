package com.quarivio.client.kaikai.biz;

/**
 * IM搜索朋友
 * 
 */
public class FindFriendByIm extends UserSearch {
}
