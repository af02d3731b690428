/*
 * Builds a TV settings screen with two radio groups, picture scale (keep original or fullscreen)
 * and clearness (super, standard, high), plus a version row with an update button. onCreate
 * restores the saved choice from SettingBean when the preferences file exists and marks it with a
 * gray tick, then attaches focus and click listeners to each check image. A click ticks its item,
 * lets compareBG or compareBG1 reset the other items of its group, updates the static click flags
 * and stores the matching type constant at once. onDestroy writes the flags and the chosen index
 * only if a click happened. Focus moves all go through one highlight routine that sets red lines,
 * label colors and row backgrounds.
 */
package tv.huan.weisp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	private static final String TAG = "gaoxin";
	/**
	 * Type codes handed to SettingBean on click: 1 to 3 go to setScaleTVEditor from the clearness
	 * group, and 4 and 5 go to setTVEditor from the scale group.
	 */
	public static final int typeStandardTV = 1; // 标清
	public static final int typeHighTV = 2; // 高清
	public static final int typeSuperTV = 3; // 超清
	public static final int typeKeepOriginal = 4; // 保持原始
	public static final int typeFullScreen = 5; // 全屏


	/**
	 * Selection flags for the radio items, where 0 means chosen and 1 not; each click handler sets
	 * its own flag to 0 and the others of its group to 1. Being static, they keep their values
	 * across instances while the process lives, and the defaults choose keep original and super
	 * clarity.
	 */
	public static int scale_click = 0;// keep or full
	public static int fullscreen_click = 1;
	public static int superTv_click = 0;// super is 0 
	public static int standardTV_click = 1;
	public static int highTV_click = 1;
	String new_version;
	ImageView publicImg;
	Context mContext;
	SettingBean mSettingBean;
	RelativeLayout scale, clearness, systemversion, weixin, faq;
	TextView updatebtn, binding, confirm;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mEditor;
	/**
	 * i and j hold the index picked this session in the scale group (0 keep original, 1
	 * fullscreen) and the clearness group (0 super, 1 standard, 2 high); -1 means nothing was
	 * picked, and onDestroy then skips saving that group.
	 */
	int i = -1, j = -1, k = -1;
	int focusCount = 0;
	/**
	 * Passed straight to setVisibility: changing these values changes visibility, not colour.
	 */
	int redLine = View.VISIBLE;
	int none_Line = View.INVISIBLE;
	/**
	 * Color resource ids resolved through getColor in changeCheckColor: red for the label of the
	 * focused item, gray for the rest.
	 */
	int tick_red = R.color.setting_red;
	int tick_white = R.color.font_gray;
	/**
	 * Drawable ids used as the row background for the focused settings row and for the other rows.
	 */
	int itemBgFocus = R.drawable.itembg_style2;
	int itemBg = R.drawable.itembg_style1;

	UpdateApplication mUpdateApplication;
	/**
	 * Parsed from the launching intent; status 0 makes initData show the new version text and the
	 * update button.
	 */
	public static int checkUpdateStatus;
	public static int version_code;
	/**
	 * The what value of the delayed message that mHandler handles to close the no-connection
	 * dialog.
	 */
	public static final int UPDATE_ERROR_MSG = 4094;
	AlertDialog mAlertDialog;
	/**
	 * Saved indexes read back in onCreate; a stored -1 is treated as 0, so with nothing saved the
	 * first item of each group gets the gray tick.
	 */
	int scaleValue, clearnessValue, alreadyInt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.setting);
		mContext = this;
		try {
			// StrictMode logs disk and network access on this thread and ends the process when a
			// SQLite object leaks; catching NoClassDefFoundError lets the screen start on
			// platforms without StrictMode, with no policy set.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());

		} catch (NoClassDefFoundError e) {
		}
		mSettingBean = new SettingBean(mContext);
		mUpdateApplication = new UpdateApplication();
		scale = (RelativeLayout) findViewById(R.id.scale);
		clearness = (RelativeLayout) findViewById(R.id.clearness);
		systemversion = (RelativeLayout) findViewById(R.id.systemversion);
		weixin = (RelativeLayout) findViewById(R.id.weixin);
		updatebtn = (TextView) findViewById(R.id.updatebtn);
		binding = (TextView) findViewById(R.id.binding);
		

		updatebtn.setOnFocusChangeListener(this);
		binding.setOnFocusChangeListener(this);
		// The existence of this preferences file is the test for earlier saved settings; without
		// it both groups mark index 0 and the static flags keep whatever values they already hold.
		File fileSettings = new File("/data/data/"
				+ getPackageName() + "/shared_prefs",
				"microvideo2013.xml");
		if (fileSettings.exists()) {
			scale_click = mSettingBean.getScale_click_old();
			fullscreen_click = mSettingBean.getFullscreen_click_old();
			superTv_click = mSettingBean.getSuperTv_click_old();
			standardTV_click = mSettingBean.getStandardTV_click_old();
			highTV_click = mSettingBean.getHighTV_click_old();
			scaleValue = mSettingBean.getScaleValue();
			clearnessValue = mSettingBean.getClearnessValue();
			alreadyInt = mSettingBean.getAlreadyInt();
			if (scaleValue == -1) {
				scaleValue = 0;
			}
			if (clearnessValue == -1) {
				clearnessValue = 0;
			}
			// checkedImg and checkedImg1 use the same index scheme as i and j, so a value stored
			// from j = 2 puts the gray tick on high clarity.
			checkedImg(scaleValue);
			checkedImg1(clearnessValue);
		} else {
			checkedImg(0);
			checkedImg1(0);
		}
		Intent mIntent = getIntent();
		new_version = mIntent.getStringExtra("new_version");
		// Both extras must be numeric strings: Integer.parseInt throws NumberFormatException on
		// null or other text, which stops onCreate. They must also be read before initData, which
		// branches on checkUpdateStatus.
		checkUpdateStatus = Integer.parseInt(mIntent
				.getStringExtra("checkUpdateStatus"));
		version_code = Integer.parseInt(mIntent
				.getStringExtra("version_code"));

		/** fill in the texts and icons of all items */
		initData();
		
		binding.setOnClickListener(this);
		updatebtn.setOnClickListener(this);
		/** scale */
		scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing a scale item lights the scale row, turns this item's label red and
				// picks the image's selector from its flag: setting_checkbtn_selector when it is
				// the chosen item (flag 0), setting_check_selector otherwise.
				changeBackground(none_Line, redLine, none_Line, none_Line, none_Line);
				changeCheckColor(tick_red, tick_white, tick_white, tick_white,
						tick_white);
				changeItemBackGround(itemBg, itemBgFocus, itemBg, itemBg, itemBg);
				if (scale_click == 0) {
					scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_checkbtn_selector);
				} else {
					scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
				}
			}
			
		});
		scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick);
				// Choosing keep original sets i to 0 and the flags to keep 0, fullscreen 1;
				// compareBG then resets only index 1. The type is stored right away, while the
				// flags and index wait for onDestroy.
				i = 0;
				fullscreen_click = 1;
				scale_click = 0;
				compareBG();
				mSettingBean.setTVEditor(typeKeepOriginal);
				
			}
		});
		scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same highlight as the keep-original item, except that the red label is the
				// second argument, fullscreen.
				changeBackground(none_Line, redLine, none_Line, none_Line, none_Line);
				changeCheckColor(tick_white, tick_red, tick_white, tick_white,
						tick_white);
				changeItemBackGround(itemBg, itemBgFocus, itemBg, itemBg, itemBg);
				if (fullscreen_click == 0) {
					scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_checkbtn_selector);
				} else {
					scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
				}
			}
		});
		scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick);
				// With i = 1, compareBG resets index 0 only, so keep original loses its tick while
				// this item keeps it.
				i = 1;
				scale_click = 1;
				fullscreen_click = 0;
				compareBG();
				mSettingBean.setTVEditor(typeFullScreen);
			}
		});
		
		/** clearness */
		clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// changeCheckColor takes super clarity as its fifth argument, after standard and
				// high, so red goes last here; the third changeBackground argument lights the
				// clearness row.
				changeBackground(none_Line, none_Line, redLine, none_Line, none_Line);
				changeCheckColor(tick_white, tick_white, tick_white, tick_white,
						tick_red);
				changeItemBackGround(itemBg, itemBg, itemBgFocus, itemBg, itemBg);
				if (superTv_click == 0) {
					clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_checkbtn_selector);
				} else {
					clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
				}
			}
		});
		clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick);
				// Index 0 of the clearness group is super clarity, the same in checkedImg1 and
				// recoverSelector1.
				j = 0;
				standardTV_click = 1;
				highTV_click = 1;
				superTv_click = 0;
				compareBG1();
				mSettingBean.setScaleTVEditor(typeSuperTV);
			}
		});
		clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				changeBackground(none_Line, none_Line, redLine, none_Line, none_Line);
				changeCheckColor(tick_white, tick_white, tick_red, tick_white,
						tick_white);
				changeItemBackGround(itemBg, itemBg, itemBgFocus, itemBg, itemBg);
				if (standardTV_click == 0) {
					clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_checkbtn_selector);
				} else {
					clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
				}
			}
			
		});
		clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick);
				j = 1;
				superTv_click = 1;
				highTV_click = 1;
				standardTV_click = 0;
				// With j = 1, compareBG1 calls recoverSelector1 for 0 and 2, clearing super and
				// high while standard keeps its tick.
				compareBG1();
				mSettingBean.setScaleTVEditor(typeStandardTV);

			}
		});
		clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				changeBackground(none_Line, none_Line, redLine, none_Line, none_Line);
				// High clarity is the fourth argument of changeCheckColor.
				changeCheckColor(tick_white, tick_white, tick_white, tick_red,
						tick_white);
				changeItemBackGround(itemBg, itemBg, itemBgFocus, itemBg, itemBg);
				if (highTV_click == 0) {
					clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_checkbtn_selector);
				} else {
					clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
				}
			}
			
		});			
		clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick);
				// j = 2 is what onDestroy stores as the clearness value, and the next onCreate
				// passes it to checkedImg1 to mark high.
				j = 2;
				standardTV_click = 1;
				superTv_click = 1;
				highTV_click = 0;
				compareBG1();
				mSettingBean.setScaleTVEditor(typeHighTV);
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking; it is paired with the MobclickAgent.onResume call in
		// onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.updatebtn:
			// setUpdateOnlyWifi(false) lets the check run on any network, and with auto popup off
			// the result reaches the listener. Only statuses 0 and 3 act; any other status leaves
			// the screen unchanged.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						mUpdateApplication.showUpdateDialog(mContext, updateInfo);
						break;
					case 3: // no connection, show a short notice
						mAlertDialog = new AlertDialog.Builder(mContext).create();
						mAlertDialog.show();
						mAlertDialog.getWindow().setContentView(R.layout.nowifi_dialog);
						// The dialog goes in msg.obj so the handler dismisses exactly this
						// instance after 3000 ms.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE_ERROR_MSG, mAlertDialog), 3000);
						break;
					}
				}
			});
			break;
		}
	}

	/**
	 * Only closes the no-connection dialog that the status-3 branch sent with the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ERROR_MSG:
				((AlertDialog) msg.obj).dismiss();
				break;

			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If only the scale group changed, j stays -1 and no clearness value is written, but
		// booleanCommit still stores all five flags, the clearness ones included. When both groups
		// changed, the flags are written twice with the same values.
		if (i != -1) {
			booleanCommit();
			mSettingBean.setScaleValue(i);
		}
		if (j != -1) {
			booleanCommit();
			mSettingBean.setClearnessValue(j);
		}
		if (k != -1) {
			booleanCommit();
			mSettingBean.setAlreadyInt(k);
		}
	}
	/**
	 * Copies all five static flags to SettingBean; onCreate reads them back through the matching
	 * _old getters.
	 */
	private void booleanCommit() {
		mSettingBean.setScale_click_old(scale_click);
		mSettingBean.setFullscreen_click_old(fullscreen_click);
		mSettingBean.setSuperTv_click_old(superTv_click);
		mSettingBean.setStandardTV_click_old(standardTV_click);
		mSettingBean.setHighTV_click_old(highTV_click);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Highlights the row of the focused button: updatebtn lights the version row through the
		// fourth arguments, binding lights the weixin row through the fifth, and every radio label
		// turns gray.
		switch(v.getId()){
		case R.id.updatebtn:
			changeBackground(none_Line, none_Line, none_Line, redLine, none_Line);
			changeCheckColor(tick_white, tick_white, tick_white, tick_white,
					tick_white);
			changeItemBackGround(itemBg, itemBg, itemBg, itemBgFocus, itemBg);
			break;
		case R.id.binding:
			changeBackground(none_Line, none_Line, none_Line, none_Line, redLine);
			changeCheckColor(tick_white, tick_white, tick_white, tick_white,
					tick_white);
			changeItemBackGround(itemBg, itemBg, itemBg, itemBg, itemBgFocus);
			break;
		}

	}
	/**
	 * Draws the gray tick for a restored scale choice: 0 keep original, 1 fullscreen; any other
	 * index leaves both images as they are.
	 */
	private void checkedImg(int checkedIndex){
		switch (checkedIndex) {
		case 0:
			scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick_gray);
			break;
		case 1:
			scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick_gray);
			break;
		}
	}
	/**
	 * Draws the gray tick for a restored clearness choice: 0 super, 1 standard, 2 high; other
	 * values draw nothing.
	 */
	private void checkedImg1(int checkedIndex){
		switch (checkedIndex) {
		case 0:
			clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick_gray);
			break;
		case 1:
			clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick_gray);
			break;
		case 2:
			clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.tick_gray);
			break;
		}
	}
	/*
	 * restore the unchecked selector of a radio item
	 */
	private void recoverSelector(int position) {
		// Puts back the plain check selector, removing a tick; compareBG calls it for every scale
		// index except the chosen one.
		switch(position){
		case 0: 
			scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
			break;
		case 1:
			scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
			break;
		}
	}
	/**
	 * Same as recoverSelector for the clearness group, using the indexes 0 super, 1 standard, 2
	 * high.
	 */
	private void recoverSelector1(int position) {
		switch(position){
		case 0:
			clearness.findViewById(R.id.include_superTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
			break;
		case 1:
			clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
			break;
		case 2:
			clearness.findViewById(R.id.include_highTV).findViewById(R.id.checkimg).setBackgroundResource(R.drawable.setting_check_selector);
			break;
		}
	}
	/**
	 * The bound 2 is the number of scale items, so adding an item needs a new bound and a new case
	 * in recoverSelector. Example: i = 0 resets only n = 1.
	 */
	private void compareBG() {
		for (int n = 0; n < 2; n++) {// quantity is the count of rediobutton
			if (i != n) {
				recoverSelector(n);
			}
		}
	}
	/**
	 * The bound 3 matches the three cases of recoverSelector1; j is always 0 to 2 here, since only
	 * the click handlers call this after setting it.
	 */
	private void compareBG1() {
		for (int n = 0; n < 3; n++) {// quantity is the count of rediobutton
			if (j != n) {
				recoverSelector1(n);
			}
		}
	}
	/**
	 * r2 to r5 set the red line of the scale, clearness, version and weixin rows, in that order;
	 * callers pass View.VISIBLE for one row and View.INVISIBLE for the others.
	 */
	private void changeBackground(int r1, int r2, int r3,int r4,int r5){
		scale.findViewById(R.id.include_scale).findViewById(R.id.red_light).setVisibility(r2);
		clearness.findViewById(R.id.include_clearness).findViewById(R.id.red_light).setVisibility(r3);
		systemversion.findViewById(R.id.include_systemversion).findViewById(R.id.red_light).setVisibility(r4);
		weixin.findViewById(R.id.include_weixin).findViewById(R.id.red_light).setVisibility(r5);
	}
	/**
	 * The argument order is keep original, fullscreen, standard, high, super, which is not the
	 * group index order, so callers pass super's color last.
	 */
	private void changeCheckColor(int fontColor1,int fontColor2,int fontColor3,int fontColor4,int fontColor5){
		((TextView)scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checktxt)).setTextColor(mContext.getResources().getColor(fontColor1));
		((TextView)scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checktxt)).setTextColor(mContext.getResources().getColor(fontColor2));
		((TextView)clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checktxt)).setTextColor(mContext.getResources().getColor(fontColor3));
		((TextView)clearness.findViewById(R.id.include_highTV).findViewById(R.id.checktxt)).setTextColor(mContext.getResources().getColor(fontColor4));
		((TextView)clearness.findViewById(R.id.include_superTV).findViewById(R.id.checktxt)).setTextColor(mContext.getResources().getColor(fontColor5));
	}
	/**
	 * bg2 to bg5 become the backgrounds of the scale, clearness, version and weixin rows, in that
	 * order.
	 */
	private void changeItemBackGround(int bg1,int bg2,int bg3,int bg4,int bg5){
		scale.setBackgroundResource(bg2);
		clearness.setBackgroundResource(bg3);
		systemversion.setBackgroundResource(bg4);
		weixin.setBackgroundResource(bg5);
	}
	/**
	 * Fills the icons and texts of every row. It must run after new_version and checkUpdateStatus
	 * are read, since the version row depends on them. The binding button and the weixin red line
	 * start hidden, and the weixin row starts with the plain background.
	 */
	private void initData(){
		scale.findViewById(R.id.include_scale).findViewById(R.id.logo_help).setBackgroundResource(R.drawable.logo_install_size);
		((TextView)scale.findViewById(R.id.include_scale).findViewById(R.id.txt_help)).setText(R.string.pic_scale);
		((TextView)scale.findViewById(R.id.include_scale).findViewById(R.id.txt_des)).setText(R.string.check_pic_scale);
		
		clearness.findViewById(R.id.include_clearness).findViewById(R.id.logo_help).setBackgroundResource(R.drawable.logo_install_hd);
		((TextView)clearness.findViewById(R.id.include_clearness).findViewById(R.id.txt_help)).setText(R.string.pic_distinct);
		((TextView)clearness.findViewById(R.id.include_clearness).findViewById(R.id.txt_des)).setText(R.string.check_pic_distinct);
		
		systemversion.findViewById(R.id.include_systemversion).findViewById(R.id.logo_help).setBackgroundResource(R.drawable.logo_install_new);
		((TextView)systemversion.findViewById(R.id.include_systemversion).findViewById(R.id.txt_help)).setText(R.string.version_system);
		if(checkUpdateStatus ==0){
			((TextView)systemversion.findViewById(R.id.include_systemversion).findViewById(R.id.txt_des)).setText("检测到有新版本" + new_version);
			updatebtn.setVisibility(View.VISIBLE);
		}else{
			((TextView)systemversion.findViewById(R.id.include_systemversion).findViewById(R.id.txt_des)).setText(R.string.already_useversion);
			// With no update reported, the button is made invisible and the description shows the
			// already-current text instead.
			updatebtn.setVisibility(View.INVISIBLE);
		}	
		weixin.findViewById(R.id.include_weixin).findViewById(R.id.logo_help).setBackgroundResource(R.drawable.logo_install_tencent);
		((TextView)weixin.findViewById(R.id.include_weixin).findViewById(R.id.txt_help)).setText(R.string.attention_weixin);
		((TextView)weixin.findViewById(R.id.include_weixin).findViewById(R.id.txt_des)).setText(R.string.more_weixin);
		binding.setVisibility(View.INVISIBLE);
		weixin.findViewById(R.id.include_weixin).findViewById(R.id.red_light).setVisibility(View.INVISIBLE);
		weixin.setBackgroundResource(itemBg);
		
		((TextView)scale.findViewById(R.id.include_scale_raw).findViewById(R.id.checktxt)).setText(R.string.keep_scale);
		((TextView)scale.findViewById(R.id.include_scale_fullscreen).findViewById(R.id.checktxt)).setText(R.string.keep_fullscreen);
		((TextView)clearness.findViewById(R.id.include_standardTV).findViewById(R.id.checktxt)).setText(R.string.keep_standard);
		((TextView)clearness.findViewById(R.id.include_highTV).findViewById(R.id.checktxt)).setText(R.string.keep_high);
		((TextView)clearness.findViewById(R.id.include_superTV).findViewById(R.id.checktxt)).setText(R.string.keep_super);
	}
}
