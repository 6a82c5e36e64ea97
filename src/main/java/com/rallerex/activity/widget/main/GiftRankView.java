/*
 * Shows one of two gift ranking lists, weekly ("gift_week") or latest ("gift_latest"), swapping
 * them inside this frame. Both lists are built up front with their types set. selectList detaches
 * the shown list, attaches the chosen one and calls its onAction. onAction and onComplete go only
 * to the list now shown.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.widget.TabSelectable;

public class GiftRankView extends FrameLayout implements ActionListener, CompletionListener, TabSelectable {

	private GiftRankListView defaultList;

	private GiftRankListView secondList;

	private GiftRankListView currentList;

	public GiftRankView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initLists();
	}

	public GiftRankView(Context context) {
		super(context);
		initLists();
	}

	private void initLists() {
		defaultList = new GiftRankListView(getContext());
		defaultList.setRankType("gift_week");
		secondList = new GiftRankListView(getContext());
		secondList.setRankType("gift_latest");
		currentList = defaultList;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// addViewInLayout attaches the list without requesting another layout pass.
		addViewInLayout(currentList, -1, params);
	}

	@Override
	public final void onAction() {
		currentList.onAction();
	}

	@Override
	public final void selectList(int index) {
		removeAllViews();
		// Index 1 picks the latest list; any other index, including negatives, picks the weekly
		// list.
		switch (index) {
			case 1:
				currentList = secondList;
				break;
			default:
				currentList = defaultList;
				break;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(currentList, -1, params);
		// This fetches only if the chosen list has nothing cached.
		currentList.onAction();
	}

	@Override
	public final void onComplete() {
		currentList.onComplete();
	}

}
