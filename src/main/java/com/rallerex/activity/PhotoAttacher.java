package com.rallerex.activity;

import android.app.Activity;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Lets the user pick a photo and hands its content to the listener once the screen is back.
 */
public class PhotoAttacher {
	private static final int REQUEST_PICK_PHOTO = 0x5031;

	public interface PhotoSelectListener {
		void onSuccess(InputStream in);
	}

	private final Activity mActivity;
	private final PhotoSelectListener mListener;
	private final String mDisplayName;
	private InputStream mPicked;

	public PhotoAttacher(Activity activity, PhotoSelectListener listener, String displayName) {
		mActivity = activity;
		mListener = listener;
		mDisplayName = displayName;
	}

	public void showPickDialog() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		mActivity.startActivityForResult(Intent.createChooser(intent, mDisplayName), REQUEST_PICK_PHOTO);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				mPicked = mActivity.getContentResolver().openInputStream(data.getData());
			} catch (FileNotFoundException e) {
				mPicked = null;
			}
		}
	}

	/** Hands on the photo picked while the screen was away. */
	public void resume() {
		if (mPicked != null) {
			InputStream picked = mPicked;
			mPicked = null;
			mListener.onSuccess(picked);
		}
	}
}
