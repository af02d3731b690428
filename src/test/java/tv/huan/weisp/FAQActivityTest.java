/*
 * Tests FAQActivity, the help pager shown on first run. Key-ups and a fling move curIndex over
 * four help images held in a two-view flipper. Right on the last image starts MainActivity and
 * stores check flag 1. With that flag already stored, the screen forwards at once.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

	/** The resource of the help image the flipper shows. */
	private static int shown(FAQActivity activity) {
		ImageView view = (ImageView) activity.mViewFlipper.getCurrentView();
		// The resource is read from the bitmap's shadow, since the view holds a BitmapDrawable
		// made from that resource.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static void press(FAQActivity activity, int keyCode) {
		// Calls onKeyUp directly, so the activity sees no key-down.
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void firstRunPagesFourHelpImagesAndLastRightOpensMain() {
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.faq_flipper);
		// Two views hold the four images between them.
		assertEquals(2, flipper.getChildCount());
		// UMENG_CHANNEL 7po picks help_1 for the first page.
		assertEquals(R.drawable.help_1, shown(activity));

		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, activity.curIndex);
		// Left goes back one page; for page 1 the flipper shows its second view.
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, activity.curIndex);
		assertEquals(1, flipper.getDisplayedChild());
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, activity.curIndex);
		assertEquals(R.drawable.help_4, shown(activity));
		// Nothing is started before leaving the last page.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(1, new SettingBean(activity).getCheckActivityIntFlg());
	}

	@Test
	public void leftOnFirstPageStaysAndFlingPagesForward() {
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, activity.curIndex);
		// A fling from x 300 to x 100 with x velocity -1000 moves one page forward, as right does.
		activity.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		assertEquals(1, activity.curIndex);
		assertEquals(R.drawable.help_2, shown(activity));
	}

	@Test
	public void laterRunGoesStraightToMain() {
		// Because the flag is stored before launch, the activity starts MainActivity and finishes
		// at once.
		new SettingBean(RuntimeEnvironment.getApplication()).setCheckActivityIntFlg(1);
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
