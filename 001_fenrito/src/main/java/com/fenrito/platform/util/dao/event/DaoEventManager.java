/*
 * Calls a listener's hook by name through reflection, passing the DaoEvent. Before hooks return a
 * Boolean that becomes the validity result, and after hooks return nothing. A failing call is
 * rethrown only when the listener's throwException says so for that method name; otherwise it is
 * dropped.
 */
package com.fenrito.platform.util.dao.event;

import com.fenrito.platform.util.exception.PlatformException;

import java.lang.reflect.Method;
import java.sql.Connection;

public class DaoEventManager {
	private static DaoEventManager INSTANCE = new DaoEventManager();

	public static DaoEventManager getInstance() {
		return INSTANCE;
	}

	public boolean fireBeforeEvent(Connection connection, IDaoListener listener, String method, DaoEvent event)
			throws Exception {
		boolean valid = true;
		// No listener means no check, so the operation counts as valid.
		if (listener == null) {
			return valid;
		}

		try {
			// getMethod finds only public methods taking exactly one DaoEvent; a missing method,
			// an exception inside it, or a non-Boolean or null result all land in the catch, and
			// if not rethrown, valid stays true.
			Method m = listener.getClass().getMethod(method, new Class[] { DaoEvent.class });
			m.setAccessible(true);
			valid = (Boolean) m.invoke(listener, new Object[] { event });
		} catch (Exception e) {
			if (listener.throwException(method)) {
				throw new PlatformException("调用监听程序发生异常!" + e.getMessage(), e);
			}
		}
		return valid;
	}

	public void fireAfterEvent(Connection connection, IDaoListener listener, String method, DaoEvent event)
			throws Exception {
		if (listener == null) {
			return;
		}
		try {
			Method m = listener.getClass().getMethod(method, new Class[] { DaoEvent.class });
			m.setAccessible(true);
			m.invoke(listener, new Object[] { event });
		} catch (Exception e) {
			if (listener.throwException(method))
				throw new PlatformException("调用监听程序发生异常!" + e.getMessage(), e);
		}
	}
}
