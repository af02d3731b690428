/*
 * Exercises the channel player's two-sided video list dialog and its volume bar on a
 * VideoPlayerActivity started from the big tile. The list has a gallery of channel videos and a
 * gallery of watched ones on two faces, which DOWN turns with a Rotate3dAnimation. Keys meant for
 * the list go through the Dialog, while player keys go to the activity. Tests reach into
 * MoveListView's package-visible fields and post to its handler to check paging, merging and the
 * rebuilding of images. The volume test drives the tools SeekBar directly and reads the result
 * back from AudioManager and SettingBean.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.AudioManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import stub.ApiServer;
import tv.huan.weisp.model.Video;
import tv.huan.weisp.tools.SeekBar;

/** The channel player's video list and its volume bar. */
@RunWith(RobolectricTestRunner.class)
public class MoveListViewTest {

	/**
	 * The activity under test, already playing video 1 when each test begins.
	 */
	private VideoPlayerActivity player;

	@Before
	public void setUp() throws Exception {
		ApiServer.start();
		Playback.install();
		// Only the player flag is set, so clarity and volume keep their defaults: hd2 is chosen
		// first and the volume starts at 5.
		new SettingBean(RuntimeEnvironment.getApplication()).setPlayerFlag(false);
		player = VideoPlayerActivityTest.playFromTile(R.id.player_big_layout);
		Playback.waitFor("X10301", "hd2-0.mp4");
	}

	private static void key(Dialog dialog, int keyCode) {
		// Dispatching through the dialog, unlike calling onKeyDown on the activity, lets the
		// focused gallery in the list handle the key.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void centreOpensBothListsDownFlipsThemAndChoosingAVideoPlaysIt() {
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		// Opening the list pauses playback.
		assertFalse(Playback.player.isReallyPlaying());
		MoveListView view = player.mMoveListView;
		// The first page holds 15 videos.
		assertEquals(15, view.firstGallery.getAdapter().getCount());
		// The other gallery holds the watched videos: the one played so far.
		Wait.until(() -> view.twoGallery.getAdapter().getCount() == 1);

		// DOWN turns the faces: the watched face becomes current while the other one rotates away.
		key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(view.flSeen, view.curFlSeeing);
		assertTrue(view.flSeeing.getAnimation() instanceof Rotate3dAnimation);
		// The wait lets the turn finish before the second DOWN turns back to the channel videos.
		Wait.forMillis(1000);
		key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(view.flSeeing, view.curFlSeeing);

		// Position 4 is the fifth video, and choosing it closes the list.
		view.firstGallery.performItemClick(null, 4, 4);
		assertFalse(list.isShowing());
		Playback.waitFor("X10305", "hd2-0.mp4");
	}

