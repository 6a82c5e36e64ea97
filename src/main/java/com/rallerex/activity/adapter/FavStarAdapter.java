/*
 * Lists the followed stars read from the cache entry "FavStarList". The list is copied into
 * mStars, so later cache changes show only after reloadData. The constructor loads that list and
 * sets the ListView's click listener, which opens the tapped star's zone through openZone. Rows
 * are drawn by bindStarRow. Both static helpers are public and take plain values rather than a
 * StarInfo.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.StarZoneActivity;
import com.xiuba.lib.model.FavStarListResult;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.ZoneIntentData;

import java.util.ArrayList;
import java.util.List;

/**
 * The stars the user follows, as cached ("FavStarList"); a tap opens the star's zone.
 */
public class FavStarAdapter extends BaseListAdapter {
	private final Context mContext;
	private List<FavStarListResult.StarInfo> mStars = new ArrayList<FavStarListResult.StarInfo>();

	public FavStarAdapter(Context context, ListView listView) {
		mContext = context;
		// The data is loaded before the listener is set, so mStars is filled by the time any tap
		// arrives.
		reloadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the star count open nothing, so a tap on any extra row the
				// list holds cannot index past mStars.
				if (position < mStars.size()) {
					FavStarListResult.User star = mStars.get(position).getUser();
					openZone(mContext, star.getId(), star.getNickName(), star.getPicUrl());
				}
			}
		});
	}

	/** Opens the star's zone, as from a list. */
	public static void openZone(Context context, long starId, String nickName, String picUrl) {
		// The zone screen receives the star's id, nickname and picture URL under the
		// ZoneIntentData keys.
		context.startActivity(new Intent(context, StarZoneActivity.class).putExtra(ZoneIntentData.STAR_ID, starId)
				.putExtra(ZoneIntentData.STAR_NAME, nickName).putExtra(ZoneIntentData.PIC_URL, picUrl));
	}

	/** Takes the list from the cache again. */
	public void reloadData() {
		// With no cached entry the list is empty, so getCount returns 0 instead of failing.
		FavStarListResult result = (FavStarListResult) CacheUtils.getInstance().get("FavStarList");
		// Because the star list is copied, later changes to the cached result do not alter the
		// rows until the next reload.
		mStars = result == null ? new ArrayList<FavStarListResult.StarInfo>()
				: new ArrayList<FavStarListResult.StarInfo>(result.getData().getStarInfoList());
	}

	@Override
	public int getCount() {
		return mStars.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavStarListResult.StarInfo star = mStars.get(position);
		return bindStarRow(mContext, convertView, star.getUser().getNickName(), star.getUser().getPicUrl(), star.isLive());
	}

	/** A star's row: picture, name and whether live. */
	public static View bindStarRow(Context context, View row, String nickName, String picUrl, boolean isLive) {
		if (row == null) {
			row = View.inflate(context, R.layout.layout_fav_star_item, null);
		}
		ImageLoader.loadImage((ImageView) row.findViewById(R.id.id_star_pic), picUrl, DisplayUtil.dpToPx(48),
				DisplayUtil.dpToPx(48), R.drawable.default_user_bg);
		((TextView) row.findViewById(R.id.id_star_name)).setText(nickName);
		// Visibility is set both ways because a recycled row may have belonged to a live star.
		row.findViewById(R.id.id_star_live).setVisibility(isLive ? View.VISIBLE : View.GONE);
		return row;
	}
}
