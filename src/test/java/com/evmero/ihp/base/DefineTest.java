package com.evmero.ihp.base;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

public class DefineTest {

	/** Reads IHP_HOST from a fresh copy of Define, as if the app started now. */
	private static String freshHost() throws Exception {
		URL classes = Define.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] {classes}, null);
		return (String) loader.loadClass(Define.class.getName()).getField("IHP_HOST").get(null);
	}

	private final String mHost = System.getProperty("ihp.host");

	/** Other tests in this JVM point the app at the backend replacement through the property. */
	@After
	public void restoreProperty() {
		if (mHost != null) System.setProperty("ihp.host", mHost);
	}

	@Test
	public void hostComesFromThePropertyElseLocalhost() throws Exception {
		System.setProperty("ihp.host", "http://127.0.0.1:9999");
		assertEquals("http://127.0.0.1:9999", freshHost());
		System.clearProperty("ihp.host");
		assertEquals("http://localhost:8080", freshHost());
	}
}
