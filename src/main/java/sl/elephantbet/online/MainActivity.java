/*
 * Hosts the app's single WebView screen and decides which page it shows. The start URL comes from
 * the intent extra, then saved state, then remote config. Intent and config URLs pass through
 * sanitizeUrl, which keeps only https URLs on one fixed domain and its subdomains.
 * loadUrlOrShowOffline swaps in an offline view when no internet-capable network is active. A
 * splash view stays for at least 1.2 s and is faded out by hideSplashScreen. Each onResume starts
 * a remote config fetch-and-activate chain whose result goes to UpdateState. Fields are public and
 * shared with helper objects built with this activity (view clients, delayed tasks, listeners).
 * Resources are paired across lifecycle calls: the network callback registered in onCreate is
 * removed in onDestroy, and WebViews are paused, resumed and destroyed with the activity.
 */
package sl.elephantbet.online;

import webclient.AppLog;
import app.webclient.CallbackHolder;
import app.webclient.DelayedTask;
import webclient.DownloadHandler;
import webclient.ErrorReporterFactory;
import webclient.LauncherCallback;
import app.webclient.NetworkMonitor;
import webclient.PageChromeClient;
import app.webclient.PageWebViewClient;
import webclient.RetryClickListener;
import webclient.UpdateState;

import splash.SplashInstaller;

import support.CompatHelper;

import remoteconfig.ActivateHandler;
import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigComponent;

import scheduling.Scheduler;

import fetch.ConfigFetchHandler;
import fetch.FetchCallable;

import tasks.DefaultExecutors;
import tasks.TaskImpl;
import tasks.TaskListener;

import components.AppComponents;

import handlers.ValueHandler;

import actions.TaskAction;

import execution.InlineExecutor;

import reporting.ErrorReporter;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import colors.ColorCompat;

import result.ResultContract;
import result.ResultLauncher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import savedstate.SavedStateAdapter;
import savedstate.SavedStateRegistry;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.google.firebase.analytics.FirebaseAnalytics;

import appcompat.BaseActivity;
import appcompat.ContextListener;

import java.util.HashMap;

public final class MainActivity extends BaseActivity {
    public static final int NO_FLAGS;
    public FrameLayout container;
    public ProgressBar progressBar;
    public View offlineView;
    public FrameLayout fullscreenContainer;
    public WebView webView;
    public View splashView;
    public NetworkMonitor networkCallback;
    public FrameLayout root;
    public WebView popupWebView;
    public View popupView;
    public FirebaseAnalytics firebaseAnalytics;
    public UpdateState updates;
    /**
     * Written by loadUrlOrShowOffline when offline and saved by onSaveInstanceState; onCreate
     * reads it back as its second URL choice.
     */
    public String lastUrl;
    public String networkSummary;
    public boolean loadError;
    public boolean permissionRequestPosted;
    public int rendererCrashCount;
    /**
     * Uptime reference for the splash minimum: hideSplashScreen measures elapsed time from here.
     */
    public long lastRendererCrashTime;
    public long lastBackPressTime;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueCallback fileChooserCallback;
    public String screenName;
    /**
     * The reporter is built by the factory only on the first getValue call, such as a failure in
     * openExternalUri.
     */
    public final Lazy<ErrorReporter> crashReporter;
    public final ResultLauncher fileChooserLauncher;
    public final ResultLauncher permissionLauncher;
    public final long startTime;

    static {
        NO_FLAGS = 0;
    }

