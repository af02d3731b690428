/*
 * Stores player and app settings in the private SharedPreferences file "microvideo2013". Each
 * getter reads one key and returns its default field when the key has never been written; each
 * setter puts the value through one shared editor and commits it at once, so the change is written
 * before the setter returns. Several keys differ from the method names, such as "alreadyClick",
 * "int_faq", "resolution" and "screenType".
 */
package tv.huan.weisp;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingBean {
	SharedPreferences sp;
	SharedPreferences.Editor mEditor;
	
	public SettingBean(Context mContext) {
		sp = mContext.getSharedPreferences("microvideo2013",
				Context.MODE_PRIVATE);
		// One editor made here serves every setter; each put is followed by its own commit, so no
		// value waits on a later setter to be saved.
		mEditor = sp.edit();
	}
	
	int defaultScaleClickOld = 0; // 默认是最适应
	int defaultFullscreenClickOld = 1; // 默认是非全屏
	int defaultSuperTvClickOld = 0; // 默认是480P
	int defaultStandardTVClickOld = 1; // 默认是超清
	int defaultHighTVClickOld = 1; // 默认是超清
	/**
	 * -1 is what these getters return while their keys have never been written.
	 */
	int defaultScaleValue = -1;
	int defaultClearnessValue = -1;
	int defaultAlreadyInt = -1; // 默认已经提示过了

	public int getScale_click_old() {
		return sp.getInt("scale_click_old", defaultScaleClickOld);
	}

	/*
	 * 常规下， 0 是比较适应，1 是全屏 1080P 0是填满 1是16：9 2是原始
	 */
	public void setScale_click_old(int scale_click) {
		mEditor.putInt("scale_click_old", scale_click);
		mEditor.commit();
	}

	public int getFullscreen_click_old() {
		return sp.getInt("fullscreen_click_old", defaultFullscreenClickOld);
	}

	public void setFullscreen_click_old(int fullscreen_click) {
		mEditor.putInt("fullscreen_click_old", fullscreen_click);
		mEditor.commit();
	}

	public int getSuperTv_click_old() {
		return sp.getInt("superTv_click_old", defaultSuperTvClickOld);
	}

	public void setSuperTv_click_old(int superTv_click) {
		mEditor.putInt("superTv_click_old", superTv_click);
		mEditor.commit();
	}

	public int getStandardTV_click_old() {
		return sp.getInt("standardTV_click_old", defaultStandardTVClickOld);
	}

	public void setStandardTV_click_old(int standardTV_click) {
		mEditor.putInt("standardTV_click_old", standardTV_click);
		mEditor.commit();
	}

	public int getHighTV_click_old() {
		return sp.getInt("highTV_click_old", defaultHighTVClickOld);
	}

	public void setHighTV_click_old(int highTV_click) {
		mEditor.putInt("highTV_click_old", highTV_click);
		mEditor.commit();
	}

	public int getScaleValue() {
		return sp.getInt("scaleValue", defaultScaleValue);
	}

	public void setScaleValue(int i) {
		mEditor.putInt("scaleValue", i);
		mEditor.commit();
	}

	public int getClearnessValue() {
		return sp.getInt("clearnessValue", defaultClearnessValue);
	}

	public void setClearnessValue(int j) {
		mEditor.putInt("clearnessValue", j);
		mEditor.commit();
	}

	public int getAlreadyInt() {
		return sp.getInt("alreadyClick", defaultAlreadyInt);
	}

	public void setAlreadyInt(int k) {
		mEditor.putInt("alreadyClick", k);
		mEditor.commit();
	}

	/*
	 * 返回VOD时播放的进度
	 */
	int defaultProgress = 5;

	public int getDefaultProgress() {
		return sp.getInt("defaultProgress", defaultProgress);
	}

	public void setDefaultProgress(int defaultValue) {
		mEditor.putInt("defaultProgress", defaultValue);
		mEditor.commit();
	}

	/*
	 * 判断是否是第一次进入到检查版本的界面
	 */
	int defaultCheckActivityIntFlg = 0;// 默认是第一次到检验版本界面的检验,以后做激活界面的检验的

	/**
	 * Reads the key "int_faq"; 0 comes back when it has never been set.
	 */
	public int getCheckActivityIntFlg() {
		return sp.getInt("int_faq", defaultCheckActivityIntFlg);
	}

	public void setCheckActivityIntFlg(int i) {
		mEditor.putInt("int_faq", i);
		mEditor.commit();
	}

	/*
	 * 播放器选择的标志
	 */
	public boolean getPlayerFlag() {
		return sp.getBoolean("playerFlag", true);
	}

	public void setPlayerFlag(boolean playerFlag) {
		mEditor.putBoolean("playerFlag", playerFlag);
		mEditor.commit();
	}

	/**
	 * Default taken from SettingActivity.typeKeepOriginal, read when this object is built.
	 */
	int defaultTVEditor = SettingActivity.typeKeepOriginal;// 默认是超清

	public int getTVEditor() {
		// Stored under "resolution", not under a key named after the method.
		return sp.getInt("resolution", defaultTVEditor);
	}

	public void setTVEditor(int i) {
		mEditor.putInt("resolution", i);
		mEditor.commit();
	}

	int defaultScaleTVEditor = SettingActivity.typeSuperTV;

	public int getScaleTVEditor() {
		// Stored under "screenType"; unset, it falls back to SettingActivity.typeSuperTV.
		return sp.getInt("screenType", defaultScaleTVEditor);
	}

	public void setScaleTVEditor(int i) {
		mEditor.putInt("screenType", i);
		mEditor.commit();
	}
	//得到用户的ID
	public String getUserID(){
		// Until setUserID is called, this returns the literal "microvideo_userid" rather than
		// null.
		return sp.getString("userid_key", "microvideo_userid");
	}
	//设置用户的ID
	public void setUserID(String userID){
		
		mEditor.putString("userid_key", userID);
		mEditor.commit();
	}
}
