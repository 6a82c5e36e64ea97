package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live-show API server: in memory, seeded from seed.json, answering the paths the
 * app calls with {"code":1,"msg":...,"data":...}. Run it with "java stubserver.ShowServer PORT",
 * or start it in a test on a free port.
 */
public class ShowServer {
	/** A path's handler: the path segments after its route, the query and form parameters. */
	interface Route {
		Object handle(List<String> args, Map<String, String> params) throws ApiError;
	}

	/** A failed call, with the code the app checks. */
	static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Gson GSON = new Gson();

	final JsonObject seed;
	final Map<String, String> appTokens = new ConcurrentHashMap<>();
	/** The accounts, stars among them, by id. */
	final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
	/** Accounts by access token. */
	final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
	/** The auth code last issued to each account, by user id. */
	final Map<Long, String> authCodes = new ConcurrentHashMap<>();
	/** Gifts sent: {"from", "to", "gift", "count", "timestamp"}, oldest first. */
	public final List<JsonObject> giftRecords = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Coins bought: {"user", "coin", "via", "timestamp"}, oldest first. */
	public final List<JsonObject> recharges = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Uploaded pictures by their path. */
	final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private long nextUserId = 30001;
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer server;

	public ShowServer() {
		InputStream in = ShowServer.class.getResourceAsStream("seed.json");
		seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		routes.put("app/token", (args, params) -> {
			String token = UUID.randomUUID().toString().replace("-", "");
			appTokens.put(token, String.valueOf(params.get("package")));
			return token;
		});
		for (JsonElement user : seed.getAsJsonArray("users")) {
			users.put(user.getAsJsonObject().get("_id").getAsLong(), user.getAsJsonObject());
		}
		routes.put("show/gift_list", (args, params) -> seed.getAsJsonArray("gifts"));
		routes.put("show/properties", (args, params) -> seed.getAsJsonObject("properties"));
		routes.put("user/register", (args, params) -> register(params.get("email"), params.get("password")));
		routes.put("user/login", (args, params) -> login(params.get("user_name"), params.get("password")));
		routes.put("user/info", (args, params) -> publicUser(account(args.get(0))));
		routes.put("user/edit", (args, params) -> {
			JsonObject user = account(args.get(0));
			for (String field : new String[]{"nick_name", "location", "pic_url"}) {
				if (params.containsKey(field)) {
					user.addProperty(field, params.get(field));
				}
			}
			for (String field : new String[]{"sex", "constellation"}) {
				if (params.containsKey(field)) {
					user.addProperty(field, Integer.parseInt(params.get(field)));
				}
			}
			return publicUser(user);
		});
		routes.put("user/auth_code", (args, params) -> {
			String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
			authCodes.put(account(args.get(0)).get("_id").getAsLong(), code);
			return code;
		});
		RankRoutes.install(this);
		AccountRoutes.install(this);
		MessageRoutes.install(this);
		PayRoutes.install(this);
		PlazaRoutes.install(this);
		StarRoutes.install(this);
		CoinRoutes.install(this);
		TopicRoutes.install(this);
		SongRoutes.install(this);
		EventRoutes.install(this);
		LiveRoutes.install(this);
		MissionRoutes.install(this);
	}

	/** Adds a path's handler; each area's routes add theirs. */
	void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The handler of that path, for a route that reads or wraps another's. */
	Route routeOf(String path) {
		return routes.get(path);
	}

	/** Checks (and uses up) the auth code that was issued to the account. */
	void checkAuthCode(JsonObject user, String code) throws ApiError {
		String issued = authCodes.remove(user.get("_id").getAsLong());
		if (issued == null || !issued.equals(code)) {
			throw new ApiError(30419, "wrong auth code");
		}
	}

	/** The code issued to the account, as the user reads it off the screen. */
	public String issuedAuthCode(long userId) {
		return authCodes.get(userId);
	}

