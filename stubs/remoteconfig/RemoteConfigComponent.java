// Stand-in for the remote-config component: holds the default remote-config instance.
package remoteconfig;

import android.content.Context;

public final class RemoteConfigComponent {
    private final RemoteConfig defaultConfig;

    public RemoteConfigComponent(Context context) {
        defaultConfig = new RemoteConfig(context);
    }

    public RemoteConfig getDefault() {
        return defaultConfig;
    }
}
