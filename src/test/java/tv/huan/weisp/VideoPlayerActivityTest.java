package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;
import tv.huan.weisp.model.Video;
import tv.huan.weisp.service.DataService;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Before
	public void setUp() throws Exception {
		ApiServer.start();
		Playback.install();
	}

	/** Opens the player the way the main screen's tile does. */
	static VideoPlayerActivity playFromTile(int tile) {
		MainActivity main = MainActivityTest.load();
		main.findViewById(tile).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	static void key(VideoPlayerActivity player, int keyCode) {
		player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static String shown(VideoPlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * A pop-up slides from 80 px below its place to (screen height - 50) px above it, and back:
	 * it has to rest wholly on screen after the first slide and wholly below it after the second.
	 */
	private static void assertPlacedForItsSlides(VideoPlayerActivity player, int id) {
		// Lets the pop-up that was just made visible be laid out.
		Wait.forMillis(100);
		View pop = player.findViewById(id);
		int[] at = new int[2];
		pop.getLocationInWindow(at);
		int height = player.getWindowManager().getDefaultDisplay().getHeight();
		assertTrue(at[1] - (height - 50) >= 0);
		assertTrue(at[1] + pop.getHeight() <= height);
		assertTrue(at[1] + 80 >= height);
	}

	@Test
	public void firstUnwatchedVideoPlaysItsSegmentsAtTheSavedClarityAndIsMarkedWatched() {
		MainActivity main = MainActivityTest.load();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("checkUpdateStatus", "1").putExtra("version_code", "1")).setup();
		settings.get().findViewById(R.id.include_highTV).findViewById(R.id.checkimg).performClick();
		settings.pause().stop().destroy();
		main.findViewById(R.id.player_big_layout).performClick();
		VideoPlayerActivity player = Robolectric
				.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		Playback.waitFor("X10301", "mp4-0.mp4");
		assertEquals("当前播放：今日焦点 第1期", shown(player, R.id.player_view_name));
		assertEquals("今日焦点", shown(player, R.id.player_view_title));
		assertEquals("今日焦点 频道", shown(player, R.id.pop_txt));
		assertEquals(View.VISIBLE, player.findViewById(R.id.pop_right_conner1).getVisibility());
		assertTrue(DataServiceTest.ids(DataService.getInstance().getVideosByDate("103", 1, 15, "9999")).contains("v10301"));
		assertFalse(DataServiceTest.ids(DataService.getInstance().getVideosByDate("103", 0, 15, "9999")).contains("v10301"));

		// The first-play prompt pauses until a key.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertFalse(Playback.player.isReallyPlaying());
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(prompt.isShowing());
		assertTrue(Playback.player.isReallyPlaying());
		// The first key that reaches the player turns the prompt off for good.
		player.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(new SettingBean(player).getPlayerFlag());

		Playback.finishSegment();
		Playback.waitFor("X10301", "mp4-1.mp4");
		Playback.finishSegment();
		Playback.waitFor("X10302", "mp4-0.mp4");
	}

	@Test
	public void rightAndLeftMoveThroughTheVideosAndTheNextPageLoadsAtTheEnd() {
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		VideoPlayerActivity player = playFromTile(R.id.main_include1);
		Playback.waitFor("X10101", "hd2-0.mp4");
		key(player, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(player.getString(R.string.play_firstone), ShadowToast.getTextOfLatestToast());
		key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		Playback.waitFor("X10102", "hd2-0.mp4");
		key(player, KeyEvent.KEYCODE_DPAD_LEFT);
		Playback.waitFor("X10101", "hd2-0.mp4");
		// Channel 101 has 20 videos: the first page holds 15, the 16th comes with the next page.
		for (int i = 2; i <= 16; i++) {
			key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
			Playback.waitFor(String.format("X101%02d", i), i % 3 == 0 ? "mp4-0.mp4" : "hd2-0.mp4");
		}
	}

	@Test
	public void upAndDownSwitchChannelsAndWrapAround() {
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		VideoPlayerActivity player = playFromTile(R.id.player_big_layout);
		Playback.waitFor("X10301", "hd2-0.mp4");
		key(player, KeyEvent.KEYCODE_DPAD_UP);
		// Centre before the new channel's videos have come opens nothing.
		key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Playback.waitFor("X11201", "hd2-0.mp4");
		assertEquals("萌宠乐园 频道", shown(player, R.id.pop_txt));
		key(player, KeyEvent.KEYCODE_DPAD_DOWN);
		// Back on the first channel, the video watched before is left out.
		Playback.waitFor("X10302", "hd2-0.mp4");
		key(player, KeyEvent.KEYCODE_DPAD_DOWN);
		Playback.waitFor("X10101", "hd2-0.mp4");
		assertEquals("科技前沿 频道", shown(player, R.id.pop_txt));
	}

	@Test
	public void aSingleChannelPlaysUnderItsNameAndRightMovesOn() {
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()
				.putExtra("category_id", "103").putExtra("type", false).putExtra("channelName", "今日焦点")).setup().get();
		Playback.waitFor("X10301", "hd2-0.mp4");
		assertEquals("今日焦点 频道", shown(player, R.id.pop_txt));
		key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		Playback.waitFor("X10302", "hd2-0.mp4");
	}

	@Test
	public void aNewIntentPlaysItsVideoAndLaterResumesPlayOn() {
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		MainActivity main = MainActivityTest.load();
		main.findViewById(R.id.player_big_layout).performClick();
		ActivityController<VideoPlayerActivity> controller = Robolectric
				.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Playback.waitFor("X10301", "hd2-0.mp4");
		// The framework pauses the activity for a new intent and resumes it after.
		controller.pause().newIntent(new Intent().putExtra("youku_id", "X10304")).resume();
		Playback.waitFor("X10304", "hd2-0.mp4");
		controller.pause().resume();
		assertTrue(Playback.player.isReallyPlaying());
	}

	/** A page asked for earlier is of its own channel, even when it waits while another is asked for. */
	@Test
	public void aWaitingPageRequestKeepsItsChannel() throws Exception {
		List<Message> pages = new ArrayList<Message>();
		VideoPlayManager manager = new VideoPlayManager(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						pages.add(Message.obtain(msg));
					}
				});
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		manager.getVideos(null, "101", 0, "activity");
		manager.getVideos(null, "103", 0, "activity");
		gate.countDown();
		Wait.until(() -> pages.size() == 2);
		assertEquals("101", ((List<Video>) pages.get(0).obj).get(0).getChannel_id());
		assertEquals("103", ((List<Video>) pages.get(1).obj).get(0).getChannel_id());
	}

	@Test
	public void aVideoFromAnotherSourceIsNotPlayedAndTheListOpens() {
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		VideoPlayerActivity player = playFromTile(R.id.main_include2);
		Playback.waitFor("X10201", "hd2-0.mp4");
		key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		Wait.until(() -> player.getString(R.string.play_low_version).equals(ShadowToast.getTextOfLatestToast()));
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertTrue(list.findViewById(R.id.fl_seeing_list_back) != null);
		assertFalse(Playback.player.isReallyPlaying());
	}

	@Test
	public void losingTheNetworkPausesAndGettingItBackResumes() {
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		VideoPlayerActivity player = playFromTile(R.id.player_big_layout);
		Playback.waitFor("X10301", "hd2-0.mp4");
		ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.forMillis(10);
		assertEquals(View.VISIBLE, player.findViewById(R.id.pop_right_conner3).getVisibility());
		assertPlacedForItsSlides(player, R.id.pop_right_conner3);
		assertFalse(Playback.player.isReallyPlaying());

		shadowOf(cm).setActiveNetworkInfo(network);
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.forMillis(10);
		assertEquals(View.GONE, player.findViewById(R.id.pop_right_conner3).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.pop_right_conner1).getVisibility());
		assertPlacedForItsSlides(player, R.id.pop_right_conner1);
		assertTrue(Playback.player.isReallyPlaying());
	}

	@Test
	public void withoutANetworkThePlayerLeaves() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("category_id", "103").putExtra("type", true)).create().get();
		assertTrue(player.isFinishing());
		assertEquals(player.getString(R.string.play_without_net), ShadowToast.getTextOfLatestToast());
	}
}
