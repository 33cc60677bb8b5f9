/*
 * Keeps the application context and one shared item list in static fields, both set up when the
 * application is created.
 */
package me.belvaro.diskinfo;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.items.BaseItem;

public class App extends Application {
    private static Context context;
    private static List<BaseItem> items = null;

    public static Context getContext()
    {
        return context;
    }

    public static List<BaseItem> getItems()
    {
        if (items == null) items = new ArrayList<BaseItem>();

        return items;
    }

    /**
     * Unlike getItems, returns the list without creating it, so it is null only if getItems has
     * never run.
     */
    public static List<BaseItem> peekItems()
    {
        return items;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        App.context = this;

        getItems();
    }
}
