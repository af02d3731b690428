/*
 * Starts SettingActivity with an update status and version extras, then checks its rows, the
 * update button, the tick marks of the scale and clarity groups, what SettingBean holds after the
 * activity is destroyed, and the focus highlight. Helpers look up views inside the included rows
 * and read, through Robolectric's shadow, which drawable resource a background was made from, so
 * assertions compare resource ids rather than pixels.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Status "0" shows the new version and the button, and "1" shows the up-to-date text; 1.1 is
	 * the version named.
	 */
	private static ActivityController<SettingActivity> settings(String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("checkUpdateStatus", status).putExtra("version_code", "1").putExtra("new_version", "1.1");
		return Robolectric.buildActivity(SettingActivity.class, intent).setup();
	}

	private static String text(SettingActivity activity, int row, int id) {
		// The outer lookup is needed because the included rows share child ids such as txt_help.
		return ((TextView) activity.findViewById(row).findViewById(id)).getText().toString();
	}

	private static View check(SettingActivity activity, int item) {
		return activity.findViewById(item).findViewById(R.id.checkimg);
	}

	private static int drawn(View view) {
		// Gives the drawable resource id the background was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void fourRowsAndTheUpdateButtonForANewVersion() {
		SettingActivity activity = settings("0").get();
		assertEquals("画面比例", text(activity, R.id.include_scale, R.id.txt_help));
		assertEquals("清晰度", text(activity, R.id.include_clearness, R.id.txt_help));
		assertEquals("系统版本", text(activity, R.id.include_systemversion, R.id.txt_help));
		assertEquals("关注微信", text(activity, R.id.include_weixin, R.id.txt_help));
		assertEquals("检测到有新版本1.1", text(activity, R.id.include_systemversion, R.id.txt_des));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.updatebtn).getVisibility());
		assertEquals("全屏", text(activity, R.id.include_scale_fullscreen, R.id.checktxt));
		assertEquals("高清", text(activity, R.id.include_highTV, R.id.checktxt));
		// Without saved choices the first item of each group is marked.
		assertEquals(R.drawable.tick_gray, drawn(check(activity, R.id.include_superTV)));
	}

	@Test
	public void withoutANewVersionTheButtonIsHidden() {
		SettingActivity activity = settings("1").get();
		assertEquals("已是最新版本", text(activity, R.id.include_systemversion, R.id.txt_des));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.updatebtn).getVisibility());
	}

	@Test
	public void choicesTickAndAreSavedThroughSettingBean() {
		ActivityController<SettingActivity> controller = settings("1");
		SettingActivity activity = controller.get();
		// Clicking an item ticks it and puts the other item of its group back on the selector.
		check(activity, R.id.include_scale_fullscreen).performClick();
		assertEquals(R.drawable.tick, drawn(check(activity, R.id.include_scale_fullscreen)));
		assertEquals(R.drawable.setting_check_selector, drawn(check(activity, R.id.include_scale_raw)));
		check(activity, R.id.include_highTV).performClick();
		// Choosing high and then standard leaves only standard ticked.
		check(activity, R.id.include_standardTV).performClick();
		assertEquals(R.drawable.tick, drawn(check(activity, R.id.include_standardTV)));
		assertEquals(R.drawable.setting_check_selector, drawn(check(activity, R.id.include_highTV)));
		controller.pause().stop().destroy();

		// Values are read after destroy, from a new SettingBean.
		SettingBean bean = new SettingBean(activity);
		assertEquals(SettingActivity.typeFullScreen, bean.getTVEditor());
		assertEquals(SettingActivity.typeStandardTV, bean.getScaleTVEditor());
		// These numbers and the click_old flags are pinned as the activity leaves them after these
		// clicks; high, the one clicked before standard, is the only flag at 1.
		assertEquals(1, bean.getScaleValue());
		assertEquals(1, bean.getClearnessValue());
		assertEquals(0, bean.getFullscreen_click_old());
		assertEquals(0, bean.getStandardTV_click_old());
		assertEquals(1, bean.getHighTV_click_old());
	}

	@Test
	public void focusDrawsTheRedLineAndRedText() {
		SettingActivity activity = settings("0").get();
		// Focusing an item lights the red line of its own group only.
		check(activity, R.id.include_scale_raw).requestFocus();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.include_scale).findViewById(R.id.red_light).getVisibility());
		assertEquals(View.INVISIBLE,
				activity.findViewById(R.id.include_clearness).findViewById(R.id.red_light).getVisibility());
		int red = activity.getResources().getColor(R.color.setting_red);
		int gray = activity.getResources().getColor(R.color.font_gray);
		TextView raw = (TextView) activity.findViewById(R.id.include_scale_raw).findViewById(R.id.checktxt);
		TextView full = (TextView) activity.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checktxt);
		// The focused item's text turns red while the other items stay gray.
		assertEquals(red, raw.getCurrentTextColor());
		assertEquals(gray, full.getCurrentTextColor());
		assertEquals(R.drawable.itembg_style2, drawn(activity.findViewById(R.id.scale)));

		// Moving focus to the update button lights the version row and turns raw's text gray
		// again.
		activity.findViewById(R.id.updatebtn).requestFocus();
		assertEquals(View.VISIBLE,
				activity.findViewById(R.id.include_systemversion).findViewById(R.id.red_light).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.include_scale).findViewById(R.id.red_light).getVisibility());
		assertEquals(gray, raw.getCurrentTextColor());
	}
}
