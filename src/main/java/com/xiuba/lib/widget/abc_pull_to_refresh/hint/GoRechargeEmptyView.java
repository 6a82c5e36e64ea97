/*
 * Lays out a message over a button in a centred vertical column; a tap on the button opens the
 * recharge screen through RechargeLauncher.
 */
package com.xiuba.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.util.RechargeLauncher;

/**
 * Shown when there are no recharges yet: says so and offers the recharge screen.
 */
public class GoRechargeEmptyView extends LinearLayout {

	public GoRechargeEmptyView(final Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText(R.string.recharge_empty);
		addView(text);
		Button button = new Button(context);
		button.setText(R.string.recharge_now);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the view's own context; launch adds a new-task flag when that is not an
				// activity, and does nothing when the pay screen's class cannot be loaded.
				RechargeLauncher.launch(context);
			}
		});
		addView(button);
	}
}
