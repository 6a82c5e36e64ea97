package com.rallerex.activity.widget;

import android.content.Context;
import android.view.View;

import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.widget.dialog.ConfirmDialog;

/**
 * Asks to confirm buying a mount; confirming closes it and hands the mount to the listener.
 */
public class MountBuyDialog extends ConfirmDialog {

	/** Told which mount the user confirmed. */
	public interface BuyListener {
		void onBuy(Object item);
	}

	public MountBuyDialog(Context context, final MountListResult.MountItem item, final BuyListener listener) {
		super(context);
		setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onBuy(item);
			}
		});
	}
}
