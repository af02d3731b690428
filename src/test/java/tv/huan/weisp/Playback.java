/*
 * Hooks Robolectric's ShadowMediaPlayer so every player the app creates is recorded, and every
 * address plays for DURATION ms with no preparation delay. install must run before the activity
 * creates its first player, and waitFor then polls the recorded player's source and state.
 */
package tv.huan.weisp;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's part for the players: its MediaPlayer plays every address for a second. */
public class Playback {

	static final int DURATION = 1000;
	/**
	 * The most recently created player, replaced on each create.
	 */
	static ShadowMediaPlayer player;

	static void install() {
		player = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	/** The address the play-list service gives for a segment, such as "X10301", "mp4-0.mp4". */
	static DataSource segment(String youkuId, String file) {
		// Needs the weisp.youku property to hold an address containing /youku/, or substring
		// throws. For example, base/youku/x with X10301 and mp4-0.mp4 gives
		// base/media/X10301/mp4-0.mp4.
		String service = System.getProperty("weisp.youku");
		return DataSource.toDataSource(service.substring(0, service.indexOf("/youku/")) + "/media/" + youkuId + "/" + file);
	}

	/** Waits until the segment is prepared and started, or paused by the app since. */
	static void waitFor(String youkuId, String file) {
		Wait.until(() -> player != null && segment(youkuId, file).equals(player.getDataSource())
				&& (player.getState() == ShadowMediaPlayer.State.STARTED
						|| player.getState() == ShadowMediaPlayer.State.PAUSED));
	}

	/** Lets the segment that plays now run to its end. */
	static void finishSegment() {
		Wait.forMillis(DURATION);
	}
}
