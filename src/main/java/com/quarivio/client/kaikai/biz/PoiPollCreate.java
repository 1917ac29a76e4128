/*
 * Inherits all parsing and results from StatusAction without changes.
 */
package com.quarivio.client.kaikai.biz;

public class PoiPollCreate extends StatusAction{

}
