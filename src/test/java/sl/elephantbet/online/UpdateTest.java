/*
 * Drives MainActivity's in-app update flow under Robolectric, with remote-config values published
 * to the in-process ConfigBackend. Each test publishes values, starts the activity and idles the
 * main looper so the fetch finishes and any update dialog shows, then presses the dialog's
 * positive button. A download is finished by setting the shadow request's status and sending the
 * completion broadcast, and the test checks the intent MainActivity started in answer.
 * AppComponents makes fresh components for each new application, so every test begins with an
 * empty backend and must publish before start().
 */
package sl.elephantbet.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import fetch.ConfigBackend;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// The fetch stand-in reads System.currentTimeMillis(); instrumenting its package puts it on the
// controlled clock, so the fetch interval can pass.
@Config(instrumentedPackages = "fetch")
public class UpdateTest {
    private static final String URL = "https://downloads.example/app.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    private static void publish(Map<String, String> values) {
        ConfigBackend.get().publish(values);
    }

    private static void resumeAfterInterval(ActivityController<MainActivity> controller) {
        // Moves the clock past the fetch interval, and pause then resume makes the activity check
        // again. Idling runs the fetch result on the main thread before the test asserts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3601));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() creates, starts and resumes the activity, and this idle runs the posted fetch
        // completion, so any dialog already exists on return.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private AlertDialog clickUpdate() {
        // The newest dialog is taken as the update dialog; with none shown this throws a
        // NullPointerException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** The system's answer to the app's download: its status, then the completion broadcast. */
    private Intent completeDownload(MainActivity activity, int status) {
        long id = activity.updates.downloadId;
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        // The status goes on the shadow request before the broadcast, so code that reads the
        // download on completion finds it.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next started intent, or gives null if the activity started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        publish(Map.of("latest_version_code", "4", "update_url", URL));
        MainActivity activity = start().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());

        // Without this permission the click opens the settings screen instead, as the permission
        // test shows.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        clickUpdate();
        assertTrue(TestSupport.log("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("event update_accepted")));
        assertFalse(dialog.isShowing());
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(activity.updates.downloadId);
        assertEquals(URL, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/updates/app-update.apk"));

        Intent install = completeDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The id goes back to -1 once the finished download is handled.
        assertEquals(-1L, activity.updates.downloadId);
    }

    @Test
    public void nothingIsOfferedWithoutNewerVersionAndUrl() {
        // Version 3 is not offered while 4 is, so 3 does not count as newer than the installed
        // build.
        publish(Map.of("latest_version_code", "3", "update_url", URL));
        ActivityController<MainActivity> controller = start();
        // A newer version but no URL, fetched after the interval: both are needed for an offer.
        publish(Map.of("latest_version_code", "4"));
        resumeAfterInterval(controller);
        // Two fetches: the one at start and the one after the interval.
        assertEquals(2, TestSupport.log("FirebaseRemoteConfig").stream().filter(l -> l.startsWith("fetch ")).count());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void optionalUpdateWaitsForInstallPermissionAndIsOfferedOncePerVersion() {
        publish(Map.of("latest_version_code", "4", "update_url", URL));
        ActivityController<MainActivity> controller = start();
        AlertDialog dialog = clickUpdate();
        // Without install permission the click shows a toast and opens the unknown-sources setting
        // for this package, leaving the dialog up.
        assertEquals(app.getString(R.string.allow_install_toast), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:sl.elephantbet.online", settings.getDataString());
        assertTrue(dialog.isShowing());

        dialog.cancel();
        resumeAfterInterval(controller);
        // After a cancel, finding the same version again shows no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // A higher version is offered again.
        publish(Map.of("latest_version_code", "5", "update_url", URL));
        resumeAfterInterval(controller);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedUpdateStaysOpenAndFailedDownloadOpensTheUrl() {
        publish(Map.of("latest_version_code", "4", "update_url", URL, "force_update", "true"));
        MainActivity activity = start().get();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AlertDialog dialog = clickUpdate();
        // A forced update keeps its dialog open after the click, and it can't be cancelled.
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // A failed download starts a view intent for the update URL instead of an install.
        Intent browser = completeDownload(activity, DownloadManager.STATUS_FAILED);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }
}
