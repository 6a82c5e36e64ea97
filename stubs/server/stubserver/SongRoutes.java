package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Song requests in the live room: a star's preset song lists ("song_lists") and their songs
 * ("songs"), ordering a song for coins, and the songs ordered in one live show.
 */
final class SongRoutes {
	private SongRoutes() {
	}

	static void install(ShowServer server) {
		// songs ordered: {"live_id", "song_name", "nick_name", "user", "star", "price", "timestamp"}, oldest first
		List<JsonObject> orders = new ArrayList<>();
		server.route("show/song_lists", (args, params) -> having(server.seed.getAsJsonArray("song_lists"), "star", args.get(0)));
		server.route("show/song_list", (args, params) -> having(server.seed.getAsJsonArray("songs"), "list", args.get(0)));
		// show/order_song/{token}/{star id}, form song_name, live_id, price: the price in coins goes to the star as beans
		server.route("show/order_song", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			JsonObject star = server.users.get(Long.parseLong(args.get(1)));
			if (star == null || !star.has("star") || !star.get("star").getAsBoolean()) {
				throw new ShowServer.ApiError(30413, "not a star");
			}
			for (JsonElement room : server.seed.getAsJsonArray("rooms")) {
				if (room.getAsJsonObject().get("xy_star_id").getAsString().equals(args.get(1))
						&& !room.getAsJsonObject().get("is_live").getAsBoolean()) {
					throw new ShowServer.ApiError(30415, "live closed");
				}
			}
			String songName = params.get("song_name");
			long price = Long.parseLong(params.get("price"));
			if (songName == null || songName.trim().isEmpty() || price <= 0) {
				throw new ShowServer.ApiError(30400, "bad song order");
			}
			ShowServer.spend(user, price);
			ShowServer.earn(star, price);
			JsonObject order = new JsonObject();
			order.addProperty("live_id", String.valueOf(params.get("live_id")));
			order.addProperty("song_name", songName.trim());
			order.addProperty("nick_name", user.get("nick_name").getAsString());
			order.addProperty("user", user.get("_id").getAsLong());
			order.addProperty("star", star.get("_id").getAsLong());
			order.addProperty("price", price);
			order.addProperty("timestamp", System.currentTimeMillis());
			orders.add(order);
			return ShowServer.publicUser(user);
		});
		server.route("show/order_list", (args, params) -> {
			JsonArray list = new JsonArray();
			for (JsonObject order : orders) {
				if (order.get("live_id").getAsString().equals(args.get(0))) {
					list.add(order);
				}
			}
			return list;
		});
	}

	/** The seeded items whose field has that value. */
	private static JsonArray having(JsonArray items, String field, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
				found.add(item);
			}
		}
		return found;
	}
}
