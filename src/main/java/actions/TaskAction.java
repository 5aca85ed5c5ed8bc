package actions;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskImpl;

import webclient.UpdateState;

/** Kind 1: once remote config is fetched and activated, the update check runs; kind 2: subscribes
 *  the topic on the messaging subscriber. */
public final class TaskAction implements TaskImpl.OnCompleteListener, TaskImpl.SuccessContinuation {
    public final int kind;
    public final Object arg;

    public TaskAction(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onComplete(TaskImpl task) {
        if (task.isSuccessful()) {
            ((UpdateState) arg).check();
        }
    }

    @Override
    public TaskImpl then(Object subscriber) {
        return ((FirebaseMessaging) subscriber).subscribeToTopic((String) arg);
    }
}
