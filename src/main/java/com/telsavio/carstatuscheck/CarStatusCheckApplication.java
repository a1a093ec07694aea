/*
 * Registers one more Guice module with the RoboGuice application so that each name maps to one
 * WSCommand class, and reports connectivity from ConnectivityManager's active network.
 */
package com.telsavio.carstatuscheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.telsavio.ws.ImageCommand;
import com.telsavio.ws.NetSenseService;
import com.telsavio.ws.URLShortener;
import com.telsavio.ws.WSCommand;
import com.telsavio.ws.impl.DummyWSImpl;

import java.util.List;

import roboguice.application.RoboApplication;

/**
 * Binds the web-service commands by name for WSFactory and tells WSCacheDecorator whether the
 * device is online.
 */
public class CarStatusCheckApplication extends RoboApplication implements NetSenseService {

	@Override
	protected void addApplicationModules(List<Module> modules) {
		modules.add(new AbstractModule() {

			@Override
			protected void configure() {
				// A name with no binding here fails the lookup with Guice's
				// ConfigurationException, as CarStatusCheckApplicationTest expects for "unbound".
				bind(WSCommand.class).annotatedWith(Names.named("dummy")).to(DummyWSImpl.class);
				bind(WSCommand.class).annotatedWith(Names.named("shortener")).to(URLShortener.class);
				bind(WSCommand.class).annotatedWith(Names.named("image")).to(ImageCommand.class);
			}
		});
	}

	@Override
	public boolean isDeviceOnline() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as offline; a network that exists but
		// is not connected counts as offline too.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
