package com.rallerex.activity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareChannel;
import com.rallerex.activity.share.ShareHandlerFactory;
import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.platform.ShareCallback;
import com.rallerex.activity.share.platform.ShareResult;
import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.ZoneIntentData;

/**
 * The live room: the live-room issue writes it. Until then it only keeps the star among the
 * rooms opened lately.
 */
public class LiveActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZoneIntentData star = new ZoneIntentData(getIntent());
		MyRecentlyStarListView.record(star.getStarId(), star.getStarName(), star.getPicUrl());
	}

	// ---- Sharing (issue 19): the share item asks for a channel, then shares the room through it ----
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.live_share_action, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_share_room) {
			return super.onOptionsItemSelected(item);
		}
		new AlertDialog.Builder(this).setTitle(R.string.share_title).setItems(R.array.share_channels,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareRoom(ShareChannel.values()[which + 1]);
					}
				}).show();
		return true;
	}

	/** Shares the star's room (name, picture, link) through the channel; the outcome shows as a toast. */
	public void shareRoom(ShareChannel channel) {
		ZoneIntentData star = new ZoneIntentData(getIntent());
		String pic = star.getPicUrl() == null || star.getPicUrl().startsWith("http") ? star.getPicUrl()
				: ApiConfig.getBaseUrl() + star.getPicUrl();
		String link = "http://www.livehome.example/" + star.getStarId();
		ShareInfo info = new ShareInfo();
		info.setUserName(star.getStarName());
		info.setImageUrl(pic);
		info.setThumbUrl(pic);
		info.setTargetUrl(link);
		info.setMessage(getString(R.string.share_content_message_txt, star.getStarName()) + " " + link);
		ShareHandlerFactory.createLauncher(channel, this).launch(channel, info, new ShareCallback() {
			@Override
			public void onResult(ShareResult result) {
				ToastUtils.show(result.getMessage(), Toast.LENGTH_SHORT);
			}
		});
	}
}