	/** Creates an account and returns its access token. */
	public String register(String email, String password) throws ApiError {
		if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
			throw new ApiError(30400, "email and password needed");
		}
		if (findUser(email) != null) {
			throw new ApiError(30401, "email exists");
		}
		JsonObject user = new JsonObject();
		user.addProperty("_id", nextUserId++);
		user.addProperty("email", email);
		user.addProperty("password", password);
		user.addProperty("nick_name", email.substring(0, Math.max(1, email.indexOf('@'))));
		user.addProperty("star", false);
		JsonObject finance = new JsonObject();
		for (String key : new String[]{"coin_count", "coin_spend_total", "bean_count", "bean_count_total"}) {
			finance.addProperty(key, 0);
		}
		user.add("finance", finance);
		users.put(user.get("_id").getAsLong(), user);
		return newSession(user);
	}

	/** Checks the password and returns a new access token. */
	public String login(String email, String password) throws ApiError {
		JsonObject user = findUser(email);
		if (user == null || !user.get("password").getAsString().equals(password)) {
			throw new ApiError(30402, "wrong user name or password");
		}
		return newSession(user);
	}

	private String newSession(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		return token;
	}

	public JsonObject findUser(String email) {
		for (JsonObject user : users.values()) {
			if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
				return user;
			}
		}
		return null;
	}

	/** Page "page" (from 1; 0 counts as 1) of "size" (20 unless given) items. */
	static List<JsonObject> page(List<JsonObject> items, Map<String, String> params) {
		int size = Integer.parseInt(params.getOrDefault("size", "20"));
		int from = Math.min(items.size(), Math.max(0, Integer.parseInt(params.getOrDefault("page", "1")) - 1) * size);
		return items.subList(from, Math.min(items.size(), from + size));
	}

	/** That page with the count of all the items: {"count", "list"}. */
	static JsonObject countedPage(List<JsonObject> items, Map<String, String> params) {
		JsonArray list = new JsonArray();
		for (JsonObject item : page(items, params)) {
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", items.size());
		answer.add("list", list);
		return answer;
	}

	/** Adds the amount to a field of an account's finance. */
	static void add(JsonObject finance, String field, long amount) {
		finance.addProperty(field, finance.get(field).getAsLong() + amount);
	}

	/** Takes the coins from the user (30412 when too few) and counts them as spent. */
	static void spend(JsonObject user, long coins) throws ApiError {
		JsonObject finance = user.getAsJsonObject("finance");
		if (finance.get("coin_count").getAsLong() < coins) {
			throw new ApiError(30412, "not enough coins");
		}
		add(finance, "coin_count", -coins);
		add(finance, "coin_spend_total", coins);
	}

	/** What a fan spent on a star reaches the star as beans. */
	static void earn(JsonObject star, long beans) {
		add(star.getAsJsonObject("finance"), "bean_count", beans);
		add(star.getAsJsonObject("finance"), "bean_count_total", beans);
	}

	/** The account as others may see it: without its password. */
	public static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	public boolean hasAppToken(String token) {
		return appTokens.containsKey(token);
	}

	/** The account that the access token belongs to. */
	JsonObject account(String accessToken) throws ApiError {
		JsonObject account = accessToken == null ? null : sessions.get(accessToken);
		if (account == null) {
			throw new ApiError(30301, "no permission");
		}
		return account;
	}

	public synchronized ShowServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		// a thread an exchange: a room's channel holds its ask open (EventRoutes)
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		try {
			List<String> segments = new ArrayList<>();
			for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
				if (!segment.isEmpty()) {
					segments.add(URLDecoder.decode(segment, "UTF-8"));
				}
			}
			Map<String, String> params = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			if ("application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
				// an upload: the file itself, for the route to keep
				params.put("_body", new String(body, StandardCharsets.ISO_8859_1));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			// the longest route that the path starts with; the rest of the path are its arguments
			int split = segments.size();
			while (split > 0 && !routes.containsKey(String.join("/", segments.subList(0, split)))) {
				split--;
			}
			if (split == 0) {
				throw new ApiError(404, "no such path");
			}
			Route route = routes.get(String.join("/", segments.subList(0, split)));
			Object data;
			synchronized (this) {
				data = route.handle(segments.subList(split, segments.size()), params);
			}
			if (data instanceof byte[]) {
				// a picture or a page, served as itself
				exchange.getResponseHeaders().add("Content-Type", ((byte[]) data)[0] == '<' ? "text/html; charset=utf-8" : "image/png");
				exchange.sendResponseHeaders(200, ((byte[]) data).length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write((byte[]) data);
				}
				return;
			}
			answer.addProperty("code", 1);
			answer.addProperty("msg", "ok");
			answer.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		} catch (ApiError e) {
			answer.addProperty("code", e.code);
			answer.addProperty("msg", e.getMessage());
		} catch (RuntimeException e) {
			answer.addProperty("code", 500);
			answer.addProperty("msg", String.valueOf(e));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ShowServer server = new ShowServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on " + server.getBaseUrl());
	}
}
