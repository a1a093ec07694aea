/*
 * Runs the shortener and dummy commands against LoopbackServer, which receives them as their
 * proxy. It checks the request sent, the results stored and the false return on errors.
 */
package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.URLDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseWSCommandTest {

	@Rule
	public final LoopbackServer server = new LoopbackServer();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void shortenerSendsParameterAsQueryAndHeader() throws Exception {
		server.body = "http://mo.by/x1".getBytes();
		WSCommand cmd = WSFactory.getCommand(app, "shortener");
		cmd.setParameter("url", "https://example.org/a b");
		assertTrue(cmd.execute());
		// The request came as a proxy request, so its URI keeps the shortener's host.
		assertEquals("mo.by", server.lastUri.getHost());
		assertEquals("url=https://example.org/a b", URLDecoder.decode(server.lastUri.getRawQuery(), "UTF-8"));
		assertEquals("https://example.org/a b", server.lastHeaders.getFirst("url"));
		assertEquals("http://mo.by/x1", cmd.getResult("short_url"));
		assertEquals("http://mo.by/x1", cmd.getResult("_response"));
		assertEquals(true, cmd.getResult("_save"));
	}

	@Test
	public void failuresReturnFalse() {
		server.status = 404;
		WSCommand cmd = WSFactory.getCommand(app, "dummy");
		assertFalse(cmd.execute());
		// A 404 returns false, and status gives the reply's reason phrase.
		assertEquals("Not Found", cmd.status());
		assertEquals("/", server.lastUri.getPath());

		server.stop();
		// The proxy settings stay after stop, so the request meets a closed port and fails, and
		// the exception is kept as _exception.
		assertFalse(cmd.execute());
		assertNotNull(cmd.getResult("_exception"));

		cmd = WSFactory.getCommand(app, "dummy");
		// A null parameter value also ends in _exception instead of a thrown exception.
		cmd.setParameter("q", null);
		assertFalse(cmd.execute());
		assertNotNull(cmd.getResult("_exception"));
	}

	@Test
	public void replayParsesGivenText() {
		WSCommand cmd = WSFactory.getCommand(app, "shortener");
		assertTrue(cmd.execute("http://mo.by/given"));
		assertEquals("http://mo.by/given", cmd.getResult("short_url"));
		// execute with text parses that text without any request.
		assertEquals(0, server.requests);
	}
}
