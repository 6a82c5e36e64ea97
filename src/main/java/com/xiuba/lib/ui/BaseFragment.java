package com.xiuba.lib.ui;

import android.support.v4.app.Fragment;

import com.xiuba.lib.util.ActivityRefresher;

/**
 * Base of the app's fragments. A confirmed auth code completes the current mission; the host
 * activity hears the bonus and hands it on.
 */
public class BaseFragment extends Fragment implements AuthCodeListener, BonusDrawListener {
	/** The mission that the next confirmed auth code completes. */
	protected String mCurMissionId;

	@Override
	public void onAuthCodeConfirmed(String code) {
		ActivityRefresher.completeMission(mCurMissionId, code, getActivity());
	}

	@Override
	public void onDrawBonusSuccess() {
	}
}
