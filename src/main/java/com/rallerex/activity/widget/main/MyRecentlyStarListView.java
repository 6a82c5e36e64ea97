/*
 * Keeps the stars the user opened lately as one JSON array string in the shared preferences and
 * shows that array in a list. record puts a new entry at the front, drops any older entry with the
 * same id and caps the array at MAX_COUNT. onAction, and onComplete through it, reads the stored
 * string back into mStars and has the adapter redraw. A tap on a row opens the star's zone with
 * the id, name and picture stored at that position.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.adapter.FavStarAdapter;
import com.xiuba.lib.util.PrefsManager;
import com.rallerex.activity.adapter.BaseListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stars whose rooms the user opened lately, newest first, kept on the device.
 */
public class MyRecentlyStarListView extends ListView implements ActionListener, CompletionListener {
	private static final String KEY = "recent_stars";
	/**
	 * Counts the new entry too: with 20 stored and a new id, the new entry plus the first 19 old
	 * ones are kept, so the oldest falls off.
	 */
	private static final int MAX_COUNT = 20;

	private JSONArray mStars = new JSONArray();

	public MyRecentlyStarListView(Context context) {
		super(context);
		// mAdapter is declared at the end but is already set here, because field initializers run
		// right after super(), before this body.
		setAdapter(mAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject star = mStars.optJSONObject(position);
				FavStarAdapter.openZone(getContext(), star.optLong("id"), star.optString("name"), star.optString("pic"));
			}
		});
		// Fills mStars from the preferences at once, so the list shows without waiting for an
		// action.
		onAction();
	}

	/** Puts the star first in the list kept on the device. */
	public static void record(long starId, String nickName, String picUrl) {
		JSONArray stars = load();
		JSONArray kept = new JSONArray();
		try {
			kept.put(new JSONObject().put("id", starId).put("name", nickName).put("pic", picUrl));
			// Copies the old entries in their order, skips any with the same id so each star
			// appears once, and stops once MAX_COUNT entries are held.
			for (int i = 0; i < stars.length() && kept.length() < MAX_COUNT; i++) {
				if (stars.getJSONObject(i).optLong("id") != starId) {
					kept.put(stars.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			// On a JSON error nothing is written, so the stored list stays as it was.
			return;
		}
		PrefsManager.getPreferences().edit().putString(KEY, kept.toString()).apply();
	}

	private static JSONArray load() {
		try {
			// A missing key reads as an empty array, and content that does not parse also gives an
			// empty array rather than an error.
			return new JSONArray(PrefsManager.getPreferences().getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	@Override
	public void onAction() {
		// Replaces the whole array, so entries recorded elsewhere since the last call show up
		// after the redraw.
		mStars = load();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onComplete() {
		onAction();
	}

	private final BaseListAdapter mAdapter = new BaseListAdapter() {
		@Override
		public int getCount() {
			return mStars.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject star = mStars.optJSONObject(position);
			return FavStarAdapter.bindStarRow(getContext(), convertView, star.optString("name"), star.optString("pic"), false);
		}
	};
}
