/*
 * Album code gets the application context from Utils, so Utils.init must run first.
 */
package net.selvobex.lk.vena.album.global;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class AlbumAppGlobals {

    public static Context getContext() {
        return Utils.getApp();
    }
}
