package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The stand-in server's coin paths: beans exchanged for coins, the recharge, exchange and gift
 * records, VIP and mounts bought with coins, and uploaded portraits.
 */
final class CoinRoutes {
	private static final long DAY = 24L * 60 * 60 * 1000;
	/** VIP options by the index the app sends: {months, coins}. */
	private static final int[][] VIP_OPTIONS = {{1, 1000}, {12, 10000}, {3, 2800}, {6, 5400}};

	private final ShowServer mServer;
	/** Beans exchanged: {"user", "coin", "timestamp"}, oldest first. */
	private final List<JsonObject> mExchanges = new ArrayList<>();

	private CoinRoutes(ShowServer server) {
		mServer = server;
	}

	static void install(ShowServer server) {
		CoinRoutes routes = new CoinRoutes(server);
		long now = System.currentTimeMillis();
		// the seed says how many hours ago each record was made
		for (JsonElement record : server.seed.getAsJsonArray("recharges")) {
			JsonObject copy = record.getAsJsonObject().deepCopy();
			copy.addProperty("timestamp", now - copy.remove("hours_ago").getAsLong() * 3600000L);
			server.recharges.add(copy);
		}
		// and how many days a seeded VIP has left
		for (JsonObject user : server.users.values()) {
			if (user.has("vip_days_left")) {
				user.addProperty("vip_expires", now + user.remove("vip_days_left").getAsLong() * DAY);
			}
		}
		server.route("user/exchange", routes::exchange);
		server.route("user/exchange_log", (args, params) -> {
			long id = id(server.account(params.get("access_token")));
			return page(routes.mExchanges, r -> r.get("user").getAsLong() == id, params, r -> {
				JsonObject row = new JsonObject();
				row.addProperty("timestamp", String.valueOf(r.get("timestamp").getAsLong()));
				row.addProperty("coin", r.get("coin").getAsLong());
				return row;
			});
		});
		server.route("user/recharge_log", (args, params) -> {
			long id = id(server.account(args.get(0)));
			return page(server.recharges, r -> r.get("user").getAsLong() == id, params, r -> {
				JsonObject row = new JsonObject();
				row.addProperty("timestamp", String.valueOf(r.get("timestamp").getAsLong()));
				row.addProperty("via", r.get("via").getAsString());
				row.addProperty("coin", r.get("coin").getAsLong());
				return row;
			});
		});
		server.route("user/cost_log", (args, params) -> {
			long id = id(server.account(args.get(0)));
			long start = day(params.get("stime"), 0);
			long end = day(params.get("etime"), Long.MAX_VALUE - DAY) + DAY;
			return page(server.giftRecords, r -> r.get("from").getAsLong() == id
					&& r.get("timestamp").getAsLong() >= start && r.get("timestamp").getAsLong() < end, params, routes::giftRow);
		});
		server.route("user/gift_rec", (args, params) -> {
			long id = Long.parseLong(args.get(0));
			return page(server.giftRecords, r -> r.get("to").getAsLong() == id, params, routes::giftRow);
		});
		server.route("show/car_list", (args, params) -> server.seed.getAsJsonArray("mounts"));
		server.route("user/car", (args, params) -> {
			JsonObject data = new JsonObject();
			data.add("cars", cars(server.account(args.get(0))));
			return data;
		});
		server.route("buy", routes::buy);
		server.route("renew", routes::buy);
		server.route("user/android_pic", (args, params) -> {
			server.account(args.get(0));
			String body = params.get("_body");
			if (body == null || body.isEmpty()) {
				throw new ShowServer.ApiError(30400, "no picture");
			}
			String path = "/pic/upload/" + UUID.randomUUID().toString().replace("-", "") + ".png";
			server.pictures.put(path, body.getBytes(StandardCharsets.ISO_8859_1));
			JsonObject data = new JsonObject();
			data.addProperty("pic_url", path);
			return data;
		});
		server.route("pic/upload", (args, params) -> {
			byte[] picture = server.pictures.get("/pic/upload/" + args.get(0));
			if (picture == null) {
				throw new ShowServer.ApiError(404, "no such picture");
			}
			return picture;
		});
	}

	/** user/exchange/{token}/{beans}: the beans become as many coins, once the auth code is right. */
	private Object exchange(List<String> args, Map<String, String> params) throws ShowServer.ApiError {
		JsonObject user = mServer.account(args.get(0));
		mServer.checkAuthCode(user, params.get("auth_code"));
		int amount = Integer.parseInt(args.get(1));
		JsonObject finance = user.getAsJsonObject("finance");
		if (amount <= 0 || amount > finance.get("bean_count").getAsLong()) {
			throw new ShowServer.ApiError(30400, "not enough beans");
		}
		ShowServer.add(finance, "bean_count", -amount);
		ShowServer.add(finance, "coin_count", amount);
		JsonObject record = new JsonObject();
		record.addProperty("user", id(user));
		record.addProperty("coin", amount);
		record.addProperty("timestamp", System.currentTimeMillis());
		mExchanges.add(record);
		return ShowServer.publicUser(user);
	}

