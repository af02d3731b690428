/*
 * Shows a fixed-size layout with a text field and two buttons as a centered overlay window through
 * WindowManager. Pressing either button, or releasing Back on one, removes the overlay. A button
 * click then forwards the click to the listener set for that button. The visible flag is changed
 * only together with a successful addView or removeView, inside methods synchronized on the
 * instance, and it keeps removeView from running when nothing was added.
 */
package tv.huan.weisp;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class WeixinPrompt implements View.OnClickListener,View.OnKeyListener {
	Button activate_account;
	Button activate_after;
	EditText check_codetxt;
	RelativeLayout wxPromptLayout;
	View.OnClickListener mOkOnclickListener;
	View.OnClickListener mNoOnclickListener;
	boolean visible = false;
	/**
	 * Window size in pixels, applied to mParams in the constructor.
	 */
	int width = 612;
	int height = 312;
	int x = 0;
	int y = 0;
	WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	WindowManager mWindowManager;

	public WeixinPrompt(Context context,LayoutInflater mInflater){
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams.width = width;
		mParams.height = height;
		mParams.gravity = Gravity.CENTER;
        mParams.x = x;
        mParams.y = y;
        mParams.format = PixelFormat.TRANSLUCENT;
		// A system-alert window needs the overlay permission; without it addView throws, the catch
		// below only prints it, and visible stays false.
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		wxPromptLayout = (RelativeLayout)mInflater.inflate(R.layout.wx_prompt,null);
		check_codetxt = (EditText)wxPromptLayout.findViewById(R.id.check_codetxt);
		activate_account = (Button)wxPromptLayout.findViewById(R.id.activate_account);
		activate_after = (Button)wxPromptLayout.findViewById(R.id.activate_after);
		activate_account.setOnKeyListener(this);
        activate_account.setOnClickListener(this);
        activate_after.setOnKeyListener(this);
        activate_after.setOnClickListener(this);
	}
	
	public void setOkOnClickListener(View.OnClickListener click) {
		mOkOnclickListener = click;
	}
	
	public void setNoOnClickListener(View.OnClickListener click) {
		mNoOnclickListener = click;
	}
	
	public synchronized void showAtLocationToWinow(){
		try{
			Log.e("wxprompt", "执行showAtLocationToWinow");
			// Calling this while already shown makes addView throw, and the catch leaves the state
			// as it was.
			mWindowManager.addView(wxPromptLayout, mParams);
			check_codetxt.requestFocus();
			visible = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The overlay is removed before the matching listener runs, and is removed even when no
		// listener is set.
		hide();
        if (v.equals(activate_account)) {
			if (mOkOnclickListener != null) {
                    mOkOnclickListener.onClick(v);
                }
        } else if (v.equals(activate_after)){
        	if (mNoOnclickListener != null) {
                mNoOnclickListener.onClick(v);
        	}
        }
	}
		
	public synchronized void hide(){
		try{
			if(visible) {
				Log.e("wxprompt", "hide---hide---hide");
				mWindowManager.removeView(wxPromptLayout);
				visible = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-up hides and consumes Back; the key-down returns false so it goes on to
			// default handling.
			if (KeyEvent.ACTION_UP == event.getAction()) {
				hide();
			} else {
				flag = false;
			}
			break;
		// Other keys are not consumed, so focus moves and the center key still reach the buttons.
		default:
			flag = false;
			break;
		}
		return flag;
	}
}
