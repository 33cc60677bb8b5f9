/*
 * Packs a list of items into a plain-text send intent. createIntent sets the subject to a fixed
 * prefix plus the app version name, and the body to the output of buildText.
 */
package me.belvaro.diskinfo;

import android.content.Intent;

import java.util.List;

import me.belvaro.diskinfo.tools.logs.AppInfo;
import me.belvaro.diskinfo.items.BaseItem;

public class ShareHelper {
    private List<BaseItem> items;

    public ShareHelper(List<BaseItem> items){
        this.items = items;
    }

    private StringBuilder formatItem(BaseItem item){
        return new StringBuilder().append(item.getSummary()).append("\n");
    }

    private String subject(){
        return "DiskInfo :: " + AppInfo.getVersionName();
    }

    public Intent createIntent(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject());
        intent.putExtra(Intent.EXTRA_TEXT, this.buildText());
        return intent;
    }

    /**
     * Appends each item's summary and a newline, in list order, so an empty list gives an empty
     * body.
     */
    public String buildText(){
        StringBuilder builder = new StringBuilder();
        for (BaseItem item : items){
            builder.append(formatItem(item));
        }
        return builder.toString();
    }
}
