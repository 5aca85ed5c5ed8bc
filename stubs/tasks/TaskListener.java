// Stand-in for the Play services task listeners: a completion listener, or a continuation whose
// outcome completes a result task, each run on its own executor.
package tasks;

import execution.InlineExecutor;

import java.util.concurrent.Executor;

public final class TaskListener {
    private final Executor executor;
    private final TaskImpl.OnCompleteListener onComplete;
    private final TaskImpl.Continuation continuation;
    private final TaskImpl.SuccessContinuation onSuccess;
    private final TaskImpl result;

    private TaskListener(Executor executor, TaskImpl.OnCompleteListener onComplete,
            TaskImpl.Continuation continuation, TaskImpl.SuccessContinuation onSuccess, TaskImpl result) {
        this.executor = executor;
        this.onComplete = onComplete;
        this.continuation = continuation;
        this.onSuccess = onSuccess;
        this.result = result;
    }

    public TaskListener(Executor executor, TaskImpl.OnCompleteListener onComplete) {
        this(executor, onComplete, null, null, null);
    }

    public TaskListener(Executor executor, TaskImpl.SuccessContinuation onSuccess, TaskImpl result) {
        this(executor, null, null, onSuccess, result);
    }

    TaskListener(Executor executor, TaskImpl.Continuation continuation, TaskImpl result) {
        this(executor, null, continuation, null, result);
    }

    void completed(TaskImpl task) {
        executor.execute(() -> {
            if (onComplete != null) {
                onComplete.onComplete(task);
                return;
            }
            // Any unsuccessful task fails the result with that task's exception in this stub,
            // whereas Play services cancels the result when the earlier task was canceled.
            if (onSuccess != null && !task.isSuccessful()) {
                result.setException(task.getException());
                return;
            }
            try {
                TaskImpl next = onSuccess != null ? onSuccess.then(task.getResult()) : continuation.then(task);
                next.listeners.enqueue(new TaskListener(InlineExecutor.INSTANCE, result::completeFrom));
                next.flush();
            } catch (Exception e) {
                result.setException(e);
            }
        });
    }
}
