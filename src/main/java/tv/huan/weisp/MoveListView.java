/*
 * Shows a full-screen dialog with two video galleries, one in front and one behind, and flips
 * between them with 3D rotation animations when DPAD down is released. onCreate must be called
 * first: it builds the dialog through showDiloag, puts the given list in the front gallery and an
 * emptied list in the back one, and asks VideoPlayManager for the other list. Loaded batches
 * arrive on myHandler, which merges them by id through initVideo and refreshes the adapter showing
 * that list. curFlSeeing records which frame is in front and filters selection events, and
 * isAnimationing blocks a new flip until the previous one ends. A click or the back key hands a
 * list to VideosPass and records the choice in public static fields.
 */
package tv.huan.weisp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.model.Video;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.utils.AsyncImageLoader;

public class MoveListView implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {

	/**
	 * Written only by setOnDismissListener.
	 */
	public static boolean BACK_ERROR = false;
    String tag = "MoveListActivity";
    FrameLayout flSeeing;
    FrameLayout flSeen;
    View curFlSeeing;
    View loading;
    Gallery firstGallery;
    Gallery twoGallery;
    LietMoveAdapter firstAdapter;
    LietMoveAdapter twoAdapter;
    TextView moveName;
    ImageView seeBackShow;
    Bitmap curVideoListBitmap;
    Bitmap targetVideoBitmap;
    /**
     * -1 means not measured yet; width and height are read from flSeeing on the first DPAD-down
     * release, and the rotations then use (width/2, height) as their centre.
     */
    int seeingWidth = -1;
    int seeingHeight = -1;
    ImageView seenMask;
    ImageView seeingMask;
    /**
     * Set true when a flip starts; cleared when the bring-forward animation ends or the dialog is
     * dismissed.
     */
    boolean isAnimationing = false;
    /**
     * Vertical offset in pixels of the back position; the frame in back is shifted up by this
     * much.
     */
    final int distance = 80;
    int time = 300;
    float smallRate = 0.8f;
    final int reflectionGap = 4;
    /**
     * Reflection height as a share of the item height, so mFlectionParams is 140 by 220.
     */
    final float percentage = 1.0f;
    int itemWidth = 140;
    int itemHeight = 110;
    /**
     * Id given to onCreate; onItemClick compares the clicked video's id with it to set CLICK_SAME.
     */
    private String youku_id = "";
    private String selectyYuku_id = "";
    private String cateId = "";
    /**
     * When true, seenVideoList is in the front gallery (firstAdapter) and videoList is in the back
     * one (twoAdapter); when false, the two lists swap galleries.
     */
    private boolean isReadedList = false;
    private int curindex = 0;
    AsyncImageLoader mAsyncImageLoader;
    /**
     * Scratch map reused by initVideo and cleared on each call.
     */
    LinkedHashMap<String, Video> mVideosMap;
	private List<Video> seenVideoList;
	private List<Video> videoList;
	public static String CLICK_ERROR = "";
	private ImageView seeingImg;
	private ImageView seedImg;
	AccelerateInterpolator mAccelerateInterpolator;
	AlertDialog mAlertDialog;
	private VideosPass videosPass;
	public static int clickPage = 1;
	public static String clickYouku_id = "";
	public static String clickname = "";
	public static boolean CLICK_SAME = false;
	DialogInterface.OnDismissListener mOnDismissListener;

	public boolean isReadedList() {
		return isReadedList;
	}

	public void setReadedList(boolean isreadedList) {
		this.isReadedList = isreadedList;
	}

