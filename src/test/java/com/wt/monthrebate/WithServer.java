package com.wt.monthrebate;

import com.wt.stubserver.ShopServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that run the app against a fresh stub server. */
abstract class WithServer {

	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void stopServer() {
		ShopServer.stop();
	}
}
