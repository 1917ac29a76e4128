package com.quarivio.client.kaikai.biz;

/**
 * 
 * @Des give up blocking a user
 * 
 */
public class BlockDestroy extends FollowingCreate {

}
