package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Statuses;

/**
 * Reply of explore/statuses_nearby, read by ExploreBiz: <explore_public><statuses_nearby>.
 */
public class StatusesNearbyBiz extends ExploreBiz {

	public Statuses getStatusesNearby() {
		return getExplore() == null ? null : getExplore().getTips();
	}
}
