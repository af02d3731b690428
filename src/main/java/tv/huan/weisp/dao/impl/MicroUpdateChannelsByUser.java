/*
 * Posts params as a form body to update_user_channels and returns the status field of the JSON
 * object reply, or null if there is none.
 */
package tv.huan.weisp.dao.impl;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.weisp.dao.Constant;

public class MicroUpdateChannelsByUser extends BaseImpl {

	public static final String TAG = MicroUpdateChannelsByUser.class
			.getSimpleName();

	public String updateChannelsByUser(String userId,
			HashMap<String, String> params) throws SocketTimeoutException {
		StringBuffer sb = null;
		String requestUrl;
		String status = null;
		sb = new StringBuffer();
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(Constant.DEFAULT_URL);
			sBuffer.append("update_user_channels");
			requestUrl = sBuffer.toString();
			// HttpConn.httppost turns params into the form-encoded request body; a null map sends
			// an empty body.
			sb = sendRequest(requestUrl, params);
		} catch (SocketTimeoutException e) {
			throw e;
		}
		if (sb == null || sb.length() == 0) {
			return status;
		}
		Log.e(TAG, "reponse json str =" + sb);
		JSONObject jsonRoot;
		try {
			jsonRoot = new JSONObject(sb.toString());
			// A reply that is not a JSON object or has no status leaves status null once the
			// exception is printed.
			status = jsonRoot.getString("status");
			Log.e(TAG, "status =" + status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

}
