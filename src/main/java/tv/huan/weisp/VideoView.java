/*
 * Holds one MediaPlayer: the first setVideoPath creates it, later paths reuse it after reset, and
 * stopPlayback releases it. The view registers itself for every player event, tracks whether the
 * player is prepared and passes each event to the listener set for it. Buffering start and end
 * info goes to MyBlockPlayerReadyListener. mPrepared guards start, pause and position calls while
 * a path is still preparing. The surface callbacks supply the holder, and setVideoPath hands it to
 * the player. setVideoScale may be called before preparation; onPrepared repeats it once the video
 * size is known.
 */
package tv.huan.weisp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * A SurfaceView that plays one address at a time through a MediaPlayer and passes the player's
 * events to the listeners set on it. Fitted to the given screen size it keeps the video's
 * proportions, unless full screen is set.
 */
public class VideoView extends SurfaceView implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnInfoListener {

	/**
	 * Told true when the player starts buffering and false when it can play on.
	 */
	public interface MyBlockPlayerReadyListener {
		void doMyThings(boolean startOrEnd);
	}

	/**
	 * Null before the first setVideoPath and after stopPlayback.
	 */
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True from onPrepared until the next setVideoPath, an error or stopPlayback.
	 */
	private boolean mPrepared = false;
	private boolean mFullScreen = false;
	/**
	 * The last size passed to setVideoScale. A width of 0 means none was given, so onPrepared
	 * skips resizing.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MyBlockPlayerReadyListener mBlockListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				// The holder is only stored here. It reaches the player at the next setVideoPath.
				mSurfaceHolder = holder;
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					// Detaches the player from a surface that is going away.
					mMediaPlayer.setDisplay(null);
				}
			}
		});
	}

	/**
	 * Adds another callback; the view's own callback stays registered.
	 */
	public void setSurfaceHolder(SurfaceHolder.Callback callback) {
		getHolder().addCallback(callback);
	}

	/**
	 * Starts preparing the address; the prepared listener is told when it can be started.
	 */
	public void setVideoPath(String path) throws IOException {
		// Cleared first, so start, pause and position calls are ignored while the new path
		// prepares.
		mPrepared = false;
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnInfoListener(this);
		} else {
			// reset returns the player to its idle state, so setDataSource may be called again.
			mMediaPlayer.reset();
		}
		mMediaPlayer.setDataSource(path);
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Returns at once; onPrepared or onError follows later.
		mMediaPlayer.prepareAsync();
	}

	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	public void setVideoScale(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		int w = width;
		int h = height;
		// Until the player is prepared the video size is unknown, and the view simply takes the
		// given size.
		int videoWidth = mPrepared ? mMediaPlayer.getVideoWidth() : 0;
		int videoHeight = mPrepared ? mMediaPlayer.getVideoHeight() : 0;
		// Fits the video inside width x height by comparing the two aspect ratios through
		// cross-multiplying. Example: a 640x360 video in 1280x1024 gives 655360 > 460800, so the
		// width stays 1280 and h = 1280*360/640 = 720. A 480x640 video in the same box gives w =
		// 1024*480/640 = 768.
		if (!mFullScreen && videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * height > width * videoHeight) {
				h = width * videoHeight / videoWidth;
			} else {
				w = height * videoWidth / videoHeight;
			}
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = w;
		lp.height = h;
		setLayoutParams(lp);
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// A released player can't be reused, so it is dropped and the next setVideoPath makes
			// a new one.
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setMyBlockPlayerReadyListener(MyBlockPlayerReadyListener l) {
		mBlockListener = l;
	}

	public void onPrepared(MediaPlayer mp) {
		// Now that the video size is known, a size set before preparation is applied again with
		// the right proportions.
		mPrepared = true;
		if (mScreenWidth > 0) {
			setVideoScale(mScreenWidth, mScreenHeight);
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	public void onCompletion(MediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// After an error, start and pause do nothing. Returning false when no listener handles the
		// error makes MediaPlayer call onCompletion, as its listener contract states.
		mPrepared = false;
		return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	}

	public void onSeekComplete(MediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(mp);
		}
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mBlockListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mBlockListener.doMyThings(true);
		} else if (mBlockListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mBlockListener.doMyThings(false);
		}
		// false leaves every info code to the player's own handling.
		return false;
	}
}
