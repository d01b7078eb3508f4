/*
 * Keeps ConfigSql entries in one shared instance, grouped by a key and then by SQL id, and lookups
 * fall back to the ROOT group when the named group lacks the id.
 */
package com.fenrito.platform.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SqlCache {
	private final Map<String, Map<String, ConfigSql>> CACHE = new ConcurrentHashMap<String, Map<String, ConfigSql>>();
	private static final SqlCache INSTANCE = new SqlCache();
	public static final String ROOT = "ROOT";

	private SqlCache() {}

	public static SqlCache getInstance() {
		return INSTANCE;
	}

	public void clear() {
		CACHE.clear();
	}

	public void clear(String rckey) {
		if (CACHE.containsKey(rckey)) {
			CACHE.remove(rckey);
		}
	}

	public void putToCache(String rckey, String sqlId, ConfigSql sql) {
		// Locking keeps two threads that add to a new group from each putting a fresh map and
		// losing the other's entry.
		synchronized (CACHE) {
			if (!CACHE.containsKey(rckey)) {
				Map<String, ConfigSql> map = new ConcurrentHashMap<String, ConfigSql>();
				map.put(sqlId, sql);
				CACHE.put(rckey, map);
			} else {
				Map<String, ConfigSql> map = CACHE.get(rckey);
				map.put(sqlId, sql);
			}
		}
	}

	/**
	 * For example, if group "A" lacks id "x" but ROOT has it, ROOT's entry is returned; if neither
	 * has it, the result is null.
	 */
	public ConfigSql getSql(String rckey, String sqlId) {
		Map<String, ConfigSql> group = CACHE.get(rckey);
		if (group != null) {
			if (group.containsKey(sqlId)) {
				return group.get(sqlId);
			}
		}
		Map<String, ConfigSql> root = CACHE.get(ROOT);
		if (root != null) {
			if (root.containsKey(sqlId)) {
				return root.get(sqlId);
			}
		}
		return null;
	}

}
