/*
 * Shows a new-version dialog built from a Umeng UpdateResponse: the layout update_view gets the
 * version text and two buttons. Either button dismisses the dialog, and the download button first
 * starts the Umeng download for that response.
 */
package tv.huan.weisp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

public class UpdateApplication {
	private Button downloadBtn;
	private Button cancelBtn;
	private AlertDialog updateDialog;
	private UpdateResponse updateInfo;
	private TextView contentTX;
	private Context context;

	public void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		this.context = context;
		this.updateInfo = updateInfo;
		//new dialog
		updateDialog = new AlertDialog.Builder(context).create();
		updateDialog.show();
		//设置显示面板
		Window window = updateDialog.getWindow();
		// Set on the window after show(), since the AlertDialog installs its own layout when first
		// shown.
		window.setContentView(R.layout.update_view);
		
		contentTX = (TextView) window.findViewById(R.id.updateview_content);
		contentTX.setText("新版本" + updateInfo.version);

		downloadBtn = (Button) window.findViewById(R.id.updateview_download);
		downloadBtn.setOnClickListener(new UpdateOnClickListener());
		cancelBtn = (Button) window.findViewById(R.id.updateview_cancel);
		cancelBtn.setOnClickListener(new UpdateOnClickListener());
	}

	private class UpdateOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves both buttons, told apart by view id; the fields hold the
			// last dialog shown, as each call replaces them.
			if(v.getId() == downloadBtn.getId()){
				UmengUpdateAgent.startDownload(context, updateInfo);
			}else if(v.getId() == cancelBtn.getId()) {
				// do nothing
			}
			updateDialog.dismiss();
		}
	}
}
