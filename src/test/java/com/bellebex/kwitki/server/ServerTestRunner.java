package com.bellebex.kwitki.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the backend replacement started once for the JVM, before the app's code is
 * loaded, and the app pointed at it (kwitki.server). The server's package is shared with the sandbox, so a
 * test sees the same server as the app.
 */
public class ServerTestRunner extends RobolectricTestRunner {

	private static ReceiptServer server;

	public ServerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		server();
	}

	public static synchronized ReceiptServer server() {
		if (server == null) {
			try {
				server = ReceiptServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("kwitki.server", server.url());
		}
		return server;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.bellebex.kwitki.server").build();
	}
}
