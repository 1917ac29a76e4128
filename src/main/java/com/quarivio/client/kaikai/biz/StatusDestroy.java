/*
 * Adds nothing to StatusAction and reuses its behavior under this name.
 */
package com.quarivio.client.kaikai.biz;

public class StatusDestroy extends StatusAction {

}
