/*
 * Fetches the channel list for one user from get_user_channels and maps the JSON array reply to
 * CategoryBean objects with Gson.
 */
package tv.huan.weisp.dao.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.dao.impl.json.response.CategoryBean;

public class MicroCategoryImpl extends BaseImpl{

    public static final String TAG = MicroCategoryImpl.class.getSimpleName();

    //获取分类
    public List<CategoryBean> getCategorys(String userId) throws SocketTimeoutException {
        StringBuffer sb = null;
        List<CategoryBean> muList = null;
        sb = new StringBuffer();
        try {
            StringBuffer requestUrl = new StringBuffer();
            requestUrl.append(Constant.DEFAULT_URL);
            requestUrl.append("get_user_channels?");
            // userId goes in unencoded; user 42 gives a URL ending in
            // get_user_channels?user_id=42.
            requestUrl.append("user_id=" + userId);
            sb = sendRequest(requestUrl.toString(), null);
        } catch (SocketTimeoutException e) {
            throw e;
        }
        
        // Null means sendRequest hit a non-timeout failure; a null or empty reply returns null,
        // not an empty list.
        if (sb == null || sb.length() == 0) {
            return muList;
        }

        Gson gson = new Gson();
        Type listType = new TypeToken<List<CategoryBean>>() {
        }.getType();

        // Malformed JSON makes Gson throw an unchecked exception that is not caught here and
        // reaches the caller.
        muList = gson.fromJson(sb.toString(), listType);
        return muList;
    }

}
