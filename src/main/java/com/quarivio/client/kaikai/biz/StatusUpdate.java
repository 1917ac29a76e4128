package com.quarivio.client.kaikai.biz;

/**
 * Reply of statuses/update, poi/tips/update and poi/marktodo: the created <status> and a
 * <message>, both read by StatusAction.
 */
public class StatusUpdate extends StatusAction {

}
