/*
 * Reads the run mode from the platform.mode configuration property, defaulting to production, and
 * tests it against each mode.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.util.resources.Configuration;

public enum PlatformMode {
	/**
	 * 开发模式
	 */
	development,
	/**
	 * 生产模式
	 */
	production,
	debug;
	
	public static PlatformMode getMode(){
		String mode = Configuration.getProperty("platform.mode", "production");
		// valueOf is case-sensitive, so a value that is not exactly a constant name, such as
		// Production, throws IllegalArgumentException.
		return PlatformMode.valueOf(mode);
	}
	
	public static boolean isDevelopementMode(){
		return getMode() == PlatformMode.development;
	}
	
	public static boolean isProductionMode(){
		return getMode() == PlatformMode.production;
	}
	
	public static boolean isDebugMode(){
		return getMode()==PlatformMode.debug;
	}
	
}
