/*
 * The app's start. The app is hosted code and its host is Robolectric: this class does the host's
 * part and no more. It starts the App and the activity named by -Dactivity (ItemListActivity by
 * default, or another registered one, e.g. MountListActivity or ui.AboutActivity) on a screen
 * given by -Dqualifiers, lets the background work finish, prints what the window shows and saves
 * a picture of it as target/<activity>.png. Where Robolectric's stand-ins for the device answer
 * with nothing (StatFs of the mounted paths, the memory figures), it gives them this machine's.
 */
package me.belvaro.diskinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w411dp-h891dp"));
        giveMachineFigures();
        // Background work runs as it is handed over, so it has finished when the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        String name = System.getProperty("activity", "ItemListActivity");
        Class<? extends Activity> type = Class.forName("me.belvaro.diskinfo." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + name + ": " + activity.getTitle()
                + (activity.getActionBar() != null && activity.getActionBar().getSubtitle() != null
                ? " / " + activity.getActionBar().getSubtitle() : ""));
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println("[menu] " + menu.getItem(i).getTitle());
        }
        View window = activity.getWindow().getDecorView();
        printViews(window.findViewById(android.R.id.content));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getTitle()
                    + ": " + shadowOf((AlertDialog) dialog).getMessage());
        }
        savePicture(window, dialog != null && dialog.isShowing() ? dialog : null, name);
    }

    /**
     * A device's StatFs and ActivityManager answer with real figures: this machine's.
     */
    private void giveMachineFigures() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/self/mountinfo"))) {
            String[] fields = line.split(" ");
            File path = new File(fields[4]);
            ShadowStatFs.registerStats(path, (int) (path.getTotalSpace() / 4096),
                    (int) (path.getFreeSpace() / 4096), (int) (path.getUsableSpace() / 4096));
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] fields = line.split("\\s+");
            if (fields[0].equals("MemTotal:")) memory.totalMem = Long.parseLong(fields[1]) * 1024;
            if (fields[0].equals("MemAvailable:")) memory.availMem = Long.parseLong(fields[1]) * 1024;
        }
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Texts as the window shows them; a list prints a line a row.
     */
    private void printViews(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> texts = new ArrayList<String>();
                collectTexts(adapter.getView(i, null, (ListView) view), texts);
                System.out.println("[row] " + String.join(" | ", texts));
            }
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) System.out.println("[text] " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i));
        }
    }

    private void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Draws the window, with an open dialog in its middle, into target/<name>.png.
     */
    private void savePicture(View window, Dialog dialog, String name) throws Exception {
        int width = window.getResources().getDisplayMetrics().widthPixels;
        int height = window.getResources().getDisplayMetrics().heightPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null) {
            View panel = dialog.getWindow().getDecorView();
            panel.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
            canvas.translate((width - panel.getMeasuredWidth()) / 2f, (height - panel.getMeasuredHeight()) / 2f);
            panel.draw(canvas);
        }
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
