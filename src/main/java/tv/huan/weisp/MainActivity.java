/*
 * Builds a paged channel grid for D-pad navigation: a big tile plus nine small tiles on the first
 * page and fifteen tiles on each later page, held in a ViewFlipper with a numbered page strip
 * below. Startup runs as a chain. onCreate schedules GetUserId when no usable user id is stored,
 * and that task then starts GetCategory. GetCategory's onPostExecute slices channelList into pages
 * and calls instFirstPageView, initOtherPage and initPage. curPage, totalPage, viewMap and the
 * shared actionCode flag tie key handling, focus highlighting and clicks together, so they must
 * stay in step with the flipper's children.
 */
package tv.huan.weisp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.huan.weisp.dao.impl.MicroUserInfoImpl;
import tv.huan.weisp.model.Channel;
import tv.huan.weisp.service.DataService;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.utils.BitmapManager;

/**
 * Serves as the shared click and focus listener for the big tile, the two buttons and the
 * first-page small tiles. Tiles on later pages get their own anonymous listeners instead.
 */
public class MainActivity extends Activity implements
		View.OnFocusChangeListener, View.OnClickListener {
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * 返回时关闭app
	 * */
	private static final int BACK_APP = 3000;
	/**
	 * Message posted BACK_APP ms after the first back release; when it arrives finishClick returns
	 * to 0, so the second release must come within that window to exit.
	 */
	private static final int HIDE_BACK_APP = 5;
	private boolean updateFlag = true;
	private int finishClick = 0;

	boolean readyExit = false;

	/**
	 * Stays null until a stored id is read or GetUserId returns one; while it is null the channel
	 * and settings buttons show the no-network dialog instead of opening anything.
	 */
	private String user_id = null;
	private FrameLayout layoutBig;
	
	/**
	 * Tiles on the first page: index 0 is the big tile and 1 to 9 are the nine small tiles, which
	 * is why viewInclude gets firstMaxLen - 1 slots.
	 */
	private int firstMaxLen = 10;

	private LinearLayout layoutBigSelect;
	private Drawable defaultPic;
	private LinearLayout mainItemPage;
	private TextView txt_first_page_classify;
	private TextView txt_first_page_title;
	private TextView txt_first_page_playing;

	private SettingBean settingBean;
	private ImageView image_vertical;
	private LinearLayout mainPageNum;
	private LinearLayout layoutProgress;
	/**
	 * Small first-page tiles; slot j shows channel j + 1 because channel 0 fills the big tile.
	 */
	private View[] viewInclude;
	private ArrayList<Channel> channelList;
	private List<View> viewList;
	private Context context;
	/**
	 * Slot order here is the tile index used by onFocusChange, onClick and the right-edge checks
	 * on 2, 5 and 8.
	 */
	private int[] viewIncludeID = { R.id.main_include1, R.id.main_include2,
			R.id.main_include3, R.id.main_include4, R.id.main_include5,
			R.id.main_include6, R.id.main_include7, R.id.main_include8,
			R.id.main_include9 };

	/**
	 * Fifteen slots per later page; indices 0, 5 and 10 are handled as the left edge and 4, 9 and
	 * 14 as the right edge, so the page is read as three rows of five.
	 */
	private int[] otherPageviewIncludeID = { R.id.otherpage_include_id1,
			R.id.otherpage_include_id2, R.id.otherpage_include_id3,
			R.id.otherpage_include_id4, R.id.otherpage_include_id5,
			R.id.otherpage_include_id6, R.id.otherpage_include_id7,
			R.id.otherpage_include_id8, R.id.otherpage_include_id9,
			R.id.otherpage_include_id10, R.id.otherpage_include_id11,
			R.id.otherpage_include_id12, R.id.otherpage_include_id13,
			R.id.otherpage_include_id14, R.id.otherpage_include_id15 };
	private LinearLayout btnChannel;
	private LinearLayout btnSetting;
	private ImageView channelImage;
	private ImageView settingImage;
	private TextView channelTxt;
	private TextView settingTxt;
	private LayoutInflater mInflater;

	private BitmapManager btManager;
	/**
	 * Set to 1 by a key-down on an edge tile and reset to 0 by any key event on a middle tile. An
	 * edge tile flips the page on key-up only while it is still 1. Pressing left on slot 1 sends
	 * the down to slot 1 (reset to 0) and focus moves to slot 0, so the up that reaches slot 0
	 * does not flip.
	 */
	private int actionCode = 0;
	private Bitmap defaultBmp;
	private View[] otherpage_include;
	private View firstView;
	
	
	public static final int LOAD_PROGRAM = 4094;
	private static final int POP_NO_WIFI = 4093;
	public static final int HP_READY_EXIT = 81;
	public static final int SHOW_FOCUS = 4090;
	/**
	 * Request code for both ChannelsManager launches; onActivityResult reloads the grid only for
	 * this code together with RESULT_OK.
	 */
	private int REQUEST_CHANNEL_CODE = 0;
	private ViewFlipper viewFlipper = null;
	private int normalPageNumColor;
	private int curPageNumColor;
	private UpdateApplication updateApplication;
	/**
	 * Last status from the update listener; it is passed as a string to SettingActivity along with
	 * new_version.
	 */
	int checkUpdateStatus;
	String new_version;
	/**
	 * Pages are 1-based: curPage runs from 1 to totalPage, is the viewMap key of the visible page,
	 * and equals the flipper's child index plus one.
	 */
	private int totalPage = 1;
	private int curPage = 1;
	/**
	 * Maps a page number to that page's tile views. Key 1 is the first page's viewInclude and keys
	 * 2 and up are later pages. GetCategory also puts a one-slot array under key 0 when everything
	 * fits on one page.
	 */
	private HashMap<Integer, View[]> viewMap;
	DataService dataService;
	private ImageView firstPageIMV;
	private View[] view;
	
	/**
	 * Read from the package manager each time the settings button is clicked.
	 */
	int version_code;
	
	AlertDialog noWifiDialog;

	/**
	 * Channels on the first page and on each later page. The paging arithmetic in onPostExecute
	 * and the click index in initOtherPage both depend on these values.
	 */
	private static final int MAX_FIRST_OF_PAGE = 10;
	private static final int MAX_COUNT_OF_PAGE = 15;

	/**
	 * Loads channels off the main thread and rebuilds every page. It relies on the first page view
	 * already being child 0 of the flipper, as onCreate arranges.
	 */
	class GetCategory extends AsyncTask<String, Void, ArrayList<Channel>> {

		@Override
		protected void onPreExecute() {
			mainItemPage.setVisibility(View.INVISIBLE);
			// Removes every flipper child except index 0, so a reload does not stack new later
			// pages after the old ones; the first page view is reused and refilled.
			int count = viewFlipper.getChildCount();
			if (count > 1) {
				for (int i = count - 1; i > 0; i--) {
					viewFlipper.removeViewAt(i);
				}
			}
			layoutProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Channel> doInBackground(String... params) {
			// dataService is set by GetUserId; this covers the path where a stored user id skips
			// that task.
			if (dataService == null) {
				dataService = DataService.getInstance();
			}
			
			// channelList is the same list returned as result, so the add in onPostExecute changes
			// both.
			channelList = dataService.getChannels();
			int size = channelList.size();
			Log.e(TAG, "server size ="+size);
			// Moves the first channel whose style is "focus" to index 0, where the big tile shows
			// it; if there is none, the server order is kept.
			for(int i=0;i<size;i++){
				if("focus".equals(channelList.get(i).getStyle())){
					Channel channel = channelList.remove(i);
					channelList.add(0,channel);
					break;
				}
			}
			return channelList;
		}

		@Override
		protected void onPostExecute(ArrayList<Channel> result) {
			mainItemPage.setVisibility(View.VISIBLE);
			viewFlipper.setVisibility(View.VISIBLE);
			layoutProgress.setVisibility(View.GONE);
			if (result != null && result.size() > 0) {
				curPage = 1;
				// The all-empty channel becomes the last tile, drawn with last-item artwork;
				// clicking it opens the channel editor through setIntent. It counts in
				// channelSize, so it takes a slot of its own.
				Channel channel = new Channel("", "", "", "", "", "");
				channelList.add(channel);
				int channelSize = channelList.size();
				int tempSize =0;
				// Later pages hold 15 each. Example: 26 server channels plus the extra one give
				// 27; 27 - 10 = 17, 17 / 15 + 1 = 2, and the remainder 2 adds a third page with 2
				// tiles. With 25 in total, 15 / 15 + 1 = 2 and no remainder, so there are two full
				// pages.
				if(channelSize>firstMaxLen){
					tempSize = channelSize-MAX_FIRST_OF_PAGE;
					totalPage = tempSize / MAX_COUNT_OF_PAGE+1;
					int remainderNum = tempSize % MAX_COUNT_OF_PAGE;
					if (remainderNum != 0) {
						totalPage++;
					}
				}else{
					view = new View[1];
					viewMap.put(0, view);
					totalPage = 1;
				}

				// Page 0 takes [0, 10), each middle page i takes [10 + 15(i - 1), 10 + 15i), and
				// the last page takes the rest up to channelSize. initOtherPage appends to the
				// flipper, so these calls must run in page order to keep child index equal to page
				// index.
				for (int i = 0; i < totalPage; i++) {
					List<Channel> tempList=null;
					if (i == 0) {
						if(channelSize>MAX_FIRST_OF_PAGE){
							tempList = channelList.subList(0, MAX_FIRST_OF_PAGE);
						}else{
							tempList = channelList.subList(0,channelSize);
						}
						instFirstPageView(tempList, i);
					} else if (i != totalPage - 1) {
						tempList = channelList.subList((i - 1) * MAX_COUNT_OF_PAGE +MAX_FIRST_OF_PAGE, i * MAX_COUNT_OF_PAGE+MAX_FIRST_OF_PAGE);
						initOtherPage(tempList, i);
					} else {
						tempList = channelList.subList((i - 1) * MAX_COUNT_OF_PAGE +MAX_FIRST_OF_PAGE, channelSize);
						initOtherPage(tempList, i);
					}
					
					
				}
				// Rebuilds the page strip with the first indicator highlighted, matching curPage =
				// 1.
				initPage(totalPage, 0);
			} else {
				// An empty channel list shows a toast and closes the activity.
				Toast.makeText(context,
						getResources().getString(R.string.main_without_data),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
	
	/**
	 * Starts an update check on any network type and turns off the library's own popup. The
	 * listener then decides what to show and records the status and version for the settings
	 * screen.
	 */
	private void uUpdateApp() {
		// 设置非wifi下也更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				Log.e(TAG, "onUpdateReturned updateStatus =" + updateStatus
						+ " updateInfo =");
				checkUpdateStatus = updateStatus;
				switch (updateStatus) {
				case 0: // has update
					new_version = updateInfo.version;
					// new_version is recorded whenever an update exists; the dialog through
					// UpdateApplication appears only while updateFlag is true.
					if (updateFlag) {
						updateApplication = new UpdateApplication();
						updateApplication.showUpdateDialog(context, updateInfo);
					}
					break;
				case 2: // none wifi
					Toast.makeText(context, R.string.update_only_wifi,
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(context, R.string.update_time_out,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Fetches a user id off the main thread when none is stored. A null result stops the chain
	 * with the no-network dialog; otherwise the task saves the id, initialises the data service
	 * database and starts GetCategory.
	 */
	class GetUserId extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			layoutProgress.setVisibility(View.VISIBLE);
			mainItemPage.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// A socket timeout leaves user_id as it was, which is null on this path, so
			// onPostExecute takes the no-network branch.
			try {
				MicroUserInfoImpl mic = new MicroUserInfoImpl();
				user_id = mic.getUserId();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return user_id;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				viewFlipper.setVisibility(View.VISIBLE);
				layoutProgress.setVisibility(View.INVISIBLE);
				showNoWiFiToast();
			} else {
				settingBean.setUserID(user_id);
				dataService = DataService.getInstance();
				dataService.DbInit();
				new GetCategory().execute();
			}
		}
	}

	/**
	 * Order matters here. initResources creates mInflater, which initFirstPage needs. viewFlipper,
	 * layoutProgress, viewMap, mainItemPage and settingBean must all exist before the delayed task
	 * starts either AsyncTask.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		MobclickAgent.onError(this);
		// 版本更新
		uUpdateApp();
		initResources();
		layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
		viewFlipper = (ViewFlipper) findViewById(R.id.myViewFlipper); // 找到ViewFlipper
		firstView = initFirstPage();
		viewFlipper.addView(firstView); // 将要显示的View加入
		viewMap = new HashMap<Integer, View[]>();

		mainItemPage = (LinearLayout) findViewById(R.id.layout_page);
		mainPageNum = (LinearLayout) findViewById(R.id.linear_page);
		settingBean = new SettingBean(context);

		// Runs 500 ms later on the main thread through mHandler. A stored id equal to
		// "microvideo_userid" triggers a fresh fetch; any other stored value is taken as the user
		// id and channels load directly.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("microvideo_userid".equals(settingBean.getUserID())) {
					new GetUserId()
							.execute();
				} else {
					user_id = settingBean.getUserID();
					new GetCategory()
							.execute();
				}
			}
		}, 500);
	}

	/**
	 * Sets mInflater, the two page-number colours and the fallback bitmap that btManager shows for
	 * thumbnails; every page builder uses these.
	 */
	private void initResources() {
		mInflater = getLayoutInflater();
		curPageNumColor = getResources().getColor(R.color.light_white);
		normalPageNumColor = getResources().getColor(R.color.light_black);

		defaultPic = getResources().getDrawable(
				R.drawable.first_page_include_default_small);
		defaultBmp = Tools.drawableToBitmap(defaultPic);
		btManager = new BitmapManager();
	}

	/**
	 * Messages here end the double-back window, clear readyExit, or close the activity after the
	 * no-network dialog is dismissed with back.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HIDE_BACK_APP:
				finishClick = 0;
				break;
			case HP_READY_EXIT:
				readyExit = false;
				break;
			case POP_NO_WIFI:
				finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Focus returns to the big tile whenever the channel editor closes; channels are reloaded only
	 * on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHANNEL_CODE) {
			layoutBig.requestFocus();
			if (resultCode == RESULT_OK) {
				// 频道管理返回
				new GetCategory().execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Toggles the focused look of slot index on the visible later page, found in viewMap by
	 * curPage. The last slot of the last page holds the appended empty channel, so it swaps its
	 * image instead of the focus layouts. Indexes at or past the page's tile count are ignored.
	 */
	private void setOtherPageFocus(boolean hasFocus, int index){
		if(curPage<=viewMap.size()){
			int len = viewMap.get(curPage).length;
			if(index<len){
				FrameLayout lauoutDisFocus = (FrameLayout) viewMap.get(curPage)[index].findViewById(R.id.layout_no_focus);
				LinearLayout layoutFocus = (LinearLayout) viewMap.get(curPage)[index].findViewById(R.id.layout_focus);
				if(index==(len-1)&&curPage==totalPage){
					ImageView image = (ImageView) viewMap.get(curPage)[index].findViewById(R.id.main_include_img);
					 if(hasFocus){
						 image.setBackgroundResource(R.drawable.player_film_lastitem_select);
					 }else{
						 image.setBackgroundResource(R.drawable.player_film_lastitem);
					 }
				}else{
					if(hasFocus){
						lauoutDisFocus.setVisibility(View.GONE);
						layoutFocus.setVisibility(View.VISIBLE);
					}else{
						lauoutDisFocus.setVisibility(View.VISIBLE);
						layoutFocus.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Builds one later page. It inflates the layout, appends it to the flipper and fills one tile
	 * per channel in list (at most 15, from the slicing in onPostExecute). It also attaches the
	 * edge-tile page-flip handlers and records the tiles under viewMap key page + 1.
	 */
	private void initOtherPage(List<Channel> list, int page) {
		int channelSize = list.size();
		otherpage_include = new View[channelSize];
		View v = mInflater.inflate(R.layout.otherpage, null);
		viewFlipper.addView(v); // 将要显示的View加入
		for (int i = 0; i < channelSize; i++) {
			Channel channel = list.get(i);
			otherpage_include[i] = v
					.findViewById(otherPageviewIncludeID[i]);
			otherpage_include[i].setVisibility(View.VISIBLE);
			// This click listener is replaced by the anonymous one set further down, because a
			// view keeps only one click listener.
			otherpage_include[i].setOnClickListener(this);
			otherpage_include[i].setFocusable(true);
			otherpage_include[i].setFocusableInTouchMode(true);
			ImageView image = (ImageView) otherpage_include[i]
					.findViewById(R.id.main_include_img);
			TextView txt = (TextView) otherpage_include[i]
					.findViewById(R.id.main_include_txt);
			TextView txtName = (TextView) otherpage_include[i]
					.findViewById(R.id.main_include_name);
			// An empty id marks the appended channel; it gets the last-item artwork and no text.
			if (channel.getId().equals("")) {
				image.setBackgroundResource(R.drawable.player_film_lastitem);
				txt.setText("");
				txtName.setText("");
				otherpage_include[i]
						.setBackgroundResource(R.drawable.mian_include_default_select);
			} else {
				otherpage_include[i]
						.setBackgroundResource(R.drawable.mian_include_select);
				btManager.loadBitmap(channel.getPlaying_thumb(), image,
						defaultBmp, true, true);
				txt.setText(channel.getName());
				txtName.setText(channel.getPlaying_name());
			}

			// Left-column tiles handle a DPAD_LEFT down/up pair by stepping curPage back and
			// showing the previous flipper child. Focus then lands on slot 14 of the previous
			// later page, which is full because only the last page can be partial, or on small
			// tile 8 when returning to the first page.
			if (i == 0 || i == 5 || i == 10) {
				otherpage_include[i].setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							actionCode = 1;
						} else if (event.getAction() == KeyEvent.ACTION_UP) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								if (actionCode != 1) {
									return false;
								}
								int bFocus = -1	;
								int len = viewMap.get(curPage).length;
								// Highlights are cleared before curPage changes. Otherwise the
								// focus-loss callback fired by requestFocus would run
								// setOtherPageFocus against the new page's tiles.
								for (int i = 0; i < len; i++) {
									if (viewMap.get(curPage)[i].isFocused()) {
										Log.e(TAG, "clear false bFocus ="
												+ bFocus);
										setOtherPageFocus(false, i);
									}
								}
								curPage--;
								Log.e(TAG, "onKey ACTION_UP KEYCODE_DPAD_LEFT curPage ="
										+ curPage);
								viewFlipper.setInAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_in));
								viewFlipper.setOutAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_out));
								viewFlipper.showPrevious();
								if (curPage > 1) {
									viewMap.get(curPage)[14].requestFocus();
								} else {
									viewMap.get(curPage)[8].requestFocus();
								}
								movePage(curPage);
								actionCode = 0;
								return true;
							}
						}
						return false;
					}
				});

			} else if (4 == i || 9 == i || 14 == i) {
				otherpage_include[i].setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							actionCode = 1;
						} else if (event.getAction() == KeyEvent.ACTION_UP) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
								if (actionCode != 1) {
									return false;
								}
								int len = 3;
								int pageLen = viewMap.get(curPage).length;
								// Checks the three right-edge slots. The curPage == 1 branch uses
								// the first page's indices 2, 5 and 8, and the other branch uses
								// 4, 9 and 14, clearing the look there only when a later page
								// exists.
								for (int i = 0; i < len; i++) {
									int index = 0;
									if (curPage == 1) {
										switch (i) {
										case 0:
											index = 2;
											break;
										case 1:
											index = 5;
											break;
										case 2:
											index = 8;
											break;
										default:
											break;
										}
										if(index<pageLen){
											if (viewMap.get(curPage)[index].isFocused()) {
												setFirstPageFocusView(index, false);
												break;
											}
										}
									} else {
										switch (i) {
										case 0:
											index = 4;
											break;
										case 1:
											index = 9;
											break;
										case 2:
											index = 14;
											break;
										default:
											break;
										}
										if(curPage<totalPage){
											if(index<pageLen){
												if (viewMap.get(curPage)[index].isFocused()) {
													setOtherPageFocus(false,index);
													break;
												}
											}
										}
									}

								}
								curPage++;
								if (curPage <= viewFlipper.getChildCount()) {
									viewFlipper.setInAnimation(AnimationUtils
											.loadAnimation(context,
													R.anim.push_left_in));
									viewFlipper.setOutAnimation(AnimationUtils
											.loadAnimation(context,
													R.anim.push_left_out));
									viewFlipper.showNext();
									movePage(curPage);
								} else {
									curPage = totalPage;
								}
								return true;
							}

						}
						return false;
					}
				});

			} else {
				// Middle tiles let every event pass and reset actionCode, so a key-up that reaches
				// an edge tile after focus moved onto it does not flip the page.
				otherpage_include[i].setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						actionCode = 0;
						return false;
					}
				});

			}
			otherpage_include[i]
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Maps the tile's id to its slot index; setOtherPageFocus picks the
							// page from curPage.
							switch (v.getId()) {
							case R.id.otherpage_include_id1:
								setOtherPageFocus(hasFocus, 0);
								break;
							case R.id.otherpage_include_id2:
								setOtherPageFocus(hasFocus, 1);
								break;
							case R.id.otherpage_include_id3:
								setOtherPageFocus(hasFocus, 2);
								break;
							case R.id.otherpage_include_id4:
								setOtherPageFocus(hasFocus, 3);
								break;
							case R.id.otherpage_include_id5:
								setOtherPageFocus(hasFocus, 4);
								break;
							case R.id.otherpage_include_id6:
								setOtherPageFocus(hasFocus, 5);
								break;
							case R.id.otherpage_include_id7:
								setOtherPageFocus(hasFocus, 6);
								break;
							case R.id.otherpage_include_id8:
								setOtherPageFocus(hasFocus, 7);
								break;
							case R.id.otherpage_include_id9:
								setOtherPageFocus(hasFocus, 8);
								break;
							case R.id.otherpage_include_id10:
								setOtherPageFocus(hasFocus, 9);
								break;
							case R.id.otherpage_include_id11:
								setOtherPageFocus(hasFocus, 10);
								break;
							case R.id.otherpage_include_id12:
								setOtherPageFocus(hasFocus, 11);
								break;
							case R.id.otherpage_include_id13:
								setOtherPageFocus(hasFocus, 12);
								break;
							case R.id.otherpage_include_id14:
								setOtherPageFocus(hasFocus, 13);
								break;
							case R.id.otherpage_include_id15:
								setOtherPageFocus(hasFocus, 14);
								break;

							default:
								break;
							}
						}
					});

			otherpage_include[i]
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int index = 0;
							switch (v.getId()) {
							case R.id.otherpage_include_id1:
								index = 0;
								break;
							case R.id.otherpage_include_id2:
								index = 1;
								break;
							case R.id.otherpage_include_id3:
								index = 2;
								break;
							case R.id.otherpage_include_id4:
								index = 3;
								break;
							case R.id.otherpage_include_id5:
								index = 4;
								break;
							case R.id.otherpage_include_id6:
								index = 5;
								break;
							case R.id.otherpage_include_id7:
								index = 6;
								break;
							case R.id.otherpage_include_id8:
								index = 7;
								break;
							case R.id.otherpage_include_id9:
								index = 8;
								break;
							case R.id.otherpage_include_id10:
								index = 9;
								break;
							case R.id.otherpage_include_id11:
								index = 10;
								break;
							case R.id.otherpage_include_id12:
								index = 11;
								break;
							case R.id.otherpage_include_id13:
								index = 12;
								break;
							case R.id.otherpage_include_id14:
								index = 13;
								break;
							case R.id.otherpage_include_id15:
								index = 14;
								break;
							default:
								break;
							}
							// Converts page and slot back into a channelList index: 10 for the
							// first page plus 15 per earlier later page. Example: curPage 3, slot
							// 4 gives (3 - 2) * 15 + 4 + 10 = 29. The empty-id tile ends up in
							// setIntent's editor branch.
							setIntent(channelList.get(((curPage - 2)*MAX_COUNT_OF_PAGE)+index+MAX_FIRST_OF_PAGE).getId());
						}
					});
		}
		// Stored under the 1-based page number so the key matches curPage.
		viewMap.put(page + 1, otherpage_include);
	}

	/**
	 * Inflates the first page once and binds the big tile and the two buttons to this activity's
	 * listeners. It also caches the nine small tiles with a default background. instFirstPageView
	 * fills in channel data later and reuses this view on each reload.
	 */
	private View initFirstPage() {

		View v = mInflater.inflate(R.layout.firstpage, null);
		txt_first_page_classify = (TextView) v.findViewById(R.id.txt_first_page_classify);
		txt_first_page_title = (TextView) v.findViewById(R.id.txt_first_page_title);
		txt_first_page_playing =  (TextView) v.findViewById(R.id.first_playing_name);
		firstPageIMV = (ImageView) v.findViewById(R.id.main_first_include_img);
		image_vertical = (ImageView) v.findViewById(R.id.first_page_vertical);
		layoutBig = (FrameLayout) v.findViewById(R.id.player_big_layout);
		layoutBigSelect = (LinearLayout) v.findViewById(R.id.player_big_layout_select);
		layoutBig.setOnClickListener(this);
		// Pressing down from the big tile moves focus to the channel button.
		layoutBig.setNextFocusDownId(R.id.btn_first_page_channel);
		layoutBig.setOnFocusChangeListener(this);

		btnChannel = (LinearLayout) v.findViewById(R.id.btn_first_page_channel);
		btnSetting = (LinearLayout) v.findViewById(R.id.btn_first_page_setting);
		btnChannel.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnChannel.setOnFocusChangeListener(this);
		btnSetting.setOnFocusChangeListener(this);
		
		channelImage = (ImageView) btnChannel.findViewById(
				R.id.first_page_channel_logo);
		channelTxt = (TextView) btnChannel.findViewById(R.id.first_page_channel_txt);
		settingImage = (ImageView) btnSetting.findViewById(R.id.first_page_setting_logo);
		settingTxt = (TextView) btnSetting.findViewById(R.id.first_page_setting_txt);

		viewInclude = new View[firstMaxLen-1];
		for (int i = 0; i < 9; i++) {
			viewInclude[i] = v.findViewById(viewIncludeID[i]);
			viewInclude[i].setBackgroundResource(R.drawable.first_page_default_bg);
		}
		return v;
	}

	/**
	 * Fills the first page: channel 0 goes to the big tile and channel i to small tile i - 1.
	 * Tiles without a channel are hidden and made unfocusable, so a list of 4 fills tiles 0 to 2
	 * and hides 3 to 8. It needs a non-empty list, a computed totalPage and curPage = 1, all set
	 * by onPostExecute, and it stores the tiles under viewMap key page + 1.
	 */
	private void instFirstPageView(List<Channel> list,
			int page) {
		int listSize = list.size();
		for (int i = 0; i < firstMaxLen; i++) {
			if(i==0){
				Channel channel = list.get(i);
				txt_first_page_title.setText(channel.getPlaying_name());
				txt_first_page_playing.setText(channel.getPlaying_name());
				txt_first_page_classify.setText(channel.getName());
				btManager.loadBitmap(channel.getPlaying_thumb(),
						firstPageIMV, defaultBmp, true, true);
			}else{
				int j = i-1;
				viewInclude[j] = firstView.findViewById(viewIncludeID[j]);
				if (listSize <= i) {
					viewInclude[j].setFocusable(false);
					viewInclude[j].setFocusableInTouchMode(false);
					viewInclude[j].setVisibility(View.INVISIBLE);
				}else{
					viewInclude[j].setVisibility(View.VISIBLE);
					viewInclude[j].setOnClickListener(this);
					viewInclude[j].setOnFocusChangeListener(this);
					viewInclude[j].setFocusable(true);
					viewInclude[j].setFocusableInTouchMode(true);
					Channel channel = list.get(i);
					// An empty id is the appended channel; it gets the last-item artwork and blank
					// text.
					if (channel.getId().equals("")) {
						ImageView image = (ImageView) viewInclude[j]
								.findViewById(R.id.main_include_img);
						viewInclude[j].setBackgroundResource(R.drawable.mian_include_default_select);
						image.setBackgroundResource(R.drawable.player_film_lastitem);
						((TextView) viewInclude[j]
								.findViewById(R.id.main_include_txt)).setText("");
						((TextView) viewInclude[j]
								.findViewById(R.id.main_include_name)).setText("");
					} else {
						viewInclude[j].setBackgroundResource(R.drawable.mian_include_select);
						ImageView imageView = (ImageView) viewInclude[j]
								.findViewById(R.id.main_include_img);
						btManager.loadBitmap(channel.getPlaying_thumb(),
								imageView, defaultBmp, true, true);
						((TextView) viewInclude[j]
								.findViewById(R.id.main_include_txt)).setText(channel
								.getName());
						((TextView) viewInclude[j]
								.findViewById(R.id.main_include_name)).setText(channel
								.getPlaying_name());
						// Right-column tiles get the page-flip handler only when a second page
						// exists. With a single page they get the plain handler, which only resets
						// actionCode.
						if (curPage < totalPage	&& (j == 2 || j == 5 || j == 8)) {
							viewInclude[j].setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode,KeyEvent event) {
									if (event.getAction() == KeyEvent.ACTION_DOWN) {
										actionCode = 1;
									} else if (event.getAction() == KeyEvent.ACTION_UP) {
										if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
											if (actionCode != 1) {
												return false;
											}
											int pageLen = viewMap.get(curPage).length;
											int len = 3;
											// Clears the look of whichever of tiles 2, 5 and 8
											// holds focus before curPage advances, for the same
											// reason as on later pages.
											for (int i = 0; i < len; i++) {
												int index = 0;
												switch (i) {
												case 0:
													index = 2;
													break;
												case 1:
													index = 5;
													break;
												case 2:
													index = 8;
													break;
												default:
													break;
												}
												if (curPage < totalPage && index<pageLen) {
													if (viewMap.get(curPage)[index].isFocused()) {
														setFirstPageFocusView(index, false);
														break;
													}
												}
											}
											curPage++;
											if (curPage <= viewFlipper.getChildCount()) {
												viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.push_left_in));
												viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.push_left_out));
												viewFlipper.showNext();
												movePage(curPage);
												actionCode = 0;
											} else {
												curPage = totalPage;
											}
										}
									}
									// Returns false even after a flip, so the release also
									// continues to the view's default key handling.
									return false;
								}
							});

						} else {
							viewInclude[j]
									.setOnKeyListener(new View.OnKeyListener() {
										@Override
										public boolean onKey(View v,int keyCode, KeyEvent event) {
											actionCode = 0;
											return false;
										}
									});

						}
					}
				}
			}
		}
		viewMap.put(page + 1, viewInclude);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Toggles the focused look of small tile index. Tile index shows channel index + 1 and the
	 * appended empty channel sits at channelList.size() - 1, so index == size - 2 picks that tile.
	 * With 6 server channels plus the extra one, size is 7 and tile 5 gets the image swap. When
	 * the extra channel falls on a later page, size - 2 is at least 9 and no small tile matches.
	 */
	private void setFirstPageFocusView(int index, boolean hasFocus) {
		int len = viewMap.get(curPage).length;
		if(index<len){
			FrameLayout lauoutDisFocus = (FrameLayout) viewInclude[index].findViewById(R.id.layout_no_focus);
			LinearLayout layoutFocus = (LinearLayout) viewInclude[index].findViewById(R.id.layout_focus);
			ImageView image = (ImageView) viewInclude[index].findViewById(R.id.main_include_img);
			if (index == (channelList.size() - 2)) {
					 if(hasFocus){
						 image.setBackgroundResource(R.drawable.player_film_lastitem_select);
					 }else{
						 image.setBackgroundResource(R.drawable.player_film_lastitem);
					 }
					
			} else {
				if(hasFocus){
					lauoutDisFocus.setVisibility(View.GONE);
					layoutFocus.setVisibility(View.VISIBLE);
				}else{
					lauoutDisFocus.setVisibility(View.VISIBLE);
					layoutFocus.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shared focus handler for the first page. The big tile shows its selection overlay while
	 * focused. The two buttons swap background, logo and text colour and hide image_vertical while
	 * focused. Small tiles go through setFirstPageFocusView.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.player_big_layout:
			if (hasFocus) {
				layoutBigSelect.setVisibility(View.VISIBLE);
			} else {
				layoutBigSelect.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_first_page_channel:
			if (hasFocus) {
				image_vertical.setVisibility(View.INVISIBLE);
				btnChannel.setBackgroundColor(getResources().getColor(
						R.color.red));
				channelImage
						.setBackgroundResource(R.drawable.first_page_channel_logo_focus);
				channelTxt.setTextColor(getResources().getColor(
						R.color.light_white));
			} else {
				image_vertical.setVisibility(View.VISIBLE);
				btnChannel.setBackgroundColor(getResources().getColor(
						R.color.light_white));
				channelImage
						.setBackgroundResource(R.drawable.first_page_channel_logo_default);
				channelTxt.setTextColor(getResources().getColor(
						R.color.light_black));
			}
			break;
		case R.id.btn_first_page_setting:
			if (hasFocus) {
				image_vertical.setVisibility(View.INVISIBLE);
				btnSetting.setBackgroundColor(getResources().getColor(
						R.color.red));
				settingImage
						.setBackgroundResource(R.drawable.first_page_setting_logo_focus);
				settingTxt.setTextColor(getResources().getColor(
						R.color.light_white));
			} else {
				image_vertical.setVisibility(View.VISIBLE);
				btnSetting.setBackgroundColor(getResources().getColor(
						R.color.light_white));
				settingImage
						.setBackgroundResource(R.drawable.first_page_setting_logo_default);
				settingTxt.setTextColor(getResources().getColor(
						R.color.light_black));
			}
			break;
		case R.id.main_include1:
			setFirstPageFocusView(0, hasFocus);
			break;
		case R.id.main_include2:
			setFirstPageFocusView(1, hasFocus);
			break;
		case R.id.main_include3:
			setFirstPageFocusView(2, hasFocus);
			break;
		case R.id.main_include4:
			setFirstPageFocusView(3, hasFocus);
			break;
		case R.id.main_include5:
			setFirstPageFocusView(4, hasFocus);
			break;
		case R.id.main_include6:
			setFirstPageFocusView(5, hasFocus);
			break;
		case R.id.main_include7:
			setFirstPageFocusView(6, hasFocus);
			break;
		case R.id.main_include8:
			setFirstPageFocusView(7, hasFocus);
			break;
		case R.id.main_include9:
			setFirstPageFocusView(8, hasFocus);
			break;

		default:
			break;
		}
	}

	/**
	 * Ignored until channels have loaded. The big tile plays channel 0 and small tile
	 * main_includeN plays channel N, because channel 0 fills the big tile. The two buttons need a
	 * known user id; without one the no-network dialog appears instead.
	 */
	@Override
	public void onClick(View v) {
		if (channelList != null && channelList.size() > 0) {
			String value = null;
			switch (v.getId()) {
			case R.id.player_big_layout:
				// 播放
				value = channelList.get(0).getId();
				setIntent(value);
				break;
			case R.id.btn_first_page_channel:
				if (user_id != null) {
					Intent intent1 = new Intent(this, ChannelsManager.class);
					intent1.putExtra("isEdit", false);
					startActivityForResult(intent1, REQUEST_CHANNEL_CODE);
				} else {
					showNoWiFiToast();
				}
				break;
			case R.id.btn_first_page_setting:
				if (user_id != null) {
					Intent intent = new Intent(this, SettingActivity.class);
					try {
						// The version code and the update status are sent as strings; if the
						// package lookup fails, version_code keeps its previous value, 0 at first.
						version_code=context.getPackageManager().getPackageInfo(  getPackageName(), 0).versionCode;
						Log.d(TAG, "current apk version is " + version_code);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e(TAG, "NameNotFoundException =" + e.getMessage());
					}
					intent.putExtra("new_version", new_version);
					intent.putExtra("checkUpdateStatus", checkUpdateStatus+"");
					intent.putExtra("version_code", version_code+"");
					startActivity(intent);
				} else {
					showNoWiFiToast();
				}
				break;
			case R.id.main_include1:
				value = channelList.get(1).getId();
				setIntent(value);
				break;
			case R.id.main_include2:
				value = channelList.get(2).getId();
				setIntent(value);
				break;
			case R.id.main_include3:
				value = channelList.get(3).getId();
				setIntent(value);
				break;
			case R.id.main_include4:
				value = channelList.get(4).getId();
				setIntent(value);
				break;
			case R.id.main_include5:
				value = channelList.get(5).getId();
				setIntent(value);
				break;
			case R.id.main_include6:
				value = channelList.get(6).getId();
				setIntent(value);
				break;
			case R.id.main_include7:
				value = channelList.get(7).getId();
				setIntent(value);
				break;
			case R.id.main_include8:
				value = channelList.get(8).getId();
				setIntent(value);
				break;
			case R.id.main_include9:
				value = channelList.get(9).getId();
				setIntent(value);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A non-empty id starts playback for that channel. A null or empty id, as on the appended
	 * tile, opens the channel editor in edit mode for a result, and onActivityResult uses that
	 * result to reload.
	 */
	private void setIntent(String value) {
		if (value != null && !value.equals("")) {
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("category_id", value);
			intent.putExtra("type", true);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ChannelsManager.class);
			intent.putExtra("isEdit", true);
			startActivityForResult(intent, REQUEST_CHANNEL_CODE);
		}
	}

	/**
	 * Back needs two releases within BACK_APP ms to exit. The first shows a toast and schedules
	 * HIDE_BACK_APP to reset the count; the second cancels that message and finishes. Every key-up
	 * returns true, so none reaches the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				finishClick++;
				if (finishClick == 1) {
					mHandler.sendEmptyMessageDelayed(HIDE_BACK_APP, BACK_APP);
					Toast.makeText(context,
							getResources().getString(R.string.main_back),
							Toast.LENGTH_SHORT).show();
				} else if (finishClick >= 2) {
					mHandler.removeMessages(HIDE_BACK_APP);
					finishClick = 0;
					finish();
				}
			}
		}
		return true;
	}

	/**
	 * Rebuilds the page strip with one indicator per page, labelled "01" to "09" and then "10" and
	 * up, and highlights the 0-based startPage. The parameter shadows the field, and the method
	 * copies it into this.totalPage.
	 */
	private void initPage(int totalPage, int startPage) {
		resetPage();
		this.totalPage = totalPage;
		viewList = new ArrayList<View>();
		for (int i = 0; i < totalPage; i++) {
			View view = mInflater.inflate(R.layout.page_index, null);
			TextView txt = (TextView) view.findViewById(R.id.page_num);
			ImageView image = (ImageView) view.findViewById(R.id.page_image);
			if (i + 1 < 10) {
				txt.setText("0" + (i + 1));
			} else {
				txt.setText((i + 1) + "");
			}
			viewList.add(view);
			mainPageNum.addView(view);
			if (i == startPage) {
				image.setVisibility(View.VISIBLE);
				txt.setTextColor(getResources().getColor(R.color.light_white));
			} else {
				image.setVisibility(View.GONE);
				txt.setTextColor(getResources().getColor(R.color.light_black));
			}
		}
	}

	/**
	 * The null checks let this run before the first initPage has created viewList.
	 */
	private void resetPage() {
		if (viewList != null) {
			viewList.clear();
		}
		if (mainPageNum != null) {
			mainPageNum.removeAllViews();
		}
	}

	/**
	 * Same as resetPage without the null checks, so it needs initPage to have run first.
	 */
	private void removeAllPage() {
		viewList.clear();
		mainPageNum.removeAllViews();
	}

	/**
	 * Highlights the indicator for curPage, which is 1-based, so curPage 3 lights indicator index
	 * 2. It expects viewList to hold totalPage entries from initPage.
	 */
	private void movePage(int curPage) {
		for (int i = 0; i < totalPage; i++) {
			View view = viewList.get(i);
			TextView txt = (TextView) view.findViewById(R.id.page_num);
			ImageView image = (ImageView) view.findViewById(R.id.page_image);
			if (i == curPage - 1) {
				image.setVisibility(View.VISIBLE);
				txt.setTextColor(curPageNumColor);
			} else {
				image.setVisibility(View.GONE);
				txt.setTextColor(normalPageNumColor);
			}
		}

	}
	
	/**
	 * Shows the no-network dialog. Releasing back dismisses it and, through POP_NO_WIFI, finishes
	 * the activity. Key-downs are passed on, so back is the only key that leaves it.
	 */
	private void showNoWiFiToast(){
		noWifiDialog = new AlertDialog.Builder(context).create();
		noWifiDialog.show();
		// The layout is set after show() so it replaces the content the dialog builds when shown.
		Window window = noWifiDialog.getWindow();
		window.setContentView(R.layout.no_wifi_info_pop);

		noWifiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return false;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						noWifiDialog.dismiss();
						mHandler.sendEmptyMessage(POP_NO_WIFI);
						return true;
					default:
						break;
					}
					// every key release is consumed by the dialog
					return true;
				}
				return false;
			}
		});

		TextView txtInfo = (TextView) window.findViewById(R.id.no_wifi_info_text);
		txtInfo.setText(R.string.main_without_no_data);
	}

}
