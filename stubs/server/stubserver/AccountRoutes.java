package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's account routes beyond register/login/info/edit: password reset and change,
 * QQ and Sina sign-in, the online visitor count.
 */
final class AccountRoutes {
	private AccountRoutes() {
	}

	/** The reset codes mailed out, by email. */
	static final Map<String, String> RESET_MAILS = new ConcurrentHashMap<>();

	static void install(ShowServer server) {
		server.route("find_pwd", (args, params) -> {
			String email = params.get("user_name");
			if (email == null || email.isEmpty() || server.findUser(email) == null) {
				throw new ShowServer.ApiError(30404, "no such user");
			}
			RESET_MAILS.put(email, UUID.randomUUID().toString());
			return null;
		});
		server.route("user/changePassword", (args, params) -> {
			JsonObject user = server.account(params.get("access_token"));
			if (!user.get("password").getAsString().equals(params.get("op"))) {
				throw new ShowServer.ApiError(30405, "password mismatch");
			}
			String password = params.get("np");
			if (password == null || password.length() < 6 || !password.equals(params.get("vp"))) {
				throw new ShowServer.ApiError(30406, "bad new password");
			}
			user.addProperty("password", password);
			return null;
		});
		server.route("user/qq_login", (args, params) ->
				signIn(server, "qq_openid", params.get("openid"), params.get("access_token"), "QQ用户"));
		server.route("user/sina_login", (args, params) ->
				signIn(server, "sina_uid", params.get("uid"), params.get("access_token"), "微博用户"));
		// visitors online: the app installations that asked for an app token
		server.route("online/visitor_count", (args, params) -> {
			JsonObject count = new JsonObject();
			count.addProperty("online_visitor_count", server.appTokens.size());
			return count;
		});
	}

	/**
	 * Logs in the account that a QQ/Sina id belongs to, making it at the first sign-in. The
	 * stand-in takes any id with a token, as the sign-in services vouch for them.
	 */
	private static String signIn(ShowServer server, String field, String id, String token, String nickName)
			throws ShowServer.ApiError {
		if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
			throw new ShowServer.ApiError(30402, "authorize failed");
		}
		for (JsonObject user : server.users.values()) {
			if (user.has(field) && user.get(field).getAsString().equals(id)) {
				String session = UUID.randomUUID().toString().replace("-", "");
				server.sessions.put(session, user);
				return session;
			}
		}
		// a new account with no email and a password nobody knows
		String session = server.register(field + id + "@", UUID.randomUUID().toString());
		JsonObject user = server.sessions.get(session);
		user.remove("email");
		user.addProperty(field, id);
		user.addProperty("nick_name", nickName + id.substring(Math.max(0, id.length() - 4)));
		return session;
	}
}
