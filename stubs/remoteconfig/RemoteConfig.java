// Stand-in for the remote-config client: default, fetched and activated values; a key reads the
// activated value, else the default, else "".
package remoteconfig;

import android.content.Context;

import execution.InlineExecutor;

import fetch.ConfigContainer;
import fetch.ConfigFetchHandler;

import java.util.concurrent.Executor;

public final class RemoteConfig {
    public final Context context;
    public final Executor executor = InlineExecutor.INSTANCE;
    public final ConfigContainer.Cache configCache = new ConfigContainer.Cache();
    public final ConfigContainer.Cache activatedConfigs = new ConfigContainer.Cache();
    public final ConfigFetchHandler fetchHandler;

    RemoteConfig(Context context) {
        this.context = context;
        fetchHandler = new ConfigFetchHandler(context);
    }

    public String getString(String key) {
        for (ConfigContainer container : new ConfigContainer[] {activatedConfigs.value(), configCache.value()}) {
            if (container != null && container.configs.has(key)) {
                return container.configs.optString(key);
            }
        }
        return "";
    }
}
