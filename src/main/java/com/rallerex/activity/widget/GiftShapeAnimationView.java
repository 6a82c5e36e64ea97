/*
 * Transparent surface drawn on top of the window that plays a gift shape animation on a background
 * thread. State 1 draws frames, 2 pauses and 0 ends the thread. Creating the surface builds a new
 * thread and subscribes to GIFT_SHAPE_ANIMATION_NOTIFY; destroying it sets state 0, interrupts the
 * thread and unsubscribes. A gift message resolves the gift's picture from the cache or by loading
 * it, and showGift prepares the renderer, sets state 1 and starts the thread if it has not started
 * yet. onMeasure keeps the renderer updated with the view width.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.GiftListResult;
import com.xiuba.lib.model.Message;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.GiftCache;
import com.xiuba.lib.widget.anim.GiftShapeRenderer;
import com.xiuba.sdk.image.ImageLoader;
import com.xiuba.sdk.util.StringUtil;

/**礼物图形动画*/
public class GiftShapeAnimationView extends SurfaceView implements DataChangeListener {
	private int state = 0;    //1 代表 开始, 2 表示暂停, 0 表示销毁
	private int frameIndex;
	private long lastFrameTime = 0;
	private AnimationThread animationThread;
	private GiftShapeRenderer renderer;

	public GiftShapeAnimationView(Context context) {
		super(context);
		init();
	}
	public GiftShapeAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GiftShapeAnimationView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		renderer = new GiftShapeRenderer();
		getHolder().addCallback(surfaceCallback);
		// Drawing on top with a translucent format lets the surface show over other views while
		// cleared pixels stay see-through.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);	}
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			
			state = 0;
			if (animationThread != null) {
				animationThread.interrupt();   //中断动画
			}
			
			DataCenter.getInstance().unregister(GiftShapeAnimationView.this);
		}
		
		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			animationThread = new AnimationThread(holder);  //创建子线程传递控件
			// If showGift ran before the surface existed, state is already 1 and the new thread
			// starts at once; otherwise showGift starts it later.
			if (state == 1) {     //1 代表 开始
				animationThread.start();
			}
			DataCenter.getInstance().register(DataEvent.GIFT_SHAPE_ANIMATION_NOTIFY,GiftShapeAnimationView.this);
		}
		
		@Override
		public final void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

		}
	};
	
	private final class AnimationThread extends Thread {

		private SurfaceHolder holder;

		public AnimationThread(SurfaceHolder surfaceHolder) {
			holder = surfaceHolder;
		}

		@Override
		public final void run() {
			// The loop exits once surfaceDestroyed sets state 0; the paused state keeps the thread
			// alive without drawing.
			while (state == 1 || state == 2) {    //1 代表 开始, 2 表示暂停
				
				if (state == 1) {
					Canvas canvas = holder.lockCanvas(null);
					if (canvas != null) {
						
						Paint clearPaint = new Paint(); //清除画布画面
						clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						canvas.drawPaint(clearPaint);
						
						synchronized (GiftShapeAnimationView.this) {
							
							// Frames are spaced at least 50 ms apart: if only 20 ms have passed
							// since lastFrameTime, the thread sleeps 30 ms before drawing.
							if (System.currentTimeMillis() - lastFrameTime >= 50) {
								lastFrameTime = System.currentTimeMillis();
							} else {
								try {
									Thread.sleep(50-System.currentTimeMillis()+lastFrameTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						renderer.draw(canvas, frameIndex);
						holder.unlockCanvasAndPost(canvas);
						// frameIndex advances only after a frame is posted, and showGift passes it
						// to prepare as the current frame.
						frameIndex++;
					}
				}
				
				try {
					// The thread sleeps 50 ms after every pass, paused or not, so the loop does
					// not spin.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void showGift(int count, Bitmap bitmap) {
		renderer.prepare(getContext(), frameIndex, count, bitmap);
		state = 1;
		
		if (animationThread != null) {
			// Catching the throw lets later gifts reuse a thread that is already running, which
			// picks up state 1 on its next pass.
			try {    //线程已启动时会抛出 java.lang.IllegalThreadStateException
				animationThread.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
	}
	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (event.equals(DataEvent.GIFT_SHAPE_ANIMATION_NOTIFY)) {
			if (data instanceof Message.SendGiftModel) {
				Message.SendGiftModel gift = (Message.SendGiftModel) data;
				GiftListResult.Gift shape = GiftCache.getGift(gift.getData()
						.getGift().getId());
				final long count = gift.getData().getGift().getCount();

				Bitmap bitmap = CacheUtils.getImageLoader().getCachedBitmap(
						shape.getPicUrl(), null, DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48));
				if (bitmap == null) {
					bitmap = CacheUtils.getImageLoader().getCachedBitmap(
							shape.getPicUrl(), null, DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48));
				}
				
				if (bitmap != null) { /** 不为空就立马showGift */
					showGift((int)count, bitmap);
				} else if (!StringUtil.isEmpty(shape.getPicUrl())) {
					// When no cached bitmap exists, the picture is loaded and shown in the
					// callback; count is final so the listener can capture it.
					CacheUtils.getImageLoader().loadBitmap(shape.getPicUrl(), Integer.MAX_VALUE,
							Integer.MAX_VALUE, new ImageLoader.ImageLoadListener() {
								@Override
								public final void onImageLoaded(String url, Bitmap bitmap) {
									showGift((int)count, bitmap);  
							}
					});
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is passed after every measure, so the renderer always has the latest measured
		// width.
		renderer.setViewWidth(getMeasuredWidth());
	}
}
