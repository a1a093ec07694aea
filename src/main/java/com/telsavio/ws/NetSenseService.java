/*
 * Declares one boolean query, isDeviceOnline, for implementers to answer.
 */
package com.telsavio.ws;

public interface NetSenseService {

	boolean isDeviceOnline();
}
