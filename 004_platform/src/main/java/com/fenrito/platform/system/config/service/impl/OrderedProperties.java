/*
 * Properties subclass that keeps a LinkedHashSet of keys next to the inherited table to remember
 * insertion order, which follows file order when load calls put. put, remove and clear update both
 * structures together, and the four key-listing methods read the order from the set.
 */
package com.fenrito.platform.system.config.service.impl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 按读入顺序保存键的 Properties，用于按文件中的顺序显示配置项。
 */
public class OrderedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * 键的插入顺序
	 */
	private final Set<Object> orderedKeys = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		orderedKeys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		orderedKeys.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		orderedKeys.clear();
		super.clear();
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		// Enumerates a copy, so puts made while iterating do not affect an enumeration already in
		// progress.
		return Collections.enumeration(new LinkedHashSet<Object>(orderedKeys));
	}

	@Override
	public Set<Object> keySet() {
		// Returns a read-only ordered copy; removing through it is not possible.
		return Collections.unmodifiableSet(new LinkedHashSet<Object>(orderedKeys));
	}

	@Override
	public Enumeration<?> propertyNames() {
		return keys();
	}

	@Override
	public Set<String> stringPropertyNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (Object key : orderedKeys) {
			// Lists only entries whose key and value are both Strings; defaults are not consulted,
			// because get reads only this table.
			if (key instanceof String && get(key) instanceof String) {
				names.add((String) key);
			}
		}
		return names;
	}
}
