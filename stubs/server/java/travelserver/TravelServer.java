/*
 * Stand-in for the travel server, which can't be had: an HTTP server on 127.0.0.1 answering, under
 * the context path /travel, every endpoint the app calls (see Api), and serving the images its
 * answers name (/travel/img/<name>.png, generated), the avatars users upload (/travel/avatar/<name>)
 * and the update file (/travel/download/app.apk); and Weibo's user-info call (see WeiboUsers).
 *
 * Tests: TravelServer server = TravelServer.start(0); System.setProperty("travel.site",
 * server.getSite()); ... server.state() (the Store), server.answer(path, body) to answer a path with
 * a given body or a failure, server.lastQuery(path), server.reset(), server.stop().
 */
package travelserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.image.BufferedImage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TravelServer {

	public static final String CONTEXT = "/travel";

	/** Version set by setVersion, in place of the data file's until reset(). */
	private static Store.Version versionOverride;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Api api;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Answers set by answer(), by path; a null answer is HTTP 500. */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private static final String FAILURE = new String("failure");
	/** The raw query string of the last request, by path ("" when it had none). */
	private final Map<String, String> queries = new ConcurrentHashMap<String, String>();

	private TravelServer(int port) throws IOException {
		store = new Store();
		api = new Api(this, store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "travel-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				TravelServer.this.handle(exchange);
			}
		});
		http.createContext(WeiboUsers.PATH, new WeiboUsers(this));
	}

	/** Starts a server on 127.0.0.1 at the port (0: a free one). */
	public static TravelServer start(int port) throws IOException {
		TravelServer server = new TravelServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** What URLStore.SITE must be for the app to talk to this server. */
	public String getSite() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	/** What the system property weibo.userinfo must be for the app to ask this server for Weibo users. */
	public String getWeiboUserInfoUrl() {
		return "http://127.0.0.1:" + getPort() + WeiboUsers.PATH;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Forgets all state (users, orders, ...) and the version setVersion set; reloads the data file. */
	public void reset() {
		synchronized (store) {
			store.reset();
		}
		versionOverride = null;
		answers.clear();
		queries.clear();
	}

	/** Answers each later request for the path (e.g. "user/login.do") with the body, or with HTTP 500 when it is null, until restore() or reset(). */
	public void answer(String path, String body) {
		answers.put(path, body != null ? body : FAILURE);
	}

	/** Answers the path from the store again. */
	public void restore(String path) {
		answers.remove(path);
	}

	/** The raw query string of the last request for the path, "" for none, null when none came. */
	public String lastQuery(String path) {
		return queries.get(path);
	}

	/** The data and state the server keeps, for tests to read (and to change, e.g. setOrderStatus). */
	public Store state() {
		return store;
	}

	/** The version the update check offers, in place of the data file's (until reset()). */
	public static void setVersion(int code, String name, boolean forced) {
		Store.Version v = new Store.Version();
		v.code = code;
		v.name = name;
		v.forced = forced;
		v.notes = "版本 " + name;
		versionOverride = v;
	}

	Store.Version version() {
		Store.Version v = versionOverride;
		return v != null ? v : store.data.version;
	}

	/** Runs the server: optional port (default 8080); prints the site. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		TravelServer server = start(port);
		System.out.println(server.getSite());
		System.out.println(server.getWeiboUserInfoUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("img/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", image(path.substring(4, path.length() - 4)));
				return;
			}
			if (path.startsWith("avatar/")) {
				Store.Avatar a = store.avatar(path.substring(7));
				if (a == null) {
					send(exchange, 404, "text/plain", "no such avatar".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, a.contentType, a.bytes);
				}
				return;
			}
			if (path.equals("download/app.apk")) {
				send(exchange, 200, "application/vnd.android.package-archive", apk());
				return;
			}
			String query = exchange.getRequestURI().getRawQuery();
			queries.put(path, query != null ? query : "");
			String fixed = answers.get(path);
			if (fixed != null) {
				readAll(exchange.getRequestBody());
				if (fixed == FAILURE) {
					send(exchange, 500, "text/plain", "failure set by answer()".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json; charset=UTF-8", fixed.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, Api.Part> files = new HashMap<String, Api.Part>();
			parseQuery(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && type != null) {
				if (type.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, boundary(type), params, files);
				} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
					parseQuery(new String(body, StandardCharsets.ISO_8859_1), params);
				}
			}
			String answer = api.call(path, params, files);
			if (answer == null) {
				send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** name=value pairs joined by '&', URL-encoded in UTF-8; a later value of a name wins. */
	static void parseQuery(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				String b = piece.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	/** Fields of a multipart/form-data body: text fields into params, file fields into files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, Api.Part> files) {
		if (boundary.isEmpty()) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, blank, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
			String name = null;
			String filename = null;
			String type = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					filename = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					Api.Part part = new Api.Part();
					part.filename = filename;
					part.contentType = type;
					part.bytes = content;
					files.put(name, part);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	/** The value of key="value" in a header line, null when absent. */
	private static String headerParam(String line, String key) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				String v = piece.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- files

	/**
	 * A PNG of one colour taken from the name's hash; splash pictures are screen sized, banners and
	 * topic pictures wide, others small.
	 */
	private byte[] image(String name) throws IOException {
		synchronized (images) {
			byte[] png = images.get(name);
			if (png != null) {
				return png;
			}
			int w = 160, h = 120;
			if (name.startsWith("splash")) {
				w = 480;
				h = 800;
			} else if (name.startsWith("banner") || name.startsWith("topic")) {
				w = 320;
				h = 160;
			}
			int hash = name.hashCode();
			int rgb = Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 1024f, 0.85f);
			int[] pixels = new int[w * h];
			Arrays.fill(pixels, rgb);
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, w, h, pixels, 0, w);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
			return png;
		}
	}

	/** The update file: a small archive with a note in it. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write(("Update file of the travel server stand-in, version " + version().name + "\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
