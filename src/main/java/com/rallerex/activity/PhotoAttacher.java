package com.rallerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Lets the user pick a photo from the gallery and hands its stream to the listener once the
 * screen is back in front.
 */
public class PhotoAttacher {
	public static final int REQUEST_PICK_PHOTO = 0x7101;

	/** Gets the picked photo's data. */
	public interface PhotoSelectListener {
		void onSuccess(InputStream in);
	}

	private final Activity mActivity;
	private final PhotoSelectListener mListener;
	private final String mDisplayName;
	private Uri mPickedUri;

	public PhotoAttacher(Activity activity, PhotoSelectListener listener, String displayName) {
		mActivity = activity;
		mListener = listener;
		mDisplayName = displayName;
	}

	/** Opens the gallery. */
	public void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TITLE, mDisplayName);
		mActivity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
			mPickedUri = data.getData();
		}
	}

	/** Hands on a photo picked while the screen was away. */
	public void resume() {
		if (mPickedUri != null) {
			Uri uri = mPickedUri;
			mPickedUri = null;
			try {
				mListener.onSuccess(mActivity.getContentResolver().openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
