/*
 * Executes one POST with a new client per call, a 10 s connect timeout and a 30 s socket timeout,
 * and returns the body stream only for status 200.
 */
package tv.huan.weisp.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnBase {

    public static final String TAG = HttpConnBase.class.getSimpleName();

    //连接主机超时（毫秒）
    private static final int CONNECT_TIMEOUT = 10000;

    //服务器响应超时（毫秒）
    private static final int SOCKET_TIMEOUT = 30000;

    protected static final String ENCODING = "UTF-8";

    /**
     * On 200 the client is left open because the returned stream depends on it, so the caller must
     * read and close that stream. Exceptions from execute, such as a SocketTimeoutException after
     * 30 s of silence, propagate unchanged.
     */
    public InputStream POST(HttpPost request) throws ClientProtocolException,IOException,SocketTimeoutException {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT); 
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT); 
        HttpClient httpclient = new DefaultHttpClient (httpParameters); 
        HttpResponse response = httpclient.execute(request);
        Log.e(TAG, " code =" + response.getStatusLine().getStatusCode());
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            return entity.getContent();
        } else {
            // Any other status shuts the client down, discarding the reply, and the null return
            // tells the caller there is no body.
            httpclient.getConnectionManager().shutdown();
            return null;
        }
    }

}
