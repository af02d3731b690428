/*
 * Runs the network fetches for the channel list and for pages of videos as AsyncTasks, and hands
 * each result back through the handler given to the constructor. It also picks one play URL out of
 * a parsed map of quality keys to segment URL lists, starting from the quality chosen in settings
 * and falling back to lower ones. getCategory keeps a single task field and replaces the task once
 * it has been used. Each getVideos call builds a fresh task, and that task re-issues itself when a
 * page comes back empty. getPreviousUrl chains YukuVideo parsing into getCurPlayUrl for one
 * video's first segment.
 */
package tv.huan.weisp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.model.Channel;
import tv.huan.weisp.model.Video;
import tv.huan.weisp.service.DataService;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.tools.YukuVideo;

/**
 * Loads channels and pages of videos off the UI thread and posts each result to the given handler:
 * what GET_CHANNELLIST carries the channel list, what GET_VIDEOS carries a video page with arg1 set
 * to readed.
 */
public class VideoPlayManager { 
	String tag = "MoveListActivity";
	private Context mContext;
	private Handler mHandler;
	/**
	 * Shared singleton used by both task types for their background queries.
	 */
	private DataService dataService = DataService.getInstance();
	/**
	 * Holds the most recent channel task; an AsyncTask runs at most once, so getCategory() swaps
	 * in a new instance whenever this one is no longer PENDING.
	 */
	private GetCategory getCategory;
	/**
	 * Asked for the quality setting on every getCurPlayUrl call rather than once at construction.
	 */
	private SettingBean settingBean;
	
	public VideoPlayManager(Context context, Handler hander) {
		this.mContext = context;
		this.mHandler = hander;
		this.settingBean = new SettingBean(mContext);
		this.getCategory = new GetCategory();
	}

	/* 异步执行地获取channel */
	public void getCategory() {
		// 如果任务正在执行，则先取消
		if (getCategory.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced
			// request never posts its channel list.
			getCategory.cancel(true);
		}
		// AsyncTask只能执行一次，已执行过则重新创建
		if (getCategory.getStatus() != AsyncTask.Status.PENDING) {
			// Reached after the cancel above as well, since a cancelled task stays RUNNING until
			// it winds down, and after a finished run; only a never-started task is reused.
			getCategory = new GetCategory();
		}
		getCategory.execute();
	}

	/* 异步执行地获取视频列表 */
	public void getVideos(List<Video> videos, String category_id, int readed, String from) {
		Log.e(tag, "in getVideos @@@@@@@@@@@@@@@@@@@@@@@@@@@ category_id=" + category_id + " readed="+ readed);
		// Starts with index 0, so this request gets the full retry budget in onPostExecute; tasks
		// already started are left running and each posts its own message.
		new GetVideos(videos, category_id, readed, from).execute();
	}
	
	/**
	 * Called only from GetVideos.onPostExecute to re-issue the same request with the count of
	 * empty replies carried forward.
	 */
	private void getVideosByIndex(List<Video> videos, String category_id, int readed, String from, int index) {
		Log.e(tag, "in getVideos @@@@@@@@@@@@@@@@@@@@@@@@@@@ category_id=" + category_id + " readed="+ readed);
		new GetVideos(videos, category_id, readed, from,index).execute();
	}

	/**
	 * 根据清晰度设置和 videoTotalMap 取出第position段的播放地址
	 * 返回地址
	 * */
	public String getCurPlayUrl(HashMap<String, List<String>> videoTotalMap, int position) {
		String url = null;
		String TVKey = null;
		 // A null map or a negative position skips all lookups and returns null.
		 if (videoTotalMap != null && position>=0) {
	            // 清晰度处理
	            int scale = settingBean.getScaleTVEditor();
	            // Other scale values leave TVKey null, which falls through to the flv branch.
	            if (scale == SettingActivity.typeSuperTV)
	                TVKey = "hd2";
	            else if (scale == SettingActivity.typeHighTV)
	                TVKey = "mp4";
	            else if (scale == SettingActivity.typeStandardTV)
	                TVKey = "flv";

	            // TV检索方式关键字
	            if ("hd2".equals(TVKey)) {
	                // The fallback from hd2 to mp4 to flv is chosen only by which keys hold a
	                // list, not by whether that list is long enough for position.
	                if (videoTotalMap.get("hd2") == null) {
	                    if (videoTotalMap.get("mp4") == null) {
	                        if (videoTotalMap.get("flv") == null)
	                            url = null;
	                        else {
	                        	if(position >= videoTotalMap.get("flv").size()){
	                        		url = null;
	                        	}else{
	                        		url = videoTotalMap.get("flv").get(position);
	                        	}
	                        	
	                        }                            
	                    }
	                    else{
	                    	if(position >= videoTotalMap.get("mp4").size()){
	                    		url = null;
	                    	}else{
	                    		url = videoTotalMap.get("mp4").get(position);
	                    	}
	                    }
	                }
	                else{
	                	if(position >= videoTotalMap.get("hd2").size()){
	                		url = null;
	                	}else{
	                		url = videoTotalMap.get("hd2").get(position);
	                	}
	                }
	                    
	                    
	            } else if ("mp4".equals(TVKey)) {
	                if (videoTotalMap.get("mp4") == null) {
	                    if (videoTotalMap.get("flv") == null)
	                        url = null;
	                    else {
	                    	if(position >= videoTotalMap.get("flv").size()){
	                    		url = null;
	                    	}else{
	                    		url = videoTotalMap.get("flv").get(position);
	                    	}
	                    }
	                }
	                else{
	                	if(position >= videoTotalMap.get("mp4").size()){
	                		url = null;
	                	}else{
	                		url = videoTotalMap.get("mp4").get(position);
	                	}
	                }
	            } else {
	                if (videoTotalMap.get("flv") == null)
	                    url = null;
	                else{
	                	if(position >= videoTotalMap.get("flv").size()){
	                		url = null;
	                	}else{
	                		url = videoTotalMap.get("flv").get(position);
	                	}
	                }
	                    
	            }
	        }
		return url;
		
	}
	
