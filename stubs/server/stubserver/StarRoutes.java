package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stars' paths: user archives, badges, the server's time, star photos (paged) and their
 * praise, following and unfollowing stars and the list of stars a user follows.
 */
final class StarRoutes {
	private static final long HOUR = 3600000L;

	private StarRoutes() {
	}

	static void install(ShowServer server) {
		long started = System.currentTimeMillis();
		// who follows whom, seeded under "follows"
		Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
		for (Map.Entry<String, JsonElement> entry : server.seed.getAsJsonObject("follows").entrySet()) {
			Set<Long> stars = new LinkedHashSet<>();
			entry.getValue().getAsJsonArray().forEach(star -> stars.add(star.getAsLong()));
			follows.put(Long.parseLong(entry.getKey()), stars);
		}
		// the users who praised each photo
		Map<String, Set<Long>> praises = new ConcurrentHashMap<>();

		server.route("sys/time", (args, params) -> Long.toHexString(System.currentTimeMillis() / 1000));
		server.route("user/archive", (args, params) -> {
			JsonObject user = ShowServer.publicUser(user(server, args.get(0)));
			user.addProperty("rank", wealthRank(server, user));
			if (!user.has("cars")) {
				user.add("cars", new JsonObject());
			}
			return user;
		});
		// the account comes with its wealth rank too, as the archive does
		ShowServer.Route account = server.routeOf("user/info");
		server.route("user/info", (args, params) -> {
			JsonObject user = (JsonObject) account.handle(args, params);
			user.addProperty("rank", wealthRank(server, user));
			return user;
		});
		server.route("medal/user", (args, params) -> {
			JsonObject user = user(server, args.get(0));
			JsonArray answer = new JsonArray();
			for (JsonElement seeded : server.seed.getAsJsonArray("badges")) {
				JsonObject badge = seeded.getAsJsonObject().deepCopy();
				Long hours = awardHours(server, user, badge);
				badge.addProperty("award", hours != null);
				if (hours != null) {
					badge.addProperty("expire", started + hours * HOUR);
				}
				if (badge.has("coins")) {
					badge.addProperty("sum_cost", user.getAsJsonObject("finance").get("coin_spend_total").getAsString());
				}
				answer.add(badge);
			}
			return answer;
		});
		server.route("photo/list", (args, params) -> {
			List<JsonObject> photos = new ArrayList<>();
			JsonArray seeded = server.seed.getAsJsonObject("photos").getAsJsonArray(args.get(0));
			if (seeded != null) {
				for (JsonElement element : seeded) {
					JsonObject photo = element.getAsJsonObject().deepCopy();
					String shortUrl = photo.get("short_url").getAsString();
					photo.addProperty("pic_url", "/pic/photo/" + shortUrl + ".jpg");
					photo.addProperty("thumbnail", "/pic/photo/" + shortUrl + "_s.jpg");
					photo.addProperty("praise", photo.get("praise").getAsLong() + praises.getOrDefault(shortUrl, new HashSet<>()).size());
					photos.add(photo);
				}
			}
			return ShowServer.countedPage(photos, params);
		});
		// a user's praise counts once
		server.route("photo/praise", (args, params) -> {
			long userId = server.account(args.get(0)).get("_id").getAsLong();
			praises.computeIfAbsent(args.get(1), k -> new HashSet<>()).add(userId);
			return null;
		});
		server.route("user/follow", (args, params) -> {
			long userId = server.account(args.get(0)).get("_id").getAsLong();
			JsonObject star = user(server, args.get(1));
			if (!star.get("star").getAsBoolean()) {
				throw new ShowServer.ApiError(30413, "not a star");
			}
			follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(star.get("_id").getAsLong());
			return null;
		});
		server.route("user/unfollow", (args, params) -> {
			long userId = server.account(args.get(0)).get("_id").getAsLong();
			follows.getOrDefault(userId, new HashSet<>()).remove(Long.parseLong(args.get(1)));
			return null;
		});
		server.route("user/following", (args, params) -> {
			long userId = server.account(args.get(0)).get("_id").getAsLong();
			JsonArray stars = new JsonArray();
			for (long starId : follows.getOrDefault(userId, new HashSet<>())) {
				JsonObject info = new JsonObject();
				info.add("user", ShowServer.publicUser(server.users.get(starId)));
				info.addProperty("live", isLive(server, starId));
				stars.add(info);
			}
			JsonObject answer = new JsonObject();
			answer.add("stars", stars);
			return answer;
		});
	}

	/** The user of that id. */
	static JsonObject user(ShowServer server, String id) throws ShowServer.ApiError {
		JsonObject user = server.users.get(Long.parseLong(id));
		if (user == null) {
			throw new ShowServer.ApiError(30404, "no such user");
		}
		return user;
	}

	/** Hours the award has left from the server's start, or null when not awarded. */
	private static Long awardHours(ShowServer server, JsonObject user, JsonObject badge) {
		for (JsonElement element : server.seed.getAsJsonArray("badge_awards")) {
			JsonObject award = element.getAsJsonObject();
			if (award.get("user").getAsLong() == user.get("_id").getAsLong() && award.get("badge").equals(badge.get("_id"))) {
				return award.get("hours_left").getAsLong();
			}
		}
		return null;
	}

	/** The place among the users who spent coins, by coins spent; "-1" for those who spent none. */
	private static String wealthRank(ShowServer server, JsonObject user) {
		long spent = user.getAsJsonObject("finance").get("coin_spend_total").getAsLong();
		if (spent <= 0) {
			return "-1";
		}
		int rank = 1;
		for (JsonObject other : server.users.values()) {
			if (other.getAsJsonObject("finance").get("coin_spend_total").getAsLong() > spent) {
				rank++;
			}
		}
		return String.valueOf(rank);
	}

	private static boolean isLive(ShowServer server, long starId) {
		for (JsonElement room : server.seed.getAsJsonArray("rooms")) {
			if (room.getAsJsonObject().get("xy_star_id").getAsLong() == starId) {
				return room.getAsJsonObject().get("is_live").getAsBoolean();
			}
		}
		return false;
	}
}
