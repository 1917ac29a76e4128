package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Statuses;

/**
 * Reply of users/todos, read by TipSearch: <statuses> of <status>.
 */
public class TodosBiz extends TipSearch {

	public Statuses getTodos() {
		return getStatuses();
	}
}
