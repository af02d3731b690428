/*
 * Only stores a reference: setVideos keeps the caller's list itself, and getVideos returns that
 * list, or null before any set.
 */
package tv.huan.weisp;

import java.util.List;

import tv.huan.weisp.model.Video;

/**
 * Carries the video list chosen in MoveListView back to VideoPlayerActivity.
 */
public class VideosPass {
	private List<Video> videos;

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}
}
