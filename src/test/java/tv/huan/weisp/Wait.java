package tv.huan.weisp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Runs the paused main looper while the app's background work goes on. */
public class Wait {

	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/**
	 * Runs the main looper's tasks one at a time for millis ms, its clock moving a millisecond
	 * between them: a Gallery's scroll posts itself again at once until its time is up.
	 */
	public static void stepping(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			if (looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()) {
				looper.runOneTask();
			}
		}
	}

	/** Advances the main looper's clock, running what falls due. */
	public static void forMillis(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
