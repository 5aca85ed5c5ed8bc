// Stand-in for the crash reporter, whose server can't be had: reports go to logcat while
// collection is on.
package reporting;

import android.content.Context;

import components.AppComponents;

import crash.CollectionArbiter;
import crash.PageSession;

public final class ErrorReporter {
    public final PageSession session;

    public ErrorReporter(Context context) {
        session = new PageSession(new CollectionArbiter(context));
    }

    public static ErrorReporter getInstance() {
        return AppComponents.get().provider(ErrorReporter.class);
    }

    public void report(Throwable throwable) {
        session.workers.common.submit(() -> session.write("non-fatal " + throwable, throwable));
    }
}
