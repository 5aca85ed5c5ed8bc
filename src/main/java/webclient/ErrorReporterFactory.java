package webclient;

import kotlin.jvm.functions.Function0;

import reporting.ErrorReporter;

/** Makes the crash reporter for MainActivity's lazy holder. */
public final class ErrorReporterFactory implements Function0<ErrorReporter> {
    @Override
    public ErrorReporter invoke() {
        return ErrorReporter.getInstance();
    }
}
