package com.xiuba.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.xiuba.lib.R;

/**
 * Shown when no gift has been sent yet.
 */
public class SendGiftEmptyView extends TextView {

	public SendGiftEmptyView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setText(R.string.send_gift_log_empty);
	}
}
