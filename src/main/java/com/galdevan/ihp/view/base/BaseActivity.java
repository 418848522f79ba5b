package com.galdevan.ihp.view.base;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

import butterknife.ButterKnife;

/** Binds the subclass's @BindView fields as soon as its layout is set, and shows a progress HUD. */
public abstract class BaseActivity extends AppCompatActivity {
    private KProgressHUD hud;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    public void showHud() {
        if (hud == null) {
            hud = new KProgressHUD(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        hud.show();
    }

    public void hideHud() {
        if (hud != null) {
            hud.dismiss();
        }
    }
}
