/*
 * Asks user_info for the current user and returns the id field of the JSON object reply, or null
 * on any non-timeout failure.
 */
package tv.huan.weisp.dao.impl;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.weisp.dao.Constant;

public class MicroUserInfoImpl extends BaseImpl {

    public static final String TAG = MicroUserInfoImpl.class.getSimpleName();

    public String getUserId() throws SocketTimeoutException {
        StringBuffer sb = null;
        String requestUrl;
        String muid = null;
        sb = new StringBuffer();
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(Constant.DEFAULT_URL);
            sBuffer.append("user_info");
            requestUrl = sBuffer.toString();
            sb = sendRequest(requestUrl, null);
        } catch (SocketTimeoutException e) {
            throw e;
        }

        // Both a null reply and an empty reply return null.
        if (sb == null || sb.length() == 0) {
            return muid;
        }

        JSONObject jsonRoot;
        try {
            jsonRoot = new JSONObject(sb.toString());
            // getString throws if id is absent, which leaves muid null; a numeric id comes back as
            // its text, so 42 becomes "42".
            muid = jsonRoot.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return muid;
    }

}
