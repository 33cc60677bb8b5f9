/*
 * Runs AppInfo's background log gathering to completion inside the test, then checks the file
 * passed to its callback and the start of its text.
 */
package me.belvaro.diskinfo.tools.logs;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void gatheredLogsAreWrittenToAFileThatReachesTheCallback() throws Exception {
        // Runs the task's background work on the calling thread, so execute returns with that work
        // done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda store the file it is given.
        File[] ready = new File[1];
        AppInfo.Callback callback = file -> ready[0] = file;

        new AppInfo(app, callback).execute();
        // Drains the main looper so the posted result reaches the callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new File(app.getFilesDir(), "logs/logs.txt"), ready[0]);
        String logs = new String(Files.readAllBytes(ready[0].toPath()));
        assertTrue(logs, logs.startsWith("DiskInfo 1.0\n"));
        // Sections are split by a blank line; the partitions section begins with the listing's
        // header.
        assertTrue(logs, logs.contains("\n\npartitions\nmajor minor"));
    }
}
