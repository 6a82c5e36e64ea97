/*
 * Shows the family cover picture and notice from the cached my_family entry and lets a leader
 * change them. Each onResume reloads the cache and redraws. It also hides both setting rows unless
 * the logged-in user has the leader id or appears in the leaders list. A chosen cover image
 * reaches onSuccess from PhotoAttacher and is uploaded on a background thread, which posts the
 * picture URL or a failure to a Handler created on the main thread. On success the Handler calls
 * family/edit_pic, and a success there writes the URL into the cache and redraws the cover.
 * Editing the notice opens another screen with the family id.
 */
package com.rallerex.activity.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.PhotoAttacher;
import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.FamilyMemberData;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.http.HttpUploader;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.util.StringUtil;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class FamilySettingsActivity extends BaseSlideClosableActivity
		implements View.OnClickListener, PhotoAttacher.PhotoSelectListener {
	private static final String PHOTO_DISPLAY_NAME = "family_pic_beauty";
	/**
	 * Message codes shared by the upload thread and mMessageHandler; the thread sends exactly one
	 * of them per upload.
	 */
	private static final int MSG_UPLOAD_PIC_SUCCESS = 1;
	private static final int MSG_UPLOAD_PIC_FAILURE = 2;

	private ImageView mFamilyCoverImageView;
	private TextView mFamilyNoticeTextView;
	private View mFamilyCoverLayout, mFamilyNoticeLayout;
	private FamilyInfoResult mFamilyInfo;
	private PhotoAttacher mTakePhotoAttacher;

	/**
	 * Drops any message once the activity is no longer alive, so a late upload result neither
	 * sends the edit request nor toasts.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ActivityStack.getInstance().isAlive(FamilySettingsActivity.this)) {
				return;
			}
			if (msg.what == MSG_UPLOAD_PIC_SUCCESS) {
				// msg.obj holds the pic_url value the upload thread read from the response's data
				// object.
				final String picUrl = (String) msg.obj;
				requestEditFamilyPic(picUrl);
			} else if (msg.what == MSG_UPLOAD_PIC_FAILURE) {
				ToastUtils.dismissProgress();
				ToastUtils.show(getString(R.string.upload_pic_failed), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to the attacher without calling super.
		mTakePhotoAttacher.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Throws when the cache holds no family, because every update and role method dereferences
	 * mFamilyInfo.
	 */
	private void getCacheData() {
		mFamilyInfo = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
		if (mFamilyInfo == null) {
			throw new IllegalArgumentException("family cache info cannot be null!");
		}
	}

	/**
	 * True only for a logged-in user whose id equals the family's leader id; the login check runs
	 * before getUserInfo is read.
	 */
	private boolean isBigLeader() {
		long createId = mFamilyInfo.getData().getLeaderId();
		return LoginManager.isLoggedIn()
				&& UserInfoHolder.getUserInfo().getData().getId() == createId;
	}

	/**
	 * Linear scan of the leaders list. It is false when logged out or when the list is null, so
	 * either role check alone can grant the rows in updateValidItem.
	 */
	private boolean isLeader() {
		List<FamilyMemberData> familyLeaders = mFamilyInfo.getData()
				.getLeaders();
		if (!LoginManager.isLoggedIn() || familyLeaders == null) {
			return false;
		}

		boolean isLeader = false;
		long currentUserId = UserInfoHolder.getUserInfo().getData().getId();
		for (FamilyMemberData leader : familyLeaders) {
			if (leader.getId() == currentUserId) {
				isLeader = true;
				break;
			}
		}

		return isLeader;
	}

	/**
	 * Does nothing without an access token; otherwise saves the uploaded URL as the family picture
	 * via family/edit_pic/{sid}.
	 */
	private void requestEditFamilyPic(final String picUrl) {
		String sid = UserInfoHolder.getAccessToken();
		if (StringUtil.isEmpty(sid)) {
			return;
		}

		new RequestBuilder<BaseResult>(BaseResult.class,
				ApiConfig.getBaseUrl(), "family/edit_pic")
				.appendPath(sid).addParam("family_pic", picUrl)
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult result) {
						ToastUtils.dismissProgress();
						// After the server accepts the change, the cached family is updated and
						// stored again, so the next onResume reads the new picture instead of the
						// old one.
						mFamilyInfo.getData().setFamilyPic(picUrl);
						CacheUtils.getInstance()
								.put("my_family", mFamilyInfo);
						updateFamilyCover();
						ToastUtils.show(R.string.upload_pic_success,
									Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.dismissProgress();
						ToastUtils.show(
									getString(R.string.upload_pic_failed),
									Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_setting_family_cover:
			mTakePhotoAttacher.pickPhoto();
			break;

		case R.id.layout_setting_family_notice:
			Intent noticeSettingIntent = new Intent(this,
					FamilyNoticeSettingActivity.class);
			noticeSettingIntent.putExtra("family_id", mFamilyInfo.getData().getId());
			startActivity(noticeSettingIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_settings);
		// Created in onCreate, so pickPhoto and onActivityResult always find the attacher.
		mTakePhotoAttacher = new PhotoAttacher(this, this, PHOTO_DISPLAY_NAME);
		mFamilyCoverImageView = (ImageView) findViewById(R.id.img_setting_family_cover);
		mFamilyNoticeTextView = (TextView) findViewById(R.id.txt_setting_family_notice);
		mFamilyCoverLayout = findViewById(R.id.layout_setting_family_cover);
		mFamilyNoticeLayout = findViewById(R.id.layout_setting_family_notice);
		mFamilyCoverLayout.setOnClickListener(this);
		mFamilyNoticeLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTakePhotoAttacher.resume();
		// set content
		update();
	}

	@Override
	public void onSuccess(InputStream inputStream) {
		String sid = UserInfoHolder.getAccessToken();
		if (StringUtil.isEmpty(sid)) {
			return;
		}

		uploadFamilyPic(sid, inputStream);
	}

	private void update() {
		getCacheData();
		updateFamilyCover();
		updateFamilyNotice();
		updateValidItem();
	}

	private void updateFamilyCover() {
		// Loads the cached picture URL with the largest size bounds and app_icon as the default
		// image.
		ImageLoader.loadImage(mFamilyCoverImageView,
					mFamilyInfo.getData().getFamilyPic(),
					Integer.MAX_VALUE, Integer.MAX_VALUE,
					R.drawable.app_icon);
	}

	private void updateFamilyNotice() {
		mFamilyNoticeTextView.setText(mFamilyInfo.getData().getFamilyNotice());
	}

	private void updateValidItem() {
		// Both rows share one flag: visible for the named leader or any listed leader, gone for
		// everyone else.
		boolean isAdmin = isBigLeader() || isLeader();
		mFamilyCoverLayout.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
		mFamilyNoticeLayout.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
	}

	private void uploadFamilyPic(final String sid,
								 final InputStream inputStream) {
		// Network I/O runs on a new thread, as Android forbids it on the main thread; results
		// reach the UI only through mMessageHandler.
		new Thread() {
			@Override
			public void run() {
				HttpUploader.UploadResponse uploadResponse = HttpUploader.upload(
						ApiConfig.getBaseUrl()
								+ "/user/android_pic/"
								+ sid
								+ "/3",
						inputStream);
				if (uploadResponse != null) {
					String responseString =null;
					try {
						responseString = StringUtil.readString(uploadResponse
								.getBody());
						JSONObject data = new JSONObject(responseString);
						int resultCode = data.optInt("code");
						// Success needs code 1 and a non-null data field. For example,
						// {code:1,data:{pic_url:...}} posts that pic_url, while code 0 or a parse
						// error falls through to the failure message.
						if (resultCode == 1 && data.opt("data") != null) {
							mMessageHandler.sendMessage(Message
									.obtain(mMessageHandler,
											MSG_UPLOAD_PIC_SUCCESS,
											data.optJSONObject("data")
													.opt("pic_url")));
							// Returning skips the failure message below; every other path,
							// including a null response or a caught exception, reaches it.
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mMessageHandler.sendEmptyMessage(MSG_UPLOAD_PIC_FAILURE);
			}
		}.start();
	}
}
