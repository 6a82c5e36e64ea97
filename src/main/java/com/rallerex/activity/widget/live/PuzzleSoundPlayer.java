/*
 * Runs the live-room jigsaw round. It listens on the shared DataCenter for a puzzle-start message
 * and a puzzle-win message, loads the puzzle image, opens a JigsawDialog, and plays start, win and
 * lose sounds from one SoundPool. The dialog reports back through onJigsawSolved, which posts the
 * step count to the server, and through onJigsawClosed. The puzzleActive flag links the two
 * messages: a win message shows a result only while a puzzle opened by this object is live.
 * release() frees the pool and drops both subscriptions.
 */
package com.rallerex.activity.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.game.Jigsaw.JigsawDialog;
import com.rallerex.activity.widget.game.Jigsaw.JigsawResultDialog;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.image.ImageLoader;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

import org.json.JSONObject;

/**
 * 拼图声音播放器
 */
public final class PuzzleSoundPlayer implements JigsawDialog.OnJigsawListener, DataChangeListener {

	SoundPool soundPool;
	Context context;
	int startSoundId;
	private int winSoundId;
	private int failSoundId;

	public PuzzleSoundPlayer(Context context) {

		this.context = context;
		// At most three streams play at once, on the ring stream; the ids returned by load() are
		// what play() takes later.
		soundPool = new SoundPool(3, AudioManager.STREAM_RING, 0);
		startSoundId = soundPool.load(context, R.raw.sound_jigsaw_start, 0);
		winSoundId = soundPool.load(context, R.raw.sound_jigsaw_win, 0);
		failSoundId = soundPool.load(context, R.raw.sound_jigsaw_no_win, 0);
		// Registration happens in the constructor, so each instance receives both events until
		// release() unregisters it.
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_PUZZLE_BEGIN, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_PUZZLE_WIN, this, DataKeys.getDefault());
	}

	/**
	 * 拼图结束回调
	 */
	@Override
	public void onJigsawClosed() {

		// Clearing the flag means a later win message for this round plays no sound and shows no
		// result.
		puzzleActive = false;
		LoadingUtils.dismiss();
	}

	/**
	 * 拼图完成回调
	 * @param step 拼图步数
	 */
	@Override
	public void onJigsawSolved(int step) {

		// A cached access token is what counts as logged in here; without one the solve is not
		// reported and only a login toast is shown.
		if (CacheUtils.getInstance().contains("AccessToken")) {

			String token = UserInfoHolder.getAccessToken();
			long roomId = MarqueeSettings.getRoomId();
			RequestBuilder<BaseResult> requestBuilder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
					"live/puzzle_win");
			// Token and room id go into the path, with the step count and the "qd" channel value
			// as parameters; no callback is given, so nothing here reacts to the response.
			requestBuilder.appendPath(token).appendPath(roomId).addParam("step", step).addParam("qd", CommonParams.getParams().get("f")).execute(null);
		} else {

			ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
		}

	}

	public void release() {

		soundPool.release();
		DataCenter.getInstance().unregister(this);
	}

	/**
	 * 控制变量，拼图活动是否生效
	 */
	boolean puzzleActive;

	/**
	 * 拼图对话框
	 */
	JigsawDialog puzzleDialog;

	@Override
	public void onDataChanged(DataEvent event, Object arg) {

		if (DataEvent.MESSAGE_PARSE_PUZZLE_BEGIN.equals(event)) {

			// The begin payload is an array read by position: title, image URL, then the two grid
			// sizes passed to JigsawDialog as gridX and gridY.
			Object[] data = (Object[]) arg;
			final String title = (String) data[0];
			String imageUrl = (String) data[1];
			Integer gridXValue = (Integer) data[2];
			Integer gridYValue = (Integer) data[3];

			// The flag drops first, so a win message arriving before the new dialog is shown has
			// no effect, even when this start is ignored below.
			puzzleActive = false;

			// A dialog still on screen keeps its puzzle, and the new start message is dropped.
			if (puzzleDialog != null && puzzleDialog.isShowing()) {

				return;
			}

			// The values are copied into final ints so the image callback can use them.
			final int gridX = gridXValue;
			final int gridY = gridYValue;

			if (MarqueeSettings.getRoomInfo() == null) { return; }

			// 加载拼图图片
			CacheUtils.getImageLoader().remove(imageUrl, Integer.MAX_VALUE, Integer.MAX_VALUE);
			// The cached entry for the URL is removed first, and the image is then loaded with
			// Integer.MAX_VALUE bounds so its size is not capped.
			CacheUtils.getImageLoader().loadBitmap(imageUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageLoader.ImageLoadListener() {

				@Override
				public void onImageLoaded(String url, Bitmap origin) {

					// 显示拼图对话框
					soundPool.play(startSoundId, 1f, 1f, 0, 0, 1f);
					puzzleDialog = new JigsawDialog(context, MarqueeSettings.getRoomInfo().getData().getUser().getNickName(),
							title, origin, gridX,
							gridY);
					puzzleDialog.setOnJigsawListener(PuzzleSoundPlayer.this);
					puzzleDialog.show();
					// The flag turns on only once the dialog is showing, which opens the window in
					// which a win message counts.
					puzzleActive = true;
					LoadingUtils.dismiss();
				}
			});
		} else if (DataEvent.MESSAGE_PARSE_PUZZLE_WIN.equals(event)) {

			if (puzzleActive) {

				// The winner id arrives as a string under data_d.user_id and is compared with the
				// logged-in user's id to choose the win or lose sound and picture.
				long winUserId = Long.valueOf(((JSONObject) arg).optJSONObject("data_d").optString("user_id"));
				boolean isLocalUser = UserInfoHolder.getUserInfo() != null && UserInfoHolder.getUserInfo().getData().getId() == winUserId;
				soundPool.play(isLocalUser ? winSoundId : failSoundId, 1f, 1f, 0, 0, 1f);
				JigsawResultDialog puzzleAnimateDialog = new JigsawResultDialog(context,
						isLocalUser ? R.drawable.img_jigsaw_win
								: R.drawable.img_jigsaw_no_win);
				puzzleAnimateDialog.show();
			}

			// Reset after every win message, so only the first win per round shows a result.
			puzzleActive = false;
		}

	}
}
