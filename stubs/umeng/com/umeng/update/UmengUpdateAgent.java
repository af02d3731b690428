/*
 * Small replacement for Umeng's update SDK, which no registry serves. update() asks the address in
 * the system property umeng.update for the newest version ({"version", "version_code", "path"}),
 * compares it with this app's versionCode and answers the listener on the main thread;
 * startDownload() fetches the new package into the cache folder.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/**
	 * The replacement has no dialog of its own: the answer always goes to the listener.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final Context app = context.getApplicationContext();
		final boolean onlyWifi = updateOnlyWifi;
		new Thread() {
			public void run() {
				int status;
				UpdateResponse response = null;
				NetworkInfo info = ((ConnectivityManager) app
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (onlyWifi && (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)) {
					status = 2;
				} else {
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						copy(new URL(System.getProperty("umeng.update",
								"http://au.umeng.com/api/check_app_update")).openStream(), out);
						JSONObject json = new JSONObject(out.toString("UTF-8"));
						int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
						if (json.getInt("version_code") > versionCode) {
							status = 0;
							response = new UpdateResponse(json.getString("version"), json.getString("path"));
						} else {
							status = 1;
						}
					} catch (Exception e) {
						Log.e(TAG, "no answer: " + e);
						status = 3;
					}
				}
				final int updateStatus = status;
				final UpdateResponse updateInfo = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(updateStatus, updateInfo);
						}
					}
				});
			}
		}.start();
	}

	public static void startDownload(Context context, final UpdateResponse updateInfo) {
		final File file = new File(context.getCacheDir(),
				updateInfo.path.substring(updateInfo.path.lastIndexOf('/') + 1));
		new Thread() {
			public void run() {
				try {
					copy(new URL(updateInfo.path).openStream(), new FileOutputStream(file));
					Log.d(TAG, "downloaded " + file);
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + e);
				}
			}
		}.start();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
