/*
 * The start: does the device's part of running the app under Robolectric, as a TV does. It
 * starts the server stand-in (unless -Dstart.server=false), launches the launcher activity through
 * its launcher intent, presses the remote keys given in -Dstart.keys (KeyEvent names without
 * KEYCODE_, comma separated; NAME*N holds the key for N key-downs before its key-up), lets the
 * screen load, then writes target/start.png and prints the texts shown. As the device, it is not
 * in touch mode, hands each key to the window in front through that window's own input queue (so
 * an arrow key that no view uses moves the focus), keeps the started activities in a stack, each
 * started, stopped, given its result and resumed as on a device, and its MediaPlayer plays any
 * address.
 */
package tv.huan.weisp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/**
 * Native graphics mode lets window.draw paint real pixels into the saved picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The activities, the one in front last, and the request code each was started with. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Kept index for index with stack. The launcher gets -1, so end() hands it no result.
	 */
	private final List<Integer> requestCodes = new ArrayList<>();

	@Test
	public void start() throws Exception {
		// Only the exact text false skips the server; any other value, or none, starts it.
		if (!"false".equals(System.getProperty("start.server"))) {
			ApiServer.start();
		}
		// Every data source, whatever its address, reports a 60000 ms length and is prepared after
		// 100 ms, so a player never fails on an unknown file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		// Out of touch mode, views show focus and arrow keys move it, as with a remote.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		Context app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		run(1500);
		// An empty or unset property splits into a single empty item, which is skipped.
		for (String key : System.getProperty("start.keys", "").split(",")) {
			if (!key.isEmpty()) {
				// For DPAD_RIGHT*3, held is [DPAD_RIGHT, 3]. That gives three downs with repeat
				// counts 0, 1 and 2, 50 ms apart, then one up followed by 500 ms.
				String[] held = key.trim().split("\\*");
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + held[0]);
				int downs = held.length > 1 ? Integer.parseInt(held[1]) : 1;
				// All events of one press share this down time, which makes the repeats one held
				// key.
				long down = SystemClock.uptimeMillis();
				for (int repeat = 0; repeat < downs; repeat++) {
					press(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat));
					run(50);
				}
				press(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
				run(500);
			}
		}
		run(1500);
		// The stack is empty when the launcher activity itself has finished.
		if (stack.isEmpty()) {
			System.out.println("screen: none, the app has ended");
			return;
		}
		Activity activity = front();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		View screen = activity.getWindow().getDecorView();
		// The picture takes the size of the front activity's window, and each other window is
		// drawn into it at its own place.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Each window of the activity in front, or of no activity, in the order they came.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.isShown() && ofFront(window)) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
				Rect at = new Rect();
				// Places the window in the picture as the window manager would, from its gravity
				// and its x/y offset. For example, a centered 400 by 300 dialog on a 1280 by 720
				// picture lands at left 440, top 210.
				Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
						new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
				canvas.save();
				canvas.translate(at.left, at.top);
				window.draw(canvas);
				canvas.restore();
				print(window);
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The target directory must exist; FileOutputStream throws otherwise.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/start.png");
	}

	/** Lets the main thread and the app's background work run for about millis ms. */
	private void run(long millis) throws Exception {
		// One step per 50 ms, so run(1500) makes 30 steps. In each step the main looper's clock
		// moves 50 ms, and the real sleep lets the app's background threads get that far too.
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			// Only starts asked by the front activity are taken, and at most one per step.
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null
					: shadowOf(front()).getNextStartedActivityForResult();
			if (next != null) {
				launch(next.intent, next.requestCode);
			}
			// Walks down from the top so that removing an entry does not shift the ones still to
			// be checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					end(i);
				}
			}
			// A start or a finish may change which window is in front, so window focus is settled
			// at every step.
			focusFront();
		}
	}

	private Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	/** Starts the activity in front of the others, which stop. */
	private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
		// Follows the device order: the old front pauses, setup creates, starts and resumes the
		// new one, and then the old one stops.
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		// The intent must name its component, because the class is loaded by that name.
		stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup());
		requestCodes.add(requestCode);
		if (below != null) {
			below.stop();
		}
	}

	/**
	 * Ends a finished activity. When it was in front, the one below comes back: restarted, given
	 * the result when it asked for one, and resumed.
	 */
	private void end(int index) {
		ActivityController<? extends Activity> finished = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		// After the removal, an index equal to the size means the finished activity was on top.
		// One that finished below the top is only destroyed.
		if (index == stack.size()) {
			finished.pause();
			if (index > 0) {
				ActivityController<? extends Activity> back = stack.get(index - 1);
				back.restart();
				if (requestCode >= 0) {
					ShadowActivity result = shadowOf(finished.get());
					// The result goes in before resume, as on a device, so the activity below sees
					// it before it shows again.
					shadowOf(back.get()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
				}
				back.resume();
			}
			finished.stop();
		}
		finished.destroy();
	}

	/** Whether the window is one of the activity in front, or of no activity. */
	private boolean ofFront(View window) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		// A window with no token belongs to no activity. Dialogs carry their activity's token, so
		// only the front activity's dialogs count.
		return params.token == null || !stack.isEmpty() && params.token == front().getActivityToken();
	}

	/** The window that takes the keys: the top one shown and focusable, of the activity in front. */
	private View frontWindow() {
		View front = null;
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			// Non-focusable windows, toasts among them, never take keys. Among the rest the
			// highest type wins, and with >= a later window of the same type wins, so a dialog
			// over its activity takes the keys.
			if (window.isShown() && ofFront(window) && (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
					&& (front == null || params.type >= ((WindowManager.LayoutParams) front.getLayoutParams()).type)) {
				front = window;
			}
		}
		return front;
	}

	/**
	 * Gives the window focus to the window in front and takes it from the others, as the window
	 * manager does, and returns that window.
	 */
	private View focusFront() {
		View front = frontWindow();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Only windows whose focus is wrong are told, so no window hears of the same change
			// twice. The idle then runs what the change posted.
			if (window.hasWindowFocus() != (window == front)) {
				window.getViewRootImpl().windowFocusChanged(window == front);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return front;
	}

	/** Hands the key to the window in front, through its input queue as the device does. */
	private void press(KeyEvent event) {
		View front = focusFront();
		if (front != null) {
			// Going through the view root's input stages lets the focus search handle an arrow key
			// that no view used. With no window in front, the key is dropped.
			front.getViewRootImpl().dispatchInputEvent(event);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(View view) {
		// Searches depth first, in child order. A shown TextView with text, Buttons included, is
		// printed and not searched further; an indeterminate bar or an empty text prints nothing.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ProgressBar && view.isShown() && !((ProgressBar) view).isIndeterminate()) {
			System.out.println("bar: " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
