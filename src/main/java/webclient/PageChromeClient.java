package webclient;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.webclient.PageWebViewClient;

import sl.elephantbet.online.MainActivity;
import sl.elephantbet.online.R;

/** WebChromeClient of the main page (mode 0) and of the popup (mode 2): console lines, popup
 *  windows, fullscreen views and file choosing. */
public final class PageChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public final int mode;

    public PageChromeClient(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        MainActivity.logConsoleMessage(activity, mode == 0 ? "page" : "popup", consoleMessage);
        return true;
    }

    /** Opens the popup panel over the page. The window the page asked for is a throwaway view
     *  that hands its first navigation to the popup. */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (mode != 0) {
            return false;
        }
        activity.destroyPopupWebView();
        View panel = activity.getLayoutInflater().inflate(R.layout.popup, activity.root, false);
        WebView popup = new WebView(activity);
        activity.configureWebView(popup);
        popup.setWebViewClient(new PageWebViewClient(activity, 2));
        popup.setWebChromeClient(new PageChromeClient(activity, 2));
        ((FrameLayout) panel.findViewById(R.id.popup_frame)).addView(popup);
        panel.findViewById(R.id.popup_close).setOnClickListener(new RetryClickListener(activity, 0));
        activity.root.addView(panel);
        activity.popupWebView = popup;
        activity.popupView = panel;
        WebView opener = new WebView(activity);
        opener.setWebViewClient(new PageWebViewClient(activity, 1));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(opener);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        activity.destroyPopupWebView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.fullscreenContainer.addView(view);
        activity.fullscreenContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ValueCallback previous = activity.fileChooserCallback;
        if (previous != null) {
            previous.onReceiveValue(null);
        }
        activity.fileChooserCallback = filePathCallback;
        activity.fileChooserLauncher.launch(fileChooserParams.createIntent());
        return true;
    }
}
