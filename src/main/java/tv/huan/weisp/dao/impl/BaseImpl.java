/*
 * Base for the API call classes: each subclass builds a request URL and sends it through
 * sendRequest, which posts through this instance's own HttpConn.
 */
package tv.huan.weisp.dao.impl;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import tv.huan.weisp.net.HttpConn;

public class BaseImpl {

    public static final String TAG = BaseImpl.class.getSimpleName();

    private HttpConn httpConn = new HttpConn();

    /**
     * A SocketTimeoutException is rethrown unchanged; any other failure is printed and gives null,
     * never an empty buffer.
     */
    protected StringBuffer sendRequest(String url, HashMap<String, String> params) throws SocketTimeoutException{
        String respone = null;
        StringBuffer sb = null;
        try {
            respone = httpConn.httppost(url, params);
            sb = new StringBuffer();
            sb.append(respone);
        } catch (SocketTimeoutException e) {
            throw e;
        } catch(Exception e ) { 
            e.printStackTrace();
        }
        return sb;
    }
}
