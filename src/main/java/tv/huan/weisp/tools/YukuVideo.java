/*
 * Fetches a video's play-list answer over HTTP and turns it into a map from each clarity key under
 * segs to that clarity's segment addresses, kept in the answer's order. getUrl returns the raw
 * answer text and parseJsonData reads that text, so the output of the first is the input of the
 * second. Both give null on failure instead of throwing.
 */
package tv.huan.weisp.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.weisp.net.HttpConn;

/**
 * Asks the Youku play-list service for a video's segments and parses its answer into the segment
 * addresses of each clarity ("hd2", "mp4", "flv").
 */
public class YukuVideo {

	public static final String TAG = YukuVideo.class.getSimpleName();

	/**
	 * 获取播放列表 json，失败返回 null
	 */
	public String getUrl(String youku_id) {
		if (youku_id == null) {
			return null;
		}
		// The system property weisp.youku replaces the service base, and the id is appended to it
		// with no separator or encoding.
		String service = System.getProperty("weisp.youku", "http://v.youku.com/player/getPlayList/VideoIDS/");
		try {
			return new HttpConn().httppost(service + youku_id, null);
		} catch (Exception e) {
			// A failure of any exception type is logged and becomes null.
			Log.e(TAG, "getUrl failed", e);
			return null;
		}
	}

	/**
	 * {"data":[{"segs":{"hd2":[{"url":...},...],"mp4":[...],"flv":[...]}}]}; null when it can't be
	 * read.
	 */
	public HashMap<String, List<String>> parseJsonData(String jsonStr) {
		HashMap<String, List<String>> videoTotalMap = new HashMap<String, List<String>>();
		try {
			// Only the first entry of data is read. A missing data, segs or url, or a value of the
			// wrong type, throws JSONException, and then the whole result is null even when some
			// keys were already parsed.
			JSONObject segs = new JSONObject(jsonStr).getJSONArray("data").getJSONObject(0).getJSONObject("segs");
			for (Iterator<String> keys = segs.keys(); keys.hasNext();) {
				String key = keys.next();
				JSONArray array = segs.getJSONArray(key);
				List<String> urls = new ArrayList<String>();
				// For segs {"mp4":[{"url":"a"},{"url":"b"}]} the map gets mp4 -> [a, b]; an empty
				// segs object gives an empty map, not null.
				for (int i = 0; i < array.length(); i++) {
					urls.add(array.getJSONObject(i).getString("url"));
				}
				videoTotalMap.put(key, urls);
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseJsonData failed", e);
			return null;
		}
		return videoTotalMap;
	}
}
