// Stand-in for the compat notification-channel helper: a channel whose id is its name.
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public final class NotificationHelper {
    private NotificationHelper() {
    }

    /** Whether this platform has notification channels. */
    public static boolean prepare() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static NotificationChannel createChannel(String name, String description) {
        NotificationChannel channel = new NotificationChannel(name, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        return channel;
    }
}
