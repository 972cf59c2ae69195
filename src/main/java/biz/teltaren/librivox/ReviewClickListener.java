/*
 * Opens ReviewActivity for the book shown by the adapter. It passes the book's numeric id as the
 * "lvid" extra and starts the activity through the fragment.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.view.View;

class ReviewClickListener implements View.OnClickListener {

	final BookDetailsAdapter adapter;
	
	ReviewClickListener(BookDetailsAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.fragment.activity.getApplicationContext(), ReviewActivity.class);
		intent.putExtra("lvid", adapter.fragment.activity.book.getLibrivoxId());
		adapter.fragment.startActivity(intent);
	}
}
