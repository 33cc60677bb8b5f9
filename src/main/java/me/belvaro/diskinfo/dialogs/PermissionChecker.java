package me.belvaro.diskinfo.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.afollestad.materialdialogs.f;

import me.belvaro.diskinfo.R;

/**
 * The startup dialog of the disk list: on Android versions that ask for permissions at run time,
 * it says why the app reads storage, and its button asks for that permission.
 */
public class PermissionChecker {

    private static final int REQUEST_CODE = 1;

    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * True while the storage read permission is missing on Android 6 or later.
     */
    public boolean isNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public f buildDialog() {
        return new f.a(activity)
                .a(R.string.permission_title)
                .c(R.string.permission_message)
                .d(R.string.ok)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
                    }
                })
                .b();
    }
}
