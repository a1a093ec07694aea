/*
 * Runs web-service commands one at a time on a single worker thread fed by a queue bounded at 200
 * requests. Callers call start() once and then queue() commands; run() takes each request,
 * executes it and hands the boolean outcome to its listener on the worker thread. end() interrupts
 * the worker so run() returns, and join() waits for that.
 */
package com.telsavio.ws;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncManager implements Runnable {

	private static class Request {
		public WSCommand command;
		public CommandListener listener;
		public Object callbackData;
	}

	public final BlockingQueue<Request> queue = new LinkedBlockingQueue<Request>(200);

	public final Thread thread;

	public AsyncManager() {
		thread = new Thread(this);
	}

	public void start() {
		thread.start();
	}

	public void queue(WSCommand cmd, CommandListener listnr, Object callbackData) {
		Request req = new Request();
		req.command = cmd;
		req.listener = listnr;
		req.callbackData = callbackData;
		try {
			// put() blocks while 200 requests are waiting; an interrupt during that wait drops
			// this request after printing the stack trace.
			queue.put(req);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void consume(Request req) {
		boolean stat = req.command.execute();
		req.listener.commandReady(req.command, req.callbackData, stat);
	}

	public void run() {
		try {
			while (true) {
				// If end() is called while a command runs, the loop stops at the next take()
				// provided the interrupt status is still set.
				consume(queue.take());
			}
		} catch (InterruptedException e) {
			return;
		}
	}

	public void end() {
		thread.interrupt();
	}

	public void join() throws InterruptedException {
		thread.join();
	}
}