	/**
	 * 获取当前视频的前一个视频播放地址和视频ID
	 * */
	public String[] getPreviousUrl(List<Video> videos,int position){
		// Both slots stay null when the input is rejected or jsonStr is null; url can still be
		// null when parsing ran, while the id is then filled.
		String[] list = new String[2];
		if (videos == null || videos.size() ==0 || position < 0 ||position >= videos.size() || videos.get(position) == null){
			return list;
		}
		if(videos != null && videos.get(position) != null){
			YukuVideo yukuVideo = new YukuVideo();
			String video_id = videos.get(position).getId();
			// The video_url is reduced through Tools.getYouku_id and passed to YukuVideo.getUrl on
			// the calling thread, not in a task like the list loaders.
			String jsonStr = yukuVideo.getUrl(Tools.getYouku_id(videos.get(position).getVideo_url()));
			if(jsonStr != null){
				HashMap<String, List<String>> videoTotalMap = yukuVideo.parseJsonData(jsonStr);
				// Position 0 selects the first segment at the chosen quality.
				String url = getCurPlayUrl(videoTotalMap,0);
				list[0] = url;
				list[1] = video_id;
			}		
		}
		return list;
	}

	/* 在一个新的线程中执行一个异步任务 */
	class GetCategory extends AsyncTask<String, Void, ArrayList<Channel>> {
		private ArrayList<Channel> channelList;

		/* 执行后台耗时操作 */
		@Override
		protected ArrayList<Channel> doInBackground(String... params) {
			channelList = dataService.getChannels();
			return channelList;
		}

		/* 执行UI操作 */
		@Override
		protected void onPostExecute(ArrayList<Channel> result) {
			super.onPostExecute(result);// 通知结果
			if (result != null) {
				// Moves the first channel whose style is "focus" to the front, e.g. [A, B(focus),
				// C] becomes [B, A, C]; the break right after remove/add keeps the loop from
				// running on shifted indexes.
				for(int i=0;i<result.size();i++){
					if("focus".equals(result.get(i).getStyle())){
						Channel channel = result.get(i);
						result.remove(i);
						result.add(0, channel);
						break;
					}
				}
				Message msg = new Message();
				msg.what = Constant.GET_CHANNELLIST;
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else {
				// A null result posts nothing to the handler; an empty but non-null list is still
				// posted.
				Toast.makeText(mContext,mContext.getResources().getString(R.string.play_without_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* 在一个新的线程中执行一个异步任务 */
	class GetVideos extends AsyncTask<String, Void, ArrayList<Video>> {
		/**
		 * The list already loaded for this category; its last item's created_at is the cursor for
		 * the next page.
		 */
		private List<Video> videos;
		String category_id;
		int readed;
		String from;
		/**
		 * Number of empty replies seen so far for this request chain.
		 */
		int index = 0;

		public GetVideos(List<Video> videos, String category_id, int readed, String from) {
			this.videos = videos;
			// Each task keeps its own category, so a task still waiting when another category is
			// asked for queries the one it was made for.
			this.category_id = category_id;
			this.readed = readed;
			this.from = from;
		}
		
		public GetVideos(List<Video> videos, String category_id, int readed, String from,int index) {
			this.videos = videos;
			this.category_id = category_id;
			this.readed = readed;
			this.from = from;
			this.index = index;
		}

		/* 执行后台耗时操作 */
		@Override
		protected ArrayList<Video> doInBackground(String... params) {

			String curTime = null;
			// With an empty list the cursor is the current time, computed again on every retry.
			if (videos != null && videos.size() != 0) {
				curTime = videos.get(videos.size() - 1).getCreated_at();
			} else {
				// 获取系统当前时间
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
				curTime = df.format(new Date());// new Date()为获取当前系统时间
			}
			
			Log.e(tag, "*************************** in getVideos doInBackground curTime="	+ curTime);
			// Requests pages of 15 items before or at the cursor for this category and readed
			// value.
			return dataService.getVideosByDate(category_id, readed, 15, curTime);
		}

		/* 执行UI操作 */
		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			super.onPostExecute(result);// 通知结果
			// Trace: a task with index 0 gets an empty page, so index becomes 1 and a new task
			// runs; after empty replies at indexes 1 to 4 the count reaches 5 and the result is
			// posted. That makes five attempts in all, and retries pass "activity" as from.
			if (result == null || result.size() == 0) {
				index++;
				if(index < 5){
					VideoPlayManager.this.getVideosByIndex(videos, category_id, readed, "activity",index);
					return;
				}else if(index == 5){
					// On the last attempt an empty list is turned into null, so the handler sees
					// null rather than an empty page.
					result = null;
				}
				Log.e(tag, "in onPostExecute the load is null ,so load time indx = "+index);
			}
			Message msg = new Message();
			msg.what = Constant.GET_VIDEOS;
			msg.arg1 = readed;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
}
