package com.quarivio.client.kaikai.biz;

/**
 * 红薯排行榜
 */
public class UserSort extends UserSearch{	
}
