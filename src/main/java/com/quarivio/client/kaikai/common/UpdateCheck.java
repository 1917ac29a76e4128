/*
 * Base for update checks: subclasses decide from a content string whether to upgrade.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;

public abstract class UpdateCheck {
	protected Context context;
	
	public UpdateCheck(Context context) {
		this.context = context;
	}
	
	public abstract boolean checkUpgradeAction(String content);
}
