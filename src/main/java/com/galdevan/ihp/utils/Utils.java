package com.galdevan.ihp.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class Utils {
    private static KProgressHUD progress;

    /** Shows one progress HUD over the screen of context; hideProgress takes it away. */
    public static void showProgress(Context context) {
        hideProgress();
        progress = new KProgressHUD(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
    }

    public static void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
