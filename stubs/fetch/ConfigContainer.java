// Stand-in for the remote-config value set: the values and when they were fetched.
package fetch;

import concurrent.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskImpl;

public final class ConfigContainer {
    public final JSONObject configs;
    public final long fetchTime;

    private ConfigContainer(JSONObject configs, long fetchTime) {
        this.configs = configs;
        this.fetchTime = fetchTime;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public JSONObject source = new JSONObject();
        public long fetchTime;

        public ConfigContainer build() throws JSONException {
            return new ConfigContainer(new JSONObject(source.toString()), fetchTime);
        }
    }

    /** One stored value set (defaults, fetched or activated), read as a task or directly. */
    public static final class Cache {
        private TaskImpl current = Tasks.forResult(null);

        public synchronized TaskImpl store(ConfigContainer container) {
            current = Tasks.forResult(container);
            return current;
        }

        public synchronized TaskImpl get() {
            return current;
        }

        public ConfigContainer value() {
            return (ConfigContainer) get().getResult();
        }
    }
}
