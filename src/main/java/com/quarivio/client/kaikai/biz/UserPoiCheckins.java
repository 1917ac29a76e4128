/*
 * Inherits all behavior from PoiSearch unchanged and declares no members of its own.
 */
package com.quarivio.client.kaikai.biz;

public class UserPoiCheckins extends PoiSearch {

}
