/*
 * Shows a non-cancelable alert with only the title and message from its arguments, and no buttons.
 * It stays until code removes it, for example through DialogManager.hideFragment, or until the
 * host pauses.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class NoButtonDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must have been set, as DialogManager.setDialogFragmentBase does, or this is
        // null.
        Bundle bundle = getArguments();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(bundle.getString(DialogManager.TITLE, ""))
                .setMessage(bundle.getString(DialogManager.MESSAGE, ""));
        this.setCancelable(false);
        return dialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog is not shown again when the host resumes.
        this.dismiss();
    }
}
