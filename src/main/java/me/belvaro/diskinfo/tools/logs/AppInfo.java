/*
 * Gathers diagnostic text in the background and writes it to logs/logs.txt under the app's files
 * directory. It covers app and build properties, mount tables, block devices, optional crypto and
 * LVM details, and the debug log when enabled. The result is handed to the callback on the main
 * thread. The context and callback are held weakly, so the task does not keep them alive. A
 * cleared context yields a null file, and a cleared callback means no notification.
 */
package me.belvaro.diskinfo.tools.logs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import me.belvaro.diskinfo.App;
import me.belvaro.diskinfo.ShareHelper;
import me.belvaro.diskinfo.util.DebugLog;
import me.belvaro.diskinfo.util.FileUtils;

public class AppInfo extends AsyncTask<String, Integer, File> {
	private WeakReference<Context> contextRef;
	private WeakReference<Callback> callbackRef;

	public interface Callback {
		void onLogsReady(File file);
	}

	public AppInfo(Context context, Callback callback) {
		contextRef = new WeakReference<Context>(context);
		callbackRef = new WeakReference<Callback>(callback);
	}

	private File writeLog(Context context, String input) {
		File logFile = new File(context.getFilesDir(), "logs/logs.txt");
		FileUtils.prepareFile(logFile);
		FileUtils.writeToFile(input, logFile);
		return logFile;
	}

	public static String getDeviceName() {
		// The output keeps its trailing newline, and is empty if the command fails.
		return runCommand("getprop ro.product.name").toString();
	}

	/**
	 * The installed version name, or an empty string when the package lookup fails.
	 */
	public static String getVersionName() {
		try {
			Context context = App.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		try {
			// Only the PRO package name gets the PRO title; anything else, or any error, falls
			// back to the base name.
			if (context.getApplicationContext().getPackageName().equals("me.belvaro.diskinfo.pro")) {
				return "DiskInfo PRO";
			}
		} catch (Exception e) {
			// returning "DiskInfo" below
		}
		return "DiskInfo";
	}

	/**
	 * Returns whatever output was read before any failure. Each line ends with a newline, and a
	 * failure only logs the command.
	 */
	private static StringBuilder runCommand(String command) {
		StringBuilder builder = new StringBuilder();
		try {
			java.lang.Process p = Runtime.getRuntime().exec(command);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = bufferedReader.readLine();
			while (line != null) {
				builder.append(line).append("\n");
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			p.waitFor();
		} catch (Exception ex) {
			Log.d("LogsGatherer", "runS()\n " + command);
		}
		return builder;
	}

	public static String getDeviceInfo() {
		String deviceInfo = "";
		ShareHelper shareHelper;
		try {
			// If building the helper throws, the result is an empty string rather than a partial
			// one.
			shareHelper = new ShareHelper(App.peekItems());
		} catch (Exception e) {
			return deviceInfo;
		}
		deviceInfo = shareHelper.buildText();
		return deviceInfo;
	}

	private String collectLogs(Context context) {
		Log.d("LogsGatherer", "getLogs");

		// Any exception below stops collection, and the text gathered so far is still returned.
		StringBuilder log = new StringBuilder();
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			log.append(getAppName(context) + " " + versionName + "\n");
			log.append(runCommand("getprop ro.build.fingerprint"));
			log.append(" " + getDeviceName());
			log.append(getDeviceInfo());
			log.append("\n\nsd dir: \n").append(Environment.getExternalStorageDirectory().toString());
			log.append("\n\npartitions\n").append(runCommand("cat /proc/partitions"));
			log.append("\n\nmounts\n").append(runCommand("cat /proc/mounts"));
			log.append("\n\nmountinfo\n").append(runCommand("cat /proc/self/mountinfo"));
			log.append("\n\ndf\n").append(runCommand("df"));
			log.append("\n\ndevices\n").append(runCommand("cat /proc/devices"));
			log.append("\n\nblkid\n").append(runCommand("blkid"));
			log.append("\n\nsu blkid\n").append(runCommand("su -c blkid"));
			// Each property value ends with a newline from runCommand, which puts the labelled
			// crypto values on separate lines.
			log.append("\ncrypto.state: " + runCommand("getprop ro.crypto.state"));
			log.append("fs_crypto_blkdev: " + runCommand("getprop ro.crypto.fs_crypto_blkdev"));
			log.append("fs_real_blkdev: " + runCommand("getprop ro.crypto.fs_real_blkdev"));
			if (DebugLog.isEnabled()) {
				log.append("\nLogg\n" + DebugLog.getLog());
			}
			// The LVM listings are added only when this probe exits with status 0.
			Process p = Runtime.getRuntime().exec("[ -d /lvm ]");
			p.waitFor();

			if (p.exitValue() == 0) {
				// /lvm exist
				log.append("\n\nlvs\n");
				log.append(runCommand("su -c /lvm/sbin/lvm lvs"));
				log.append("\n\npvs\n");
				log.append(runCommand("su -c /lvm/sbin/lvm pvs"));
			}
		} catch (IOException | InterruptedException ignored) {
		} catch (Exception e) {
		}

		return log.toString();
	}

	protected File gather(String... params) {
		Context context = contextRef.get();
		// A context that has already been collected yields null instead of a file.
		return context != null ? writeLog(context, collectLogs(context)) : null;
	}

	protected void notifyCallback(File file) {
		super.onPostExecute(file);
		// A callback that has been collected is skipped, so the file is silently dropped.
		if (callbackRef.get() != null) {
			callbackRef.get().onLogsReady(file);
		}
	}

	@Override
	protected File doInBackground(String... params) {
		return gather(params);
	}

	@Override
	protected void onPostExecute(File file) {
		notifyCallback(file);
	}
}
