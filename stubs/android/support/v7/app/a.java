/*
 * Stand-in for the Support Library's ActionBar (shrunk name android.support.v7.app.a), a front
 * for the framework's android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the Up arrow. */
    public void a(boolean showUp) {
        bar.setDisplayHomeAsUpEnabled(showUp);
    }

    public void a(int title) {
        bar.setTitle(title);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** Sets the subtitle. */
    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }
}
