// Stand-in for the library's component registry: one set of components for the running
// application, each made on first use.
package components;

import android.app.ActivityThread;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import fetch.ConfigBackend;

import java.util.HashMap;
import java.util.Map;

import remoteconfig.RemoteConfigComponent;

import reporting.ErrorReporter;

public final class AppComponents {
    private static AppComponents current;
    public final Context context;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private AppComponents(Context context) {
        this.context = context;
    }

    /** The components of the running application; a new application gets new ones. */
    public static synchronized AppComponents get() {
        Context application = ActivityThread.currentApplication();
        if (current == null || current.context != application) {
            current = new AppComponents(application);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T provider(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            if (type == RemoteConfigComponent.class) {
                component = new RemoteConfigComponent(context);
            } else if (type == ConfigBackend.class) {
                component = new ConfigBackend();
            } else if (type == ErrorReporter.class) {
                component = new ErrorReporter(context);
            } else if (type == FirebaseMessaging.class) {
                component = new FirebaseMessaging();
            } else {
                throw new IllegalArgumentException("No component " + type.getName());
            }
            components.put(type, component);
        }
        return (T) component;
    }
}
