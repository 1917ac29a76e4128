package com.quarivio.client.kaikai.biz;

/**
 * 
 * @Des create/return block user
 * 
 */
public class BlockCreate extends FollowingCreate {

}
