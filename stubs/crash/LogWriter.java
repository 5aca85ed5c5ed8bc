// Stand-in for the crash reporter's log writer: one log line, timed from the session's start.
package crash;

public final class LogWriter implements Runnable {
    private final PageSession session;
    private final long timestamp;
    private final String message;

    // kind 0 is a plain log line, the only kind the app writes
    public LogWriter(PageSession session, long timestamp, String message, int kind) {
        this.session = session;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public void run() {
        session.write("log +" + timestamp + "ms " + message, null);
    }
}