	/** buy|renew/{vip|svip}/{token}/{option} and buy/car/{token}/{mount id}: coins for VIP time or a mount. */
	private Object buy(List<String> args, Map<String, String> params) throws ShowServer.ApiError {
		JsonObject user = mServer.account(args.get(1));
		long now = System.currentTimeMillis();
		if (args.get(0).equals("car")) {
			JsonObject mount = null;
			for (JsonElement item : mServer.seed.getAsJsonArray("mounts")) {
				if (item.getAsJsonObject().get("_id").getAsString().equals(args.get(2))) {
					mount = item.getAsJsonObject();
				}
			}
			if (mount == null) {
				throw new ShowServer.ApiError(30400, "no such mount");
			}
			if (mount.get("vip").getAsBoolean() && !isVip(user, now)) {
				throw new ShowServer.ApiError(30301, "no permission");
			}
			ShowServer.spend(user, mount.get("price").getAsLong());
			JsonObject cars = cars(user);
			String id = mount.get("_id").getAsString();
			cars.addProperty(id, Math.max(now, cars.has(id) ? cars.get(id).getAsLong() : 0) + 30 * DAY);
			user.add("cars", cars);
			return ShowServer.publicUser(user);
		}
		String type = args.get(0).equals("svip") ? "SUPER_VIP" : "COMMON_VIP";
		int[] option = VIP_OPTIONS[Integer.parseInt(args.get(2))];
		ShowServer.spend(user, option[1]);
		// the same VIP, still running, is extended; otherwise it starts now
		long from = type.equals(user.has("vip") ? user.get("vip").getAsString() : null) && isVip(user, now)
				&& user.has("vip_expires") ? user.get("vip_expires").getAsLong() : now;
		user.addProperty("vip", type);
		user.addProperty("vip_expires", from + option[0] * 30 * DAY);
		return ShowServer.publicUser(user);
	}

	private static boolean isVip(JsonObject user, long now) {
		return user.has("vip") && (!user.has("vip_expires") || user.get("vip_expires").getAsLong() > now);
	}

	private static JsonObject cars(JsonObject user) {
		return user.has("cars") ? user.getAsJsonObject("cars") : new JsonObject();
	}

	private static long id(JsonObject user) {
		return user.get("_id").getAsLong();
	}

	/** A day "yyyy-MM-dd" as its first ms; the fallback when there is none. */
	private static long day(String text, long fallback) throws ShowServer.ApiError {
		if (text == null || text.isEmpty() || text.equals("0")) {
			return fallback;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
		} catch (ParseException e) {
			throw new ShowServer.ApiError(30400, "bad date " + text);
		}
	}

	/** A gift record as the logs show it: the sender's name and the gift. */
	private JsonObject giftRow(JsonObject record) {
		JsonObject gift = null;
		for (JsonElement item : mServer.seed.getAsJsonArray("gifts")) {
			if (item.getAsJsonObject().get("_id").getAsLong() == record.get("gift").getAsLong()) {
				gift = item.getAsJsonObject();
			}
		}
		JsonObject giftData = new JsonObject();
		giftData.addProperty("count", record.get("count").getAsInt());
		giftData.addProperty("gift_name", gift.get("name").getAsString());
		giftData.addProperty("coin_price", gift.get("price").getAsLong());
		giftData.addProperty("star_name", mServer.users.get(record.get("to").getAsLong()).get("nick_name").getAsString());
		JsonObject session = new JsonObject();
		session.addProperty("nick_name", mServer.users.get(record.get("from").getAsLong()).get("nick_name").getAsString());
		session.add("gift_data", giftData);
		JsonObject row = new JsonObject();
		row.addProperty("timestamp", record.get("timestamp").getAsLong());
		row.add("session", session);
		return row;
	}

	interface Row {
		JsonObject of(JsonObject record);
	}

	/** The matching records, newest first, one page of them (pages from 1; 0 is the first too): {"count", "list"}. */
	private static JsonObject page(List<JsonObject> records, Predicate<JsonObject> filter, Map<String, String> params, Row row) {
		List<JsonObject> matching = new ArrayList<>();
		synchronized (records) {
			for (JsonObject record : records) {
				if (filter.test(record)) {
					matching.add(record);
				}
			}
		}
		matching.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
		JsonObject page = ShowServer.countedPage(matching, params);
		JsonArray rows = new JsonArray();
		for (JsonElement record : page.getAsJsonArray("list")) {
			rows.add(row.of(record.getAsJsonObject()));
		}
		page.add("list", rows);
		return page;
	}
}
