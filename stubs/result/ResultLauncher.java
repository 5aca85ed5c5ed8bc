// Stand-in for the AndroidX activity-result launcher: launches through its contract and hands
// the answer to its callback.
package result;

import android.app.Activity;
import android.content.Intent;

public final class ResultLauncher {
    private final Activity activity;
    private final ResultContract contract;
    private final Callback callback;
    private final int requestCode;

    public ResultLauncher(Activity activity, ResultContract contract, Callback callback, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public void launch(Object input) {
        // The answer is not dispatched here on its own: deliver must be called with it, while
        // AndroidX's registry hands results to the callback itself.
        contract.launch(activity, requestCode, input);
    }

    public void deliver(Object result) {
        callback.onActivityResult(result);
    }

    public interface Callback {
        void onActivityResult(Object result);
    }

    /** What an activity started for a result answered. */
    public static final class Result {
        public final int resultCode;
        public final Intent data;

        public Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
