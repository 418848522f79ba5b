/*
 * Shows and hides the soft keyboard through the InputMethodManager system service. Hiding needs a
 * window token, taken from the focused view or from a given EditText. Showing targets a specific
 * view.
 */
package com.galdevan.ihp.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UiUtils {
    /**
     * Only the view's context is used. The keyboard is hidden for whichever view in the activity
     * currently has focus, and nothing happens if none does or that view is not attached to a
     * window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        Context context = view.getContext();

        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null && currentFocus.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        if (view == null || activity == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Below API level 11 the keyboard is toggled with SHOW_FORCED, with focus cleared and
        // restored around it. Later levels ask to show it for the view with SHOW_IMPLICIT.
        if (Build.VERSION.SDK_INT < 11) {
            view.clearFocus();
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            view.requestFocus();
        } else {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showInputMethod(EditText view) {
        // Focus is requested first because the input method shows only for the view that holds
        // input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(Activity activity) {
        final InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (imm == null) {
            return;
        }
        if (activity.getCurrentFocus() != null) {
            // Flag 0 hides unconditionally, unlike the HIDE_NOT_ALWAYS flag used by hideKeyboard.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideInputMethod(Activity activity, EditText editText) {
        final InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (imm == null) {
            return;
        }
        // Uses the EditText's own window token, so it hides without checking which view currently
        // has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
