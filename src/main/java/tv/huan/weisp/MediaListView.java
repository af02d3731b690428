/*
 * Shows a full-screen dialog holding a Gallery of video covers for one category, opened on a given
 * video and page. onCreate stores the list and ids, builds or reshows the dialog and selects the
 * starting item. onItemSelected then widens the list with GetDateTask, prepending the page before
 * startPage when the first item is reached and appending the page after endPage near the end,
 * while isLoading allows one fetch at a time. Pages are requested 50 at a time, and on page 1 an
 * entry made of empty strings stands at index 0 in front of the real items. A click writes its
 * choice into the static fields and dismisses the dialog, whose dismissal is passed on to the
 * listener given to setOnDismissListener.
 */
package tv.huan.weisp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import tv.huan.weisp.dao.impl.MicroVideoImpl;
import tv.huan.weisp.dao.impl.json.response.VideoBean;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.utils.AsyncImageLoader;

public class MediaListView implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	String tag = "MoveListActivity";
	private List<VideoBean> videoList;
	AlertDialog mAlertDialog;
	Context mContext;
	AsyncImageLoader mAsyncImageLoader;
	View loading;
	Gallery mListGallery;
	final int reflectionGap = 4; // 倒影距离
	final float percentage = 1.0f; // 倒影的倍数
	/**
	 * Defaults only; the constructor's getScreenSize sets both before the adapter copies them into
	 * its layout params.
	 */
	int itemWidth = 140;
	int itemHeight = 110;
	TextView moveName;
	LietMoveAdapter mLietMoveAdapter;
	/**
	 * Id the dialog was opened with; onItemClick compares the clicked id to it to set CLICK_SAME.
	 */
	private String youku_id = "";
	/**
	 * Id of the selected item, kept so that after a page is added the same video can be found and
	 * selected again at its new index.
	 */
	private String selectyYuku_id = "";
	private int curindex = 0;
	private int startPage = 1;// 开始加载的页数
	private int endPage = 1;// 结束加载的业数
	private boolean isLoading = false;// 是否正在加载一页
	private String cateId = "";
	/**
	 * Page counter; onCreate sets it to the opening page and onItemSelected moves it as pages are
	 * added.
	 */
	private int page = 1;
	/**
	 * Static results read outside this class: onCreate resets clickYouku_id to null, CLICK_SAME to
	 * true and CLICK_ERROR to "back", and only onItemClick changes them, so a dismissal without a
	 * click leaves those values. BACK_ERROR is set by setOnDismissListener.
	 */
	public static boolean BACK_ERROR = false;
	public static String CLICK_ERROR = "";
	public static String clickYouku_id = "";
	public static int clickPage = 1;
	public static String clickname = "";
	public static boolean CLICK_SAME = false;

	public MediaListView(Context context) {
		mContext = context;
		// Runs before any adapter exists, because the adapter fixes its layout params from
		// itemWidth and itemHeight when it is built.
		getScreenSize();
	}

	/**
	 * The first call builds the dialog, views and adapter. Later calls only show it again, so the
	 * views are reused; an image loader that onDestroy dropped is made again.
	 */
	private void showDiloag() {
		if (mAlertDialog != null) {
			if (mAsyncImageLoader == null) {
				mAsyncImageLoader = new AsyncImageLoader();
			}
			mAlertDialog.show();
		} else {
			mAlertDialog = new AlertDialog.Builder(mContext).create();

			mAlertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							if (mOnDismissListener != null) {
								mOnDismissListener.onDismiss(dialog);
							}

						}
					});

			mAsyncImageLoader = new AsyncImageLoader();
			// The dialog is shown before setContentView because an AlertDialog installs its own
			// layout when first shown, which would replace a layout set earlier.
			mAlertDialog.show();
			// 使用setContentView,替换整个对话框窗口的布局
			mAlertDialog.setContentView(R.layout.move_media_list);
			loading = mAlertDialog.findViewById(R.id.player_list_loading);
			moveName = (TextView) mAlertDialog.findViewById(R.id.list_move_name);
			mListGallery = (Gallery) mAlertDialog
					.findViewById(R.id.player_list_gallery);
			mListGallery.setOnItemSelectedListener(this);
			mListGallery.setOnItemClickListener(this);

			// dialog全屏
			WindowManager.LayoutParams mParams = mAlertDialog.getWindow().getAttributes();
			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int screenHeight = display.getHeight();
			int screenWidth = display.getWidth();
			mParams.width = screenWidth;
			mParams.height = screenHeight;
			mAlertDialog.getWindow().setAttributes(mParams);

			// Made only on this first call, so one adapter serves every later onCreate; it reads
			// videoList in each getView, so replacing that field and notifying is enough.
			mLietMoveAdapter = new LietMoveAdapter();

		}
	}

	/**
	 * Returns the index of the last item whose youku_id equals the argument, or 0 when none does;
	 * for ids ["", "a", "b"], "b" gives 2 and "z" gives 0. The loop has no break, unlike
	 * getPosInVideoList, which stops at the first match.
	 */
	private int getUrlListPos(String youku_id) {
		int pos = 0;
		for (int i = 0; i < videoList.size(); i++) {
			if (youku_id.equals(videoList.get(i).getYouku_id())) {
				pos = i;
			}
		}
		return pos;
	}

	/**
	 * 获取屏幕参数
	 */
	private void getScreenSize() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		// Only a display exactly 1080 pixels high gets the larger 210x160 items; every other
		// height, 720 included, gets 140x110.
		if (display.getHeight() == 1080) {
			itemWidth = 210;
			itemHeight = 160;
		} else {
			itemWidth = 140;
			itemHeight = 110;
		}
	}

	public void onCreate(List<VideoBean> videoList, String cateId,
			String youku_id, int page) {

		this.cateId = cateId;
		this.youku_id = youku_id;
		this.page = page;
		this.videoList = videoList;

		// Both ends of the loaded range start at the opening page; startPage drops and endPage
		// rises as pages are prepended or appended.
		startPage = page;
		endPage = page;

		clickYouku_id = null;
		CLICK_SAME = true;
		CLICK_ERROR = "back";
		// Must come first: on the first call it creates mListGallery and mLietMoveAdapter, which
		// the next lines use.
		showDiloag();
		mListGallery.setAdapter(mLietMoveAdapter);
		mLietMoveAdapter.notifyDataSetChanged();
		// The selection uses the last match of youku_id, or index 0 when the id is not in the
		// list.
		mListGallery.setSelection(getUrlListPos(youku_id));
		moveName.setText(this.videoList.get(getUrlListPos(youku_id)).getName());

	}

	/*
	 * 处理加入第一个数据为空字符串的情况
	 */
	private List<VideoBean> addFirstDateIntoVideoList(List<VideoBean> list) {
		// When the first item's id is not empty, builds a new list with an entry of empty strings
		// in front, leaving the argument unchanged; [A, B] becomes [empty, A, B]. A null list, or
		// one whose first id is already empty, is returned as is, so calling this twice adds only
		// one such entry.
		if (null != list && !list.get(0).getId().equals("")) {
			List<VideoBean> videoListNew = new ArrayList<VideoBean>();
			VideoBean videoBeanNow = new VideoBean();
			videoBeanNow.setYouku_id("");
			videoBeanNow.setCover("");
			videoBeanNow.setId("");
			videoBeanNow.setName("");
			videoBeanNow.setVideo_source("");
			videoBeanNow.setYouku_url("");
			videoListNew.add(videoBeanNow);
			for (int i = 0; i < list.size(); i++) {
				videoListNew.add(list.get(i));
			}
			list = videoListNew;
		}
		return list;
	}

	/*
	 * 当刷新后，当前图片的位置在videoList的坐标
	 */
	private int getPosInVideoList(String youku_id, List<VideoBean> videoList) {
		// Gives the first index whose youku_id matches, or 0 when none does, so an id missing
		// after a reload falls back to the first item.
		int index = 0;
		for (int i = 0; i < videoList.size(); i++) {
			if (youku_id.equals(videoList.get(i).getYouku_id())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Drops the list, so getCount returns 0, and clears and drops the image loader; the dialog and
	 * its views are kept, and the next showDiloag builds a new loader.
	 */
	public void onDestroy() {
		Log.e(tag, "in on destory");
		videoList = null;
		if (null != mAsyncImageLoader) {
			mAsyncImageLoader.clearCache();
		}
		mAsyncImageLoader = null;

	}

	class LietMoveAdapter extends BaseAdapter {
		/**
		 * Height leaves room for the reflection under the cover: 110 + 110 * 1.0 = 220 for 140x110
		 * items, 320 for 210x160. mNomalParams is the size without it.
		 */
		Gallery.LayoutParams mFlectionParams = new Gallery.LayoutParams(
				itemWidth, (int) (itemHeight + itemHeight * percentage));
		Gallery.LayoutParams mNomalParams = new Gallery.LayoutParams(itemWidth,
				itemHeight);

		public LietMoveAdapter() {
		}

		@Override
		public int getCount() {
			return videoList == null ? 0 : videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
			// Rounds the corners with radius 5.0, adds the reflection using reflectionGap and
			// percentage, and wraps the result as a drawable, by way of three Tools helpers.
			return Tools
					.bitmapToDrawable(Tools.createReflectionImageWithOrigin(
							Tools.getRoundedCornerBitmap(bitmap, 5.0f),
							reflectionGap, percentage));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView imgView;
			// Recycled views are reused as they are; only new ones get the reflection-sized params
			// here.
			if (convertView == null) {
				imgView = getImageView();
				imgView.setLayoutParams(mFlectionParams);
			} else {
				imgView = (ImageView) convertView;
			}
			String imgurl = videoList.get(position).getCover();
			// The tag lets the callback find this view by position; once the view is recycled for
			// another position its tag changes, findViewWithTag misses it, and a late image is not
			// drawn over the newer item.
			imgView.setTag(position);
			Bitmap bitmap = mAsyncImageLoader.loadDrawable(position, imgurl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(int key, Bitmap imageBitmap,
								String imageUrl) {
							ImageView iv = (ImageView) mListGallery
									.findViewWithTag(key);
							if (null != iv) {
								BitmapDrawable d;
								if (null != imageBitmap) {
									// A cover wider than the item ratio is cut to that ratio
									// around its centre; with 140x110 items a 400x200 bitmap gives
									// width 200 * 140 / 110 = 254 and x = (400 - 254) / 2 = 73.
									// Narrower covers are kept whole.
									if ((imageBitmap.getHeight() * itemWidth / itemHeight) < imageBitmap
											.getWidth()) {
										int x = (imageBitmap.getWidth() - imageBitmap
												.getHeight()
												* itemWidth
												/ itemHeight) / 2;
										imageBitmap = Bitmap
												.createBitmap(
														imageBitmap,
														x,
														0,
														(imageBitmap
																.getHeight()
																* itemWidth / itemHeight),
														imageBitmap.getHeight());
									}
									d = bitmapToDrawable(imageBitmap);
									iv.setLayoutParams(mFlectionParams);
									iv.setBackgroundDrawable(d);
								} else {
									iv.setLayoutParams(mNomalParams);
									if ("".equals(videoList.get(position)
											.getCover())) {
										iv.setBackgroundResource(R.drawable.player_list_first_bg);
									} else {
										iv.setBackgroundResource(R.drawable.player_list_loading);
									}
								}
							}
						}
					});
			imgView.setBackgroundDrawable(bitmapToDrawable(bitmap));
			return imgView;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		selectyYuku_id = videoList.get(position).getYouku_id();
		// 当选中的对象接近列表首尾的时候调用GetDateTask方法,从网络获取新数据。
		if ("".equals(selectyYuku_id)) {
			// The empty entry can't stay selected: the selection moves on to index 1, the first
			// real video.
			mListGallery.setSelection(1);
		} else {
			curindex = getPosInVideoList(selectyYuku_id, videoList);
			System.out.println("----in movieListView    onItemSelected index = "
					+ curindex + "---size = " + videoList.size());
			// The first item is selected. Page 1 only needs the placeholder. Page 2 fetches page 1
			// and prepends it with the placeholder (task 0). Later pages prepend the previous page
			// (task 1). While a page loads, its counters have moved already, so no other page is
			// asked for.
			if (curindex <= 0 && !isLoading) {
				if (1 == page) {
					videoList = addFirstDateIntoVideoList(videoList);
					mListGallery.setSelection(1);
					mLietMoveAdapter.notifyDataSetChanged();
				} else if (1 == page - 1) {
					page = 2;
					startPage = 1;
					GetDateTask getDateTask = new GetDateTask(1, 0, videoList,
							"----onItemSelected 11111");
					getDateTask.execute();
				} else {
					startPage--;
					// Recomputes page from the new start; with startPage dropped from 4 to 3 and
					// position 0 this is ((0 + 1 + 2 * 50) / 50) + 1 = 3.
					page = ((position + 1 + (startPage - 1) * 50) / 50) + 1;
					GetDateTask getDateTask = new GetDateTask(startPage, 1,
							videoList, "----onItemSelected 22222222");
					getDateTask.execute();
				}
			} else if (curindex >= videoList.size() - 7 && videoList.size() >= 50 && !isLoading) {
				// Snapshot of the current list for the task to append to; on page 1 it also gets
				// the empty entry if it lacks one.
				List<VideoBean> curVideoList = new ArrayList<VideoBean>();
				if (page == 1) {
					curVideoList = addFirstDateIntoVideoList(videoList);
				} else {
					for (int i = 0; i < videoList.size(); i++) {
						curVideoList.add(videoList.get(i));
					}
				}
				// The counters move before the fetch; onPostExecute moves endPage back if the page
				// does not load.
				page++;
				endPage++;
				GetDateTask getDateTask = new GetDateTask(endPage, 2,
						curVideoList, "----onItemSelected 333333333");
				getDateTask.execute();
			}

			moveName.setText(videoList.get(position).getName());

		}
	}

	/**
	 * Fetches one page of 50 for cateId. tag 0 prepends it and adds the placeholder, 1 prepends
	 * it, 2 appends it. A page that does not load puts the page counters back.
	 */
	class GetDateTask extends AsyncTask<String, Void, String> {
		/**
		 * This field hides MediaListView.page, so inside the task page is the number of the
		 * requested page.
		 */
		int page = 0;
		int tag = 0;
		/**
		 * oldVideoList is the list as it was when the task was made; curVideoList receives the
		 * fetched page, or null after a socket timeout.
		 */
		private List<VideoBean> oldVideoList;
		private List<VideoBean> curVideoList;

		public GetDateTask(int page, int tag, List<VideoBean> oldVideoList,
				String from) {
			this.page = page;
			this.tag = tag;
			this.oldVideoList = oldVideoList;
			curVideoList = new ArrayList<VideoBean>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread within execute(), so isLoading is set before any
			// further selection could start a second task.
			isLoading = true;
			loading.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {
			try {
				MicroVideoImpl mci1 = new MicroVideoImpl();
				// Requests the page number as a string with a page size of "50"; only
				// SocketTimeoutException is caught here.
				curVideoList = mci1.getVideoList(cateId, "" + page, "50");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				curVideoList = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.INVISIBLE);
			isLoading = false;
			// A null page means the fetch timed out. tag 2 lowers endPage by one so the next
			// selection near the end asks for the same page; other tags raise startPage by one, so
			// after tag 0 had set it to 1 it returns to 2.
			if (curVideoList == null) {
				if (tag == 2) {
					page--;
					endPage--;
				} else {
					startPage++;
					page = startPage;
				}
				return;
			}
			// The lists are merged into a new list in page order: fetched page before the old list
			// for tags 0 and 1, after it for tag 2; tag 0 then adds the empty entry at the front.
			if (tag == 0) {
				videoList = new ArrayList<VideoBean>();
				for (int i = 0; i < curVideoList.size(); i++) {
					videoList.add(curVideoList.get(i));
				}
				for (int i = 0; i < oldVideoList.size(); i++) {
					videoList.add(oldVideoList.get(i));
				}
				videoList = addFirstDateIntoVideoList(videoList);
			} else if (1 == tag) {
				videoList = new ArrayList<VideoBean>();
				for (int i = 0; i < curVideoList.size(); i++) {
					videoList.add(curVideoList.get(i));
				}
				for (int i = 0; i < oldVideoList.size(); i++) {
					videoList.add(oldVideoList.get(i));
				}
			} else if (2 == tag) {
				videoList = new ArrayList<VideoBean>();
				for (int i = 0; i < oldVideoList.size(); i++) {
					videoList.add(oldVideoList.get(i));
				}
				for (int i = 0; i < curVideoList.size(); i++) {
					videoList.add(curVideoList.get(i));
				}
			}
			for (int i = 0; i < videoList.size(); i++) {
				System.out.println("------name = " + videoList.get(i).getName());
			}
			// Indices shift when a page is prepended, so the selected id is looked up again; a
			// video at index 0 moves to 50 after 50 items are prepended, or 51 with the empty
			// entry.
			curindex = getPosInVideoList(selectyYuku_id, videoList);
			mLietMoveAdapter.notifyDataSetChanged();
			mListGallery.setSelection(curindex);
		}

	}

	public void setOnDismissListener(DialogInterface.OnDismissListener l, boolean back_error) {
		// The listener is read by the dismiss listener showDiloag installs, at dismissal time, so
		// it can be set before or after the first onCreate.
		this.mOnDismissListener = l;
		BACK_ERROR = back_error;
	}

	DialogInterface.OnDismissListener mOnDismissListener;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The id and name are read before the empty entry is removed, while position still counts
		// it.
		CLICK_ERROR = "click";
		clickYouku_id = videoList.get(position).getYouku_id();
		clickname = videoList.get(position).getName();
		// Drops the empty entry from the list and shifts position so that the page maths counts
		// only real videos.
		if (videoList.get(0).getId().equals("")) {
			videoList.remove(0);
			position--;
		}
		// Page of the clicked video, position / 50 pages past startPage; with startPage 3 and
		// position 75, 75 / 50 + 1 + 3 - 1 = 4. On page 1, list index 51 becomes position 50 and
		// gives page 2.
		clickPage = position / 50 + 1 + startPage - 1;

		if (!youku_id.equals(clickYouku_id)) {
			CLICK_SAME = false;
		} else {
			CLICK_SAME = true;
		}
		// Dismissing runs the dismiss listener, where the caller reads the static results.
		mAlertDialog.dismiss();
	}

	private ImageView getImageView() {
		return new ImageView(mContext);
	}

}
