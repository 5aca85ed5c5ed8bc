// Stand-in for the crash reporter's log writer: one log line, timed from the session's start.
package m1;

import crash.PageSession;

public final class o_2 implements Runnable {
    private final PageSession session;
    private final long timestamp;
    private final String message;

    // kind 0 is a plain log line, the only kind the app writes
    public o_2(PageSession session, long timestamp, String message, int kind) {
        this.session = session;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public void run() {
        session.write("log +" + timestamp + "ms " + message, null);
    }
}
