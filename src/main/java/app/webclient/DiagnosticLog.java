package app.webclient;

import webclient.AppLog;

/** The web clients' name for the app's diagnostic log. */
public final class DiagnosticLog {
    public static final AppLog INSTANCE = AppLog.instance;

    private DiagnosticLog() {
    }
}
