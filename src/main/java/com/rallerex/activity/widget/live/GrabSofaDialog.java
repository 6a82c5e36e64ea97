/*
 * Shows a dialog where the user raises a sofa bid in steps of 100. On confirm it passes the sofa
 * id and the final price to the listener given at construction, then closes. The price label is
 * redrawn from basePrice after every step. The dialog also closes on cancel or on a touch outside.
 */
package com.rallerex.activity.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.widget.dialog.BaseDialog;

/**
 * 抢沙发对话框
 */
public final class GrabSofaDialog extends BaseDialog {

	/**
	 * 抢沙发回调接口
	 */
	public interface OnGrabSofaListener {

		void grabSofa(int sofaId, long price);
	}

	// 当前抢沙发价格
	private long basePrice = 0;

	// 沙发id
	private int sofaId;

	// 抢沙发监听
	private OnGrabSofaListener listener;

	public GrabSofaDialog(Context context, int sofaId, long basePrice, OnGrabSofaListener listener) {

		super(context, R.layout.layout_grab_sofa_dialog);

		// The listener is required because the confirm branch calls it without a null check.
		if (listener == null) { throw new IllegalArgumentException("OnGrabSofaRequestListener must not be null!"); }
		this.basePrice = basePrice;
		this.sofaId = sofaId;
		this.listener = listener;

		// 初始化对话框
		TextView tv = (TextView) findViewById(R.id.id_grab_sofa_coin_count);
		tv.setText(context.getString(R.string.sofa_base_price, basePrice));
		findViewById(R.id.id_grab_sofa_add_btn).setOnClickListener(clickListener);
		findViewById(R.id.id_grab_confirm_btn).setOnClickListener(clickListener);
		findViewById(R.id.id_grab_cancel_btn).setOnClickListener(clickListener);
		setCanceledOnTouchOutside(true);
	}

	// 按钮监听
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.id_grab_sofa_add_btn:
				// Each press adds 100, so a base of 500 becomes 600 after one press and 700 after
				// two; nothing here caps the price.
				basePrice += 100;
				TextView tv = (TextView) findViewById(R.id.id_grab_sofa_coin_count);
				tv.setText(getContext().getString(R.string.sofa_base_price, basePrice));
				break;
			case R.id.id_grab_confirm_btn:
				// The listener receives the price as raised so far, not the price the dialog
				// opened with.
				listener.grabSofa(sofaId, basePrice);
				// 确认后继续执行关闭对话框
			case R.id.id_grab_cancel_btn:
				dismiss();
				break;
			}
		}
	};
}
