/*
 * Builds the live-room menu popup and runs the action for whichever entry is picked. The
 * constructor picks one of three matched item and icon sets, each with its title array from
 * resources. With MarqueeSettings.isFromUc() true it uses the full fifteen-entry set; otherwise it
 * uses a four-entry set for logged-in users or a three-entry set for guests. It hands icons,
 * titles and values to the adapter and registers itself as listener, so each pick reaches
 * onValueSelected. That method reads room, star and login state at the moment of the pick,
 * dispatches through two switches, then broadcasts CLOSE_LIVE_MENU whatever the item.
 */
package com.rallerex.activity.widget.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.AdviseActivity;
import com.rallerex.activity.activity.FansListActivity;
import com.rallerex.activity.activity.LoginActivity;
import com.rallerex.activity.activity.MountMallActivity;
import com.rallerex.activity.activity.SendBroadcastActivity;
import com.rallerex.activity.activity.SettingsActivity;
import com.rallerex.activity.activity.SongOrderActivity;
import com.rallerex.activity.activity.StarCoinCenterActivity;
import com.rallerex.activity.activity.MainActivity;
import com.rallerex.activity.activity.UserZoneActivity;
import com.rallerex.activity.activity.WonderGiftActivity;
import com.rallerex.activity.widget.live.menu.LiveMenuItem;
import com.xiuba.lib.constant.stat.StatItem;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.widget.picker.ValuePickerListener;
import com.xiuba.lib.widget.picker.ValuePickerPopup;
import com.xiuba.lib.widget.slotgame.SlotGameDialog;
import com.xiuba.lib.widget.tips.LoginTips;

public final class LiveMenuPopup extends ValuePickerPopup<LiveMenuItem> implements ValuePickerListener {

	private Context context;

	/**
	 * Full set, used only in the isFromUc branch. Entry i pairs with menuIcons[i], and both arrays
	 * hold fifteen entries. LOGOUT, FANS_LIST, SLOT_GAME and WONDER_GIFT appear only in this set.
	 */
	private static final LiveMenuItem[] menuItems = new LiveMenuItem[] { LiveMenuItem.USER_CENTER, LiveMenuItem.RECHARGE,
			LiveMenuItem.STAR_COIN_CENTER, LiveMenuItem.SLOT_GAME, LiveMenuItem.BROADCAST, LiveMenuItem.FAVSTARS,
			LiveMenuItem.FANS_LIST, LiveMenuItem.WONDER_GIFT, LiveMenuItem.MODIFY_NICKNAME, LiveMenuItem.VOICE,
			LiveMenuItem.SONG_ORDER, LiveMenuItem.SHOP_MALL, LiveMenuItem.FAMILY, LiveMenuItem.ADVICE,
			LiveMenuItem.LOGOUT, };
	private static final int[] menuIcons = new int[] { R.drawable.xml_live_menu_user_center,
			R.drawable.xml_live_menu_recharge, R.drawable.xml_star_coin_center, R.drawable.xml_slot_icon,
			R.drawable.xml_live_menu_broadcast, R.drawable.xml_live_menu_my_star, R.drawable.xml_live_menu_fans_list,
			R.drawable.xml_live_menu_wonder_gift, R.drawable.xml_live_modify_nickname, R.drawable.xml_live_menu_voice,
			R.drawable.xml_live_menu_order_song, R.drawable.xml_live_menu_shop, R.drawable.xml_live_menu_family,
			R.drawable.xml_live_menu_advice, R.drawable.xml_live_menu_exit, };
	/**
	 * Logged-in set, paired by position with loggedInIcons (four entries each). SETTINGS appears
	 * here and in guestItems but not in the full set.
	 */
	private static final LiveMenuItem[] loggedInItems = new LiveMenuItem[] { LiveMenuItem.MODIFY_NICKNAME,
			LiveMenuItem.RECHARGE, LiveMenuItem.BROADCAST, LiveMenuItem.SETTINGS, };
	private static final int[] loggedInIcons = new int[] { R.drawable.xml_live_modify_nickname,
			R.drawable.xml_live_menu_recharge, R.drawable.xml_live_menu_broadcast, R.drawable.xml_setting_icon, };

	/**
	 * Guest set: loggedInItems without MODIFY_NICKNAME, three entries paired by position with
	 * guestIcons.
	 */
	private static final LiveMenuItem[] guestItems = new LiveMenuItem[] { LiveMenuItem.RECHARGE,
			LiveMenuItem.BROADCAST, LiveMenuItem.SETTINGS, };
	private static final int[] guestIcons = new int[] { R.drawable.xml_live_menu_recharge,
			R.drawable.xml_live_menu_broadcast, R.drawable.xml_setting_icon, };

