/*
 * Exercises the image command and its decorators against LoopbackServer's generated PNG, whose
 * upper half is red and lower half blue. sizeCommand takes the image command's place where a text
 * reply is needed. With a text reply, the WSCacheDecorator built by cached can store it and replay
 * it offline.
 */
package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.telsavio.carstatuscheck.cache.CacheService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDecoratorsTest {

	@Rule
	public final LoopbackServer server = new LoopbackServer();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every test starts with a 30 by 20 PNG, and tests change body and status afterwards.
		server.body = LoopbackServer.png(30, 20);
	}

	private WSCommand image() {
		WSCommand cmd = WSFactory.getCommand(app, "image");
		cmd.setParameter("url", server.url("/30x20.png"));
		return cmd;
	}

	/**
	 * Parses a "<w>x<h>" reply into a bitmap of that size, so that a cached reply can be replayed.
	 */
	private WSCommand sizeCommand() {
		return new BaseWSCommand() {

			@Override
			protected String getURL() {
				return server.url("/size");
			}

			@Override
			protected void doParse(RestClient client) {
				String[] size = client.getResponse().split("x");
				resultMap.put("bitmap", Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						Bitmap.Config.ARGB_8888));
			}
		};
	}

	private WSCommand cached(WSCommand cmd) {
		WSCacheDecorator cache = new WSCacheDecorator(new CacheService(app));
		// The application class implements NetSenseService, so the cast holds; "sizes" is the name
		// the replies are stored under.
		cache.init((NetSenseService) app, cmd, "sizes");
		return cache;
	}

	@Test
	public void imageCommandDecodesOnlyImages() {
		WSCommand cmd = image();
		assertTrue(cmd.execute());
		Bitmap bitmap = (Bitmap) cmd.getResult("bitmap");
		assertEquals(30, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());

		server.status = 404;
		// The status code alone fails the command, and status gives the reason phrase.
		assertFalse(cmd.execute());
		assertEquals("Not Found", cmd.status());
		server.status = 200;
		server.body = "no image".getBytes();
		// A 200 reply that doesn't decode as an image also fails.
		assertFalse(cmd.execute());
	}

	@Test
	public void scaleGivesAskedSize() {
		WSCommand cmd = new ScaleImageDecorator(image(), 45, 10);
		// Scaling ignores the aspect ratio: 30 by 20 becomes 45 by 10.
		assertTrue(cmd.execute());
		Bitmap bitmap = (Bitmap) cmd.getResult("bitmap");
		assertEquals(45, bitmap.getWidth());
		assertEquals(10, bitmap.getHeight());

		server.status = 404;
		assertFalse(new ScaleImageDecorator(image(), 45, 10).execute());
	}

	@Test
	public void splitterKeepsEitherHalf() {
		WSCommand upper = new ImageSplitterDecorator(image());
		assertTrue(upper.execute());
		Bitmap bitmap = (Bitmap) upper.getResult("bitmap");
		assertEquals(30, bitmap.getWidth());
		assertEquals(10, bitmap.getHeight());
		// The default keeps the upper half, 20 / 2 = 10 rows. Row 9 is its last and is still red,
		// because png colours the rows y < 10 red.
		assertEquals(Color.RED, bitmap.getPixel(0, 9));

		WSCommand lower = new ImageSplitterDecorator(image(), false);
		assertTrue(lower.execute());
		bitmap = (Bitmap) lower.getResult("bitmap");
		assertEquals(10, bitmap.getHeight());
		// With false the lower half is kept, so its row 0 is source row 10, the first blue one.
		assertEquals(Color.BLUE, bitmap.getPixel(0, 0));

		server.status = 404;
		assertFalse(new ImageSplitterDecorator(image()).execute());
	}

	@Test
	public void imageCacheServesFromDisk() throws Exception {
		String url = server.url("/30x20.png");
		WSCommand cmd = new ImageCacheDecorator(app, WSFactory.getCommand(app, "image"));
		cmd.setParameter("url", url);
		assertTrue(cmd.execute());
		assertEquals(1, server.requests);

		cmd = new ImageCacheDecorator(app, WSFactory.getCommand(app, "image"));
		cmd.setParameter("url", url);
		assertTrue(cmd.execute());
		// The second wrapper found the image on disk, so the request count stays at 1.
		assertEquals(1, server.requests);
		Bitmap bitmap = (Bitmap) cmd.getResult("bitmap");
		assertEquals(30, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());

		// The same wrapper, a URL not yet cached.
		server.body = LoopbackServer.png(8, 6);
		cmd.setParameter("url", server.url("/8x6.png"));
		// A new URL misses the cache even on a wrapper that was served from disk, so the 8 by 6
		// image is fetched.
		assertTrue(cmd.execute());
		assertEquals(6, ((Bitmap) cmd.getResult("bitmap")).getHeight());
	}

	@Test
	public void imageDecoratorsServeCacheWrapper() {
		server.body = "30x20".getBytes();
		for (int run = 0; run < 2; run++) {
			// The second run is served from the image cache.
			WSCommand cmd = cached(new ImageSplitterDecorator(new ScaleImageDecorator(
					new ImageCacheDecorator(app, sizeCommand()), 60, 40)));
			// sizeCommand ignores this URL, but the image cache tells its entries apart by it.
			cmd.setParameter("url", "http://img.example/size");
			assertTrue(cmd.execute());
			// The 30x20 reply is scaled to 60 by 40 and then halved to 20 rows.
			assertEquals(20, ((Bitmap) cmd.getResult("bitmap")).getHeight());
		}
		assertEquals(1, server.requests);

		// Offline the cached reply is scaled and split as a live one is.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// There is no image cache here, so the bitmap can only come from the reply
		// WSCacheDecorator stored while online.
		WSCommand cmd = cached(new ImageSplitterDecorator(new ScaleImageDecorator(sizeCommand(), 60, 40)));
		assertTrue(cmd.execute());
		Bitmap bitmap = (Bitmap) cmd.getResult("bitmap");
		assertEquals(60, bitmap.getWidth());
		// The replayed "30x20" goes through the same steps: 60 by 40, then the upper 20 rows.
		assertEquals(20, bitmap.getHeight());
	}
}
