/*
 * Cancels the clicked dialog, then runs the ConfirmDialogs callback when one is set, so the caller
 * is notified even when the user backs out.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
		DialogCancelListener(ConfirmDialogs confirmDialog) {
			dialog = confirmDialog;
		}
		
		final ConfirmDialogs dialog;
		
		public void onClick(DialogInterface dialogInterface, int i) {
	        dialogInterface.cancel();
	        if(dialog.callback != null) {
	        	dialog.callback.run();
	        }
	    }
	}
