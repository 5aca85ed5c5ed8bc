// Stand-in for the AppCompat alert dialog: `o.g` is its positive button once the dialog is made.
package g;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public final class f_2 extends AlertDialog {
    public final Buttons o = new Buttons();

    public f_2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        o.g = getButton(BUTTON_POSITIVE);
    }

    public static final class Buttons {
        public Button g;
    }
}
