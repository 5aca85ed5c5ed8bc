package webclient;

import android.view.View;

import sl.elephantbet.online.MainActivity;

/** Kind 1: the offline panel's Retry loads the last URL (else the start URL) again; kind 0: the
 *  popup's close button. */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public RetryClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.loadUrlOrShowOffline(activity.lastUrl != null ? activity.lastUrl : MainActivity.getStartUrl());
        } else {
            activity.destroyPopupWebView();
        }
    }
}