	public LiveMenuPopup(Context context) {
		super(context);
		this.context = context;
		String[] menuTitles;
		final int[] menuIconsTmp;
		final LiveMenuItem[] menuItemsTmp;
		// The UC check comes before the login check, so a UC user gets the full menu whether
		// logged in or not. Login state, read once here, only decides between the two short sets;
		// onValueSelected reads it again at pick time.
		if (MarqueeSettings.isFromUc()) {
			menuTitles = this.getContentView().getResources().getStringArray(R.array.live_menu_item_titles_from_uc);
			menuIconsTmp = menuIcons;
			menuItemsTmp = menuItems;
		} else {
			boolean isLoggedIn = LoginManager.isLoggedIn();
			if (isLoggedIn) {
				menuTitles = this.getContentView().getResources().getStringArray(R.array.live_menu_item_titles);
				menuIconsTmp = loggedInIcons;
				menuItemsTmp = loggedInItems;
			} else {
				menuTitles = this.getContentView().getResources().getStringArray(R.array.live_menu_item_titles_un_login);
				menuIconsTmp = guestIcons;
				menuItemsTmp = guestItems;
			}
		}

		// Each branch above picks its title array together with its item and icon arrays, so the
		// three stay matched per mode.
		getAdapter().setIcons(menuIconsTmp);
		getAdapter().setTitles(menuTitles);
		getAdapter().setValues(menuItemsTmp);
		getAdapter().setTextColor(context.getResources().getColorStateList(R.color.xml_list_item_text_pressed_bg));
		// Registering this popup as the adapter's listener is what routes a pick to
		// onValueSelected.
		getAdapter().setListener(this);
	}

	public void showAtAnchor(View anchor) {

		// Anchors the popup to the given view, passing 150 dp run through DisplayUtil.dpToPx as
		// the second argument of showAt.
		showAt(anchor, DisplayUtil.dpToPx(150));
	}

