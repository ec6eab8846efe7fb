/*
 * Started service whose every start command sends a global broadcast with the BROADCAST action and
 * no extras. It then returns the base Service's start mode and does not support binding.
 */
package com.belritra.dancemusic.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IncomingCallService extends Service {

    public static final String BROADCAST = "com.belritra.radiomascandela.task.android.action.broadcast";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent mBroadcast = new Intent(BROADCAST);

        this.sendBroadcast(mBroadcast);
        return super.onStartCommand(intent, flags, startId);
    }
}
