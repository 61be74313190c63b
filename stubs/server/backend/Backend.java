// Stand-in for the app's backend server (http://<host>:8080/web-app/app/...): a loopback HttpServer, data in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs an HttpServer on a loopback port that the system picks and points this JVM's http proxy
 * properties at it, so the process's plain-HTTP requests reach it; everything is kept in memory
 * and is lost on stop. start() is the entry point. Each request under PREFIX has its query, its
 * form or multipart body and its caller parsed into a Req. The caller is found from the session
 * after the comma in the token header, or else from tokenValue. Then, while holding the lock on
 * this Backend, the request is answered from uploads for upload/ paths, or else by the Route that
 * the register calls filed under its path. The reply decides the response: null gives 404, a
 * String gives HTML, a byte[] gives a PNG, and anything else gives JSON through Gson.
 */
public class Backend implements HttpHandler {

	/** One path's work: returns the reply (a Map written as JSON, or byte[] as a file). */
	public interface Route {
		Object answer(Req q) throws Exception;
	}

	/** A request: form or multipart fields, uploaded parts, and the caller known by its token. */
	public static class Req {
		public String path;
		public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		public final Map<String, List<byte[]>> parts = new LinkedHashMap<String, List<byte[]>>();
		public Map<String, Object> user;
		/** the token header as sent */
		public String token;

		public String p(String name) {
			List<String> l = params.get(name);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		public int num(String name, int def) {
			String v = p(name);
			return v == null || v.length() == 0 ? def : Integer.parseInt(v);
		}
	}

	public static final Gson GSON = new Gson();
	public static final String PREFIX = "/web-app/app/";
	public static final String FILE_URL = "http://files.example:8080" + PREFIX + "upload/";

	public final HttpServer server;
	public final Map<String, Route> routes = new HashMap<String, Route>();
	/** Reference data that the server owns (data.json beside this file). */
	public final Map<String, Object> data;
	public final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
	/** access token -> user */
	public final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	/** phone -> the security code the SMS gateway stand-in "sent" */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** groups: fdGroupId, fdName, members (user ids) */
	public final List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	/** the other kinds of records, by name (orders, helps, comments, ...) */
	public final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	/** chat user -> messages waiting for it */
	public final Map<String, List<Map<String, Object>>> inbox = new HashMap<String, List<Map<String, Object>>>();
	/** the caller of the request being answered */
	public Map<String, Object> caller;
	/** expiry of the access tokens it gives, in milliseconds */
	public long expiresIn = 7200000L;

