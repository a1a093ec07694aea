/*
 * Stand-in for the servers that the commands call and that can't be had here: mo.by's URL
 * shortener (/index.php), an image host (/<w>x<h>.png) and google.com (any other path). It answers
 * requests that arrive through the JVM's http.proxyHost / http.proxyPort settings as well as
 * direct ones. Run: java stubs/WebStandIn.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Picks a reply by path alone and ignores the host, so any server the request names gets the same
 * shortener code, solid PNG or echo.
 */
public class WebStandIn {

	private static final Pattern IMAGE = Pattern.compile("/(\\d+)x(\\d+)\\.png");
	private static final Map<String, String> codes = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", WebStandIn::handle);
		server.start();
		System.out.println("WebStandIn on 127.0.0.1:" + args[0]);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath().isEmpty() ? "/" : uri.getPath();
		Map<String, String> params = new TreeMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
			}
		}

		Matcher image = IMAGE.matcher(path);
		if (path.equals("/index.php")) {
			String url = params.get("url");
			if (url == null) {
				send(exchange, 400, "text/plain", "no url parameter");
				return;
			}
			String code;
			synchronized (codes) {
				code = codes.computeIfAbsent(url, key -> Integer.toString(codes.size() + 1000, 36));
			}
			send(exchange, 200, "text/plain", "http://mo.by/" + code);
		} else if (image.matches()) {
			int w = Integer.parseInt(image.group(1));
			int h = Integer.parseInt(image.group(2));
			BufferedImage bitmap = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					bitmap.setRGB(x, y, 0x2e7d32);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(bitmap, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} else {
			// Any other path gets status 200 and a plain-text echo, where google.com would serve
			// its own HTML pages.
			send(exchange, 200, "text/plain", "host: " + host + "\npath: " + path + "\nparameters: " + params + "\n");
		}
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
