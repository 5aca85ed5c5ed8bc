/*
 * Handles the update dialog's positive button. Without install permission on API 26 and above, it
 * opens the unknown-sources settings and leaves the dialog up. Otherwise it empties the updates
 * folder and enqueues the APK download in DownloadManager. It then stores the download id on the
 * shared UpdateState and registers a receiver for the completion broadcast. Any failure is
 * reported and passed to the state's failure handler.
 */
package app.webclient;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import compat.ReceiverCompat;

import java.io.File;

import webclient.UpdateState;

import reporting.ErrorReporter;
import sl.elephantbet.online.MainActivity;
import sl.elephantbet.online.R;

/** Update button handler: asks for the install permission if needed, otherwise starts the
 *  DownloadManager download and registers the completion receiver. */
public final class UpdateClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final String url;
    public final UpdateState holder;
    public final boolean keepOpen;

    public UpdateClickListener(UpdateState holder, AlertDialog dialog, String url, boolean keepOpen) {
        this.holder = holder;
        this.url = url;
        this.keepOpen = keepOpen;
        this.dialog = dialog;
    }

    @Override public final void onClick(View view) {
        String s = this.url;
        UpdateState updateHolder = this.holder;
        updateHolder.analytics.logEvent("update_accepted", null);
        MainActivity activity = updateHolder.activity;
        boolean readyToDismiss = true;
        // -1 means no download is queued, so a click while one is running only logs the event and
        // dismisses the dialog unless keepOpen is set.
        if (updateHolder.downloadId == -1L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                Toast.makeText(activity, R.string.allow_install_toast, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                // Leaving the dialog shown lets the same button start the download once permission
                // has been granted in settings.
                readyToDismiss = false;
            } else {
                try {
                    File file = new File(activity.getExternalFilesDir(null), "updates");
                    // Old files are removed so only the new download stays in the folder.
                    // listFiles returns null when the path is not a readable directory, hence the
                    // check.
                    file.mkdirs();
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File file2 : files) {
                            file2.delete();
                        }
                    }

                    File file3 = new File(file, "app-update.apk");
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(s)).setTitle(
                            activity.getString(R.string.update_available)).setDescription(activity.getString(R.string.update_downloading)).setMimeType("application/vnd.android.package-archive").setNotificationVisibility(0).setDestinationUri(Uri.fromFile(file3));
                    DownloadManager downloadManager = activity.getSystemService(DownloadManager.class);
                    if (downloadManager == null) {
                        throw new IllegalStateException("DownloadManager unavailable");
                    }

                    long enqueue = downloadManager.enqueue(request);
                    // Storing the id makes later clicks take the already-queued branch instead of
                    // enqueuing a second download.
                    updateHolder.downloadId = enqueue;
                    Toast.makeText(activity, R.string.update_downloading, Toast.LENGTH_SHORT).show();
                    // The receiver gets the id, manager, target file and URL, and it is registered
                    // on the application context rather than on the activity.
                    ReceiverCompat.registerReceiver(activity.getApplicationContext(), new DownloadCompleteReceiver(enqueue, updateHolder, downloadManager, file3, s), new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                } catch (Exception exception) {
                    // Any exception, including the missing DownloadManager thrown above, is
                    // reported and then handed to onDownloadFailed with the download URL.
                    ErrorReporter.getInstance().report(exception);
                    updateHolder.onDownloadFailed(s);
                }
            }
        }

        if (!this.keepOpen && readyToDismiss) {
            this.dialog.dismiss();
        }
    }

}
