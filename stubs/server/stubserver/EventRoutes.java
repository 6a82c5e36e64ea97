package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in server routes for what happens in a live room, told on the room's channel: the room's
 * messages (MessageRoutes.roomMessages, broadcasts among them) asked for by long polling, users
 * entering (a logged-in user's ask carries the access token), gifts sent to the star, the star's
 * jigsaw and its winner; and the seeded pictures, drawn plainly.
 * Other routes tell the room of a change with send (a sofa grabbed: type "sofa", under "data" the
 * room's sofas).
 */
public class EventRoutes {
	/** How long an ask for messages is held when there are none. */
	static final long WAIT_MS = 10000;
	private static final Map<ShowServer, EventRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	/** The jigsaw of each room: {"winner": user id, absent until someone solved it}. */
	private final Map<Long, JsonObject> puzzles = new ConcurrentHashMap<>();
	/** The asks held open for each room's messages. */
	private final Map<Long, Integer> waiting = new ConcurrentHashMap<>();
	/** When each logged-in user last asked for each room's messages: room id, user id, time. */
	private final Map<Long, Map<Long, Long>> asked = new ConcurrentHashMap<>();

	static void install(ShowServer server) {
		EventRoutes state = new EventRoutes();
		STATES.put(server, state);
		server.route("room/messages", (args, params) -> {
			long roomId = Long.parseLong(args.get(0));
			List<JsonObject> messages = MessageRoutes.roomMessages(server, roomId);
			// the ask of a logged-in user keeps the user in the room; one not there lately enters it
			JsonObject user = server.sessions.get(params.getOrDefault("access_token", ""));
			if (user != null) {
				long userId = user.get("_id").getAsLong();
				if (!audience(server, roomId).contains(userId)) {
					send(server, roomId, "enter").add("nick_name", user.get("nick_name"));
				}
				state.asked.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>()).put(userId, System.currentTimeMillis());
			}
			int since = Integer.parseInt(params.getOrDefault("since", "-1"));
			long end = System.currentTimeMillis() + WAIT_MS;
			state.waiting.merge(roomId, 1, Integer::sum);
			// waiting lets go of the server, so that others can add messages meanwhile
			while (since >= 0 && messages.size() <= since && System.currentTimeMillis() < end) {
				try {
					server.wait(100);
				} catch (InterruptedException ex) {
					break;
				}
			}
			state.waiting.merge(roomId, -1, Integer::sum);
			JsonObject page = new JsonObject();
			page.addProperty("count", messages.size());
			JsonArray list = new JsonArray();
			for (int i = since < 0 ? messages.size() : since; i < messages.size(); i++) {
				list.add(messages.get(i));
			}
			page.add("list", list);
			return page;
		});
		server.route("live/send_gift", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			long roomId = Long.parseLong(args.get(1));
			JsonObject star = server.users.get(roomId);
			JsonObject gift = null;
			for (JsonElement item : server.seed.getAsJsonArray("gifts")) {
				if (item.getAsJsonObject().get("_id").getAsString().equals(args.get(2))) {
					gift = item.getAsJsonObject();
				}
			}
			int count = Integer.parseInt(params.getOrDefault("count", "1"));
			if (star == null || gift == null || count < 1) {
				throw new ShowServer.ApiError(404, "no such star or gift");
			}
			long cost = gift.get("price").getAsLong() * count;
			ShowServer.spend(user, cost);
			ShowServer.earn(star, cost);
			JsonObject record = new JsonObject();
			record.add("from", user.get("_id"));
			record.addProperty("to", roomId);
			record.add("gift", gift.get("_id"));
			record.addProperty("count", count);
			record.addProperty("timestamp", System.currentTimeMillis());
			server.giftRecords.add(record);
			JsonObject sent = new JsonObject();
			sent.add("_id", gift.get("_id"));
			sent.addProperty("count", count);
			JsonObject data = new JsonObject();
			data.add("from", ShowServer.publicUser(user));
			data.add("gift", sent);
			send(server, roomId, "gift").add("data", data);
			return ShowServer.publicUser(user).get("finance");
		});
		server.route("live/puzzle_begin", (args, params) -> {
			JsonObject star = server.account(args.get(0));
			if (star.get("star") == null || !star.get("star").getAsBoolean()) {
				throw new ShowServer.ApiError(30413, "not a star");
			}
			long roomId = star.get("_id").getAsLong();
			state.puzzles.put(roomId, new JsonObject());
			JsonObject begin = send(server, roomId, "puzzle_begin");
			begin.addProperty("title", params.getOrDefault("title", ""));
			begin.addProperty("pic_url", params.getOrDefault("pic_url", star.get("pic_url").getAsString()));
			begin.addProperty("x", Integer.parseInt(params.getOrDefault("x", "3")));
			begin.addProperty("y", Integer.parseInt(params.getOrDefault("y", "3")));
			return begin;
		});
		server.route("live/puzzle_win", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			long roomId = Long.parseLong(args.get(1));
			JsonObject puzzle = state.puzzles.get(roomId);
			// only the first to solve the room's jigsaw wins it
			if (puzzle == null || puzzle.has("winner")) {
				return false;
			}
			puzzle.add("winner", user.get("_id"));
			JsonObject winner = new JsonObject();
			winner.add("user_id", user.get("_id"));
			winner.add("nick_name", user.get("nick_name"));
			winner.addProperty("step", Integer.parseInt(params.getOrDefault("step", "0")));
			send(server, roomId, "puzzle_win").add("data_d", winner);
			return true;
		});
		server.route("pic", (args, params) -> picture(String.join("/", args)));
	}

	/** Tells the room a message of the type; returns it for the caller to fill in. */
	public static JsonObject send(ShowServer server, long roomId, String type) {
		JsonObject message = new JsonObject();
		message.addProperty("type", type);
		message.addProperty("timestamp", System.currentTimeMillis());
		MessageRoutes.roomMessages(server, roomId).add(message);
		return message;
	}

	/** How many asks for the room's messages the server holds now (an open room's channel holds one). */
	public static int waiting(ShowServer server, long roomId) {
		return STATES.get(server).waiting.getOrDefault(roomId, 0);
	}

	/** The users in the room: those who asked for its messages lately (within two holds). */
	static List<Long> audience(ShowServer server, long roomId) {
		List<Long> users = new ArrayList<>();
		STATES.get(server).asked.getOrDefault(roomId, Collections.emptyMap()).forEach((user, time) -> {
			if (time > System.currentTimeMillis() - 2 * WAIT_MS) {
				users.add(user);
			}
		});
		return users;
	}

	/** A seeded picture: a plain 96 px square, its colour from its path. */
	static byte[] picture(String path) {
		int colour = path.hashCode() & 0x7f7f7f;
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
