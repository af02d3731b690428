/*
 * Part of the small replacement for Umeng's update SDK (no registry serves it): see
 * UmengUpdateAgent.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String path;

	public UpdateResponse(String version, String path) {
		this.version = version;
		this.path = path;
	}
}
