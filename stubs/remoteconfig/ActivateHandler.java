// Stand-in for remote-config activation: fetched values newer than the activated ones become the
// activated ones. The task's result says whether anything was activated.
package remoteconfig;

import concurrent.Tasks;

import fetch.ConfigContainer;

import tasks.TaskImpl;

public final class ActivateHandler implements TaskImpl.SuccessContinuation {
    private final RemoteConfig config;

    public ActivateHandler(RemoteConfig config) {
        this.config = config;
    }

    @Override
    public TaskImpl then(Object ignored) {
        ConfigContainer fetched = config.fetchHandler.fetchedConfigsCache.value();
        ConfigContainer activated = config.activatedConfigs.value();
        if (fetched == null || (activated != null && fetched.fetchTime <= activated.fetchTime)) {
            return Tasks.forResult(false);
        }
        config.activatedConfigs.store(fetched);
        return Tasks.forResult(true);
    }
}
