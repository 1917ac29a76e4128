package com.quarivio.client.kaikai.biz;

/**
 * Reply of explore/poisearch, the same shape as HotPoisBiz.
 */
public class HotPoisSearchBiz extends HotPoisBiz {

}
