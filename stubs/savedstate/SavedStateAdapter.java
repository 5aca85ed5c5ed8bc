// Stand-in for AppCompat's saved-state provider. The app keeps no AppCompat delegate state, so
// its bundle is empty.
package savedstate;

import android.app.Activity;
import android.os.Bundle;

public final class SavedStateAdapter implements SavedStateRegistry.Provider {
    public SavedStateAdapter(Activity activity) {
    }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
