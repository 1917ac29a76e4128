/*
 * Static state shared by every PlaceSearchOption: cached hot words, their fetch time, and the
 * range index.
 */
package com.quarivio.client.kaikai;

import com.quarivio.client.kaikai.biz.PoiHotwords;
import com.quarivio.client.kaikai.vo.Keyword;

import java.util.Vector;

public class PlaceSearchOptionContant {
	public static Vector<Keyword> saveVector = null;
	public static long startTime = 0;
	private static PoiHotwords poiHotwords = null;
	public static int selectedIndex = 3;
}
