package com.tencent.tws.assistant.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the host ROM's action bar, shown through the platform's ActionBar: a custom view
 * holds the home icon and the close button.
 */
public class ActionBar {
    private final android.app.ActionBar bar;
    private final ImageView homeView;
    private final Button closeView;

    public ActionBar(Activity activity) {
        bar = activity.getActionBar();
        LinearLayout custom = new LinearLayout(bar.getThemedContext());
        custom.setGravity(Gravity.CENTER_VERTICAL);
        homeView = new ImageView(bar.getThemedContext());
        homeView.setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
        closeView = new Button(bar.getThemedContext());
        closeView.setVisibility(View.GONE);
        custom.addView(homeView);
        custom.addView(closeView);
        bar.setCustomView(custom, new android.app.ActionBar.LayoutParams(Gravity.END));
        bar.setDisplayShowCustomEnabled(true);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public View getActionBarHome() {
        return homeView;
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    /** The close button; the ROM kit's flag for how it is drawn has no use here. */
    public View getCloseView(boolean flag) {
        return closeView;
    }

    public void hide() {
        bar.hide();
    }
}
