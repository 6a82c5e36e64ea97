package com.xiuba.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.util.ImageLoader;

/**
 * A user's card over the screen: picture, nickname and id; a tap opens the user's zone, a touch
 * outside closes it.
 */
public class UserInfoPopup extends Dialog {

	public UserInfoPopup(Context context) {
		super(context);
		setContentView(R.layout.layout_user_info_popup);
		setCanceledOnTouchOutside(true);
	}

	public void show(final RankSpendResult.Data user) {
		setTitle(user.getNickName());
		((TextView) findViewById(R.id.user_info_nick)).setText(user.getNickName());
		((TextView) findViewById(R.id.user_info_id)).setText("ID:" + user.getId());
		ImageLoader.loadImage((ImageView) findViewById(R.id.user_info_pic), user.getPicUrl(), 0, 0, R.drawable.default_user_bg);
		// the zone is the app's screen, known by its class name
		findViewById(R.id.user_info_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				getContext().startActivity(new Intent().setClassName(getContext(), "com.rallerex.activity.activity.OtherUserZoneActivity")
						.putExtra("other_user_id", user.getId()));
			}
		});
		show();
	}
}
