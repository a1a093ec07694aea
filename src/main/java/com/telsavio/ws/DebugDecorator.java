/*
 * Wraps a command and, after each execute(), writes any "_response" result to the cache root as a
 * file named by the current millisecond time with a .log suffix. Every other call, and the boolean
 * result, passes straight through.
 */
package com.telsavio.ws;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.carstatuscheck.cache.CacheService;

public class DebugDecorator implements WSCommand {

	private CacheService cacheService;
	private WSCommand decoratedCommand;

	public DebugDecorator(Context context, WSCommand decoratedCommand) {
		this.decoratedCommand = decoratedCommand;
		cacheService = new CacheService(context);
	}

	@Inject
	public DebugDecorator(Provider<Context> context) {
		cacheService = new CacheService(context.get());
	}

	@Override
	public void setParameter(String name, Object value) {
		decoratedCommand.setParameter(name, value);
	}

	@Override
	public boolean execute() {
		boolean result = decoratedCommand.execute();

		// A command that, like BaseWSCommand, clears its results first and stores "_response" only
		// on success produces a log file only for successful runs.
		String response = (String) decoratedCommand.getResult("_response");

		if (response != null) {
			cacheService.saveInRoot(response, String.format("%d.log", System.currentTimeMillis()));
		}

		return result;
	}

	@Override
	public boolean execute(String fromString) {
		return decoratedCommand.execute(fromString);
	}

	@Override
	public String status() {
		return decoratedCommand.status();
	}

	@Override
	public Object getResult(String name) {
		return decoratedCommand.getResult(name);
	}

}
