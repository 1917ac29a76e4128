package com.quarivio.client.kaikai.biz;

/**
 * Reply of statuses/repost, the same shape as StatusUpdate.
 */
public class StatusRepost extends StatusUpdate {

}
