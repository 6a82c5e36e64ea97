/*
 * After init supplies the star, price, live key and live state, this panel loads the star's preset
 * song lists once into radio buttons. It shows the songs of the picked list in a
 * PresetSongListView and posts the typed or tapped title as a song order. refresh chooses between
 * that first load and acting on the current list. orderSong checks the title and the live state
 * before sending. One particular failure code turns into a recharge offer instead of a toast.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.PresetSongsResult;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.dialog.ConfirmDialog;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * The song request page: the star's preset song lists, the songs of the chosen one, and a title
 * (picked from a list or typed) ordered at the room's price.
 */
public class SongOrderRequestView extends LinearLayout {
    /**
     * Set by init; until then they are zero, null and false, and orderSong would send them as they
     * are.
     */
    private long mStarId;
    private long mSongPrice;
    private String mLiveIdKey;
    private boolean mIsLive;
    /** The star's preset lists, once loaded. */
    private PresetSongsResult mSongLists;
    /**
     * Found in onFinishInflate, so they are null before inflation ends.
     */
    private EditText mSongNameView;
    private RadioGroup mSongListGroup;
    private PresetSongListView mPresetSongListView;

    public SongOrderRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSongNameView = (EditText) findViewById(R.id.song_order_name);
        mSongListGroup = (RadioGroup) findViewById(R.id.song_order_lists);
        mPresetSongListView = (PresetSongListView) findViewById(R.id.song_order_preset_songs);
        // a song picked from the list becomes the title to order
        mPresetSongListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The preset list's items are Song objects; anything else would fail this cast.
                PresetSongsResult.Song song = (PresetSongsResult.Song) parent.getItemAtPosition(position);
                mSongNameView.setText(song.getName());
            }
        });
        findViewById(R.id.song_order_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderSong();
            }
        });
    }

    /**
     * Must run before refresh and orderSong, which read the star id, price and live key stored
     * here.
     */
    public void init(long starId, long songPrice, String liveIdKey, boolean isLive) {
        mStarId = starId;
        mSongPrice = songPrice;
        mLiveIdKey = liveIdKey;
        mIsLive = isLive;
        ((TextView) findViewById(R.id.song_order_price)).setText(getContext().getString(R.string.song_order_price, songPrice));
    }

    /** Loads the star's preset lists the first time, later the chosen list's songs if it has none. */
    public void refresh() {
        // After one success the lists are not fetched again. A failed load leaves mSongLists null,
        // so the next refresh retries the request.
        if (mSongLists != null) {
            mPresetSongListView.onAction();
            return;
        }
        new RequestBuilder<>(PresetSongsResult.class, ApiConfig.getBaseUrl(), "show/song_lists").appendPath(mStarId)
                .execute(new ResultCallback<PresetSongsResult>() {
            @Override
            public void onSuccess(PresetSongsResult result) {
                mSongLists = result;
                // Each list gets its own radio button, and its id is captured in that button's
                // click listener.
                for (final PresetSongsResult.Song list : result.getDataList()) {
                    RadioButton button = new RadioButton(getContext());
                    button.setText(list.getName());
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSongList(list.getId());
                        }
                    });
                    mSongListGroup.addView(button);
                }
                // With at least one list, the first is checked and its songs are loaded at once.
                // With none, the group stays empty and no songs are shown.
                if (mSongListGroup.getChildCount() > 0) {
                    ((RadioButton) mSongListGroup.getChildAt(0)).setChecked(true);
                    showSongList(result.getDataList().get(0).getId());
                }
            }

            @Override
            public void onFailure(PresetSongsResult result) {
            }
        });
    }

    /**
     * The id is set before the refresh starts, so the refresh loads this list.
     */
    private void showSongList(long songListId) {
        mPresetSongListView.setSongListId(songListId);
        mPresetSongListView.startRefresh();
    }

    private void orderSong() {
        String songName = mSongNameView.getText().toString().trim();
        // Checked before the live state, so an empty title gets its own hint even when the room is
        // not live.
        if (songName.length() == 0) {
            ToastUtils.show(R.string.song_name_empty, Toast.LENGTH_SHORT);
            return;
        }
        if (!mIsLive) {
            ToastUtils.show(R.string.song_order_not_live, Toast.LENGTH_SHORT);
            return;
        }
        // Posts to show/order_song/<token>/<star id> with the title, the live key and the price
        // given to init.
        new PostRequest<>(BaseResult.class, ApiConfig.getBaseUrl(), "show/order_song").appendPath(UserInfoHolder.getAccessToken())
                .appendPath(mStarId).addParam("song_name", songName).addParam("live_id", mLiveIdKey)
                .addParam("price", mSongPrice).execute(new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // Cleared only on success, so after a failure the title stays for another try.
                mSongNameView.setText("");
                ToastUtils.show(R.string.song_order_success, Toast.LENGTH_SHORT);
                // the coins left
                ActivityRefresher.refresh(getContext());
            }

            @Override
            public void onFailure(BaseResult result) {
                // Only code 30412 leads to the recharge offer; every other failure shows the same
                // toast.
                if (result.getCode() == 30412) {
                    showRechargeDialog();
                } else {
                    ToastUtils.show(R.string.song_order_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Only the positive button gets a listener here: it starts recharge and then closes the
     * dialog.
     */
    private void showRechargeDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessageRes(R.string.song_order_no_coin);
        dialog.setNegativeButtonText(R.string.cancle_text);
        dialog.setPositiveButtonText(R.string.recharge_immediatly);
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeLauncher.launch(getContext());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
