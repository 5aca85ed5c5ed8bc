/*
 * Sets up shared Robolectric conditions for the app's tests. online() gives the shadow
 * connectivity manager's current active network internet access, and log() reads back the messages
 * logged under one tag. That is how tests observe stubs that write to logcat, such as analytics
 * events and config fetches.
 */
package sl.elephantbet.online;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Helpers that the tests and the launcher share. */
final class TestSupport {
    private TestSupport() {
    }

    /** Gives the active network the internet capability, so MainActivity counts the device online. */
    static void online() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The logcat lines of one tag. */
    static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message text is kept, in the order it was logged.
            lines.add(item.msg);
        }
        return lines;
    }
}