	@Test
	public void nearingTheEndLoadsMoreAndTheRemoteStillMovesAndChooses() {
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog list = ShadowDialog.getLatestDialog();
		Gallery first = player.mMoveListView.firstGallery;
		// RIGHT until the 8th cover; the first key may only leave touch mode.
		for (int i = 0; i < 10 && first.getSelectedItemPosition() < 7; i++) {
			// Capped at ten presses, so a gallery that stops moving fails the wait below instead
			// of looping forever.
			key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
			Wait.stepping(500);
		}
		// Reaching the 8th of 15 covers asks for the next 15.
		Wait.until(() -> first.getAdapter().getCount() == 30);
		key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
		Wait.stepping(500);
		// Movement still works over the grown adapter: position 8 is video 9, which starts in mp4.
		assertEquals(8, first.getSelectedItemPosition());
		key(list, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(list.isShowing());
		Playback.waitFor("X10309", "mp4-0.mp4");
	}

	@Test
	public void inTheWatchedListFlippingBackNamesTheFrontVideo() {
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		MoveListView view = player.mMoveListView;
		Wait.until(() -> view.twoGallery.getAdapter().getCount() == 1);
		// Choosing the watched video makes the watched list the one that opens in front.
		view.twoGallery.performItemClick(null, 0, 0);
		// The short wait lets the choice be handled before the list is opened again.
		Wait.forMillis(10);
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog list = ShadowDialog.getLatestDialog();
		// With the watched face now in front, its gallery fills to 15 entries.
		Wait.until(() -> view.twoGallery.getAdapter().getCount() == 15);
		key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		Wait.forMillis(1000);
		key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		Wait.forMillis(1000);
		// Two turns, each allowed to finish, bring the front face back.
		assertEquals("今日焦点 第1期", view.moveName.getText().toString());
	}

	@Test
	public void theListOpensAgainAfterItsImagesWereDropped() {
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog list = ShadowDialog.getLatestDialog();
		key(list, KeyEvent.KEYCODE_BACK);
		// Drops the list's images while the activity and the dialog stay alive.
		player.mMoveListView.onDestroy();
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Wait.forMillis(100);
		// The same Dialog object shows again rather than a new one.
		assertTrue(list.isShowing());
		// Its covers are made again by the gallery's adapter.
		assertTrue(player.mMoveListView.firstGallery.getChildCount() > 0);
	}

	@Test
	public void backResumes() {
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog list = ShadowDialog.getLatestDialog();
		// The wait lets the list settle before it is closed.
		Wait.forMillis(500);
		key(list, KeyEvent.KEYCODE_BACK);
		assertFalse(list.isShowing());
		Wait.forMillis(10);
		// Closing with BACK resumes the MediaPlayer that opening the list paused.
		assertTrue(Playback.player.isReallyPlaying());
	}

	@Test
	public void aLoadedPageIsMergedByVideoId() {
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Gallery first = player.mMoveListView.firstGallery;
		// v10305 is already on the first page, while fresh is not.
		Video known = new Video("v10305", "103", "again", "youku", "http://v.youku.com/v_show/id_X10305.html", "", 0,
				"2013-06-01 00:00:00");
		Video fresh = new Video("v99999", "103", "new", "youku", "http://v.youku.com/v_show/id_X99999.html", "", 0,
				"2013-06-01 00:00:00");
		// Both videos reach the list through its own handler; 15 + 1 = 16 shows only the unknown
		// id was added and the known one was not added twice.
		player.mMoveListView.myHandler.obtainMessage(301, 0, 0, Arrays.asList(known, fresh)).sendToTarget();
		Wait.forMillis(10);
		assertEquals(16, first.getAdapter().getCount());
	}

	@Test
	public void holdingUpShowsTheVolumeBarWhichSetsAndSavesTheVolume() {
		for (int i = 0; i < 4; i++) {
			// Holding is simulated by four downs without an up.
			player.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		}
		assertTrue(player.mControlVolume.isVisible());
		Wait.forMillis(10);
		SeekBar bar = (SeekBar) ControlVolume.volumeLayout.findViewById(R.id.myProgress);
		ImageView full = (ImageView) ControlVolume.volumeLayout.findViewById(R.id.music_sound);
		ImageView mute = (ImageView) ControlVolume.volumeLayout.findViewById(R.id.music_nosound1);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// A new install starts at 5, on the bar and in the stream.
		assertEquals(5, bar.getProgress());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Each key on the bar moves one step and sets both the stream volume and the saved
		// default.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, new SettingBean(player).getDefaultProgress());
		// Above zero the mute icon shows the music_nosound1 image.
		assertEquals(R.drawable.music_nosound1, shadowOf(mute.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < 6; i++) {
			// Six downs take the volume from 6 to 0.
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.music_nosound, shadowOf(mute.getDrawable()).getCreatedFromResId());
		// The bar is drawn turned a quarter: the thumb moves along its height, from the bottom at 0.
		for (int i = 0; i < 10; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		}
		Rect thumb = bar.getThumb().getBounds();
		// The turned bar's height serves as the track length, less paddings and thumb width plus
		// twice the thumb offset. For example, with a 300 px track and a maximum of 15, progress
		// 10 puts the thumb's left edge near 200 px, within 1 px for rounding.
		int length = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight() - thumb.width() + 2 * bar.getThumbOffset();
		assertEquals(length * 10 / max, thumb.left, 1);
		for (int i = 0; i < max; i++) {
			// More presses than needed, so the volume stops at the stream maximum.
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		}
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.music_sound_full, shadowOf(full.getDrawable()).getCreatedFromResId());

		// While the bar shows, the player's keys do nothing; it hides 3 s after the last move.
		VideoPlayerActivityTest.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(Playback.player.isReallyPlaying());
		Wait.forMillis(3000);
		assertFalse(player.mControlVolume.isVisible());
	}
}
