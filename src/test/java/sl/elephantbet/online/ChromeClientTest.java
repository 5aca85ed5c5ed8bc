package sl.elephantbet.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChromeClientTest {
    private MainActivity activity;
    private WebChromeClient chrome;

    @Before
    public void start() {
        TestSupport.online();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse(url) : method.getReturnType() == boolean.class ? true : null);
    }

    /** window.open as the engine calls it; returns the throwaway WebView. */
    private WebView openPopup() {
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(activity.webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertSame(activity.root, activity.popupView.getParent());
        return transport.getWebView();
    }

    @Test
    public void popupOpensTakesOverTheNavigationAndCloses() {
        openPopup();
        int children = activity.root.getChildCount();
        WebView opener = openPopup();
        assertEquals(children, activity.root.getChildCount());
        WebView popup = activity.popupWebView;
        String url = "https://pay.example/checkout";
        assertTrue(shadowOf(opener).getWebViewClient().shouldOverrideUrlLoading(opener, request(url)));
        assertEquals(url, shadowOf(popup).getLastLoadedUrl());
        shadowOf(popup).getWebViewClient().onPageStarted(popup, url, null);
        assertEquals("pay.example", ((TextView) activity.popupView.findViewById(R.id.popup_host)).getText().toString());

        View panel = activity.popupView;
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://t.me/brand")));
        assertEquals("https://t.me/brand", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(activity.popupView);
        assertNull(panel.getParent());

        openPopup();
        activity.popupView.findViewById(R.id.popup_close).performClick();
        assertNull(activity.popupView);
        openPopup();
        panel = activity.popupView;
        shadowOf(activity.popupWebView).getWebChromeClient().onCloseWindow(activity.popupWebView);
        assertNull(panel.getParent());
    }

    @Test
    public void fullscreenViewShowsAndHides() {
        int[] hidden = new int[2];
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertEquals(View.VISIBLE, activity.fullscreenContainer.getVisibility());
        assertSame(activity.fullscreenContainer, video.getParent());
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        chrome.onHideCustomView();
        assertEquals(View.GONE, activity.fullscreenContainer.getVisibility());
        assertEquals(0, activity.fullscreenContainer.getChildCount());
        assertEquals(1, hidden[0]);
    }

    @Test
    public void fileChooserResultReachesThePageAndCancelGivesNull() {
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return chooser; }
        };
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        Uri file = Uri.parse("content://media/photo/1");

        assertTrue(chrome.onShowFileChooser(activity.webView, page, params));
        assertSame(chooser, shadowOf(activity).getNextStartedActivityForResult().intent);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, answers.get(0));

        chrome.onShowFileChooser(activity.webView, page, params);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void notificationPermissionAskedOnce4sAfterTheFirstGoodLoadAndAnswerLogged() {
        WebView page = activity.webView;
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.gamesite.example/en/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);

        shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.gamesite.example/en/casino");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        assertTrue(TestSupport.log("EBDIAG").contains("permission: notifications granted=false"));
    }
}
