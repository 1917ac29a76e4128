/*
 * Base for helpers that drive a ListView's context menu: the list is fixed at construction and
 * subclasses implement both menu callbacks against it.
 */
package com.quarivio.client.kaikai.common;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public abstract class AbstractListViewHelper {
	
	protected ListView mListView;
	
	public AbstractListViewHelper(ListView listView) {
		mListView = listView;
	}

	public abstract void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo);
	
	public abstract boolean onContextItemSelected(MenuItem item);

}
