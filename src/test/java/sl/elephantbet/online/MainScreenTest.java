package sl.elephantbet.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String PAGE = "https://m.gamesite.example/p";
    MainActivity activity;

    void start(boolean online, String url) {
        if (online) TestSupport.online();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url).putExtra("from_push", true)).setup().get();
    }

    void start() { start(true, null); }

    void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    WebViewClient client() { return shadowOf(activity.webView).getWebViewClient(); }

    String loaded() { return shadowOf(activity.webView).getLastLoadedUrl(); }

    List<String> log(String prefix) {
        return ShadowLog.getLogs().stream().map(item -> item.msg).filter(line -> line.startsWith(prefix)).toList();
    }

    WebResourceRequest request(String url, boolean main) {
        return (WebResourceRequest) Proxy.newProxyInstance(Uri.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getReturnType() == Uri.class ? Uri.parse(url) : main);
    }

    /** The last screen_view as "name class", " on" if kept on. */
    String visit(String url) {
        client().doUpdateVisitedHistory(activity.webView, url, false);
        return String.join("\n", log("event screen")).replaceAll("(?s).*class=(\\w+), screen_name=(\\w+).*", "$2 $1")
                + ((activity.getWindow().getAttributes().flags & 128) != 0 ? " on" : "");
    }

    boolean social(String url) { return MainActivity.isSocialMediaUri(null, Uri.parse(url)); }

    @Test
    public void startLoadsUrlExtraAndLogsPushOpen() {
        start(true, " " + PAGE);
        assertEquals(PAGE, loaded());
        assertEquals(List.of("event push_opened Bundle[{has_url=1}]"), log("event push"));
    }

    @Test
    public void splashStays1200msThenFadesOrGoesAfter8s() {
        start(false, null);
        idle(1050);
        assertTrue(activity.splashView.getAlpha() == 1);
        idle(500);
        assertEquals(View.GONE, activity.splashView.getVisibility());
        start();
        idle(8400);
        assertEquals(View.GONE, activity.splashView.getVisibility());
    }

    @Test
    public void mainFrameErrorShowsOfflinePanel() {
        start();
        WebViewClient client = client();
        client.onPageStarted(activity.webView, PAGE, null);
        assertTrue(activity.progressBar.isShown());
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return ""; }
        };
        client.onReceivedError(activity.webView, request(PAGE, true), error);
        client.onPageFinished(activity.webView, PAGE);
        assertTrue(activity.offlineView.isShown() && !activity.progressBar.isShown());
        assertEquals(1, log("event page_load_error").size());
        var handler = new SslErrorHandler();
        client.onReceivedSslError(activity.webView, handler, new SslError(3, (SslCertificate) null, PAGE));
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void retryLoadsLastUrlOnceOnline() {
        start(false, PAGE);
        View retry = activity.findViewById(R.id.retry);
        retry.performClick();
        assertTrue(activity.offlineView.isShown() && loaded() == null);
        TestSupport.online();
        retry.performClick();
        assertFalse(activity.offlineView.isShown());
        assertEquals(PAGE, loaded());
    }

    @Test
    public void socialAndNonWebLinksLeaveTheApp() {
        start();
        WebViewClient client = client();
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(PAGE, true)));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://m.facebook.com", true)));
        assertEquals("m.facebook.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(activity.webView, request("intent:#Intent;S.browser_fallback_url=" + Uri.encode(PAGE) + ";end", true));
        assertEquals(PAGE, loaded());
        client.shouldOverrideUrlLoading(activity.webView, request("intent:#Intent;S.browser_fallback_url=" + Uri.encode("https://other.example/p") + ";end", true));
        assertEquals(PAGE, loaded());
    }

    @Test
    public void screenViewLoggedOncePerScreen() {
        start();
        visit("https://brand.example/help");
        assertEquals(List.of("key screen=help"), log("key"));
        visit("https://brand.example/help/faq");
        visit("https://evilbrand.example/?page=deposit");
        assertEquals(1, log("event screen").size());
    }

    @Test
    public void screenNamesFollowQueryAndPath() {
        start();
        String brand = "https://brand.example/", longName = "abcdefghij".repeat(5);
        String[] cases = {
            brand + "?page=DEPOSIT", "deposit payments",
            brand + "?page=withdrawal", "withdraw payments",
            brand + "?account=bets", "my_bets other",
            brand + "?account=" + longName, "account_" + longName.substring(0, 32) + " other",
            "https://m.brand.example/pt/casino/game-view/7/" + longName, "game_" + longName.substring(0, 30) + " casino on",
            brand + "casino/tournaments", "casino_tournaments casino",
            brand + "casino/lobby/super-crash", "crash_games casino",
            brand + "sports/live", "sports_live sports",
            brand + "en", "home other"};
        for (int i = 0; i < cases.length; i += 2) assertEquals(cases[i + 1], visit(cases[i]));
    }

    @Test
    public void rendererCrashReloadsUntilThirdIn60s() {
        start();
        visit(PAGE);
        RenderProcessGoneDetail gone = new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        for (int i = 1; i <= 5; i++) {
            idle(i == 3 ? 60001 : 20000);
            client().onRenderProcessGone(activity.webView, gone);
            assertEquals(i < 5 ? PAGE : null, loaded());
        }
        assertTrue(activity.offlineView.isShown() && activity.lastUrl.equals("https://www.gamesite.example/en/"));
    }

    @Test
    public void downloadsLeaveTheApp() {
        start();
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(PAGE, "", "", "", 1);
        assertEquals(Uri.parse(PAGE), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backGoesBackThenLeavesOnSecondPressIn2s() {
        start();
        var web = shadowOf(activity.webView);
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        idle(2000);
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        idle(1999);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkChangesAreLoggedOnce() {
        start();
        var caps = ShadowNetworkCapabilities.newInstance();
        activity.networkCallback.onCapabilitiesChanged(null, caps);
        activity.networkCallback.onCapabilitiesChanged(null, caps);
        assertEquals(List.of("network: other validated=false"), log("network"));
    }

    @Test
    public void consoleMessagesLogged() {
        start();
        var chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("[EBDIAG] ok", PAGE, 1, ConsoleMessage.MessageLevel.LOG));
        chrome.onConsoleMessage(new ConsoleMessage("y", PAGE + "?v=2", 3, ConsoleMessage.MessageLevel.ERROR));
        assertEquals(List.of("page: ok", "page-console: ERROR y @m.gamesite.example/p:3"), log("page"));
    }

    @Test
    public void lastUrlSavedAndForegroundLogged() {
        TestSupport.online();
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        visit(PAGE);
        activity = controller.recreate().get();
        assertEquals(PAGE, loaded());
        assertEquals(List.of("app: foreground", "app: background", "app: foreground"), log("app"));
    }

    @Test
    public void urlAndSocialHostRules() {
        assertEquals("https://gamesite.example/a", MainActivity.sanitizeUrl(" https://gamesite.example/a\n"));
        for (String url : new String[] {null, " ", "http://gamesite.example/", "https://evilgamesite.example/", "https://gamesite.example.evil.test/"})
            assertNull(url, MainActivity.sanitizeUrl(url));
        assertTrue(social("https://m.facebook.com") && social("https://t.me/a"));
        assertFalse(social(PAGE) || social("https://activity.t.me/"));
    }
}
