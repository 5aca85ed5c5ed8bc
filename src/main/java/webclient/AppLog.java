package webclient;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's diagnostic log: each line goes to logcat and, with the time, to diag.log in the
 *  files dir of appContext. */
public final class AppLog {
    public static final AppLog instance = new AppLog();
    public static Context appContext;

    public synchronized void log(String tag, String message) {
        Log.i("EBDIAG", tag + ": " + message);
        Context context = appContext;
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "diag.log"), true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w("EBDIAG", "diag.log not written", e);
        }
    }
}
