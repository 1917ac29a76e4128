package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.HotPois;

/**
 * Reply of explore/hotpoi, read by ExploreBiz: <explore_public><hotpois>.
 */
public class HotPoisBiz extends ExploreBiz {

	public HotPois getHotpois() {
		return getExplore() == null ? null : getExplore().getHotpois();
	}
}
