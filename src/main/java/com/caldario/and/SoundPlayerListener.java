/*
 * One no-argument callback, onComplete, that a sound player signals.
 */
package com.caldario.and;

public interface SoundPlayerListener {
    void onComplete();
}
