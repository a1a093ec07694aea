/*
 * Falls back to the last good response saved on disk when the wrapped command fails. Each
 * successful execute() stores the wrapped "_response" in the cache root under keyName. A failed
 * one reads that file back and replays it through the wrapped execute(String), whose result is
 * returned. With nothing stored, the failure stands.
 */
package com.telsavio.ws;

import android.content.Context;

import com.telsavio.carstatuscheck.cache.CacheService;

import java.util.Hashtable;

public class LastDiskCacheDecorator implements WSCommand {

	private WSCommand decoratedCmd;
	private String keyName;
	private int timeSecs;
	public static final int TOKEN_UPDATE_POLICY = 60;
	private Context context;

	private static Hashtable<String, WSCommand> cacheTable = new Hashtable<String, WSCommand>();
	private static Hashtable<String, Long> accessTable = new Hashtable<String, Long>();

	public LastDiskCacheDecorator(WSCommand decorated, String keyName, Context context) {
		this.decoratedCmd = decorated;
		this.keyName = keyName;
		this.context = context;
	}

	@Override
	public void setParameter(String name, Object value) {
		decoratedCmd.setParameter(name, value);
	}

	@Override
	public boolean execute() {
		boolean success;
		if (decoratedCmd.execute()) {			
			updateCache();
			success = true;
		} else {
			String lastResponse = getFromCache();
			if (lastResponse != null) {
				success = decoratedCmd.execute(lastResponse);
			} else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * A read that runs out of memory is retried once after System.gc(); an Exception from either
	 * attempt yields null and so a plain failure.
	 */
	private final String getFromCache() {
		String result = null;
		try {
			CacheService cacheService = new CacheService(context);
			try {
				result = cacheService.getFromRoot(keyName);
			} catch (OutOfMemoryError e) {
				System.gc();
				result = cacheService.getFromRoot(keyName);
			}
		} catch (Exception e) {
			// an unreadable cache entry is treated as missing
		}
		return result;
	}

	/**
	 * Runs only after a successful execute(); each call builds a new CacheService from the stored
	 * Context.
	 */
	private final void updateCache() {
		CacheService cacheService = new CacheService(context);
		String response = (String) decoratedCmd.getResult("_response");		
		cacheService.saveInRoot(response, keyName);
	}

	@Override
	public Object getResult(String name) {
		return decoratedCmd.getResult(name);
	}

	@Override
	public boolean execute(String fromString) {
		return decoratedCmd.execute(fromString);
	}

	@Override
	public String status() {
		return decoratedCmd.status();
	}

}
