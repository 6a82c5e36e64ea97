/*
 * Starts hidden. refresh asks the server for banners and, on success, builds one ImageView per
 * banner and hands the pages to a new pager adapter. The view is shown only when there is at least
 * one banner. mPages and mBanners stay in step by index, which is how a tapped page finds its
 * banner. A failed request leaves whatever was shown before.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.BannerActivity;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.BannerListResult;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** The server's banners, a page each, a third as high as wide; hidden while there are none. */
public class BannerView extends FrameLayout implements View.OnClickListener {
	private final ViewPager mPager;
	private final List<ImageView> mPages = new ArrayList<ImageView>();
	/**
	 * Same order as mPages; replaced, not merged, on each successful load.
	 */
	private List<BannerListResult.Data> mBanners = new ArrayList<BannerListResult.Data>();

	public BannerView(Context context) {
		super(context);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to a third of the width, whatever the parent asked for: 1080 px
		// wide gives 360 px high.
		int height = MeasureSpec.getSize(widthMeasureSpec) / 3;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void refresh() {
		RequestManager.requestBanners().execute(new ResultCallback<BannerListResult>() {
			@Override
			public void onSuccess(BannerListResult result) {
				showBanners(result.getDataList());
			}

			@Override
			public void onFailure(BannerListResult result) {
			}
		});
	}

	private void showBanners(List<BannerListResult.Data> banners) {
		mBanners = banners;
		mPages.clear();
		// Images are requested at screen width by a third of it, the same ratio onMeasure uses.
		int width = DisplayUtil.getScreenWidth();
		for (BannerListResult.Data banner : banners) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setOnClickListener(this);
			ImageLoader.loadImage(page, banner.getPicUrl(), width, width / 3, R.drawable.img_banner_def);
			mPages.add(page);
		}
		// A new adapter each time, since the page list has just been rebuilt.
		mPager.setAdapter(new ListPagerAdapter<ImageView>(mPages));
		setVisibility(mPages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** A banner opens its page, or its notice when it has no click URL. */
	@Override
	public void onClick(View v) {
		// indexOf finds the tapped page, and the same index picks its banner from the list stored
		// alongside.
		BannerListResult.Data banner = mBanners.get(mPages.indexOf(v));
		Intent intent = new Intent(getContext(), BannerActivity.class);
		// All three fields go to BannerActivity as extras; whether to open a page or a notice is
		// not decided here.
		intent.putExtra("click_url", banner.getClickUrl());
		intent.putExtra("title", banner.getTitle());
		intent.putExtra("id", banner.getId());
		getContext().startActivity(intent);
	}
}
