/*
 * Shows and removes framework fragments through the activity's FragmentManager. The title and
 * message go into an argument Bundle under the TITLE and MESSAGE keys, which the dialog fragments
 * in this package read back in onCreateDialog.
 */
package jp.pelravio.dragonegg2.support;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class DialogManager {
    static final String TITLE = "title";
    static final String MESSAGE = "message";

    public interface OnShowFragmentListener {
        void onShowFragment(Fragment fragment, Bundle bundle);
    }

    public static void setDialogFragmentBase(Activity activity, Fragment fragment, String title, String message, String tagName, OnShowFragmentListener onShowFragmentListener) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        fragment.setArguments(bundle);
        if (onShowFragmentListener != null) {
            // Runs after the arguments are attached but before the transaction, so it can add keys
            // such as OK_TEXT to the same bundle in time for onCreateDialog.
            onShowFragmentListener.onShowFragment(fragment, bundle);
        }
        // tagName labels the fragment in the manager; commit schedules the transaction rather than
        // running it at once.
        activity.getFragmentManager().beginTransaction().add(fragment, tagName).show(fragment).commit();
    }

    public static void hideFragment(Activity activity, Fragment fragment) {
        activity.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
