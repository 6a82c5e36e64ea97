package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live room's paths: a room's info and its star's, the sofa seats (grabbed with coins, for at
 * least the seat's price; the next grab costs 100 more) and the slot machine (a spin costs the stake;
 * three like symbols pay ten times it, two pay twice). Rooms are the seed's "rooms" (room id = star
 * id, with "song_price" and "nick_format"); seats taken at the start are the seed's "sofas".
 */
public final class LiveRoutes {
	static final long SOFA_START_PRICE = 100;
	static final int SLOT_SYMBOLS = 6;

	/** Each room's taken seats by seat id: {"_id", "user_id", "base_coin_spend"}. */
	private final Map<Long, Map<Integer, JsonObject>> mSofas = new ConcurrentHashMap<>();
	private final ShowServer mServer;
	private final long mStarted = System.currentTimeMillis();
	/** The slot machine's draws; a test may set its own. */
	public static Random sRandom = new Random();

	private LiveRoutes(ShowServer server) {
		mServer = server;
		for (Map.Entry<String, JsonElement> room : server.seed.getAsJsonObject("sofas").entrySet()) {
			for (JsonElement sofa : room.getValue().getAsJsonArray()) {
				seats(Long.parseLong(room.getKey())).put(sofa.getAsJsonObject().get("_id").getAsInt(), sofa.getAsJsonObject().deepCopy());
			}
		}
	}

	static void install(ShowServer server) {
		LiveRoutes live = new LiveRoutes(server);
		server.route("public/room_info", (args, params) -> {
			JsonObject room = live.room(args.get(0));
			JsonObject info = new JsonObject();
			info.add("_id", room.get("_id"));
			info.add("live", room.get("is_live"));
			info.addProperty("live_id", room.get("_id").getAsString() + "_" + live.mStarted);
			info.add("user", ShowServer.publicUser(server.users.get(room.get("xy_star_id").getAsLong())));
			return info;
		});
		server.route("public/star_info", (args, params) -> {
			JsonObject room = live.room(args.get(0));
			JsonObject info = new JsonObject();
			info.add("user", ShowServer.publicUser(server.users.get(room.get("xy_star_id").getAsLong())));
			JsonObject settings = new JsonObject();
			settings.add("nick_format", room.get("nick_format"));
			settings.add("song_price", room.get("song_price"));
			info.add("room", settings);
			return info;
		});
		server.route("public/room_sofa", (args, params) -> live.sofaData(Long.parseLong(args.get(0))));
		for (int seat = 1; seat <= 4; seat++) {
			final int id = seat;
			server.route("live/grab_sofa" + seat, (args, params) -> live.grab(id, args.get(0), args.get(1), Long.parseLong(args.get(2)) * 100));
		}
		server.route("live/slot_game", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			long stake = Long.parseLong(params.get("coin"));
			if (stake <= 0) {
				throw new ShowServer.ApiError(30400, "no stake");
			}
			ShowServer.spend(user, stake);
			int[] reels = {sRandom.nextInt(SLOT_SYMBOLS), sRandom.nextInt(SLOT_SYMBOLS), sRandom.nextInt(SLOT_SYMBOLS)};
			long win = reels[0] == reels[1] && reels[1] == reels[2] ? stake * 10
					: reels[0] == reels[1] || reels[1] == reels[2] || reels[0] == reels[2] ? stake * 2 : 0;
			JsonObject finance = user.getAsJsonObject("finance");
			ShowServer.add(finance, "coin_count", win);
			JsonObject spin = new JsonObject();
			JsonArray drawn = new JsonArray();
			for (int reel : reels) {
				drawn.add(reel);
			}
			spin.add("reels", drawn);
			spin.addProperty("win", win);
			spin.add("coin_count", finance.get("coin_count"));
			return spin;
		});
	}

	private JsonObject room(String id) throws ShowServer.ApiError {
		for (JsonObject room : PlazaRoutes.rooms(mServer)) {
			if (room.get("_id").getAsString().equals(id)) {
				return room;
			}
		}
		throw new ShowServer.ApiError(30400, "no such room");
	}

	private Map<Integer, JsonObject> seats(long roomId) {
		return mSofas.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>());
	}

	/** The room's taken seats and their holders. */
	JsonObject sofaData(long roomId) {
		JsonArray sofas = new JsonArray();
		JsonArray users = new JsonArray();
		for (JsonObject sofa : seats(roomId).values()) {
			sofas.add(sofa);
			users.add(ShowServer.publicUser(mServer.users.get(sofa.get("user_id").getAsLong())));
		}
		JsonObject data = new JsonObject();
		data.add("sofas", sofas);
		data.add("users", users);
		return data;
	}

	private synchronized JsonObject grab(int seat, String token, String roomId, long coins) throws ShowServer.ApiError {
		JsonObject user = mServer.account(token);
		if (!room(roomId).get("is_live").getAsBoolean()) {
			throw new ShowServer.ApiError(30415, "live closed");
		}
		long room = Long.parseLong(roomId);
		JsonObject sofa = seats(room).get(seat);
		if (coins < (sofa == null ? SOFA_START_PRICE : sofa.get("base_coin_spend").getAsLong())) {
			throw new ShowServer.ApiError(30400, "below the seat's price");
		}
		ShowServer.spend(user, coins);
		sofa = new JsonObject();
		sofa.addProperty("_id", seat);
		sofa.add("user_id", user.get("_id"));
		sofa.addProperty("base_coin_spend", coins + 100);
		seats(room).put(seat, sofa);
		// everyone in the room hears of it on the room's channel
		EventRoutes.send(mServer, room, "sofa").add("data", sofaData(room));
		return sofa;
	}
}
