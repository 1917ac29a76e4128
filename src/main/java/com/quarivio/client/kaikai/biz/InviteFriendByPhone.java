package com.quarivio.client.kaikai.biz;

/**
 * 根据手机号码邀请朋友
 * 
 */
public class InviteFriendByPhone extends FindFriendByPhone {

}
