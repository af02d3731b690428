/*
 * Binds channel items to grid cells that show an icon, a name and a status badge, and reuses cells
 * through a holder kept in the view tag. Icons load through BitmapManager, with a placeholder
 * bitmap converted once from a drawable. Items with no icon URL get that placeholder directly. The
 * type field selects the badge mode. When type equals OrderSelector, only subscribed items show a
 * badge; otherwise every item shows either the ordered or the unordered image.
 */
package tv.huan.weisp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.huan.weisp.R;
import tv.huan.weisp.tools.Tools;
import tv.huan.weisp.utils.BitmapManager;

public class ChannelListAdapter extends ArrayAdapter<ChannelItemBean> {
	public static final String TAG = ChannelListAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Resources resources;
	
	private Drawable defaultPic;
	/**
	 * Converted once in the constructor and reused as the placeholder for every row.
	 */
	private Bitmap defaultbmp;
	private BitmapManager  bm;
	private int type = 0;  //等于OrderSelector时显示订阅状态，否则显示订购状态
    /**
     * Zero, which is also type's default value, so subscription mode applies unless another type
     * is passed.
     */
    private static int  OrderSelector = 0;
	
	public ChannelListAdapter(Context context,
			List<ChannelItemBean> channelList, LayoutInflater inflater, int type) {
		// The resource id 0 goes to ArrayAdapter because getView below inflates its own item
		// layout.
		super(context, 0, channelList);
		this.inflater = inflater;
		this.resources = context.getResources();
		this.type = type;
		defaultPic = resources.getDrawable(R.drawable.short_default_pic);
		defaultbmp = Tools.drawableToBitmap(defaultPic);
		bm = new BitmapManager();
	}
	
	
	static class ViewCache{
		
		private View baseView;
		private ImageView itemIcon;
		private LinearLayout linearlayout;
		private TextView textView;
		private ImageView itemStatus;
		
		public View getBaseView() {
			return baseView;
		}
		public void setBaseView(View baseView) {
			this.baseView = baseView;
		}
		public ImageView getItemIcon() {
			return itemIcon;
		}
		public void setItemIcon(ImageView itemIcon) {
			this.itemIcon = itemIcon;
		}
		public LinearLayout getLinearlayout() {
			return linearlayout;
		}
		public void setLinearlayout(LinearLayout linearlayout) {
			this.linearlayout = linearlayout;
		}
		public TextView getTextView() {
			return textView;
		}
		public void setTextView(TextView textView) {
			this.textView = textView;
		}
		
		public ImageView getItemStatus() {
			return itemStatus;
		}

		public void setItemStatus(ImageView itemStatus) {
			this.itemStatus = itemStatus;
		}
	}
	

	/**
	 * The new mode shows only as rows are next bound through getView.
	 */
	public void setSelector(int type){
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewCache viewCache ;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.channel_order_girdview_item, null);
			viewCache = new ViewCache();
			viewCache.itemIcon = (ImageView)convertView.findViewById(R.id.channel_item_icon);
			viewCache.linearlayout = (LinearLayout)convertView.findViewById(R.id.channel_item_title_bg);
			viewCache.textView = (TextView)convertView.findViewById(R.id.channel_item_title);
			viewCache.itemStatus  = (ImageView)convertView.findViewById(R.id.channel_item_status);
			convertView.setTag(viewCache);
		}else{
			viewCache = (ViewCache)convertView.getTag();
		}
		
		
		ChannelItemBean channel = getItem(position);
		String iconUrl = channel.getIcon();
		// A null or empty URL sets the placeholder without going through BitmapManager.
		if(iconUrl != null && iconUrl.length() != 0){
			bm.loadBitmap(iconUrl, viewCache.itemIcon, defaultbmp,false,false);
		}else{
			viewCache.itemIcon.setImageBitmap(defaultbmp);
		}
		
		
		
		viewCache.textView.setText(channel.getName());
		
		
		// Every branch sets the badge's visibility, so a recycled cell never keeps the previous
		// row's badge state.
		if(type == OrderSelector ){
			// Only the exact status string "subscribe" counts as subscribed.
			if("subscribe".equals(channel.getStatus())){
				viewCache.itemStatus.setImageResource(R.drawable.channel_item_subscribe);
				viewCache.itemStatus.setVisibility(View.VISIBLE);
			}else{
				viewCache.itemStatus.setVisibility(View.GONE);
			}
		}else{
			// In order mode the badge is always visible, and isOrderState picks which image it
			// shows.
			viewCache.itemStatus.setVisibility(View.VISIBLE);
			if(channel.isOrderState()){
				viewCache.itemStatus.setImageResource(R.drawable.channel_item_ordered);
			}else{
				viewCache.itemStatus.setImageResource(R.drawable.channel_item_unorder);
			}
		}
		
		return convertView;
	}

}
