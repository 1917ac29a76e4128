/*
 * Declares no members; all behaviour comes from StatusAction.
 */
package com.quarivio.client.kaikai.biz;

public class StatusShow extends StatusAction{
	
}
