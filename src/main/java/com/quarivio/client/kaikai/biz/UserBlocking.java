package com.quarivio.client.kaikai.biz;

/**
 * 
 * @Todo     黑名单列表-设置-Biz
 */
public class UserBlocking extends UserSearch{
	
}
