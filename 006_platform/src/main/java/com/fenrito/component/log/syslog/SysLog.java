/*
 * Static log4j front end. Each call uses the logger of the given class, or of SysLog when the
 * class is null, and returns at once when the level is disabled. {} placeholders are filled from
 * the arguments in order. A trailing Throwable that no placeholder used is handed to log4j as the
 * exception.
 */
package com.fenrito.component.log.syslog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * 类说明：系统日志门面，写入 log4j（日志名为调用类的类名）。消息中的 {} 依次由参数替换；
 * 最后一个参数为 Throwable 且未被占位符用掉时，作为异常（含堆栈）输出。
 * </p>
 */
public class SysLog {

	/**
	 * 占位符
	 */
	private static final String PLACEHOLDER = "{}";

	/**
	 * Protected rather than private, so the class can still be subclassed.
	 */
	protected SysLog() {
	}

	public static void debug(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.DEBUG, message, args);
	}

	public static void info(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.INFO, message, args);
	}

	public static void warn(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.WARN, message, args);
	}

	public static void error(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.ERROR, message, args);
	}

	/**
	 * 需要运维关注的告警，按 ERROR 级别输出并带 [ALERT] 标记
	 */
	public static void alert(Class<?> clazz, String message, Object... args) {
		// The [ALERT] prefix is added before placeholder substitution, so placeholders in the
		// message work as usual.
		log(clazz, Level.ERROR, "[ALERT] " + message, args);
	}

	private static void log(Class<?> clazz, Level level, String message, Object... args) {
		Logger logger = Logger.getLogger(clazz == null ? SysLog.class : clazz);
		if (!logger.isEnabledFor(level)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		int used = 0;
		int argCount = args == null ? 0 : args.length;
		if (message != null) {
			int from = 0;
			int at;
			// The loop stops when either the arguments or the placeholders run out. Extra
			// placeholders stay as literal text and extra arguments are dropped, so "a {} b {}"
			// with ("x") gives "a x b {}".
			while (used < argCount && (at = message.indexOf(PLACEHOLDER, from)) >= 0) {
				sb.append(message, from, at).append(String.valueOf(args[used++]));
				from = at + PLACEHOLDER.length();
			}
			sb.append(message.substring(from));
		} else {
			sb.append("null");
		}
		Throwable t = null;
		// The Throwable is taken only when it is last and unused: ("failed {}", id, ex) prints id
		// and attaches ex's stack, while ("failed {}", ex) prints ex as text and attaches nothing.
		if (used < argCount && args[argCount - 1] instanceof Throwable) {
			t = (Throwable) args[argCount - 1];
		}
		// Passing SysLog's class name as the caller FQCN lets log4j report the location of the
		// code that called SysLog rather than this method.
		logger.log(SysLog.class.getName(), level, sb.toString(), t);
	}
}
