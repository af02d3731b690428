/*
 * Lets the user browse channels by tag and change which ones they subscribe to. GetTags loads the
 * tag list and then starts GetChannels for the first tag; choosing a tag runs GetChannels again.
 * In edit mode a click flips a channel's orderState and records any difference from the server's
 * status in changes. GetChannels applies those entries again when it reloads, so edits survive a
 * change of tag. UpdateChannels sends the entries in changes. When it succeeds, it clears them,
 * leaves edit mode and reloads curTag. The click listeners and the tasks' result handlers all
 * share isEdit, curTag, channelList and channelAdapter.
 */
package tv.huan.weisp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.huan.weisp.adapter.ChannelItemBean;
import tv.huan.weisp.adapter.ChannelListAdapter;
import tv.huan.weisp.adapter.TextArrayAdapter;
import tv.huan.weisp.dao.impl.MicroChannelByTag;
import tv.huan.weisp.dao.impl.MicroTagsInfoImpl;
import tv.huan.weisp.dao.impl.MicroUpdateChannelsByUser;
import tv.huan.weisp.dao.impl.json.response.ChannelsByUserBean;

/**
 * Channel management: the tags on the left and the chosen tag's channels in the grid. Outside
 * edit mode a channel is played in MediaPlayerActivity; in edit mode choosing a channel orders or
 * unorders it, and the manager button saves the changes for the user.
 */
public class ChannelsManager extends Activity {
	public static final String TAG = ChannelsManager.class.getSimpleName();
	/**
	 * ChannelListAdapter types: 0 shows the subscribe badge, any other the ordered/unordered badge.
	 */
	private static final int ORDER_SELECTOR = 0;
	private static final int EDIT_SELECTOR = 1;

