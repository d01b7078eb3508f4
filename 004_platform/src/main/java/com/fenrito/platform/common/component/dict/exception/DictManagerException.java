/*
 * Dictionary-manager exception that takes all behaviour from BaseException and adds only a serial
 * id.
 */
package com.fenrito.platform.common.component.dict.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 字典管理器异常类
 */
public class DictManagerException extends BaseException {
	private static final long serialVersionUID = 4990822612765446112L;

}
