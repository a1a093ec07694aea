/*
 * Limits how often a command really runs by caching, per key, the command object from its last
 * successful run together with that run's time. Both tables are static, so every instance built
 * with the same keyName shares one entry. While the entry is younger than timeSecs, execute()
 * returns true without running anything, and getResult() and status() read from the stored
 * command. Both throw PeriodicInMemoryCacheException until some run for the key has succeeded.
 */
package com.telsavio.ws;

import android.util.Log;

import java.util.Hashtable;

public class PeriodicInMemoryCacheDecorator implements WSCommand {

	private WSCommand decoratedCmd;
	private String keyName;
	private int timeSecs;
	public static final int TOKEN_UPDATE_POLICY = 60;

	private static Hashtable<String, WSCommand> cacheTable = new Hashtable<String, WSCommand>();
	private static Hashtable<String, Long> accessTable = new Hashtable<String, Long>();

	public PeriodicInMemoryCacheDecorator(WSCommand decorated, String keyName, int timeSecs) {
		this.decoratedCmd = decorated;
		this.keyName = keyName;
		this.timeSecs = timeSecs;
	}

	@Override
	public void setParameter(String name, Object value) {
		decoratedCmd.setParameter(name, value);
	}

	@Override
	public boolean execute() {
		boolean success;
		if (cacheTable.containsKey(keyName)) {
			long last = accessTable.get(keyName);
			// Stale once more than timeSecs seconds have passed: with timeSecs 60 and last at
			// 1,000,000 ms, the command reruns only after the clock passes 1,060,000. timeSecs *
			// 1000 is int arithmetic, so timeSecs must stay at or below 2,147,483.
			if (last + (timeSecs * 1000) < System.currentTimeMillis()) {
				if (decoratedCmd.execute()) {					
					cacheTable.put(keyName, decoratedCmd);
					accessTable.put(keyName, System.currentTimeMillis());
					Log.d("===== Periodic decorator >>>>> ", "Update!");
					success = true;
				} else {
					// A failed refresh leaves the entry and its time unchanged, so the next call
					// tries again.
					success = false;
				}
			} else {
				success = true;
			}
		} else {
			if (decoratedCmd.execute()) {
				cacheTable.put(keyName, decoratedCmd);
				accessTable.put(keyName, System.currentTimeMillis());
				Log.d("===== Periodic decorator >>>>> ", "Update!");
				success = true;
			} else {
				success = false;
			}
		}
		return success;
	}

	@Override
	public Object getResult(String name) {
		if (!cacheTable.containsKey(keyName)) {
			throw new PeriodicInMemoryCacheException("Fast cache error: inconsistent state");
		}
		return cacheTable.get(keyName).getResult(name);
	}

	@Override
	public boolean execute(String fromString) {
		if (cacheTable.containsKey(keyName)) {
			long last = accessTable.get(keyName);
			if (last + (timeSecs * 1000) < System.currentTimeMillis()) {
				if (decoratedCmd.execute(fromString)) {
					cacheTable.put(keyName, decoratedCmd);
					accessTable.put(keyName, System.currentTimeMillis());
					return true;
				}
			}
		} else {
			if (decoratedCmd.execute(fromString)) {
				cacheTable.put(keyName, decoratedCmd);
				accessTable.put(keyName, System.currentTimeMillis());
				return true;
			}
		}
		return false;
	}

	@Override
	public String status() {
		if (!cacheTable.containsKey(keyName)) {
			throw new PeriodicInMemoryCacheException("Fast cache error: inconsistent state");
		}
		return cacheTable.get(keyName).status();
	}

}
