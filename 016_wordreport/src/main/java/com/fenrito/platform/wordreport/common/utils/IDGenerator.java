/*
 * Returns string IDs by passing each call on to the shared UniqueIDGenerator instance.
 */
package com.fenrito.platform.wordreport.common.utils;

import com.fenrito.platform.common.utils.UniqueIDGenerator;

/**
 * 使用UniqueIDGenerator.getInstance().generate()操作生成唯一ID
 */
public class IDGenerator {
    public IDGenerator() {
    }

    /**
     * Static, so callers need no IDGenerator object.
     */
    public static String getID() {
    	return UniqueIDGenerator.getInstance().generate();
    }
}
