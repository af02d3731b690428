/*
 * JSON mapping fills it through its subclass, so only orderState has a setter. ChannelsManager
 * sets orderState after each load, either from a pending edit or from status.
 */
package tv.huan.weisp.adapter;

/**
 * A channel in the channel manager's grid. status is the server's word ("subscribe" when the user
 * has the channel); orderState is the subscription as edited on this screen.
 */
public class ChannelItemBean {
	private String id;
	private String name;
	private String icon;
	private String status;
	private boolean orderState;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getStatus() {
		return status;
	}

	public boolean isOrderState() {
		return orderState;
	}

	public void setOrderState(boolean orderState) {
		this.orderState = orderState;
	}
}
