/*
 * Stand-in for the Support Library's ShareActionProvider, on the framework's ActionProvider:
 * choosing the menu item opens the system's share chooser for the intent that was set. (The
 * framework's own ShareActionProvider needs a package monitor that Robolectric, the app's host,
 * does not serve.) The listener interface keeps the library's shrunk name a.
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

public class ShareActionProvider extends ActionProvider {

    public interface a {
        /** A share target is about to be chosen; true when the listener handled it. */
        boolean a(ShareActionProvider source, Intent intent);
    }

    private final Context context;
    private Intent shareIntent;
    private a listener;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    public void setOnShareTargetSelectedListener(a listener) {
        this.listener = listener;
    }

    /** No view of its own: the item shows as a plain action. */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (shareIntent == null) return false;
        if (listener == null || !listener.a(this, shareIntent)) {
            context.startActivity(Intent.createChooser(shareIntent, null));
        }
        return true;
    }
}
