/*
 * Shows a vertical music-volume bar as a floating window and removes it three seconds after the
 * last activity. The constructor builds the window, restores the level saved in SettingBean into
 * both the bar and the music stream, and wires the bar so that each change is saved, applied to
 * the stream and shown in the speaker icons. showAtLocationToWinow adds the window and starts the
 * timer, and each bar change restarts it. When the timer fires, the handler calls the static hide.
 * The layout and window manager are static, so hide acts on whichever instance was constructed
 * last.
 */
package tv.huan.weisp;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.huan.weisp.tools.SeekBar;

public class ControlVolume{
	public static final String TAG="alex ControlVolume.class";
	boolean flag=false;//音控栏是否有变化
	static RelativeLayout volumeLayout;
	static WindowManager mWindowManager;
	WindowManager.LayoutParams mParams;

	AudioManager audiomanage;

	/**
	 * Static, so isVisible and hide share one state across instances; showAtLocationToWinow sets
	 * it and hide clears it, so the view is removed at most once per add.
	 */
	static boolean visible=false;//音量控制布局是否已存在
	//TextView: 将文字静态显示到控件
	TextView myText1;
	TextView myText2;
	/**
	 * Message code for the auto-hide timer; every sender removes pending copies first, so at most
	 * one dismissal is queued.
	 */
	public static  final int MUSIC_DISMISS=0xFFE;

	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread that constructs
	 * ControlVolume.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			switch (what) {
			case MUSIC_DISMISS:
				hide();
				flag=false;
				break;
			}
		}
	};
	private int volume;
	private int maxVolume;//最大音量
	SeekBar myProgress;//音量控制滚动条
	static public boolean seekbarFlag=false;
	SettingBean mBean;//保存音量
	int width;
	int height;
	int x;
	int y;

	public ControlVolume(Context context, LayoutInflater mInflater, DisplayMetrics metrics) {


		// The bar is 36 px wide; its height grows from 200 to 230 px on a 1080-line screen.
		if(metrics.heightPixels==720){
			width=36;
			height=200;
		}else if(metrics.heightPixels==1080){
			width=36;
			height=230;
		}
		x=100;
		y=0;

		mBean=new SettingBean(context);
		mParams=new WindowManager.LayoutParams();	
		mWindowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		mParams.width=width;
		mParams.height=height;
		// With right gravity, x is measured from the right edge, so the bar sits 100 px in from
		// it.
		mParams.gravity=Gravity.RIGHT;
		mParams.x=x;
		mParams.y=y;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type=WindowManager.LayoutParams.TYPE_PHONE;


		volumeLayout=(RelativeLayout) mInflater.inflate(R.layout.music, null);
		myProgress=(SeekBar) volumeLayout.findViewById(R.id.myProgress);
		music_sound=(ImageView) volumeLayout.findViewById(R.id.music_sound);

		music_nosound1=(ImageView) volumeLayout.findViewById(R.id.music_nosound1);

		audiomanage=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);	
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取最大值		
		myProgress.setMax(maxVolume); //滚动条的最大范围为最大音量	
		volume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
		// The bar and the stream both start from the saved level, not from the current system
		// volume.
		myProgress.setProgress(mBean.getDefaultProgress());
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, mBean.getDefaultProgress(), 0);

		// volume was read before the stream was set to the saved level, so this icon reflects the
		// level at construction.
		if(volume==0){
			music_nosound1.setImageResource(R.drawable.music_nosound);
		}

		myProgress.setOnSeekBarChangeListener(new tv.huan.weisp.tools.SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(tv.huan.weisp.tools.SeekBar VerticalSeekBar) {
			}

			public void onStartTrackingTouch(tv.huan.weisp.tools.SeekBar VerticalSeekBar) {
			}

			public void onProgressChanged(tv.huan.weisp.tools.SeekBar VerticalSeekBar, int progress, boolean fromUser) {	
				// Each move is persisted, so the next construction restores it.
				mBean.setDefaultProgress(progress);
				flag=true;//音控栏改变
				// Clearing the pending dismissal before sending a new one restarts the 3 s
				// countdown, so the bar stays up while it is being moved.
				mHandler.removeMessages(MUSIC_DISMISS);
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);//滚动条的值赋值给音量
				volume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
				myProgress.setProgress(progress);

				// With maxVolume 15, progress 15 shows the full speaker and progress 0 shows the
				// muted icon; every level in between shows the plain icons.
				if(progress==maxVolume){
					music_sound.setImageResource(R.drawable.music_sound_full);
				}else{
					music_sound.setImageResource(R.drawable.music_sound);
				}		
				if(progress==0){
					music_nosound1.setImageResource(R.drawable.music_nosound);
				}else{
					music_nosound1.setImageResource(R.drawable.music_nosound1);
				}
				Message msg = mHandler.obtainMessage(MUSIC_DISMISS);
				mHandler.sendMessageDelayed(msg, 3000);           
			}			
		});		

	}

	ImageView music_sound,music_nosound1;
	ImageButton muteButton, vibrateButton, normalButton, upButton, downButton;
	public synchronized void showAtLocationToWinow(){
		try {
			// addView throws if the bar is already shown; that exception is printed and swallowed,
			// but the finally block still restarts the timer, so a repeated call only keeps the
			// bar up 3 s longer.
			mHandler.removeMessages(MUSIC_DISMISS);	
			mWindowManager.addView(volumeLayout, mParams);		
			visible=true;
			seekbarFlag=false;

		} catch (Exception e) {
			e.printStackTrace();

		}finally{
			Message msg = mHandler.obtainMessage(MUSIC_DISMISS);
			mHandler.sendMessageDelayed(msg, 3000);   
		}
	}

	public boolean isVisible(){
		return visible;
	}

	/**
	 * Guarded by visible, so a call before any show, or a second call, does nothing; errors from
	 * removeView are printed and ignored.
	 */
	public static synchronized void hide(){
		try {
			if(visible){
				mWindowManager.removeView(volumeLayout);
				visible=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
