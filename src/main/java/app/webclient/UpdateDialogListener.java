/*
 * Attaches the update click handler to the dialog's positive button once the dialog is shown,
 * since getButton only returns it after show. Replacing its listener stops the dialog from closing
 * on its own, which leaves dismissal to the handler's keepOpen and permission rules.
 */
package app.webclient;

import android.app.AlertDialog;
import android.content.DialogInterface;

import webclient.UpdateState;

/** Sets the click listener on the update dialog's button once the dialog is shown. */
public final class UpdateDialogListener implements DialogInterface.OnShowListener {
    public final String url;
    public final UpdateState update;
    public final AlertDialog dialog;
    public final boolean keepOpen;

    public UpdateDialogListener(UpdateState update, AlertDialog dialog, String url, boolean keepOpen) {
        this.dialog = dialog;
        this.update = update;
        this.url = url;
        this.keepOpen = keepOpen;
    }

    @Override public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new UpdateClickListener(update, dialog, url, keepOpen));
    }
}
