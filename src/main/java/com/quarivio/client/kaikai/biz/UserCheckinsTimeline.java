/*
 * Adds nothing; parsing and results come from StatusSearch.
 */
package com.quarivio.client.kaikai.biz;

public class UserCheckinsTimeline extends StatusSearch{

}
