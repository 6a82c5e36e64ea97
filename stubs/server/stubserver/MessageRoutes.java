package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server routes for messages and settings: system notices and their pages, reminders of replies, VIP
 * hiding, logout, broadcast horns, room broadcasts and advice. Topic routes call addRemind when
 * someone replies; the live room's channel reads roomMessages.
 */
public class MessageRoutes {
	static final long BROADCAST_COINS = 500;
	private static final Map<ShowServer, MessageRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final ShowServer server;
	private final List<JsonObject> notices = new ArrayList<>();
	private final Map<Long, Set<String>> readNotices = new ConcurrentHashMap<>();
	private final Map<Long, Set<String>> deletedNotices = new ConcurrentHashMap<>();
	private final Map<Long, List<JsonObject>> reminds = new ConcurrentHashMap<>();
	private final Map<Long, Set<String>> mutedTopics = new ConcurrentHashMap<>();
	private final Map<Long, Long> horns = new ConcurrentHashMap<>();
	private final Map<Long, List<JsonObject>> roomMessages = new ConcurrentHashMap<>();
	private final List<JsonObject> advices = new ArrayList<>();
	private long nextId = 1;

	private MessageRoutes(ShowServer server) {
		this.server = server;
		for (JsonElement notice : server.seed.getAsJsonArray("notices")) {
			notices.add(notice.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> horn : server.seed.getAsJsonObject("horns").entrySet()) {
			horns.put(Long.parseLong(horn.getKey()), horn.getValue().getAsLong());
		}
	}

	static void install(ShowServer server) {
		MessageRoutes state = new MessageRoutes(server);
		STATES.put(server, state);
		server.route("msg/list", (args, params) -> {
			long user = userId(server.account(args.get(0)));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject notice : state.notices) {
				String id = notice.get("_id").getAsString();
				if (!set(state.deletedNotices, user).contains(id)) {
					JsonObject copy = notice.deepCopy();
					copy.addProperty("read", set(state.readNotices, user).contains(id));
					list.add(0, copy);
				}
			}
			return ShowServer.countedPage(list, params);
		});
		server.route("notice", (args, params) -> {
			JsonObject notice = state.notice(args.get(0));
			return ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + notice.get("title").getAsString() + "</h3><p>"
					+ notice.get("content").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		});
		server.route("msg/mark_read", (args, params) -> set(state.readNotices, userId(server.account(args.get(0))))
				.add(state.notice(args.get(1)).get("_id").getAsString()));
		server.route("msg/del", (args, params) -> set(state.deletedNotices, userId(server.account(args.get(0))))
				.add(state.notice(args.get(1)).get("_id").getAsString()));
		server.route("remind/list", (args, params) -> {
			List<JsonObject> list = new ArrayList<>(state.remindsOf(userId(server.account(args.get(0)))));
			Collections.reverse(list);
			return ShowServer.countedPage(list, params);
		});
		server.route("remind/mark_read", (args, params) -> {
			state.remind(server.account(args.get(0)), args.get(1)).addProperty("read", true);
			return null;
		});
		server.route("remind/del", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			return state.remindsOf(userId(user)).remove(state.remind(user, args.get(1)));
		});
		server.route("remind/set", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			return set(state.mutedTopics, userId(user)).add(state.remind(user, args.get(1)).get("topic_id").getAsString());
		});
		server.route("user/vip_hiding", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			if (user.get("vip") == null || !"SUPER_VIP".equals(user.get("vip").getAsString())) {
				throw new ShowServer.ApiError(30301, "no permission");
			}
			user.addProperty("vip_hiding", "1".equals(args.get(1)));
			return null;
		});
		server.route("user/logout", (args, params) -> server.sessions.remove(args.get(0)) != null);
		server.route("user/horn_info", (args, params) -> {
			JsonObject horn = new JsonObject();
			horn.addProperty("horn", state.horns.getOrDefault(userId(server.account(args.get(0))), 0L));
			return horn;
		});
		server.route("room/broadcast", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			long id = userId(user);
			long left = state.horns.getOrDefault(id, 0L);
			if (!"1".equals(params.get("horn"))) {
				ShowServer.spend(user, BROADCAST_COINS);
			} else if (left > 0) {
				state.horns.put(id, left - 1);
			} else {
				throw new ShowServer.ApiError(30301, "no horn left");
			}
			JsonObject message = new JsonObject();
			message.addProperty("type", "broadcast");
			message.addProperty("user_id", id);
			message.addProperty("nick_name", user.get("nick_name").getAsString());
			message.addProperty("content", params.get("content"));
			message.addProperty("timestamp", System.currentTimeMillis());
			roomMessages(server, Long.parseLong(args.get(1))).add(message);
			return message;
		});
		server.route("advice/add", (args, params) -> {
			JsonObject advice = new JsonObject();
			String token = params.get("access_token");
			if (token != null) {
				advice.addProperty("user_id", userId(server.account(token)));
			}
			advice.addProperty("content", params.get("content"));
			state.advices.add(advice);
			return null;
		});
	}

	/** Adds a system notice for every user; returns its id. */
	public static String addNotice(ShowServer server, String title, String content) {
		MessageRoutes state = STATES.get(server);
		synchronized (server) {
			JsonObject notice = new JsonObject();
			notice.addProperty("_id", "n" + state.nextId++);
			notice.addProperty("title", title);
			notice.addProperty("content", content);
			notice.addProperty("timestamp", System.currentTimeMillis());
			state.notices.add(notice);
			return notice.get("_id").getAsString();
		}
	}

	/**
	 * Reminds the user that someone replied on a topic of theirs (topicType OFFICIAL_TOPIC or
	 * FAMILY_TOPIC; content is what the reminder shows and hands to the topic's screen as its title),
	 * unless the user stopped reminders for that topic. Returns the reminder's id, or null.
	 */
	public static String addRemind(ShowServer server, long userId, String topicType, String topicId, String content,
			String fromNickName) {
		MessageRoutes state = STATES.get(server);
		synchronized (server) {
			if (set(state.mutedTopics, userId).contains(topicId)) {
				return null;
			}
			JsonObject remind = new JsonObject();
			remind.addProperty("_id", "r" + state.nextId++);
			remind.addProperty("topic_type", topicType);
			remind.addProperty("topic_id", topicId);
			remind.addProperty("nick_name", fromNickName);
			remind.addProperty("content", content);
			remind.addProperty("timestamp", System.currentTimeMillis());
			remind.addProperty("read", false);
			state.remindsOf(userId).add(remind);
			return remind.get("_id").getAsString();
		}
	}

	/** The room's messages, oldest first: the list the room's message channel reads. */
	public static List<JsonObject> roomMessages(ShowServer server, long roomId) {
		return STATES.get(server).roomMessages.computeIfAbsent(roomId, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	public static List<JsonObject> advices(ShowServer server) {
		return STATES.get(server).advices;
	}

	public static long horns(ShowServer server, long userId) {
		return STATES.get(server).horns.getOrDefault(userId, 0L);
	}

	private List<JsonObject> remindsOf(long userId) {
		return reminds.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	private JsonObject notice(String id) throws ShowServer.ApiError {
		for (JsonObject notice : notices) {
			if (notice.get("_id").getAsString().equals(id)) {
				return notice;
			}
		}
		throw new ShowServer.ApiError(30404, "no such notice");
	}

	private JsonObject remind(JsonObject user, String id) throws ShowServer.ApiError {
		for (JsonObject remind : remindsOf(userId(user))) {
			if (remind.get("_id").getAsString().equals(id)) {
				return remind;
			}
		}
		throw new ShowServer.ApiError(30404, "no such remind");
	}

	private static long userId(JsonObject user) {
		return user.get("_id").getAsLong();
	}

	private static Set<String> set(Map<Long, Set<String>> sets, long userId) {
		return sets.computeIfAbsent(userId, k -> new HashSet<>());
	}
}
