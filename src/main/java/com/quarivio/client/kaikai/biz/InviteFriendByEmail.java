package com.quarivio.client.kaikai.biz;

/**
 * 根据email邀请朋友
 * 
 */
public class InviteFriendByEmail extends MessageBase {

}