	private Context context;
	private SettingBean settingBean;
	private LayoutInflater mInflater;
	private Button managerBtn;
	private GridView tagGridView;
	private GridView channelGridView;
	private View loadingBar;
	/**
	 * Starts from the "isEdit" intent extra, which defaults to false. The manager button turns it
	 * on and a successful save turns it off.
	 */
	private boolean isEdit;
	/**
	 * Null until GetTags succeeds. The tag grid gets its adapter only after this is set, so tag
	 * click positions always index a loaded list.
	 */
	private List<String> tags;
	/**
	 * The tag whose channels were last requested. It is set before the request is sent, so it
	 * holds that tag even when the load fails. UpdateChannels reloads it after saving.
	 */
	private String curTag;
	/**
	 * The list that channelAdapter shows. Changing an item's orderState and notifying the adapter
	 * redraws that cell.
	 */
	private List<ChannelItemBean> channelList;
	private ChannelListAdapter channelAdapter;
	/**
	 * Channel id to the subscription chosen here and not yet saved.
	 */
	private HashMap<String, Boolean> changes = new HashMap<String, Boolean>();
	/**
	 * Kept in a field so the dialog's own buttons can dismiss it. Each Back press with unsaved
	 * changes builds a new dialog.
	 */
	AlertDialog giveupDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.channel_custom_center);
		context = this;
		settingBean = new SettingBean(context);
		mInflater = getLayoutInflater();
		isEdit = getIntent().getBooleanExtra("isEdit", false);

		((TextView) findViewById(R.id.channel_title)).setText(R.string.channel_title_v);
		managerBtn = (Button) findViewById(R.id.channel_manager_btn);
		tagGridView = (GridView) findViewById(R.id.channel_tag_girdview);
		channelGridView = (GridView) findViewById(R.id.channel_set);
		loadingBar = findViewById(R.id.channel_item_loading_bar);
		// No adapter exists yet, so only the button text changes here. GetChannels later builds
		// the adapter with the selector that matches isEdit.
		showEditState();

		managerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press enters edit mode; in edit mode it saves.
				if (isEdit) {
					// The changes stay in place until the server answers success. After a failed
					// save, edit mode stays on and the user can try again.
					new UpdateChannels().execute();
				} else {
					isEdit = true;
					showEditState();
				}
			}
		});
		tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new GetChannels().execute(tags.get(position));
			}
		});
		channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes channelList, the same list the adapter draws, so it matches the
				// clicked cell.
				ChannelItemBean channel = channelList.get(position);
				if (isEdit) {
					// Example: a channel with status "subscribe" is clicked once. orderState
					// becomes false, which differs from true, so false is recorded. A second click
					// makes it true again and the entry is removed. changes therefore holds only
					// real differences, and the Back check and the save request depend on that.
					channel.setOrderState(!channel.isOrderState());
					// Toggling back to the saved state leaves nothing to save.
					if (channel.isOrderState() == "subscribe".equals(channel.getStatus())) {
						changes.remove(channel.getId());
					} else {
						changes.put(channel.getId(), channel.isOrderState());
					}
					channelAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(context, MediaPlayerActivity.class);
					intent.putExtra("category_id", channel.getId());
					intent.putExtra("channelName", channel.getName());
					startActivity(intent);
				}
			}
		});
		// Starts the load chain: the tags first, then the first tag's channels.
		new GetTags().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back with unsaved changes asks whether to give them up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An empty map lets Back close the screen as usual. The map is empty when nothing was
		// edited, or after a successful save clears it.
		if (keyCode == KeyEvent.KEYCODE_BACK && !changes.isEmpty()) {
			showGiveupDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showEditState() {
		// Confirm text in edit mode, the channel title text otherwise.
		managerBtn.setText(isEdit ? R.string.value_confirm : R.string.channel_title_v);
		// Null until the first channel list arrives.
		if (channelAdapter != null) {
			channelAdapter.setSelector(isEdit ? EDIT_SELECTOR : ORDER_SELECTOR);
			channelAdapter.notifyDataSetChanged();
		}
	}

	private void showGiveupDialog() {
		giveupDialog = new AlertDialog.Builder(context).create();
		// The content is set after show(), because AlertDialog builds its own content when shown.
		giveupDialog.show();
		Window window = giveupDialog.getWindow();
		window.setContentView(R.layout.channel_giveup_toast);
		window.findViewById(R.id.channel_giveup_manager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveupDialog.dismiss();
				// Leaving this way drops the unsaved changes without sending anything.
				finish();
			}
		});
		window.findViewById(R.id.channel_giveup_cancel_manager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveupDialog.dismiss();
			}
		});
	}

	class GetTags extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected void onPreExecute() {
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			try {
				return new MicroTagsInfoImpl().getTags();
			} catch (Exception e) {
				Log.e(TAG, "getTags failed", e);
				// null is the failure signal that onPostExecute checks.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<String> result) {
			loadingBar.setVisibility(View.GONE);
			// On failure tags is left as it was, no channels are requested and only the toast
			// shows.
			if (result == null) {
				Toast.makeText(context, R.string.channel_tag_loaded_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			tags = result;
			// categoryIndex -1 marks the first tag, whose channels load first.
			tagGridView.setAdapter(new TextArrayAdapter(context, R.layout.channel_textview_item, tags, 0, -1));
			new GetChannels().execute(tags.get(0));
		}
	}

	class GetChannels extends AsyncTask<String, Void, List<ChannelsByUserBean>> {

		@Override
		protected void onPreExecute() {
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ChannelsByUserBean> doInBackground(String... params) {
			curTag = params[0];
			try {
				return new MicroChannelByTag().getChannelsByUser(settingBean.getUserID(), curTag);
			} catch (Exception e) {
				Log.e(TAG, "getChannelsByUser failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ChannelsByUserBean> result) {
			loadingBar.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(context, R.string.channel_list_loaded_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			channelList = new ArrayList<ChannelItemBean>(result);
			for (ChannelItemBean channel : channelList) {
				// A pending edit wins over the server's status, so choices made before switching
				// tags show again. Without one, the state is true only when status is exactly
				// "subscribe".
				Boolean changed = changes.get(channel.getId());
				channel.setOrderState(changed != null ? changed : "subscribe".equals(channel.getStatus()));
			}
			// The adapter is rebuilt on every load, with the selector that matches isEdit when the
			// result arrives.
			channelAdapter = new ChannelListAdapter(context, channelList, mInflater,
					isEdit ? EDIT_SELECTOR : ORDER_SELECTOR);
			channelGridView.setAdapter(channelAdapter);
		}
	}

	/**
	 * Sends the ordered and unordered channel ids as comma separated lists.
	 */
	class UpdateChannels extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Each id gets a leading comma unless its buffer is still empty. Example: changes
			// {a=true, b=false, c=true} gives subscribe "a,c" or "c,a", in HashMap order, and
			// unsubscribe "b".
			StringBuffer subscribe = new StringBuffer();
			StringBuffer unsubscribe = new StringBuffer();
			for (Map.Entry<String, Boolean> entry : changes.entrySet()) {
				StringBuffer ids = entry.getValue() ? subscribe : unsubscribe;
				ids.append(ids.length() == 0 ? "" : ",").append(entry.getKey());
			}
			// Both keys are always sent. A side with no ids is sent as an empty string.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", settingBean.getUserID());
			map.put("subscribe", subscribe.toString());
			map.put("unsubscribe", unsubscribe.toString());
			try {
				return new MicroUpdateChannelsByUser().updateChannelsByUser(settingBean.getUserID(), map);
			} catch (Exception e) {
				Log.e(TAG, "updateChannelsByUser failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String status) {
			// Only the exact answer "success" counts as saved. A null from a failed request, or
			// any other text, shows the error toast and keeps changes for another try.
			if (!"success".equals(status)) {
				Toast.makeText(context, R.string.main_without_no_data, Toast.LENGTH_SHORT).show();
				return;
			}
			// Cleared before the reload, so GetChannels takes every channel's state from the
			// server's status again.
			changes.clear();
			// Tells the calling activity that subscriptions changed. The result reaches it when
			// this screen finishes.
			setResult(RESULT_OK);
			Toast toast = new Toast(context);
			toast.setView(mInflater.inflate(R.layout.channel_update_toast, null));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			isEdit = false;
			showEditState();
			// The channels of the tag shown are read again, with their saved subscription.
			new GetChannels().execute(curTag);
		}
	}
}
