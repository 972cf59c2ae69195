package biz.teltaren.librivox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * The display-name dialog (the name shown on shared lists and reviews), and yes/no questions
 * asked before an action runs.
 */
public class ConfirmDialogs extends DialogFragment {

    /**
     * Runs once the dialog is closed and, after OK, once the name is sent; may be null.
     */
    Runnable callback;

    void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.user_name_dialog, null);
        EditText name = (EditText) layout.findViewById(R.id.user_name);
        name.setText(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("biz.teltaren.librivox.displayname", ""));
        return new AlertDialog.Builder(getActivity(), R.style.LVDialogTheme)
                .setTitle(R.string.set_user_name)
                .setMessage(R.string.user_name_details)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DisplayNameDialogOkListener(this, name))
                .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this))
                .create();
    }

    /**
     * Stores the display name and sends it to the server (setnm); the callback runs when that is
     * done.
     */
    static void saveDisplayName(Context context, String name, Runnable callback) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("biz.teltaren.librivox.displayname", name);
        editor.apply();
        new SyncDisplayNameTask(context, name, editor, callback).execute();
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
