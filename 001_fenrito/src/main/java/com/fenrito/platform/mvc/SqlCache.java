package com.fenrito.platform.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SqlCache {
	/**
	 * Two levels: rckey maps to a map of sqlId to ConfigSql.
	 */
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
		synchronized (rckey) {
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
	 * If the rckey group lacks sqlId, the lookup falls back to the ROOT group and returns null if
	 * neither has it. Null keys throw in ConcurrentHashMap.
	 */
	public ConfigSql getSql(String rckey, String sqlId) {
		if (CACHE.containsKey(rckey)) {
			if (CACHE.get(rckey).containsKey(sqlId)) {
				return CACHE.get(rckey).get(sqlId);
			}
		}
		if (CACHE.containsKey(ROOT)) {
			if (CACHE.get(ROOT).containsKey(sqlId)) {
				return CACHE.get(ROOT).get(sqlId);
			}
		}
		return null;
	}

}
