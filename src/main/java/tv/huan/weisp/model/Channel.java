/*
 * Channel data set once in the constructor and only read afterwards; icon has no getter here.
 * CategoryBean passes empty strings so that JSON mapping can fill the fields later. DataService
 * returns these objects as the user's channels.
 */
package tv.huan.weisp.model;

public class Channel {

	// id 频道id
	private String id;
	// name 频道名称
	private String name;
	// icon 频道图标
	private String icon;
	// style 频道样式，"focus" 显示在首页大图
	private String style;
	// playing_name 正在播放的视频名称
	private String playing_name;
	// playing_thumb 正在播放的视频缩略图
	private String playing_thumb;

	public Channel(String id, String name, String icon, String style,
			String playing_name, String playing_thumb) {
		super();
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.style = style;
		this.playing_name = playing_name;
		this.playing_thumb = playing_thumb;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStyle() {
		return style;
	}

	public String getPlaying_name() {
		return playing_name;
	}

	public String getPlaying_thumb() {
		return playing_thumb;
	}

}
