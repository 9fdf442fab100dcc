/*
 * Stand-in for the web framework host's system settings: system.properties on the class path,
 * each key overridable by a -D system property.
 */
package org.opengion.hayabusa.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class HybsSystem {
	private static final Properties SETTINGS = new Properties();

	static {
		try(InputStream in = HybsSystem.class.getResourceAsStream("/system.properties")) {
			SETTINGS.load(in);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private HybsSystem() {}

	public static String sys(String key) {
		return System.getProperty(key, SETTINGS.getProperty(key));
	}
}
