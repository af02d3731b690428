/*
 * Carries the app's HTTP traffic over the Apache client. httppost sends a form-encoded POST and
 * reportHttpPost sends a raw string body; both hand the request to HttpConnBase.POST, which
 * returns the body stream only for status 200, and then read that stream line by line as UTF-8
 * into a string. downloadFile streams a GET reply into a file, and getContent reads a GET reply as
 * text; each of these two uses its own client and shuts it down afterwards. httppost, downloadFile
 * and getContent are synchronized, so one instance runs them one at a time; reportHttpPost is not.
 */
package tv.huan.weisp.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import tv.huan.weisp.dao.Constant;

public class HttpConn extends HttpConnBase {

    private static final String TAG = HttpConn.class.getSimpleName();
    private static final String YOUKU_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.93 Safari/537.36";

    /**
     * Returns null when the form cannot be encoded, when POST yields no stream, or on any failure
     * other than a timeout; a timeout is rethrown after the finally block closes the streams.
     */
    public synchronized String httppost(String strUrl,HashMap<String, String> params) throws SocketTimeoutException{
        HttpPost request = new HttpPost(strUrl); 

        String user_agent = null;
        // Only a URL containing that substring gets the browser-style agent; every other request
        // sends Constant.MY_USER_AGENT.
        if (strUrl.contains("youku")) {
            user_agent = YOUKU_USER_AGENT;
        } else {
            user_agent = Constant.MY_USER_AGENT;
        }
        request.addHeader("User-Agent", user_agent);
        // With null params no entity is set and the body is empty; otherwise each entry becomes
        // one pair in HashMap iteration order, so {user_id=42} is sent as user_id=42.
        if (params != null){
            List<NameValuePair> p = new ArrayList<NameValuePair>();
            for(Map.Entry<String, String> entry : params.entrySet()) {
                BasicNameValuePair nvp = new BasicNameValuePair(entry.getKey(),entry.getValue());
                p.add(nvp);
            }
            try {
                HttpEntity entity = new UrlEncodedFormEntity(p, ENCODING);
                request.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader responseReader = null;
        String result = null;
        try {
            // POST returns null for any status other than 200, so the body of an error reply is
            // never read.
            inputStream = POST(request);
            if (inputStream == null) {
                Log.e(TAG, " HttpConn respone xml InputStream is null ");
                return null;
            }
            responseReader = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
            if (responseReader == null) {
                Log.e(TAG, " HttpConn respone xml responseReader is null ");
                return null;
            }
            String s;
            // readLine drops line endings and each line gets "\n" back, so body "[1]" becomes
            // "[1]\n", CRLF turns into LF, and an empty body gives an empty string.
            while ((s = responseReader.readLine()) != null) {
                sb.append(s).append("\n");
            }
            result = sb.toString();
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            // Other failures are printed and leave result null, which the caller sees as no reply.
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null){
                    inputStream.close();    
                }
                if (responseReader != null){
                    responseReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts params verbatim as a UTF-8 string body, with no User-Agent header set here, and
     * returns the text under the same null and newline rules as httppost.
     */
    public String reportHttpPost(String url ,String params) throws ClientProtocolException, IOException,SocketTimeoutException{
        String result = null;
        HttpPost request = new HttpPost(url);
        request.setEntity(new StringEntity(params,ENCODING));
        InputStream in = null;
        BufferedReader responseReader = null;
        StringBuffer sb = new StringBuffer();
        try {
            in = POST(request);
            if (in == null) {
                Log.e(TAG, " server no response result ");
                return null;
            }
            responseReader = new BufferedReader(new InputStreamReader(in, ENCODING));
            if (responseReader == null) {
                Log.e(TAG, " server response data is null; ");
                return null;
            }
            String s;
            while ((s = responseReader.readLine()) != null) {
                sb.append(s).append("\n");
            }
            result = sb.toString();
        } catch (SocketTimeoutException e ) {
            throw e;
        } catch (Exception e ) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null){
                    in.close();    
                }
                if (responseReader != null){
                    responseReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true only when the reply is 200 and the body has been copied; any exception returns
     * false. No timeouts are set on this client.
     */
    public synchronized boolean downloadFile(String downloadUrl, File outputFile) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(downloadUrl);
        FileOutputStream fileOutputStream = null;
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // A non-200 reply returns before outputFile is opened, so an existing file is left as
            // it was.
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            HttpEntity entity = response.getEntity();
            long length = entity.getContentLength();
            InputStream is = entity.getContent();

            try {
                Runtime.getRuntime().exec("chmod 644 /data/daoshi_demo.apk");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null content stream skips the copy yet still returns true, leaving outputFile
            // unopened.
            if (is != null) {
                fileOutputStream = new FileOutputStream(outputFile);
                byte[] buf = new byte[1024];
                int ch = -1;
                int count = 0;
                // read reports how many bytes it filled, so only buf[0..ch) is written; a short
                // final chunk of 300 bytes writes 300 bytes, not 1024.
                while ((ch = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, ch);
                    fileOutputStream.flush();
                    count += ch;
                }
            }
            // close
            if (fileOutputStream != null) {
                // Closed here so all bytes are written before true is returned; the second close
                // in finally has no further effect.
                fileOutputStream.close();
            }
            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes what a failed read or write left open; shutting the client down closes the
            // connection and the response stream.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads a GET reply as UTF-8 text whatever its status, with a 3 s connect timeout and a 5 s
     * read timeout; every exception, timeouts included, reaches the caller, and a reply without an
     * entity gives an empty string.
     */
    public synchronized String getContent(String url)  throws Exception{
        StringBuilder sb = new StringBuilder();

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        //连接超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        //读取数据超时
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpGet getMethod = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(getMethod); //发起GET请求 

            // 8192 characters of read buffer for the reader.
            final int BUFFER_SIZE = 1024 * 8;

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(entity.getContent(), "UTF-8"), BUFFER_SIZE);


                // Follows the same newline rule as httppost: each line is stored with a single
                // "\n" after it.
                for (String line = null; (line = bufferedReader.readLine()) != null;) {
                    sb.append(line + "\n");
                }
                bufferedReader.close();
            }

            return sb.toString();
        } finally {
            // A failed read leaves the stream open: shutting the client down closes it.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
