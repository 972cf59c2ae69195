/*
 * Dialog button handler that runs the owning activity's pending confirm action, passing the
 * activity as the context.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final BaseLibriVoxActivity owner;

    ConfirmClickListener(BaseLibriVoxActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button runs the action, because which is ignored.
        owner.confirmAction.perform((Context) owner);
    }

}
