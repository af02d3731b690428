/*
 * The no-argument constructor gives Gson an instance whose fields start as empty strings and are
 * then overwritten.
 */
package tv.huan.weisp.dao.impl.json.response;

import tv.huan.weisp.model.Channel;

/**
 * One channel of the get_user_channels answer; Gson fills the Channel fields by their names.
 */
public class CategoryBean extends Channel {

	public CategoryBean() {
		super("", "", "", "", "", "");
	}
}
