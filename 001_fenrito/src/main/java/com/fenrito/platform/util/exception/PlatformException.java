/*
 * Unchecked base exception for the platform that may carry an error code. It has helpers that
 * render the full stack trace as text and that log a caught exception and wrap it.
 */
package com.fenrito.platform.util.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * 平台运行时异常（非受检异常），可携带错误代码
 */
public class PlatformException extends RuntimeException {

	private static final long serialVersionUID = -3265081623712385114L;

	/** 错误代码 */
	private String code;

	public PlatformException() {
		super();
	}

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(Throwable cause) {
		super(cause);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformException(String message, String code) {
		super(message);
		this.code = code;
	}

	public PlatformException(String message, Throwable cause, String code) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 子类以自身作为原因时不做处理（自身即为根原因）
	 */
	@Override
	public synchronized Throwable initCause(Throwable cause) {
		// Passing the exception itself returns at once instead of reaching Throwable.initCause,
		// which rejects self-causation with IllegalArgumentException.
		if (cause == this) {
			return this;
		}
		return super.initCause(cause);
	}

	/**
	 * 异常的完整堆栈信息
	 * 
	 * @return 堆栈文本
	 */
	public String writeToString() {
		// printStackTrace writes the cause chain and any suppressed exceptions into the in-memory
		// writer. The flush runs before the text is read back.
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		this.printStackTrace(pw);
		pw.flush();
		return writer.toString();
	}

	/**
	 * 处理捕获的异常：记录日志，并转为平台异常返回（本身即为平台异常时原样返回），由调用者决定是否抛出
	 * 
	 * @param e 捕获的异常
	 * @return 对应的平台异常
	 */
	public static PlatformException processException(Exception e) {
		// Logs at error level before the type check, so every exception passed in is logged here,
		// even one returned unchanged.
		Logger.getLogger(PlatformException.class).error(e.getMessage(), e);
		if (e instanceof PlatformException) {
			return (PlatformException) e;
		}
		// Any other exception is wrapped, keeping its message and using it as the cause; the
		// result is returned, not thrown.
		return new PlatformException(e.getMessage(), e);
	}
}
