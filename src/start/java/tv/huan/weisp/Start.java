/*
 * The start: does the host's part of running the app under Robolectric. It starts the server
 * stand-in (unless -Dstart.server=false), launches the launcher activity through its launcher
 * intent, presses the remote keys given in -Dstart.keys (KeyEvent names without KEYCODE_, comma
 * separated), starts each activity the app asks for, lets the screen load, then writes
 * target/start.png and prints the texts shown. As the device, its MediaPlayer plays any address.
 */
package tv.huan.weisp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private Activity activity;

	@Test
	public void start() throws Exception {
		if (!"false".equals(System.getProperty("start.server"))) {
			ApiServer.start();
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = launch(launch);
		run(1500);
		for (String key : System.getProperty("start.keys", "").split(",")) {
			if (!key.isEmpty()) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
				// The key goes to the window in front: a dialog that shows, else the activity.
				Dialog dialog = ShadowDialog.getLatestDialog();
				Window.Callback front = dialog != null && dialog.isShowing() ? dialog : activity;
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				run(500);
			}
		}
		run(1500);
		System.out.println("screen: " + activity.getClass().getSimpleName());
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View content = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - content.getWidth()) / 2f, (screen.getHeight() - content.getHeight()) / 2f);
			content.draw(canvas);
			print(content);
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/start.png");
	}

	/** Lets the main thread and the app's background work run for about millis ms. */
	private void run(long millis) throws Exception {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = launch(next);
			}
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
