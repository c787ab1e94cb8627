/*
 * Shows a non-cancelable alert with a title, a message and one positive button. The button label
 * comes from the OK_TEXT argument and defaults to "OK", and a click goes to the listener set
 * before the dialog is built.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class OKDialogFragment extends DialogFragment {
    /**
     * Held only in this field, not in the arguments; when null, the button just closes the dialog.
     */
    DialogInterface.OnClickListener onClickListener;
    public static final String OK_TEXT = "OKText";
    /**
     * Must be called before onCreateDialog runs, because the listener is read there.
     */
    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(bundle.getString(DialogManager.TITLE, ""))
                .setMessage(bundle.getString(DialogManager.MESSAGE, ""));
        this.setCancelable(false);

        String okText =
                bundle.getString(OK_TEXT, "OK");

        dialog.setPositiveButton(okText, onClickListener);

        return dialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the host pauses, like the other dialog fragments here.
        this.dismiss();
    }
}
