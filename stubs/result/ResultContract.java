// Stand-in for the AndroidX activity-result contracts: kind 1 starts an activity for a result,
// kind 3 requests one permission.
package result;

import android.app.Activity;
import android.content.Intent;

public final class ResultContract {
    public final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }

    public void launch(Activity activity, int requestCode, Object input) {
        if (kind == 1) {
            activity.startActivityForResult((Intent) input, requestCode);
        } else {
            activity.requestPermissions(new String[] {(String) input}, requestCode);
        }
    }
}
