package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Recharge: each channel's order (Alipay, Tenpay, UnionPay, SMS, phone card), kept unpaid until the
 * provider's notice (pay/notify) or an accepted card pays it; then the coins (and, on a user's
 * first recharge, the award) go to the account. Stand-in for the phone-card provider too: it
 * accepts only the cards a test has added (acceptCard).
 */
public final class PayRoutes {
	private static final Set<String> ACCEPTED_CARDS = new HashSet<>();

	private final ShowServer server;
	private final Map<String, JsonObject> orders = new HashMap<>();
	private int nextOrder = 1;

	private PayRoutes(ShowServer server) {
		this.server = server;
	}

	/** Test hook: the phone-card provider accepts this card (once). */
	public static synchronized void acceptCard(String cardNo, String cardPwd) {
		ACCEPTED_CARDS.add(cardNo + "/" + cardPwd);
	}

	private static synchronized boolean takeCard(String cardNo, String cardPwd) {
		return ACCEPTED_CARDS.remove(cardNo + "/" + cardPwd);
	}

	static void install(ShowServer server) {
		PayRoutes pay = new PayRoutes(server);
		server.route("pay/first_recharge_award", (args, params) -> {
			JsonObject user = server.account(args.isEmpty() ? null : args.get(0));
			JsonObject award = server.seed.getAsJsonObject("first_recharge");
			JsonObject data = new JsonObject();
			data.addProperty("flag", !pay.hasRecharged(user));
			data.add("info", award.getAsJsonArray("info"));
			return data;
		});
		server.route("payformobile/ali_mobile_sign", (args, params) -> {
			JsonObject order = pay.newOrder("alipay", "支付宝", params.get("toUserId"), number(params, "cny") * 100);
			JsonObject data = new JsonObject();
			data.addProperty("order_info", "out_trade_no=\"" + order.get("id").getAsString() + "\"&subject=\"星币\"&total_fee=\""
					+ params.get("cny") + "\"");
			return data;
		});
		server.route("tenpay/order_mobile", (args, params) -> {
			JsonObject order = pay.newOrder("tenpay", "财付通", params.get("payUserId"), number(params, "coin"));
			JsonObject data = new JsonObject();
			data.addProperty("token_id", order.get("id").getAsString());
			data.addProperty("bargainor_id", "1200000001");
			return data;
		});
		server.route("unionpayformobile/mobile_upmporder", (args, params) ->
				pay.newOrder("unionpay", "银联", params.get("toUserId"), number(params, "cny") * 100).get("id").getAsString());
		server.route("sms/order_id", (args, params) -> {
			// the phone bill keeps half: 50 coins a yuan, as the pay screen shows
			JsonObject order = pay.newOrder("sms", "短信", params.get("custom"), number(params, "mz") * 50);
			JsonObject data = new JsonObject();
			data.addProperty("url", server.getBaseUrl() + "/sms/pay?order_id=" + order.get("id").getAsString());
			return data;
		});
		server.route("pay/notify", (args, params) -> {
			JsonObject order = pay.orders.get(params.get("order_id"));
			if (order == null || order.get("paid").getAsBoolean()) {
				throw new ShowServer.ApiError(30400, "no unpaid order");
			}
			pay.credit(order);
			return order.get("id").getAsString();
		});
		server.route("pay/yeepay_wap", (args, params) -> {
			JsonObject order = pay.newOrder("card", "充值卡", params.get("payUserId"), number(params, "p3_Amt") * 100);
			if (takeCard(params.get("pa8_cardNo"), params.get("pa9_cardPwd"))) {
				pay.credit(order);
				order.addProperty("card_status", "0");
			} else {
				order.addProperty("card_status", "7");
			}
			return order.get("id").getAsString();
		});
		server.route("pay/trade_query", (args, params) -> {
			JsonObject order = pay.orders.get(params.get("order_id"));
			if (order == null) {
				throw new ShowServer.ApiError(30400, "no such order");
			}
			JsonObject data = new JsonObject();
			if (order.has("card_status")) {
				JsonObject callback = new JsonObject();
				callback.addProperty("card_status", order.get("card_status").getAsString());
				data.add("callback", callback);
			}
			return data;
		});
	}

	private static long number(Map<String, String> params, String name) throws ShowServer.ApiError {
		try {
			long value = (long) Double.parseDouble(params.get(name));
			if (value > 0) {
				return value;
			}
		} catch (RuntimeException e) {
			// falls through to the error
		}
		throw new ShowServer.ApiError(30400, "bad amount");
	}

	private JsonObject newOrder(String channel, String via, String userId, long coins) throws ShowServer.ApiError {
		JsonObject user = userId == null ? null : server.users.get(Long.parseLong(userId));
		if (user == null) {
			throw new ShowServer.ApiError(30400, "no such user");
		}
		JsonObject order = new JsonObject();
		order.addProperty("id", channel + "-" + nextOrder++);
		order.addProperty("user", user.get("_id").getAsLong());
		order.addProperty("coin", coins);
		order.addProperty("via", via);
		order.addProperty("paid", false);
		orders.put(order.get("id").getAsString(), order);
		return order;
	}

	private boolean hasRecharged(JsonObject user) {
		for (JsonObject record : server.recharges) {
			if (record.get("user").getAsLong() == user.get("_id").getAsLong()) {
				return true;
			}
		}
		return false;
	}

	/** Pays the order: its coins, plus the first-recharge award on the user's first one; it joins the recharge records. */
	private void credit(JsonObject order) {
		JsonObject user = server.users.get(order.get("user").getAsLong());
		long coins = order.get("coin").getAsLong();
		if (!hasRecharged(user)) {
			coins += coins * server.seed.getAsJsonObject("first_recharge").get("bonus_percent").getAsLong() / 100;
		}
		order.addProperty("paid", true);
		order.addProperty("timestamp", System.currentTimeMillis());
		server.recharges.add(order);
		JsonObject finance = user.getAsJsonObject("finance");
		ShowServer.add(finance, "coin_count", coins);
	}
}
