// Stand-in for the crash reporter's session: its start time, keys and worker; what it records
// goes to logcat while collection is on.
package crash;

import android.util.Log;

public final class PageSession {
    public final CollectionArbiter controller;
    public final long startTime = System.currentTimeMillis();
    public final Workers workers = new Workers();

    public PageSession(CollectionArbiter controller) {
        this.controller = controller;
    }

    public void write(String line, Throwable throwable) {
        if (controller.shouldCollect()) {
            Log.i("FirebaseCrashlytics", line, throwable);
        }
    }

    public static final class Workers {
        public final Worker common = new Worker();
    }

    /** Runs the session's work one piece at a time. */
    public static final class Worker {
        public synchronized void submit(Runnable work) {
            work.run();
        }
    }
}
