/*
 * Dispatches every request under API through handle() by path and method. Registration fills
 * passwords and profiles, which user() then checks against Basic auth for /users/profile and
 * /orders/submit. Accepted orders are appended to orders, and each reply's id is the list size
 * after the append, so the first order gets 1.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's server, JDK only, serving under /platform/api/v1 what the app asks:
 * the catalogue (from a JSON file, read on each request), product images (one placeholder PNG),
 * users and their profiles, and orders, all kept in memory. Its card-payment page is a billing
 * stand-in: it answers every order unpaid.
 * Start: java stubs/server/shopserver/ShopServer.java PORT [catalogue.json]
 */
public class ShopServer {
	static final String API = "/platform/api/v1";

	public final Map<String, String> passwords = new ConcurrentHashMap<>();
	public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
	public final List<Map<String, String>> orders = new ArrayList<>();

	private final HttpServer server;
	private final Path catalogue;

	public ShopServer(int port, Path catalogue) throws IOException {
		this.catalogue = catalogue;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = new ShopServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.json"));
		System.out.println("Shop server stand-in on http://127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(API.length());
			String method = ex.getRequestMethod();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			if (path.equals("/products/listing")) {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + API + "/";
				String json = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8);
				send(ex, 200, "application/json", json.replaceAll("(\"imageUrl\"\\s*:\\s*\")(?!http)", "$1" + base));
			} else if (path.startsWith("/images/")) {
				send(ex, 200, "image/png", Files.readAllBytes(Paths.get("stubs", "product.png")));
			} else if (path.equals("/users/register") && method.equals("POST")) {
				Map<String, String> form = parseForm(body(ex));
				String mail = form.getOrDefault("Email", "");
				String pass = form.getOrDefault("Password", "");
				boolean ok = !mail.isEmpty() && !pass.isEmpty() && passwords.putIfAbsent(mail, pass) == null;
				if (ok) {
					profiles.put(mail, form);
				}
				send(ex, 200, "application/json", "{\"success\":" + ok + "}");
			} else if (path.equals("/users/profile")) {
				String mail = user(ex);
				if (mail == null) {
					send(ex, 401, "application/json", "{\"success\":false}");
				} else if (method.equals("POST")) {
					profiles.put(mail, parseForm(body(ex)));
					send(ex, 200, "application/json", "{\"success\":true}");
				} else {
					send(ex, 200, "application/json", profileJson(profiles.get(mail)));
				}
			} else if (path.equals("/orders/submit") && method.equals("POST")) {
				Map<String, String> form = parseForm(body(ex));
				if (user(ex) == null) {
					send(ex, 401, "application/json", "{\"success\":false}");
				} else if (!orderValid(form)) {
					send(ex, 200, "application/json", "{\"success\":false}");
				} else {
					String id;
					synchronized (orders) {
						orders.add(form);
						id = "" + orders.size();
					}
					send(ex, 200, "application/json", "{\"success\":true,\"data\":\"" + id + "\"}");
				}
			} else if (path.equals("/epayment/order")) {
				// Billing stand-in: no card is ever charged, so every order comes back unpaid.
				ex.getResponseHeaders().set("Location", API + "/epayment/result?OrderId="
						+ query.getOrDefault("OrderId", "") + "&paymentResult=3");
				send(ex, 302, "text/html", "");
			} else if (path.equals("/epayment/result")) {
				send(ex, 200, "text/html", "<html><body>Payment not completed.</body></html>");
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** The e-mail of a known user given in Basic auth, else null. */
	private String user(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String creds = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
		int colon = creds.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String mail = creds.substring(0, colon);
		return creds.substring(colon + 1).equals(passwords.get(mail)) ? mail : null;
	}

	/** An order needs at least one line, and each line's Pid must be in the catalogue. */
	private boolean orderValid(Map<String, String> form) throws IOException {
		List<String> pids = new ArrayList<>();
		Matcher m = Pattern.compile("\"pid\"\\s*:\\s*(\\d+)").matcher(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
		while (m.find()) {
			pids.add(m.group(1));
		}
		int lines = 0;
		while (form.containsKey("OrderLines[" + lines + "].Pid")) {
			if (!pids.contains(form.get("OrderLines[" + lines + "].Pid"))) {
				return false;
			}
			lines++;
		}
		return lines > 0;
	}

	private static String profileJson(Map<String, String> p) {
		String[][] keys = {{"name", "Name"}, {"surname", "Surname"}, {"address", "Address"}, {"postcode", "PostCode"},
				{"city", "City"}, {"mobile", "Mobile"}, {"notes", "Notes"}};
		StringBuilder sb = new StringBuilder("{");
		for (String[] k : keys) {
			sb.append('"').append(k[0]).append("\":\"").append(escape(p.getOrDefault(k[1], ""))).append("\",");
		}
		return sb.append("\"wantsNewsletter\":").append(Boolean.parseBoolean(p.get("WantsNewsletter"))).append('}').toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> form = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
