/*
 * Presents the pro feature list in a fragment under a toolbar, with a view handler and a menu
 * action that both start the upgrade flow through ProUpgrader. The fragment is added only on first
 * creation, so a re-created activity keeps the one already restored.
 */
package me.belvaro.diskinfo;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.belvaro.diskinfo.util.ProUpgrader;

public class ProFeaturesActivity extends android.support.v7.app.c {

    /**
     * Up is enabled only when the layout provides a toolbar.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            a(toolbar);

            android.support.v7.app.a ab = f();
            if (ab != null) ab.a(true);
        }
    }

    /**
     * The View parameter is ignored; this starts the same flow as the get_pro menu action.
     */
    public void getPro(View v)
    {
        ProUpgrader.launch(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_features);
        setupToolbar();

        if (savedInstanceState == null) {
            e().a()
                    .a(R.id.container, new ProFeaturesFragment())
                    .b();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pro_features, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.get_pro)
        {
            ProUpgrader.launch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment showing the list of pro features.
     */
    public static class ProFeaturesFragment extends h {

        @Override
        public View a(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pro_features, container, false);

            // Before Lollipop, the button's background is set to the accent color in code. The
            // check on e() skips this when it returns null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e() != null)
            {
                final Button button = (Button) rootView.findViewById(R.id.button);
                if (button != null) button.setBackgroundColor(f().getColor(R.color.colorAccent));
            }

            return rootView;
        }
    }
}
