/*
 * Plays the videos of one category full screen, one page of the category list at a time. A
 * GetDateTask asks MicroVideoImpl for a page of TotalNum entries for category_id and stores it in
 * videoList. key2 picks the current video and key3 the current segment of it. For that video,
 * YukuVideo turns its youku id into videoTotalMap, which maps a quality to its segment URLs;
 * getCurPlayUrl picks a segment by the scale setting and onSetMovePath hands it to the VideoView.
 * Completion moves on through the segments, then the videos, then the pages; D-pad keys and the
 * MediaListView dismiss listener jump around the list. myHandler hides the name labels and the
 * three corner pop-ups after a delay, and a connectivity receiver pauses or resumes playback.
 */
package tv.huan.weisp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import tv.huan.weisp.dao.impl.MicroVideoImpl;
import tv.huan.weisp.dao.impl.json.response.VideoBean;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.tools.YukuVideo;

public class MediaPlayerActivity extends Activity implements DialogInterface.OnKeyListener 
{
	public static  boolean DEBUG = true;
	private final String tag="VideoPlayerActivity";
	/**
	 * Delay in milliseconds (10 s) before a corner pop-up is hidden by its pending handler
	 * message.
	 */
	private final int CONTROL_TIME = 10000;
	private int toastTimeOut = 5000;
	private Context context;
	
	private int screenWidth=0;
	private int screenHeight=0;
	private VideoView vv=null;
	boolean theSeekBarIsFocus=false;
	/**
	 * Set by finish(). The next onPrepared that sees it clears it and returns without starting
	 * playback or showing overlays.
	 */
	private boolean finished=false;
	/**
	 * Becomes true on the first successful prepare and is never cleared afterwards. The error
	 * listener uses it to tell an unplayable format apart from a failure during playback.
	 */
	boolean onPrepared=false;
	/**
	 * Counts error-triggered reloads after a successful prepare. Only the error handler compares
	 * it with maxResetPlayCount, and nothing resets it.
	 */
	private int resetPlayCount=0;
	private int maxResetPlayCount=2;
	boolean blockPlayerActionend=false;
	/**
	 * 1-based page of the category list. playNextVideo raises it, playPrevious lowers it, and the
	 * dismiss listener sets it from MediaListView.clickPage before GetDateTask reads it.
	 */
	private int page=1;
	
	/**
	 * Quality key ("hd2", "mp4" or "flv") of the list getCurPlayUrl last read from. Completion
	 * counts segments against this list.
	 */
	private String curKey;
	
	/**
	 * Tag for GetDateTask: with it, onPostExecute moves key2 to the video clicked in
	 * MediaListView.
	 */
	private static final int NeedGetDate = 1;
	/**
	 * Page size sent with each list request. A page that comes back this full is taken to mean
	 * further pages may exist.
	 */
	public static final int TotalNum = 50;
	private int key2=0;//知道点击的是哪个视频
	private int key3=0;//当前清晰度下播放到第几段
	private String category_id="";
	private GetDateTask getDateTask=null;
	private List<VideoBean> videoList;
	/**
	 * Quality key to ordered segment URLs for the video at key2. It is replaced whenever a new
	 * video is fetched.
	 */
	private HashMap<String,List<String>> videoTotalMap;
	private LinearLayout layoutProgress;
	private String curCateName="";
	
	/**
	 * Handler message that shows wspDialog over the paused video.
	 */
	private static final int INTDIALOGVIEW = 67;
	//更新的Message
    public static final int UPDATE_MSG = 4095;
    public static final int UPDATE_ERROR_MSG = UPDATE_MSG-1;
    public static final int SEARCH_IN = UPDATE_MSG-2;
	public static final int SEARCH_OUT = UPDATE_MSG-3;
	private final static int HIDE_POPCHANNNEL = 6;

	private final static int  HIDE_POPHASNET = 3;
	MediaListView mMediaListView;
	
	private  final static int NAME_TIME = 10000;
	private final static int HIDE_NAME =4;
	/**
	 * The SHOW_POPRIGHT codes are the timed hides posted by showpopChannel, showpopHasNet and
	 * showpopNotNet. They hide layout1 to layout3 exactly as HIDE_POP1 to HIDE_POP3 do.
	 */
	private final static int SHOW_POPRIGHT1=11;
	private final static int SHOW_POPRIGHT2=12;
	private final static int SHOW_POPRIGHT3=13;

	private final static int HIDE_POP1=20;
	private final static int HIDE_POP2=21;
	private final static int HIDE_POP3=22;

