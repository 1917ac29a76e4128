package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Friends;

/**
 * Reply of explore/friends, read by ExploreBiz: <explore_public><friends>.
 */
public class FriendsBiz extends ExploreBiz {

	public Friends getFriends() {
		return getExplore() == null ? null : getExplore().getFriends();
	}
}
