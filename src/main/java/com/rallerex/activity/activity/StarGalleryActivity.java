/*
 * Shows a swipeable, full-screen gallery of a star's photos that arrives through the intent, and
 * fetches further pages of 30 from the server when the pager reaches a position past the loaded
 * data. The shared mStarPhotoListResult drives everything: its getCount sizes the pager and the
 * pre-inflated image views, while its data list holds only the items fetched so far. A page change
 * or resume goes through tryLoadBitmap, which either requests more photos or calls updateContent
 * to show the image from cache or network and refresh the labels. Tapping a photo toggles the top
 * and bottom bars, the praise label sends a praise request, and the save button writes the cached
 * bitmap to disk in an AsyncTask.
 */
package com.rallerex.activity.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.praise.PraiseHelper;
import com.rallerex.activity.widget.zoomview.HackyViewPager;
import com.rallerex.activity.widget.zoomview.PhotoZoomHelper;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.StarPhotoListResult;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.anim.AnimationHelper;
import com.xiuba.sdk.image.ImageLoader;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.util.FileUtil;
import com.xiuba.sdk.util.NameUtil;
import com.xiuba.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StarGalleryActivity extends BaseActivity {

	public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
	public static final String INTENT_PAGE_INDEX = "page_index";
	private static final String PNG = "png";
	private static final String JPG = "jpg";
	/**
	 * Number of pages around the current one whose bitmaps stay set; with 5, selecting position 10
	 * keeps positions 8 through 12 and clears the rest.
	 */
	private static final int CACHE_WINDOW = 5;
	private long mStarId;
	/**
	 * Stays -1 when nobody is logged in; PraiseHelper uses it with the photo's short URL as the
	 * key for praise marks.
	 */
	private long mUserId = -1L;
	private StarPhotoListResult mStarPhotoListResult;
	/**
	 * One view per position, inflated up front for the full count, so positions whose data has not
	 * been fetched yet still have a view.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private HackyViewPager mViewPager;
	private View mBottomLayout;
	private View mNavigatorLayout;
	private TextView mPhotoDescribeTextView;
	private TextView mPhotoTakeTimeTextView;
	private TextView mPraiseTextView;
	private TextView mPhotoIndexTextView;
	private View mProgressBar;
	private boolean mIsFullScreen = false;
	/**
	 * Index of the selected photo; updateLabels and the save button read it, so it must be set
	 * before either runs.
	 */
	private int mCurrentPage = 0;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_gallery_top_left_btn:
				finish();
				break;
			case R.id.id_gallery_save:
				if (LoginManager.isLoggedIn()) {
					// This page's photo is still loading: there is nothing to save yet.
					if (mCurrentPage >= mStarPhotoListResult.getDataList().size()) {
						ToastUtils.show(R.string.photo_save_fail, Toast.LENGTH_SHORT);
						break;
					}
					StarPhotoListResult.Data photo = mStarPhotoListResult
							.getDataList().get(mCurrentPage);
					String photoUrl = photo.getPicUrl();
					// Takes the text after the last slash, which is empty when the URL ends with a
					// slash.
					String fileName = photoUrl.substring(
							photoUrl.lastIndexOf("/") + 1, photoUrl.length());
					// Generate a file name when the URL has none
					if (StringUtil.isEmpty(fileName)) {
						String suffix = FileUtil.getExtension(photoUrl);
						if (StringUtil.isEmpty(suffix)) {
							suffix = JPG;
						}
						// The fallback name keeps the URL's extension, or jpg if it has none, so
						// SavePhotoTask can pick the compress format from it.
						fileName = NameUtil.generateName("") + "." + suffix;
					}
					String savePath = ApiConfig.getPhotoSaveDir() + File.separator + fileName;
					// An existing file of the same name counts as already saved, so nothing is
					// written.
					if (FileUtil.exists(savePath)) {
						ToastUtils.show(R.string.photo_already_saved,
								Toast.LENGTH_SHORT);
					} else {
						new SavePhotoTask().execute(photoUrl, savePath);
					}
				} else {
					ToastUtils.show(R.string.login_please, Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};
	private PagerAdapter mViewPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// This is the server's total, which can be larger than the loaded data list; the extra
			// pages load on demand.
			return mStarPhotoListResult != null ? mStarPhotoListResult
					.getCount() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Hands out the pre-inflated view for this position, so isViewFromObject can compare
			// by identity.
			ImageView image = mImageViews.get(position);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	/**
	 * Works out the next server page for requests of 30 items. With no result it returns 1. If
	 * page 1 of size 30 was loaded, 30 / 30 + 1 gives page 2.
	 */
	private int getPage() {
		int page = 1;
		if (mStarPhotoListResult != null) {
			int dataCount = mStarPhotoListResult.getPage()
					* mStarPhotoListResult.getSize();
			page = dataCount / 30 + 1;
		}
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginManager.isLoggedIn()) {
			mUserId = UserInfoHolder.getUserInfo().getData().getId();
		}
		mStarPhotoListResult = (StarPhotoListResult) getIntent()
				.getSerializableExtra(INTENT_STAR_PHOTO_LIST);
		mStarId = getIntent().getLongExtra("star_id", 0L);
		setContentView(R.layout.layout_star_gallery);
		initViewPager();
		initLabels();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the visible photo on every resume, which covers the first display and the bitmaps
		// that onStop cleared.
		tryLoadBitmap(mViewPager.getCurrentItem());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Manual gc
		for (ImageView view : mImageViews) {
			// Drops every bitmap while the activity is stopped; onResume reloads only the current
			// page.
			view.setImageDrawable(null);
		}
		System.gc();
	}

	private void initLabels() {
		mNavigatorLayout = findViewById(R.id.id_gallery_navigator);
		mProgressBar = findViewById(R.id.id_photo_loading_progress);
		mBottomLayout = findViewById(R.id.id_gallery_bottom_layout);
		mPhotoDescribeTextView = (TextView) findViewById(R.id.id_gallery_describe);
		mPhotoTakeTimeTextView = (TextView) findViewById(R.id.id_gallery_time);
		mPraiseTextView = (TextView) findViewById(R.id.id_gallery_praise);
		mPhotoIndexTextView = (TextView) findViewById(R.id.id_gallery_top_right_btn);
		findViewById(R.id.id_gallery_top_left_btn).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.id_gallery_save).setOnClickListener(mOnClickListener);
		mCurrentPage = getIntent().getIntExtra(INTENT_PAGE_INDEX, 0);
		updateLabels();
	}

	private void initViewPager() {
		int dataSize = mStarPhotoListResult != null ? mStarPhotoListResult
				.getCount() : 0;
		for (int i = 0; i < dataSize; i++) {
			mImageViews.add((ImageView) View.inflate(this,
					R.layout.layout_gallery_photo, null));
		}
		mViewPager = (HackyViewPager) findViewById(R.id.id_gallery_pager);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(getIntent()
				.getIntExtra(INTENT_PAGE_INDEX, 0));
		// The listener is attached after setCurrentItem, so the initial index does not fire
		// onPageSelected; onResume loads that first page instead.
		mViewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void processPhotoEvent(ImageView photoView) {
		// A new zoom helper is attached each time a bitmap is shown; its tap flips full-screen
		// mode and slides the bars.
		PhotoZoomHelper zoomAttacher = new PhotoZoomHelper(photoView);
		zoomAttacher
				.setOnTapListener(new PhotoZoomHelper.OnPhotoTapListener() {

					@Override
					public void onPhotoTap() {
						mIsFullScreen = !mIsFullScreen;
						togglePopupLabels();
					}
				});
	}

	private void requestMoreStarPhoto(final int position) {
		final int page = getPage();
		// Asks for the page from getPage with a fixed size of 30 and shows the requested position
		// once the result arrives.
		RequestManager.getStarPhotos(mStarId, page,
				30).execute(
				new ResultCallback<StarPhotoListResult>() {

					@Override
					public void onSuccess(StarPhotoListResult t) {
						// Pass the request page
						t.setPage(page);
						// Stamping page and size on the result lets the next getPage call move
						// past this page after the merge.
						t.setSize(30);
						// The merged result replaces the shared field, so getCount and the data
						// list reflect the new items.
						mStarPhotoListResult = (StarPhotoListResult) ResultMerger
								.merge(mStarPhotoListResult, t);
						// Then update the content
						updateContent(position);
					}

					@Override
					public void onFailure(StarPhotoListResult t) {

					}
				});
	}

	private void togglePopupLabels() {
		// Entering full screen slides the navigator up by its own height and out of view; leaving
		// slides it back from that offset to 0 over 300 ms.
		TranslateAnimation topAnimation = mIsFullScreen ? AnimationHelper.createTranslate(0,
				-mNavigatorLayout.getHeight(), 300L, true) : AnimationHelper.createTranslate(
				-mNavigatorLayout.getHeight(), 0, 300L, true);
		mNavigatorLayout.startAnimation(topAnimation);
		// The bottom bar mirrors the top one, moving down by its own height instead.
		TranslateAnimation bottomAnimation = mIsFullScreen ? AnimationHelper.createTranslate(
				0, mBottomLayout.getHeight(), 300L, true) : AnimationHelper.createTranslate(
				mBottomLayout.getHeight(), 0, 300L, true);
		mBottomLayout.startAnimation(bottomAnimation);
	}

	private void tryLoadBitmap(int position) {
		// Positions past the loaded data trigger a fetch. With 30 items loaded, position 30
		// requests page 2, then shows it.
		if (position >= mStarPhotoListResult.getDataList().size()) {
			requestMoreStarPhoto(position);
		} else {
			updateContent(position);
		}
	}

	private void updateContent(final int position) {
		updateLabels();
		final ImageView imageView = mImageViews.get(position);
		// If cached, display from cache, otherwise, request from internet
		String photoUrl = mStarPhotoListResult.getDataList().get(position)
				.getPicUrl();
		if (!StringUtil.isEmpty(photoUrl)) {
			// Checks the image cache first, with no size limit, so a hit displays at once without
			// the progress bar.
			Bitmap bitmap = CacheUtils.getImageLoader().getCachedBitmap(photoUrl, null,
					Integer.MAX_VALUE, Integer.MAX_VALUE);
			// The URL tag lets the async callback tell whether this view still wants the image
			// that finished loading.
			imageView.setTag(photoUrl);
			if (bitmap == null) {
				mProgressBar.setVisibility(View.VISIBLE);
				CacheUtils.getImageLoader().loadBitmap(photoUrl, Integer.MAX_VALUE,
						Integer.MAX_VALUE, new ImageLoader.ImageLoadListener() {

							@Override
							public void onImageLoaded(String url, Bitmap bitmap) {
								// Ignores results for a URL the view no longer carries, so a late
								// load cannot overwrite a newer image.
								if (imageView.getTag().equals(url)) {
									imageView.setImageBitmap(bitmap);
									mProgressBar.setVisibility(View.INVISIBLE);
									processPhotoEvent(imageView);
								}
							}
						});
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
				imageView.setImageBitmap(bitmap);
				processPhotoEvent(imageView);
			}
		}
	}

	private void updateLabels() {
		// Shows the current position as 1-based against the total count, for example 3 of 120.
		mPhotoIndexTextView.setText(getString(R.string.photo_index,
				mCurrentPage + 1, mStarPhotoListResult != null ? mStarPhotoListResult
						.getCount() : 0));
		// Title, time and praise are filled only when the current photo's data is loaded;
		// otherwise the previous text stays.
		if (mCurrentPage < mStarPhotoListResult.getDataList().size()) {
			final StarPhotoListResult.Data data = mStarPhotoListResult.getDataList().get(
					mCurrentPage);
			mPhotoDescribeTextView.setText(data.getTitle());
			mPhotoTakeTimeTextView.setText(NameUtil.formatTime(data.getTimestamp(),
					"."));
			// The praised state comes from the locally stored mark for this user and photo, not
			// from the server.
			mPraiseTextView.setSelected(PraiseHelper.isPraised(mUserId,
					data.getShortUrl()));
			mPraiseTextView.setText(data.getPraise() + "");
			// A new listener replaces the old one on each refresh, so it always acts on the photo
			// shown when the labels were drawn.
			mPraiseTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LoginManager.isLoggedIn()) {
						String accessToken = (String) CacheUtils.getInstance().get(
								"AccessToken");
						// Praise happens only once per photo and only with a token. The count
						// updates before the request; the local mark is kept once the server
						// takes the praise, and an error takes the count back.
						if (!v.isSelected() && !StringUtil.isEmpty(accessToken)) {
							v.setSelected(true);
							mPraiseTextView.setText((data.getPraise() + 1L)
									+ "");
							data.setPraise(data.getPraise() + 1L);
							PraiseHelper.showPraiseAnimation(
									StarGalleryActivity.this, v);
							ApiRequest.praisePhoto(accessToken,
									data.getShortUrl()).execute(
									new ResultCallback<BaseResult>() {

										@Override
										public void onSuccess(BaseResult t) {
											PraiseHelper.markPraised(mUserId, data
													.getShortUrl());
										}

										@Override
										public void onFailure(BaseResult t) {
											data.setPraise(data.getPraise() - 1L);
											// Redraws the labels of the current page. If that is
											// still the same photo, its selected state returns to
											// unpraised because no mark was stored.
											updateLabels();
										}
									});
						}
					} else {
						ToastUtils.show(R.string.login_please,
								Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Set before tryLoadBitmap because updateContent and updateLabels read mCurrentPage.
			mCurrentPage = position;
			tryLoadBitmap(position);
			// Just keep CACHE_WINDOW around the center page
			int start = position - CACHE_WINDOW / 2;
			int end = position + CACHE_WINDOW / 2;
			// Clears the bitmaps of all positions before the window.
			for (int i = 0; i < start; i++) {
				mImageViews.get(i).setImageDrawable(null);
			}
			// Clears the bitmaps of all positions after the window, walking down from the last
			// view.
			for (int i = mImageViews.size() - 1; i > end; i--) {
				mImageViews.get(i).setImageDrawable(null);
			}
		}
	}

	private final class SavePhotoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Saves only from the image cache; if the bitmap is no longer cached, the task returns
			// null and the save-failed toast shows.
			Bitmap bitmap = CacheUtils.getImageLoader().getCachedBitmap(params[0],
					null, Integer.MAX_VALUE, Integer.MAX_VALUE);
			if (bitmap != null) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// A png extension on the target path selects PNG, and anything else selects JPEG,
				// both at quality 100.
				bitmap.compress(
						FileUtil.getExtension(params[1]).equals(PNG) ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG, 100, outputStream);
				InputStream inputStream = new ByteArrayInputStream(outputStream
						.toByteArray());
				// Returns the path only when the write succeeds, so onPostExecute can put it in
				// the success message.
				if (FileUtil.saveStream(inputStream, params[1])) {
					return params[1];
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the bitmap was not cached or the write failed; both show the
			// same failure toast.
			ToastUtils.show(
					result == null ? getString(R.string.photo_save_fail)
							: getString(R.string.photo_save_success, result),
					Toast.LENGTH_LONG);
		}
	}
}
