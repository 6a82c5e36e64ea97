/*
 * Shows a fixed screen from the computer_pay layout that labels the signed-in user by numeric id
 * and closes when select_other_recharge is tapped; it keeps no state and sends no requests.
 */
package com.rallerex.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.UserInfoHolder;

public class ComputerPayActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.computer_pay);
		
		findViewById(R.id.select_other_recharge).setOnClickListener(this);

		TextView userName = findViewById(R.id.user_name);
		// The numeric user id is formatted into the pay_user string; a guest has no id to show.
		UserInfoResult userInfo = UserInfoHolder.getUserInfo();
		if (userInfo != null) {
			userName.setText(getString(R.string.pay_user,userInfo.getData().getId()));
		}
	}

	@Override
	public void onClick(View v) {
		// Only select_other_recharge is registered for clicks, so this switch has one case.
		switch (v.getId()) {
		case R.id.select_other_recharge:
			finish();
			break;
		}
	}

}
