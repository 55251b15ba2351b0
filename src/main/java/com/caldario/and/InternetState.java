/*
 * Reports connectivity changes to one static listener. The first setListener call creates one
 * receiver and registers it on the application context for connectivity broadcasts; later calls
 * only swap the listener, so at most one receiver is registered. Each broadcast reads the active
 * network and passes its type and name, or the no-network values, to whichever listener is
 * current.
 */
package com.caldario.and;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态监听：网络变化时通知监听器
 */
public final class InternetState extends BroadcastReceiver {

    private static InternetStateReceiverListener listener;
    private static InternetState receiver;

    public static void setListener(InternetStateReceiverListener l) {
        listener = l;
        if (receiver == null) {
            receiver = new InternetState();
            ActManager.getContext().getApplicationContext()
                    .registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (listener != null) {
            if (info != null && info.isConnected()) {
                listener.onComplete(info.getType(), info.getTypeName());
            } else {
                listener.onComplete(-1, "NONE");
            }
        }
    }
}
