/*
 * Serializable callback that is handed a timer TextView and a duration for stopping playback.
 */
package com.belritra.dancemusic.interfaces;

import android.widget.TextView;

import java.io.Serializable;

public interface OnStopMusicPlayer extends Serializable {

    void stopMusicAfterSomeTime(TextView tvTimer, long timmer);
}
