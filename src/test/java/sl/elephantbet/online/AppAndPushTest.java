package sl.elephantbet.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import components.AppComponents;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import remoteconfig.RemoteConfigComponent;
import reporting.ErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class AppAndPushTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void appStartCreatesChannelStoresDefaultsSubscribesTopicsAndEnablesCrashCollection() {
        NotificationChannel channel = manager.getNotificationChannel(app.getString(R.string.channel_name));
        assertEquals(app.getString(R.string.channel_desc), channel.getDescription());
        String xmlStartUrl = AppComponents.get().provider(RemoteConfigComponent.class)
                .getDefault().getString("start_url");
        assertEquals("https://www.gamesite.example/en/", xmlStartUrl);
        assertEquals(xmlStartUrl, MainActivity.getStartUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("promotions"));
        assertTrue(ErrorReporter.getInstance().session.controller.shouldCollect());
    }

    @Test
    public void pushWithNotificationPayloadPostsNotificationThatOpensMainActivity() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Bonus");
        message.putString("gcm.n.body", "Claim it now");
        message.putString("url", "https://www.gamesite.example/promo");
        receive(message);

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.channel_name), notification.getChannelId());
        assertEquals("Bonus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Claim it now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.gamesite.example/promo", opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("from_push", false));
    }

    @Test
    public void pushWithoutTitlePostsNothingAndDataOnlyPushUsesDataTitleAndBody() {
        Bundle noTitle = new Bundle();
        noTitle.putString("body", "orphan body");
        receive(noTitle);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Bundle dataOnly = new Bundle();
        dataOnly.putString("title", "Data title");
        dataOnly.putString("body", "Data body");
        receive(dataOnly);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Data title", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Data body", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertNull(opened.getStringExtra("url"));
    }

    @Test
    public void pushTapWhileRunningLoadsSanitizedUrlAndIgnoresRejectedOne() {
        TestSupport.online();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        controller.newIntent(new Intent(app, MainActivity.class)
                .putExtra("url", "  https://m.gamesite.example/casino  ").putExtra("from_push", true));
        assertEquals("https://m.gamesite.example/casino", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(TestSupport.log("FirebaseAnalytics").stream()
                .anyMatch(line -> line.startsWith("event push_opened") && line.contains("has_url=1")));

        controller.newIntent(new Intent(app, MainActivity.class)
                .putExtra("url", "http://m.gamesite.example/plain").putExtra("from_push", true));
        assertEquals("https://m.gamesite.example/casino", shadowOf(activity.webView).getLastLoadedUrl());
    }

    private static void receive(Bundle message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message);
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }
}
