/*
 * Enumerates four mobile client kinds: Android phone, Android pad, iPhone, iPad.
 */
package com.fenrito.mobile.server.push;

/**
 * Mobile Client
 */
public enum MobileClientType {
	
	ANDROID_PHONE, ANDROID_PAD, IPHONE, IPAD;
	
}
