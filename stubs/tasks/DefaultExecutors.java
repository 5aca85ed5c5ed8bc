// Stand-in for the Play services task executors: the default one runs on the main thread.
package tasks;

import scheduling.Scheduler;

public final class DefaultExecutors {
    public static final Scheduler DEFAULT = new Scheduler();

    private DefaultExecutors() {
    }
}
