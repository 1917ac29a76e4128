/*
 * Stand-in for the app's API server, which can't be had. A small in-memory server on the JDK's
 * com.sun.net.httpserver: it answers each /api/... path the app calls with the XML that the app's
 * own handlers (biz/*, vo/*) parse, doing the work from the requests (see Store).
 * Alone: java -cp <classes> stub.server.ApiServer <port>
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	/** One path: reads the request, writes the reply. */
	public interface Route {
		void handle(Req r, Xml out) throws Exception;
	}

	/** An error reply: {@code <hash>} with error and message (+ nickname suggestions), as biz/Base reads it. */
	public static class ApiError extends RuntimeException {
		final String code, nickname;

		public ApiError(String code, String message) {
			this(code, message, null);
		}

		public ApiError(String code, String message, String nickname) {
			super(message);
			this.code = code;
			this.nickname = nickname;
		}
	}

	public final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final HttpServer http;
	private final ServerSocket push;

	public ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		// the push server is not rebuilt: a stand-in for what KaiService asks of it (NoticeApi.connect)
		push = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = push.accept();
					new Thread(() -> NoticeApi.connect(store, s), "push-stand-in-line").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "push-stand-in");
		t.setDaemon(true);
		t.start();
		AccountApi.install(this);
		SystemApi.install(this);
		PlaceApi.install(this);
		NoticeApi.install(this);
		CheckinApi.install(this);
		MeApi.install(this);
		AroundApi.install(this);
		StatusApi.install(this);
		PeopleApi.install(this);
		OfferApi.install(this);
	}

	/** path is "account/register" for /api/account/register.xml, or the first segment ("images") otherwise. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public ApiServer start() {
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = new ApiServer(Integer.parseInt(args[0])).start();
		System.out.println("API stand-in on port " + s.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		String p = ex.getRequestURI().getPath();
		String key = p.startsWith("/api/") ? p.substring(5).replaceFirst("\\.xml$", "") : p.split("/").length > 1 ? p.split("/")[1] : "";
		Xml out = new Xml();
		int status = 200;
		try {
			Req r = new Req(this, ex);
			Route route = routes.get(key);
			if (route == null)
				throw new ApiError("error.request.not_found", "找不到该URL: " + p);
			synchronized (store) {
				route.handle(r, out);
			}
			if (out.status != 0)
				status = out.status;
		} catch (ApiError e) {
			out = new Xml();
			out.open("hash").el("request", p).el("error", e.code).el("message", e.getMessage()).el("nickname", e.nickname);
		} catch (Exception e) {
			e.printStackTrace();
			out = new Xml();
			out.open("hash").el("request", p).el("error", "error.request.server_error").el("message", String.valueOf(e));
		}
		byte[] body = out.bytes();
		ex.getResponseHeaders().set("kai", "stand-in");
		ex.getResponseHeaders().set("Content-Type", out.type);
		if (out.location != null)
			ex.getResponseHeaders().set("Location", out.location);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A request: query, form and multipart fields in params, file parts in files, the body as sent. */
	public static class Req {
		private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
		public final ApiServer server;
		public final Store store;
		public final String method, path, host;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final byte[] body;
		private final String auth;

		Req(ApiServer server, HttpExchange ex) throws IOException {
			this.server = server;
			this.store = server.store;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h != null ? h : "localhost:" + server.port();
			auth = ex.getRequestHeaders().getFirst("Authorization");
			form(ex.getRequestURI().getRawQuery());
			body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data") && ct.contains("boundary=")) {
				String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).trim();
				for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(b))) {
					int i = part.indexOf("\r\n\r\n");
					Matcher m = NAME.matcher(i < 0 ? "" : part.substring(0, i));
					if (!m.find())
						continue;
					String v = part.substring(i + 4);
					byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
					if (part.substring(0, i).contains("filename="))
						files.put(m.group(1), bytes);
					else
						params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			} else if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				try {
					params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				} catch (IllegalArgumentException | IOException e) {
					params.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
				}
			}
		}

		public String p(String name) {
			return params.get(name);
		}

		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		/** A parameter the request can't do without. */
		public String need(String name) {
			String v = p(name, null);
			if (v == null)
				throw new ApiError("error.request.params_required", "缺少参数: " + name);
			return v;
		}

		/** "http://host:port" as the client addressed this server. */
		public String base() {
			return "http://" + host;
		}

		/** The account whose HTTP Basic credentials came with the request; auth_failed without. */
		public Store.Account user() {
			Store.Account a = viewer();
			if (a == null)
				throw new ApiError("error.user.auth_failed", "用户名或密码错误");
			return a;
		}

		/** The account of the credentials, or null. */
		public Store.Account viewer() {
			if (auth == null || !auth.startsWith("Basic "))
				return null;
			try {
				String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int i = up.indexOf(':');
				return i < 0 ? null : store.login(up.substring(0, i), up.substring(i + 1));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		/** host:port of the push stand-in, under the name the client used for this server. */
		public String ppns() {
			return host.replaceFirst(":\\d+$", "") + ":" + server.push.getLocalPort();
		}
	}

	/** The reply: compact XML (no whitespace between elements: several vo parsers need that), or raw bytes. */
	public static class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		private final Deque<String> open = new ArrayDeque<String>();
		String type = "text/xml; charset=utf-8", location;
		int status;
		private byte[] raw;

		public Xml open(String tag) {
			sb.append('<').append(tag).append('>');
			open.push(tag);
			return this;
		}

		public Xml close() {
			sb.append("</").append(open.pop()).append('>');
			return this;
		}

		/** A text element; none for a null value. */
		public Xml el(String tag, Object value) {
			if (value != null)
				sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
			return this;
		}

		/** Anything else than XML: a page, an image, a redirect. */
		public void raw(int status, String type, byte[] bytes, String location) {
			this.status = status;
			this.type = type;
			this.raw = bytes;
			this.location = location;
		}

		public static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		byte[] bytes() {
			if (raw != null)
				return raw;
			while (!open.isEmpty())
				close();
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
	}
}
