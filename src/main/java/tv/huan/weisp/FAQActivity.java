/*
 * Shows a four-page help slideshow and then hands over to MainActivity. onCreate checks a flag in
 * SettingBean: if the flag is set it goes straight to MainActivity; otherwise it fills a
 * ViewFlipper with two reusable ImageViews. Right and left keys and horizontal flings call
 * showNext and showPrevious, which decode page bitmaps on demand, alternate them between the two
 * views and move curIndex and count. A right key on the fourth page stores intFAQ under "int_faq"
 * and opens MainActivity.
 */
package tv.huan.weisp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;

public class FAQActivity extends Activity implements GestureDetector.OnGestureListener {

	ViewFlipper mViewFlipper;
	GestureDetector mGestureDetector;

	/**
	 * Page drawables in display order; only the first entry depends on the channel.
	 */
	int[] imgs = new int[4];
	/**
	 * Index of the page shown; it wraps modulo imgs.length in both directions.
	 */
	int curIndex = 0;
	/**
	 * Only these two decoded bitmaps are kept; on each step the outgoing current one is recycled
	 * before the next page is decoded.
	 */
	Bitmap curBitmap;
	Bitmap nextBitmap;
	ImageView[] mImageView = null;
	Context mContext;
	SettingBean mSettingBean;
	int intFAQ = 1;
	/**
	 * Forward steps minus back steps, used by the right key to detect the last page.
	 */
	int count = 0;

	private ImageView getImageView(){
		return (ImageView) getLayoutInflater().inflate(R.layout.item_faq, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.main_faq);	
		mContext=this;
		mSettingBean=new SettingBean(mContext);
		// When this branch redirects, the gesture detector and views stay null, which is why
		// onTouchEvent checks for null.
		if(mSettingBean.getCheckActivityIntFlg()!=0){
			Intent mIntent=new Intent(FAQActivity.this,MainActivity.class);
			startActivity(mIntent);
			finish();
		}else{
			mGestureDetector = new GestureDetector(this);
			mViewFlipper = (ViewFlipper) findViewById(R.id.faq_flipper);	
			
			mImageView = new ImageView[2];
			
			ApplicationInfo ai = null;
			try {
				ai = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The first page is chosen from the UMENG_CHANNEL manifest meta-data; the value "7po"
			// gets help_1.
			if(ai.metaData.get("UMENG_CHANNEL").equals("7po"))
				imgs[0] = R.drawable.help_1;
			else
				imgs[0] = R.drawable.help_1_old;
			
			imgs[1] = R.drawable.help_2;
			imgs[2] = R.drawable.help_3;
			imgs[3] = R.drawable.help_4;
			
			// Only two views exist for four pages; each step writes new bitmaps into them instead
			// of adding children.
			for(int i=0; i< 2 ; i++){
				mImageView[i] = getImageView();
				mImageView[i].setImageResource(imgs[i]);
				mViewFlipper.addView(mImageView[i]);
			}
			curIndex = 0;
			// Page 0 is replaced by a decoded bitmap so that curBitmap is the one recycled on a
			// later step.
			curBitmap = getBitMap(imgs[0]);
			mImageView[0].setImageBitmap(curBitmap);
		}

	}

	private Bitmap getBitMap(int resId) {

		return BitmapFactory.decodeResource(getResources(), resId);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_RIGHT:		
			// count 3 means three net forward steps, which is the fourth page; Right there
			// finishes the slideshow instead of paging.
			if(count==3){
				Intent mIntent=new Intent(FAQActivity.this,MainActivity.class);
				startActivity(mIntent);
				// Written through SettingBean's editor and committed before finish.
				mSettingBean.mEditor.putInt("int_faq", intFAQ);
				mSettingBean.mEditor.commit();
				finish();			
			}else{
				showNext();
			}	
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left is ignored on the first page, and so is a fling back.
			if (curIndex > 0) {
				showPrevious();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.e("TAG", "FAQActivity onPause-------------------------");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e("TAG", "FAQActivity onPause-------------------------");
	}
	private void showNext() {
		count++;
		if (imgs.length == 1)
			return;

		// First step from curIndex 0: curBitmap (page 0) stays and page 1 is decoded into
		// nextBitmap. Second step: page 0 is recycled, page 1 becomes current and page 2 is
		// decoded.
		if (nextBitmap == null) {
			nextBitmap = getBitMap(imgs[(curIndex + 1) % imgs.length]);


		} else {

			curBitmap.recycle();
			curBitmap = nextBitmap;

			nextBitmap = getBitMap(imgs[(curIndex + 1) % imgs.length]);

		}
		// The views alternate by parity: the even index holds the current page and the odd index
		// the incoming one, matching the flipper's two children.
		mImageView[curIndex % 2].setImageBitmap(curBitmap);
		mImageView[(curIndex + 1) % 2].setImageBitmap(nextBitmap);

		curIndex++;

		if (curIndex == imgs.length) {
			curIndex = 0;
		}

		mViewFlipper.setInAnimation(this, R.anim.push_left_in);
		mViewFlipper.setOutAnimation(this, R.anim.push_left_out);

		mViewFlipper.showNext();

	}

	private void showPrevious() {
		count--;
		if (imgs.length == 1)
			return;

		if (nextBitmap == null) {
			// Adding imgs.length keeps the index non-negative: from curIndex 0 this decodes page
			// 3.
			nextBitmap = getBitMap(imgs[(curIndex + imgs.length - 1) % imgs.length]);


		} else {

			curBitmap.recycle();
			curBitmap = nextBitmap;

			nextBitmap = getBitMap(imgs[(curIndex + imgs.length - 1) % imgs.length]);

		}
		mImageView[curIndex % 2].setImageBitmap(curBitmap);
		mImageView[(curIndex + 1) % 2].setImageBitmap(nextBitmap);
		curIndex--;
		// Stepping back from page 0 wraps to the last page.
		if (curIndex == -1) {
			curIndex = imgs.length - 1;
		}

		// Right-side animations make the page slide the opposite way to showNext.
		mViewFlipper.setInAnimation(this, R.anim.push_right_in);
		mViewFlipper.setOutAnimation(this, R.anim.push_right_out);
		mViewFlipper.showPrevious();



	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving left by more than 10 px pages forward, and right by more than 10 px
		// back; neither wraps past the last or the first page.
		if (e1.getX() > e2.getX() + 10 && curIndex < imgs.length - 1) {

			showNext();
		} else if (e1.getX() + 10 < e2.getX() && curIndex > 0) {

			showPrevious();

		} else {
			return false;
		}


		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
