/*
 * Rewinds the media player to its start when playback completes, so a later start plays from the
 * beginning.
 */
package com.oblavik.cskqr.zxing;

import android.media.MediaPlayer;

class ReplayOnCompletionListener implements MediaPlayer.OnCompletionListener {

    final CaptureActivity activity;

    ReplayOnCompletionListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
