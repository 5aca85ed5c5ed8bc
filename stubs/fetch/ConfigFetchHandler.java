// Stand-in for the remote-config fetcher's state: its metadata preferences, request headers,
// the last fetched values and its executor.
package fetch;

import android.content.Context;
import android.content.SharedPreferences;

import execution.InlineExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ConfigFetchHandler {
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;
    public static final String LAST_FETCH_TIME = "last_fetch_time_in_millis";
    public final Metadata frcMetadata;
    public final Map<String, String> customHttpHeaders = new HashMap<>();
    public final ConfigContainer.Cache fetchedConfigsCache = new ConfigContainer.Cache();
    /**
     * Remote Config gives its fetch handler a background executor; this stub runs the work inline
     * on the calling thread.
     */
    public final Executor executor = InlineExecutor.INSTANCE;

    public ConfigFetchHandler(Context context) {
        frcMetadata = new Metadata(context.getSharedPreferences("frc_metadata", Context.MODE_PRIVATE));
    }

    public static final class Metadata {
        public final SharedPreferences frcMetadata;

        Metadata(SharedPreferences preferences) {
            frcMetadata = preferences;
        }
    }
}
