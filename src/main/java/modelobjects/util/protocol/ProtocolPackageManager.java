/*
 * Registers packages in the java.protocol.handler.pkgs system property, where the JDK looks up a
 * package.protocol.Handler class for URL protocols. install registers this package so classpath
 * URLs reach the classpath Handler.
 */
package modelobjects.util.protocol;

import modelobjects.util.protocol.classpath.Handler;

public class ProtocolPackageManager {
	public final static String protocolProperty = "java.protocol.handler.pkgs";

	/**
	 * Add protocol package to the list of protocol packages to search.
	 */
	public static void install() {
		addProtocolPackage("modelobjects.util.protocol");
	}

	public static void addProtocolPackage(String protocolPackage) {
		if (protocolPackageDefined(protocolPackage)) {
			return;
		}
		String value = System.getProperty(protocolProperty);
		if (value == null) {
			value = protocolPackage;
		} else {
			// Appending keeps packages registered earlier, so "a.b" becomes
			// "a.b|modelobjects.util.protocol".
			value = value + '|' + protocolPackage;
		}
		System.setProperty(protocolProperty, value);
	}

	public static boolean protocolPackageDefined(String protocolPackage) {
		String value = System.getProperty(protocolProperty);
		if (value == null) {
			return false;
		}
		int startPos = 0;
		int len = value.length();
		while (startPos < len) {
			int barPos = value.indexOf('|', startPos);
			if (barPos == -1) {
				barPos = len;
			}
			// Entries are compared whole, so "a" does not match inside "ab|c".
			if (protocolPackage.equals(value.substring(startPos, barPos))) {
				return true;
			}
			startPos = barPos + 1;
		}
		return false;
	}

	// Unused reference to the classpath protocol handler
	public Handler ignore = null;
}
