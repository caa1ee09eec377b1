// Replacement of the app's servers: the REST API under /api/ (on every base host the app uses), the
// photo upload server, GeoNames city search, Google static maps and the image host (an uploaded
// photo's image is the JPEG sent). One small HTTP server on port 80, and https on port 443, of the
// address that "api.example" resolves to (stubs/hosts maps every host name of the app to 127.0.0.1
// through -Djdk.net.hosts.file=stubs/hosts).
// This file holds start/reset, routing, the request and reply envelope, the cookie session and the
// small JSON and formatting helpers; the endpoints live in one class per area (AccountApi,
// MessagesApi, ListsApi, SavedApi, PhotosApi, TravelApi, GeoApi) and the state in Store.
package com.calvaren.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {

	/** Set once a server answers on port 80; shared by every class loader of the JVM. */
	static final String RUNNING = "com.calvaren.stubserver.running";
	static final String COOKIE = "PKSESSION";
	static final int PAGE = 10;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Object LOCK = new Object();
	static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();

	static volatile Store store;
	private static HttpServer server;

	static {
		AccountApi.register(ROUTES);
		MessagesApi.register(ROUTES);
		ListsApi.register(ROUTES);
		SavedApi.register(ROUTES);
		PhotosApi.register(ROUTES);
		TravelApi.register(ROUTES);
		GeoApi.register(ROUTES);
	}

	private StubServer() {
	}

	/** One API endpoint: returns the payload (a JsonElement, or a String for the String replies). */
	interface Handler {
		Object handle(Req r);
	}

	/** A refusal, sent as the error envelope. */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Starts the server once per JVM. A second call, also from another class loader, finds the
	 * system property and returns; a busy port means another loader or process already serves.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) != null)
				return;
			final Exception[] failure = new Exception[1];
			// The server's dispatcher thread inherits the daemon flag of the thread that starts it
			Thread starter = new Thread(new Runnable() {
				public void run() {
					try {
						open();
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			}, "stub-server-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (failure[0] != null && !(failure[0] instanceof BindException))
				throw new IllegalStateException("stub server did not start", failure[0]);
			System.setProperty(RUNNING, "api.example:80");
		}
	}

	/** Reloads stubs/server/data.json and forgets sessions, users, messages, saves, counters and photos. */
	public static void reset() {
		if (server != null) {
			synchronized (LOCK) {
				store = Store.load();
			}
			return;
		}
		// The running server belongs to another class loader: ask it over HTTP
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/stub/reset").openConnection();
			c.setRequestMethod("POST");
			c.getInputStream().close();
			c.disconnect();
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not reset", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stub server listening on " + (server != null ? server.getAddress() : "api.example:80"));
		Thread.currentThread().join();
	}

	/**
	 * Serves http on port 80 and https on port 443 with the same handlers. The https key is the
	 * default key store's (javax.net.ssl.keyStore, made for the app's host names by the build).
	 */
	private static void open() throws Exception {
		store = Store.load();
		InetAddress host = InetAddress.getByName("api.example");
		HttpServer s = HttpServer.create(new InetSocketAddress(host, 80), 0);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress(host, 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		ExecutorService threads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer each : new HttpServer[] { s, tls }) {
			each.createContext("/", StubServer::serve);
			each.setExecutor(threads);
			each.start();
		}
		server = s;
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req(ex);
			if (path.startsWith("/api/")) {
				api(r, path.substring(5));
			} else if (path.equals("/uploadapi/photo/upload")) {
				JsonObject reply;
				synchronized (LOCK) {
					r.st = store;
					try {
						reply = PhotosApi.upload(r);
					} catch (ApiError e) {
						reply = error(e.code, e.getMessage());
					}
				}
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/searchJSON")) {
				JsonObject reply;
				synchronized (LOCK) {
					r.st = store;
					reply = GeoApi.search(r);
				}
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/") || path.equals("/maps/api/staticmap")) {
				byte[] jpeg;
				synchronized (LOCK) {
					jpeg = store.uploads.get(path);
				}
				if (jpeg != null)
					send(ex, 200, "image/jpeg", jpeg);
				else
					send(ex, 200, "image/png", GeoApi.png(path));
			} else if (path.equals("/stub/reset")) {
				reset();
				send(ex, 200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", ("no such resource: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void api(Req r, String endpoint) throws IOException {
		Handler h = ROUTES.get(endpoint);
		JsonObject reply;
		synchronized (LOCK) {
			r.st = store;
			try {
				if (h == null)
					throw new ApiError("NO_SUCH_METHOD", "Unknown method " + endpoint);
				Object data = h.handle(r);
				reply = new JsonObject();
				reply.addProperty("status", "OK");
				reply.add("data", data instanceof String ? new JsonPrimitive((String) data) : (JsonElement) data);
			} catch (ApiError e) {
				reply = error(e.code, e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = error("SERVER_ERROR", "Server error: " + e);
			}
		}
		send(r.ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject error(String code, String message) {
		JsonObject e = new JsonObject();
		e.addProperty("code", code);
		e.addProperty("message", message);
		e.addProperty("stackTrace", "");
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "ERROR");
		reply.add("error", e);
		return reply;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** One request: query and form parameters (repeated keys kept), raw body and the session. */
	static final class Req {
		final HttpExchange ex;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		final byte[] body;
		Store st;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;)
				buf.write(chunk, 0, n);
			body = buf.toByteArray();
			URI uri = ex.getRequestURI();
			parse(uri.getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8));
		}

		private void parse(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
			}
		}

		/** First value of a parameter, or null. */
		String p(String k) {
			List<String> v = params.get(k);
			return v == null ? null : v.get(0);
		}

		/** First value, or def when the parameter is missing or empty. */
		String p(String k, String def) {
			String v = p(k);
			return v == null || v.trim().isEmpty() ? def : v.trim();
		}

		List<String> all(String k) {
			List<String> v = params.get(k);
			return v == null ? new ArrayList<String>() : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(p(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		/** "pl" when the request asks for Polish, else "en". */
		String lang() {
			return "pl".equalsIgnoreCase(p("language", "")) ? "pl" : "en";
		}

		/** The user of the session cookie, or null for a guest. */
		JsonObject sessionUser() {
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies == null)
				return null;
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) {
					Integer id = st.sessions.get(kv[1]);
					if (id != null)
						return st.users.get(id);
				}
			}
			return null;
		}

		/** The session user; refuses the call for a guest. */
		JsonObject user() {
			JsonObject u = sessionUser();
			if (u == null)
				throw new ApiError("NOT_LOGGED", "You must be logged in to do this");
			return u;
		}

		/** Session user id, or 0 for a guest. */
		int userId() {
			JsonObject u = sessionUser();
			return u == null ? 0 : n(u, "userId");
		}

		/**
		 * Opens a session for the user and sets its cookie. The cookie is for the whole ".example"
		 * domain, because the app moves one connection between api.example,
		 * newapi.example-service.example and newapi.example during the photo upload.
		 */
		void login(JsonObject user) {
			String token = Long.toHexString(st.random.nextLong()) + Long.toHexString(System.nanoTime());
			st.sessions.put(token, n(user, "userId"));
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; Domain=.example");
		}
	}

	// ------------------------------------------------------------------ JSON helpers

	/** Builds an object from key, value pairs; values are JsonElements, Strings, Numbers or Booleans. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	static JsonElement json(Object v) {
		if (v == null)
			return JsonNull.INSTANCE;
		if (v instanceof JsonElement)
			return (JsonElement) v;
		if (v instanceof String)
			return new JsonPrimitive((String) v);
		if (v instanceof Number)
			return new JsonPrimitive((Number) v);
		if (v instanceof Boolean)
			return new JsonPrimitive((Boolean) v);
		throw new IllegalArgumentException("not a JSON value: " + v);
	}

	static JsonArray arr(Iterable<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}

	/** Copies the named members that the source has. */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			if (src.has(k))
				o.add(k, src.get(k).deepCopy());
		return o;
	}

	/** A list of {key: value} objects, e.g. [{"url": ...}] from an array of strings. */
	static JsonArray wrap(JsonArray values, String key) {
		JsonArray a = new JsonArray();
		if (values != null)
			for (JsonElement v : values)
				a.add(obj(key, v));
		return a;
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (a != null)
			for (JsonElement e : a)
				l.add(e.getAsJsonObject());
		return l;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		try {
			return Integer.parseInt(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean bool(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	/** First image of an item's "photos" list, or "". */
	static String firstPhoto(JsonObject o) {
		JsonArray a = o.getAsJsonArray("photos");
		return a == null || a.size() == 0 ? "" : a.get(0).getAsString();
	}

	/** The page of ten rows starting at the request's beginRow (or another begin parameter). */
	static JsonArray page(List<JsonObject> rows, Req r, String beginKey) {
		int from = Math.max(0, r.i(beginKey, 0));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = from; i < rows.size() && i < from + PAGE; i++)
			out.add(rows.get(i));
		return arr(out);
	}

	// ------------------------------------------------------------------ formatting and geometry

	static String img(String name) {
		return "http://newapi.travelapp.example/images/" + name + ".png";
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "5 minutes ago", "3 hours ago", "2 days ago" for a moment in the past. */
	static String ago(long millis) {
		long min = Math.max(0, (System.currentTimeMillis() - millis) / 60000);
		if (min < 1)
			return "just now";
		if (min < 60)
			return plural(min, "minute") + " ago";
		if (min < 24 * 60)
			return plural(min / 60, "hour") + " ago";
		if (min < 30 * 24 * 60)
			return plural(min / (24 * 60), "day") + " ago";
		return plural(min / (30 * 24 * 60), "month") + " ago";
	}

	private static String plural(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s");
	}

	static String date(long millis, String pattern) {
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern(pattern, java.util.Locale.ENGLISH));
	}
}
