/*
 * Checks three caches of text replies against LoopbackServer: the last-response disk cache, the
 * debug log in the cache root, and the timestamped cache that serves offline.
 */
package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telsavio.carstatuscheck.cache.CacheService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDecoratorsTest {

	@Rule
	public final LoopbackServer server = new LoopbackServer();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void lastDiskCacheReplaysLastResponse() {
		server.body = "http://mo.by/last".getBytes();
		assertTrue(new LastDiskCacheDecorator(WSFactory.getCommand(app, "shortener"), "last", app).execute());

		// From here on the server fails, so a true result means the reply saved under "last" was
		// replayed.
		server.status = 404;
		WSCommand cmd = new LastDiskCacheDecorator(WSFactory.getCommand(app, "shortener"), "last", app);
		assertTrue(cmd.execute());
		assertEquals("http://mo.by/last", cmd.getResult("short_url"));
		// A key with nothing saved cannot fall back, so the failure shows.
		assertFalse(new LastDiskCacheDecorator(WSFactory.getCommand(app, "shortener"), "none", app).execute());
	}

	@Test
	public void debugWritesResponseToLog() throws Exception {
		server.body = "<html>page</html>".getBytes();
		assertTrue(new DebugDecorator(app, WSFactory.getCommand(app, "dummy")).execute());
		// Log names are digits followed by .log, and matching only those skips other files in the
		// cache root.
		String[] logs = app.getCacheDir().list((dir, name) -> name.matches("\\d+\\.log"));
		assertEquals(1, logs.length);
		assertEquals("<html>page</html>", new CacheService(app).getFromRoot(logs[0]));
	}

	@Test
	public void wsCacheReplaysNewestEntryOffline() {
		for (String body : new String[] { "http://mo.by/a", "http://mo.by/b" }) {
			server.body = body.getBytes();
			WSCommand cmd = WSFactory.getCacheDecoratedCommand(app, "shortener", "short");
			cmd.setParameter("url", "https://example.org/");
			assertTrue(cmd.execute());
			// _timestamp names the entry that the decorator saved, so reading that entry gives the
			// body it stored.
			assertEquals(body, new CacheService(app).getEntryAsString("short", (Long) cmd.getResult("_timestamp")));
		}

		// Offline from here; the decorator reads the cache instead of calling the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WSCommand cmd = WSFactory.getCacheDecoratedCommand(app, "shortener", "short");
		assertTrue(cmd.execute());
		// Of the two saves, the later one has the larger timestamp, and that one is replayed.
		assertEquals("http://mo.by/b", cmd.getResult("short_url"));
		assertFalse(WSFactory.getCacheDecoratedCommand(app, "shortener", "empty").execute());
		// Both counted requests come from the online loop; the offline runs sent none.
		assertEquals(2, server.requests);
	}
}
