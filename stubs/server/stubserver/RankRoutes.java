package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Ranks, fans lists and the wonder gift, computed from the gift records ("gift_records" in the
 * seed: who sent how many of which gift to which star, and when; a sent gift adds one).
 */
public class RankRoutes {
	private static final long DAY = 86400000L;

	private final ShowServer server;
	private final List<JsonObject> records;

	private RankRoutes(ShowServer server) {
		this.server = server;
		records = server.giftRecords;
		// seeded records are dated relative to today: some time before now on the day days_ago
		long now = System.currentTimeMillis();
		for (JsonElement element : server.seed.getAsJsonArray("gift_records")) {
			JsonObject record = element.getAsJsonObject().deepCopy();
			long daysAgo = record.remove("days_ago").getAsLong();
			record.addProperty("timestamp", dayStart(LocalDate.now().minusDays(daysAgo)) + (now - dayStart(LocalDate.now())) / 2);
			records.add(record);
		}
	}

	static void install(ShowServer server) {
		RankRoutes ranks = new RankRoutes(server);
		// rank/{star|wealth|gift_week}/{size}?rank_id=0 day, 1 week, 2 month, 3 all
		server.route("rank", (args, params) -> {
			int size = Integer.parseInt(args.get(1));
			if (args.get(0).equals("gift_week")) {
				return ranks.giftRank(weekStart(0), Long.MAX_VALUE, size);
			}
			long since = ranks.periodStart(Integer.parseInt(params.getOrDefault("rank_id", "0")));
			boolean stars = args.get(0).equals("star");
			return ranks.rank(r -> r.get("timestamp").getAsLong() >= since, stars ? "to" : "from", r -> ranks.value(r), size);
		});
		// the gift stars of last week, the latest week that is over
		server.route("gift_rank/latest.js", (args, params) -> ranks.giftRank(weekStart(-1), weekStart(0), 10));
		// rank/room_spend/{month|total}/{roomId}?size=: the fans of a room by what each spent there
		server.route("rank/room_spend", (args, params) -> {
			long room = Long.parseLong(args.get(1));
			long since = args.get(0).equals("month") ? ranks.periodStart(2) : 0;
			return ranks.rank(r -> r.get("to").getAsLong() == room && r.get("timestamp").getAsLong() >= since, "from",
					r -> ranks.value(r), Integer.parseInt(params.getOrDefault("size", "10")));
		});
		// the users in a room now (EventRoutes.audience), by what each spent there
		server.route("public/room_audience", (args, params) -> {
			long room = Long.parseLong(args.get(0));
			List<JsonObject> audience = new ArrayList<>();
			for (long id : EventRoutes.audience(server, room)) {
				long spent = 0;
				for (JsonObject r : ranks.records) {
					spent += r.get("to").getAsLong() == room && r.get("from").getAsLong() == id ? ranks.value(r) : 0;
				}
				audience.add(ranks.entry(id, spent));
			}
			audience.sort((a, b) -> Long.compare(b.get("num").getAsLong(), a.get("num").getAsLong()));
			return audience;
		});
		// activevalue/active_rank/{activeId}?size=: the users by how many of the activity's gift they sent
		server.route("activevalue/active_rank", (args, params) -> {
			long gift = -1;
			for (JsonElement activity : server.seed.getAsJsonArray("activities")) {
				if (activity.getAsJsonObject().get("_id").getAsString().equals(args.get(0))) {
					gift = activity.getAsJsonObject().get("gift_id").getAsLong();
				}
			}
			long giftId = gift;
			return ranks.rank(r -> r.get("gift").getAsLong() == giftId, "from", r -> r.get("count").getAsLong(),
					Integer.parseInt(params.getOrDefault("size", "10")));
		});
		server.route("show/today_special_gift", (args, params) -> ranks.wonderGift(LocalDate.now(), Long.parseLong(args.get(0))));
		server.route("show/yesterday_special_gift", (args, params) -> ranks.wonderGift(LocalDate.now().minusDays(1), 0));
		server.route("show/history_special_gift", (args, params) -> {
			JsonArray days = new JsonArray();
			for (int daysAgo = 1; daysAgo <= 30; daysAgo++) {
				JsonObject day = ranks.wonderGift(LocalDate.now().minusDays(daysAgo), 0);
				if (day.has("star")) {
					days.add(day);
				}
			}
			return days;
		});
	}

	/** Sets today's wonder gift time, in ms since midnight. */
	public static void setWonderTime(ShowServer server, long start, long end) {
		server.seed.getAsJsonObject("wonder_gift").addProperty("start_time", start);
		server.seed.getAsJsonObject("wonder_gift").addProperty("end_time", end);
	}

	private static long dayStart(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The start of this week (0) or of a week before it (-1...); weeks start on Monday. */
	private static long weekStart(int weeks) {
		return dayStart(LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weeks));
	}

	/** The start of the rank id's period: 0 today, 1 this week, 2 this month, else all. */
	private long periodStart(int rankId) {
		switch (rankId) {
		case 0:
			return dayStart(LocalDate.now());
		case 1:
			return weekStart(0);
		case 2:
			return dayStart(LocalDate.now().withDayOfMonth(1));
		default:
			return 0;
		}
	}

