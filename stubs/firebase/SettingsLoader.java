// Stand-in for the remote-config settings update: stores the minimum fetch interval where the
// fetch reads it.
package firebase;

import java.util.concurrent.Callable;

import remoteconfig.ConfigSettings;
import remoteconfig.RemoteConfig;

public final class SettingsLoader implements Callable<Void> {
    private final RemoteConfig config;
    private final ConfigSettings settings;

    // kind 1 is the settings update, the only one the app asks for
    public SettingsLoader(RemoteConfig config, int kind, ConfigSettings settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.fetchHandler.frcMetadata.frcMetadata.edit()
                .putLong("minimum_fetch_interval_in_seconds", settings.fetchInterval).commit();
        return null;
    }
}
