package com.quarivio.client.kaikai.biz;

/**
 * 根据im id 邀请朋友
 * 
 */
public class InviteFriendByIm extends MessageBase {

}
