package com.bellebex.kwitki.server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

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

	/** Each test has a new application: the database helper that the app keeps in a static is made anew. */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		Field instance = sandbox.getRobolectricClassLoader().loadClass("com.bellebex.kwitki.data.MySQLiteHelper").getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// a package not acquired does not tell sandboxes apart (a plain runner's sandbox would be reused): a class does
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.bellebex.kwitki.server").doNotAcquireClass(ServerTestRunner.class).build();
	}
}