	@Override
	public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String letterCode,
			String text, long id, Object tag) {
		// The tag is cast to LiveMenuItem; the constructor only ever gives the adapter
		// LiveMenuItem values.
		LiveMenuItem item = (LiveMenuItem) tag;
		final Context context = this.getContentView().getContext();
		// Room and star state are read once per pick, so every branch sees the values current at
		// selection time rather than at construction; the song price is read separately inside
		// SONG_ORDER.
		final long roomId = MarqueeSettings.getRoomId();
		final boolean islive = MarqueeSettings.isLive();
		final String liveid = MarqueeSettings.getLiveId();
		final long starId = MarqueeSettings.getStarId();
		final String starNickName = MarqueeSettings.getStarNickName();
		final int starLevel = MarqueeSettings.getStarLevel();
		final boolean isLoggedIn = LoginManager.isLoggedIn();
		// Logged-out users get one of two paths on gated entries. RECHARGE, BROADCAST and
		// SONG_ORDER show a login tip with an entry-specific message. STAR_COIN_CENTER,
		// MODIFY_NICKNAME, USER_CENTER and FAVSTARS open the login screen directly. SHOP_MALL,
		// ADVICE, SETTINGS and LOGOUT run with no login check.
		switch (item) {
		case RECHARGE:
			if (isLoggedIn) {
				RechargeLauncher.launch(context);
				com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
						StatItem.RECHARGE.getValue());
			} else {
				RechargeLauncher.showLoginTip(context, LoginTips.getTitle(), LoginTips.getConfirmText(),
						LoginTips.getRechargeTip());
			}

			break;
		case STAR_COIN_CENTER:
			if (!isLoggedIn) {
				RechargeLauncher.launchLogin(context);
			} else {
				context.startActivity(new Intent(context, StarCoinCenterActivity.class).putExtra(StarCoinCenterActivity.IS_INTENT_FROM_LIVE_MENU, true));
			}
			break;
		case MODIFY_NICKNAME:
			if (isLoggedIn) {
				new ModifyNicknameDialog(context).show();
				com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
						StatItem.MODIFY_NICKNAME.getValue());
			} else {
				RechargeLauncher.launchLogin(context);
			}
			break;
		case USER_CENTER: {
			if (isLoggedIn) {
				Intent intent = new Intent(context, UserZoneActivity.class);
				context.startActivity(intent);
			} else {
				RechargeLauncher.launchLogin(context);
			}
		}
			break;
		case BROADCAST: {
			if (isLoggedIn) {
				Intent intent = new Intent(context, SendBroadcastActivity.class);
				intent.putExtra("room_id", roomId);
				context.startActivity(intent);
				com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
						StatItem.BROADCAST.getValue());
			} else {
				RechargeLauncher.showLoginTip(context, LoginTips.getTitle(), LoginTips.getConfirmText(),
						LoginTips.getBroadcastTip());
			}
		}
			break;
		case SHOP_MALL: {
			Intent intent = new Intent(context, MountMallActivity.class);
			intent.putExtra("is_intent_from_live_menu", true);
			context.startActivity(intent);
		}
			break;
		case ADVICE: {
			Intent adviseIntent = new Intent(context, AdviseActivity.class);
			context.startActivity(adviseIntent);
			com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
					StatItem.ADVICE_ME.getValue());
		}
			break;
		case LOGOUT: {
			// Logout runs before LoginActivity is started, not after.
			LoginManager.logout();
			Intent logoutIntent = new Intent(context, LoginActivity.class);
			context.startActivity(logoutIntent);
		}
			break;
		case SETTINGS: {
			Intent setIntent = new Intent(context, SettingsActivity.class);
			context.startActivity(setIntent);
			com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
					StatItem.SETTINGS.getValue());
		}
			break;
		case FAVSTARS:
			if (!isLoggedIn) {
				RechargeLauncher.launchLogin(context);
			} else {
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in
				// the task, so the open_my_star request lands on that instance rather than a new
				// copy stacked on top.
				context.startActivity(new Intent(context, MainActivity.class).putExtra("open_my_star", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			break;
		case SONG_ORDER: {
			if (isLoggedIn) {
				Intent songIntent = new Intent(context, SongOrderActivity.class);
				songIntent.putExtra("star_id", starId);
				songIntent.putExtra("star_level", starLevel);
				songIntent.putExtra("is_live", islive);
				songIntent.putExtra("star_song_price", MarqueeSettings.getSongPrice());
				songIntent.putExtra("live_id_key", liveid);
				context.startActivity(songIntent);
				com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
						StatItem.SONG_ORDER.getValue());
			} else {
				RechargeLauncher.showLoginTip(context, LoginTips.getTitle(), LoginTips.getConfirmText(),
						LoginTips.getSongOrderTip());
			}
			break;
		}
		// Entries handled only by the second switch, and entries such as FAMILY and VOICE that
		// neither switch handles, pass through here.
		default:
			break;
		}

		// Every item passes through both switches. The cases here (FANS_LIST, SLOT_GAME,
		// WONDER_GIFT) are all absent from the first switch, so at most one branch acts per pick.
		switch (item) {
		case FANS_LIST:
			Intent intent = new Intent(context, FansListActivity.class);
			intent.putExtra("room_id", roomId);
			context.startActivity(intent);
			// The loading indicator is shown after the activity start is requested; nothing in
			// this class hides it again.
			LoadingUtils.showLoading();
			break;
		case SLOT_GAME:
			if (isLoggedIn) {
				new SlotGameDialog(context).show();
				com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
						StatItem.SLOT_MACHINE_GAME.getValue());
			} else {
				RechargeLauncher.showLoginTip(context, LoginTips.getTitle(), LoginTips.getConfirmText(),
						LoginTips.getSlotGameTip());
			}
			break;
		case WONDER_GIFT:
			// Wonder gifts need a real room and a known star. A roomId of 0 or -1, or a null
			// nickname, makes this pick do nothing but close the menu. For example, roomId -1 with
			// any nickname skips the launch.
			if (roomId != 0 && roomId != -1 && starNickName != null) {
				Intent wonderIntent = new Intent(context, WonderGiftActivity.class);
				wonderIntent.putExtra("room_id", roomId);
				wonderIntent.putExtra("star_nick_name", starNickName);
				wonderIntent.putExtra("star_level", starLevel);
				context.startActivity(wonderIntent);
				com.umeng.a.c.b(context, "key_liveroom_bottom_popmenu_item_click",
						StatItem.WONDER_GIFT.getValue());
			}
			break;
		default:
			break;
		}

		// Runs after both switches for every item, including ones that did nothing, so any pick
		// closes the menu through this DataCenter event.
		DataCenter.getInstance().notifyDataChanged(DataEvent.CLOSE_LIVE_MENU);
	}
}
