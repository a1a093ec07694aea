/*
 * Starts an HttpServer on a free port before each test and stops it after. It records every
 * request and answers with the status and body the test has set. The proxy properties it sets make
 * RestClient's default ProxySelector send plain http requests for any host here.
 */
package com.telsavio.ws;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

/**
 * The remote side of the tests, on 127.0.0.1 while a test runs; the JVM's proxy settings point the
 * fixed URLs at it.
 */
public class LoopbackServer extends ExternalResource implements HttpHandler {

	public int status = 200;
	public byte[] body = new byte[0];
	public int requests;
	public URI lastUri;
	public Headers lastHeaders;
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		requests++;
		lastUri = exchange.getRequestURI();
		lastHeaders = exchange.getRequestHeaders();
		// An empty body is sent with length -1, which HttpExchange takes as no body at all.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public String url(String path) {
		// Uses the port chosen in before, so call this only after before has run.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	protected void after() {
		stop();
	}

	public void stop() {
		// The proxy settings stay, so that the fixed URLs now meet a closed port.
		server.stop(0);
	}

	/**
	 * A PNG whose upper half is red and lower half blue.
	 */
	public static byte[] png(int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Rows y < h / 2 are red: for h = 5 that is rows 0 and 1, and the other three are
				// blue.
				image.setRGB(x, y, y < h / 2 ? 0xff0000 : 0x0000ff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
