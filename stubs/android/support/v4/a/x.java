/*
 * Stand-in for the Support Library's NavUtils (shrunk name android.support.v4.a.x), on the
 * framework Activity.
 */
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;

public class x {
    /** Navigates up from the activity to the one the intent names. */
    public static void b(Activity activity, Intent upIntent) {
        activity.navigateUpTo(upIntent);
    }
}
