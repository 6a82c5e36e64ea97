package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The plaza's paths: room lists by kind (paged), banners, search by room number and by nickname.
 * Rooms are seeded under "rooms" (room id = star id); their nicknames are the stars' current ones.
 */
class PlazaRoutes {
	private PlazaRoutes() {
	}

	static void install(ShowServer server) {
		server.route("public/room_list", (args, params) -> ShowServer.page(roomList(server, args.get(0)), params));
		server.route("public/banners", (args, params) -> server.seed.getAsJsonArray("banners"));
		server.route("public/search_room", (args, params) -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject room : rooms(server)) {
				if (args.get(0).equals(room.get("_id").getAsString())) {
					found.add(room);
				}
			}
			return found;
		});
		server.route("public/search", (args, params) -> {
			String keyword = String.valueOf(params.get("keyword")).toLowerCase();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject room : rooms(server)) {
				if (room.get("nick_name").getAsString().toLowerCase().contains(keyword)) {
					found.add(room);
				}
			}
			return found;
		});
	}

	/** The seeded rooms, each with its star's current nickname. */
	static List<JsonObject> rooms(ShowServer server) {
		List<JsonObject> rooms = new ArrayList<>();
		for (JsonElement seeded : server.seed.getAsJsonArray("rooms")) {
			JsonObject room = seeded.getAsJsonObject().deepCopy();
			JsonObject star = server.users.get(room.get("xy_star_id").getAsLong());
			if (star != null) {
				room.add("nick_name", star.get("nick_name"));
			}
			rooms.add(room);
		}
		return rooms;
	}

	private static List<JsonObject> roomList(ShowServer server, String kind) throws ShowServer.ApiError {
		List<JsonObject> rooms = rooms(server);
		Comparator<JsonObject> liveFirst = Comparator.comparing((JsonObject r) -> !r.get("is_live").getAsBoolean())
				.thenComparing(r -> -r.get("visitor_count").getAsInt());
		switch (kind) {
			case "all":
				rooms.sort(liveFirst);
				return rooms;
			case "recommend":
				rooms.removeIf(r -> !r.get("recommend").getAsBoolean());
				rooms.sort(liveFirst);
				return rooms;
			case "rank":
				// stars by the beans they have earned
				rooms.sort(Comparator.comparing((JsonObject r) -> -beansEarned(server, r)));
				return rooms;
			case "new":
				rooms.sort(Comparator.comparing((JsonObject r) -> -r.get("_id").getAsLong()));
				return rooms;
			default:
				throw new ShowServer.ApiError(30400, "no such room list");
		}
	}

	private static long beansEarned(ShowServer server, JsonObject room) {
		JsonObject star = server.users.get(room.get("xy_star_id").getAsLong());
		return star == null ? 0 : star.getAsJsonObject("finance").get("bean_count_total").getAsLong();
	}
}
