/*
 * Lets the user edit their nickname and reports the upload's outcome with a toast. The constructor
 * registers for the upload success and fail events. show() builds the content only when star info
 * is loaded. The confirm button checks the name, stores it on the cached user info, starts the
 * upload and closes the window while keeping the registration, so onDataChanged can show the
 * result toast and unregister.
 */
package com.rallerex.activity.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.StarInfoResult;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.dialog.ConfirmDialog;

public final class ModifyNicknameDialog extends ConfirmDialog implements DataChangeListener {

	public ModifyNicknameDialog(final Context context) {
		super(context);
		// A failure to register is only printed. The dialog is still built, but it then never
		// hears the upload result.
		try {
			DataCenter.getInstance().register(DataEvent.UPLOAD_USER_INFO_SUCCESS, this);
			DataCenter.getInstance().register(DataEvent.UPLOAD_USER_INFO_FAIL, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back and cancel unregister at once; confirm closes the window only, and the dialog
	 * unregisters once the upload's answer came (onDataChanged).
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		DataCenter.getInstance().unregister(this);
	}

	@Override
	public void onDataChanged(DataEvent dataEvent, Object arg1) {
		if (dataEvent.equals(DataEvent.UPLOAD_USER_INFO_SUCCESS)) {
			ToastUtils.show(R.string.modify_nick_name_success,Toast.LENGTH_SHORT);
		} else if (dataEvent.equals(DataEvent.UPLOAD_USER_INFO_FAIL)) {
			ToastUtils.show(R.string.modify_nick_name_fail,Toast.LENGTH_SHORT);
		}
		// Unregisters after whichever of the two events arrives first, so one upload gives one
		// toast.
		DataCenter.getInstance().unregister(this);
	}

	/**
	 * Shows the dialog only once star info is loaded. Otherwise it only shows a toast, and the
	 * dialog stays hidden and unregisters.
	 */
	@Override
	public void show() {
		final Context c = getContext();
		final StarInfoResult infoResultBean = MarqueeSettings.getStarInfo();
		if (null != infoResultBean) {
			setTitleRes(R.string.setting_nickname_confirm);
			setupButtons();
			View contentView = View.inflate(c, R.layout.layout_setting_nickname, null);

			TextView originNicknameTextView = (TextView) contentView.findViewById(R.id.id_origin_nickname);
			// The label shows the cached user's current nickname, while the edit box is prefilled
			// with the room's nickFormat, not that nickname.
			String originStr = c.getString(R.string.origin_nickname, UserInfoHolder.getUserInfo().getData().getNickName());
			originNicknameTextView.setText(originStr);

			String nickFormat = infoResultBean.getData().getRoom().getNickFormat();
			final EditText newNicknameEditText = (EditText) contentView.findViewById(R.id.id_new_nickname_edittext);
			newNicknameEditText.setText(nickFormat);

			this.setContentLayout(contentView);

			this.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					KeyboardUtils.hideSoftInput(newNicknameEditText);
					String newNickname = newNicknameEditText.getText().toString();
					// When checkNickName rejects the name, nothing is stored or uploaded, and the
					// dialog stays open for another try.
					if (LoginManager.checkNickName(newNickname, true)) {
						// The cached nickname changes before the upload answers; the fail event
						// only shows a toast.
						UserInfoHolder.getUserInfo().getData().setNickName(newNickname);
						ActivityRefresher.uploadUserInfo(UserInfoHolder.getUserInfo(), 0);
						// Calls ConfirmDialog's dismiss, skipping this class's override, so the
						// listener stays registered long enough to get the upload result.
						ModifyNicknameDialog.super.dismiss();
					}
				}
			});

			// Hides the keyboard on every close path, including back and cancel, which never run
			// the positive listener.
			this.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					KeyboardUtils.hideSoftInput(newNicknameEditText);
				}
			});

			super.show();
		} else {
			ToastUtils.show(c.getString(R.string.requesting_star_info),Toast.LENGTH_SHORT);
			DataCenter.getInstance().unregister(this);
		}
	}

}
