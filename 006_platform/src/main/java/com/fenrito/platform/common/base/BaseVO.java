/*
 * Serializable base type for value objects, with a fixed serialVersionUID.
 */
package com.fenrito.platform.common.base;

import java.io.Serializable;

public class BaseVO implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7472379011346629013L;
}
