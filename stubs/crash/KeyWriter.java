// Stand-in for the crash reporter's key writer: kind 9 records the current screen as a key.
package crash;

public final class KeyWriter implements Runnable {
    private final PageSession session;
    private final int kind;
    private final String value;

    public KeyWriter(PageSession session, int kind, String value) {
        this.session = session;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        session.write("key " + (kind == 9 ? "screen" : "custom_" + kind) + "=" + value, null);
    }
}
