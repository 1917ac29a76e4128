/*
 * Adds nothing to PoiSearch and reuses its behavior under this name.
 */
package com.quarivio.client.kaikai.biz;

public class PoiSort extends PoiSearch {

}
