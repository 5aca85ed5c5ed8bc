/*
 * Receives connectivity callbacks and writes them to the diagnostic log. Capability changes are
 * reduced to a short transport-and-validation summary, which is logged only when it differs from
 * the summary last stored on the activity.
 */
package app.webclient;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Objects;

import sl.elephantbet.online.MainActivity;

/** Logs network availability and transport/validation changes. */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkMonitor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        DiagnosticLog.INSTANCE.log("network", "available");
    }

    @Override
    public final void onLost(Network network) {
        DiagnosticLog.INSTANCE.log("network", "LOST");
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        String summary = (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other")
                + " validated=" + caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        MainActivity activity = this.activity;
        // Capability callbacks repeat often, so a summary such as "wifi validated=true" arriving
        // twice in a row is logged only the first time.
        if (!Objects.equals(summary, activity.networkSummary)) {
            activity.networkSummary = summary;
            DiagnosticLog.INSTANCE.log("network", summary);
        }
    }
}
