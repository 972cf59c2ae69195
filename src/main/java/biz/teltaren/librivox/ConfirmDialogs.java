package biz.teltaren.librivox;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Yes/no questions asked before an action runs.
 */
class ConfirmDialogs {

    private ConfirmDialogs() {
    }

    /** Asks whether to go on, and runs the action on OK. */
    static void showConfirm(Activity activity, Runnable action) {
        ask(activity, R.string.confirm_send, action);
    }

    /** Asks before something is deleted, and runs the deletion on OK. */
    static void confirmDelete(Activity activity, Runnable deleteAction) {
        ask(activity, R.string.confirm_delete, deleteAction);
    }

    private static void ask(Activity activity, int message, Runnable action) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new RunOnOk(action))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Runs the confirmed action. */
    static class RunOnOk implements DialogInterface.OnClickListener {
        final Runnable action;

        RunOnOk(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            action.run();
        }
    }
}
