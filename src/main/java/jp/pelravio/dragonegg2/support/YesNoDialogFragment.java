/*
 * Shows a non-cancelable confirmation dialog with a title, a message and positive and negative
 * buttons. The labels come from the YES_TEXT and NO_TEXT arguments, defaulting to Japanese yes and
 * no. The listeners are set through setOnClickListeners before the dialog is built.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class YesNoDialogFragment extends DialogFragment {
    /**
     * Both listeners are held only in fields, not in the arguments.
     */
    DialogInterface.OnClickListener onYesClickListener;
    DialogInterface.OnClickListener onNoClickListener;
    public static final String YES_TEXT = "YesText";
    public static final String NO_TEXT = "NoText";
    /**
     * Call before showing, since onCreateDialog reads the fields; a null listener leaves its
     * button only closing the dialog.
     */
    public void setOnClickListeners(DialogInterface.OnClickListener onYesClickListener, DialogInterface.OnClickListener onNoClickListener) {
        this.onYesClickListener = onYesClickListener;
        this.onNoClickListener = onNoClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(bundle.getString(DialogManager.TITLE, ""))
                .setMessage(bundle.getString(DialogManager.MESSAGE, ""));
        this.setCancelable(false);

        String yesText =
                bundle.getString(YES_TEXT, "はい");
        String noText =
                bundle.getString(NO_TEXT, "いいえ");

        dialog.setPositiveButton(yesText, onYesClickListener);
        dialog.setNegativeButton(noText, onNoClickListener);

        return dialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the host pauses, like the other dialog fragments here.
        this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
