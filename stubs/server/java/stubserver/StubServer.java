/*
 * Stand-in for the app's servers, for local runs and tests: the news feeds and config, the profile
 * lists, the chat rooms and officials (Feeds), the competition API (Competition), the Twitter
 * REST 1.1 / OAuth calls (Twitter) and the push service's installation calls (Parse), all on one
 * com.sun.net.httpserver at http://localhost:18080.
 * Seeds are read from the class path (stubserver/*.json); the state lives in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StubServer {

	static final int PORT = 18080;
	static final String BASE = "http://localhost:" + PORT;

	private static HttpServer server = null;

	public static synchronized void start() {
		if (server != null)
			return;
		final Feeds feeds;
		final Competition competition;
		final Twitter twitter;
		final Parse parse = new Parse();
		HttpServer httpServer;
		try {
			feeds = new Feeds(seed("feeds.json"));
			competition = new Competition(seed("competition.json"));
			twitter = new Twitter(seed("twitter.json"));
			httpServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (BindException e) {
			// already running: started under another class loader of this JVM (a test sandbox), or by the README's command
			return;
		} catch (Exception e) {
			throw new IllegalStateException("stub server", e);
		}
		// no executor is set, so requests are handled one at a time and the state needs no locks
		httpServer.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.startsWith("/api/v1/"))
					competition.handle(exchange, path.substring("/api/v1".length()));
				else if (path.startsWith("/twitter/"))
					twitter.handle(exchange, path.substring("/twitter".length()));
				else if (path.startsWith("/parse/"))
					parse.handle(exchange, path.substring("/parse".length()));
				else if (path.startsWith("/img/") && path.endsWith(".png"))
					reply(exchange, 200, "image/png", image(path));
				else
					feeds.handle(exchange, path);
			} catch (Exception e) {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			}
		});
		httpServer.start();
		server = httpServer;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on " + BASE);
		Thread.currentThread().join();
	}

	static JSONObject seed(String name) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("seed " + name, e);
		}
	}

	/** Query or form parameters in order, each value URL-decoded; a name may repeat. */
	static Map<String, List<String>> params(String raw) {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				map.computeIfAbsent(name, k -> new ArrayList<String>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	static String param(Map<String, List<String>> params, String name, String def) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? def : values.get(0);
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** A solid square placeholder, its colour taken from the name so that pictures tell apart. */
	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.replaceAll("_\\d+\\.png$", "").hashCode() | 0x404040).getRGB();
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
