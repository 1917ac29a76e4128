/*
 * An empty MessageBase subclass whose handling comes entirely from the parent.
 */
package com.quarivio.client.kaikai.biz;

public class StatusReport extends MessageBase {

}
