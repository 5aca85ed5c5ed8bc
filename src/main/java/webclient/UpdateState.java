package webclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import app.webclient.UpdateDialogListener;

import com.google.firebase.analytics.FirebaseAnalytics;

import remoteconfig.RemoteConfig;

import sl.elephantbet.online.MainActivity;
import sl.elephantbet.online.R;

/** The update check: offers the version named in remote config when it is above the app's own.
 *  An optional update is offered once per version; a forced one keeps its dialog open. */
public final class UpdateState {
    public MainActivity activity;
    public RemoteConfig config;
    public SharedPreferences prefs;
    public FirebaseAnalytics analytics;
    public long downloadId;
    private AlertDialog dialog;

    public void check() {
        long latest;
        long current;
        try {
            latest = Long.parseLong(config.getString("latest_version_code").trim());
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            return;
        }
        String url = config.getString("update_url").trim();
        boolean force = Boolean.parseBoolean(config.getString("force_update").trim());
        if (latest <= current || url.isEmpty() || (dialog != null && dialog.isShowing())) {
            return;
        }
        if (!force) {
            if (prefs.getLong("offered_version", -1L) == latest) {
                return;
            }
            prefs.edit().putLong("offered_version", latest).apply();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(R.string.update_available);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.update_now),
                (DialogInterface.OnClickListener) null);
        dialog.setCancelable(!force);
        dialog.setOnShowListener(new UpdateDialogListener(this, dialog, url, force));
        dialog.show();
        this.dialog = dialog;
    }

    public void onDownloadFailed(String url) {
        downloadId = -1L;
        Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_LONG).show();
        activity.openExternalUri(Uri.parse(url));
    }
}
