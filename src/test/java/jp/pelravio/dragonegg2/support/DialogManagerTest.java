/*
 * Shows each dialog fragment through DialogManager on a plain activity and checks the AlertDialog
 * it builds. The listener passed to setDialogFragmentBase receives the fragment and a Bundle it
 * may fill before showing, and the OK label is taken from OK_TEXT there. The main looper is idled
 * after each show, click or hide, so the fragment transaction and click handling have run before
 * the checks.
 */
package jp.pelravio.dragonegg2.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialogs that DialogManager shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicked = new ArrayList<>();

    /**
     * Shared by every test: idles so the fragment transaction commits, then fails unless the
     * dialog is showing with the given title and message.
     */
    private AlertDialog show(DialogFragment fragment, DialogManager.OnShowFragmentListener listener) {
        DialogManager.setDialogFragmentBase(activity, fragment, "Title", "Message", "dialog", listener);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void okDialogShowsGivenButtonTextAndCallsListener() {
        OKDialogFragment fragment = new OKDialogFragment();
        fragment.setOnClickListener((dialog, which) -> clicked.add("ok"));
        // Setting OK_TEXT in the bundle replaces the default OK label.
        AlertDialog dialog = show(fragment, (f, bundle) -> bundle.putString(OKDialogFragment.OK_TEXT, "Retry"));

        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), clicked);
    }

    @Test
    public void defaultButtonTextsAndHide() {
        YesNoDialogFragment yesNo = new YesNoDialogFragment();
        yesNo.setOnClickListeners((d, w) -> clicked.add("yes"), (d, w) -> clicked.add("no"));
        AlertDialog dialog = show(yesNo, null);
        // With no listener the labels are the defaults: はい and いいえ for yes/no, OK for ok. Only the
        // clicked button's listener runs.
        assertEquals("はい", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("いいえ", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no"), clicked);

        OKDialogFragment ok = new OKDialogFragment();
        assertEquals("OK", show(ok, null).getButton(DialogInterface.BUTTON_POSITIVE).getText());

        NoButtonDialogFragment noButton = new NoButtonDialogFragment();
        // This fragment shows no positive button; hideFragment removes it once the looper runs.
        assertFalse(show(noButton, null).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        DialogManager.hideFragment(activity, noButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noButton.isAdded());
    }
}
