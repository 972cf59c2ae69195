package biz.teltaren.librivox;

import android.content.DialogInterface;

import biz.teltaren.librivox.support.billing.IabHelper;

/**
 * Starts the ad-free purchase when the user confirms the corresponding dialog
 */
class PurchaseClickListener implements DialogInterface.OnClickListener
{
    final LibriVoxActivity activity;

    PurchaseClickListener(LibriVoxActivity activity) {
        this.activity = activity;
    }

    /**
     * Handle the click from the user to request purchasing the
     * ad-free app.
     * @param dialog the dialog box that was used to prompt the user
     * @param which  the user's button selection
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A new helper replaces any earlier one on every confirmation, and purchase setup then
        // continues asynchronously.
        activity.iabHelper = new IabHelper(activity, "YOUR_BASE64_PUBLIC_KEY");
        activity.iabHelper.startSetup(new IabSetupListener(this));
    }
}
