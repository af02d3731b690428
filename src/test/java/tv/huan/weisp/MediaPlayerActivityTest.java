/*
 * Drives the single-channel player activity through Robolectric against the stub ApiServer, with
 * Playback recording every MediaPlayer the app creates so a test can wait for a given video and
 * segment to start. setUp saves the settings the activity reads at launch, starts it for channel
 * 103 and blocks until the first segment of video 1 plays, so every test begins mid-playback.
 * Remote keys go straight to the activity's onKeyDown and onKeyUp. The gallery tests open the list
 * dialog with the centre key and then act on the Gallery inside it, whose adapter holds a head
 * placeholder at position 0 and then the videos of each page loaded.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/** The single-channel player and its gallery of covers, for channel 103 with 60 videos. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

	/**
	 * Kept so a test can hand the running activity a new intent.
	 */
	private ActivityController<MediaPlayerActivity> controller;
	private MediaPlayerActivity player;

	@Before
	public void setUp() throws Exception {
		// The server and the player hooks must be in place before the activity is built, or its
		// first MediaPlayer would go unrecorded.
		ApiServer.start();
		Playback.install();
		SettingBean bean = new SettingBean(RuntimeEnvironment.getApplication());
		// hd2 is the wanted clarity and 8 the saved volume, which the first test reads back from
		// the music stream.
		bean.setPlayerFlag(false);
		bean.setScaleTVEditor(SettingActivity.typeSuperTV);
		bean.setDefaultProgress(8);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("category_id", "103").putExtra("channelName", "今日焦点");
		// setup() takes the activity through create, start and resume, so playback of video 1
		// begins here.
		controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		player = controller.get();
		Playback.waitFor("X10301", "hd2-0.mp4");
	}

	private void key(int keyCode) {
		// Both halves are sent so the activity sees a whole press.
		player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** hd2 is asked for; the data gives every third video only mp4 and flv. */
	private static String first(int video) {
		// For example, videos 3, 51 and 60 start with mp4-0.mp4, while videos 1, 50 and 52 start
		// with hd2-0.mp4.
		return video % 3 == 0 ? "mp4-0.mp4" : "hd2-0.mp4";
	}

	/** Opens the gallery and waits for its first layout, which puts the head placeholder on page 1. */
	private Gallery openList() {
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Gallery gallery = player.mMediaListView.mListGallery;
		// The 100 ms lets the gallery lay out and its first page arrive before a test reads the
		// adapter, which then holds 51 entries.
		Wait.forMillis(100);
		return gallery;
	}

	@Test
	public void playsTheSegmentsAtTheSavedClarityFallingBackWhenItIsMissing() {
		// The volume bar made at the start sets the saved volume.
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("今日焦点 频道", ((TextView) player.findViewById(R.id.pop_txt)).getText());
		assertEquals(View.VISIBLE, player.findViewById(R.id.pop_right_conner1).getVisibility());
		assertEquals("当前播放：今日焦点 第1期", ((TextView) player.findViewById(R.id.player_view_name)).getText());
		// Each segment lasts Playback.DURATION, so finishing two segments moves from hd2-0 to
		// hd2-1 and then to the next video's first segment.
		Playback.finishSegment();
		Playback.waitFor("X10301", "hd2-1.mp4");
		Playback.finishSegment();
		Playback.waitFor("X10302", "hd2-0.mp4");
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Video 3 has no hd2, so RIGHT lands on its mp4 segment.
		Playback.waitFor("X10303", "mp4-0.mp4");
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		Playback.waitFor("X10301", "hd2-0.mp4");
		// Already on the first video, LEFT only shows a toast.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("已经到该类的第一个了", ShadowToast.getTextOfLatestToast());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	@Test
	public void anErrorAfterTheStartMovesOnOneVideoAndANewIntentPlaysItsVideo() {
		// An error from the playing MediaPlayer skips to video 2 rather than retrying video 1.
		Playback.player.invokeErrorListener(1, 0);
		Playback.waitFor("X10302", "hd2-0.mp4");
		// The new intent's id picks a video of the same channel, and the title line shows its
		// number, 5.
		controller.newIntent(new Intent().putExtra("youku_id", "X10305"));
		Playback.waitFor("X10305", "hd2-0.mp4");
		assertEquals("当前播放：今日焦点 第5期", ((TextView) player.findViewById(R.id.player_view_name)).getText());
	}

	@Test
	public void aPageIsAskedForOnceAndAgainAfterItFailedToLoad() throws Exception {
		Gallery gallery = openList();
		MediaListView list = player.mMediaListView;
		ApiServer server = ApiServer.start();
		// Stopped so that asking for page two fails; the restart in finally keeps the later steps
		// from running without a server.
		server.stop();
		try {
			// Position 45, near the end of the 50 videos on page one, asks for page two.
			list.onItemSelected(gallery, null, 45, 45);
			Wait.until(() -> list.loading.getVisibility() == View.INVISIBLE);
		} finally {
			server.restart();
		}
		// The failed request added nothing: 50 videos plus the head placeholder.
		assertEquals(51, gallery.getAdapter().getCount());
		// Moving on while the page loads asks for no other page, which would come after it.
		list.onItemSelected(gallery, null, 45, 45);
		list.onItemSelected(gallery, null, 46, 46);
		// 61 is the 60 videos plus the placeholder.
		Wait.until(() -> gallery.getAdapter().getCount() == 61);
		// Real time lets any second request answer, and the short wait lets its result be handled;
		// the count staying at 61 shows page two was appended only once.
		Thread.sleep(1000);
		Wait.forMillis(10);
		assertEquals(61, gallery.getAdapter().getCount());
	}

	@Test
	public void pagesOfFiftyTurnWithRightAndLeftUpToTheLastVideo() {
		Gallery gallery = openList();
		assertEquals(51, gallery.getAdapter().getCount());
		// Position 50 is video 50 because the placeholder takes position 0.
		gallery.performItemClick(null, 50, 50);
		Playback.waitFor("X10350", "hd2-0.mp4");
		// RIGHT from the last video of page one crosses into page two, and video 51 has no hd2.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Playback.waitFor("X10351", "mp4-0.mp4");
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		Playback.waitFor("X10350", "hd2-0.mp4");
		// Walks to video 60, the channel's last, checking each video's starting clarity.
		for (int video = 51; video <= 60; video++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
			Playback.waitFor("X103" + video, first(video));
		}
		// Past the last video a toast shows and the activity closes itself.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("已经到该类的最后一个了", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void theGalleryShowsReflectedCoversLoadsTheNextPageAndPlaysTheChosenVideo() {
		Gallery gallery = openList();
		// The list is the latest dialog, and its name line shows the video now playing.
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals("今日焦点 第1期", ((TextView) list.findViewById(R.id.list_move_name)).getText());
		// A 160x90 cover is cut to the tile's shape, then gets its mirror image 4 px below.
		Wait.until(() -> gallery.getSelectedView().getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) gallery.getSelectedView().getBackground()).getBitmap().getHeight() == 184);

		// Selecting position 45 asks for page two, as in the paging test.
		gallery.setSelection(45);
		Wait.until(() -> gallery.getAdapter().getCount() == 61);
		// Choosing a cover closes the list and plays that video.
		gallery.performItemClick(null, 55, 55);
		assertFalse(list.isShowing());
		Playback.waitFor("X10355", "hd2-0.mp4");
	}

	@Test
	public void theGalleryOpenedOnPageTwoLoadsPageOneBeforeIt() {
		// Starting at video 50 and stepping to 51 leaves the player on page two.
		openList().performItemClick(null, 50, 50);
		Playback.waitFor("X10350", "hd2-0.mp4");
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Playback.waitFor("X10351", "mp4-0.mp4");
		Gallery gallery = openList();
		// Reopened there, the gallery gains page one as well, so position 1 is again video 1.
		Wait.until(() -> gallery.getAdapter().getCount() == 61);
		gallery.performItemClick(null, 1, 1);
		Playback.waitFor("X10301", "hd2-0.mp4");
	}
}
