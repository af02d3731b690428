/*
 * Fetches one page of videos for a category from get_videos and maps the JSON array reply to
 * VideoBean objects with Gson.
 */
package tv.huan.weisp.dao.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.dao.impl.json.response.VideoBean;

public class MicroVideoImpl extends BaseImpl {

    public static final String TAG = MicroVideoImpl.class.getSimpleName();

    //根据分类获取视频列表
    public List<VideoBean> getVideoList(String id, String page,
            String pagenum) throws SocketTimeoutException {
        StringBuffer sb = null;
        String requestUrl;
        List<VideoBean> video = null;
        sb = new StringBuffer();
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(Constant.DEFAULT_URL);
            sBuffer.append("get_videos?");
            // None of the three values is encoded; id 7, page 2 and pagenum 20 give
            // get_videos?category_id=7&page_num=20&page=2.
            sBuffer.append("category_id=" + id + "&");//id
            sBuffer.append("page_num=" + pagenum + "&");//每页个数
            sBuffer.append("page=" + page);//第几页
            requestUrl = sBuffer.toString();
            sb = sendRequest(requestUrl, null);
            // Only null is tested here; an empty reply reaches Gson, which returns null for empty
            // input, so the caller still gets null.
            if (sb == null) {
                return video;
            }
        } catch (SocketTimeoutException e) {
            throw e;
        }
        Gson gson = new Gson();
        Type videoType = new TypeToken<List<VideoBean>>() {
        }.getType();
        // Malformed JSON throws an unchecked Gson exception to the caller.
        video = gson.fromJson(sb.toString(), videoType);
        return video;
    }
}
