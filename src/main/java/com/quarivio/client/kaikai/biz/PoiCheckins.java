/*
 * Inherits all parsing and results from PoiSearch, adding nothing.
 */
package com.quarivio.client.kaikai.biz;

public class PoiCheckins extends PoiSearch {

}
