/*
 * Each install builds one instance that holds copies of the seeded topics and families, plus
 * in-memory comments and family applications. One nextId counter makes all the ids for topics
 * ("t"), comments ("c") and applications ("a"), and it also reserves family ids. An application
 * takes two numbers, so the first one becomes "a100" with family_id 101. Topic and comment lists
 * are built newest first by inserting at index 0, then paged with countedPage. Each post or reply
 * calls checkAuthCode, which removes the issued code, so one code covers only one post. Adding a
 * comment reminds the topic's author, and a reply also reminds the replied comment's writer,
 * except when that person wrote it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ShowServer.ApiError;

/**
 * The stand-in server's topics (official and family ones), comments and replies, families and
 * family applications, and picture uploads.
 */
final class TopicRoutes {
	/** What applying for a new family costs, in coins (paid back when the application is withdrawn). */
	static final long FAMILY_PRICE = 10000;
	static final int UNTREATED = 3, CANCLE = 4;

	private final ShowServer server;
	private final List<JsonObject> topics = new ArrayList<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final Map<Long, JsonObject> families = new HashMap<>();
	private final List<JsonObject> applies = new ArrayList<>();
	private long nextId = 100;

	private TopicRoutes(ShowServer server) {
		this.server = server;
		for (JsonElement topic : server.seed.getAsJsonArray("topics")) {
			topics.add(topic.getAsJsonObject().deepCopy());
		}
		for (JsonElement family : server.seed.getAsJsonArray("families")) {
			families.put(family.getAsJsonObject().get("_id").getAsLong(), family.getAsJsonObject().deepCopy());
		}
	}

	static void install(ShowServer server) {
		new TopicRoutes(server).install();
	}

