/*
 * Unchecked exception that PeriodicInMemoryCacheDecorator throws when results or status are read
 * for a key with no cached run.
 */
package com.telsavio.ws;

public class PeriodicInMemoryCacheException extends RuntimeException {

	public PeriodicInMemoryCacheException() {
	}

	public PeriodicInMemoryCacheException(String detailMessage) {
		super(detailMessage);
	}

	public PeriodicInMemoryCacheException(Throwable throwable) {
		super(throwable);
	}

	public PeriodicInMemoryCacheException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
