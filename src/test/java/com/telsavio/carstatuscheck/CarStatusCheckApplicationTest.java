/*
 * Runs under Robolectric with the real application class and checks name lookups through
 * WSFactory, both from the application and from its injector, and checks the online state.
 */
package com.telsavio.carstatuscheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.inject.ConfigurationException;
import com.telsavio.ws.ImageCommand;
import com.telsavio.ws.URLShortener;
import com.telsavio.ws.WSFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarStatusCheckApplicationTest {

	private final CarStatusCheckApplication app = (CarStatusCheckApplication) RuntimeEnvironment.getApplication();

	@Test(expected = ConfigurationException.class)
	public void commandsAreLookedUpByName() {
		assertTrue(WSFactory.getCommand(app, "image") instanceof ImageCommand);
		assertTrue(WSFactory.getCommand(app.getInjector(), "shortener") instanceof URLShortener);
		// Only this lookup should throw; the expected ConfigurationException ends the test here.
		WSFactory.getCommand(app, "unbound");
	}

	@Test
	public void onlineFollowsActiveNetwork() {
		assertTrue(app.isDeviceOnline());
		// Robolectric starts with a connected active network; removing it makes isDeviceOnline see
		// null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(app.isDeviceOnline());
	}
}
