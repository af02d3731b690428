/*
 * A plain holder for one video of the video list answer, with fields named after the JSON keys.
 * DataService copies it into the video table: id becomes the row key, youku_url becomes video_url
 * and cover becomes thumb.
 */
package tv.huan.weisp.dao.impl.json.response;

public class VideoBean {

	// id 视频id
	private String id;
	// name 视频名称
	private String name;
	// cover 视频封面
	private String cover;
	// video_source 视频源
	private String video_source;
	// youku_id 优酷视频id
	private String youku_id;
	// youku_url 优酷播放页地址
	private String youku_url;
	// created_at 创建时间
	private String created_at;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover() {
		return cover;
	}

	public void setVideo_source(String video_source) {
		this.video_source = video_source;
	}

	public String getVideo_source() {
		return video_source;
	}

	public void setYouku_id(String youku_id) {
		this.youku_id = youku_id;
	}

	public String getYouku_id() {
		return youku_id;
	}

	public void setYouku_url(String youku_url) {
		this.youku_url = youku_url;
	}

	public String getYouku_url() {
		return youku_url;
	}

	/**
	 * created_at has no setter, so only JSON mapping fills it. DataService stores it and sorts by
	 * it as text.
	 */
	public String getCreated_at() {
		return created_at;
	}

}
