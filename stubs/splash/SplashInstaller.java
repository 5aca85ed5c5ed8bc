// Stand-in for the API 31+ splash-screen install: the platform draws the launch theme's splash
// itself, and the app theme is then set as on older versions.
package splash;

import android.app.Activity;

import support.CompatHelper;

public final class SplashInstaller extends CompatHelper {
    public SplashInstaller(Activity activity) {
        super(4, activity);
    }
}
