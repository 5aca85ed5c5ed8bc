package webclient;

import android.net.Uri;
import android.webkit.DownloadListener;

import sl.elephantbet.online.MainActivity;

/** Kind 0: a download in the page is handed to an app outside. */
public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;
    public final int kind;

    public DownloadHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        activity.openExternalUri(Uri.parse(url));
    }
}
