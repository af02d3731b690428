package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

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
public class UpdateCheckTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
	}

	private static Dialog updateDialog() {
		Wait.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.updateview_content) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionShowsTheDialogAndDownloadFetchesThePackage() {
		MainActivity activity = MainActivityTest.load();
		Dialog dialog = updateDialog();
		assertEquals("新版本1.1", ((TextView) dialog.findViewById(R.id.updateview_content)).getText());
		dialog.findViewById(R.id.updateview_download).performClick();
		assertFalse(dialog.isShowing());
		File apk = new File(activity.getCacheDir(), "weisp-1.1.apk");
		Wait.until(() -> apk.length() > 0);
	}

	@Test
	public void cancelOnlyClosesTheDialog() throws Exception {
		MainActivity activity = MainActivityTest.load();
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.updateview_cancel).performClick();
		assertFalse(dialog.isShowing());
		Thread.sleep(200);
		assertFalse(new File(activity.getCacheDir(), "weisp-1.1.apk").exists());
	}

	@Test
	public void sameVersionShowsNoDialog() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("tv.huan.weisp").versionCode = 2;
		MainActivity activity = MainActivityTest.load();
		Wait.until(() -> activity.checkUpdateStatus == 1);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void noAnswerIsToldOnTheMainScreen() throws Exception {
		server.stop();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.update_time_out)));
			assertEquals(3, activity.checkUpdateStatus);
		} finally {
			server.restart();
		}
	}

	private static SettingActivity settings(String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("checkUpdateStatus", status).putExtra("version_code", "1").putExtra("new_version", "1.1");
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void settingsUpdateButtonShowsTheUpdateDialog() {
		SettingActivity activity = settings("0");
		activity.findViewById(R.id.updatebtn).performClick();
		assertEquals("新版本1.1", ((TextView) updateDialog().findViewById(R.id.updateview_content)).getText());
	}

	@Test
	public void settingsUpdateWithoutAnswerShowsNoWifiForThreeSeconds() throws Exception {
		SettingActivity activity = settings("0");
		server.stop();
		try {
			activity.findViewById(R.id.updatebtn).performClick();
			Wait.until(() -> activity.mAlertDialog != null);
			assertTrue(activity.mAlertDialog.isShowing());
			TextView notice = (TextView) ((ViewGroup) activity.mAlertDialog.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(activity.getString(R.string.no_wifi), notice.getText());
			Wait.forMillis(3000);
			assertFalse(activity.mAlertDialog.isShowing());
		} finally {
			server.restart();
		}
	}
}
