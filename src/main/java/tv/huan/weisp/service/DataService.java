/*
 * A process-wide singleton over a private SQLite database with one video table keyed by video id.
 * setContext must be called before the first getInstance, which opens the database with that
 * context. The first query that finds no rows for a channel fetches its videos from the server in
 * pages and stores them with readed 0. VideoReaded later marks them watched. Channels are not
 * stored; each getChannels call asks the server. The database methods are synchronized on the
 * instance, so a sync and a query never interleave.
 */
package tv.huan.weisp.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.huan.weisp.SettingBean;
import tv.huan.weisp.dao.impl.MicroCategoryImpl;
import tv.huan.weisp.dao.impl.MicroVideoImpl;
import tv.huan.weisp.dao.impl.json.response.CategoryBean;
import tv.huan.weisp.dao.impl.json.response.VideoBean;
import tv.huan.weisp.model.Channel;
import tv.huan.weisp.model.Video;

/**
 * The user's channels from the server, and a local store of each channel's videos with the
 * watched flag (readed 0 or 1) kept on this device.
 */
public class DataService {

	public static final String TAG = DataService.class.getSimpleName();
	// 同步时每页取的视频个数
	private static final int PAGE_NUM = 50;
	/**
	 * The column order matches the Video constructor arguments, which getVideosByDate reads by
	 * index.
	 */
	private static final String[] COLUMNS = { "id", "channel_id", "name",
			"video_source", "video_url", "thumb", "readed", "created_at" };

	/**
	 * Must be set before the first getInstance, because the constructor opens the database through
	 * it.
	 */
	private static Context mContext;
	private static DataService instance;
	private SQLiteDatabase db;

	private DataService() {
		db = mContext.openOrCreateDatabase("microvideo.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS video (id TEXT PRIMARY KEY, channel_id TEXT, name TEXT, "
				+ "video_source TEXT, video_url TEXT, thumb TEXT, readed INTEGER, created_at TEXT)");
	}

	/**
	 * Called by the Application; a new application context replaces the store opened before.
	 */
	public static synchronized void setContext(Context context) {
		// Closes the old database and drops the instance, so the next getInstance reopens it with
		// the new context.
		if (instance != null) {
			instance.db.close();
			instance = null;
		}
		mContext = context;
	}

	public static synchronized DataService getInstance() {
		if (instance == null) {
			instance = new DataService();
		}
		return instance;
	}

	/**
	 * 新用户：清空上一个用户的视频记录
	 */
	public synchronized void DbInit() {
		// Removes the rows of every channel, so each channel syncs again on its next query.
		db.delete("video", null, null);
	}

	/**
	 * The stored user's channels in the server's order; empty when there are none or the server
	 * can't be reached.
	 */
	public ArrayList<Channel> getChannels() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			// The user id is read from SettingBean on every call, so a changed user takes effect
			// at once.
			List<CategoryBean> list = new MicroCategoryImpl()
					.getCategorys(new SettingBean(mContext).getUserID());
			if (list != null) {
				channels.addAll(list);
			}
		} catch (Exception e) {
			Log.e(TAG, "getChannels failed", e);
		}
		return channels;
	}

	/**
	 * Fetches all of the channel's videos, a page at a time, and stores those not yet stored; the
	 * ones already stored keep their watched flag.
	 */
	public synchronized void SyncVideosByChannelID(String channelId) {
		MicroVideoImpl videoImpl = new MicroVideoImpl();
		// Pages count from 1 with no upper bound. The loop ends only on a short page, a null list
		// or an exception.
		for (int page = 1;; page++) {
			List<VideoBean> list;
			try {
				list = videoImpl.getVideoList(channelId, page + "", PAGE_NUM + "");
			} catch (Exception e) {
				Log.e(TAG, "SyncVideosByChannelID failed", e);
				// A failed page ends the sync; pages committed before it stay stored.
				return;
			}
			if (list == null) {
				return;
			}
			// One transaction per page, so its rows are committed together.
			// setTransactionSuccessful must come before endTransaction, or the page is rolled
			// back.
			db.beginTransaction();
			try {
				for (VideoBean bean : list) {
					ContentValues values = new ContentValues();
					values.put("id", bean.getId());
					values.put("channel_id", channelId);
					values.put("name", bean.getName());
					values.put("video_source", bean.getVideo_source());
					values.put("video_url", bean.getYouku_url());
					values.put("thumb", bean.getCover());
					values.put("readed", 0);
					values.put("created_at", bean.getCreated_at());
					// CONFLICT_IGNORE leaves an existing row untouched, so a watched video keeps
					// readed 1.
					db.insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Example: 120 videos arrive as pages of 50, 50 and 20. The third page is short, so
			// page 4 is never requested. Exactly 100 videos need a request for page 3, which stops
			// the loop when it comes back empty or null.
			if (list.size() < PAGE_NUM) {
				return;
			}
		}
	}

	/**
	 * Up to count stored videos of the channel with the given watched flag, created before time
	 * ("yyyy-MM-dd HH:mm:ss"), newest first.
	 */
	public synchronized ArrayList<Video> getVideosByDate(String channelId, int readed, int count, String time) {
		// Only a channel with no rows at all is synced. Newer videos for a channel that already
		// has rows are not fetched here.
		if (DatabaseUtils.queryNumEntries(db, "video", "channel_id=?", new String[] { channelId }) == 0) {
			SyncVideosByChannelID(channelId);
		}
		ArrayList<Video> videos = new ArrayList<Video>();
		// created_at is compared as text, which sorts in time order only for the fixed-width form.
		// Because the test is strict, videos whose created_at equals time are left out. Passing
		// the last result's created_at as time fetches the next older batch.
		Cursor c = db.query("video", COLUMNS, "channel_id=? AND readed=? AND created_at<?",
				new String[] { channelId, readed + "", time }, null, null, "created_at DESC", count + "");
		while (c.moveToNext()) {
			videos.add(new Video(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getInt(6), c.getString(7)));
		}
		c.close();
		return videos;
	}

	public synchronized void VideoReaded(String channelId, String videoId) {
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		// Matches on both channel and id; if no such video is stored, no row changes.
		db.update("video", values, "channel_id=? AND id=?", new String[] { channelId, videoId });
	}
}
