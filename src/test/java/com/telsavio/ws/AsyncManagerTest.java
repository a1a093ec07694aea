/*
 * Queues two commands on one AsyncManager. For each callback it records the data, the result, the
 * status and whether the callback ran on the manager's own thread.
 */
package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncManagerTest {

	@Rule
	public final LoopbackServer server = new LoopbackServer();

	@Test
	public void runsQueuedCommandsInOrderOnItsThread() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final AsyncManager manager = new AsyncManager();
		final List<Object> calls = new ArrayList<Object>();
		// One count per queued command; the await below fails the test after 10 seconds if either
		// callback is missing.
		final CountDownLatch done = new CountDownLatch(2);
		CommandListener listener = new CommandListener() {

			public void commandReady(WSCommand command, Object callbackData, boolean status) {
				calls.add(callbackData);
				calls.add(command.getResult("short_url"));
				calls.add(status);
				calls.add(Thread.currentThread() == manager.thread);
				done.countDown();
			}
		};
		// Both commands get this body, but only the shortener turns it into short_url, so the
		// dummy's entry is null.
		server.body = "http://mo.by/q".getBytes();
		WSCommand first = WSFactory.getCommand(app, "shortener");
		first.setParameter("url", "https://example.org/1");
		manager.queue(first, listener, "first");
		manager.queue(WSFactory.getCommand(app, "dummy"), listener, "second");
		manager.start();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		manager.end();
		manager.join();

		assertFalse(manager.thread.isAlive());
		// Callbacks come in queue order, each on manager.thread, and the thread has ended after
		// end and join.
		assertEquals("[first, http://mo.by/q, true, true, second, null, true, true]", calls.toString());
	}
}
