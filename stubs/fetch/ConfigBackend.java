// Stand-in for the remote-config server, which can't be had here: a small in-process backend
// that holds the values a run publishes and hands them to each fetch.
package fetch;

import android.util.Log;

import components.AppComponents;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigBackend {
    private JSONObject values = new JSONObject();

    public static ConfigBackend get() {
        return AppComponents.get().provider(ConfigBackend.class);
    }

    /** Replaces the published values. */
    public synchronized void publish(Map<String, String> published) {
        values = new JSONObject(published);
    }

    synchronized ConfigContainer fetch(Map<String, String> headers, long fetchTime) throws JSONException {
        Log.i("FirebaseRemoteConfig", "fetch " + headers + ": " + values.length() + " values");
        ConfigContainer.Builder builder = ConfigContainer.newBuilder();
        builder.source = values;
        builder.fetchTime = fetchTime;
        return builder.build();
    }
}
