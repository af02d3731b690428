/*
 * Checks DataService, a shared instance, against the stub server. It tests which channels the
 * stored user has, and how a channel's videos are stored, paged by creation time and split by
 * watched flag. Each test starts the server first.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;
import tv.huan.weisp.model.Channel;
import tv.huan.weisp.model.Video;
import tv.huan.weisp.service.DataService;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	private ApiServer server;
	private DataService dataService;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		dataService = DataService.getInstance();
	}

	static List<String> ids(List<Video> videos) {
		List<String> ids = new ArrayList<String>();
		for (Video video : videos) {
			ids.add(video.getId());
		}
		return ids;
	}

	private static List<String> range(int from, int to) {
		List<String> ids = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			// range(1, 3) gives v10301, v10302 and v10303.
			ids.add(String.format("v103%02d", i));
		}
		return ids;
	}

	@Test
	public void channelsAreTheUsersInTheServersOrderAndEmptyWithoutAny() throws Exception {
		SettingBean bean = new SettingBean(RuntimeEnvironment.getApplication());
		bean.setUserID("10001");
		List<String> ids = new ArrayList<String>();
		for (Channel channel : dataService.getChannels()) {
			ids.add(channel.getId());
		}
		assertEquals(Arrays.asList("101", "102", "103"), ids);
		assertEquals("focus", dataService.getChannels().get(2).getStyle());

		// The user id is read on each call. An unknown user and a stopped server both give an
		// empty list, not an error.
		bean.setUserID("no-such-user");
		assertTrue(dataService.getChannels().isEmpty());
		bean.setUserID("10001");
		server.stop();
		try {
			assertTrue(dataService.getChannels().isEmpty());
		} finally {
			server.restart();
		}
	}

	@Test
	public void videosAreSyncedThenPagedByDateAndWatchedFlag() {
		List<Video> first = dataService.getVideosByDate("103", 0, 15, "9999");
		assertEquals(range(1, 15), ids(first));
		// The last item's created_at is the cursor for the next page, and "9999" gives the first
		// page.
		List<Video> second = dataService.getVideosByDate("103", 0, 15, first.get(14).getCreated_at());
		assertEquals(range(16, 30), ids(second));
		// Asking for 50 after v10330 gives a list that begins at v10331, so entries 15 to 29 are
		// v10346 to v10360.
		assertEquals(range(46, 60), ids(dataService.getVideosByDate("103", 0, 50, second.get(14).getCreated_at())
				.subList(15, 30)));

		dataService.VideoReaded("103", "v10302");
		// Flag 1 lists only watched videos. With flag 0, v10302 is left out, so index 1 is v10303
		// and index 14 is v10316.
		assertEquals(Arrays.asList("v10302"), ids(dataService.getVideosByDate("103", 1, 15, "9999")));
		List<Video> unwatched = dataService.getVideosByDate("103", 0, 15, "9999");
		assertEquals("v10303", unwatched.get(1).getId());
		assertEquals("v10316", unwatched.get(14).getId());

		// Syncing again keeps what was watched; a new user's store starts empty.
		dataService.SyncVideosByChannelID("103");
		assertEquals(Arrays.asList("v10302"), ids(dataService.getVideosByDate("103", 1, 15, "9999")));
		dataService.DbInit();
		assertTrue(dataService.getVideosByDate("103", 1, 15, "9999").isEmpty());
	}
}
