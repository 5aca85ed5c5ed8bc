/*
 * Routes every WebView event through a mode switch, so one client serves the main page, a
 * short-lived catcher view and the popup. For the main page it drives the progress bar, offline
 * screen and splash, and it counts renderer crashes and rebuilds the WebView. It also keeps
 * external schemes and social-media links out of the page and turns each visited URL into an
 * analytics screen name. Popup mode mostly logs, updates its host label and removes itself on
 * renderer loss. Mode 1 only forwards its first navigation into the popup WebView stored on the
 * activity, so that view must already exist.
 */
package app.webclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import crash.KeyWriter;
import crash.LogWriter;
import crash.PageSession;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import reporting.ErrorReporter;
import sl.elephantbet.online.MainActivity;
import sl.elephantbet.online.R;

/** WebViewClient shared by the main page (mode 0), a throwaway view that hands its first navigation
 *  to the popup (mode 1) and the popup itself (mode 2). */
public final class PageWebViewClient extends WebViewClient {
    /**
     * 0 is the main page, 1 the catcher and 2 the popup. Other values take the default branches,
     * which act like the base class, except in shouldOverrideUrlLoading, where they are treated
     * like the popup.
     */
    public final int mode;
    public final MainActivity activity;

    public PageWebViewClient(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
                DiagnosticLog.INSTANCE.log("page", "start " + MainActivity.hostAndPath(url));
                // Hidden again in the mode 0 branch of onPageFinished.
                activity.progressBar.setVisibility(View.VISIBLE);
                return;
            case 2: {
                DiagnosticLog.INSTANCE.log("popup", "start " + MainActivity.hostAndPath(url));
                View container = activity.popupView;
                if (container != null) {
                    TextView hostLabel = container.findViewById(R.id.popup_host);
                    if (hostLabel != null) {
                        String host = Uri.parse(url).getHost();
                        // getHost returns null for opaque URLs such as about:blank, so the label
                        // is cleared instead of showing "null".
                        hostLabel.setText(host == null ? "" : host);
                    }
                }
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                DiagnosticLog.INSTANCE.log("page", "finished " + MainActivity.hostAndPath(url));
                MainActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                // loadError is set by onReceivedError for main-frame failures; while it is set,
                // the offline screen raised there stays visible even though the page reports
                // finished.
                if (!activity.loadError) {
                    activity.setOfflineVisible(false);
                }
                activity.hideSplashScreen();
                // One-time delayed task, posted 4 s after the first load without a main-frame error.
                if (!activity.loadError && !activity.permissionRequestPosted) {
                    // The flag is set before posting, so later loads never post the task again; a
                    // failed load leaves it unset and does not use up the single post.
                    activity.permissionRequestPosted = true;
                    view.postDelayed(new DelayedTask(activity, 3), 4000L);
                }
                return;
            }
            case 2:
                DiagnosticLog.INSTANCE.log("popup", "finished " + MainActivity.hostAndPath(url));
                return;
            default:
                super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        switch (mode) {
            case 0:
                // Codes below 400 are ignored; subresource errors are logged as well, and main=
                // tells them apart from page failures.
                if (response.getStatusCode() >= 400) {
                    DiagnosticLog.INSTANCE.log("http-error", response.getStatusCode() + " " + request.getMethod() + " "
                            + MainActivity.hostAndPath(request.getUrl().toString()) + " main=" + request.isForMainFrame());
                }
                return;
            case 2:
                if (response.getStatusCode() >= 400) {
                    DiagnosticLog.INSTANCE.log("popup-http-error", response.getStatusCode() + " "
                            + MainActivity.hostAndPath(request.getUrl().toString()));
                }
                return;
            default:
                super.onReceivedHttpError(view, request, response);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0:
                DiagnosticLog.INSTANCE.log("ssl-error", "primary=" + error.getPrimaryError() + " "
                        + MainActivity.hostAndPath(error.getUrl()));
                // Cancelling refuses the certificate, so the request fails instead of loading.
                handler.cancel();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                Lazy<ErrorReporter> crashReporter = activity.crashReporter;
                // didCrash exists only from API 26, so older devices count every renderer loss as
                // a crash.
                boolean crashed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? detail.didCrash() : true;
                DiagnosticLog.INSTANCE.log("renderer", "gone crashed=" + crashed);
                Bundle bundle = new Bundle();
                bundle.putLong("crashed", crashed ? 1L : 0L);
                activity.firebaseAnalytics.logEvent("renderer_gone", bundle);
                ErrorReporter reporter = crashReporter.getValue();
                String message = "WebView renderer gone, crashed=" + crashed + ", screen=" + activity.screenName;
                PageSession session = reporter.session;
                // The timestamp is relative to the reporter session's start, and the write runs on
                // the session's common worker rather than on the UI thread.
                long timestamp = System.currentTimeMillis() - session.startTime;
                session.workers.common.submit(new LogWriter(session, timestamp, message, 0));
                crashReporter.getValue().report(new RuntimeException("WebView renderer gone (crashed=" + crashed + ")"));
                // A WebView whose renderer is gone cannot be used again, so it is destroyed and a
                // fresh one created before anything is reloaded.
                activity.destroyMainWebView();
                activity.createWebView();
                long now = SystemClock.uptimeMillis();
                // The window restarts when more than 60 s have passed since the previous crash, so
                // gaps are measured from one crash to the next. Example: crashes at 0 s, 40 s and
                // 90 s count 1, 2 and 3, and the third shows the offline screen; a crash at 70 s
                // after one at 0 s restarts the count at 1.
                if (now - activity.lastRendererCrashTime > 60000L)
                    activity.rendererCrashCount = 0;
                activity.lastRendererCrashTime = now;
                if (++activity.rendererCrashCount > 2) {
                    // lastUrl is set back to the start URL instead of the page that kept crashing,
                    // and nothing is loaded; only the offline screen is shown.
                    activity.lastUrl = MainActivity.getStartUrl();
                    activity.setOfflineVisible(true);
                } else
                    activity.loadUrlOrShowOffline(activity.lastUrl != null? activity.lastUrl : MainActivity.getStartUrl());
                // Returning true tells WebView the app handled the loss; returning false would let
                // the system kill the app process.
                return true;
            }
            case 2: {
                DiagnosticLog.INSTANCE.log("popup", "renderer gone");
                MainActivity activity = this.activity;
                View container = activity.popupView;
                if (container != null) {
                    ViewGroup root = activity.root;
                    // The popup container leaves the root layout before its WebView is destroyed
                    // and both references are cleared, so back handling no longer sees a popup.
                    root.removeView(container);
                }
                view.destroy();
                activity.popupWebView = null;
                activity.popupView = null;
                return true;
            }
            default:
                return super.onRenderProcessGone(view, detail);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 0:
                DiagnosticLog.INSTANCE.log("net-error", error.getErrorCode() + " " + error.getDescription() + " "
                        + MainActivity.hostAndPath(request.getUrl().toString()) + " main=" + request.isForMainFrame());
                // Only main-frame failures switch to the offline screen; failed subresources are
                // just logged.
                if (request.isForMainFrame()) {
                    MainActivity activity = this.activity;
                    // Read by onPageFinished, which then keeps the offline screen up and skips the
                    // one-time delayed task.
                    activity.loadError = true;
                    Bundle bundle = new Bundle();
                    bundle.putLong("code", error.getErrorCode());
                    activity.firebaseAnalytics.logEvent("page_load_error", bundle);
                    activity.setOfflineVisible(true);
                }
                return;
            case 2:
                DiagnosticLog.INSTANCE.log("popup-net-error", error.getErrorCode() + " " + error.getDescription() + " "
                        + MainActivity.hostAndPath(request.getUrl().toString()));
                return;
            default:
                super.onReceivedError(view, request, error);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0: {
                android.net.Uri uri = request.getUrl();
                DiagnosticLog.INSTANCE.log("nav", uri.getScheme() + ":" + MainActivity.hostAndPath(uri.toString())
                        + " main=" + request.isForMainFrame() + " gesture=" + request.hasGesture());
                String scheme = uri.getScheme();
                MainActivity activity = this.activity;
                // Schemes kept inside the page return false. Any other scheme, or a URI with no
                // scheme at all, falls through to openExternalUri below.
                if (scheme != null) switch (scheme) {
                    case "https":
                        // Only top-frame navigations are checked, so a social-media link inside an
                        // iframe still loads in place.
                        if (request.isForMainFrame() && MainActivity.isSocialMediaUri(activity, uri)) {
                            activity.openExternalUri(uri);
                            return true;
                        }
                        return false;
                    case "http":
                        if (request.isForMainFrame() && MainActivity.isSocialMediaUri(activity, uri)) {
                            activity.openExternalUri(uri);
                            return true;
                        }
                        return false;
                    case "blob":
                        return false;
                    case "data":
                        return false;
                    case "javascript":
                        return false;
                    case "about":
                        return false;
                    default:
                        break;
                }
                // Example: a tel: link matches no case, is handed to openExternalUri, and
                // returning true stops the WebView from loading it.
                activity.openExternalUri(uri);
                return true;
            }
            case 1: {
                // Hands the first navigation over to the popup view and discards this one.
                WebView popup = activity.popupWebView;
                if (popup != null) {
                    popup.loadUrl(request.getUrl().toString());
                }
                view.destroy();
                return true;
            }
            default: {
                android.net.Uri uri = request.getUrl();
                DiagnosticLog.INSTANCE.log("popup-nav", uri.getScheme() + ":" + MainActivity.hostAndPath(uri.toString()));
                String scheme = uri.getScheme();
                MainActivity activity = this.activity;
                if (scheme != null) switch (scheme) {
                    case "https":
                    case "http":
                        // Unlike mode 0 there is no main-frame check, and a social-media link also
                        // closes the popup after opening externally.
                        if (MainActivity.isSocialMediaUri(activity, uri)) {
                            activity.openExternalUri(uri);
                            activity.destroyPopupWebView();
                            return true;
                        }
                        return false;
                    case "blob":
                        return false;
                    case "data":
                        return false;
                    case "javascript":
                        return false;
                    case "about":
                        return false;
                    default:
                        break;
                }
                activity.openExternalUri(uri);
                return true;
            }
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        switch (mode) {
            case 0: {
                // The "http" prefix also matches https. Other URLs such as about:blank or data:
                // are skipped, so lastUrl always holds a web address that the renderer-crash path
                // can reload.
                if (!url.startsWith("http")) {
                    return;
                }
                MainActivity activity = this.activity;
                // lastUrl is stored for every web URL, but screen tracking below runs only for the
                // site's own domain and its subdomains.
                activity.lastUrl = url;
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // Checking the suffix with its leading dot matches real subdomains but not an
                // unrelated host that merely ends in the same letters.
                if (host == null || !(host.equals("brand.example") || StringsKt.endsWith(host, ".brand.example", false))) {
                    return;
                }
                // Derive an analytics screen name from the query and path.
                String pageParam = uri.getQueryParameter("page");
                // Parameters are lowercased so case variants map to one screen. The page checks
                // win over account: ?page=deposit&account=bets gives deposit.
                String page = pageParam != null ? pageParam.toLowerCase(Locale.ROOT) : null;
                String accountParam = uri.getQueryParameter("account");
                String account = accountParam != null ? accountParam.toLowerCase(Locale.ROOT) : null;
                String screen;
                if (Objects.equals(page, "deposit")) {
                    screen = "deposit";
                } else if (Objects.equals(page, "withdraw") || Objects.equals(page, "withdrawal")) {
                    screen = "withdraw";
                } else if (Objects.equals(account, "bets") || Objects.equals(page, "bets")) {
                    screen = "my_bets";
                } else if (account != null) {
                    // Any other account value becomes account_ plus the value, cut to 40
                    // characters in total.
                    screen = StringsKt.take("account_".concat(account), 40);
                } else {
                    // Path segments, skipping leading two-character ones.
                    ArrayList<String> segments = new ArrayList<>();
                    boolean pastPrefix = false;
                    // Only the leading two-character segments are skipped; once a longer segment
                    // appears, later two-character segments are kept. Example:
                    // /en/casino/game-view/42/slot-x yields casino, game-view, 42, slot-x.
                    for (String segment : uri.getPathSegments()) {
                        if (pastPrefix) {
                            segments.add(segment);
                            continue;
                        }
                        if (segment.length() == 2) {
                            continue;
                        }
                        segments.add(segment);
                        pastPrefix = true;
                    }
                    if (segments.isEmpty()) {
                        screen = "home";
                    } else {
                        String section = segments.get(0).toLowerCase(Locale.ROOT);
                        switch (section) {
                            case "casino":
                                // Only the section is lowercased, so the later segment comparisons
                                // are case-sensitive. The game name is the fourth kept segment, so
                                // the example above gives game_slot-x.
                                if (Objects.equals(CollectionsKt.getOrNull(segments, 1), "game-view")) {
                                    String game = CollectionsKt.getOrNull(segments, 3);
                                    screen = "game_".concat(StringsKt.take(game == null ? "unknown" : game, 30));
                                } else if (Objects.equals(CollectionsKt.getOrNull(segments, 1), "tournaments")) {
                                    screen = "casino_tournaments";
                                } else {
                                    screen = "casino";
                                    for (String segment : segments) {
                                        // Matches "crash" case-sensitively anywhere in any kept
                                        // segment, the section itself included.
                                        if (StringsKt.contains(segment, "crash", false)) {
                                            screen = "crash_games";
                                            break;
                                        }
                                    }
                                }
                                break;
                            case "sports": {
                                String sub = CollectionsKt.getOrNull(segments, 1);
                                if ("pre-match".equals(sub)) {
                                    screen = "sports_prematch";
                                } else if ("live".equals(sub)) {
                                    screen = "sports_live";
                                } else if ("tournaments".equals(sub)) {
                                    screen = "sports_tournaments";
                                } else {
                                    screen = "sports";
                                }
                                break;
                            }
                            case "help":
                                screen = "help";
                                break;
                            case "promotions":
                                screen = "promotions";
                                break;
                            case "live-casino":
                                screen = "live_casino";
                                break;
                            default:
                                // An unknown section becomes the screen name itself, truncated to
                                // 30 characters.
                                screen = StringsKt.take(section, 30);
                                break;
                        }
                    }
                }
                // Events fire only on a change, so a reload or a history update on the same screen
                // sends nothing.
                if (!Objects.equals(screen, activity.screenName)) {
                    activity.screenName = screen;
                    String screenClass;
                    // Grouping works by prefix, so casino_tournaments falls under casino along
                    // with game_ screens and crash_games, and every sports_ name falls under
                    // sports.
                    if (screen.startsWith("sports")) {
                        screenClass = "sports";
                    } else if (screen.startsWith("game_") || screen.startsWith("casino") || screen.equals("crash_games")) {
                        screenClass = "casino";
                    } else if (screen.equals("live_casino")) {
                        screenClass = "live_casino";
                    } else if (screen.equals("deposit") || screen.equals("withdraw")) {
                        screenClass = "payments";
                    } else {
                        screenClass = "other";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", screen);
                    bundle.putString("screen_class", screenClass);
                    activity.firebaseAnalytics.logEvent("screen_view", bundle);
                    PageSession session = activity.crashReporter.getValue().session;
                    // Queues the screen name to the reporter session on its common worker thread.
                    session.workers.common.submit(new KeyWriter(session, 9, screen));
                    // Keep the screen on only while a game or live casino is shown.
                    if (!screen.startsWith("game_") && !screen.equals("live_casino")) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                return;
            }
            default:
                super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

}
