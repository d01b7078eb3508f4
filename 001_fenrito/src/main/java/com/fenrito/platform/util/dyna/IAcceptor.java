/*
 * Predicate over reflected fields: accept returns true to keep a field.
 */
package com.fenrito.platform.util.dyna;

import java.lang.reflect.Field;

public interface IAcceptor {

	public boolean accept(Field field);
}
