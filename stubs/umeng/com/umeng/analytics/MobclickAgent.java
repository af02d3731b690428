/*
 * Stand-in for Umeng's analytics SDK, an outside analytics service that is not rebuilt here (the
 * served jars lack onError(Context)). It only logs the calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.d(TAG, "onError " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
