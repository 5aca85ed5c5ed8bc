package webclient;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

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
                callback.onReceiveValue(pickedFiles(answer.resultCode, answer.data));
            }
            activity.fileChooserCallback = null;
        } else {
            AppLog.instance.log("permission", "notifications granted=" + result);
        }
    }

    /** The files a chooser picked: its clip data, else its data URI; null when cancelled. (The
     *  platform's FileChooserParams.parseResult needs a WebView provider, which Robolectric lacks.) */
    private static Uri[] pickedFiles(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() != null ? new Uri[] {data.getData()} : null;
    }
}
