package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player view (the engine is not part of this project): a black full-screen
 * frame that renders nothing.
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
