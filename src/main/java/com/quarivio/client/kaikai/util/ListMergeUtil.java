package com.quarivio.client.kaikai.util;

import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.PoiConcise;

import java.util.Vector;

public final class ListMergeUtil {

	/**
	 * @param nextPageList
	 *            下一页列表
	 * @param totalList
	 *            源列表
	 * @return void
	 */
	public static void mergeActivityDetailList(final Vector<ActivityDetail> nextPageList, final Vector<ActivityDetail> totalList) {
		String lastId = null;
		int i = 0;
		for (i = totalList.size() - 1; i >= 0; i--) {
			final ActivityDetail tmpstatus = totalList.get(i);
			if (tmpstatus == null) {
				continue;
			} else {
				lastId = tmpstatus.getId();
				if (lastId == null) {
					continue;
				} else {
					break;
				}
			}
		}
		i = 0;
		final int size = nextPageList.size();
		int begin = 0;

		for (i = 0; i < size; i++) {
			// Every element of nextPageList must be non-null.
			final String statusId = nextPageList.get(i).getId();
			if (statusId == null) {
				continue;
			}
			if (statusId.equals(lastId)) {
				begin = i;
				break;
			}
		}
		for (i = begin; i < size; i++) {
			totalList.add(nextPageList.get(i));
		}
	}

	/**
	 * @param nextPageList
	 *            下一页列表
	 * @param totalList
	 *            源列表
	 * @return 是否已追加下一页
	 */
	public static boolean mergePoiConciseList(final Vector<PoiConcise> nextPageList, final Vector<PoiConcise> totalList) {
		String lastId = null;
		int i = 0;
		boolean addedFlag = false;
		for (i = totalList.size() - 1; i >= 0; i--) {
			final PoiConcise tmpPoi = totalList.get(i);
			if (tmpPoi == null) {
				continue;
			} else {
				lastId = tmpPoi.getId();
				if (lastId == null) {
					continue;
				} else {
					break;
				}
			}
		}
		i = 0;
		final int size = nextPageList.size();
		int begin = 0;

		for (i = 0; i < size; i++) {
			final String statusId = nextPageList.get(i).getId();
			if (statusId == null) {
				continue;
			}
			if (statusId.equals(lastId)) {
				begin = i;
				break;
			}
		}
		if (begin != 19) {
			for (i = begin; i < size; i++) {
				totalList.add(nextPageList.get(i));
			}
			addedFlag = true;
		} else {
			addedFlag = false;
		}
		return addedFlag;
	}

	/**
	 * Appends every element with no de-duplication and always returns true.
	 */
	public static boolean mergeCategoryCoupon(Vector<Object> nextPageList, Vector<Object> totalList) {
		for (int i=0; i<nextPageList.size(); i++) {
			totalList.add(nextPageList.get(i));
		}
		
		return true;
	}
}
