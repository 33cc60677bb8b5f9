/*
 * Stand-in for the Support Library's AppCompatDelegate (shrunk name android.support.v7.app.o).
 * It keeps the default night mode; the framework theme this app uses has no night variant, so
 * the mode changes nothing on screen.
 */
package android.support.v7.app;

public class o {
    private static int defaultNightMode = -1;

    /** Sets the default night mode. */
    public static void a(int mode) {
        defaultNightMode = mode;
    }
}
