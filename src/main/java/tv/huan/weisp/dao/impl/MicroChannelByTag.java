/*
 * Fetches the channels carrying one tag for a user from get_channels and maps the JSON array reply
 * to ChannelsByUserBean objects with Gson.
 */
package tv.huan.weisp.dao.impl;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.dao.impl.json.response.ChannelsByUserBean;

public class MicroChannelByTag extends BaseImpl {

	public static final String TAG = MicroChannelByTag.class.getSimpleName();

	public List<ChannelsByUserBean> getChannelsByUser(String userId, String tag)
			throws SocketTimeoutException {
		StringBuffer sb = null;
		String requestUrl;
		List<ChannelsByUserBean> muList = null;
		sb = new StringBuffer();
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(Constant.DEFAULT_URL);
			sBuffer.append("get_channels?");
			// Uri.encode escapes the tag so spaces and non-ASCII text survive in the query; tag "a
			// b" is sent as tag=a%20b, while userId is not encoded.
			sBuffer.append("tag=" + Uri.encode(tag) + "&");
			sBuffer.append("user_id=" + userId);
			requestUrl = sBuffer.toString();
			sb = sendRequest(requestUrl, null);
		} catch (SocketTimeoutException e) {
			throw e;
		}
		// A failed or empty reply returns null rather than an empty list.
		if (sb == null || sb.length() == 0) {
			return muList;
		}
		Gson gson = new Gson();
		Type listType = new TypeToken<List<ChannelsByUserBean>>() {
		}.getType();
		muList = gson.fromJson(sb.toString(), listType);
		return muList;
	}

}
