/*
 * Mutable holder for one video's fields, filled through a single all-argument constructor and
 * changed through one getter and one setter per field; nothing is validated.
 */
package tv.huan.weisp.model;

public class Video {

	// id 视频id
	private String id;
	// channel_id 视频所属频道id
	private String channel_id;
	// name 视频名称
	private String name;
	// video_source 视频源
	private String video_source;
	// video_url 视频播放地址
	private String video_url;
	// thumb 视频缩略图
	private String thumb;
	// readed 观看次数
	private int readed;
	// created_at 创建时间
	private String created_at;
	
	/**
	 * There is no no-argument constructor, so code creating a Video must supply all eight values
	 * in this order; readed is a primitive int and cannot hold null, while every String field can.
	 */
	public Video(String id, String channel_id, String name,
			String video_source, String video_url, String thumb, int readed,
			String created_at) {
		super();
		this.id = id;
		this.channel_id = channel_id;
		this.name = name;
		this.video_source = video_source;
		this.video_url = video_url;
		this.thumb = thumb;
		this.readed = readed;
		this.created_at = created_at;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setVideo_source(String video_source) {
		this.video_source = video_source;
	}

	public String getVideo_source() {
		return video_source;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}

	/**
	 * Any int is stored, negative values included.
	 */
	public void setReaded(int readed) {
		this.readed = readed;
	}

	public int getReaded() {
		return readed;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getCreated_at() {
		return created_at;
	}

}
