/*
 * Checks that the in-memory cache is shared by key across decorator instances, and that reading a
 * key that was never filled throws.
 */
package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodicInMemoryCacheDecoratorTest {

	@Rule
	public final LoopbackServer server = new LoopbackServer();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void secondRunWithinPeriodReadsFirstResult() {
		server.body = "http://mo.by/first".getBytes();
		assertTrue(new PeriodicInMemoryCacheDecorator(WSFactory.getCommand(app, "shortener"), "periodic", 60).execute());

		server.body = "http://mo.by/second".getBytes();
		WSCommand cmd = new PeriodicInMemoryCacheDecorator(WSFactory.getCommand(app, "shortener"), "periodic", 60);
		// Same key within the period of 60, so the second decorator gives the first reply without
		// a request.
		assertTrue(cmd.execute());
		assertEquals(1, server.requests);
		assertEquals("http://mo.by/first", cmd.getResult("short_url"));
	}

	@Test(expected = PeriodicInMemoryCacheException.class)
	public void keyNeverCachedThrows() {
		// getResult on a key that was never cached throws PeriodicInMemoryCacheException instead
		// of giving null.
		new PeriodicInMemoryCacheDecorator(WSFactory.getCommand(app, "shortener"), "never", 60).getResult("short_url");
	}
}
