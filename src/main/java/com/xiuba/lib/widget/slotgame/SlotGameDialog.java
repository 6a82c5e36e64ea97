/*
 * Shows the spin price and, on a tap, first checks the local coin balance; with enough coins it
 * posts a spin to the server, then fills the reels and win text from the answer and updates the
 * user's stored finance. Gson fills SpinResult.Data from the answer's fields reels, win and
 * coin_count.
 */
package com.xiuba.lib.widget.slotgame;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xiuba.lib.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.dialog.BaseDialog;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;

/**
 * The slot machine: each spin costs coins; the server draws the three reels and pays the win.
 */
public final class SlotGameDialog extends BaseDialog {
	/**
	 * Price of one spin: shown in the price text, sent as the "coin" parameter and added to the
	 * spend total.
	 */
	public static final long SPIN_COINS = 100;

	/** A spin: the symbols drawn (indices of slot_symbols), the coins won and the balance after. */
	public static class SpinResult extends BaseResult {
		private Data data;

		public Data getData() {
			return data;
		}

		public static class Data {
			private int[] reels;
			private long win;
			private long coin_count;
		}
	}

	public SlotGameDialog(Context context) {
		super(context, R.layout.layout_slot_game);
		((TextView) findViewById(R.id.id_slot_result)).setText(context.getString(R.string.slot_spin_price, SPIN_COINS));
		findViewById(R.id.id_slot_spin_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spin();
			}
		});
	}

	private void spin() {
		// Without enough coins no request goes out; the user is sent to recharge instead.
		if (!UserInfoHolder.hasEnoughCoin(SPIN_COINS)) {
			ToastUtils.show(R.string.money_not_enough, Toast.LENGTH_SHORT);
			RechargeLauncher.launch(getContext());
			return;
		}
		new PostRequest<SpinResult>(SpinResult.class, ApiConfig.getBaseUrl(), "live/slot_game")
				.appendPath(UserInfoHolder.getAccessToken()).addParam("coin", SPIN_COINS)
				.execute(new ResultCallback<SpinResult>() {
					@Override
					public void onSuccess(SpinResult result) {
						// reels holds three indices into the slot_symbols array, shown joined by "
						// | ".
						SpinResult.Data spin = result.getData();
						String[] symbols = getContext().getResources().getStringArray(R.array.slot_symbols);
						((TextView) findViewById(R.id.id_slot_reels)).setText(symbols[spin.reels[0]] + " | "
								+ symbols[spin.reels[1]] + " | " + symbols[spin.reels[2]]);
						((TextView) findViewById(R.id.id_slot_result)).setText(spin.win > 0
								? getContext().getString(R.string.slot_win, spin.win) : getContext().getString(R.string.slot_no_win));
						Finance finance = UserInfoHolder.getUserInfo().getData().getFinance();
						// The balance takes the server's figure instead of subtracting locally,
						// while the spend total grows by the price.
						finance.setCoinCount(spin.coin_count);
						finance.setCoinSpendTotal(finance.getCoinSpendTotal() + SPIN_COINS, true);
					}

					@Override
					public void onFailure(SpinResult result) {
						// Code 30412 shows the not-enough-money text; any other failure, including
						// an unreachable server whose result has code 0, shows the generic one.
						ToastUtils.show(result.getCode() == 30412 ? R.string.money_not_enough : R.string.job_failed, Toast.LENGTH_SHORT);
					}
				});
	}
}
