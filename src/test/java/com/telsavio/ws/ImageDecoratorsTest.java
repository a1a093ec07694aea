package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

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
		server.body = LoopbackServer.png(30, 20);
	}

	private WSCommand image() {
		WSCommand cmd = WSFactory.getCommand(app, "image");
		cmd.setParameter("url", server.url("/30x20.png"));
		return cmd;
	}

	@Test
	public void imageCommandDecodesOnlyImages() {
		WSCommand cmd = image();
		assertTrue(cmd.execute());
		Bitmap bitmap = (Bitmap) cmd.getResult("bitmap");
		assertEquals(30, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());

		server.status = 404;
		assertFalse(cmd.execute());
		assertEquals("Not Found", cmd.status());
		server.status = 200;
		server.body = "no image".getBytes();
		assertFalse(cmd.execute());
	}

	@Test
	public void scaleGivesAskedSize() {
		WSCommand cmd = new ScaleImageDecorator(image(), 45, 10);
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
		assertEquals(Color.RED, bitmap.getPixel(0, 9));

		WSCommand lower = new ImageSplitterDecorator(image(), false);
		assertTrue(lower.execute());
		bitmap = (Bitmap) lower.getResult("bitmap");
		assertEquals(10, bitmap.getHeight());
		assertEquals(Color.BLUE, bitmap.getPixel(0, 0));

		server.status = 404;
		assertFalse(new ImageSplitterDecorator(image()).execute());
	}

	@Test
	public void imageCacheServesFromDisk() {
		String url = server.url("/30x20.png");
		WSCommand cmd = new ImageCacheDecorator(app, WSFactory.getCommand(app, "image"));
		cmd.setParameter("url", url);
		assertTrue(cmd.execute());
		assertEquals(1, server.requests);

		server.stop();
		cmd = new ImageCacheDecorator(app, WSFactory.getCommand(app, "image"));
		cmd.setParameter("url", url);
		assertTrue(cmd.execute());
		Bitmap bitmap = (Bitmap) cmd.getResult("bitmap");
		assertEquals(30, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());
	}
}
