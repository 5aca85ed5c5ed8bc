// Stand-in for the Play services direct executor: runs each command at once, on the caller's thread.
package execution;

import java.util.concurrent.Executor;

public enum InlineExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
