// Stand-in for two library helpers: the notification parameters of a message bundle, and (kind 4)
// the splash-screen install, which switches an activity from its launch theme to the app theme.
package support;

import android.app.Activity;
import android.os.Bundle;

public class CompatHelper {
    private final Bundle bundle;
    private final Activity activity;

    public CompatHelper(Bundle bundle) {
        this.bundle = bundle;
        this.activity = null;
    }

    public CompatHelper(int kind, Activity activity) {
        this.bundle = null;
        this.activity = activity;
    }

    /** Whether the message carries a notification payload. */
    public static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"));
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public void install() {
        activity.setTheme(activity.getApplicationInfo().theme);
    }
}
