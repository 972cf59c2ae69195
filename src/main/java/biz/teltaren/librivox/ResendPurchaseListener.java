/*
 * Asks the activity to confirm payment for the current book, cast to RetailBook, when the resend
 * button is pressed.
 */
package biz.teltaren.librivox;

import android.view.View;

import biz.teltaren.librivox.book.RetailBook;

class ResendPurchaseListener implements View.OnClickListener {

	final ListenFragment fragment;

	ResendPurchaseListener(ListenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.confirmPayment((RetailBook) fragment.activity.book);
	}

}
