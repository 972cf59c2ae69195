/*
 * Receives broadcasts for the owning activity and turns each known action into a user message, a
 * flag, or a call to the restricted-data notice. Unknown actions are only logged.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import biz.teltaren.librivox.resources.StringIds;

class DownloadBroadcastReceiver extends BroadcastReceiver {

    final BaseLibriVoxActivity owner;

    DownloadBroadcastReceiver(BaseLibriVoxActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String throws NullPointerException if the intent carries no action.
        switch (action) {
        // Both download failure actions show a localized message through the owner.
        case "biz.teltaren.librivox.dl.DOWNLOAD_FAIL_DEVICE":
            owner.showMessage(owner.getString(StringIds.download_fail_device));
            break;
        case "biz.teltaren.librivox.dl.DOWNLOAD_FAIL_NETWORK":
            owner.showMessage(owner.getString(StringIds.download_fail_network));
            break;
        // Only sets a flag on the owner; the activity decides when to act on it.
        case "countrychange":
            ((BaseLibriVoxActivity) owner).countryChanged = true;
            break;
        case "biz.teltaren.librivox.data_restricted":
            owner.notifyRestrictedData();
            break;
        default:
            Log.e("LibriVox", "Unexpected broadcast action " + action);
        }
    }

}
