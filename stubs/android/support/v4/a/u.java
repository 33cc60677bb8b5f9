/*
 * Stand-in for the Support Library's ListFragment (shrunk name android.support.v4.a.u): a
 * fragment whose view is a framework ListView. An adapter set before the view exists is handed
 * to the list when the view is made. The list is kept in a field, because a fragment declared in
 * a layout gives its root view the fragment's id.
 */
package android.support.v4.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class u extends h {
    private ListView list;
    private ListAdapter adapter;

    /** The list view, or null while the fragment has no view. */
    public ListView Z() {
        return list;
    }

    public ListAdapter aa() {
        return adapter;
    }

    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) list.setAdapter(adapter);
    }

    /** Row-click hook. */
    public void a(ListView listView, View view, int position, long id) {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(e());
        list.setId(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                a((ListView) parent, view, position, id);
            }
        });
        if (adapter != null) list.setAdapter(adapter);
        return list;
    }

    @Override
    public void q() {
        super.q();
        list = null;
    }
}
