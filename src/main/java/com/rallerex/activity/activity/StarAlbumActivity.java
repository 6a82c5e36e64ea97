/*
 * Shows a star's photos in a three-column grid inside a drag-to-refresh, pull-to-load view. A
 * refresh replaces the whole list with page 1 at 60 items. Each load-more asks for the next page
 * of 30 and merges it into the held StarPhotoListResult, which is the one list the adapter reads.
 * Tapping a cell opens StarGalleryActivity with the full list and the tapped position. The praise
 * button raises the count locally before the request is sent. onStop clears the images of the
 * visible cells, and onStart rebinds them.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.praise.PraiseHelper;
import com.rallerex.activity.widget.dragpulllist.DragRefreshPullLoadView;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.model.StarPhotoListResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.sdk.util.StringUtil;
import com.xiuba.sdk.request.BaseResult;

public class StarAlbumActivity extends BaseSlideClosableActivity implements DragRefreshPullLoadView.AllLoadedChecker,
		DragRefreshPullLoadView.LoadMoreListener, DragRefreshPullLoadView.RefreshListener {

	public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";

	public static final String INTENT_STAR_ID = "star_id";

	private static final int INVALID_USER_ID = -1;

	private static final int GRID_COLUMN_NUM = 3;

	private static final int GRID_HORIZONTAL_SPACING = 4;

	private static final int GRID_PADDING = 6;

	/**
	 * Computed once when the class loads, from the screen width less two spacings and two
	 * paddings, split over three columns. For example, at 1080 px wide and 3 px per dp: (1080 -
	 * 12*2 - 18*2) / 3 = 340 px per cell.
	 */
	private static final int GRID_WIDTH = (DisplayUtil.getScreenWidth() - DisplayUtil
			.dpToPx(GRID_HORIZONTAL_SPACING) * 2 - DisplayUtil.dpToPx(GRID_PADDING) * 2) / GRID_COLUMN_NUM;

	private static final int GRID_ITEM_PADDING = 3;

	private DragRefreshPullLoadView mDragPullView;

	private GridView mGridView;

	private StarPhotoListResult mStarPhotoListResult;

	/**
	 * Stays -1 when nobody is logged in. It is still passed to PraiseHelper as the key.
	 */
	private long mUserId = INVALID_USER_ID;

	/**
	 * Falls back to -1 when the intent carries no star id. That value is then sent in every photo
	 * request.
	 */
	private long mStarId = INVALID_USER_ID;

	/**
	 * Set from the newest response only. The pull view reads it through isAllLoaded to decide
	 * whether load-more may start.
	 */
	private boolean mIsAllLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginManager.isLoggedIn()) {
			mUserId = UserInfoHolder.getUserInfo().getData().getId();
		}
		// May be null when the intent has no list. getCount then reports 0 until a refresh
		// succeeds.
		mStarPhotoListResult = (StarPhotoListResult) getIntent().getSerializableExtra(INTENT_STAR_PHOTO_LIST);
		mStarId = getIntent().getLongExtra(INTENT_STAR_ID, INVALID_USER_ID);
		setContentView(R.layout.layout_star_album);

		initGridView();

		// Comes after initGridView, so the listeners are already registered when the first refresh
		// begins.
		mDragPullView.startRefresh();
	}

	private void initGridView() {
		mDragPullView = (DragRefreshPullLoadView) findViewById(R.id.star_album_drag_pull_view);
		mDragPullView.enablePullRefresh();
		mDragPullView.enablePullLoad();
		mGridView = (GridView) findViewById(R.id.drag_pull_grid_view);
		mGridView.setHorizontalSpacing(DisplayUtil.getDefaultSpacing());
		mGridView.setPadding(DisplayUtil.dpToPx(GRID_PADDING), 0, DisplayUtil.dpToPx(GRID_PADDING), 0);
		mGridView.setAdapter(mGridAdapter);

		mDragPullView.setupContentView();

		mDragPullView.setLoadMoreListener(this);
		mDragPullView.setRefreshListener(this);
		mDragPullView.setAllLoadedChecker(this);
	}

	@Override
	public boolean isAllLoaded(View view) {
		return mIsAllLoaded;
	}

	@Override
	public void onLoadMoreStarted(View view) {
		// Computed before the request and captured by the callback, so the result records the page
		// that was actually asked for.
		final int page = getPage();
		RequestManager.getStarPhotos(mStarId, page, 30).execute(
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						StarPhotoListResult list = (StarPhotoListResult) result;
						list.setPage(page);
						// Page and size are stamped by hand because getPage derives the next page
						// from them.
						list.setSize(30);
						// Taken from the new page alone, not from the merged list.
						mIsAllLoaded = list.isAllDataLoaded();
						// Appends the new page to the held list. The adapter sees the change only
						// through the notify below.
						mStarPhotoListResult = (StarPhotoListResult) ResultMerger.merge(mStarPhotoListResult, list);
						mDragPullView.setLoadFailed(false);
						mDragPullView.finishLoadMore();
						mGridAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						// Data stays untouched on failure. Only the view's failed state is set and
						// the spinner is closed.
						mDragPullView.setLoadFailed(true);
						mDragPullView.finishLoadMore();
					}

				});
	}

	@Override
	public void onRefreshStarted(View view) {
		// Refresh always restarts at page 1 with 60 items, so earlier pages are discarded rather
		// than merged.
		RequestManager.getStarPhotos(mStarId, 1, 60).execute(
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						mStarPhotoListResult = (StarPhotoListResult) result;
						mStarPhotoListResult.setPage(1);
						mStarPhotoListResult.setSize(60);
						mIsAllLoaded = mStarPhotoListResult.isAllDataLoaded();
						mDragPullView.setLoadFailed(false);
						mDragPullView.finishRefresh();
						mGridAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						mDragPullView.setLoadFailed(true);
						mDragPullView.finishRefresh();
					}

				});
	}

	/**
	 * Reads mStarPhotoListResult on each call. Swapping that field and calling
	 * notifyDataSetChanged is therefore all a reload needs.
	 */
	private BaseAdapter mGridAdapter = new BaseListAdapter() {

		@Override
		public int getCount() {
			return mStarPhotoListResult != null ? mStarPhotoListResult
					.getDataList().size() : 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AlbumItemHolder holder;
			// A new cell gets its padding, and its image box is set to a square of GRID_WIDTH less
			// both paddings. At 3 px per dp that is 340 - 2*9 = 322 px.
			if (convertView == null) {
				convertView = View.inflate(StarAlbumActivity.this,
						R.layout.layout_album_grid_item, null);
				int gridItemSpacing = DisplayUtil.dpToPx(GRID_ITEM_PADDING);
				convertView.setPadding(gridItemSpacing, gridItemSpacing,
						gridItemSpacing, gridItemSpacing);
				convertView.findViewById(R.id.id_album_img_layout)
						.setLayoutParams(
								new LinearLayout.LayoutParams(GRID_WIDTH
										- gridItemSpacing
										* 2, GRID_WIDTH
										- gridItemSpacing
										* 2));
				holder = new AlbumItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AlbumItemHolder) convertView.getTag();
			}

			// Captured at bind time. The click handlers below use this element and position even
			// after the cell is recycled.
			final StarPhotoListResult.Data data = mStarPhotoListResult
					.getDataList().get(position);
			ImageLoader.loadImage(holder.albumImage, data.getThumbnail(),
					Integer.MAX_VALUE, Integer.MAX_VALUE,
					R.drawable.default_user_bg);
			holder.coverView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StarAlbumActivity.this, StarGalleryActivity.class);
					// The gallery receives the whole list and the tapped index, so it can page
					// through every loaded photo.
					intent.putExtra("page_index", position);
					intent.putExtra(INTENT_STAR_ID, mStarId);
					intent.putExtra(INTENT_STAR_PHOTO_LIST, mStarPhotoListResult);
					startActivity(intent);
				}
			});

			// The praised mark comes from PraiseHelper's record for this user and photo short URL,
			// not from the server.
			holder.praiseView.setSelected(PraiseHelper.isPraised(mUserId, data.getShortUrl()));
			holder.praiseView.setText(data.getPraise() + "");
			holder.praiseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
 					// Only acts when the cell is not already praised and an access token is
 					// cached. Otherwise the tap does nothing.
 					if (!v.isSelected() && !StringUtil.isEmpty(accessToken)) {
						v.setSelected(true);
						// The count is raised before the request; the praised mark is kept once the
						// server takes the praise, and a failure takes the count back.
						holder.praiseView.setText(data.getPraise() + 1 + "");
						// The stored count is raised too, so a later rebind of this cell keeps
						// showing the new number.
						mStarPhotoListResult.getDataList().get(position).setPraise(
								data.getPraise() + 1);
						PraiseHelper.showPraiseAnimation(StarAlbumActivity.this, v);

						ApiRequest.praisePhoto(accessToken, data.getShortUrl()).execute(
								new ResultCallback<BaseResult>() {

									@Override
									public void onFailure(BaseResult result) {
										// Lowers the count and rebinds. The cell then reads
										// PraiseHelper again, which was never marked, so it also
										// shows as unpraised.
										data.setPraise(data.getPraise() - 1);
										mGridAdapter.notifyDataSetChanged();
									}

									@Override
									public void onSuccess(BaseResult result) {
										// Records the praise for this user, so later bindings show
										// the cell as selected.
										PraiseHelper.markPraised(mUserId, data.getShortUrl());
									}
								});
					}
				}
			});

			return convertView;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds the visible cells, which reloads the images cleared in onStop and picks up
		// praise changes made in the gallery.
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only the cells currently attached to the grid are cleared. Recycled views outside it
		// keep their drawables.
		int count = mGridView.getChildCount();
		for (int i = 0; i < count; ++i) {
			ImageView albumImageView = (ImageView) mGridView
					.getChildAt(i).findViewById(R.id.id_album_img);
			albumImageView.setImageDrawable(null);
		}
		System.gc();
	}

	/**
	 * Holds the three views of a cell so they are looked up once per inflated view.
	 */
	private final class AlbumItemHolder {
		private ImageView albumImage;

		private View coverView;

		private TextView praiseView;

		private AlbumItemHolder(View view) {
			albumImage = ((ImageView) view.findViewById(R.id.id_album_img));
			coverView = view.findViewById(R.id.id_album_cover);
			praiseView = (TextView) view.findViewById(R.id.id_album_praise_btn);
		}
	}

	// Next page number in units of 30 items, derived from what is already loaded
	private int getPage() {
		// With page 1 and size 60, as a refresh sets them, this gives 60/30 + 1 = 3. The first 60
		// items are therefore not fetched again as pages 1 and 2.
		return mStarPhotoListResult != null ? (mStarPhotoListResult.getPage() * mStarPhotoListResult
				.getSize()) / 30 + 1
				: 1;
	}
}
