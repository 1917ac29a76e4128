/*
 * Inherits all parsing and result fields from MessageBase without changes.
 */
package com.quarivio.client.kaikai.biz;

public class FollowingRefuse extends MessageBase {

}
