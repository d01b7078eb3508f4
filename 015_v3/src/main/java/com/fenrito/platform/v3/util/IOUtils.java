/*
 * Exposes the Apache Commons IO helpers under this package; the main method does nothing.
 */
package com.fenrito.platform.v3.util;

public class IOUtils extends org.apache.commons.io.IOUtils {
	public static void main(String[] args) {
	}
}
