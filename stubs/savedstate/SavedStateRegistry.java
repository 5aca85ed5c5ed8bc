// Stand-in for the AndroidX saved-state registry: each provider's bundle is saved under its key
// and handed back once after a restore.
package savedstate;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedStateRegistry {
    private static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    private final Map<String, Provider> providers = new LinkedHashMap<>();
    private Bundle restored;

    public void registerSavedStateProvider(String key, Provider provider) {
        // A key registered twice replaces the earlier provider here; AndroidX throws
        // IllegalArgumentException.
        providers.put(key, provider);
    }

    public Bundle consumeRestoredStateForKey(String key) {
        // Before any restore this returns null; AndroidX throws IllegalStateException.
        if (restored == null) {
            return null;
        }
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        return state;
    }

    public void performRestore(Bundle savedState) {
        restored = savedState == null ? null : savedState.getBundle(KEY);
    }

    public void performSave(Bundle outState) {
        Bundle state = new Bundle();
        for (Map.Entry<String, Provider> entry : providers.entrySet()) {
            state.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(KEY, state);
    }

    public interface Provider {
        Bundle saveState();
    }

    public static final class Controller {
        public final SavedStateRegistry registry = new SavedStateRegistry();
    }
}
