/*
 * Keeps at most one non-cancelable "Please Wait" dialog in a static field; showing a new one
 * closes the old one first, and cancelLoading closes it and forgets it.
 */
package com.lanrivel.evoapp.Util;

import android.app.ProgressDialog;
import android.content.Context;

import com.lanrivel.evoapp.R;

/** The one "Please Wait" dialog shown while a screen loads its data. */
public class ProgressUtils {
    private static ProgressDialog loading;

    public static void showLoadingDialog(Context context) {
        // Without this, a second show would leave the first dialog on screen with nothing left
        // that could dismiss it.
        cancelLoading();
        loading = new ProgressDialog(context, R.style.DialogTheme);
        loading.setMessage("Please Wait.....");
        loading.setCancelable(false);
        loading.show();
    }

    public static void cancelLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second cancel does nothing.
        loading = null;
    }
}