	public static Backend start() throws Exception {
		Backend b = new Backend();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(b.server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return b;
	}

	Backend() throws Exception {
		InputStream in = new java.io.FileInputStream("stubs/server/backend/data.json");
		data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
				new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		for (String f : new String[] { "banner.png", "category.png" }) {
			uploads.put(f, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/backend", f)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PREFIX, this);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		StartRoutes.register(this);
		AccountRoutes.register(this);
		GoodsRoutes.register(this);
		PublishRoutes.register(this);
		CharityRoutes.register(this);
		OrderRoutes.register(this);
		FriendRoutes.register(this);
		MyRoutes.register(this);
		ChatRoutes.register(this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			Req q = new Req();
			q.path = ex.getRequestURI().getPath().substring(PREFIX.length());
			parseForm(q, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(q, body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				parseForm(q, new String(body, StandardCharsets.UTF_8));
			}
			q.token = ex.getRequestHeaders().getFirst("token");
			q.user = caller(q.token, q.p("tokenValue"));
			Object reply;
			synchronized (this) {
				caller = q.user;
				if (q.path.startsWith("upload/")) {
					reply = uploads.get(q.path.substring(7));
				} else {
					Route r = routes.get(q.path);
					reply = r == null ? null : r.answer(q);
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if (reply instanceof String) {
				send(ex, 200, "text/html;charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) reply);
			} else {
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private Map<String, Object> caller(String header, String tokenValue) {
		if (header != null && header.contains(",")) {
			Map<String, Object> u = sessions.get(header.substring(header.indexOf(',') + 1));
			if (u != null) {
				return u;
			}
		}
		return tokenValue == null ? null : sessions.get(tokenValue);
	}

	// ---- replies -------------------------------------------------------------------------------

	public static Map<String, Object> ok(Object info) {
		Map<String, Object> m = reply("0", "成功");
		m.put("info", info);
		return m;
	}

	public static Map<String, Object> fail(String message) {
		return reply("1", message);
	}

	public static Map<String, Object> expired() {
		return reply("-999", "登录已过期，请重新登录");
	}

	static Map<String, Object> reply(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		m.put("success", "0".equals(code) ? "true" : "false");
		return m;
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One page of rows as {"rows": [...], "total": "n"}. */
	public static Map<String, Object> page(List<?> all, Req q, int defSize) {
		int size = q.num("pageSize", defSize);
		int from = Math.min(all.size(), (q.num("currentPage", 1) - 1) * size);
		return map("rows", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))),
				"total", String.valueOf(all.size()));
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	/** Keeps an upload and gives the URL that serves it back. */
	public String keep(byte[] bytes) {
		String id = newId() + ".png";
		uploads.put(id, bytes);
		return FILE_URL + id;
	}

	public List<Map<String, Object>> table(String name) {
		if (!tables.containsKey(name)) {
			tables.put(name, new ArrayList<Map<String, Object>>());
		}
		return tables.get(name);
	}

	// ---- accounts --------------------------------------------------------------------------------

	public Map<String, Object> user(String id) {
		for (Map<String, Object> u : users) {
			if (u.get("id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** Whether the record holds a non-empty value under the key. */
	public static boolean has(Map<String, Object> u, String k) {
		return u.get(k) != null && !"".equals(u.get(k));
	}

	/** The user as the app's UserInfo reads it (no password). */
	public Map<String, Object> userInfo(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(u);
		m.remove("password");
		m.remove("tradePassword");
		m.remove("fdRefreshToken");
		MyRoutes.counts(this, m);
		return m;
	}

	/** A new session for the user: access and refresh tokens. */
	public Map<String, Object> login(Map<String, Object> u) {
		String token = newId();
		sessions.put(token, u);
		u.put("fdRefreshToken", newId());
		return map("fdAccessToken", token, "fdRefreshToken", u.get("fdRefreshToken"), "fdExpiresIn", String.valueOf(expiresIn));
	}

	@SuppressWarnings("unchecked")
	public List<Object> groupMembers(String groupId) {
		for (Map<String, Object> g : groups) {
			if (g.get("fdGroupId").equals(groupId)) {
				return (List<Object>) g.get("members");
			}
		}
		return new ArrayList<Object>();
	}

	// ---- goods ----------------------------------------------------------------------------------

	/** Publishes an item of the user's, passed by the reviewer (fdStatus 2): the row the lists and the detail show. */
	public Map<String, Object> publish(Map<String, Object> u, Map<String, Object> row) {
		row.put("id", newId());
		row.put("fdUserId", u.get("id"));
		row.put("nickName", u.get("fdNickName"));
		row.put("headImage", u.get("fdHeadImage"));
		row.put("fdPublicDate", String.valueOf(System.currentTimeMillis()));
		row.put("fdStatus", "2");
		for (String k : new String[] { "fdViewCount", "favoriteCount", "commentCount" }) {
			row.put(k, "0");
		}
		if (!row.containsKey("imglist")) {
			row.put("imglist", new ArrayList<Object>());
		}
		products.add(0, row);
		return row;
	}

	// ---- wire ------------------------------------------------------------------------------------

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static void add(Map<String, List<String>> m, String k, String v) {
		if (!m.containsKey(k)) {
			m.put(k, new ArrayList<String>());
		}
		m.get(k).add(v);
	}

	static void parseForm(Req q, String s) throws Exception {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				add(q.params, URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	static void parseMultipart(Req q, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				if (!q.parts.containsKey(name.group(1))) {
					q.parts.put(name.group(1), new ArrayList<byte[]>());
				}
				q.parts.get(name.group(1)).add(bytes);
			} else {
				add(q.params, name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
