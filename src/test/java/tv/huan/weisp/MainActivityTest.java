/*
 * Drives the home screen against the stub server. It tests getting or reusing a user id, filling
 * the big tile and the paged tiles from the user's channels, the page labels and focus marks, and
 * turning pages with left and right. It also covers the targets of the tiles and buttons, the
 * no-network dialog, and the double back that leaves. ChannelsManagerTest also uses load and the
 * static helpers to open and read this screen.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
	}

	/** Starts MainActivity and waits until its channels are shown, or it gave up. */
	static MainActivity load() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.forMillis(500);
		// Any of three outcomes ends the wait: page labels are shown, the activity is leaving, or
		// the no-network dialog is up.
		Wait.until(() -> ((LinearLayout) activity.findViewById(R.id.linear_page)).getChildCount() > 0
				|| activity.isFinishing() || ShadowDialog.getShownDialogs().size() > 0
						&& ShadowDialog.getLatestDialog().findViewById(R.id.no_wifi_info_text) != null);
		return activity;
	}

	static String text(View parent, int tile, int id) {
		// Finds the tile first, since every tile's text view has the same id.
		return ((TextView) parent.findViewById(tile).findViewById(id)).getText().toString();
	}

	static String label(MainActivity activity, int page) {
		View label = ((LinearLayout) activity.findViewById(R.id.linear_page)).getChildAt(page);
		// Gives the page number, with * when the marker image is visible, so 01* marks the page
		// shown.
		return ((TextView) label.findViewById(R.id.page_num)).getText()
				+ (label.findViewById(R.id.page_image).getVisibility() == View.VISIBLE ? "*" : "");
	}

	static void press(MainActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Lets the screen lay out what the key changed, as time passes between presses.
		Wait.forMillis(100);
	}

	@Test
	public void newUserGetsAnIdAndTheChannelsFillTwoPages() {
		MainActivity activity = load();
		String userId = new SettingBean(activity).getUserID();
		// A new user gets an id from the server in place of the stored default microvideo_userid,
		// and the server holds 12 channels for that id.
		assertNotEquals("microvideo_userid", userId);
		assertEquals(12, server.userChannels(userId).size());

		// The "focus" channel fills the big tile, the others follow in the server's order.
		assertEquals("今日焦点", ((TextView) activity.findViewById(R.id.txt_first_page_classify)).getText());
		assertEquals("今日焦点 第1期", ((TextView) activity.findViewById(R.id.first_playing_name)).getText());
		assertEquals("科技前沿", text(activity.getWindow().getDecorView(), R.id.main_include1, R.id.main_include_txt));
		assertEquals("美食厨房", text(activity.getWindow().getDecorView(), R.id.main_include9, R.id.main_include_txt));
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.myViewFlipper);
		// The 12 channels split as the focus one plus nine tiles on page one, then two channels
		// and the last-item tile on page two.
		assertEquals(2, flipper.getChildCount());
		View page2 = flipper.getChildAt(1);
		assertEquals("旅行日记", text(page2, R.id.otherpage_include_id1, R.id.main_include_txt));
		// The "last item" tile comes last, the rest of the page stays hidden.
		assertEquals("", text(page2, R.id.otherpage_include_id3, R.id.main_include_txt));
		assertEquals(View.VISIBLE, page2.findViewById(R.id.otherpage_include_id3).getVisibility());
		assertEquals(View.INVISIBLE, page2.findViewById(R.id.otherpage_include_id4).getVisibility());
		assertEquals("01*", label(activity, 0));
		assertEquals("02", label(activity, 1));
		// The tile pictures come from the server; the default one shows meanwhile.
		View picture = activity.findViewById(R.id.main_first_include_img);
		// A width of 160 shows that the server's picture has replaced the default.
		Wait.until(() -> ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth() == 160);
	}

	@Test
	public void storedUserLoadsItsChannelsAtOnce() {
		new SettingBean(RuntimeEnvironment.getApplication()).setUserID("10001");
		// Requests made earlier are counted out, so only this load's calls are checked; a stored
		// user needs no user_info call.
		int asked = server.requests.size();
		MainActivity activity = load();
		assertFalse(server.requests.subList(asked, server.requests.size()).contains("/vapi/user_info"));
		assertEquals("今日焦点", ((TextView) activity.findViewById(R.id.txt_first_page_classify)).getText());
		View page = activity.getWindow().getDecorView();
		assertEquals("科技前沿", text(page, R.id.main_include1, R.id.main_include_txt));
		assertEquals("数码评测", text(page, R.id.main_include2, R.id.main_include_txt));
		// Tile 3 is shown, while tile 4 is hidden and cannot take focus, and one page is enough.
		assertEquals(View.VISIBLE, page.findViewById(R.id.main_include3).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.main_include4).getVisibility());
		assertFalse(page.findViewById(R.id.main_include4).isFocusable());
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.myViewFlipper)).getChildCount());
		assertEquals("01*", label(activity, 0));
	}

	@Test
	public void userWithoutChannelsIsToldAndLeaves() {
		new SettingBean(RuntimeEnvironment.getApplication()).setUserID("no-such-user");
		MainActivity activity = load();
		assertTrue(activity.isFinishing());
		// A user with no channels is told so by a toast, and the screen finishes.
		assertEquals(activity.getString(R.string.main_without_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsTheNoNetworkDialogAndBackEndsTheApp() throws Exception {
		server.stop();
		try {
			MainActivity activity = load();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.main_without_no_data),
					((TextView) dialog.findViewById(R.id.no_wifi_info_text)).getText());
			// With the server down, the stored default id stays.
			assertEquals("microvideo_userid", new SettingBean(activity).getUserID());
			// Back on the dialog closes it and finishes the activity.
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			Wait.until(activity::isFinishing);
			assertFalse(dialog.isShowing());
		} finally {
			server.restart();
		}
	}

	@Test
	public void focusMarksTilesAndRightAndLeftTurnThePages() {
		MainActivity activity = load();
		View tile3 = activity.findViewById(R.id.main_include3);
		tile3.requestFocus();
		// A focused tile shows its focus layout and hides the plain one.
		assertEquals(View.VISIBLE, tile3.findViewById(R.id.layout_focus).getVisibility());
		assertEquals(View.GONE, tile3.findViewById(R.id.layout_no_focus).getVisibility());

		// Right from tile 3 on page one turns to page two. The * moves to 02, and tile 3 drops its
		// focus look.
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.myViewFlipper);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("01", label(activity, 0));
		assertEquals("02*", label(activity, 1));
		assertEquals(View.GONE, tile3.findViewById(R.id.layout_focus).getVisibility());

		flipper.getChildAt(1).findViewById(R.id.otherpage_include_id1).requestFocus();
		// Left from page two's first tile turns back and puts focus on tile 9, the last tile of
		// page one.
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("01*", label(activity, 0));
		assertTrue(activity.findViewById(R.id.main_include9).isFocused());
	}

	@Test
	public void tilesPlayTheirChannelAndTheLastItemTileEditsChannels() {
		MainActivity activity = load();
		activity.findViewById(R.id.player_big_layout).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The big tile plays the focus channel 103 with type true, and small tiles pass their own
		// channel id.
		assertEquals("103", play.getStringExtra("category_id"));
		assertTrue(play.getBooleanExtra("type", false));
		activity.findViewById(R.id.main_include2).performClick();
		assertEquals("102", shadowOf(activity).getNextStartedActivity().getStringExtra("category_id"));

		activity.findViewById(R.id.main_include3).requestFocus();
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.myViewFlipper);
		flipper.getChildAt(1).findViewById(R.id.otherpage_include_id2).performClick();
		assertEquals("112", shadowOf(activity).getNextStartedActivity().getStringExtra("category_id"));
		// The last-item tile opens ChannelsManager for a result in edit mode, while the channel
		// button opens it with isEdit false.
		flipper.getChildAt(1).findViewById(R.id.otherpage_include_id3).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ChannelsManager.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isEdit", false));
	}

	@Test
	public void buttonsOpenChannelManagementAndSettings() {
		MainActivity activity = load();
		// The update check must have finished first, since the settings screen receives its
		// outcome.
		Wait.until(() -> activity.checkUpdateStatus == 0 && activity.new_version != null);
		activity.findViewById(R.id.btn_first_page_channel).performClick();
		Intent manage = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ChannelsManager.class.getName(), manage.getComponent().getClassName());
		assertFalse(manage.getBooleanExtra("isEdit", true));

		activity.findViewById(R.id.btn_first_page_setting).performClick();
		Intent setting = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		// Status, version code and new version all travel as strings.
		assertEquals("0", setting.getStringExtra("checkUpdateStatus"));
		assertEquals("1", setting.getStringExtra("version_code"));
		assertEquals("1.1", setting.getStringExtra("new_version"));
	}

	@Test
	public void focusTurnsAButtonRed() {
		MainActivity activity = load();
		activity.findViewById(R.id.btn_first_page_channel).requestFocus();
		// A focused button turns red, and the vertical divider hides.
		assertEquals(activity.getResources().getColor(R.color.red),
				((ColorDrawable) activity.findViewById(R.id.btn_first_page_channel).getBackground()).getColor());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.first_page_vertical).getVisibility());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() {
		MainActivity activity = load();
		press(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(activity.getString(R.string.main_back), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// After 3000 ms the next back counts as a first one again; only a second back within three
		// seconds finishes.
		Wait.forMillis(3000);
		press(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}
}
