/*
 * Callback receiving a finished command, the caller's callback data and its execute() result.
 */
package com.telsavio.ws;

public interface CommandListener {
	void commandReady(WSCommand command, final Object callbackData, boolean status);
}
