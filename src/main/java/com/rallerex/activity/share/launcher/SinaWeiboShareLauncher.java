/*
 * Shares through Sina Weibo. With a saved, unexpired token the handler shares at once. Otherwise a
 * view-less AuthFragment is added to the activity and opens AuthorizeActivity for a result. The
 * returned token, expiry and uid go to shareWithNewToken, which saves them and shares.
 */
package com.rallerex.activity.share.launcher;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.platform.ShareCallback;
import com.rallerex.activity.share.platform.ShareHandler;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

/**
 * Sina Weibo: while no saved token lasts, the user authorizes the app with Sina first.
 */
public final class SinaWeiboShareLauncher extends ShareLauncher {
    public SinaWeiboShareLauncher(Activity activity) {
        super(activity);
    }

    @Override
    protected void share(ShareHandler handler, ShareInfo shareInfo, ShareCallback callback) {
        if (hasToken(handler)) {
            handler.share(shareInfo, callback);
            return;
        }
        AuthFragment auth = new AuthFragment();
        auth.mLauncher = this;
        auth.mHandler = handler;
        auth.mShareInfo = shareInfo;
        auth.mCallback = callback;
        // Adding the fragment under a tag runs its onCreate, which starts the authorization.
        mActivity.getFragmentManager().beginTransaction().add(auth, "sina_weibo_auth").commit();
    }

    /** Opens Sina's authorization and takes its answer (uid, access token, expiry). */
    public static final class AuthFragment extends Fragment {
        private SinaWeiboShareLauncher mLauncher;
        private ShareHandler mHandler;
        private ShareInfo mShareInfo;
        private ShareCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Starting from the fragment makes onActivityResult arrive on this fragment. The
            // request code 1 is not checked on return.
            startActivityForResult(new Intent(getActivity(), AuthorizeActivity.class)
                    .putExtra("Authorize_Key", 2), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself first, whatever the result, so no finished fragment
            // stays attached.
            getFragmentManager().beginTransaction().remove(this).commit();
            // mLauncher is null when the system rebuilt the fragment rather than share creating
            // it, and then nothing is shared. The uid is passed as the openId.
            if (resultCode == Activity.RESULT_OK && mLauncher != null) {
                mLauncher.shareWithNewToken(mHandler, data.getStringExtra("access_token"),
                        data.getStringExtra("expires_in"), data.getStringExtra("uid"), mShareInfo,
                        mCallback);
            }
        }
    }
}
