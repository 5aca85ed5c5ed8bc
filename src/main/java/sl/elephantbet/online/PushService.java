package sl.elephantbet.online;

import firebase.RemoteMessage;
import firebase.RemoteNotification;

import support.CompatHelper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import collections.DataMap;

import notify.BigTextStyle;
import notify.NotificationBuilder;
import notify.NotificationManagerCompat;

import colors.ColorCompat;

/**
 * Turns an incoming message into a notification that opens MainActivity, from either the
 * notification payload or the data map.
 */
public final class PushService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification is built from the bundle only while still null, so the repeated check
        // before reading the body does nothing once it is set.
        if (remoteMessage.notification == null && CompatHelper.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteNotification(new CompatHelper(remoteMessage.bundle));
        }
        RemoteNotification remoteNotification2 = remoteMessage.notification;
        String str = remoteNotification2 != null ? (String) remoteNotification2.title : null;
        // The title comes from the notification, then from data "title". With no title anywhere,
        // nothing is shown. The body falls back to data "body", then to "".
        if (str == null) {
            DataMap dataMap = (DataMap) remoteMessage.getData();
            Object objOrDefault = dataMap.getOrDefault("title", null);
            str = (String) objOrDefault;
            if (objOrDefault == null) {
                return;
            }
        }
        if (remoteMessage.notification == null && CompatHelper.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteNotification(new CompatHelper(remoteMessage.bundle));
        }
        RemoteNotification remoteNotification3 = remoteMessage.notification;
        String str2 = remoteNotification3 != null ? (String) remoteNotification3.body : null;
        if (str2 == null) {
            DataMap dataMap2 = (DataMap) remoteMessage.getData();
            Object objOrDefault2 = dataMap2.getOrDefault("body", null);
            if (objOrDefault2 == null) {
                objOrDefault2 = "";
            }
            str2 = (String) objOrDefault2;
        }
        DataMap dataMap3 = (DataMap) remoteMessage.getData();
        String str3 = (String) dataMap3.getOrDefault("url", null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(335544320);
        // The url extra is passed through unchecked here; MainActivity runs it through
        // sanitizeUrl.
        if (str3 != null) {
            intent.putExtra("url", str3);
        }
        intent.putExtra("from_push", true);
        // The current time, cast to int, serves as both request code and notification id. Messages
        // arriving at different milliseconds therefore get separate PendingIntents and
        // notifications instead of replacing one another.
        PendingIntent activity = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 201326592);
        NotificationBuilder builder = new NotificationBuilder(this, getString(R.string.channel_name));
        builder.notification.icon = R.drawable.ic_notification;
        builder.color = ColorCompat.getColor(this, R.color.brand_red);
        builder.contentTitle = NotificationBuilder.limit(str);
        builder.contentText = NotificationBuilder.limit(str2);
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.mBigText = NotificationBuilder.limit(str2);
        builder.setStyle(bigTextStyle);
        builder.setAutoCancel(true);
        builder.priority = 1;
        builder.contentIntent = activity;
        Notification n = builder.build();
        try {
            // A SecurityException on posting is swallowed, so the message is simply not shown.
            new NotificationManagerCompat(this).notify((int) System.currentTimeMillis(), n);
        } catch (SecurityException unused) {
            // posting can be refused when notifications are not permitted
        }
    }

    @Override
    public final void onNewToken(String token) {
        // the token is not used
    }
}
