package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Coin missions and the daily sign-in. A mission is done when the user has done its thing (a new
 * nick name, a star followed, a gift sent, a first recharge); its coins are then claimed once with
 * the auth code. Signing in ("sign_daily") pays the sign coins once a day; this month's sign-ins
 * reaching 3, 7, 15 and 28 give streak awards, each claimable once a month. Kept on the account:
 * "missions" (claimed ids), "nick_edited", "signs" (yyyyMMdd), "sign_awards" (yyyyMM_type).
 */
final class MissionRoutes {
	private static final int[] AWARD_DAYS = {3, 7, 15, 28};

	private MissionRoutes() {
	}

	static void install(ShowServer server) {
		JsonObject seed = server.seed.getAsJsonObject("missions");
		// a nick name changed through the profile edit does the edit_nick mission
		ShowServer.Route edit = server.routeOf("user/edit");
		server.route("user/edit", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			boolean renamed = params.containsKey("nick_name") && !params.get("nick_name").equals(user.get("nick_name").getAsString());
			Object answer = edit.handle(args, params);
			if (renamed) {
				user.addProperty("nick_edited", true);
			}
			return answer;
		});
		server.route("mission/list", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			JsonObject states = new JsonObject();
			int uncompleted = 0;
			for (JsonElement mission : seed.getAsJsonArray("list")) {
				String id = mission.getAsJsonObject().get("_id").getAsString();
				if (claimed(user, id)) {
					states.addProperty(id, 1);
				} else {
					uncompleted++;
					if (done(server, args.get(0), user, id)) {
						states.addProperty(id, 0);
					}
				}
			}
			JsonObject data = new JsonObject();
			data.add("missions", seed.getAsJsonArray("list"));
			data.add("completed_mission", states);
			data.addProperty("uncompleted_count", uncompleted);
			return data;
		});
		server.route("mission/complete", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			server.checkAuthCode(user, params.get("auth_code"));
			String id = args.get(1);
			if ("sign_daily".equals(id)) {
				String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
				if (list(user, "signs").contains(new JsonPrimitive(today))) {
					throw new ShowServer.ApiError(30400, "signed today already");
				}
				list(user, "signs").add(today);
				return pay(user, seed.get("sign_coin").getAsLong());
			}
			JsonObject mission = null;
			for (JsonElement each : seed.getAsJsonArray("list")) {
				if (each.getAsJsonObject().get("_id").getAsString().equals(id)) {
					mission = each.getAsJsonObject();
				}
			}
			if (mission == null || claimed(user, id) || !done(server, args.get(0), user, id)) {
				throw new ShowServer.ApiError(30400, "mission not done");
			}
			list(user, "missions").add(id);
			return pay(user, mission.get("coin").getAsLong());
		});
		server.route("sign/list", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			String month = new SimpleDateFormat("yyyyMM").format(new Date());
			JsonArray signs = new JsonArray();
			for (JsonElement day : list(user, "signs")) {
				if (day.getAsString().startsWith(month)) {
					JsonObject sign = new JsonObject();
					sign.addProperty("_id", day.getAsString() + "_" + user.get("_id").getAsLong());
					signs.add(sign);
				}
			}
			JsonArray awards = new JsonArray();
			for (JsonElement award : list(user, "sign_awards")) {
				if (award.getAsString().startsWith(month + "_")) {
					JsonObject type = new JsonObject();
					type.addProperty("type", Integer.parseInt(award.getAsString().substring(month.length() + 1)));
					awards.add(type);
				}
			}
			JsonObject data = new JsonObject();
			data.add("list", signs);
			data.add("award", awards);
			return data;
		});
		server.route("sign/award", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			server.checkAuthCode(user, params.get("auth_code"));
			int type = Integer.parseInt(args.get(1));
			String month = new SimpleDateFormat("yyyyMM").format(new Date());
			int signed = 0;
			for (JsonElement day : list(user, "signs")) {
				signed += day.getAsString().startsWith(month) ? 1 : 0;
			}
			if (type < 1 || type > AWARD_DAYS.length || signed < AWARD_DAYS[type - 1]) {
				throw new ShowServer.ApiError(30400, "not enough days signed");
			}
			if (list(user, "sign_awards").contains(new JsonPrimitive(month + "_" + type))) {
				throw new ShowServer.ApiError(30400, "award claimed already");
			}
			list(user, "sign_awards").add(month + "_" + type);
			return pay(user, seed.getAsJsonArray("sign_awards").get(type - 1).getAsLong());
		});
	}

	/** The account's list of that name, made empty if it has none. */
	private static JsonArray list(JsonObject user, String name) {
		if (!user.has(name)) {
			user.add(name, new JsonArray());
		}
		return user.getAsJsonArray(name);
	}

	private static boolean claimed(JsonObject user, String id) {
		return list(user, "missions").contains(new JsonPrimitive(id));
	}

	/** Whether the user did the mission's thing, read from the records the other paths keep. */
	private static boolean done(ShowServer server, String token, JsonObject user, String id) throws ShowServer.ApiError {
		List<String> self = Collections.singletonList(token);
		Map<String, String> none = Collections.emptyMap();
		long userId = user.get("_id").getAsLong();
		switch (id) {
			case "edit_nick":
				return user.has("nick_edited");
			case "add_following":
				return ((JsonObject) server.routeOf("user/following").handle(self, none)).getAsJsonArray("stars").size() > 0;
			case "send_gift":
				synchronized (server.giftRecords) {
					return server.giftRecords.stream().anyMatch(r -> r.get("from").getAsLong() == userId);
				}
			case "money":
				// the first-recharge award is no longer offered once the user has recharged
				return !((JsonObject) server.routeOf("pay/first_recharge_award").handle(self, none)).get("flag").getAsBoolean();
			default:
				return false;
		}
	}

	/** Adds the coins to the account; answers its new balance. */
	private static long pay(JsonObject user, long coins) {
		JsonObject finance = user.getAsJsonObject("finance");
		ShowServer.add(finance, "coin_count", coins);
		return finance.get("coin_count").getAsLong();
	}
}
