/*
 * Plays a channel's videos full screen, one after another, on a screen driven by remote keys.
 * Intent extras choose the mode: with "type" true, getCategory is called and its GET_CHANNELLIST
 * reply fills the channel arrays so up/down can switch channels; otherwise only category_id's
 * videos are requested. VideoPlayManager answers through myHandler. YukuVideo turns each video's
 * youku id into videoTotalMap, and onSetMovePath hands segment key3 of video key2 to the
 * VideoView. Completion, errors and left/right keys move on through playNextVideo and
 * playPrevious, while a connectivity receiver pauses or resumes playback and swaps the corner pop
 * layouts.
 */
package tv.huan.weisp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import tv.huan.weisp.VideoView.MyBlockPlayerReadyListener;
import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.model.Channel;
import tv.huan.weisp.model.Video;
import tv.huan.weisp.service.DataService;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.tools.YukuVideo;

public class VideoPlayerActivity extends Activity implements OnKeyListener{
	private final String tag = "VideoPlayerActivity";
	/**
	 * How long a corner pop stays up before its hide message runs: 10*1000 ms, ten seconds.
	 */
	private final int CONTROL_TIME =10*1000;
	private final static int INTDIALOGVIEW = 67;
	private final static int HIDE_NAME = 4;
	private final static int HIDE_POPCHANNNEL = 6;
	private final static int SHOW_POPRIGHT1 = 11;
	private final static int SHOW_POPRIGHT2 = 12;
	private final static int SHOW_POPRIGHT3 = 13;
	private final static int HIDE_POP1 = 20;
	private final static int HIDE_POP2 = 21;
	private final static int HIDE_POP3 = 22;
	/**
	 * How long the video name and title stay visible after a prepare before HIDE_NAME hides them,
	 * also ten seconds.
	 */
	private final static int NAME_TIME = 10*1000;
	private final static int HIDE_POPHASNET = 3;
	public static boolean toChanghong = false;
	private int toastTimeOut = 5*1000;
		
	public static final int UPDATE_MSG = 4095;
	public static final int UPDATE_ERROR_MSG = 4094;
	public static final int TotalNum = 15;
	public static boolean DEBUG = true;
	
	
	/**
	 * Segment URLs of the current video as parsed by YukuVideo.parseJsonData; getCurPlayUrl picks
	 * entry key3 from it. It is replaced whenever key2 moves to another video.
	 */
	private HashMap<String,List<String>> videoTotalMap ;
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	private int screenWidth =0;
	private int screenHeight =0;
	private VideoView vv = null;
	private TextView txtPop;
	private String channelNameFromChannelsManager;
	
	private List<Video> videos;
	private VideoPlayManager videoPlayManager;
	private Activity context;
	private TextView txtNameView;
	private TextView txtTitleView;
	/**
	 * key2 indexes videos (the current video), key1 indexes listId, listName and channelList (the
	 * current channel), and key3 is the segment within videoTotalMap. Each is reset to 0 where the
	 * level above it changes.
	 */
	private int key2 = 0;
	private int key1 = 0;
	private int key3 = 0;
	private String category_id = "";
	/**
	 * True when the intent asks for channel mode; false plays only category_id, and up/down keys
	 * then do nothing.
	 */
	private boolean typeTurnUpDown = true;
	private DataService dataService;
	private VideosPass videosPass;
	ControlVolume mControlVolume;
	MoveListView mMoveListView;
	private int index = 0;
	private SettingBean settingBean;
	private String curCateName = "";
	/**
	 * When true, the next onPrepared shows the channel-name pop; channel loads set it and
	 * next/previous moves clear it.
	 */
	private boolean showPopChannel;
	private ArrayList<Channel> channelList;
	private String[] listId;
	private String[] listName;
	private LinearLayout layoutProgress;
	
	boolean theSeekBarIsFocus = false;
	/**
	 * Set once a video has prepared; onError uses it to tell a stream that never played from one
	 * that broke mid-play and can be retried.
	 */
	boolean onPrepared = false;
	/**
	 * While true (read from SettingBean), each prepare shows wspDialog over a paused video; the
	 * first key release in onKeyUp stores false.
	 */
	boolean playerFlag = true;
	private LinearLayout layout1 = null;
	private LinearLayout layout2 = null;
	private LinearLayout layout3 = null;
	
	/**
	 * True from setting a path until prepare or error; key handling ignores moves meanwhile, so
	 * one press cannot start a second load.
	 */
	boolean isLoadingMove =false;
	/**
	 * Set when a video's last segment ends with no next entry; if the following video request
	 * returns null, the activity finishes instead of waiting.
	 */
	boolean isCompletion=false;
	
