/*
 * Shows the public-list explanation while the checkbox is checked and hides it otherwise.
 * INVISIBLE keeps its space, so the dialog does not change size.
 */
package biz.teltaren.catalogbase;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

class PublicCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ListEditDialogFragment dialog;
    final TextView publicDetails;

    PublicCheckListener(ListEditDialogFragment dialog, TextView publicDetails) {
        this.dialog = dialog;
        this.publicDetails = publicDetails;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        publicDetails.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }
}
