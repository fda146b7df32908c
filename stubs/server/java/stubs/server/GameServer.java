// Stand-in for the game server, which is not reachable from here: serves the app's /api/... endpoints and the
// /s3/... file store on 127.0.0.1, built from the JSON and media files in stubs/server/data.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {
	public static final String PROPERTY = "drinkingwar.server";
	private static final String SHARED = "drinkingwar.server.shared";
	private static final String MOUSE_EVENT = "drinkingwar.server.mouse_event";
	private static final String LATEST_VERSION = "drinkingwar.server.latest_version";
	/** Paths (space-separated) whose answer breaks off: a few bytes of the body, then the connection drops. */
	public static final String BROKEN = "drinkingwar.server.broken";
	// a path that fails (500), as on a failing server; a test sets it
	private static final String FAIL = "drinkingwar.server.fail";
	// a JSON array that replaces the data file's quotes; anything else makes the request fail
	private static final String QUOTES = "drinkingwar.server.quotes";
	private static String shared;

	private final Path dir;
	private final JSONObject server, resources, games;
	private final JSONArray fileEntries = new JSONArray();
	private final Map<String, String> s3Files = new HashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	private final HttpServer http;
	private final String baseUrl, s3Url;

	public GameServer(Path dataDir, int port) throws IOException, JSONException {
		dir = dataDir;
		server = new JSONObject(read("server.json"));
		resources = new JSONObject(read("resources.json"));
		games = new JSONObject(read("games.json"));
		JSONArray groups = resources.getJSONArray("files");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray names = g.getJSONArray("file_names");
			for (int j = 0; j < names.length(); j++) {
				String name = names.getString(j);
				fileEntries.put(new JSONObject().put("version", g.getInt("version"))
						.put("base_url", g.getString("base_url")).put("file_name", name));
				addFile(g.getString("base_url") + name, name.toLowerCase().endsWith(".ttf") ? "font.ttf" : "music.ogg");
			}
		}
		JSONArray songs = resources.getJSONArray("songs");
		for (int i = 0; i < songs.length(); i++) {
			JSONObject s = songs.getJSONObject(i);
			addFile(s.getString("question_base_url") + s.getString("question_file_name"), "clip.ogg");
			addFile(s.getString("question_base_url") + s.getString("answer_file_name"), "clip.ogg");
		}
		addImages("movie", "directory", "question_image");
		addImages("food", "base_dir", "question_image");
		addImages("difference", "image_base_url", "image_1_url");
		addImages("difference", "image_base_url", "image_2_url");
		addImages("telepathy", null, "image_1");
		addImages("telepathy", null, "image_2");

		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		}));
		// Started from a daemon thread, so the dispatcher thread is a daemon too and does not keep a test JVM alive.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		s3Url = baseUrl + "/s3/";
	}

	/** Starts one server per JVM (once), points the app at it through the "drinkingwar.server" property, returns its URL. */
	public static synchronized String startShared() {
		if (shared == null) {
			shared = System.getProperty(SHARED);
			if (shared == null) {
				try {
					shared = new GameServer(dataDir(), 0).getBaseUrl();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				System.setProperty(SHARED, shared);
			}
		}
		System.setProperty(PROPERTY, shared);
		return shared;
	}

	/** Switches the mouse event (E5) on or off for every server in this JVM; the data file gives the default. */
	public static void setMouseEvent(boolean on) {
		System.setProperty(MOUSE_EVENT, String.valueOf(on));
	}

	public static void main(String[] args) throws Exception {
		GameServer s = new GameServer(dataDir(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getBaseUrl());
		Thread.currentThread().join();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
	}

	private static Path dataDir() {
		return Paths.get(System.getProperty("drinkingwar.server.data", "stubs/server/data"));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	private void addFile(String path, String dataFile) throws IOException {
		s3Files.put(path, dataFile);
		if (!contents.containsKey(dataFile)) {
			contents.put(dataFile, Files.readAllBytes(dir.resolve(dataFile)));
		}
	}

	private void addImages(String game, String dirKey, String imageKey) throws IOException, JSONException {
		JSONArray items = games.getJSONArray(game);
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			String path = (dirKey == null ? "" : o.getString(dirKey)) + o.getString(imageKey);
			addFile(path, "images/" + path.substring(path.lastIndexOf('/') + 1));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (java.util.Arrays.asList(System.getProperty(BROKEN, "").split(" ")).contains(path)) {
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[16]);
				ex.getResponseBody().flush();
				throw new IOException("connection dropped");
			} else if (path.equals(System.getProperty(FAIL))) {
				send(ex, 500, "text/plain; charset=utf-8", "failing");
			} else if (path.startsWith("/s3/")) {
				String file = s3Files.get(path.substring(4));
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found");
				} else {
					send(ex, 200, file.endsWith(".ttf") ? "font/ttf" : file.endsWith(".ogg") ? "audio/ogg" : "image/png",
							contents.get(file));
				}
			} else if (path.equals("/api/force_update")) {
				int older = compareVersions(q.get("version"),
						System.getProperty(LATEST_VERSION, server.getString("latest_version"))) < 0 ? 1 : 0;
				json(ex, "{\"data\":" + older + "}");
			} else if (path.equals("/api/popup")) {
				JSONArray ids = new JSONArray();
				JSONArray popups = server.getJSONArray("popups");
				for (int i = 0; i < popups.length(); i++) {
					ids.put(new JSONObject().put("id", popups.getJSONObject(i).getInt("id")));
				}
				json(ex, new JSONObject().put("data", ids).toString());
			} else if (path.startsWith("/api/popup/")) {
				JSONObject p = byId(server.getJSONArray("popups"), path.substring(11));
				StringBuilder body = new StringBuilder();
				if (p != null) {
					body.append(text(p.getString("text")));
					JSONArray links = p.getJSONArray("links");
					for (int i = 0; i < links.length(); i++) {
						JSONObject l = links.getJSONObject(i);
						body.append(link("app://" + l.getString("action"), l.getString("label")));
					}
				}
				html(ex, p == null ? 404 : 200, p == null ? "Not found" : p.getString("title"),
						body + link("app://close", "Close"));
			} else if (path.startsWith("/api/main/popup/")) {
				JSONObject n = byId(server.getJSONArray("notices"), path.substring(16));
				html(ex, n == null ? 404 : 200, n == null ? "Not found" : n.getString("title"),
						n == null ? "" : text(n.getString("text")));
			} else if (path.equals("/api/event")) {
				boolean on = "mouse".equals(q.get("name")) && Boolean.parseBoolean(
						System.getProperty(MOUSE_EVENT, String.valueOf(server.getBoolean("mouse_event"))));
				json(ex, "{\"code\":" + (on ? 1 : 0) + "}");
			} else if (path.equals("/api/mouse")) {
				JSONObject m = server.getJSONObject("mouse_page");
				html(ex, 200, m.getString("title"), text(m.getString("text")) + text("Score: " + q.get("score"))
						+ link("app://success", "Enter the event") + link("app://close", "Close"));
			} else if (path.equals("/api/get_font_file_data")) {
				json(ex, list(newer(fileEntries, intParam(q, "version")), true));
			} else if (path.equals("/api/get_jonghyun_data")) {
				json(ex, list(newer(resources.getJSONArray("songs"), intParam(q, "version")), true));
			} else if (path.equals("/api/get_movie_game_data")) {
				json(ex, list(games.getJSONArray("movie"), true));
			} else if (path.equals("/api/get_food_game_data")) {
				json(ex, list(games.getJSONArray("food"), true));
			} else if (path.equals("/api/get_quote_game_data")) {
				json(ex, list(new JSONArray(System.getProperty(QUOTES, games.getJSONArray("quote").toString())), false));
			} else if (path.equals("/api/get_difference_game_data")) {
				json(ex, list(games.getJSONArray("difference"), true));
			} else if (path.equals("/api/get_goonghap_data")) {
				json(ex, list(games.getJSONArray("telepathy"), true));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (JSONException | RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", e.toString());
		}
	}

	private String list(JSONArray items, boolean withS3) throws JSONException {
		JSONObject o = new JSONObject().put("code", 200);
		if (withS3) {
			o.put("aws_s3_url", s3Url);
		}
		return o.put("data", items).toString();
	}

	private static JSONArray newer(JSONArray items, int version) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("version") > version) {
				out.put(items.getJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject byId(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static int intParam(Map<String, String> q, String key) {
		try {
			return Integer.parseInt(q.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String text(String s) {
		return "<p>" + escape(s) + "</p>";
	}

	private static String link(String href, String label) {
		return "<p><a href=\"" + escape(href) + "\">" + escape(label) + "</a></p>";
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body);
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>"
				+ "<body style=\"background:#fff;font-family:sans-serif;text-align:center\"><h2>" + escape(title) + "</h2>"
				+ body + "</body></html>");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Type", type);
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
