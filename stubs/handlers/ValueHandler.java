// Stand-in for a library continuation that drops the value it is given and completes with null.
package handlers;

import concurrent.Tasks;

import tasks.TaskImpl;

public final class ValueHandler implements TaskImpl.SuccessContinuation {
    // the kind names the library step this stands for; every kind drops its value alike
    public ValueHandler(int kind) {
    }

    @Override
    public TaskImpl then(Object result) {
        return Tasks.forResult(null);
    }
}
