/*
 * Stand-in for the Support Library's AppCompatActivity (shrunk name android.support.v7.app.c), on
 * the framework Activity and its action bar. The Up item reaches i(), as onSupportNavigateUp.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.a.i;
import android.support.v7.widget.Toolbar;

public class c extends i {

    /** Takes the toolbar as this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the window has none. */
    public a f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    /** Up was chosen; true when it was handled. */
    public boolean i() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return i();
    }
}
