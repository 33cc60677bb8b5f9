/*
 * Stand-in for the about page library's AboutElement: one item of the page that
 * AboutPageBuilder makes.
 */
package about.page.widget;

import android.view.Gravity;
import android.view.View;

public class AboutElement {
    String title;
    Integer iconDrawable;
    boolean autoApplyIconTint = true;
    int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    View.OnClickListener onClickListener;

    public AboutElement setTitle(String title) {
        this.title = title;
        return this;
    }

    public AboutElement setIconDrawable(Integer iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    /** Whether the icon takes the text colour. */
    public AboutElement setAutoApplyIconTint(boolean autoApplyIconTint) {
        this.autoApplyIconTint = autoApplyIconTint;
        return this;
    }

    public AboutElement setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AboutElement setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
