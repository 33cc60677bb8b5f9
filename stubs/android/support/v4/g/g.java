/*
 * Stand-in for the Support Library's MenuItemCompat (shrunk name android.support.v4.g.g), on the
 * framework MenuItem.
 */
package android.support.v4.g;

import android.view.ActionProvider;
import android.view.MenuItem;

public class g {
    /** The item's action provider, or null. */
    public static ActionProvider a(MenuItem item) {
        return item.getActionProvider();
    }
}
