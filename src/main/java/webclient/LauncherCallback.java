package webclient;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import result.ResultLauncher;

import sl.elephantbet.online.MainActivity;

/** Kind 0: the file chooser's answer goes to the page's callback (null when cancelled);
 *  kind 1: the notification permission's answer is logged. */
public final class LauncherCallback implements ResultLauncher.Callback {
    public final MainActivity activity;
    public final int kind;

    public LauncherCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        if (kind == 0) {
            ResultLauncher.Result answer = (ResultLauncher.Result) result;
            ValueCallback callback = activity.fileChooserCallback;
            if (callback != null) {
                callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(answer.resultCode, answer.data));
            }
            activity.fileChooserCallback = null;
        } else {
            AppLog.instance.log("permission", "notifications granted=" + result);
        }
    }
}
