/*
 * Starts the download of the current book, cast to RetailBook, when the purchase button is
 * pressed.
 */
package biz.teltaren.librivox;

import android.view.View;

import biz.teltaren.librivox.book.RetailBook;

class PurchaseClickListener2 implements View.OnClickListener {

	final ListenFragment fragment;

	PurchaseClickListener2(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.downloadBook((RetailBook) fragment.activity.book);
	}

}
