/*
 * Stand-in for the about page library's AboutPageBuilder: builds the about page as a scrolling
 * column of framework views, the image and description on top, then the items and groups in the
 * order they were added.
 */
package about.page.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AboutPageBuilder {
    private final Context context;
    private final LinearLayout page;
    private final int padding;
    private boolean rightToLeft;
    private int image;
    private String description;

    public AboutPageBuilder(Context context) {
        this.context = context;
        this.page = new LinearLayout(context);
        this.page.setOrientation(LinearLayout.VERTICAL);
        this.padding = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    public AboutPageBuilder setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
        return this;
    }

    public AboutPageBuilder setImage(int image) {
        this.image = image;
        return this;
    }

    public AboutPageBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public AboutPageBuilder addItem(AboutElement element) {
        TextView item = new TextView(context);
        item.setText(element.title);
        item.setGravity(element.gravity);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setCompoundDrawablePadding(padding);
        if (element.iconDrawable != null) {
            Drawable icon = context.getDrawable(element.iconDrawable).mutate();
            if (element.autoApplyIconTint) icon.setTint(item.getCurrentTextColor());
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
        if (element.onClickListener != null) item.setOnClickListener(element.onClickListener);
        page.addView(item);
        return this;
    }

    public AboutPageBuilder addGroup(String name) {
        TextView group = new TextView(context);
        group.setText(name);
        group.setTypeface(Typeface.DEFAULT_BOLD);
        group.setPadding(padding, padding, padding, padding / 2);
        page.addView(group);
        return this;
    }

    /** An item that opens the store listing of the package. */
    public AboutPageBuilder addPlayStore(final String packageName) {
        AboutElement store = new AboutElement();
        store.setTitle("Rate us on the store");
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            }
        });
        return addItem(store);
    }

    /** The page, image and description first. */
    public View create() {
        if (description != null) {
            TextView text = new TextView(context);
            text.setText(description);
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding, padding / 2, padding, padding);
            page.addView(text, 0);
        }
        if (image != 0) {
            ImageView picture = new ImageView(context);
            picture.setImageResource(image);
            picture.setPadding(padding, padding, padding, 0);
            page.addView(picture, 0);
        }
        page.setLayoutDirection(rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        return scroll;
    }
}
