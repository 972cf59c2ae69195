/*
 * Cancels the dialog, then passes the EditText's text at click time and the dialog's callback to
 * ConfirmDialogs.saveDisplayName.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.widget.EditText;

class DisplayNameDialogOkListener implements DialogInterface.OnClickListener {
		DisplayNameDialogOkListener(ConfirmDialogs confirmDialogs,
				EditText edittext) {
			dialog = confirmDialogs;
			input = edittext;
		}

		final ConfirmDialogs dialog;
		final EditText input;

		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.cancel();
			ConfirmDialogs.saveDisplayName(dialog.getContext(),
					input.getText().toString(), dialog.callback);
		}
	}
