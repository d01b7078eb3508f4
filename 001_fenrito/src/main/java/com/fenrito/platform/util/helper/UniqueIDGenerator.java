/*
 * Singleton front that passes id generation on to the common utils generator of the same simple
 * name.
 */
package com.fenrito.platform.util.helper;

/**
 * 唯一编号生成器（单例），编号由平台公共的唯一编号生成器产生
 */
public final class UniqueIDGenerator {

	private static final UniqueIDGenerator INSTANCE = new UniqueIDGenerator();

	private UniqueIDGenerator() {
	}

	public static UniqueIDGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * 生成一个新的唯一编号
	 */
	public String generate() {
		// The fully qualified name is needed because this class has the same simple name.
		return com.fenrito.platform.common.utils.UniqueIDGenerator.getInstance().generate();
	}
}
