/*
 * Stand-in for the Support Library's Fragment, which the app names by its shrunk name
 * android.support.v4.a.h. It is a framework android.app.Fragment: the framework's lifecycle
 * calls are handed on to the shrunk hooks that the app's fragments override.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {

    /** The activity this fragment is attached to. */
    public final Activity e() {
        return getActivity();
    }

    public final Resources f() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final Bundle b() {
        return getArguments();
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    /** Whether the fragment adds items to the options menu. */
    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** Whether the fragment instance is kept across activity re-creation. */
    public void c(boolean retain) {
        setRetainInstance(retain);
    }

    /** Attach hook. */
    public void a(Activity activity) {
    }

    /** Create hook. */
    public void f(Bundle savedInstanceState) {
    }

    /** Create-view hook; without a view the fragment shows nothing. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** View-created hook. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** Activity-created hook. */
    public void h(Bundle savedInstanceState) {
    }

    /** Save-state hook. */
    public void j(Bundle outState) {
    }

    /** Destroy-view hook. */
    public void q() {
    }

    /** Detach hook. */
    public void t() {
    }

    /** Create-options-menu hook. */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** Option-selected hook; true when the item was handled. */
    public boolean a(MenuItem item) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        h(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        j(outState);
    }

    @Override
    public void onDestroyView() {
        q();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        t();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }
}
