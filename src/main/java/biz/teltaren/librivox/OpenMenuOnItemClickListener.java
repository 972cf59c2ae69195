/*
 * Makes a plain tap on a list item open the context menu registered for that view, by asking the
 * owner's activity to open it.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.widget.AdapterView;

class OpenMenuOnItemClickListener implements AdapterView.OnItemClickListener {

	final ChapterListFragment owner;
	
	OpenMenuOnItemClickListener(ChapterListFragment owner) {
		this.owner = owner;
		
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.activity.openContextMenu(view);
	}

}
