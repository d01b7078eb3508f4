/*
 * Marks search failures as a platform base exception, adding only a serialization version.
 */
package com.fenrito.platform.search.function.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <pre>
 * Description:全文检索异常
 * </pre>
 */
public class SearchException extends BaseException {

	private static final long serialVersionUID = 1L;

}
