/*
 * Lets one caller block until a bound service delivers its binder. onServiceConnected puts the
 * binder into a one-slot queue, and awaitBinder takes it, waiting until it arrives. awaitBinder
 * may be called once per instance; a second call throws IllegalStateException.
 */
package com.obleno.tracking;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Utility class for synchronically waiting an {@link IBinder} from a {@link ServiceConnection}.
 */
final class ServiceBinderWaiter implements ServiceConnection {
    private boolean bound = false;
    private final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    public IBinder awaitBinder() throws InterruptedException {
        if(this.bound) {
            throw new IllegalStateException();
        } else {
            // Set before waiting, so even an interrupted wait uses up the single allowed call.
            this.bound = true;
            return (IBinder)this.binderQueue.take();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // put blocks while the slot is full, for example on a second connection before the
            // first binder is taken.
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
            ;
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
