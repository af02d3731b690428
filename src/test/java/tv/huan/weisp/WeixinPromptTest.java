package tv.huan.weisp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeixinPromptTest {

	@Test
	public void aButtonHidesThePromptAndRunsItsListenerAndBackHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WeixinPrompt prompt = new WeixinPrompt(activity, activity.getLayoutInflater());
		final boolean[] ok = { false };
		prompt.setOkOnClickListener(v -> ok[0] = true);
		prompt.showAtLocationToWinow();
		Wait.forMillis(100);
		assertTrue(prompt.wxPromptLayout.isAttachedToWindow());
		assertTrue(prompt.check_codetxt.isFocused());
		prompt.activate_account.performClick();
		Wait.forMillis(10);
		assertFalse(prompt.wxPromptLayout.isAttachedToWindow());
		assertTrue(ok[0]);

		prompt.showAtLocationToWinow();
		Wait.forMillis(10);
		prompt.activate_after.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(prompt.wxPromptLayout.isAttachedToWindow());
		prompt.activate_after.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Wait.forMillis(10);
		assertFalse(prompt.wxPromptLayout.isAttachedToWindow());
	}
}
