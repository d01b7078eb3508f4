/*
 * Holds the attachment table signature field name as a constant.
 */
package com.fenrito.platform.common.constants;

public class FileConstants {
	/**
	 * 附件表字段签名
	 */
	public static final String SIGNATURE = "signature";
}
