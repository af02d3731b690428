package tv.huan.weisp.dao.impl.json.response;

import tv.huan.weisp.adapter.ChannelItemBean;

/**
 * One channel of the get_channels answer; Gson fills the ChannelItemBean fields by their names.
 */
public class ChannelsByUserBean extends ChannelItemBean {
}
