package app.webclient;

import androidx.fragment.app.A_2;

import java.util.concurrent.CopyOnWriteArrayList;

import sl.elephantbet.online.MainActivity;

/** Enabled flag and listener list, plus an owner whose type depends on [kind]
 *  (0: MainActivity, 1: A_2). */
public final class CallbackHolder {
    public int kind;
    public n2.g_2 callback;
    public Object owner;
    public final CopyOnWriteArrayList listeners;
    public boolean enabled;

    public CallbackHolder(boolean enabled) {
        this.enabled = enabled;
        listeners = new CopyOnWriteArrayList<>();
    }

    public CallbackHolder(A_2 host) {
        this(false);
        kind = 1;
        owner = host;
    }

    public CallbackHolder(MainActivity mainActivity) {
        this(true);
        kind = 0;
        owner = mainActivity;
    }
}
