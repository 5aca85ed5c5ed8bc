/*
 * Turns each incoming push message into a tap-to-open notification. Title and body come from the
 * notification payload when present, else from the data keys. A message with no title anywhere is
 * dropped. Tapping opens MainActivity with the data url, which MainActivity sanitizes, and a
 * from_push flag it uses for analytics. New tokens are ignored.
 */
package sl.elephantbet.online;

import firebase.RemoteMessage;
import firebase.RemoteNotification;

import support.CompatHelper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import notify.BigTextStyle;
import notify.NotificationBuilder;
import notify.NotificationManagerCompat;

import colors.ColorCompat;

public final class PushService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.notification == null && CompatHelper.isNotification(remoteMessage.bundle)) {
            // The notification is built lazily from the bundle when the message carries
            // notification keys but none was parsed yet.
            remoteMessage.notification = new RemoteNotification(new CompatHelper(remoteMessage.bundle));
        }
        String title = remoteMessage.notification != null ? remoteMessage.notification.title : null;
        if (title == null) {
            title = remoteMessage.getData().getOrDefault("title", null);
            if (title == null) {
                return;
            }
        }
        // Same lazy build; after the first block it either finds the notification already set or
        // the bundle still not a notification.
        if (remoteMessage.notification == null && CompatHelper.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteNotification(new CompatHelper(remoteMessage.bundle));
        }
        String body = remoteMessage.notification != null ? remoteMessage.notification.body : null;
        if (body == null) {
            body = remoteMessage.getData().getOrDefault("body", null);
            if (body == null) {
                body = "";
            }
        }
        // Passed through unchecked; MainActivity runs it through sanitizeUrl before loading.
        String url = remoteMessage.getData().getOrDefault("url", null);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (url != null) {
            intent.putExtra("url", url);
        }
        intent.putExtra("from_push", true);
        // A request code taken from the current time gives each notification its own
        // PendingIntent. FLAG_UPDATE_CURRENT therefore does not overwrite the url of an earlier,
        // still-visible notification, except when two share the same truncated millisecond value.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Uses the same channel_name string as the channel App creates.
        NotificationBuilder builder = new NotificationBuilder(this, getString(R.string.channel_name));
        builder.notification.icon = R.drawable.ic_notification;
        builder.color = ColorCompat.getColor(this, R.color.brand_red);
        builder.contentTitle = NotificationBuilder.limit(title);
        builder.contentText = NotificationBuilder.limit(body);
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.mBigText = NotificationBuilder.limit(body);
        builder.setStyle(bigTextStyle);
        builder.setAutoCancel(true);
        builder.priority = Notification.PRIORITY_HIGH;
        builder.contentIntent = pendingIntent;
        Notification notification = builder.build();
        try {
            // The notification id also comes from the time, so new pushes add notifications
            // instead of replacing earlier ones.
            new NotificationManagerCompat(this).notify((int) System.currentTimeMillis(), notification);
        } catch (SecurityException e) {
            // posting can be refused when notifications are not permitted
        }
    }

    @Override
    public final void onNewToken(String token) {
        // the token is not used
    }
}