	/**
	 * Makes the channel pop-up appear only on the first prepare. onPrepared clears it after
	 * showing the pop-up once.
	 */
	private boolean showPopChannel=true;
	private String channelNameFromChannelsManager;
	/**
	 * Read from settings. While it is true, every prepare shows wspDialog. onKeyUp turns it off in
	 * settings on the first key release.
	 */
	boolean playerFlag=true;
	/**
	 * layout1 is the channel pop-up, layout2 the has-network pop-up and layout3 the no-network
	 * pop-up. At most one is left visible by the show methods.
	 */
	private LinearLayout layout1=null;
	private LinearLayout layout2=null;
	private LinearLayout layout3=null;
	private boolean updateFlag=true;

	ControlVolume mControlVolume;
	// 设置是否继续播放
	private SettingBean settingBean;

	// 弹出显示名字的父窗口
	private TextView txtNameView;
	private TextView txtTitleView;

	// 弹出提示的框
	private TextView txtPop;

	/**
	 * Runs when MediaListView closes. If the same video was chosen, playback simply resumes.
	 * Otherwise a chosen video found in the current page is fetched and played from its first
	 * segment. One that is not found makes GetDateTask load page clickPage and locate it there.
	 */
	DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() 
	{
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			if (!MediaListView.CLICK_SAME) 
			{
				// 取出要播放视频的youku_id
				String click_youkuId = MediaListView.clickYouku_id;
				boolean needGetNewDate = true;

				// 首先遍历视频列表，检查其中有无点击的该视频
				for (int i = 0; i < videoList.size(); i++) {
					if (click_youkuId.equals(videoList.get(i).getYouku_id())) {
						needGetNewDate = false;
						break;
					}
				}

				if (needGetNewDate) {
					// 2.如果没有，则重新取列表，重新解析视频
					page = MediaListView.clickPage;
					key3 = 0;

					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale
					// page can no longer overwrite videoList or start playback.
					if (getDateTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						getDateTask.cancel(true);
					}
					getDateTask = new GetDateTask();
					getDateTask.setPlayNext(true);
					getDateTask.setTag(NeedGetDate);
					getDateTask.execute();
				} else {
					// 如果遍历到该视频，则获取数据并重新播放
					key2 = positionOf(click_youkuId, key2);

					// 1.获取点击的videoBean视频的链接地址
					YukuVideo yukuVideo = new YukuVideo();
					// A null reply finishes the activity here, whereas playNextVideo skips to the
					// next video on the same failure.
					String jsonStr = yukuVideo.getUrl(click_youkuId);

					if (jsonStr == null) {
						Toast.makeText(context, "读取数据失败", Toast.LENGTH_SHORT).show();
						finish();
						return;
					} else {
						videoTotalMap = yukuVideo.parseJsonData(jsonStr);
					}

					// 2.将链接地址设置到VideoView中,开始播放
					key3 = 0;

					txtNameView.setText("当前播放："
							+ videoList.get(key2).getName());
					txtTitleView.setText(curCateName);

					txtNameView.setVisibility(View.VISIBLE);
					txtTitleView.setVisibility(View.VISIBLE);
					myHandler.removeMessages(HIDE_NAME);
					myHandler.sendEmptyMessageDelayed(HIDE_NAME, NAME_TIME);

					if (!Tools.isNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), "没有网络，不能播放视频。",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						showLoading();
						if (videoTotalMap != null) {
							// Same quality choice and youku-source check as onSetMovePath, applied
							// to the chosen video.
							int key = settingBean.getScaleTVEditor();
							
							String url = null;
							if (SettingActivity.typeSuperTV == key) {
								url = getCurPlayUrl("hd2");
							} else if (SettingActivity.typeHighTV == key) {
								url = getCurPlayUrl("mp4");
							} else if (SettingActivity.typeStandardTV == key) {
								url = getCurPlayUrl("flv");
							}

							
							// A non-youku source is not played: an upgrade toast is shown and the
							// list is opened again instead.
							String resource = videoList.get(key2).getVideo_source();
							if (!"youku".equals(resource)) {
								Toast.makeText(context, "当前版本过低，无法播放视频，请升级", Toast.LENGTH_SHORT).show();
								String id =category_id;
								// 弹出列表
								if (videoList != null) 
								{
									vv.pause();
									if (mMediaListView == null) 
									{
										mMediaListView = new MediaListView(MediaPlayerActivity.this);
										mMediaListView.setOnDismissListener(mOnDismissListener, false);
									}
									if (videoTotalMap.get(curKey) != null) {
										mMediaListView.onCreate(videoList, id,videoList.get(key2).getYouku_id(), page);
									}
									layoutProgress.setVisibility(View.GONE);
								}
								
								return;
							} else {
								if (url != null) {
									try {
										vv.setVideoPath(url);
										vv.setFullScreen(getFullScreen());
										vv.setVideoScale( screenWidth,screenHeight);
									} catch (Exception e) {
										if (DEBUG) 
										{
											Log.e(tag,"-----------------in onSetMovePath",e);
										}
										playNextVideo();
									}
								} else 
								{
									playNextVideo();
								}
							}
						}
					}
				}
			} else 
			{
				vv.start();
			}
		}
	};
	
	Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg) {
			// Every hide message is safe to repeat, since it only sets a view to GONE or
			// INVISIBLE.
			switch (msg.what) {

			// 自动隐藏频道名显示
			case HIDE_NAME:
				txtNameView.setVisibility(View.INVISIBLE);
				txtTitleView.setVisibility(View.INVISIBLE);
				break;

			
			case HIDE_POPHASNET:
				hidepopHasNet();
				break;

			case HIDE_POPCHANNNEL:
				hidepopChannel();
				break;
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
			case INTDIALOGVIEW:
			{
				// Shows wspDialog, pauses playback, and then swaps the dialog's window content for
				// the wsp_dismiss layout. Any key on the dialog dismisses it and restarts
				// playback.
				Log.e("debug_tag","handler-00000000");
				wspDialog.show();
				vv.pause();
				wspDialog.getWindow().setContentView(R.layout.wsp_dismiss);
			}
				break;
			}
			super.handleMessage(msg);
		}

	};
    /**
     * typeFullScreen means full screen. Any other value, typeKeepOriginal included, gives false.
     */
    private boolean getFullScreen()
    {
		boolean fullScreen = false;
    	if(SettingActivity.typeFullScreen == settingBean.getTVEditor())
		{
			fullScreen = true;
		}else if(SettingActivity.typeKeepOriginal == settingBean.getTVEditor())
		{
			fullScreen = false;
		}
		return fullScreen;
    }
    /**
     * Walks down from the asked quality (hd2, then mp4, then flv) to the first one videoTotalMap
     * has, and sets curKey to it. It returns segment key3 of that list, or null when key3 is past
     * its end. Example: asked for "hd2", map has only mp4 with 3 URLs; key3 = 1 gives curKey "mp4"
     * and the second URL, key3 = 3 gives null. Any other key is treated as "flv". When no quality
     * is present, curKey keeps its old value and null is returned.
     */
    private String getCurPlayUrl(String key)
    {
    	String url =null;
    	if("hd2".equals(key))
    	{
    		if (videoTotalMap.get("hd2") == null) 
			{
				if (videoTotalMap.get("mp4") == null) 
				{
					if (videoTotalMap.get("flv") == null) 
					{

					} else 
					{
						curKey = "flv";
						if (key3 < videoTotalMap.get("flv").size()) 
						{
							url = videoTotalMap.get("flv").get(key3);
						}
					}

				} else
				{
					curKey = "mp4";
					if (key3 < videoTotalMap.get("mp4").size()) 
					{
						url = videoTotalMap.get("mp4").get(key3);
					}
				}
			} else 
			{
				
				curKey = "hd2";
				if (key3 < videoTotalMap.get("hd2").size()) 
				{
					url = videoTotalMap.get("hd2").get(key3);
				}
			}
    	}else  if("mp4".equals(key))
    	{
    		if (videoTotalMap.get("mp4") == null) 
			{
				if (videoTotalMap.get("flv") == null) 
				{

				} else 
				{
					curKey = "flv";
					if (key3 < videoTotalMap.get("flv").size()) 
					{
						url = videoTotalMap.get("flv").get(key3);
					}
				}

			} else
			{
				curKey = "mp4";
				if (key3 < videoTotalMap.get("mp4").size()) 
				{
					url = videoTotalMap.get("mp4").get(key3);
				}
			}
    	}else
    	{
    		if (videoTotalMap.get("flv") == null) 
			{

			} else 
			{
				curKey = "flv";
				if (key3 < videoTotalMap.get("flv").size()) 
				{
					url = videoTotalMap.get("flv").get(key3);
				}
			}
    	}
    	return url;
    }
	/**
	 * Plays segment key3 of the video at key2. Without a network the activity finishes. A null URL
	 * or a failing setVideoPath skips to the next video. If videoTotalMap is null, only the
	 * loading view is shown. Playback itself starts later, in the prepared listener.
	 */
	private void onSetMovePath() {
		if (!Tools.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "没有网络，不能播放视频。", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			showLoading();
			if (videoTotalMap != null) {
				// A super, high or standard scale setting picks hd2, mp4 or flv. Any other value
				// leaves url null, which skips to the next video.
				int key = settingBean.getScaleTVEditor();
				
				String url =null;
				if (SettingActivity.typeSuperTV == key) 
				{
					url = getCurPlayUrl("hd2");
				}else if (SettingActivity.typeHighTV == key) 
				{
					url = getCurPlayUrl("mp4");
				} else if (SettingActivity.typeStandardTV == key) 
				{
					url = getCurPlayUrl("flv");
				}
				
				String resource = videoList.get(key2).getVideo_source();
				if (!"youku".equals(resource)) 
				{
					Toast.makeText(context, "当前版本过低，无法播放视频，请升级", Toast.LENGTH_SHORT).show();

					String id =category_id;

					// 弹出列表
					if (videoList != null) 
					{
						vv.pause();
						if (mMediaListView == null) 
						{
							mMediaListView = new MediaListView(MediaPlayerActivity.this);
							mMediaListView.setOnDismissListener(mOnDismissListener, false);
						}
						if (videoTotalMap.get(curKey) != null) 
						{
							mMediaListView.onCreate(videoList, id,videoList.get(key2).getYouku_id(), page);
						}
						layoutProgress.setVisibility(View.GONE);
					}
				} else 
				{
					if (url != null) {
						try {
							vv.setVideoPath(url);
							vv.setFullScreen(getFullScreen());
							vv.setVideoScale( screenWidth,screenHeight);
						} catch (Exception e) {
							if (DEBUG) {
								Log.e(tag, "-----------------in onSetMovePath",
										e);
							}
							playNextVideo();
						}
					} else {
						playNextVideo();
					}
				}
			}
		}
	}
	  /**
	   * Counts key-down events since the last key-up, including auto-repeats. Holding DPAD_UP
	   * opens the volume control from the fourth down event on; for example, counts 1 to 3 do
	   * nothing and count 4 shows it.
	   */
	  int onKeyDownCount=0;
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		 onKeyDownCount++;
		 if(onKeyDownCount>3&&keyCode==KeyEvent.KEYCODE_DPAD_UP)
		 {
			mControlVolume.showAtLocationToWinow();
		 }
		Log.e("debug_tag","MediaPlayerActivity---onKeyDown="+onKeyDownCount);
		// Returns false without calling super, so no key-down is handled here. Every action
		// happens in onKeyUp.
		return  false;
	}
	/**
	 * Moves key2 forward and plays the new video from its first segment. Past the end of the page,
	 * a full page loads the next one starting at index 0, and a shorter page finishes the
	 * activity. Example: 50 videos, key2 = 49 → key2 = 50 ≥ 50, so page goes up by one and key2
	 * becomes 0.
	 */
	private void playNextVideo() {
		if (videoList == null || videoList.size() == 0 || key2< -1) {
			return;
		}

		key3 = 0;
		key2++;// 播放下一视频

		if (key2 >= videoList.size())// 已经播放到指定类别的最后一个视频，则重新取数据
		{
			if (videoList.size() >= TotalNum) {
				key2 = 0;
				page++;
				excuteGetDateTask(true);// 取列表，para=true表示播放列表中的第一个
			} else {
				Toast.makeText(context, "已经到该类的最后一个了", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} else

		{
			String youku_id = videoList.get(key2).getYouku_id();
			YukuVideo yukuVideo = new YukuVideo();
			String jsonStr = yukuVideo.getUrl(youku_id);

			if (jsonStr == null) {
				Toast.makeText(context, "读取数据失败", Toast.LENGTH_SHORT).show();
				// A failed fetch recurses to the following video. Each call advances key2, so the
				// recursion stops at the end of the page.
				playNextVideo();
			} else {
				videoTotalMap = yukuVideo.parseJsonData(jsonStr);
				onSetMovePath();
			}
		}
	}
	/**
	 * Moves key2 back. Before the first entry of page 1 it stays at 0 with a toast. Before the
	 * first entry of a later page it loads the previous page with playNext false, so the task
	 * starts at that page's last entry.
	 */
	private void playPrevious() {
		if (videoList == null || videoList.size() == 0) {
			return;
		}

		key3 = 0;
		key2--;// 播放前一视频

		if (key2 < 0)// 已经播放到指定类别的第一个视频，则重新取数据(往前一页取，若为第一页则无数据)
		{
			key2 = 0;
			if (page <= 1) {
				Toast.makeText(context, "已经到该类的第一个了", Toast.LENGTH_SHORT)
						.show();
			} else {
				page--;
				excuteGetDateTask(false);
			}
		} else

		{
			String youku_id = videoList.get(key2).getYouku_id();
			YukuVideo yukuVideo = new YukuVideo();
			String jsonStr = yukuVideo.getUrl(youku_id);

			if (jsonStr == null) {
				Toast.makeText(context, "读取数据失败", Toast.LENGTH_SHORT).show();
				// Recursion walks back until a video fetches or key2 drops below 0, where the page
				// logic above ends it.
				playPrevious();
			} else {
				videoTotalMap = yukuVideo.parseJsonData(jsonStr);
				onSetMovePath();
			}
		}

	}

	/**
	 * 这里会加载控件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		 MobclickAgent.onError(this);
		// Wrapped in try because older platforms lack StrictMode and throw NoClassDefFoundError.
		// The VM policy kills the process (penaltyDeath) on a leaked SQLite object; the thread
		// policy only logs.
		try {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		} catch (java.lang.NoClassDefFoundError ee) {
			ee.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mControlVolume = new ControlVolume(context, getLayoutInflater(), dm);
		// 初始化设置参数
		settingBean = new SettingBean(context);

		playerFlag = settingBean.getPlayerFlag();

		/* 接收主界面传来的category_id和频道名 */
		Intent intent = this.getIntent();
		this.category_id = intent.getStringExtra("category_id");
		this.channelNameFromChannelsManager = intent
				.getStringExtra("channelName");

		// 注册网络监听事件
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before the network check, so it is also registered when onCreate finishes
		// early; onDestroy unregisters it in either case.
		registerReceiver(mReceiver, mFilter);

		if (!Tools.isNetworkAvailable(this)) {
			Toast.makeText(getBaseContext(), "没有网络，不能播放视频！",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getScreenSize();
			// Any key on the dialog dismisses it and restarts the video. Returning false lets the
			// key continue to its normal handling.
			wspDialog = new AlertDialog.Builder(context)
					// 这里需要捕获Key（电视遥控器的），需要定义监听器
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent event) {

							wspDialog.dismiss();
							vv.start();
							return false;
						}
					}).create();
			// Reached only with a network. Without one, vv, the layouts and getDateTask stay null
			// while finish() runs.
			initOnCreate();
		}
	}

	/**
	 * Binds the views before the first list load, because GetDateTask.onPostExecute and the player
	 * listeners use them. getScreenSize has already run, so initPopChannel builds its animations
	 * from the real screen height.
	 */
	private void initOnCreate() {
		getDateTask = new GetDateTask();
		onPrepared = false;
		blockPlayerActionend = false;
		initVideoView();
		initPopChannel();
		initPopHasNetView();
		initPopNotNetView();
		txtNameView = (TextView) findViewById(R.id.player_view_name);
		txtTitleView = (TextView) findViewById(R.id.player_view_title);

		// The first load plays key2 = 0 of page 1.
		getDateTask.setPlayNext(true);
		getDateTask.execute();
	}

	/**
	 * Rescales the video to the new screen size. The has-network pop-up is hidden, shown again and
	 * given a fresh hide timer; a visible no-network pop-up is shown again through showpopNotNet.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("--onConfigurationChanged--", "---------onConfigurationChanged-----------");
		getScreenSize();
		vv.setVideoScale( screenWidth,screenHeight);

		if (layout2 != null && layout2.getVisibility() == View.VISIBLE) 
		{
			cancelpopHasNetDelayHide();
			hidepopHasNet();
			showpopHasNet();
			hidepopHasNetDelay();
		}

		if (layout3 != null && layout3.getVisibility() == View.VISIBLE) 
		{
			layout3.setVisibility(View.GONE);
			showpopNotNet();
		}
		super.onConfigurationChanged(newConfig);
	};

	/**
	 * Besides closing, marks finished so that a prepare which arrives afterwards does not start
	 * playback. It also tears down the list view if one was created.
	 */
	@Override
	public void finish() {
		if (layoutProgress != null) {
			layoutProgress.setVisibility(View.GONE);
		}
		finished = true;
		if (mMediaListView != null) {
			mMediaListView.onDestroy();
		}
		super.finish();
	}

	private void showLoading() {
		if (layoutProgress != null) {
			layoutProgress.setVisibility(View.VISIBLE);
		}
	}

	private void cancelPop1DelayHide() {
		myHandler.removeMessages(HIDE_POP1);
	}

	/**
	 * surfaceCreated calls onSetMovePath, so each new surface (for example after returning to the
	 * activity) reloads the current segment. isSurfaceRelease tells onNewIntent whether a surface
	 * exists to play on right away.
	 */
	SurfaceHolder.Callback mCallback;
	boolean isSurfaceRelease = false;

	private void initVideoView() {
		vv = (VideoView) findViewById(R.id.vv);
		layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
	

		mCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				isSurfaceRelease = true;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{
				isSurfaceRelease = false;
				onSetMovePath();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		};
		vv.setSurfaceHolder(mCallback);
		vv.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		vv.setMyBlockPlayerReadyListener(new VideoView.MyBlockPlayerReadyListener() {
			@Override
			public void doMyThings(boolean startOrEnd) {
				blockPlayerActionend = startOrEnd;
			}
		});
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer arg0) {
				if (DEBUG) {
					Log.e(tag, "in onPrepared: finished=" + finished);
				}
				if (finished) {
					finished = false;
					return;
				}

				layoutProgress.setVisibility(View.GONE);
				
				// While playerFlag is on, every prepared video raises wspDialog through the
				// handler.
				if(playerFlag)
				{
					myHandler.sendEmptyMessage(INTDIALOGVIEW);
				}else
				{
					myHandler.removeMessages(INTDIALOGVIEW);
				}
				
				vv.start();

				// The channel pop-up is shown only when key2 is valid and showPopChannel is still
				// set, which is the first prepare only.
				if (videoList != null && key2<videoList.size()
						&&  key2 >= 0 && showPopChannel) {
					curCateName=channelNameFromChannelsManager;
					txtPop.setText(curCateName + " 频道");

					myHandler.removeMessages(HIDE_POPCHANNNEL);
					showpopChannel();

					myHandler.sendEmptyMessageDelayed(HIDE_POPCHANNNEL,
							NAME_TIME);

					showPopChannel = false;
				}

				txtNameView.setText("当前播放："
						+ videoList.get(key2).getName());

				txtTitleView.setText(curCateName);
				txtNameView.setVisibility(View.VISIBLE);
				txtTitleView.setVisibility(View.VISIBLE);
				myHandler.removeMessages(HIDE_NAME);
				myHandler.sendEmptyMessageDelayed(HIDE_NAME, NAME_TIME);

				onPrepared = true;
				return;
			}
		});
		// Advances through the segments of the current quality. Example: curKey "mp4" with 3
		// segments; after the third one key3 becomes 3, and 3 ≥ 3 moves on to the next video.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// 若当前清晰度的所有分段均已播完，则播放列表下一视频，否则播放下一分段
				key3++;
				if (key3 >= videoTotalMap.get(curKey).size()) {
					playNextVideo();
				} else {
					onSetMovePath();
				}
			}
		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what,int extra) {
				if (DEBUG) {
					Log.e(tag, "in error (what=" + what + " extra=" + extra
							+ ")");
				}
				// No network ends the activity. Otherwise an error before any prepare is reported
				// as an unsupported format. A later error reloads the current segment while
				// resetPlayCount is below maxResetPlayCount, then reports a load failure.
				if (!Tools.isNetworkAvailable(getBaseContext())) {
					Log.e(tag, "没有网络，不能播放视频！");
					Toast.makeText(getBaseContext(), "没有网络，不能播放视频！",
							Toast.LENGTH_SHORT).show();
					finish();
				} else 
				{
					if (!onPrepared) 
					{
						showToastMessage("视频格式不支持，不能播放！", toastTimeOut);
	
						Log.e(tag, "视频格式不支持，不能播放！");
					}else
					{
							Log.e(tag, "****************** in onError onPrepared="
									+ onPrepared + " resetPlayCount="
									+ resetPlayCount + " curPosition="
									+ vv.getCurrentPosition());
							if (onPrepared) 
							{
								if (resetPlayCount < maxResetPlayCount) 
								{
									resetPlayCount++;
									onSetMovePath();
								} else {
									showToastMessage("数据加载失败！", toastTimeOut);
								}
							} else 
							{
								showToastMessage("未知原因导致不能正常播放，请谅解！",toastTimeOut);
							}
					}
					// This call runs on every error branch, so after a reload above playback still
					// moves on to the next video, one video on.
					playNextVideo();
				}
				if (layout3.getVisibility() == View.VISIBLE) {
					layout3.setVisibility(View.GONE);
				}
				hidepopHasNet();
				layoutProgress.setVisibility(View.GONE);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener. That would advance key3 a second time.
				return true;
			}
		});

		vv.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				blockPlayerActionend = false;
			}
		});

	}

	private void showToastMessage(String mes, int duration) {
		Toast.makeText(this, mes, duration).show();
	}

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * Time of the last onPause. It is used only for the elapsed-time log in onDestroy.
	 */
	long t1 = 0;

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		playedTime = vv.getCurrentPosition();
		Log.e(tag, "in onPause-----playedTime = " + playedTime);
		vv.pause();
		t1 = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e(tag, "in onResume ------playedTime=" + playedTime
				+ " isOnNewIntent=" + isOnNewIntent);
		// After onNewIntent, playback is left to the reloaded path rather than resumed; later
		// resumes start it again.
		if (!isOnNewIntent) {
			vv.start();
		}
		isOnNewIntent = false;
	}

	boolean isOnNewIntent = false;
	private int playedTime;

	@Override
	protected void onNewIntent(Intent intent) {
		// Ignored until the first page has loaded. When no surface exists, only key2, key3 and
		// videoTotalMap are updated, and surfaceCreated plays the video later. A null reply from
		// getUrl keeps the previous video's map.
		String url = intent.getStringExtra("youku_id");
		Log.e(tag, "============ in onNewIntent url = " + url);
		// Before the first page has loaded there is no list to play from, and the intent is left.
		if (url != null && videoList != null) {
			isOnNewIntent = true;
			playedTime = 0;
			// The asked video is played, at its place in videoList when it is there.
			key2 = positionOf(url, key2);
			YukuVideo yukuVideo = new YukuVideo();
			String jsonStr = yukuVideo.getUrl(url);
			if (jsonStr != null) {
				videoTotalMap = yukuVideo.parseJsonData(jsonStr);
			}
			key3 = 0;
			if (!this.isSurfaceRelease) {
				onSetMovePath();
			}

		}
	}

	/**
	 * The index in videoList of the video with this youku id, or fallback when there is none. If
	 * the id appears twice the last match wins.
	 */
	private int positionOf(String youkuId, int fallback) {
		int position = fallback;
		for (int i = 0; i < videoList.size(); i++) {
			if (youkuId.equals(videoList.get(i).getYouku_id())) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * One try covers all teardown, so a failure such as unregistering a missing receiver still
	 * reaches super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		Log.e(tag, "in onDestroy");
		try {
			unregisterReceiver(mReceiver);
			if (layout1 != null && layout1.getVisibility() == View.VISIBLE) {
				layout1.setVisibility(View.GONE);
			}
			if (layout2 != null && layout2.getVisibility() == View.VISIBLE) {
				layout2.setVisibility(View.GONE);
			}
			if (layout3 != null && layout3.getVisibility() == View.VISIBLE) {
				layout3.setVisibility(View.GONE);
			}

			if (vv != null) {
				vv.stopPlayback();
			}
			if (DEBUG) {
				Log.e(tag, "on destroy time="
						+ (System.currentTimeMillis() - t1));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(tag,
					"=================================== "
							+ isInitialStickyBroadcast());
			// The sticky connectivity broadcast delivered at registration is skipped, so only real
			// changes act. On connect the no-network pop-up is hidden, the channel pop-up shown
			// and playback resumed. On loss playback pauses and the no-network pop-up is shown.
			if (!isInitialStickyBroadcast()) {
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					Log.d("mark", "网络状态已经改变");
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						layout3.setVisibility(View.GONE);
						cancelPop1DelayHide();
						showpopChannel();
						vv.start();

						String name = info.getTypeName();
						Log.d("mark", "当前网络名称：" + name + " type ="
								+ info.getType());
					} else {
						vv.pause();
						layout2.setVisibility(View.GONE);// 移除
						layout1.setVisibility(View.GONE);
						// 弹出无网
						showpopNotNet();
						Log.d("mark", "没有可用网络");

					}
				}
			}
		}
	};

	/**
	 * Fills screenWidth and screenHeight. They size the video and the pop-up animations.
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	private void hidepopHasNet() {
		if (layout2.getVisibility() == View.VISIBLE) {
			layout2.setVisibility(View.GONE);
		}
	}

	private void hidepopChannel() {
		if (layout1.getVisibility() == View.VISIBLE) {
			layout1.setVisibility(View.GONE);
		}
	}

	private void hidepopHasNetDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_POPHASNET, CONTROL_TIME);
	}

	/**
	 * Slides the other two pop-ups out, slides layout1 in, and queues its hide after CONTROL_TIME.
	 * showpopHasNet and showpopNotNet follow the same pattern for layout2 and layout3.
	 */
	private void showpopChannel() {
		hideLayout2();
		hideLayout3();
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout1.setAnimation(translateAnimation1);
		myHandler.sendEmptyMessageDelayed(SHOW_POPRIGHT1, CONTROL_TIME);
	}

	private void showpopHasNet() {
		hideLayout1();
		hideLayout3();
		layout2.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout2.setAnimation(translateAnimation1);
		myHandler.sendEmptyMessageDelayed(SHOW_POPRIGHT2, CONTROL_TIME);
	}

	private void hideLayout1() {
		layout1.setAnimation(translateAnimation2);
		layout1.setVisibility(View.GONE);
	}

	private void hideLayout2() {
		layout2.setAnimation(translateAnimation2);
		layout2.setVisibility(View.GONE);
	}

	private void hideLayout3() {
		layout3.setAnimation(translateAnimation2);
		layout3.setVisibility(View.GONE);
	}

	private void showpopNotNet() {
		hideLayout1();
		hideLayout2();
		layout3.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setAnimation(translateAnimation1);
		myHandler.sendEmptyMessageDelayed(SHOW_POPRIGHT3, CONTROL_TIME);
	}

	TranslateAnimation translateAnimation1, translateAnimation2;

	/**
	 * translateAnimation1 slides a pop-up on the Y axis from 80 to -(screenHeight - 50) in 200 ms;
	 * translateAnimation2 runs the reverse path. With a 720 px screen the path is 80 → -670.
	 * fillAfter keeps each view at its end position.
	 */
	private void initPopChannel() {
		translateAnimation1 = new TranslateAnimation(0, 0, 80,
				-(screenHeight - 50));
		translateAnimation1.setDuration(200);
		translateAnimation1.setFillAfter(true);

		translateAnimation2 = new TranslateAnimation(0, 0,
				-(screenHeight - 50), 80);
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

	private void cancelpopHasNetDelayHide() {
		myHandler.removeMessages(HIDE_POPHASNET);
	}

	/**
	 * Loads page `page` of category_id on a background thread. onPostExecute then runs on the UI
	 * thread, stores the page in videoList, picks the video and calls onSetMovePath. An empty or
	 * failed page finishes the activity.
	 */
	class GetDateTask extends AsyncTask<String, Void, String> {
		boolean playNext;
		/**
		 * Inside this class, tag is this int, which hides the activity's log tag string. Only
		 * NeedGetDate changes behaviour; 0 is the default.
		 */
		int tag = 0;
		private List<VideoBean> list;

		public void setPlayNext(boolean playNext) {
			this.playNext = playNext;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MicroVideoImpl mci = new MicroVideoImpl();
				// The page is kept in the task and handed to videoList on the UI thread. On a
				// socket timeout it stays null, which onPostExecute takes as a failed load.
				list = mci.getVideoList(category_id, page + "",
						TotalNum + "");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();

			}
			// The result is always null; the page reaches onPostExecute through list instead.
			return null;
		}
		public void setTag(int tag) {
			this.tag = tag;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			videoList = list;
			if (videoList == null || videoList.size() == 0) {
				Toast.makeText(context, "读取列表信息失败", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (tag == NeedGetDate) {
					key2 = positionOf(MediaListView.clickYouku_id, key2);
				}
				YukuVideo yukuVideo = new YukuVideo();
				// With playNext, the video already at key2 is played: 0 after paging forward, or
				// the clicked position for NeedGetDate. Otherwise the last entry of the page is
				// used.
				if (playNext) {
					String jsonStr = yukuVideo.getUrl(videoList.get(key2)
							.getYouku_id());
					if (jsonStr == null) {
						playNextVideo();
						return;
					} else {
						videoTotalMap = yukuVideo.parseJsonData(jsonStr);
					}
				} else {
					key2 = videoList.size() - 1;

					String jsonStr = yukuVideo.getUrl(videoList.get(key2)
							.getYouku_id());
					if (jsonStr == null) {
						playPrevious();
						return;
					} else {
						videoTotalMap = yukuVideo.parseJsonData(jsonStr);
					}

				}
				onSetMovePath();
			}
		}
	}

	/**
	 * Replaces any running load with a new one. tag is left at 0, so key2 is kept as the caller
	 * set it unless playNext is false.
	 */
	private void excuteGetDateTask(boolean playNext) {
		if (getDateTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDateTask.cancel(true);
		}
		getDateTask = new GetDateTask();
		getDateTask.setPlayNext(playNext);
		getDateTask.execute();
	}

	// 监听回话框中的Key事件
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		wspDialog.dismiss();
		vv.start();
		return false;
	}
	AlertDialog wspDialog;
