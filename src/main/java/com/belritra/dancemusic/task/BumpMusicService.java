/*
 * Started service that relays the notification's play/pause tap: a start with
 * ACTION_PLAY_PAUSE_BTN_FROM_NOTIFICATION makes it send a global broadcast carrying that same
 * action. It also publishes itself through a static field and refuses binding.
 */
package com.belritra.dancemusic.task;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

public class BumpMusicService extends Service {


    /**
     * Assigned in both onCreate and onStartCommand, so it points at the running instance as soon
     * as either callback has run.
     */
    public static BumpMusicService bumpMusicService;
    private AudioManager mAudioManager;

    public static final String ACTION_PLAY_PAUSE_BTN = "com.bump.android.action.update_playbutton";
    public static final String ACTION_PLAY_PAUSE_BTN_FROM_NOTIFICATION = "com.belritra.radiomascandela.action.PLAY";
    public static final String ACTION_UPDATE_UI = "com.bump.android.action.update_ui";

    private static final int NOTIFICATION_ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bumpMusicService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bumpMusicService = this;

        // After a START_STICKY restart the system may deliver a null intent, so the intent and its
        // action are both checked before use.
        if (intent != null && intent.getAction() != null) {

            intent.getBooleanExtra("isProcess", false);

            if (ACTION_PLAY_PAUSE_BTN_FROM_NOTIFICATION.equals(intent.getAction())) {

                Intent intent1 = new Intent(ACTION_PLAY_PAUSE_BTN_FROM_NOTIFICATION);
                intent1.setAction(ACTION_PLAY_PAUSE_BTN_FROM_NOTIFICATION);
                sendBroadcast(intent1);

            }

        }

        // Asks the system to recreate the service after it is killed, which is why the null-intent
        // check above is needed.
        return START_STICKY;
    }


}
