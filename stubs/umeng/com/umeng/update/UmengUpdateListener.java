/*
 * Part of the small replacement for Umeng's update SDK (no registry serves it): see
 * UmengUpdateAgent.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * updateStatus: 0 a newer version (updateInfo says which), 1 none, 2 not on wifi while
	 * only-wifi is set, 3 no answer.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
