/*
 * Declares an empty class with no fields or methods.
 */
package com.fenrito.platform.wordreport.engine.utils;

public class NumberUtils {
}
