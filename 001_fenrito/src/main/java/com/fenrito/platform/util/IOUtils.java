package com.fenrito.platform.util;

/**
 * Extends the commons-io IOUtils so its static helpers can be reached by this name.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