/**
 * Every key-up is consumed here. The first release switches playerFlag off in settings, and the
 * key-down counter is reset. While the volume control is hidden: LEFT and RIGHT step through
 * videos, CENTER or ENTER opens the list, and BACK finishes. BACK is handled only here, since
 * onKeyDown never calls super.
 */
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) 
{
	if(settingBean.getPlayerFlag())
	{
		playerFlag=false;
		settingBean.setPlayerFlag(playerFlag);
	}
	onKeyDownCount=0;
	if (!mControlVolume.isVisible()) 
	{
		txtNameView.setVisibility(View.INVISIBLE);
		txtTitleView.setVisibility(View.INVISIBLE);
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			//系统会先报这个遍 keydown
			Log.e(tag, "on key up ----left");
			playPrevious();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			//系统会先报这个遍 keydown
			Log.e(tag, "on key up ----right");
			playNextVideo();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||keyCode == KeyEvent.KEYCODE_ENTER)
		{
			Log.e(tag, "on key up ----center");
			// 弹出列表
	
			if (videoList != null)
			{
				vv.pause();
				if(mMediaListView==null)
				{
					mMediaListView=new MediaListView(this);
					mMediaListView.setOnDismissListener(mOnDismissListener, false);
				}
				// The list opens only when the current quality has segments; the progress view is
				// hidden either way.
				if (videoTotalMap.get(curKey) != null) {
					mMediaListView.onCreate(videoList, category_id, videoList.get(key2).getYouku_id(), page);
				}
				layoutProgress.setVisibility(View.GONE);
			}
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(tag, "on key up ----back");
			finish();
		}
		onKeyDownCount=0;
		if (DEBUG) {
			Log.e(tag, "*****************onKeyUp keyCode="+keyCode);
		}
	}  
	
	return true;
}

}
