/*
 * Adapts a RankGiftStarResult to a ListView. Each row shows a gift's name and icon, then up to
 * three stars from that gift's star list in the slots named by TOP_IDS. setData only swaps the
 * data, and setRankType only stores the rank type.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.RankGiftStarResult;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.util.ImageLoader;

import java.util.List;

/**
 * Rows of a gift rank: the gift, then the three stars that received most of it.
 */
public class GiftRankAdapter extends BaseAdapter {
	/**
	 * The slot views in rank order: the first star in the list goes into id_rank_1.
	 */
	private static final int[] TOP_IDS = {R.id.id_rank_1, R.id.id_rank_2, R.id.id_rank_3};

	private final Context mContext;
	/** The list's rank type, as the list gives it. */
	private String mRankType;
	private RankGiftStarResult mData;

	public GiftRankAdapter(Context context, ListView listView) {
		mContext = context;
	}

	public void setRankType(String rankType) {
		mRankType = rankType;
	}

	public void setData(RankGiftStarResult data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// Null data or a null data list gives 0 rows.
		return mData == null || mData.getDataList() == null ? 0 : mData.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return mData.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.layout_gift_rank_item, null);
		RankGiftStarResult.Data item = mData.getDataList().get(position);
		((TextView) row.findViewById(R.id.rank_gift_name)).setText(item.getGift().getName());
		ImageLoader.loadImage((ImageView) row.findViewById(R.id.rank_gift_icon), item.getGift().getPicUrl(), 0, 0, R.drawable.default_user_bg);
		List<RankSpendResult.Data> stars = item.getStars();
		// A slot is shown only if the star list has an entry at that index. With two stars, slots
		// 0 and 1 are filled and slot 2 is hidden; a null list hides all three.
		for (int i = 0; i < TOP_IDS.length; i++) {
			View top = row.findViewById(TOP_IDS[i]);
			// INVISIBLE keeps the slot's space, so the filled slots stay in place. Setting
			// visibility on every bind also hides stars left over on a recycled row.
			top.setVisibility(stars != null && i < stars.size() ? View.VISIBLE : View.INVISIBLE);
			// The visibility just set decides whether the slot is filled. The count is shown after
			// "×", so 15 gives "×15".
			if (top.getVisibility() == View.VISIBLE) {
				((TextView) top.findViewById(R.id.star_rank_nick)).setText(stars.get(i).getNickName());
				((TextView) top.findViewById(R.id.star_rank_count)).setText("×" + stars.get(i).getNum());
				ImageLoader.loadImage((ImageView) top.findViewById(R.id.star_rank_head), stars.get(i).getPicUrl(), 0, 0, R.drawable.default_user_bg);
			}
		}
		return row;
	}
}
