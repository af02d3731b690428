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
		String muid = null;
		sb = new StringBuffer();
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(Constant.DEFAULT_URL);
			sBuffer.append("update_user_channels");
			requestUrl = sBuffer.toString();
			sb = sendRequest(requestUrl, params);
		} catch (SocketTimeoutException e) {
			throw e;
		}
		if (sb == null || sb.length() == 0) {
			return muid;
		}
		Log.e(TAG, "reponse json str =" + sb);
		JSONObject jsonRoot;
		try {
			jsonRoot = new JSONObject(sb.toString());
			muid = jsonRoot.getString("status");
			Log.e(TAG, "userId =" + muid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return muid;
	}

}
