/*
 * Connects the owning activity to its bound service. On connect it stores the service obtained
 * from the local binder and announces it with a local broadcast; on disconnect it clears the
 * reference.
 */
package biz.teltaren.librivox;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection implements ServiceConnection {

    final BaseLibriVoxActivity activity;

    PlayerServiceConnection(BaseLibriVoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return a LocalBinder from within the same process.
        activity.audioService = ((LocalBinder) service).getService();
        // Broadcast after audioService is set so receivers can use it right away.
        Intent i = new Intent("biz.teltaren.librivox.SERVICE_CONNECTED_NOTIFICATION");
        activity.broadcastManager.sendBroadcast(i);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // After this, code reading audioService must handle null.
        activity.audioService = null;
    }

}
