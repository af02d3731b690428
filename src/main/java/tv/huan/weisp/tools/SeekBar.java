/*
 * Wraps the framework seek bar so that it stands vertically. onMeasure measures with width and
 * height swapped and reports the result swapped back. onSizeChanged passes the sizes to the
 * framework swapped, and onDraw rotates the canvas so the framework's horizontal drawing comes out
 * vertical. The wrapper's own listener type receives this subclass instead of the framework type.
 * A framework listener installed in the constructor forwards every event to it.
 */
package tv.huan.weisp.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * A vertical seek bar: drawn turned a quarter, with the maximum at the top, and moved one step
 * by the remote's UP and DOWN.
 */
public class SeekBar extends android.widget.SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super's setter is the only way to reach the framework listener, because the public
		// setter here takes the wrapper's own listener type.
		super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null) {
					mListener.onProgressChanged(SeekBar.this, progress, fromUser);
				}
			}

			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
				if (mListener != null) {
					mListener.onStartTrackingTouch(SeekBar.this);
				}
			}

			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				if (mListener != null) {
					mListener.onStopTrackingTouch(SeekBar.this);
				}
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// The framework clamps progress to 0..max, so a press at either end changes nothing.
			// Listeners get fromUser false for these key steps.
			setProgress(getProgress() + 1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			setProgress(getProgress() - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The framework places the thumb along the view's own width; place it along the height. */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The zero old sizes only make the thumb placement run again. onSizeChanged swaps width
		// and height before the framework sees them.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Translating by -height and then rotating by -90 degrees maps framework x to height - x.
		// The framework's left end, the minimum, lands at the bottom and the maximum at the top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}
}
