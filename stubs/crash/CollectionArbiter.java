// Stand-in for the crash reporter's collection switch: the override, else the stored preference,
// else automatic collection.
package crash;

import android.content.Context;
import android.content.SharedPreferences;

import tasks.TaskSource;

public final class CollectionArbiter {
    public final SharedPreferences prefs;
    public final Object initLock = new Object();
    public boolean autoCollect = true;
    public Boolean enabledOverride;
    public boolean initialized;
    public TaskSource initTask = new TaskSource();

    public CollectionArbiter(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE);
    }

    public synchronized boolean shouldCollect() {
        if (enabledOverride != null) {
            return enabledOverride;
        }
        String key = "firebase_crashlytics_collection_enabled";
        // Crashlytics checks the manifest meta-data next; this stub goes straight to autoCollect.
        return prefs.contains(key) ? prefs.getBoolean(key, true) : autoCollect;
    }
}