	private boolean updateFlag = true;
	/**
	 * Scratch map used only inside GET_VIDEOS to merge lists by id in insertion order; it is
	 * emptied after every merge.
	 */
	LinkedHashMap<String,Video> mVideosMap;
	/**
	 * After the MoveListView picker closes, videos is refreshed from videosPass. If a different
	 * entry was chosen, key2 moves to it (0 when its id is not in the list), and its segment map
	 * is fetched and loaded from segment 0. If the picker chose the current video, playback just
	 * resumes.
	 */
	DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			videos = videosPass.getVideos();
			if(!MoveListView.CLICK_SAME){
				onSetMovePath("next");
				String click_youkuId = MoveListView.clickYouku_id;
				key2 = positionOf(click_youkuId, 0);
				
				YukuVideo yukuVideo = new YukuVideo();
				String jsonStr = yukuVideo.getUrl(click_youkuId);
				// A null reply means the chosen video cannot be resolved, so the player closes.
				if(jsonStr==null){
					Toast.makeText(context, context.getResources().getString(R.string.play_without_data), Toast.LENGTH_SHORT).show();
					finish();
					return ;
				}
				videoTotalMap = yukuVideo.parseJsonData(jsonStr);
				if(videoTotalMap==null) return ;
				key3 =0;
				onSetMovePath("next");
				return ;
			}
			vv.start();
		}
	};
	
	
	/**
	 * Sets up helpers, reads the intent extras and registers the connectivity receiver, then hands
	 * off to initOnCreate. The network check comes after registration, so even the early finish
	 * leaves onDestroy a registered receiver to unregister.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videoview);
		MobclickAgent.onError(this);
		
		try {
			// Logs disk and network work on the main thread and kills the process on a leaked
			// SQLite object. A platform without StrictMode throws NoClassDefFoundError, which is
			// caught so start-up continues.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()   // or .detectAll() for all detectable problems
			.penaltyLog()
			.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		} catch (java.lang.NoClassDefFoundError ee) {
			ee.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		 
		
		mVideosMap = new LinkedHashMap<String,Video>();
 		Collections.synchronizedMap(mVideosMap);
 		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		context = VideoPlayerActivity.this;
		DisplayMetrics dm =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//音量控件
		mControlVolume = new ControlVolume(context,getLayoutInflater(),dm);
		
		settingBean = new SettingBean(context);
		videosPass = new VideosPass();
		// The picker is created once here; other paths recreate it only if it is null.
		if(mMoveListView == null){
			mMoveListView = new MoveListView(VideoPlayerActivity.this,videosPass);
			mMoveListView.setOnDismissListener(mOnDismissListener,false);
		}
		playerFlag = settingBean.getPlayerFlag();
		videos = new ArrayList<Video>();
		
		// Started from the first onPrepared only, because a Thread can be started once; channel
		// changes use fresh threads.
		syncVideoThread = new SyncVideoThread();
		
		videoPlayManager = new VideoPlayManager(context,myHandler);
		
		Intent intent = getIntent();
		category_id = intent.getStringExtra("category_id");
		// Defaults to channel mode when the extra is absent.
		typeTurnUpDown = intent.getBooleanExtra("type", true);
		channelNameFromChannelsManager = intent.getStringExtra("channelName");
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		
		
		if(!Tools.isNetworkAvailable(VideoPlayerActivity.this)){
			Toast.makeText(getBaseContext(), getResources().getString(R.string.play_without_net), Toast.LENGTH_SHORT).show();
			finish();
			return ;
		}
		
		getScreenSize();
		// Dialog shown on prepare while playerFlag is set; any key dismisses it and resumes vv.
		wspDialog = new AlertDialog.Builder(context).create();
		wspDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				wspDialog.dismiss();
				vv.start();
				return false;
			}
		});
		
		initOnCreate();
	}
	AlertDialog wspDialog;
	
	/**
	 * Binds the views before any data request, because the handler replies write to txtPop,
	 * txtNameView and the pop layouts. In channel mode the channel list is requested first, and
	 * GET_CHANNELLIST later sets key1. Otherwise videos for category_id are requested straight
	 * away, with the channel pop enabled.
	 */
	private void initOnCreate(){
		
		dataService = DataService.getInstance();
		
		onPrepared = false;
		blockPlayerActionend = false;
		initVideoView();
		initPopChannel();
		initPopHasNetView();
		initPopNotNetView();
		
		txtNameView = (TextView) findViewById(R.id.player_view_name);
		txtTitleView = (TextView) findViewById(R.id.player_view_title);
		
		key1 = 0;
		if(typeTurnUpDown){
			videoPlayManager.getCategory();
		}else{
			showPopChannel = true;
				Log.e(tag, "in initOnCreate");
				videoPlayManager.getVideos(null,category_id, 0,"activity");
		}
	}
	
	/**
	 * Reads the screen size again and rescales the video. A visible network pop is hidden and
	 * shown again with a fresh ten-second timer, and a visible no-network pop is shown again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("--onConfigurationChanged--", "---------onConfigurationChanged-----------");
		getScreenSize();
		vv.setVideoScale(screenWidth, screenHeight);
		if(layout2!=null && layout2.getVisibility()==View.VISIBLE){
			cancelpopHasNetDelayHide();
			hidepopHasNet();
			showpopHasNet();
			hidepopHasNetDelay();
		}
		if(layout3!=null && layout3.getVisibility()==View.VISIBLE){
			layout3.setVisibility(View.GONE);
			showpopNotNet();
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Marks the activity finished so that a prepare arriving late starts no playback and shows no
	 * overlays; onPrepared clears the flag again.
	 */
	public void finish() {
		if(layoutProgress!=null)layoutProgress.setVisibility(View.GONE);
		finished = true;
		if(mMoveListView!=null)mMoveListView.onDestroy();
		super.finish();
	}
	
	private void showLoading(){
		if(layoutProgress!=null)layoutProgress.setVisibility(View.VISIBLE);
	}
	private void cancelPop1DelayHide(){
		myHandler.removeMessages(HIDE_POP1);
	}
	
	SurfaceHolder.Callback mCallback;
	/**
	 * Wires the VideoView callbacks that drive the play loop: surface creation loads the current
	 * path, prepare starts it and shows overlays, completion moves to the next segment or video,
	 * and errors retry or skip.
	 */
	private void initVideoView() {
		vv = (VideoView) findViewById(R.id.vv);
		layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
		mCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				// Recorded so that onNewIntent leaves loading to surfaceCreated instead of setting
				// a path with no surface.
				isSurfaceRelease = true;
			}
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				isSurfaceRelease = false;
				// Each new surface reloads the current segment from videoTotalMap, so returning to
				// the activity restarts the load.
				onSetMovePath("next");
			}
			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}
		};
		vv.setSurfaceHolder(mCallback);
		vv.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		vv.setMyBlockPlayerReadyListener(new MyBlockPlayerReadyListener(){
			@Override
			public void doMyThings(boolean startOrEnd) {
				// blockPlayerActionend follows the VideoView's report and is cleared again on seek
				// completion.
				blockPlayerActionend=startOrEnd;
			}
		});
		vv.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				if(DEBUG){Log.e(tag, "in onPrepared: finished="+finished);}
				isCompletion = false;
				isLoadingMove = false;
				// A prepare after finish() is swallowed once: the flag is cleared and nothing is
				// shown or started.
				if(finished)finished = false;
				else{
					layoutProgress.setVisibility(View.GONE);
					// INTDIALOGVIEW is handled after this callback returns, so the dialog's pause
					// lands after the vv.start below.
					if (playerFlag) {
						myHandler.sendEmptyMessage(INTDIALOGVIEW);
					}else {
						myHandler.removeMessages(INTDIALOGVIEW);
					}
					vv.start();
					// key2 can be out of range after list changes, so the name is set only for a
					// valid index.
					if(videos != null && key2<videos.size() && key2>=0){
						txtNameView.setText(getResources().getString(R.string.play_curname)+videos.get(key2).getName());
					}
					txtTitleView.setText(curCateName);
					txtNameView.setVisibility(View.VISIBLE);
					txtTitleView.setVisibility(View.VISIBLE);
					//隐藏节目名称
					myHandler.removeMessages(HIDE_NAME);
					myHandler.sendEmptyMessageDelayed(HIDE_NAME, NAME_TIME);
					
					if(showPopChannel){
						myHandler.removeMessages(HIDE_POPCHANNNEL);
						showpopChannel();
						myHandler.sendEmptyMessageDelayed(HIDE_POPCHANNNEL, CONTROL_TIME);
					}
					
					// The sync thread runs once per activity, on the first successful prepare.
					if(startSyncVideoThread){
						startSyncVideoThread = false;
						syncVideoThread.start();
					}
					onPrepared = true;
				}
			}
		});
		
		vv.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Moves to segment key3+1 of the same video. When getCurPlayUrl returns null for
				// it, key3 goes back to 0, isCompletion is set and the next video plays.
				if(videos != null && videos.size() != 0){
					key3 ++;
					String url = videoPlayManager.getCurPlayUrl(videoTotalMap, key3);
					Log.e(tag,"in onCompletion key3="+key3+" url="+url);
					if (url != null) {
						String video_read_id = videos.get(key2).getId();
						try {
							vv.setVideoPath(url);
							vv.setFullScreen(getFullScreen());
							vv.setVideoScale(screenWidth, screenHeight);
							if (key3 == 0) {
								dataService.VideoReaded(category_id,video_read_id);
							}
						} catch (Exception e) {
							// A path that cannot be set is skipped in favour of the next video.
							playNextVideo();
						}
					}else {
						key3 =0;
						isCompletion = true;
						playNextVideo();
					}
					
				}else{
					// With no list left to play, completion closes the activity.
					context.finish();
				}
			}
		});
		
		vv.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(DEBUG){Log.e(tag, "in error (what="+what+" extra="+extra+")");}
				isLoadingMove = false;
				isCompletion = false;
				// Without a network nothing can be fetched, so the player closes.
				if (!Tools.isNetworkAvailable(getBaseContext())) {
					Log.e(tag,"没有网络，不能播放视频！");
					Toast.makeText(getBaseContext(), getResources().getString(R.string.play_without_net), Toast.LENGTH_SHORT).show();
					finish();
				}else {
					// Before any prepare, the stream is treated as unsupported. After one, the
					// current segment is reloaded up to maxResetPlayCount (2) times; the count is
					// kept for the activity's life, so after two retries later errors only toast.
					// playNextVideo then runs in every case where the network is available.
					if(!onPrepared){
						showToastMessage(getResources().getString(R.string.play_break), toastTimeOut);
						Log.e(tag,"视频格式不支持，不能播放！");
					}else {
						Log.e(tag,"****************** in onError onPrepared="+onPrepared+" resetPlayCount="+resetPlayCount+" curPosition="+vv.getCurrentPosition());
						if (onPrepared) {
							if (resetPlayCount < maxResetPlayCount) {
								++resetPlayCount;
								onSetMovePath("next");
							}else {
								showToastMessage(getResources().getString(R.string.play_without_data), toastTimeOut);
							}
						}else {
							showToastMessage(getResources().getString(R.string.play_unknow), toastTimeOut);
						}
					}
					playNextVideo();
				}
				// The pops and the spinner are cleared whichever branch ran; returning true
				// reports the error as handled.
				if(layout3.getVisibility() == View.VISIBLE)layout3.setVisibility(View.GONE);
				hidepopHasNet();
				layoutProgress.setVisibility(View.GONE);
				return true;
			}
		});
		vv.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				blockPlayerActionend=false;
			}
		});
	}
	
	/**
	 * A TV editor setting of typeFullScreen means full screen. Every other value, typeKeepOriginal
	 * included, does not.
	 */
	private boolean getFullScreen() {
		boolean fullScreen=false;
		if (SettingActivity.typeFullScreen==settingBean.getTVEditor()) {
			fullScreen=true;
		}else if (SettingActivity.typeKeepOriginal==settingBean.getTVEditor()) {
			fullScreen=false;
		}
		return fullScreen;
	}
	
	/**
	 * Loads segment key3 of video key2 into the VideoView. It does nothing unless videoTotalMap is
	 * set, videos is non-empty and key2 is in range. The play argument, "next" or "previous",
	 * picks the direction to skip when the URL is missing or setting it throws, so a run of
	 * unplayable videos keeps moving the user's way.
	 */
	private void onSetMovePath(String play){
		if (!Tools.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.play_without_net), Toast.LENGTH_SHORT).show();
			finish();
		}else if (videoTotalMap != null && videos != null && videos.size()!=0 &&key2>=0 && key2<videos.size()) {
			String video_read_id = videos.get(key2).getId();
			String url = videoPlayManager.getCurPlayUrl(videoTotalMap, key3);
			// Only youku videos are played here; any other source shows a toast, pauses playback
			// and opens the picker on the current list instead.
			if(!"youku".equals(videos.get(key2).getVideo_source())){
				Toast.makeText(context, context.getResources().getString(R.string.play_low_version), Toast.LENGTH_SHORT).show();
				String id;
				if(typeTurnUpDown){
					id = listId[key1];
				}else{
					id = category_id;
				}
				if(videos!=null){
					vv.pause();
					if(url!=null)mMoveListView.onCreate(videos, id, Tools.getYouku_id(videos.get(key2).getVideo_url()), key2);
					layoutProgress.setVisibility(View.GONE);
				}
				
			}else if (url !=null) {
				try {
					// isLoadingMove stays true until onPrepared or onError and blocks key moves
					// meanwhile.
					isLoadingMove = true;
					showLoading();
					vv.setVideoPath(url);
					vv.setFullScreen(getFullScreen());
					vv.setVideoScale(screenWidth, screenHeight);
					// Marks the video read in DataService for category_id as soon as its path is
					// set.
					dataService.VideoReaded(category_id, video_read_id);
				} catch (Exception e) {
					if(DEBUG)Log.e(tag, "-----------------in onSetMovePath",e);
					if (play.equals("next")) {
						playNextVideo();
					}else {
						playPrevious();
					}
				}
				
			}else {
				if (play.equals("next")) {
					playNextVideo();
				}else {
					playPrevious();
				}
			}
		}
	}
	
	/**
	 * Counts onKeyDown calls since the last key release; a held key repeats onKeyDown, so the
	 * count grows with how long it is held.
	 */
	int onKeyDownCount = 0;
	
	/**
	 * Shows the volume control once DPAD_UP has been held past three down events: the fourth call
	 * raises onKeyDownCount to 4, which is more than 3. Any key raises the count, but only up
	 * triggers the control. While a video is loading nothing is counted. Returning false leaves
	 * default handling to the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(tag, "====in onKeyDown isLoadingMove="+isLoadingMove+" onKeyDownCount="+onKeyDownCount);
		if(!isLoadingMove){
			int time = 3;
			onKeyDownCount ++;
			if(onKeyDownCount > time && keyCode == KeyEvent.KEYCODE_DPAD_UP){
				mControlVolume.showAtLocationToWinow();
			}
		}
		return false;
	}
	
	/**
	 * All navigation happens on key release. The first release switches the reminder dialog off
	 * for good through SettingBean, and every release resets the hold counter. While the volume
	 * control is visible, every release is consumed here. BACK finishes but still falls through to
	 * the checks below.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (settingBean.getPlayerFlag()) {
			playerFlag = false;
			settingBean.setPlayerFlag(playerFlag);
		}
		onKeyDownCount = 0;
		if(mControlVolume.isVisible())return true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.e(tag,"on key up ----back");
			finish();
		}
		// Without the channel list only category mode has nothing to play; a single category plays
		// its own videos.
		if(typeTurnUpDown && (listId == null || listId.length == 0))return true;
		txtNameView.setVisibility(View.INVISIBLE);
		txtTitleView.setVisibility(View.INVISIBLE);
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			Log.e(tag,"on key up ----left isLoadingMove="+isLoadingMove);
			if(isLoadingMove)return true;
			playPrevious();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			Log.e(tag,"on key up ----right isLoadingMove="+isLoadingMove);
			if(isLoadingMove)return true;
			playNextVideo();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			Log.e(tag,"on key up ----up isLoadingMove="+isLoadingMove);
			// Switching channels needs channel mode and a loaded channel list; playChangeChannel
			// wraps key1.
			if(isLoadingMove || !typeTurnUpDown || channelList==null || channelList.size()==0)return true;
			key1 --;
			
			playChangeChannel();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			Log.e(tag,"on key up ----down isLoadingMove="+isLoadingMove);
			if(isLoadingMove || !typeTurnUpDown || channelList==null || channelList.size()==0)return true;
			key1 ++;
			playChangeChannel();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
			Log.e(tag,"on key up ----center isLoadingMove="+isLoadingMove);
			if(isLoadingMove)return true;
			String id;
			// The picker gets the channel id in channel mode, else category_id, plus the current
			// video's youku id and index.
			if(typeTurnUpDown){
				id = listId[key1];
			}else{
				id = category_id;
			}
			if(videos!=null && videos.size()!=0){
				vv.pause();
				if(mMoveListView == null){
					mMoveListView = new MoveListView(VideoPlayerActivity.this,videosPass);
					mMoveListView.setOnDismissListener(mOnDismissListener,false);
				}
				mMoveListView.onCreate(videos,id,Tools.getYouku_id(videos.get(key2).getVideo_url()),key2);
				layoutProgress.setVisibility(View.GONE);
			}
		}
		if(DEBUG){Log.e(tag, "*****************onKeyUp keyCode="+keyCode);}
		return true;
	}

	/**
	 * Advances key2 and resolves the new video's segments with YukuVideo before loading segment 0.
	 * Stepping past the end clamps key2 to the last index and asks for more videos, passing 1 when
	 * the picker shows the read list; GET_VIDEOS later appends them and carries on. Null entries
	 * and videos whose JSON lookup fails are skipped by calling itself again.
	 */
	private void playNextVideo() {
		if(videos != null && videos.size()!=0 &&key2>=-1){
			key3 = 0;
			key2++;
			showPopChannel = false;
			if (key2>=videos.size()) {
				Log.e(tag, "****************************888 in NextVideo");
				key2 = videos.size()-1;
				int read = 0;
				if (mMoveListView.isReadedList()) {
					read = 1;
				}
					videoPlayManager.getVideos(videos,category_id, read,"activity");
			}else {
				if (videos.get(key2) == null) {
					playNextVideo();
				}else {
					YukuVideo yukuVideo = new YukuVideo();
					String jsonStr = yukuVideo.getUrl(Tools.getYouku_id(videos.get(key2).getVideo_url()));
					if(jsonStr==null){
						playNextVideo();
						return ;
					}
					videoTotalMap = yukuVideo.parseJsonData(jsonStr);
					onSetMovePath("next");
				}
			}
		}
	}
	
	/**
	 * Steps key2 back and loads that video's segments. At the first video key2 stays 0 and only a
	 * toast is shown, so nothing reloads. Null entries and failed lookups step back again.
	 */
	private void playPrevious() {
		if(videos != null && videos.size()!=0){
			key3 = 0;
			key2--;
			showPopChannel = false;
			if (key2<0) {
				key2=0;
				Toast.makeText(context, getResources().getString(R.string.play_firstone), Toast.LENGTH_SHORT).show();
			}else if (key2<videos.size()) {
				if (videos.get(key2) == null) {
					playPrevious();
				}else {
					YukuVideo yukuVideo = new YukuVideo();
					String jsonStr = yukuVideo.getUrl(Tools.getYouku_id(videos.get(key2).getVideo_url()));
					if(jsonStr==null){
						playPrevious();
						return ;
					}
					videoTotalMap = yukuVideo.parseJsonData(jsonStr);
					onSetMovePath("previous");
				}
			}
		}
	}
	
	
	/**
	 * Switches to channel key1 after up/down moved it, wrapping at both ends: with 5 channels a
	 * key1 of -1 becomes 4 and 5 becomes 0. The video list and positions are cleared, a fresh sync
	 * thread starts for the new category_id, and the GET_VIDEOS reply starts playback at index 0
	 * with the channel pop shown.
	 */
	private void playChangeChannel(){
		myHandler.removeMessages(SHOW_POPRIGHT1);
		myHandler.removeMessages(HIDE_POPCHANNNEL);
		hidepopChannel();
		key2 = 0;
		key3 = 0;
		videos.clear();
		showPopChannel = true;
		if(key1>=channelList.size()){
			key1 =0;
		}
		if(key1<0){
			key1 = channelList.size()-1;
		}
		if(mMoveListView == null){
			mMoveListView = new MoveListView(VideoPlayerActivity.this,videosPass);
			mMoveListView.setOnDismissListener(mOnDismissListener,false);
		}
		mMoveListView.setReadedList(false);
		category_id = listId[key1];
		curCateName = listName[key1];
			Log.e(tag, "in playChageChannel");
			SyncVideoThread svThread = new SyncVideoThread();
			svThread.start();
			videoPlayManager.getVideos(null,category_id, 0,"activity");
	}
	
	
	TranslateAnimation translateAnimation1;
	TranslateAnimation translateAnimation2;
	/**
	 * Animation 1, used when a pop is shown, moves from y offset 80 to -(screenHeight-50) over 200
	 * ms; animation 2, used when a pop is hidden, runs the other way. With screenHeight 720 that
	 * is 80 to -670. getScreenSize runs before this in onCreate, so the height is already known,
	 * and fillAfter keeps the end position.
	 */
	private void initPopChannel() {
		translateAnimation1 = new TranslateAnimation(0, 0, 80, -(screenHeight-50));
		translateAnimation1.setDuration(200);
		translateAnimation1.setFillAfter(true);
		
		translateAnimation2 = new TranslateAnimation(0, 0, -(screenHeight-50), 80);
		translateAnimation2.setDuration(200);
		translateAnimation2.setFillAfter(true);
		
		layout1 = (LinearLayout) findViewById(R.id.pop_right_conner1);
		txtPop = (TextView) findViewById(R.id.pop_txt);
	}
	
	
	private void initPopHasNetView() {
		layout2 = (LinearLayout) findViewById(R.id.pop_right_conner2);
		
	}
	private void initPopNotNetView() {
		layout3 = (LinearLayout) findViewById(R.id.pop_right_conner3);
		
	}
	
	/**
	 * Set by finish() and checked once by onPrepared.
	 */
	private boolean finished = false;
	
	/**
	 * Receives both the delayed overlay messages posted in this class and VideoPlayManager's data
	 * replies, all on the thread that created it, so its cases share the activity fields with the
	 * callbacks.
	 */
	Handler myHandler = 
			new Handler(){
				public void handleMessage(android.os.Message msg) {
					Log.e(tag, "============== in videoPlayActvity handler msg.what="+msg.what);
					switch (msg.what) {
					case HIDE_NAME:
						txtNameView.setVisibility(View.INVISIBLE);
						txtTitleView.setVisibility(View.INVISIBLE);
						break;
					case INTDIALOGVIEW:
							wspDialog.show();
							vv.pause();
							wspDialog.getWindow().setContentView(R.layout.wsp_dismiss);
						break;
					case HIDE_POPHASNET:
						hidepopHasNet();
						break;
					case HIDE_POPCHANNNEL:
						hidepopChannel();
						break;
					// The SHOW_POPRIGHT messages hide their layout: they are the auto-hide timers
					// posted by the show methods.
					case SHOW_POPRIGHT1:
						layout1.setVisibility(View.GONE);
						break;
					case SHOW_POPRIGHT2:
						layout2.setVisibility(View.GONE);
						break;
					case SHOW_POPRIGHT3:
						layout3.setVisibility(View.GONE);
						break;
					case HIDE_POP1:
						layout1.setVisibility(View.GONE);
						break;
					case HIDE_POP2:
							layout2.setVisibility(View.GONE);
						break;
					case HIDE_POP3:
						layout3.setVisibility(View.GONE);
						break;
					// Builds parallel id and name arrays from the channel list and points key1 at
					// the entry whose id equals category_id. With no match key1 keeps its value,
					// and with duplicate ids the last match wins. Videos for category_id are then
					// requested.
					case Constant.GET_CHANNELLIST://channel list loaded
						ArrayList<Channel> listChannel = (ArrayList<Channel>) msg.obj;
						channelList = listChannel;
						listId = new String[listChannel.size()];
						listName = new String[listChannel.size()];
						for (int i = 0; i < listChannel.size(); i++) {
							listId[i] = listChannel.get(i).getId();
							listName[i] = listChannel.get(i).getName();
							if (listId[i].equals(category_id)) {
								key1 = i;
							}
						}
						
						Log.e(tag, "in handler GET_CHANNELLIST");
							videoPlayManager.getVideos(null,category_id, 0,"activity");
							showPopChannel = true;
						break;
					// A null list means there are no more videos: at the last video a toast says
					// so, and after a completed video the activity closes.
					case Constant.GET_VIDEOS://video list loaded
						ArrayList<Video> videosNew = (ArrayList<Video>) msg.obj;
						if(videosNew==null){
							if(videos!= null && videos.size()>0 && key2==videos.size()-1){
								Toast.makeText(context, context.getResources().getString(R.string.play_lastone), Toast.LENGTH_SHORT).show();
							}
							if(isCompletion)context.finish();
							return ;
						}
						
						// Merges by id, keeping the old order first and appending only new ids.
						// Example: old [a, b] and reply [b, c] give [a, b, c], with b logged as a
						// duplicate.
						mVideosMap.clear();
						for(int i=0;i<videos.size();i++){
							mVideosMap.put(videos.get(i).getId(), videos.get(i));
						}
						int oldMapSize = mVideosMap.size();
						for(int i=0;i<videosNew.size();i++){
							Video bean = videosNew.get(i);
							if(!mVideosMap.containsKey(bean.getId())){
								mVideosMap.put(bean.getId(),bean);
							}else{
								Log.e(tag, "************************ in the same id = "+bean.getId()+" name="+bean.getName());
							}
						}
						videos = new ArrayList<Video>(mVideosMap.values());
						mVideosMap.clear();
						Log.e(tag, "************** oldMapSize="+oldMapSize+" mVideosMao.size="+mVideosMap.size()+" key2="+key2);
						// key2 > 0 means the reply extends a list already playing. With no new ids
						// nothing more happens; otherwise key2 moves to the first appended video,
						// so key2 1 in [a, b] becomes 2 in [a, b, c]. A key2 of 0 plays from the
						// start.
						if(key2>0){
							if(oldMapSize == videos.size())return ;
							if(key2+1<videos.size()) key2++;
						}
						
						// The string returned by getUrl is the JSON for parseJsonData; when it is
						// null, the video is skipped with playNextVideo.
						YukuVideo yukuVideo = new YukuVideo();
						String url = yukuVideo.getUrl(Tools.getYouku_id(videos.get(key2).getVideo_url()));
						if (url != null) {
							videoTotalMap = yukuVideo.parseJsonData(url);
							// The pop title comes from the channel arrays in channel mode and from
							// the intent's channelName otherwise.
							curCateName = typeTurnUpDown ? listName[key1] : channelNameFromChannelsManager;
							txtPop.setText(curCateName+getResources().getString(R.string.play_channel_name));
							txtNameView.setText(videos.get(key2).getName());
							onSetMovePath("next");
						}else{
							playNextVideo();
							return ;
						}
						break;
					}
					super.handleMessage(msg);
					
				}
	};
	
	/**
	 * Runs DataService.SyncVideosByChannelID off the main thread. category_id is read when run
	 * starts, so a channel change made before then syncs the newer id.
	 */
	class SyncVideoThread extends Thread {
		@Override
		public void run() {
			dataService.SyncVideosByChannelID(category_id);
		}
		
	}
	private SyncVideoThread syncVideoThread;
	 
	/**
	 * Guards the single start of syncVideoThread.
	 */
	private boolean startSyncVideoThread = true;
	private int playedTime;
	
	/**
	 * Saves the position into playedTime, pauses, and stamps t1, which onDestroy logs against.
	 */
	protected void onPause() {
		MobclickAgent.onPause(this);
		playedTime = vv.getCurrentPosition();
		Log.e(tag, "in onPause-----playedTime = "+playedTime);
		vv.pause();
		t1 = System.currentTimeMillis();
		super.onPause();
	};
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e(tag, "in onResume ------playedTime="+playedTime+" isOnNewIntent="+isOnNewIntent);
		// After onNewIntent, playback is started by the new prepare, not here; later resumes start
		// it again.
		if(!isOnNewIntent){
			vv.start();
		}
		isOnNewIntent = false;
	};
	boolean isOnNewIntent = false;
	/**
	 * Only a non-null youku_id causes a reload of that video, at its place in videos when it is
	 * there. Without a surface, loading is left to surfaceCreated.
	 */
	protected void onNewIntent(Intent intent) {
		String youku_id = intent.getStringExtra("youku_id");
		Log.e(tag, "============ in onNewIntent url = "+youku_id);
		if(null != youku_id){
			isOnNewIntent = true;
			playedTime = 0;
			// When the lookup returns null, the old segment map stays, so the current entry is
			// reloaded from segment 0.
			key2 = positionOf(youku_id, key2);
			YukuVideo yukuVideo = new YukuVideo();
			String jsonStr = yukuVideo.getUrl(youku_id);
			if(jsonStr != null)videoTotalMap = yukuVideo.parseJsonData(jsonStr);
			key3 = 0;
			if(!isSurfaceRelease)onSetMovePath("next");
		}
	};
	
	/**
	 * The index in videos of the first video with this youku id, or fallback when there is none.
	 */
	private int positionOf(String youkuId, int fallback) {
		for(int i=0;i<videos.size();i++){
			if(youkuId.equals(Tools.getYouku_id(videos.get(i).getVideo_url()))){
				return i;
			}
		}
		return fallback;
	}
	
	boolean isSurfaceRelease = false;
	/**
	 * All steps sit in one try, so an exception from the receiver or the player still lets
	 * super.onDestroy run, though the steps after the failing one are skipped.
	 */
	protected void onDestroy() {
		Log.e(tag, "in onDestroy");
		try {
			unregisterReceiver(mReceiver);
			videosPass = null;
			videos = null;
			if(layout1!=null && layout1.getVisibility()==View.VISIBLE)layout1.setVisibility(View.GONE);
			if(layout2!=null && layout2.getVisibility()==View.VISIBLE)layout2.setVisibility(View.GONE);
			if(layout3!=null && layout3.getVisibility()==View.VISIBLE)layout3.setVisibility(View.GONE);
			if(vv!=null) vv.stopPlayback();
			if(DEBUG){Log.e("VideoPlayerActivity", "on destroy time="+(System.currentTimeMillis()-t1));}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	long t1 = 0;
	
	
	/**
	 * 0xfff-0x002 is 4093 and 0xfff-0x003 is 4092, just below UPDATE_ERROR_MSG (4094) and
	 * UPDATE_MSG (4095).
	 */
	public static final int SEARCH_IN = 0xfff-0x002;
	public static final int SEARCH_OUT = 0xfff-0x003;

	private void showToastMessage(String mes, int i) {
		Toast.makeText(this, mes, i).show();
	}
	
	/**
	 * Reads the display's current width and height, which swap on rotation, for setVideoScale and
	 * the pop animations.
	 */
	private void getScreenSize() {
		/***************取得屏幕大小*************************/
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}
	
	private void hidepopHasNet(){
		if (layout2.getVisibility() == View.VISIBLE) {
			layout2.setVisibility(View.GONE);
		}
	}
	private void hidepopChannel(){
		if (layout1.getVisibility() == View.VISIBLE) {
			layout1.setVisibility(View.GONE);
		}
	}
	
	private void hidepopHasNetDelay(){
		myHandler.sendEmptyMessageDelayed(HIDE_POPHASNET,CONTROL_TIME);
	}
	
	/**
	 * Each show method hides the other two pops with the outgoing animation, shows its own with
	 * the incoming one and posts its auto-hide after CONTROL_TIME.
	 */
	private void showpopChannel(){
		hideLayout2();
		hideLayout3();
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout1.setAnimation(translateAnimation1);
		myHandler.sendEmptyMessageDelayed(SHOW_POPRIGHT1,CONTROL_TIME);
	}
	
	private void showpopHasNet(){
		hideLayout1();
		hideLayout3();
		layout2.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout2.setAnimation(translateAnimation1);
		myHandler.sendEmptyMessageDelayed(SHOW_POPRIGHT2,CONTROL_TIME);
	}
	
	private void hideLayout1(){
		layout1.setAnimation(translateAnimation2);
		layout1.setVisibility(View.GONE);
	}
	
	private void hideLayout2(){
		layout2.setAnimation(translateAnimation2);
		layout2.setVisibility(View.GONE);
	}
	private void hideLayout3(){
		layout3.setAnimation(translateAnimation2);
		layout3.setVisibility(View.GONE);
	}
	private void showpopNotNet(){
		hideLayout1();
		hideLayout2();
		layout3.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setAnimation(translateAnimation1);
		myHandler.sendEmptyMessageDelayed(SHOW_POPRIGHT3,CONTROL_TIME);
	}
	
	private void cancelpopHasNetDelayHide() {
		myHandler.removeMessages(HIDE_POPHASNET);
	}
	private String curKey;
	private int resetPlayCount = 0;
	private int maxResetPlayCount = 2;
	
	boolean blockPlayerActionend =false;
	

	/**
	 * Reacts only to real connectivity changes: the sticky broadcast delivered on registration is
	 * skipped. When a network is available, the no-network pop goes, the channel pop shows and
	 * playback resumes; otherwise playback pauses and only the no-network pop is shown.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(tag, "=================================== "+isInitialStickyBroadcast());
			if (!isInitialStickyBroadcast() && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					layout3.setVisibility(View.GONE);
					cancelPop1DelayHide();
					showpopChannel();
					vv.start();
					String name = info.getTypeName();
					Log.d("mark", "当前网络名称：" + name+" type ="+info.getType());
				} else {
					vv.pause();
					layout2.setVisibility(View.GONE);
					layout1.setVisibility(View.GONE);
					showpopNotNet();
					Log.d("mark", "没有可用网络");
				}
			}
		}
	};

	/**
	 * As a dialog key listener, the activity acts like wspDialog's own listener: any key dismisses
	 * the dialog and resumes playback, and returning false lets the dialog process the key as
	 * well.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		wspDialog.dismiss();
		vv.start();
		return false;
	}
}