    public MainActivity() {
        ((SavedStateRegistry) savedStateRegistryController.registry).registerSavedStateProvider("androidx:appcompat", new SavedStateAdapter(this));
        addOnContextAvailableListener(new ContextListener(this));
        ErrorReporterFactory errorReporterFactory = new ErrorReporterFactory();
        crashReporter = LazyKt.lazy(errorReporterFactory);
        // Launchers must be registered during construction, before the activity reaches STARTED;
        // later registration throws in AndroidX.
        fileChooserLauncher = registerForActivityResult(new ResultContract(1), new LauncherCallback(this, 0));
        permissionLauncher = registerForActivityResult(new ResultContract(3), new LauncherCallback(this, 1));
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns true when the host equals one of the listed hosts or matches a listed domain through
     * StringsKt.endsWith. A URI without a host returns false.
     */
    public static final boolean isSocialMediaUri(MainActivity activity, Uri uri) {
        String host = uri.getHost();
        // A null host yields false. Some hosts must match exactly, others by suffix with
        // case-sensitive comparison and no leading dot, so any host ending in a listed domain's
        // characters also matches.
        return (host == null || (!host.equals("wa.me") && !StringsKt.endsWith(host, "whatsapp.com", false) && !StringsKt.endsWith(host, "facebook.com", false) && !StringsKt.endsWith(host, "instagram.com", false) && !host.equals("t.me") && !StringsKt.endsWith(host, "tiktok.com", false) && !host.equals("play.google.com") && !StringsKt.endsWith(host, "youtube.com", false) && !host.equals("youtu.be"))) ? false : true;
    }

    /**
     * Resets loadError before each attempt. With no ConnectivityManager the device counts as
     * online. Otherwise null capabilities (no active network) or missing INTERNET capability means
     * offline. Example: airplane mode stores url in lastUrl and shows the offline view without
     * loading. A null webView makes the online branch a no-op.
     */
    public final void loadUrlOrShowOffline(String url) {
        this.loadError = false;
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        boolean online = true;
        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            online = networkCapabilities == null ? false : networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        if (!online) {
            this.lastUrl = url;
            setOfflineVisible(true);
        } else {
            setOfflineVisible(false);
            WebView webView = this.webView;
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    public final void openExternalUri(Uri uri) {
        try {
            Intent intent;
            if (Intrinsics.areEqual(uri.getScheme(), "intent")) {
                // Flag 1 is Intent.URI_INTENT_SCHEME. Adding BROWSABLE and clearing component and
                // selector limits the parsed intent to activities that accept browsable implicit
                // intents, not a component named in the URI.
                intent = Intent.parseUri(uri.toString(), 1);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent("android.intent.action.VIEW", uri);
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only intent-scheme URIs carry this extra. The fallback is loaded in the main
                // WebView only if sanitizeUrl accepts it; otherwise nothing happens.
                String stringExtra = sanitizeUrl(intent.getStringExtra("browser_fallback_url"));
                if (stringExtra != null) {
                    WebView webView = this.webView;
                    if (webView != null) {
                        webView.loadUrl(stringExtra);
                    }
                }
            }
        } catch (Exception e2) {
            // Parse errors and any other exception are reported rather than thrown, so callers
            // never see a failure.
            this.crashReporter.getValue().report(e2);
        }
    }

    public final void setOfflineVisible(boolean z) {
        View view = this.offlineView;
        // 0 is View.VISIBLE and 8 is View.GONE. Showing the offline view also starts the splash
        // hide, so it is not left covered.
        view.setVisibility(z ? 0 : 8);
        if (z) {
            hideSplashScreen();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new SplashInstaller(this) : new CompatHelper(4, this)).install();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        UpdateState updateState = new UpdateState();
        updateState.activity = this;
        RemoteConfig configInstance = AppComponents.get().provider(RemoteConfigComponent.class).getDefault();
        updateState.config = configInstance;
        updateState.prefs = getSharedPreferences("updates", 0);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        updateState.analytics = firebaseAnalytics;
        // Set before the state object is published to the field, so readers never see a partly
        // filled UpdateState.
        updateState.downloadId = -1L;
        this.updates = updateState;
        this.root = (FrameLayout) findViewById(R.id.root);
        this.splashView = findViewById(R.id.splash_view);
        ((TextView) findViewById(R.id.splash_version)).setText("Version 1.0.2 (3)");
        this.root.setBackgroundColor(ColorCompat.getColor(this, R.color.brand_red));
        // Runs 8000 ms later on the main thread through the root view's handler.
        this.root.postDelayed(new DelayedTask(this, 2), 8000L);
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        if (connectivityManager != null) {
            NetworkMonitor networkMonitor = new NetworkMonitor(this);
            try {
                // Registration can throw. The field is set only after success, so onDestroy
                // unregisters only a monitor that was actually registered.
                connectivityManager.registerDefaultNetworkCallback(networkMonitor);
                this.networkCallback = networkMonitor;
            } catch (Exception e) {
                // network monitoring is optional
            }
        }
        // These lookups must precede createWebView, which adds the WebView to container and would
        // fail on a null field.
        this.container = (FrameLayout) findViewById(R.id.container);
        this.progressBar = (ProgressBar) findViewById(R.id.loading);
        this.offlineView = findViewById(R.id.offline);
        this.fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_container);
        ((Button) findViewById(R.id.retry)).setOnClickListener(new RetryClickListener(this, 1));
        getOnBackPressedDispatcher().addCallback(this, new CallbackHolder(this));
        createWebView();
        Intent intent = getIntent();
        String sanitizeUrl = sanitizeUrl(intent != null ? intent.getStringExtra("url") : null);
        Intent intent2 = getIntent();
        // A push open is recognised either by the extra PushService sets or by the
        // google.message_id key that system-delivered push taps carry. has_url records 1 or 0
        // depending on whether the URL survived sanitizing.
        if (intent2 != null && (intent2.getBooleanExtra("from_push", false) || (intent2.getExtras() != null && intent2.getExtras().containsKey("google.message_id")))) {
            FirebaseAnalytics firebaseAnalytics2 = this.firebaseAnalytics;
            Bundle bundle = new Bundle();
            bundle.putLong("has_url", sanitizeUrl != null ? 1L : 0L);
            firebaseAnalytics2.logEvent("push_opened", bundle);
        }
        // Precedence: sanitized intent URL, then the saved last_url (not re-sanitized), then
        // getStartUrl. Example: a push URL on another domain becomes null, so the saved or start
        // URL loads instead.
        if (sanitizeUrl == null) {
            sanitizeUrl = savedInstanceState == null ? null : savedInstanceState.getString("last_url");
            if (sanitizeUrl == null) {
                sanitizeUrl = getStartUrl();
            }
        }
        loadUrlOrShowOffline(sanitizeUrl);
    }

    @Override
    public final void onDestroy() {
        // The network callback is unregistered and the WebViews destroyed before super.onDestroy.
        NetworkMonitor networkMonitor = this.networkCallback;
        if (networkMonitor != null) {
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkMonitor);
            }
        }
        destroyMainWebView();
        destroyPopupWebView();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String sanitizeUrl = sanitizeUrl(intent.getStringExtra("url"));
        if (intent.getBooleanExtra("from_push", false) || (intent.getExtras() != null && intent.getExtras().containsKey("google.message_id"))) {
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            Bundle bundle = new Bundle();
            bundle.putLong("has_url", sanitizeUrl != null ? 1L : 0L);
            firebaseAnalytics.logEvent("push_opened", bundle);
        }
        // Unlike onCreate, there is no fallback: a missing or rejected URL leaves the current page
        // as it is.
        if (sanitizeUrl != null) {
            loadUrlOrShowOffline(sanitizeUrl);
        }
    }

