/*
 * Editor-action listener that hides the soft keyboard for the given EditText on any action,
 * whatever the action id or key event.
 */
package biz.teltaren.catalogbase;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class HideKeyboardEditorListener implements TextView.OnEditorActionListener {
    final CatalogFragment c;
    private final EditText editText;

    HideKeyboardEditorListener(final CatalogFragment c, EditText editText) {
        this.c = c;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        InputMethodManager imm = (InputMethodManager) CatalogApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Returning true marks the action as handled, so the default editor behavior for it does
        // not run.
        return true;
    }
}
