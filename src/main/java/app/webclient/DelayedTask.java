package app.webclient;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import sl.elephantbet.online.MainActivity;

/** Posted work of MainActivity: 0 hides the splash again once its minimum time is up, 1 ends the
 *  splash fade, 2 is the 8-s safety hide, 3 asks for the notification permission. */
public final class DelayedTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public DelayedTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                activity.splashView.setVisibility(View.GONE);
                return;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
                return;
            default:
                activity.hideSplashScreen();
        }
    }
}
