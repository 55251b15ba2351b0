/*
 * Started service that posts one notification per start request, built from the intent extras
 * "bundle", "id", "title", "message" and "ticker". Tapping the notification opens the launch
 * activity of the package named in "bundle". On API 26 and later, a channel whose id is the
 * notification id is created before posting. The service asks to stop after every request.
 */
package com.caldario.and;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public final class ChannelPushService extends Service {

    public void onCreate() {
        super.onCreate();
    }

    /**
     * A missing or empty "bundle" posts nothing, but the stop request is still made.
     * stopSelf(startId) stops the service only if startId is the latest start, so overlapping
     * starts keep it running until the last one is handled. START_REDELIVER_INTENT makes the
     * system redeliver the intent if the process dies first.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        String bundleName = intent.getStringExtra("bundle");
        boolean hasBundle = true;
        if (bundleName == null || bundleName.length() <= 0) {
            hasBundle = false;
        }
        if (hasBundle) {
            pushNotification(intent);
        }
        stopSelf(startId);
        return START_REDELIVER_INTENT;
    }

    public void pushNotification(Intent intent) {
        Context context = getApplicationContext();
        try{
            String bundleName = intent.getStringExtra("bundle");
            // Checked again here so that pushNotification can also be called directly.
            if (bundleName == null || bundleName.length() <= 0) {
                return;
            }
            // The id serves as the notification id and, as a string, as the channel id. Example:
            // id 7 gives channel "7" and notify(7, …). A missing extra gives 0 and channel "0".
            int notifiId = intent.getIntExtra("id", 0);
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("message");
            String tickTxt = intent.getStringExtra("ticker");
            Log.e("Push", "" + title);
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(bundleName);
            Resources resources = context.getResources();
            // Looks up a drawable named "icon" in this app's own package; getIdentifier returns 0
            // when no such resource exists.
            int smallIcon = resources.getIdentifier("icon", "drawable", context.getPackageName());
            int largeIcon = resources.getIdentifier("icon", "drawable", context.getPackageName());
            Bitmap largeBitmap = BitmapFactory.decodeResource(resources, largeIcon);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(launchIntent);
            // Request code 0 is used for every notification, so all of them share one
            // PendingIntent, which FLAG_UPDATE_CURRENT refreshes with the latest launch intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Uses the same channel id string that the channel below is created with.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "" + notifiId);
            builder.setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(smallIcon);
            // A ticker is set only when the extra is non-empty.
            if (tickTxt != null && tickTxt.length() > 0) {
                builder.setTicker(tickTxt);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification is shown only if its channel exists, so the channel is
            // created before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The notification title is also used as the channel's user-visible name.
                    notificationChannel = new NotificationChannel("" + notifiId, title, NotificationManager.IMPORTANCE_HIGH);
                }
                manager.createNotificationChannel(notificationChannel);
            }
            // Posting again with an id already on screen replaces that notification.
            manager.notify(notifiId, builder.build());
        }catch (Exception exception) {
            // Any failure while building or posting is logged and swallowed. onStartCommand still
            // calls stopSelf afterwards.
            Log.e("error", exception.getMessage());
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