    @Override
    public final void onPause() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
        // Cookies are written to storage while pausing, so a session survives if the process is
        // killed in the background.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
        UpdateState updateState = this.updates;
        RemoteConfig remoteConfig = updateState.config;
        ConfigFetchHandler configFetchHandler = remoteConfig.fetchHandler;
        // The stored minimum fetch interval, or the default when none is stored, is passed to
        // FetchCallable with the headers. The chain starts only after fetchedConfigsCache.get()
        // completes.
        long j = configFetchHandler.frcMetadata.frcMetadata.getLong("minimum_fetch_interval_in_seconds", ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
        // Copied so adding the fetch-type header does not alter the handler's shared
        // customHttpHeaders map.
        HashMap map = new HashMap(configFetchHandler.customHttpHeaders);
        map.put("X-Firebase-RC-Fetch-Type", "BASE/1");
        TaskImpl task = configFetchHandler.fetchedConfigsCache.get().continueWithTask(configFetchHandler.executor, new FetchCallable(configFetchHandler, j, map));
        ValueHandler valueHandler = new ValueHandler(10);
        // After ValueHandler(10), activation runs on the config's executor. The TaskAction
        // listener then hands the outcome to updateState. Every resume starts a new chain.
        TaskImpl activateTask = task.onSuccessTask(InlineExecutor.INSTANCE, valueHandler).onSuccessTask(remoteConfig.executor, new ActivateHandler(remoteConfig));
        TaskAction taskAction = new TaskAction(1, updateState);
        Scheduler scheduler = DefaultExecutors.DEFAULT;
        TaskListener taskListener = new TaskListener(scheduler, taskAction);
        activateTask.listeners.enqueue(taskListener);
        activateTask.flush();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String str = this.lastUrl;
        if (str != null) {
            outState.putString("last_url", str);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Logged after super.onStart, while onStop logs before super.onStop, so both entries fall
        // inside the visible period.
        AppLog.instance.log("app", "foreground");
    }

    @Override
    public final void onStop() {
        AppLog.instance.log("app", "background");
        super.onStop();
    }

    public final void destroyPopupWebView() {
        // Each step checks for null first, so with no popup only the two null assignments run.
        if (this.popupView != null) {
            this.root.removeView(this.popupView);
        }
        if (this.popupWebView != null) {
            this.popupWebView.stopLoading();
            this.popupWebView.destroy();
        }
        this.popupWebView = null;
        this.popupView = null;
    }

    public final void configureWebView(WebView wv) {
        // -1 is MATCH_PARENT for both sizes, and overscroll mode 2 is OVER_SCROLL_NEVER.
        wv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        wv.setBackgroundColor(ColorCompat.getColor(this, R.color.brand_black));
        wv.setOverScrollMode(2);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Together with automatic window opening, this lets pages open new windows through the
        // chrome client, which uses popupWebView and popupView.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends an app marker to the default user agent, so served pages can tell requests come
        // from this app.
        settings.setUserAgentString(settings.getUserAgentString() + " EBOnlineApp/1.0.2");
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(wv, true);
        // A static, process-wide setting, so it also applies to popup WebViews.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    public final void createWebView() {
        WebView view = new WebView(this);
        configureWebView(view);
        view.setWebViewClient(new PageWebViewClient(this, 0));
        view.setWebChromeClient(new PageChromeClient(this, 0));
        view.setDownloadListener(new DownloadHandler(this, 0));
        this.container.addView(view);
        this.webView = view;
    }

    /**
     * The view is detached and its chrome client cleared before destroy, so no callbacks reach
     * this activity from a destroyed WebView.
     */
    public final void destroyMainWebView() {
        if (this.webView != null) {
            this.container.removeView(this.webView);
            this.webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.destroy();
        }
        this.webView = null;
    }

    public final void hideCustomView() {
        this.fullscreenContainer.removeAllViews();
        this.fullscreenContainer.setVisibility(View.GONE);
        this.customView = null;
        WebChromeClient.CustomViewCallback callback = this.customViewCallback;
        if (callback != null) {
            // Tells the WebView that fullscreen playback ended; the callback is then dropped so it
            // is not invoked twice.
            callback.onCustomViewHidden();
        }
        this.customViewCallback = null;
    }

    public final void hideSplashScreen() {
        if (this.splashView.getVisibility() != View.VISIBLE) {
            return;
        }
        // keep the splash visible for at least 1.2 s after start
        long j = 1200 - (SystemClock.uptimeMillis() - this.startTime);
        // Example: a call 500 ms after start gives j = 700, so the hide is reposted to run 700 ms
        // later. Once 1200 ms have passed, the background turns black and the splash fades over
        // 250 ms, then DelayedTask(this, 1) runs. Each repost rechecks visibility first.
        if (j > 0) {
            this.root.postDelayed(new DelayedTask(this, 0), j);
            return;
        }
        this.root.setBackgroundColor(ColorCompat.getColor(this, R.color.brand_black));
        this.splashView.animate().alpha(0.0f).setDuration(250L).withEndAction(new DelayedTask(this, 1)).start();
    }

    public static String hostAndPath(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            host = "";
        }
        String path = uri.getPath();
        if (path == null) {
            path = "";
        }
        return host + path;
    }

