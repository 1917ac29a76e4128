package com.quarivio.client.kaikai;

import com.quarivio.client.kaikai.util.INFO;

import java.io.IOException;

import stub.server.ApiServer;
import stub.server.Store;

/**
 * Starts the API stand-in once (per class loader: Robolectric keeps one sandbox for the one SDK) on a
 * free port and points INFO.HOST_PORT at it. Call start() before any class that builds its URLs
 * from INFO.HOST_PORT in a static field is loaded.
 */
public final class TestServer {
	private static ApiServer server;

	private TestServer() {
	}

	public static synchronized ApiServer start() {
		if (server == null) {
			try {
				server = new ApiServer(0).start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		INFO.HOST_PORT = server.port();
		return server;
	}

	/** The server's data, e.g. to make an account directly. */
	public static Store store() {
		return start().store;
	}
}
