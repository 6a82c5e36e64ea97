/*
 * Tests the song-order screen. It is opened with extras that give the star, the star's level, a
 * preset price, whether the show is live and the show's id. It lists the star's preset song lists,
 * charges the star's price for an order and shows the orders of the current show on its second
 * tab. Other cases check how the price follows the preset price or the level, the recharge prompt
 * when coins run short, and the refusals when no title is given or the show is not live. The
 * helpers reach into the screen by child position and read balances straight from the stub
 * server's user records.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.pay.PayActivity;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongOrderTest extends ServerTest {
	/** Opens the screen with the extras the live menu's song item passes. */
	private SongOrderActivity open(long starId, int level, long price, boolean live, String liveId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongOrderActivity.class)
				.putExtra("star_id", starId).putExtra("star_level", level).putExtra("is_live", live)
				.putExtra("star_song_price", price).putExtra("live_id_key", liveId);
		return Robolectric.buildActivity(SongOrderActivity.class, intent).setup().get();
	}

	/** The star's level as the live room works it out, from the beans earned in all. */
	private int level(long starId) {
		// The star's account name is built from the id minus 10000, so 10001 gives the first
		// star's record.
		JsonObject star = mServer.findUser("star" + (starId - 10000) + "@liveshow.example");
		// The level comes from the star's total beans through LevelCalculator and is narrowed to
		// int for the extra.
		return (int) LevelCalculator.getStarLevelInfo(star.getAsJsonObject("finance").get("bean_count_total").getAsLong()).getLevel();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ListView list(SongOrderActivity activity, int id) {
		return ((RefreshLoadLayout) activity.findViewById(id)).getListView();
	}

	/** The ordered songs' list, on the pager's second page. */
	private static ListView orderedList(SongOrderActivity activity) {
		// The pager's second child is the ordered-songs page, and its first child holds the list.
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.song_request_pager)).getChildAt(1);
		return ((RefreshLoadLayout) page.getChildAt(0)).getListView();
	}

	/** Shows the second tab, the songs ordered in this show, as a tap on it does. */
	private static void showOrderedTab(SongOrderActivity activity) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.song_request_navigation)).getChildAt(0)).getChildAt(1).performClick();
	}

	/** The hint a list shows while it is empty. */
	private static TextView hint(ListView list) {
		// The empty hint is the list's sibling: the second child of the list's parent.
		return (TextView) ((ViewGroup) list.getParent()).getChildAt(1);
	}

	private long coins(String email) {
		return mServer.findUser(email).getAsJsonObject("finance").get("coin_count").getAsLong();
	}

	@Test
	public void showsTheStarsPresetListsAndTheSongsOfOne() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// A preset price of 0 leaves the screen to work the price out itself.
		SongOrderActivity activity = open(10001, level(10001), 0, true, "live-1");
		ViewGroup lists = (ViewGroup) activity.findViewById(R.id.song_order_lists);
		ListView songs = list(activity, R.id.song_order_preset_songs);
		// Two preset lists appear, and the first one's two songs are loaded without a tap.
		waitFor(() -> lists.getChildCount() == 2 && songs.getAdapter().getCount() == 2);
		assertEquals("怀旧金曲", ((TextView) lists.getChildAt(1)).getText().toString());
		assertEquals("春风十里", text(songs.getAdapter().getView(0, null, songs), R.id.song_item_name));
		// Tapping the second list's entry replaces the songs with that list's single song.
		lists.getChildAt(1).performClick();
		waitFor(() -> songs.getAdapter().getCount() == 1);
		assertEquals("老街的月亮", text(songs.getAdapter().getView(0, null, songs), R.id.song_item_name));
	}

	@Test
	public void orderedSongCostsTheStarsPriceAndJoinsThisShowsList() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		SongOrderActivity activity = open(10001, level(10001), 0, true, "live-1");
		// With no preset price, this star's order costs 1000 coins.
		assertEquals("点歌价格：1000 金币/首", text(activity.getWindow().getDecorView(), R.id.song_order_price));
		ListView songs = list(activity, R.id.song_order_preset_songs);
		waitFor(() -> songs.getAdapter().getCount() == 2);
		// Position 1 puts the second song's title into the name field.
		songs.performItemClick(null, 1, 0);
		assertEquals("海边的晚风", text(activity.getWindow().getDecorView(), R.id.song_order_name));
		activity.findViewById(R.id.song_order_btn).performClick();
		// 50000 coins minus the 1000 price gives 49000. The wait is on the locally held user info,
		// which the screen updates after the order.
		waitFor(() -> UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount() == 49000);
		assertEquals("点歌成功", ShadowToast.getTextOfLatestToast());
		assertEquals(49000, coins("fan@liveshow.example"));
		// The star's earned-bean total on the server rises along with the charge.
		assertEquals(121000, mServer.findUser("star1@liveshow.example").getAsJsonObject("finance").get("bean_count_total").getAsLong());

		// the second tab lists the songs ordered in this show
		showOrderedTab(activity);
		ListView ordered = orderedList(activity);
		waitFor(() -> ordered.getAdapter().getCount() == 1);
		View row = ordered.getAdapter().getView(0, null, ordered);
		assertEquals("海边的晚风", text(row, R.id.song_item_name));
		assertEquals("土豪粉 点播", text(row, R.id.song_item_detail));
		assertEquals(View.GONE, hint(ordered).getVisibility());

		// another show has none
		SongOrderActivity other = open(10001, 8, 0, true, "live-2");
		showOrderedTab(other);
		ListView none = orderedList(other);
		// The wait until refreshing ends makes sure the empty count is the loaded result and not a
		// list that has not loaded yet.
		waitFor(() -> !((RefreshLoadLayout) none.getParent()).isRefreshing());
		assertEquals(0, none.getAdapter().getCount());
		assertEquals("本场直播还没有人点歌", hint(none).getText().toString());
		assertEquals(View.VISIBLE, hint(none).getVisibility());
	}

	@Test
	public void priceIsTheStarsOwnElseFromTheStarsLevel() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// Five cases for one star. Its computed level with no preset gives 500, level 4 gives
		// 1000, level 9 gives 1000 and level 10 gives 1500. Level 10 with a preset of 800 gives
		// 800, because a preset price wins over the level.
		int[] levels = {level(10003), 4, 9, 10, 10};
		long[] given = {0, 0, 0, 0, 800};
		long[] prices = {500, 1000, 1000, 1500, 800};
		for (int i = 0; i < levels.length; i++) {
			SongOrderActivity activity = open(10003, levels[i], given[i], true, "live-3");
			assertEquals("点歌价格：" + prices[i] + " 金币/首", text(activity.getWindow().getDecorView(), R.id.song_order_price));
		}
	}

	@Test
	public void tooFewCoinsOffersRecharge() throws Exception {
		loginAs("fan2@liveshow.example", "fan123");
		SongOrderActivity activity = open(10001, 8, 5000, true, "live-1");
		((TextView) activity.findViewById(R.id.song_order_name)).setText("自选的歌");
		activity.findViewById(R.id.song_order_btn).performClick();
		// The prompt may appear only after a reply, so the test waits for a showing dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("金币不足，无法点歌", text(prompt.getWindow().getDecorView(), R.id.id_dialog_message));
		// The positive button opens the pay screen, and the balance stays at 3000.
		prompt.findViewById(R.id.id_dialog_positive_btn).performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3000, coins("fan2@liveshow.example"));
	}

	@Test
	public void orderNeedsATitleAndAShowThatIsLive() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		SongOrderActivity activity = open(10002, 5, 0, false, "live-2");
		// With no title the order is refused with a toast before anything is sent.
		activity.findViewById(R.id.song_order_btn).performClick();
		assertEquals("请输入或选择要点的歌曲", ShadowToast.getTextOfLatestToast());
		((TextView) activity.findViewById(R.id.song_order_name)).setText("燃烧的夜");
		// With a title but is_live false, the screen refuses locally.
		activity.findViewById(R.id.song_order_btn).performClick();
		assertEquals("主播未开播，暂时不能点歌", ShadowToast.getTextOfLatestToast());
		// the room's show has ended though the screen still thinks it live: the server refuses
		SongOrderActivity stale = open(10002, 5, 0, true, "live-2");
		((TextView) stale.findViewById(R.id.song_order_name)).setText("燃烧的夜");
		// The screen believes the show is live, so the order is sent and the server refuses it.
		stale.findViewById(R.id.song_order_btn).performClick();
		waitFor(() -> "点歌失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The balance stays at 50000, so a refused order charges nothing.
		assertEquals(50000, coins("fan@liveshow.example"));
	}
}
