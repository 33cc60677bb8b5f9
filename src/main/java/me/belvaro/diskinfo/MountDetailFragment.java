/*
 * Shows the text of one registered detail entry in a single TextView. onCreate looks the entry up
 * in DetailContent.itemRegistry under the "item_id" argument, and onCreateView sets the text only
 * when that lookup found one.
 */
package me.belvaro.diskinfo;

import android.os.Bundle;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belvaro.diskinfo.content.DetailContent;

public class MountDetailFragment extends h
{
    private DetailContent.ItemFormatter detail;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_mount_detail, container, false);

        if (this.detail != null) {
            ((TextView)rootView.findViewById(R.id.mount_detail)).setText(this.detail.text);
        }

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without an item_id argument, or with an id not in the registry, detail stays null and
        // the layout keeps its own text.
        if (getArguments().containsKey("item_id")) {
            this.detail = DetailContent.itemRegistry.get(getArguments().getString("item_id"));
        }
    }
}
