/*
 * Keeps one splash image over a game player view. ShowSplash adds a full-size ImageView of the
 * app's drawable named "splash" as the player's child, and DeleteSplash later removes it through a
 * main-thread Handler. player and splash are the only state, so this class shows at most one
 * splash at a time.
 */
package com.caldario.u3d;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 闪屏：盖在 Unity 播放器上，直到初始化完成
 */
public final class Spatter {

    private static final Spatter instance = new Spatter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup player;
    private ImageView splash;

    public static Spatter getInstance() {
        return instance;
    }

    /**
     * @param unityPlayer 播放器视图；为 null 时使用上次的播放器
     */
    public void ShowSplash(View unityPlayer) {
        // A different player drops the reference to the old splash, so a new one is built for it.
        if (unityPlayer != null && unityPlayer != player) {
            player = (ViewGroup) unityPlayer;
            splash = null;
        }
        // Nothing happens before any player is known, or while a splash is already shown.
        if (player == null || splash != null) {
            return;
        }
        splash = new ImageView(player.getContext());
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        splash.setImageResource(player.getResources().getIdentifier("splash", "drawable", player.getContext().getPackageName()));
        player.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 可在任意线程调用
     */
    public void DeleteSplash() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (splash != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                    splash = null;
                }
            }
        });
    }
}
