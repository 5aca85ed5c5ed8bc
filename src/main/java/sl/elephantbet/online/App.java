/*
 * Runs once per process at startup and prepares shared services before any activity starts. It
 * stores the application context for logging and registers a notification channel on API 26 and
 * later. It turns crash-report collection on and applies remote config fetch settings. It then
 * loads remote config defaults from an XML resource and queues subscriptions to two messaging
 * topics. Each step runs in sequence inside onCreate. The asynchronous parts (settings, defaults
 * store, topic listeners) are started but never awaited.
 */
package sl.elephantbet.online;

import compat.NotificationHelper;

import actions.TaskAction;

import webclient.AppLog;

import remoteconfig.ConfigSettings;
import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigComponent;

import scheduling.Scheduler;

import fetch.ConfigContainer;

import tasks.DefaultExecutors;
import tasks.TaskImpl;
import tasks.TaskListener;
import tasks.TaskSource;

import components.AppComponents;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import crash.CollectionArbiter;
import crash.PageSession;

import reporting.ErrorReporter;

import firebase.SettingsLoader;

import execution.InlineExecutor;

import handlers.ValueHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import concurrent.Tasks;

public final class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned first, so every later step and any code reading AppLog.appContext sees the
        // application context rather than null.
        AppLog.appContext = getApplicationContext();
        Context context = AppLog.appContext;
        new File(context.getFilesDir(), "diag.log");
        // Notification channels exist only from API 26; on older devices this block is skipped and
        // notifications post without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationHelper.prepare();
            // PushService builds its notifications with the same channel_name string, so the two
            // must stay in step.
            NotificationChannel notificationChannel = NotificationHelper.createChannel(getString(R.string.channel_name), getString(R.string.channel_desc));
            // getSystemService can return null; then the channel is simply not created and startup
            // continues.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        PageSession session = ErrorReporter.getInstance().session;
        CollectionArbiter collectionArbiter = session.controller;
        // The outer lock keeps the flag changes and the preference write together. initLock,
        // always taken second, guards initTask and initialized. Keep this order to avoid
        // lock-order inversion with other users of the arbiter.
        synchronized (collectionArbiter) {
            collectionArbiter.autoCollect = false;
            collectionArbiter.enabledOverride = Boolean.TRUE;
            SharedPreferences.Editor edit = collectionArbiter.prefs.edit();
            edit.putBoolean("firebase_crashlytics_collection_enabled", true);
            edit.apply();
            synchronized (collectionArbiter.initLock) {
                // When collection is allowed and not yet initialized, resolving initTask with null
                // releases whatever waits on it, and the flag stops a second resolve. When
                // collection is not allowed but was initialized, a fresh unresolved TaskSource
                // replaces it so later waiters block again.
                if (collectionArbiter.shouldCollect()) {
                    if (!collectionArbiter.initialized) {
                        collectionArbiter.initTask.resolve(null);
                        collectionArbiter.initialized = true;
                    }
                } else if (collectionArbiter.initialized) {
                    collectionArbiter.initTask = new TaskSource();
                    collectionArbiter.initialized = false;
                }
            }
        }
        RemoteConfig instance = AppComponents.get().provider(RemoteConfigComponent.class).getDefault();
        ConfigSettings configSettings = new ConfigSettings();
        configSettings.fetchInterval = 3600L;
        // Copies only fetchInterval from the first settings object. SettingsLoader then applies it
        // on the config's executor, and onCreate does not wait, so the defaults below may be
        // stored before the settings take effect.
        ConfigSettings configSettings2 = new ConfigSettings();
        configSettings2.fetchInterval = configSettings.fetchInterval;
        Tasks.call(instance.executor, new SettingsLoader(instance, 1, configSettings2));
        Context context2 = instance.context;
        // Holds key to value strings from the XML. It stays empty when resources are null or
        // parsing fails, and an empty map is still stored below.
        HashMap hashMap = new HashMap();
        try {
            Resources resources = context2.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlPullParser xml = resources.getXml(R.xml.defaults_diag);
                int eventType = xml.getEventType();
                String tag = null;
                String key = null;
                String value = null;
                // XmlPullParser event codes: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT. Trace
                // for entry(key k, value v): start key sets tag, text sets key=k, end key clears
                // tag, start value, text sets value=v, end value, end entry puts (k, v) and clears
                // both.
                while (eventType != 1) {
                    if (eventType == 2) {
                        tag = xml.getName();
                    } else if (eventType == 3) {
                        if (xml.getName().equals("entry")) {
                            // An entry missing either part is dropped with a warning. A repeated
                            // key overwrites, so the later entry wins.
                            if (key == null || value == null) {
                                Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.");
                            } else {
                                hashMap.put(key, value);
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing tag on every end tag means text between elements, after a
                        // closing tag, is ignored.
                        tag = null;
                    } else if (eventType == 4 && tag != null) {
                        // tag kind: 0 = key, 1 = value, -1 = anything else
                        int hashCode = tag.hashCode();
                        int kind;
                        // The hash only narrows the choice; equals decides, so kind is 0 only for
                        // a tag equal to "key" and 1 only for one equal to "value".
                        if (hashCode == 106079) {
                            kind = tag.equals("key") ? 0 : -1;
                        } else if (hashCode == 111972721 && tag.equals("value")) {
                            kind = 1;
                        } else {
                            kind = -1;
                        }
                        if (kind != 0) {
                            if (kind == 1) {
                                value = xml.getText();
                            } else {
                                Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.");
                            }
                        } else {
                            key = xml.getText();
                        }
                    }
                    eventType = xml.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        try {
            ConfigContainer.Builder create = ConfigContainer.newBuilder();
            create.source = new JSONObject(hashMap);
            ConfigContainer defaults = create.build();
            // The stored defaults are followed by ValueHandler(9) on the inline executor; the
            // resulting task is not kept, so failures surface only through that chain.
            instance.configCache.store(defaults).onSuccessTask(InlineExecutor.INSTANCE, new ValueHandler(9));
        } catch (JSONException e2) {
            // When the map cannot become JSON, no defaults are stored and startup continues.
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e2);
            Tasks.forResult(null);
        }
        // Each subscription is queued as a listener on messaging.topicsSubscriberTask, and flush is
        // called right after. The result task of each listener is never read.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        TaskImpl topicsTask = messaging.topicsSubscriberTask;
        TaskAction subscribeAll = new TaskAction(2, "all");
        Scheduler scheduler = DefaultExecutors.DEFAULT;
        TaskImpl task = new TaskImpl();
        TaskListener taskListener = new TaskListener(scheduler, subscribeAll, task);
        topicsTask.listeners.enqueue(taskListener);
        topicsTask.flush();
        // The field is read again, so the second listener lands on whatever task it holds now; the
        // "all" subscription is queued before "promotions".
        TaskImpl topicsTask2 = messaging.topicsSubscriberTask;
        TaskAction subscribePromotions = new TaskAction(2, "promotions");
        TaskImpl task2 = new TaskImpl();
        TaskListener taskListener2 = new TaskListener(scheduler, subscribePromotions, task2);
        topicsTask2.listeners.enqueue(taskListener2);
        topicsTask2.flush();
    }
}