    /**
     * A zero-duration set with fillAfter moves flSeen and the snapshot view into the back position
     * at once: 80% width around the centre and 80 px up. In either branch the mask is shown over
     * the back frame and hidden on the front one.
     */
    void startInitSeenAnimation(){
        AnimationSet initSeenAnim = new AnimationSet(true);
        initSeenAnim.setDuration(0);
        initSeenAnim.setInterpolator(mAccelerateInterpolator);
        initSeenAnim.setFillAfter(true);
        ScaleAnimation scaleBack = new ScaleAnimation(1, smallRate, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation translate = new TranslateAnimation(0, 0, 0, -distance);
        initSeenAnim.addAnimation(scaleBack);
        initSeenAnim.addAnimation(translate);
        if(isReadedList){
			seeingMask.setVisibility(View.GONE);
			seenMask.setVisibility(View.VISIBLE);
        }else{
        	seeingMask.setVisibility(View.GONE);
        	seenMask.setVisibility(View.VISIBLE);
        }
        // Makes the front gallery the one that onItemSelected answers.
        curFlSeeing = flSeeing;
        firstGallery.requestFocus();
		seeBackShow.setBackgroundDrawable(null);
        seeBackShow.startAnimation(initSeenAnim);
        flSeen.startAnimation(initSeenAnim);
    }
    
    /**
     * First half of a flip. The front frame v is snapshotted into targetVideoBitmap and turned
     * through 0 to -90 degrees. When that ends, the snapshot is painted on seeBackShow, and
     * startSeenToSeeing brings the other frame forward while the snapshot swings into the back
     * slot.
     */
    void startSeeingToClose(final View v){
        float centerX = seeingWidth/2.0f;
        float centerY = seeingHeight;
    	Rotate3dAnimation rotate3DCloseAnim = new Rotate3dAnimation(0, -90, centerX, centerY, 310.0f, true);
        rotate3DCloseAnim.setInterpolator(mAccelerateInterpolator);
        rotate3DCloseAnim.setFillAfter(true);
        rotate3DCloseAnim.setDuration(time);
        rotate3DCloseAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The snapshot becomes the image behind; dismissing the dialog recycles both
				// bitmap fields.
				curVideoListBitmap = targetVideoBitmap;
				seeBackShow.setBackgroundDrawable(new BitmapDrawable(curVideoListBitmap));
				if(v == flSeeing){
					startSeenToSeeing(flSeen);
				}else if(v == flSeen){
					startSeenToSeeing(flSeeing);
				}
			}
		});
        // The title stays hidden until the bring-forward animation ends and sets it from the new
        // front gallery.
        moveName.setVisibility(View.INVISIBLE);
        if(v == flSeeing){
			seenMask.setVisibility(View.GONE);
			seeingMask.setVisibility(View.VISIBLE);
        }else if(v == flSeen){
			seenMask.setVisibility(View.VISIBLE);
			seeingMask.setVisibility(View.GONE);
        }
		// The snapshot must be taken before the rotation starts, while v is drawn flat with its
		// new mask.
		targetVideoBitmap = Tools.viewToBitmap(v, v.getWidth(), v.getHeight());
        v.startAnimation(rotate3DCloseAnim);
    }
    
    /**
     * Second half of a flip. v moves from the back position (0.8 scale, 80 px up) to full size. At
     * the same time seeBackShow plays the reverse: it turns 90 to 0 degrees, scales to 0.8 and
     * moves up 80, so the closed frame's image ends in the back slot.
     */
    void startSeenToSeeing(final View v){
        AnimationSet seenToSeeingAnim = new AnimationSet(true);
        seenToSeeingAnim.setDuration(time);
        seenToSeeingAnim.setInterpolator(mAccelerateInterpolator);
        seenToSeeingAnim.setFillAfter(true);
        ScaleAnimation scaleBack = new ScaleAnimation(smallRate, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation translate = new TranslateAnimation(0, 0, -distance, 0);
        seenToSeeingAnim.addAnimation(translate);
        seenToSeeingAnim.addAnimation(scaleBack);
        seenToSeeingAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The name is set only after the flip, from the list of whichever gallery is now in
				// front and focused.
				isAnimationing = false;
				// The key handler has already switched curFlSeeing, so this branch picks the frame
				// that has just come forward.
				if(curFlSeeing == flSeeing){
					firstGallery.requestFocus();
					int position = firstGallery.getSelectedItemPosition();
					String name = "";
					if(firstAdapter.list != null) {
						name = firstAdapter.list.get(position).getName();
					}
					moveName.setText(name);
				}else{
					twoGallery.requestFocus();
					int position = twoGallery.getSelectedItemPosition();
					String name = "";
					if(twoAdapter.list != null) {
						name = twoAdapter.list.get(position).getName();
					}
					moveName.setText(name);
				}
				moveName.setVisibility(View.VISIBLE);
			}
		});

        // Both sets use the same duration and interpolator, so the two frames swap places
        // together.
        AnimationSet closeToSeenAnim = new AnimationSet(true);
        closeToSeenAnim.setDuration(time);
        closeToSeenAnim.setFillAfter(true);
        closeToSeenAnim.setInterpolator(mAccelerateInterpolator);
        
        ScaleAnimation scaleCloseToBack = new ScaleAnimation(1, 0.8f, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation translateCloseToBack = new TranslateAnimation(0, 0, 0, -distance);
		float centerX = seeingWidth/2.0f;
		float centerY = seeingHeight;
        Rotate3dAnimation rotate3dCloseToBack = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
        closeToSeenAnim.addAnimation(rotate3dCloseToBack);
        closeToSeenAnim.addAnimation(scaleCloseToBack);
        closeToSeenAnim.addAnimation(translateCloseToBack);
        
        v.startAnimation(seenToSeeingAnim);
        seeBackShow.startAnimation(closeToSeenAnim);
    }
    
	// Merges freshly loaded videos into the list matching msg.arg1 (0 = unwatched, otherwise watched)
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(tag, "in handleMessage readed=" + msg.arg1);
			boolean isEndIndex = false;
			synchronized (this) {
				switch (msg.what) {
				case Constant.GET_VIDEOS:
					// A null result means nothing more was loaded; the user is told only when the
					// front gallery's selection is already on its last item.
					if (msg.obj == null) {
						Log.e(tag, " the load back list is null");
						if (curFlSeeing == flSeeing) {
							int position = firstGallery
									.getSelectedItemPosition();
							Log.e(tag, "=========0000= position=" + position
									+ " count=" + firstAdapter.getCount());
							if (position == firstAdapter.getCount() - 1) {
								isEndIndex = true;
							}
						} else if (curFlSeeing == flSeen) {
							int position = twoGallery.getSelectedItemPosition();
							Log.e(tag, "=======1111=== position=" + position
									+ " count = " + twoAdapter.getCount());
							if (position == twoAdapter.getCount() - 1) {
								isEndIndex = true;
							}
						}
						if (isEndIndex) {
							Toast.makeText(mContext,
									mContext.getResources().getString(
											R.string.play_lastone),
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// arg1 0 carries unwatched videos for videoList and any other value carries
					// watched videos for seenVideoList. isReadedList decides which adapter shows
					// each list.
					if (isReadedList) {
						if (msg.arg1 == 0) {
							int oldSize = videoList.size();
							@SuppressWarnings("unchecked")
							List<Video> list = (List<Video>) msg.obj;
							list = initVideo(videoList, list);
							Log.e(tag, "*******0000********* 000 oldSize="
									+ oldSize + " list.size=" + list.size());
							// The list and adapter are replaced only if the merge added new ids.
							// For example, 20 held plus 10 loaded, 4 of them already held, gives
							// 26, so the adapter is refreshed; a batch made only of held ids
							// changes nothing.
							if (list.size() > oldSize) {
								videoList = list;
								twoAdapter.setListVideoDate(videoList);
								twoAdapter.notifyDataSetChanged();
							}
						} else {
							int oldSize = seenVideoList.size();
							@SuppressWarnings("unchecked")
							List<Video> list = (List<Video>) msg.obj;
							list = initVideo(seenVideoList, list);
							Log.e(tag, "*********1111******* 1111 oldSize="+ oldSize + " list.size=" + list.size());
							if (list.size() > oldSize) {
								seenVideoList = list;
								firstAdapter.setListVideoDate(seenVideoList);
								firstAdapter.notifyDataSetChanged();
							}
						}
						Log.e(tag, "===========================================111111111 msg.arg1="+ msg.arg1);

					} else {
						if (msg.arg1 == 0) {
							int oldSize = videoList.size();
							@SuppressWarnings("unchecked")
							List<Video> list = (List<Video>) msg.obj;
							list = initVideo(videoList, list);
							Log.e(tag, "**********2222****** 000 oldSize="
									+ oldSize + " list.size=" + list.size());
							if (list.size() > oldSize) {
								videoList = list;
								firstAdapter.setListVideoDate(videoList);
								firstAdapter.notifyDataSetChanged();
							}
						} else {
							int oldSize = seenVideoList.size();
							@SuppressWarnings("unchecked")
							List<Video> list = (List<Video>) msg.obj;
							list = initVideo(seenVideoList, list);
							Log.e(tag, "*********33333******* 000 oldSize="+ oldSize + " list.size=" + list.size());
							if (list.size() > oldSize) {
								seenVideoList = list;
								twoAdapter.setListVideoDate(seenVideoList);
								twoAdapter.notifyDataSetChanged();
							}
						}
						Log.e(tag, "===========================================0000 msg.arg1="+ msg.arg1);
					}

					break;
				}
			}
		};
	};

	/**
	 * Linear search comparing the id taken from each video URL. It returns the first match, or 0
	 * if nothing matches.
	 */
	private int getPosInVideoList(String youku_id, List<Video> videoList) {
		int index = 0;
		for (int i = 0; i < videoList.size(); i++) {
			if (youku_id.equals(Tools.getYouku_id(videoList.get(i).getVideo_url()))) {
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * Last selected position in the front gallery, set first by onCreate from key2; it is used to
	 * spot a move from item 1 to item 0.
	 */
	int prePosition = -1;
	/**
	 * Handled only when the event comes from the gallery now in front, because both galleries
	 * share this listener.
	 */
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		Log.e(tag, "=================== in onItemSelected position= "+ position);
		if (parent == firstGallery && curFlSeeing == flSeeing) {
			List<Video> videoList = firstAdapter.list;
			selectyYuku_id = Tools.getYouku_id(videoList.get(position).getVideo_url());
			Log.e(tag, "in onItemSelected 000 read="
					+ videoList.get(position).getReaded());
			// The id comes from this very position, so the result equals position unless an
			// earlier entry has the same id.
			curindex = getPosInVideoList(selectyYuku_id, videoList);
			Log.e(tag, "curIndex=" + curindex + " videoList.xize="
					+ videoList.size());
			// Asks for more when the selection is within 8 of the end. With 20 items, index 12 or
			// later triggers a request, and each such selection requests again. The read flag
			// names the list this gallery shows: watched in front if isReadedList is true.
			if (curindex >= videoList.size() - 8) {
				int read = 0;
				if (isReadedList) {
					read = 1;
				}
				videoPlayManager.getVideos(videoList, cateId, read, "listview");
			}
			moveName.setText(videoList.get(position).getName());
			if (position == 0 && prePosition == 1) {
				Toast.makeText(mContext, R.string.play_first,
						Toast.LENGTH_SHORT).show();
			}
			prePosition = position;
		} else if (parent == twoGallery && curFlSeeing == flSeen) {
			List<Video> seenVideoList = twoAdapter.list;
			Log.e(tag, "in onItemSelected 1111 read="
					+ seenVideoList.get(position).getReaded());
			selectyYuku_id = Tools.getYouku_id(seenVideoList.get(position).getVideo_url());
			curindex = getPosInVideoList(selectyYuku_id, seenVideoList);
			Log.e(tag, "curIndex=" + curindex + " seenVideoList.xize="
					+ seenVideoList.size());
			// Same rule for the back gallery, with the read flag inverted because this gallery
			// holds the other list.
			if (curindex >= seenVideoList.size() - 8) {
				int read = 0;
				if (!isReadedList) {
					read = 1;
				}
				videoPlayManager.getVideos(seenVideoList, cateId, read,
						"listview");
			}
			moveName.setText(seenVideoList.get(position).getName());
			if (position == 0 && prePosition == 1) {
				Toast.makeText(mContext, R.string.play_first,
						Toast.LENGTH_SHORT).show();
			}
			prePosition = position;
		}
	}

	/**
	 * The listener is called from the dialog's own dismiss handler, after isAnimationing is
	 * cleared.
	 */
	public void setOnDismissListener(
			DialogInterface.OnDismissListener onDismissListener, boolean back) {
		
		this.mOnDismissListener = onDismissListener;
		BACK_ERROR = back;
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	class Holder {
		ImageView image;
	}

	/**
	 * mView is the container searched by tag when an image arrives; onCreate sets it to the
	 * gallery.
	 */
	class LietMoveAdapter extends BaseAdapter {

		List<Video> list;
		Gallery.LayoutParams mFlectionParams;
		Gallery.LayoutParams mNomalParams;
		View mView;

		public LietMoveAdapter(View mGallery) {
			this.mView = mGallery;
			mFlectionParams = new Gallery.LayoutParams(itemWidth,
					(int) (itemHeight + itemHeight * percentage));
			mNomalParams = new Gallery.LayoutParams(itemWidth,
					itemHeight);
		}

		public void setListVideoDate(List<Video> list) {
			this.list = list;
		}

		public void setListVideoView(View view) {
			this.mView = view;
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Items are identified by position only; the data is read from list directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rounds the corners with radius 5, then adds a reflection under the image with
		 * reflectionGap between them.
		 */
		public BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
			return Tools
					.bitmapToDrawable(Tools.createReflectionImageWithOrigin(
							Tools.getRoundedCornerBitmap(bitmap,5), reflectionGap, 1f));
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.movielist_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.movielist_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			String imgurl = list.get(position).getThumb();
			// The position is the tag, so the callback finds the ImageView now showing that
			// position, if there is one.
			holder.image.setTag(position);
			// What loadDrawable returns is drawn at once at the end of getView; the callback
			// redraws the view found by tag whenever it is invoked.
			Bitmap bitmap = mAsyncImageLoader.loadDrawable(position,
					imgurl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(int tag, Bitmap imageBitmap,
								String imageUrl) {
							ImageView iv = (ImageView) mView.findViewWithTag(tag);
							if (iv != null) {
								if (imageBitmap != null) {
									// Images wider than 140:110 are cropped to that ratio around
									// their centre, using integer maths. For example, 400x200
									// gives a width of 200*140/110 = 254 and x = (400-254)/2 = 73.
									if (imageBitmap.getHeight() * itemWidth
											/ itemHeight < imageBitmap
											.getWidth()) {
										int x = (imageBitmap.getWidth() - imageBitmap
												.getHeight()
												* itemWidth
												/ itemHeight)
												/ 2;
										imageBitmap = Bitmap
												.createBitmap(
														imageBitmap,
														x,
														0,
														imageBitmap.getHeight()
																* itemWidth
																/ itemHeight,
														imageBitmap.getHeight());
									}
									BitmapDrawable d = bitmapToDrawable(imageBitmap);
									iv.setBackgroundDrawable(d);
								} else {
									// With no bitmap, the view gets a fixed 140x110 size and a
									// placeholder: the first-item background when the thumb is an
									// empty string, otherwise the loading image.
									LinearLayout.LayoutParams ff = new LinearLayout.LayoutParams(
											itemWidth, itemHeight);
									iv.setLayoutParams(ff);
									if ("".equals(list.get(position).getThumb())) {
										iv.setBackgroundResource(R.drawable.player_list_first_bg);
									} else {
										iv.setBackgroundResource(R.drawable.player_list_loading);
									}
								}
							}
						}
					});
			holder.image.setBackgroundDrawable(bitmapToDrawable(bitmap));
			return convertView;
		}

	}

	/**
	 * The dialog and its views are built only on the first call; later calls just show it again
	 * with the same views and adapters, and make the image loader again if onDestroy dropped it.
	 */
	private void showDiloag() {
		if (mAlertDialog != null) {
			if (mAsyncImageLoader == null) {
				mAsyncImageLoader = new AsyncImageLoader();
			}
			mAlertDialog.show();
		} else {
			mAlertDialog = new AlertDialog.Builder(mContext).create();
			// Recycles the two snapshot bitmaps; the next flip makes new ones.
			mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isAnimationing = false;
					if (mOnDismissListener != null) {
						mOnDismissListener.onDismiss(dialog);
					}
					
					if ( curVideoListBitmap !=  null){
						curVideoListBitmap.recycle();
						curVideoListBitmap = null;
					}
					
					if (targetVideoBitmap != null){
						targetVideoBitmap.recycle();
						targetVideoBitmap = null;
					}
				}
			});

			mAsyncImageLoader = new AsyncImageLoader();
			mAlertDialog.show();
			// The content is set after show(), and the views are looked up only after that.
			mAlertDialog.setContentView(R.layout.move_list);
			loading = mAlertDialog.findViewById(R.id.player_list_loading);
			moveName = (TextView) mAlertDialog.findViewById(R.id.list_move_name);
			seeBackShow = (ImageView) mAlertDialog
					.findViewById(R.id.iv_see_list_showing);
			flSeen = (FrameLayout) mAlertDialog
					.findViewById(R.id.fl_seen_list_back);
			flSeeing = (FrameLayout) mAlertDialog
					.findViewById(R.id.fl_seeing_list_back);
			// Both frames contain the same child ids, so each gallery, type image and mask is
			// found inside its own frame.
			firstGallery = (Gallery) flSeeing
					.findViewById(R.id.player_list_gallery);
			seeingImg = (ImageView) flSeeing.findViewById(R.id.player_list_img_type);
			twoGallery = (Gallery) flSeen.findViewById(R.id.player_list_gallery);
			seedImg = (ImageView) flSeen.findViewById(R.id.player_list_img_type);
			seeingImg.setBackgroundResource(R.drawable.player_list_seeing);
			seedImg.setBackgroundResource(R.drawable.player_list_seend);

			firstGallery.setOnItemSelectedListener(this);
			firstGallery.setOnItemClickListener(this);
			twoGallery.setOnItemSelectedListener(this);
			twoGallery.setOnItemClickListener(this);
			seenMask = (ImageView) flSeen.findViewById(R.id.iv_list_Mask);
			seeingMask = (ImageView) flSeeing.findViewById(R.id.iv_list_Mask);

	        // Sizes the dialog window to the whole display.
	        WindowManager.LayoutParams mParams = mAlertDialog.getWindow().getAttributes();
			Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	int screenHeight = display.getHeight();
	    	int screenWidth = display.getWidth();
	        mParams.width = screenWidth;
	        mParams.height = screenHeight;
	    	mAlertDialog.getWindow().setAttributes(mParams);
	        firstAdapter = new LietMoveAdapter(flSeeing);
	        twoAdapter = new LietMoveAdapter(flSeen);
	    	mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
					// DPAD down (on release) flips between the two lists
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						// A flip fires once per key release and not on key repeat.
						if (event.getAction() == KeyEvent.ACTION_UP) {
						    // Measured here because the frame has its size only after the dialog
						    // is laid out.
						    if(seeingWidth == -1){
						        seeingWidth = flSeeing.getWidth();
						        seeingHeight = flSeeing.getHeight();
						    }
			                // Consumes the key during a flip so no second flip can start over it.
			                if (isAnimationing) {
			                    return true;
			                }
			                isAnimationing = true;
			                // curFlSeeing switches before the animation runs, so selection events
			                // follow the new front gallery right away.
			                if(curFlSeeing == flSeeing){
			                	startSeeingToClose(flSeeing);
			                	curFlSeeing =  flSeen ;
							}else{
			                	startSeeingToClose(flSeen);
			                	curFlSeeing = flSeeing;
							}
			                return true;
						}
					}
					// Back hands on the list in the front gallery; returning false leaves the key
					// to the dialog's default handling.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(isReadedList){
        					videosPass.setVideos(seenVideoList);
        				}else{
        					videosPass.setVideos(videoList);
        				}
					}
					return false;
				}
			});
		}
	}

	private VideoPlayManager videoPlayManager;

	/**
	 * The lists start empty, so myHandler and showDiloag can use them before onCreate fills them.
	 */
	public MoveListView(Context context, VideosPass pass) {

		mContext = context;
		videosPass = pass;
		mVideosMap = new LinkedHashMap<String, Video>();
		Collections.synchronizedMap(mVideosMap);
		seenVideoList = new ArrayList<Video>();
		videoList = new ArrayList<Video>();
		mAccelerateInterpolator = new AccelerateInterpolator();
	}

	/**
	 * key2 is the index selected in the front gallery and the starting prePosition. The static
	 * click fields are reset to a back exit with the same video, until a click changes them.
	 */
	public void onCreate(List<Video> listvideo, String outid, String youku_id,
			int key2) {
		this.cateId = outid;
		this.youku_id = youku_id;
		clickYouku_id = null;
		CLICK_SAME = true;
		CLICK_ERROR = "back";
		videoPlayManager = new VideoPlayManager(mContext, myHandler);
		prePosition = key2;
		showDiloag();
		if (isReadedList) {
			Log.e(tag, "in onCreate00000000000000000000000 key2=" + key2);
			seenVideoList = listvideo;
			
			if (videoList != null) {
				videoList.clear();
			}
			firstAdapter.setListVideoDate(this.seenVideoList);
			firstAdapter.setListVideoView(firstGallery);
			firstGallery.setAdapter(firstAdapter);

			twoAdapter.setListVideoDate(videoList);
			twoAdapter.setListVideoView(twoGallery);
			seedImg.setBackgroundResource(R.drawable.player_list_seeing);
			seeingImg.setBackgroundResource(R.drawable.player_list_seend);
			twoGallery.setAdapter(twoAdapter);
			firstGallery.setSelection(key2);
			// The front gallery holds watched videos, so unwatched videos (read 0) are requested
			// for the back gallery.
			videoPlayManager.getVideos(null, outid, 0, "listview");
		} else {
			Log.e(tag, "in onCreate 1111111111111111111 key2=" + key2);
			videoList = listvideo;
			if (seenVideoList != null) {
				seenVideoList.clear();
			}
			firstAdapter.setListVideoDate(this.videoList);
			firstAdapter.setListVideoView(firstGallery);
			twoAdapter.setListVideoDate(seenVideoList);
			twoAdapter.setListVideoView(twoGallery);
			seeingImg.setBackgroundResource(R.drawable.player_list_seeing);
			seedImg.setBackgroundResource(R.drawable.player_list_seend);
			firstGallery.setAdapter(firstAdapter);
			twoGallery.setAdapter(twoAdapter);
			firstGallery.setSelection(key2);
			// The front gallery holds unwatched videos, so watched videos (read 1) are requested
			// for the back gallery.
			videoPlayManager.getVideos(null, outid, 1, "listview");
		}
		// Runs after both adapters are set; it puts the back frame in place and focuses the front
		// gallery.
		startInitSeenAnimation();
	}

	/**
	 * Keys by video id in a LinkedHashMap, so a repeated id keeps its first place but takes the
	 * loaded value, and new ids are appended. For example, old [a, b] and loaded [b', c] give [a,
	 * b', c].
	 */
	private List<Video> initVideo(List<Video> oldList, List<Video> loadList) {
		mVideosMap.clear();
		for (int i = 0; i < oldList.size(); i++) {
			Video bean = oldList.get(i);
			mVideosMap.put(bean.getId(), bean);
		}
		for (int i = 0; i < loadList.size(); i++) {
			Video bean = loadList.get(i);
			mVideosMap.put(bean.getId(), bean);
		}
		return new ArrayList<Video>(mVideosMap.values());
	}

	public void onDestroy() {
		Log.e(tag, "in on destory");
		// Only the image loader is dropped; the dialog and its views are kept.
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.clearCache();
		}
		mAsyncImageLoader = null;
	}

	Context mContext;

	/**
	 * Records the clicked video's id and name, hands the gallery's own list to VideosPass, and
	 * sets CLICK_SAME by comparing with the id from onCreate.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		if (adapter == firstGallery) {
			List<Video> videoList = firstAdapter.list;
			CLICK_ERROR = "click";
			clickYouku_id =Tools.getYouku_id(videoList.get(position).getVideo_url());
			clickname = videoList.get(position).getName();
			// A first entry with an empty id is removed from the adapter's list before it is
			// handed on.
			if (videoList.get(0).getId().equals("")) {
				videoList.remove(0);
				position = position - 1;
			}
			videosPass.setVideos(videoList);
			if (!youku_id.equals(clickYouku_id)) {
				CLICK_SAME = false;
			} else {
				CLICK_SAME = true;
			}
		} else if (adapter == twoGallery) {
			// A click in the back gallery flips isReadedList, since the list handed on is the
			// other kind from the one in front.
			this.isReadedList = !this.isReadedList;
			List<Video> seenVideoList = twoAdapter.list;
			clickYouku_id = Tools.getYouku_id(seenVideoList.get(position).getVideo_url());
			clickname = seenVideoList.get(position).getName();
			if (seenVideoList.get(0).getId().equals("")) {
				seenVideoList.remove(0);
				position = position - 1;
			}
			videosPass.setVideos(seenVideoList);
			if (!youku_id.equals(clickYouku_id)) {
				CLICK_SAME = false;
			} else {
				CLICK_SAME = true;
			}
		}
		// Dismissing runs the dialog's dismiss handler, which clears isAnimationing, calls
		// mOnDismissListener and recycles the snapshots.
		mAlertDialog.dismiss();
	}

}
