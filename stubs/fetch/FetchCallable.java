// Stand-in for the remote-config fetch: keeps the last fetch while it is younger than the minimum
// interval, else fetches from the backend and records the time.
package fetch;

import android.content.SharedPreferences;

import concurrent.Tasks;

import java.util.Map;

import tasks.TaskImpl;

public final class FetchCallable implements TaskImpl.Continuation {
    private final ConfigFetchHandler handler;
    private final long minimumIntervalSeconds;
    private final Map<String, String> headers;

    public FetchCallable(ConfigFetchHandler handler, long minimumIntervalSeconds, Map<String, String> headers) {
        this.handler = handler;
        this.minimumIntervalSeconds = minimumIntervalSeconds;
        this.headers = headers;
    }

    @Override
    public TaskImpl then(TaskImpl lastFetch) throws Exception {
        SharedPreferences metadata = handler.frcMetadata.frcMetadata;
        long now = System.currentTimeMillis();
        long lastFetchTime = metadata.getLong(ConfigFetchHandler.LAST_FETCH_TIME, -1L);
        if (lastFetch.getResult() != null && lastFetchTime >= 0
                && now - lastFetchTime < minimumIntervalSeconds * 1000L) {
            return Tasks.forResult(lastFetch.getResult());
        }
        ConfigContainer fetched = ConfigBackend.get().fetch(headers, now);
        metadata.edit().putLong(ConfigFetchHandler.LAST_FETCH_TIME, now).apply();
        return handler.fetchedConfigsCache.store(fetched);
    }
}
