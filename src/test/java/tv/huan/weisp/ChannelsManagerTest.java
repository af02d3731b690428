/*
 * Drives the channel management screen against the stub server. It covers the tag grid and each
 * tag's channel grid, the badges that mark subscriptions, playing a channel, editing and saving
 * subscriptions, the question on leaving with unsaved changes, and the messages on failed loads.
 * setUp starts the server and stores a fresh user id from MicroUserInfoImpl in SettingBean, so
 * every screen opened afterwards loads that user's channels. The helpers read the channel grid
 * through its adapter.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;
import tv.huan.weisp.adapter.TextArrayAdapter;
import tv.huan.weisp.dao.impl.MicroChannelByTag;
import tv.huan.weisp.dao.impl.MicroUserInfoImpl;
import tv.huan.weisp.dao.impl.json.response.ChannelsByUserBean;

@RunWith(RobolectricTestRunner.class)
public class ChannelsManagerTest {

	private ApiServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		userId = new MicroUserInfoImpl().getUserId();
		new SettingBean(RuntimeEnvironment.getApplication()).setUserID(userId);
	}

	private static ChannelsManager open(Intent intent) {
		ChannelsManager activity = Robolectric.buildActivity(ChannelsManager.class, intent).setup().get();
		// Waits for any channel, so each test starts with the first tag's list on screen.
		waitForChannels(activity, 0);
		return activity;
	}

	private static ChannelsManager open(boolean isEdit) {
		return open(new Intent(RuntimeEnvironment.getApplication(), ChannelsManager.class).putExtra("isEdit", isEdit));
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.channel_set);
	}

	/** Waits until the grid holds count channels, or any when count is 0. */
	private static void waitForChannels(Activity activity, int count) {
		// The loading bar must be gone and the adapter set as well, so a count left over from the
		// previous tag cannot pass early.
		Wait.until(() -> activity.findViewById(R.id.channel_item_loading_bar).getVisibility() == View.GONE
				&& grid(activity).getAdapter() != null
				&& (count == 0 ? grid(activity).getCount() > 0 : grid(activity).getCount() == count));
	}

	private static View item(Activity activity, int position) {
		// A fresh row from the adapter, with no view to reuse, shows the adapter's present state
		// without waiting for the grid to lay out.
		return grid(activity).getAdapter().getView(position, null, grid(activity));
	}

	private static String name(Activity activity, int position) {
		return ((TextView) item(activity, position).findViewById(R.id.channel_item_title)).getText().toString();
	}

	private static int badge(Activity activity, int position) {
		ImageView status = (ImageView) item(activity, position).findViewById(R.id.channel_item_status);
		// Returns the resource id of the badge drawable, or 0 when the badge is not visible.
		return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
	}

	private static void back(Activity activity) {
		// Sends a whole press, down then up, as the remote does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tagsAndTheFirstTagsChannelsShowWithSubscribeBadges() {
		ChannelsManager activity = open(false);
		assertEquals("频道管理", ((TextView) activity.findViewById(R.id.channel_title)).getText());
		GridView tags = (GridView) activity.findViewById(R.id.channel_tag_girdview);
		assertEquals(4, tags.getCount());
		// Lets the tag grid lay out, since getChildAt finds nothing before that.
		Wait.forMillis(100);
		TextView first = (TextView) tags.getChildAt(0);
		assertEquals("科技", first.getText());
		// Index 3 is the bottom compound drawable, which the first tag has.
		assertTrue(first.getCompoundDrawables()[3] != null);
		assertEquals(2, grid(activity).getCount());
		assertEquals("科技前沿", name(activity, 0));
		assertEquals(R.drawable.channel_item_subscribe, badge(activity, 0));

		// Position 3 is the fourth tag, and its list holds four channels.
		tags.performItemClick(null, 3, 3);
		waitForChannels(activity, 4);
		assertEquals("健康养生", name(activity, 3));
		// An unsubscribed channel has no badge outside edit mode.
		assertEquals(0, badge(activity, 3));

		// The tags' adapter gives its items from the list set last.
		TextArrayAdapter adapter = (TextArrayAdapter) tags.getAdapter();
		adapter.setList(Arrays.asList("健康 & 养生"));
		assertEquals("健康 & 养生", adapter.getItem(0));
	}

	@Test
	public void aTagWithSpacesAndAnAmpersandHasItsChannels() throws Exception {
		// The tag name is passed as it stands, spaces and ampersand included, and its one channel
		// still comes back.
		List<ChannelsByUserBean> channels = new MicroChannelByTag().getChannelsByUser(userId, "健康 & 养生");
		assertEquals(1, channels.size());
		assertEquals("健康养生", channels.get(0).getName());
	}

	@Test
	public void aChannelChosenOutsideEditModePlays() {
		ChannelsManager activity = open(false);
		// Outside edit mode, a click starts the player with the channel's id and name.
		grid(activity).performItemClick(null, 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("102", play.getStringExtra("category_id"));
		assertEquals("数码评测", play.getStringExtra("channelName"));
	}

	@Test
	public void subscribingInEditModeIsSavedAndTheMainScreenReloads() {
		MainActivity main = MainActivityTest.load();
		main.findViewById(R.id.btn_first_page_channel).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Opened with the very intent MainActivity sent, so its extras are the ones the app really
		// uses.
		ChannelsManager activity = open(request.intent);
		Button manager = (Button) activity.findViewById(R.id.channel_manager_btn);
		// The first click enters edit mode. There subscribed channels show the ordered badge and
		// the button reads 确定.
		manager.performClick();
		assertEquals("确定", manager.getText());
		assertEquals(R.drawable.channel_item_ordered, badge(activity, 0));

		((GridView) activity.findViewById(R.id.channel_tag_girdview)).performItemClick(null, 3, 3);
		waitForChannels(activity, 4);
		assertEquals(R.drawable.channel_item_unorder, badge(activity, 3));
		// In edit mode a click only toggles the badge; the server changes on the second button
		// click.
		grid(activity).performItemClick(null, 3, 3);
		assertEquals(R.drawable.channel_item_ordered, badge(activity, 3));
		manager.performClick();
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getLatestToast().getView().getId() == R.id.channel_update_toast_dialog);
		// The new subscription 113 reached the server, and RESULT_OK tells the caller to reload.
		assertTrue(server.userChannels(userId).contains("113"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		waitForChannels(activity, 4);
		// After saving, the list reloads and shows the subscribed badge outside edit mode.
		assertEquals(R.drawable.channel_item_subscribe, badge(activity, 3));

		// Handing the result to MainActivity makes it reload. The added channel gives the flipper
		// a second page with 健康养生 in its third tile.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.myViewFlipper);
		Wait.until(() -> flipper.getChildCount() == 2 && "健康养生".equals(MainActivityTest.text(flipper.getChildAt(1),
				R.id.otherpage_include_id3, R.id.main_include_txt)));
	}

	@Test
	public void backWithChangesAsksAndGivingUpLeavesWithoutSaving() {
		ChannelsManager activity = open(true);
		// Unsubscribing the first channel counts as an unsaved change.
		grid(activity).performItemClick(null, 0, 0);
		assertEquals(R.drawable.channel_item_unorder, badge(activity, 0));
		back(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.channel_giveup_manager).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		// Giving up leaves 101 subscribed on the server.
		assertTrue(server.userChannels(userId).contains("101"));
	}

	@Test
	public void stayingKeepsEditingAndUndoneChangesNeedNoQuestion() {
		ChannelsManager activity = open(true);
		grid(activity).performItemClick(null, 0, 0);
		back(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.channel_giveup_cancel_manager).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Clicking again undoes the change, so the next back finishes without a new dialog; the
		// latest dialog is still the first one.
		grid(activity).performItemClick(null, 0, 0);
		back(activity);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedLoadsAreTold() throws Exception {
		ChannelsManager activity = open(false);
		// With the server down, changing tag fails to load the list, and a new screen fails to
		// load the tags, each with its own message. The server is restarted in finally for the
		// following tests.
		server.stop();
		try {
			((GridView) activity.findViewById(R.id.channel_tag_girdview)).performItemClick(null, 1, 1);
			Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.channel_list_loaded_fail)));
			Robolectric.buildActivity(ChannelsManager.class).setup();
			Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.channel_tag_loaded_fail)));
		} finally {
			server.restart();
		}
	}
}
