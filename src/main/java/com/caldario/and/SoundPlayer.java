/*
 * Plays one sound at a time through a single static MediaPlayer. play releases any current player
 * first, so a new call cuts off the previous sound. When a sound finishes, the player is released
 * before the listener is told. stop releases it without telling the listener.
 */
package com.caldario.and;

import android.media.MediaPlayer;
import android.net.Uri;

public final class SoundPlayer {

    private static SoundPlayerListener audioListener = null;
    private static MediaPlayer mediaPlayer = null;

    public static void play(String uri) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // create returns null when the URI cannot be prepared. In that case nothing plays and the
        // field stays null.
        mediaPlayer = MediaPlayer.create(ActManager.getActivity(), Uri.parse(uri));
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaplayer){
                // Releasing first means the listener can call play again from onComplete.
                SoundPlayer.stop();
                if (audioListener != null) {
                    audioListener.onComplete();
                }
            }
        });
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.start();
    }

    public static void stop(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void setListener(SoundPlayerListener listener){
        audioListener = listener;
    }
}
