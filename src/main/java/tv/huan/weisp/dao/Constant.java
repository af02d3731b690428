/*
 * Shared constants for the API classes; the base address comes from the weisp.api system property,
 * or else from a built-in default.
 */
package tv.huan.weisp.dao;

public class Constant {
    
    public static final String DEFAULT_URL = System.getProperty("weisp.api", "http://api.video.example/vapi/");
    
    public static final int GET_CHANNELLIST = 300;
    
    public static final int GET_VIDEOS = 301;
    
    public static final int PLAY_VIDEOS = 302;
    
    public static String MY_USER_AGENT = "microvideo/1.0 (Android 4.0; device_id 12345678)";
}
