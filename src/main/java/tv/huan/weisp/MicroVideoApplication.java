/*
 * Application.onCreate runs before any activity, so DataService has its context before the first
 * getInstance call.
 */
package tv.huan.weisp;

import android.app.Application;

import tv.huan.weisp.service.DataService;

/**
 * Hands the application context to DataService, which is reached through getInstance() alone.
 */
public class MicroVideoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DataService.setContext(this);
	}
}
