/*
 * Checks how segment addresses are chosen. VideoPlayManager.getCurPlayUrl picks a clarity and a
 * segment index from a map of clarity to address lists. YukuVideo fetches that map from the stub
 * play-list service and parses it. The first test builds maps by hand with segments(), and the
 * second goes through the stub server for a known video id.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.tools.YukuVideo;

/** Segment addresses: the play-list service's answer and the clarity chosen from it. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

	/**
	 * Builds the map from entries of the form clarity=addr,addr; for example, "mp4=m0,m1" maps mp4
	 * to [m0, m1].
	 */
	private static HashMap<String, List<String>> segments(String... clarityAndUrls) {
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		for (String entry : clarityAndUrls) {
			String[] parts = entry.split("=");
			map.put(parts[0], Arrays.asList(parts[1].split(",")));
		}
		return map;
	}

	@Test
	public void clarityFallsBackFromHd2ToMp4ToFlvAndEndsAfterTheLastSegment() {
		SettingBean bean = new SettingBean(RuntimeEnvironment.getApplication());
		VideoPlayManager manager = new VideoPlayManager(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()));
		// The clarity is changed after the manager is made and still takes effect, so each
		// getCurPlayUrl call reads the saved setting.
		bean.setScaleTVEditor(SettingActivity.typeSuperTV);
		assertEquals("h0", manager.getCurPlayUrl(segments("hd2=h0", "mp4=m0"), 0));
		// With no hd2 the mp4 list is used, and index 1 is its second segment.
		assertEquals("m1", manager.getCurPlayUrl(segments("mp4=m0,m1", "flv=f0"), 1));
		// Index 2 is past mp4's two segments, so the result is null, with no fall back to flv.
		assertNull(manager.getCurPlayUrl(segments("mp4=m0,m1", "flv=f0"), 2));
		bean.setScaleTVEditor(SettingActivity.typeHighTV);
		// High clarity skips hd2 and, with no mp4, takes flv.
		assertEquals("f0", manager.getCurPlayUrl(segments("hd2=h0", "flv=f0"), 0));
		bean.setScaleTVEditor(SettingActivity.typeStandardTV);
		// Standard uses neither hd2 nor mp4, so this map gives nothing.
		assertNull(manager.getCurPlayUrl(segments("hd2=h0", "mp4=m0"), 0));
	}

	@Test
	public void thePlayListServiceGivesEachClaritysSegments() throws Exception {
		ApiServer.start();
		YukuVideo yukuVideo = new YukuVideo();
		String youkuId = Tools.getYouku_id("http://v.youku.com/v_show/id_X10303.html");
		assertEquals("X10303", youkuId);
		// Video 3 has only mp4 and flv in the stub data.
		HashMap<String, List<String>> map = yukuVideo.parseJsonData(yukuVideo.getUrl(youkuId));
		assertEquals(2, map.size());
		assertEquals(Playback.segment("X10303", "mp4-1.mp4"),
				org.robolectric.shadows.util.DataSource.toDataSource(map.get("mp4").get(1)));
		assertEquals(1, map.get("flv").size());

		// Each failure yields null rather than an empty map: an unknown id, an address with no id
		// in it, and an answer without segments.
		assertNull(yukuVideo.getUrl("unknown"));
		assertNull(yukuVideo.getUrl(Tools.getYouku_id("http://example.org/video.mp4")));
		assertNull(yukuVideo.parseJsonData("{\"data\":[]}"));
	}
}
