/*
 * Keeps the state for one back-press callback: an enabled flag, a listener list and an owner. The
 * MainActivity constructor starts enabled with kind 0, and the FragmentManager constructor starts
 * disabled with kind 1. handleOnBackPressed serves only the kind 0 owner. It steps back through
 * the fullscreen view, the popup, the page history and finally the exit.
 */
package app.webclient;

import androidx.fragment.app.FragmentManager;

import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

import sl.elephantbet.online.MainActivity;
import sl.elephantbet.online.R;

/** Enabled flag and listener list, plus an owner whose type depends on [kind]
 *  (0: MainActivity, 1: FragmentManager). */
public final class CallbackHolder {
    public int kind;
    public Function0 callback;
    public Object owner;
    public final CopyOnWriteArrayList listeners;
    public boolean enabled;

    public CallbackHolder(boolean enabled) {
        this.enabled = enabled;
        // A copy-on-write list lets listeners be added or removed while another thread is
        // iterating over it.
        listeners = new CopyOnWriteArrayList<>();
    }

    public CallbackHolder(FragmentManager host) {
        this(false);
        kind = 1;
        owner = host;
    }

    public CallbackHolder(MainActivity mainActivity) {
        this(true);
        kind = 0;
        owner = mainActivity;
    }

    /** Back on the main screen (kind 0): closes the fullscreen view, then walks the popup (its
     *  history, else closes it), then the page's history; then a second back within 2 s leaves. */
    public final void handleOnBackPressed() {
        // The cast ignores kind, so this method may only run on a holder built from MainActivity;
        // a FragmentManager owner would throw ClassCastException.
        MainActivity activity = (MainActivity) owner;
        WebView popup = activity.popupWebView;
        if (activity.customView != null) {
            activity.hideCustomView();
        } else if (popup != null) {
            if (popup.canGoBack()) {
                popup.goBack();
            } else {
                activity.destroyPopupWebView();
            }
        } else if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            long now = SystemClock.uptimeMillis();
            // Example: a first press at 10 000 ms stores the time and shows the toast. A press at
            // 11 500 ms is 1 500 ms later and finishes the activity, while a press at 12 500 ms
            // would only restart the window.
            if (now - activity.lastBackPressTime < 2000L) {
                activity.finish();
            } else {
                activity.lastBackPressTime = now;
                Toast.makeText(activity, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
