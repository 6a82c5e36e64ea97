/*
 * Checks the search screen reached from the main screen's menu. Typing a room number or part of a
 * nickname fills the result list, and input that matches nothing shows the no-result hint. An
 * empty query hides the results, and a tap on the search button then asks for input. An
 * unreachable server shows the refresh-failure hint, and a tap on the outer layout closes the
 * screen. The static helpers find the query widget by class and read the result view's list and
 * hint once loading has ended; nicks is package-visible, so other tests here can read room lists
 * the same way.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.widget.search.SearchResultView;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.widget.StyledSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTest {

	/**
	 * A depth-first walk that returns the first view, the given one included, that is an instance
	 * of type, or null when none is. The query widget is looked up this way, by class from the
	 * decor view, instead of by id.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The nicknames that the room list shows, in order, once it has them. */
	static String nicks(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Footer rows count in the adapter, so data has arrived only when the count
				// exceeds the footers.
				return list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
		StringBuilder nicks = new StringBuilder();
		// Rows are built with getView and no view to reuse, so text is read even for rows not laid
		// out. Each nick gets a trailing space that trim removes, so rows A and B give "A B".
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			nicks.append(((TextView) row.findViewById(R.id.room_nick)).getText()).append(' ');
		}
		return nicks.toString().trim();
	}

	/** The hint that the result view shows once the search has come back. */
	private static String hintAfter(final SearchResultView result) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The hint is read only after refreshing has stopped, so it reflects the finished
				// search.
				return !result.isRefreshing();
			}
		});
		// The hint is the result view's second child. When it is not visible the method returns
		// "", which is what a successful search compares against.
		TextView hint = (TextView) result.getChildAt(1);
		return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : "";
	}

	@Test
	public void searchesByRoomNumberOrNicknameFromTheMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_main_search);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Runs the tasks queued on the main looper so the search screen's views are ready before
		// they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = search.getWindow().getDecorView();
		StyledSearchView query = (StyledSearchView) find(decor, StyledSearchView.class);
		SearchResultView result = (SearchResultView) search.findViewById(R.id.result);

		// submit is false, yet results are expected, so the screen searches as the text changes.
		query.setQuery("10003", false);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("", hintAfter(result));
		assertEquals("舞者莉莉", nicks(result.getListView()));
		// a nickname part, and "0", which is no room number
		query.setQuery("歌神", false);
		assertEquals("歌神阿杰", nicks(result.getListView()));
		// This time the query is submitted. The input "0" matches neither a room nor a nickname,
		// so the no-result hint shows.
		query.setQuery("0", true);
		assertEquals(search.getString(R.string.search_no_result), hintAfter(result));
		// a room that does not exist
		query.setQuery("99999", false);
		assertEquals(search.getString(R.string.search_no_result), hintAfter(result));

		query.setQuery("", false);
		// An empty query makes the result view INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, result.getVisibility());
		decor.findViewById(R.id.btn_do_search).performClick();
		assertEquals(search.getString(R.string.search_input_hint), ShadowToast.getTextOfLatestToast());

		// the server gone: the search fails and says so
		ApiConfig.setBaseUrl("http://127.0.0.1:1");
		query.setQuery("小甜甜", false);
		assertEquals(search.getString(R.string.refresh_fail), hintAfter(result));

		// A tap outside the search area finishes the screen.
		search.findViewById(R.id.search_main_layout).performClick();
		assertEquals(true, search.isFinishing());
	}
}
