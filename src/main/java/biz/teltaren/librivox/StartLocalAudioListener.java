/*
 * Dialog button handler that starts the local audio service with the extras it was given.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class StartLocalAudioListener implements DialogInterface.OnClickListener {

    final BaseLibriVoxActivity owner;
    final Bundle extras;

    StartLocalAudioListener(BaseLibriVoxActivity owner, Bundle extras) {
        this.owner = owner;
        this.extras = extras;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button starts the service, because which is ignored; the intent targets the
        // application context, not the activity.
        Intent intent = new Intent(owner.getApplicationContext(), LocalAudioService.class);
        intent.putExtras(extras);
        owner.startService(intent);
    }

}
