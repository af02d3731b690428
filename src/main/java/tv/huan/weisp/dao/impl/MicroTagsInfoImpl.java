/*
 * Fetches all tag names from get_tags, parsing the reply as a JSON array of objects and keeping
 * each object's name field in array order.
 */
package tv.huan.weisp.dao.impl;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.weisp.dao.Constant;

public class MicroTagsInfoImpl extends BaseImpl {

	public static final String TAG = MicroTagsInfoImpl.class.getSimpleName();

	public List<String> getTags() throws SocketTimeoutException {
		StringBuffer sb = null;
		List<String> muList = null;
		sb = new StringBuffer();
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(Constant.DEFAULT_URL);
			sBuffer.append("get_tags");
			sb = sendRequest(sBuffer.toString(), null);
		} catch (SocketTimeoutException e) {
			throw e;
		}

		if (sb == null || sb.length() == 0) {
			return muList;
		}
		try {
			JSONArray jsonRoot = new JSONArray(sb.toString());
			int size = jsonRoot.length();
			// An empty array leaves muList null, so the loop never runs and callers get null, just
			// as for a failure.
			if (size > 0) {
				muList = new ArrayList<String>();
			}
			for (int i = 0; i < size; i++) {
				JSONObject info = jsonRoot.getJSONObject(i);
				String tagName = info.getString("name");
				muList.add(tagName);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// One element that is not an object or lacks a name discards the names gathered so
			// far.
			muList = null;
		}
		return muList;
	}

}