	private void install() {
		server.route("topicmg/official_list", (args, params) -> {
			String label = params.getOrDefault("label", "");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject topic : topics) {
				if (topic.get("family_id").getAsLong() == 0 && (label.isEmpty() || label.equals(str(topic, "label")))) {
					found.add(0, topicItem(topic));
				}
			}
			return ShowServer.countedPage(found, params);
		});
		server.route("topicmg/family_list", (args, params) -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject topic : topics) {
				if (topic.get("family_id").getAsLong() == Long.parseLong(args.get(0))) {
					found.add(0, topicItem(topic));
				}
			}
			return ShowServer.countedPage(found, params);
		});
		server.route("topicmg/info", (args, params) -> {
			if (lookup(topics, args.get(0)) == null) {
				return new JsonObject(); // the topic is gone: no title
			}
			JsonObject topic = topic(args.get(0));
			JsonObject info = topic.deepCopy();
			JsonObject author = server.users.get(topic.get("user_id").getAsLong());
			info.add("nick_name", author.get("nick_name"));
			info.add("pic", author.get("pic_url"));
			info.add("finance", author.get("finance"));
			info.add("official_ids", server.seed.get("official_ids"));
			return info;
		});
		server.route("topicmg/add_official", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			server.checkAuthCode(user, params.get("auth_code"));
			return addTopic(user, 0, params, need(params, "label"));
		});
		server.route("topicmg/add", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			server.checkAuthCode(user, params.get("auth_code"));
			long familyId = Long.parseLong(args.get(1));
			JsonObject family = familyOf(user);
			if (family == null || family.get("_id").getAsLong() != familyId) {
				throw new ApiError(30301, "not a member of the family");
			}
			return addTopic(user, familyId, params, null);
		});
		server.route("comments/list", (args, params) -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject comment : comments) {
				if (str(comment, "topic_id").equals(args.get(0))) {
					JsonObject item = comment.deepCopy();
					item.add("nick_name", server.users.get(comment.get("user_id").getAsLong()).get("nick_name"));
					found.add(0, item); // newest first
				}
			}
			return ShowServer.countedPage(found, params);
		});
		server.route("comments/add", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			server.checkAuthCode(user, params.get("auth_code"));
			return addComment(user, topic(args.get(1)), need(params, "content"), null);
		});
		server.route("comments/reply", (args, params) -> {
			JsonObject user = server.account(args.get(0));
			server.checkAuthCode(user, params.get("auth_code"));
			JsonObject replied = find(comments, args.get(1));
			String repliedName = server.users.get(replied.get("user_id").getAsLong()).get("nick_name").getAsString();
			JsonObject topic = topic(str(replied, "topic_id"));
			remind(replied.get("user_id").getAsLong(), user, topic);
			return addComment(user, topic, need(params, "content"), repliedName);
		});

		server.route("family/list", (args, params) -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject family : families.values()) {
				found.add(familyInfo(family));
			}
			Comparator<JsonObject> byMembers = Comparator.comparingInt(f -> f.get("member_count").getAsInt());
			Comparator<JsonObject> newest = Comparator.comparingLong(f -> f.get("_id").getAsLong());
			found.sort(Collections.reverseOrder("1".equals(params.get("sort")) ? newest : byMembers));
			return ShowServer.countedPage(found, params);
		});
		server.route("family/my", (args, params) -> {
			JsonObject family = familyOf(server.account(args.get(0)));
			return family == null ? null : familyInfo(family);
		});
		server.route("family/edit_pic", (args, params) -> {
			ledFamily(server.account(args.get(0))).addProperty("family_pic", need(params, "family_pic"));
			return null;
		});
		server.route("family/edit_notice", (args, params) -> {
			JsonObject family = ledFamily(server.account(args.get(0)));
			if (family.get("_id").getAsLong() != Long.parseLong(args.get(1))) {
				throw new ApiError(30301, "not the family's leader");
			}
			family.addProperty("family_notice", params.getOrDefault("notice", ""));
			return null;
		});
		server.route("user/family_apply", (args, params) -> applyForFamily(user(args.get(0)), params));
		server.route("user/member_apply_record", (args, params) -> {
			List<JsonObject> records = new ArrayList<>();
			long userId = user(args.get(0)).get("_id").getAsLong();
			for (JsonObject apply : applies) {
				if (apply.get("user_id").getAsLong() == userId) {
					records.add(apply);
				}
			}
			return ShowServer.countedPage(records, params);
		});
		server.route("user/cancel_family_apply", (args, params) -> {
			JsonObject user = user(args.get(0));
			JsonObject apply = find(applies, args.get(1));
			if (apply.get("user_id").getAsLong() != user.get("_id").getAsLong() || apply.get("status").getAsInt() != UNTREATED) {
				throw new ApiError(30301, "no such pending application");
			}
			apply.addProperty("status", CANCLE);
			apply.addProperty("last_modify", System.currentTimeMillis());
			ShowServer.spend(user, -FAMILY_PRICE); // paid back
			return null;
		});

	}

	/** The user by access token (as the family page gives it) or by id (as the create screen does). */
	private JsonObject user(String tokenOrId) throws ApiError {
		JsonObject user = server.sessions.get(tokenOrId);
		if (user == null && tokenOrId.matches("\\d+")) {
			user = server.users.get(Long.parseLong(tokenOrId));
		}
		if (user == null) {
			throw new ApiError(30301, "no permission");
		}
		return user;
	}

	private JsonObject applyForFamily(JsonObject user, Map<String, String> params) throws ApiError {
		String name = need(params, "family_name");
		long userId = user.get("_id").getAsLong();
		for (JsonObject apply : applies) {
			if (apply.get("user_id").getAsLong() == userId && apply.get("status").getAsInt() == UNTREATED) {
				throw new ApiError(30443, "already applied");
			}
		}
		for (JsonObject family : families.values()) {
			if (name.equals(str(family, "family_name"))) {
				throw new ApiError(30442, "family exists");
			}
		}
		if (!user.get("star").getAsBoolean()) {
			throw new ApiError(30413, "not a star");
		}
		ShowServer.spend(user, FAMILY_PRICE);
		JsonObject apply = new JsonObject();
		apply.addProperty("_id", "a" + nextId++);
		apply.addProperty("user_id", userId);
		apply.addProperty("family_id", nextId++);
		apply.addProperty("family_name", name);
		apply.addProperty("badge_name", need(params, "badge_name"));
		apply.addProperty("family_pic", params.get("family_pic"));
		apply.addProperty("family_notice", params.get("family_notice"));
		apply.addProperty("status", UNTREATED);
		apply.addProperty("last_modify", System.currentTimeMillis());
		applies.add(apply);
		return apply;
	}

	private JsonObject addTopic(JsonObject user, long familyId, Map<String, String> params, String label) throws ApiError {
		JsonObject topic = new JsonObject();
		topic.addProperty("_id", "t" + nextId++);
		topic.addProperty("family_id", familyId);
		topic.addProperty("label", label);
		topic.add("user_id", user.get("_id"));
		topic.addProperty("timestamp", System.currentTimeMillis());
		topic.addProperty("title", need(params, "title"));
		topic.addProperty("content", need(params, "content"));
		topics.add(topic);
		return topic;
	}

	private JsonObject addComment(JsonObject user, JsonObject topic, String content, String replyTo) {
		JsonObject comment = new JsonObject();
		comment.addProperty("_id", "c" + nextId++);
		comment.add("topic_id", topic.get("_id"));
		comment.add("user_id", user.get("_id"));
		comment.addProperty("content", content);
		comment.addProperty("reply_to", replyTo);
		comment.addProperty("timestamp", System.currentTimeMillis());
		comments.add(comment);
		remind(topic.get("user_id").getAsLong(), user, topic);
		return comment;
	}

	/** Reminds the user (unless it is the writer) that someone wrote on the topic. */
	private void remind(long userId, JsonObject writer, JsonObject topic) {
		if (userId != writer.get("_id").getAsLong()) {
			boolean official = !topic.has("family_id") || topic.get("family_id").getAsLong() == 0;
			MessageRoutes.addRemind(server, userId, official ? "OFFICIAL_TOPIC" : "FAMILY_TOPIC", str(topic, "_id"),
					str(topic, "title"), writer.get("nick_name").getAsString());
		}
	}

	private JsonObject topicItem(JsonObject topic) {
		JsonObject item = topic.deepCopy();
		item.add("nick_name", server.users.get(topic.get("user_id").getAsLong()).get("nick_name"));
		int count = 0;
		for (JsonObject comment : comments) {
			count += str(comment, "topic_id").equals(str(topic, "_id")) ? 1 : 0;
		}
		item.addProperty("comment_count", count);
		return item;
	}

	/** The family with its leader and its member, star and topic counts. */
	private JsonObject familyInfo(JsonObject family) {
		JsonObject info = family.deepCopy();
		int stars = 0;
		for (JsonElement member : family.getAsJsonArray("members")) {
			stars += server.users.get(member.getAsLong()).get("star").getAsBoolean() ? 1 : 0;
		}
		int topicCount = 0;
		for (JsonObject topic : topics) {
			topicCount += topic.get("family_id").getAsLong() == family.get("_id").getAsLong() ? 1 : 0;
		}
		JsonArray leaders = new JsonArray();
		for (JsonElement leader : family.getAsJsonArray("leaders")) {
			leaders.add(ShowServer.publicUser(server.users.get(leader.getAsLong())));
		}
		info.add("leaders", leaders);
		info.add("big_leader", ShowServer.publicUser(server.users.get(family.get("leader_id").getAsLong())));
		info.addProperty("member_count", family.getAsJsonArray("members").size());
		info.addProperty("star_count", stars);
		info.addProperty("topic_count", topicCount);
		return info;
	}

	private JsonObject familyOf(JsonObject user) {
		for (JsonObject family : families.values()) {
			if (family.getAsJsonArray("members").contains(user.get("_id"))) {
				return family;
			}
		}
		return null;
	}

	/** The family that the user leads (as its leader or one of its leaders). */
	private JsonObject ledFamily(JsonObject user) throws ApiError {
		JsonObject family = familyOf(user);
		if (family == null || !family.getAsJsonArray("leaders").contains(user.get("_id"))) {
			throw new ApiError(30301, "not the family's leader");
		}
		return family;
	}

	private JsonObject topic(String id) throws ApiError {
		return find(topics, id);
	}

	/** The item with that id, or null. */
	private static JsonObject lookup(List<JsonObject> items, String id) {
		for (JsonObject item : items) {
			if (str(item, "_id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static JsonObject find(List<JsonObject> items, String id) throws ApiError {
		JsonObject item = lookup(items, id);
		if (item == null) {
			throw new ApiError(30404, "not found");
		}
		return item;
	}

	private static String str(JsonObject object, String field) {
		JsonElement value = object.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String need(Map<String, String> params, String name) throws ApiError {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) {
			throw new ApiError(30400, name + " needed");
		}
		return value;
	}
}
