package app.webclient;

import android.content.DialogInterface;

import g.f_2;

import webclient.UpdateState;

/** Sets the click listener on the update dialog's button once the dialog is shown. */
public final class UpdateDialogListener implements DialogInterface.OnShowListener {
    public final String url;
    public final UpdateState update;
    public final f_2 dialog;
    public final boolean keepOpen;

    public UpdateDialogListener(UpdateState update, f_2 dialog, String url, boolean keepOpen) {
        this.dialog = dialog;
        this.update = update;
        this.url = url;
        this.keepOpen = keepOpen;
    }

    @Override public final void onShow(DialogInterface dialogInterface) {
        f_2 dlg = this.dialog;
        dlg.o.g.setOnClickListener(new UpdateClickListener(update, dlg, url, keepOpen));
    }
}