    public static final void logConsoleMessage(MainActivity activity, String tag, ConsoleMessage consoleMessage) {
        String text = consoleMessage.message();
        if (text == null) {
            return;
        }
        // Messages with the 9-character diagnostic prefix are logged under tag with the prefix
        // removed. Others are logged only at ERROR or WARNING, under tag plus -console, as "LEVEL
        // text @host/path:line".
        if (text.startsWith("[EBDIAG] ")) {
            AppLog.instance.log(tag, text.startsWith("[EBDIAG] ") ? text.substring(9) : text);
        } else if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR && consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.WARNING) {
        } else {
            AppLog.instance.log(tag + "-console", consoleMessage.messageLevel() + " " + text + " @" + hostAndPath(consoleMessage.sourceId()) + ":" + consoleMessage.lineNumber());
        }
    }

    /**
     * Trims the input and returns null unless the scheme is https and the host equals the fixed
     * domain or ends with a dot plus that domain. Example: an http URL, or a host that merely ends
     * in the domain's letters without the dot, gives null. The returned string is the trimmed,
     * parsed URI.
     */
    public static String sanitizeUrl(String url) {
        if (url == null || StringsKt.isBlank(url)) {
            return null;
        }
        Uri uri = Uri.parse(StringsKt.trim(url).toString());
        String host = uri.getHost();
        if (host == null || !Intrinsics.areEqual(uri.getScheme(), "https")) {
            return null;
        }
        if (!host.equals("gamesite.example")) {
            if (!StringsKt.endsWith(host, ".gamesite.example", false)) {
                return null;
            }
        }
        return uri.toString();
    }

    public static String getStartUrl() {
        // The config value passes through sanitizeUrl like any other URL; a missing or rejected
        // value falls back to the built-in start page.
        String urlStringValue = AppComponents.get().provider(RemoteConfigComponent.class).getDefault().getString("start_url");
        String sanitized = sanitizeUrl(urlStringValue);
        return sanitized != null ? sanitized : "https://www.gamesite.example/en/";
    }
}
