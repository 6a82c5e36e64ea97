package com.rallerex.activity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.praise.LiveCallbacks;
import com.rallerex.activity.share.ShareChannel;
import com.rallerex.activity.share.ShareHandlerFactory;
import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.platform.ShareCallback;
import com.rallerex.activity.share.platform.ShareResult;
import com.rallerex.activity.widget.GiftShapeAnimationView;
import com.rallerex.activity.widget.live.PuzzleSoundPlayer;
import com.rallerex.activity.widget.live.LiveMenuPopup;
import com.rallerex.activity.widget.live.SofaView;
import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.message.RoomChannel;
import com.xiuba.lib.model.Message;
import com.xiuba.lib.model.RoomInfoResult;
import com.xiuba.lib.model.StarInfoResult;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.GiftCache;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.ZoneIntentData;
import com.xiuba.sdk.request.RequestBuilder;

import standin.LivePlayer;

/**
 * The live room: the star's stream, the sofa seats, the marquee (broadcasts, gifts and entrances,
 * each while its MarqueeSettings switch is on) and the room's menu. The room (a room's id is
 * its star's id) comes from the extras; its room and star info go to MarqueeSettings as they load.
 */
public class LiveActivity extends BaseActivity implements LiveCallbacks.OnLiveCloseListener, DataChangeListener {
	private LivePlayer mPlayer;
	private SofaView mSofaView;
	private LiveMenuPopup mMenuPopup;
	// the room's events: its channel, the gift animation, the jigsaw
	private GiftShapeAnimationView mGiftShapeAnimationView;
	private PuzzleSoundPlayer mPuzzleSoundPlayer;
	private TextView mMarquee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZoneIntentData star = new ZoneIntentData(getIntent());
		MyRecentlyStarListView.record(star.getStarId(), star.getStarName(), star.getPicUrl());
		MarqueeSettings.setRoomId(star.getStarId());
		setContentView(R.layout.layout_live);
		mActionBar.setTitle(star.getStarName());
		mPlayer = (LivePlayer) findViewById(R.id.id_live_player);
		mSofaView = (SofaView) findViewById(R.id.id_sofa_view);
		mMarquee = (TextView) findViewById(R.id.id_live_marquee);
		// a marquee scrolls only while selected
		mMarquee.setSelected(true);
		mGiftShapeAnimationView = new GiftShapeAnimationView(this);
		addContentView(mGiftShapeAnimationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPuzzleSoundPlayer = new PuzzleSoundPlayer(this);
		RoomChannel.open(star.getStarId());
		findViewById(R.id.id_live_menu_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuPopup = new LiveMenuPopup(LiveActivity.this);
				mMenuPopup.showAtAnchor(v);
			}
		});
		DataCenter.getInstance().register(DataEvent.CLOSE_LIVE_MENU, this);
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_BROADCAST, this);
		DataCenter.getInstance().register(DataEvent.GIFT_SHAPE_ANIMATION_NOTIFY, this);
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_ENTER, this);
		loadRoom(star.getStarId());
		mSofaView.loadSofaList();
	}

	private void loadRoom(long roomId) {
		new RequestBuilder<RoomInfoResult>(RoomInfoResult.class, ApiConfig.getBaseUrl(), "public/room_info")
				.appendPath(roomId).execute(new ResultCallback<RoomInfoResult>() {
					@Override
					public void onSuccess(RoomInfoResult result) {
						MarqueeSettings.setRoomInfo(result);
						mActionBar.setTitle(result.getData().getUser().getNickName());
						((TextView) findViewById(R.id.id_live_status)).setText(result.getData().isLive() ? R.string.live_on : R.string.live_off);
						if (result.getData().isLive()) {
							mPlayer.play(result.getData().getLiveId());
						}
					}

					@Override
					public void onFailure(RoomInfoResult result) {
					}
				});
		new RequestBuilder<StarInfoResult>(StarInfoResult.class, ApiConfig.getBaseUrl(), "public/star_info")
				.appendPath(MarqueeSettings.getStarId()).execute(new ResultCallback<StarInfoResult>() {
					@Override
					public void onSuccess(StarInfoResult result) {
						MarqueeSettings.setStarInfo(result);
					}

					@Override
					public void onFailure(StarInfoResult result) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the fans list's loading indicator stays behind when it opens
		LoadingUtils.dismiss();
	}

	@Override
	public void onBackPressed() {
		onLiveCloseRequested();
	}

	@Override
	public void onLiveCloseRequested() {
		mPlayer.stop();
		finish();
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (event == DataEvent.CLOSE_LIVE_MENU && mMenuPopup != null) {
			mMenuPopup.dismiss();
		} else if (event == DataEvent.MESSAGE_PARSE_BROADCAST && MarqueeSettings.isBroadcastEnabled()) {
			Message.BroadcastModel broadcast = (Message.BroadcastModel) data;
			mMarquee.setText(getString(R.string.marquee_broadcast, broadcast.getNickName(), broadcast.getContent()));
		} else if (event == DataEvent.GIFT_SHAPE_ANIMATION_NOTIFY && MarqueeSettings.isGiftEnabled()) {
			Message.SendGiftModel.Data gift = ((Message.SendGiftModel) data).getData();
			mMarquee.setText(getString(R.string.marquee_gift, gift.getFrom().getNickName(),
					GiftCache.getGift(gift.getGift().getId()).getName(), gift.getGift().getCount()));
		} else if (event == DataEvent.MESSAGE_PARSE_ENTER && MarqueeSettings.isEnterMessageEnabled()) {
			mMarquee.setText(getString(R.string.marquee_enter, data));
		}
	}

	@Override
	protected void onDestroy() {
		DataCenter.getInstance().unregister(this);
		DataCenter.getInstance().unregister(mSofaView);
		if (mMenuPopup != null) {
			mMenuPopup.dismiss();
		}
		RoomChannel.close();
		mPuzzleSoundPlayer.release();
		super.onDestroy();
	}

	// sharing: the share item asks for a channel, then shares the room through it
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.live_share_action, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_share_room) {
			return super.onOptionsItemSelected(item);
		}
		new AlertDialog.Builder(this).setTitle(R.string.share_title).setItems(R.array.share_channels,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareRoom(ShareChannel.values()[which + 1]);
					}
				}).show();
		return true;
	}

	/** Shares the star's room (name, picture, link) through the channel; the outcome shows as a toast. */
	public void shareRoom(ShareChannel channel) {
		ZoneIntentData star = new ZoneIntentData(getIntent());
		String pic = star.getPicUrl() == null || star.getPicUrl().startsWith("http") ? star.getPicUrl()
				: ApiConfig.getBaseUrl() + star.getPicUrl();
		String link = "http://www.livehome.example/" + star.getStarId();
		ShareInfo info = new ShareInfo();
		info.setUserName(star.getStarName());
		info.setImageUrl(pic);
		info.setThumbUrl(pic);
		info.setTargetUrl(link);
		info.setMessage(getString(R.string.share_content_message_txt, star.getStarName()) + " " + link);
		ShareHandlerFactory.createLauncher(channel, this).launch(channel, info, new ShareCallback() {
			@Override
			public void onResult(ShareResult result) {
				ToastUtils.show(result.getMessage(), Toast.LENGTH_SHORT);
			}
		});
	}
}
