// Stand-in for AppCompat's context-available listener: takes back the state that its saved-state
// provider kept.
package appcompat;

import android.content.Context;
import android.os.Bundle;

public final class ContextListener {
    private final BaseActivity activity;

    public ContextListener(BaseActivity activity) {
        this.activity = activity;
    }

    public Bundle onContextAvailable(Context context) {
        return activity.savedStateRegistryController.registry.consumeRestoredStateForKey("androidx:appcompat");
    }
}
