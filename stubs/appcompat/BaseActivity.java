// Stand-in for the AndroidX activity base: context-available listeners, saved-state providers,
// result launchers and the back-press dispatcher, on top of android.app.Activity.
package appcompat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.webclient.CallbackHolder;

import java.util.ArrayList;
import java.util.List;

import result.ResultContract;
import result.ResultLauncher;

import savedstate.SavedStateRegistry;

public class BaseActivity extends Activity {
    public final SavedStateRegistry.Controller savedStateRegistryController = new SavedStateRegistry.Controller();
    private final List<ContextListener> contextListeners = new ArrayList<>();
    private final List<ResultLauncher> launchers = new ArrayList<>();
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public final void addOnContextAvailableListener(ContextListener listener) {
        contextListeners.add(listener);
    }

    /** The launcher's request code is its place in the list. */
    public final ResultLauncher registerForActivityResult(ResultContract contract, ResultLauncher.Callback callback) {
        // Registration is accepted at any time here, while AndroidX's ComponentActivity throws
        // IllegalStateException once the activity is started.
        ResultLauncher launcher = new ResultLauncher(this, contract, callback, launchers.size());
        launchers.add(launcher);
        return launcher;
    }

    public final BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedStateRegistryController.registry.performRestore(savedInstanceState);
        for (ContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateRegistryController.registry.performSave(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < launchers.size()) {
            launchers.get(requestCode).deliver(new ResultLauncher.Result(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode >= 0 && requestCode < launchers.size()) {
            // Request codes outside the list are dropped here without the super call that
            // ComponentActivity makes.
            launchers.get(requestCode).deliver(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.dispatch()) {
            super.onBackPressed();
        }
    }

    /** Sends back to the last enabled callback; without one the activity's default runs. */
    public static final class BackDispatcher {
        private final List<CallbackHolder> callbacks = new ArrayList<>();

        /**
         * The owner is ignored, so the callback stays for the activity's life. AndroidX ties it to
         * the owner's lifecycle: it is active only while started and removed on destroy.
         */
        public void addCallback(Object owner, CallbackHolder callback) {
            callbacks.add(callback);
        }

        boolean dispatch() {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                CallbackHolder callback = callbacks.get(i);
                if (callback.enabled) {
                    callback.handleOnBackPressed();
                    return true;
                }
            }
            return false;
        }
    }
}
