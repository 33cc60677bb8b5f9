/*
 * Each tap builds a new dialog from the title, changelog and OK string resources, so the listener
 * keeps nothing between taps except the activity it was given as the dialog's context.
 */
package me.belvaro.diskinfo.ui;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.f;

import me.belvaro.diskinfo.R;

/**
 * Shows the changelog in a dialog; the About page's changelog item.
 */
public class ChangelogClickListener implements View.OnClickListener {

    private final Activity activity;

    public ChangelogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new f.a(activity)
                .a(R.string.cl_title)
                .c(R.string.changelog)
                .d(R.string.ok)
                .c();
    }
}
