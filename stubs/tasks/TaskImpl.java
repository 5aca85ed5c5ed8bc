// Stand-in for the Play services task: a result or a failure, and the listeners that wait for it.
package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class TaskImpl {
    public final Queue listeners = new Queue();
    private boolean complete;
    private Object result;
    private Exception exception;

    public final synchronized boolean isComplete() {
        return complete;
    }

    public final synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public final synchronized Object getResult() {
        // Gives null while the task is incomplete or has failed; the Play services Task throws
        // IllegalStateException or RuntimeExecutionException instead.
        return result;
    }

    public final synchronized Exception getException() {
        return exception;
    }

    public final void setResult(Object value) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            result = value;
            complete = true;
        }
        flush();
    }

    public final void setException(Exception e) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            exception = e;
            complete = true;
        }
        flush();
    }

    /** Runs the queued listeners, in order, once the task is complete. */
    public final void flush() {
        if (!isComplete()) return;
        TaskListener listener;
        while ((listener = listeners.poll()) != null) {
            listener.completed(this);
        }
    }

    public final TaskImpl continueWithTask(Executor executor, Continuation continuation) {
        TaskImpl next = new TaskImpl();
        listeners.enqueue(new TaskListener(executor, continuation, next));
        flush();
        return next;
    }

    public final TaskImpl onSuccessTask(Executor executor, SuccessContinuation continuation) {
        TaskImpl next = new TaskImpl();
        listeners.enqueue(new TaskListener(executor, continuation, next));
        flush();
        return next;
    }

    /** Completes this task as the given one did. */
    final void completeFrom(TaskImpl task) {
        if (task.isSuccessful()) setResult(task.getResult());
        else setException(task.getException());
    }

    public static final class Queue {
        private final ArrayDeque<TaskListener> queue = new ArrayDeque<>();

        public synchronized void enqueue(TaskListener listener) {
            queue.add(listener);
        }

        synchronized TaskListener poll() {
            return queue.poll();
        }
    }

    public interface OnCompleteListener {
        void onComplete(TaskImpl task);
    }

    /** Turns a completed task into the task of the next step. */
    public interface Continuation {
        TaskImpl then(TaskImpl task) throws Exception;
    }

    /** Turns a successful result into the task of the next step; a failure passes on unchanged. */
    public interface SuccessContinuation {
        TaskImpl then(Object result) throws Exception;
    }
}
