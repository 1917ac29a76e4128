/*
 * Adds nothing to StatusSearch and reuses its behavior under this name.
 */
package com.quarivio.client.kaikai.biz;

public class StatusPublicTimeline extends StatusSearch{

}