	private JsonObject gift(long id) {
		for (JsonElement gift : server.seed.getAsJsonArray("gifts")) {
			if (gift.getAsJsonObject().get("_id").getAsLong() == id) {
				return gift.getAsJsonObject();
			}
		}
		return null;
	}

	/** What the record cost in coins: what its star received in beans. */
	private long value(JsonObject record) {
		return gift(record.get("gift").getAsLong()).get("price").getAsLong() * record.get("count").getAsLong();
	}

	/** A user as the ranks show one, with the number ranked by. */
	private JsonObject entry(long userId, long num) {
		JsonObject user = server.users.get(userId);
		JsonObject entry = new JsonObject();
		for (String field : new String[]{"_id", "nick_name", "pic_url", "finance"}) {
			entry.add(field, user.get(field));
		}
		entry.addProperty("num", num);
		return entry;
	}

	/** The users on the side ("from" or "to") of the records that match, by the sum of their values, most first. */
	private List<JsonObject> rank(Predicate<JsonObject> match, String side, Function<JsonObject, Long> value, int size) {
		Map<Long, Long> sums = new LinkedHashMap<>();
		for (JsonObject record : new ArrayList<>(records)) {
			if (match.test(record)) {
				sums.merge(record.get(side).getAsLong(), value.apply(record), Long::sum);
			}
		}
		List<JsonObject> ranked = new ArrayList<>();
		sums.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(size)
				.forEach(e -> ranked.add(entry(e.getKey(), e.getValue())));
		return ranked;
	}

	/** For each gift sent in the time, dearest first, the three stars that received most of it. */
	private JsonArray giftRank(long since, long until, int size) {
		JsonArray rank = new JsonArray();
		List<JsonElement> gifts = new ArrayList<>();
		server.seed.getAsJsonArray("gifts").forEach(gifts::add);
		gifts.sort((a, b) -> Long.compare(b.getAsJsonObject().get("price").getAsLong(), a.getAsJsonObject().get("price").getAsLong()));
		for (JsonElement gift : gifts) {
			long id = gift.getAsJsonObject().get("_id").getAsLong();
			List<JsonObject> stars = rank(r -> r.get("gift").getAsLong() == id && r.get("timestamp").getAsLong() >= since
					&& r.get("timestamp").getAsLong() < until, "to", r -> r.get("count").getAsLong(), 3);
			if (!stars.isEmpty() && rank.size() < size) {
				JsonObject row = new JsonObject();
				row.add("gift", gift);
				JsonArray top = new JsonArray();
				stars.forEach(top::add);
				row.add("stars", top);
				rank.add(row);
			}
		}
		return rank;
	}

	/**
	 * The day's wonder gift: state by the time of day (0 before, 1 running, 2 over; a past day is
	 * over), the stars that received most of it that day, and for one room its star's count.
	 */
	private JsonObject wonderGift(LocalDate day, long roomId) {
		JsonObject config = server.seed.getAsJsonObject("wonder_gift");
		long giftId = config.get("gift_id").getAsLong();
		long start = dayStart(day);
		long now = System.currentTimeMillis();
		Predicate<JsonObject> ofDay = r -> r.get("gift").getAsLong() == giftId && r.get("timestamp").getAsLong() >= start
				&& r.get("timestamp").getAsLong() < start + DAY;
		List<JsonObject> stars = rank(ofDay, "to", r -> r.get("count").getAsLong(), Integer.MAX_VALUE);
		long sinceMidnight = now - dayStart(LocalDate.now());
		int state = start + DAY <= now || sinceMidnight >= config.get("end_time").getAsLong() ? 2
				: sinceMidnight < config.get("start_time").getAsLong() ? 0 : 1;
		JsonObject data = new JsonObject();
		data.addProperty("date", day.toString());
		data.add("start_time", config.get("start_time"));
		data.add("end_time", config.get("end_time"));
		data.add("gift", gift(giftId));
		JsonArray top = new JsonArray();
		for (JsonObject star : stars.subList(0, Math.min(2, stars.size()))) {
			top.add(counted(star));
		}
		data.add("top_list", top);
		if (state == 2 && !stars.isEmpty()) {
			JsonObject winner = counted(stars.get(0));
			winner.add("bonus", config.get("bonus"));
			data.add("star", winner);
			long starId = winner.get("_id").getAsLong();
			data.add("fan", counted(rank(ofDay.and(r -> r.get("to").getAsLong() == starId), "from",
					r -> r.get("count").getAsLong(), 1).get(0)));
		}
		data.addProperty("state", state);
		data.addProperty("server_time", now);
		data.addProperty("this_room_gift_count", stars.stream().filter(s -> s.get("_id").getAsLong() == roomId)
				.mapToLong(s -> s.get("num").getAsLong()).sum());
		return data;
	}

	/** A rank entry whose number is a count of gifts. */
	private static JsonObject counted(JsonObject entry) {
		JsonObject copy = entry.deepCopy();
		copy.add("count", copy.remove("num"));
		return copy;
	}
}
