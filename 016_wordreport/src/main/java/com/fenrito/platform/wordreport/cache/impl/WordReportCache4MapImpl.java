/*
 * Holds report data in one process-wide, two-level HashMap: a first-level key maps to a map from
 * field to WordReportBaseVO. All callers share the single instance built eagerly and returned by
 * getInstance. Every method guards cacheSpace with one ReentrantReadWriteLock: writers take the
 * write lock and readers the read lock. Because the lock is reentrant and lets a writer also take
 * the read lock, the write methods can call isExists while they hold the write lock.
 */
package com.fenrito.platform.wordreport.cache.impl;

import com.fenrito.platform.wordreport.cache.IWordReportCache;
import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 
 * 报表缓存的map实现 单例模式的实现
 */
public class WordReportCache4MapImpl implements IWordReportCache {

	private ReadWriteLock lock = null;
	private Lock readLock = null;
	private Lock writeLock = null;

	// 单实例
	private static WordReportCache4MapImpl instance = new WordReportCache4MapImpl();

	/**
	 * Sized for 100 first-level keys at start. A key counts as present only while it maps to a
	 * non-null inner map.
	 */
	private Map<String, Map<String, WordReportBaseVO>> cacheSpace = null;

	public static WordReportCache4MapImpl getInstance() {
		return instance;
	}

	/**
	 * <p>
	 * Title: 默认构造函数
	 * </p>
	 */
	private WordReportCache4MapImpl() {
		this.cacheSpace = new HashMap<String, Map<String, WordReportBaseVO>>(
				100);
		this.lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();
	}

	/**
	 * 
	 * @Title: deleteCache
	 * @param key
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#deleteCache(java.lang.String)
	 */
	@Override
	public boolean deleteCache(String key) {
		// Removes the whole inner map, and the result is true whether or not the key was present.
		writeLock.lock();
		try {
			cacheSpace.remove(key);
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	/**
	 * 
	 * @Title: deleteCache
	 * @param key
	 * @param field
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#deleteCache(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public boolean deleteCache(String key, String field) {
		writeLock.lock();
		try {
			// The isExists check avoids calling remove on a null inner map. Absent keys or fields
			// are ignored and true is still returned.
			if (isExists(key)) {
				cacheSpace.get(key).remove(field);
			}

		} finally {
			writeLock.unlock();
		}
		return true;
	}

	/**
	 * 
	 * @Title: deleteCache
	 * @param key
	 * @param fields
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#deleteCache(java.lang.String,
	 *      java.util.List)
	 */
	@Override
	public boolean deleteCache(String key, List<String> fields) {
		writeLock.lock();
		try {
			if (isExists(key)) {
				// If the key exists and fields is null, this loop throws NullPointerException; the
				// finally block still releases the write lock.
				for (String field : fields) {
					cacheSpace.get(key).remove(field);
				}

			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	/**
	 * 
	 * @Title: getAll
	 * @param key
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#getAll(java.lang.String)
	 */
	@Override
	public List<WordReportBaseVO> getAll(String key) {
		List<WordReportBaseVO> lstValue = new LinkedList<WordReportBaseVO>();
		try {
			readLock.lock();
			if (isExists(key)) {
				// Values come out in the inner HashMap's iteration order, not insertion order. An
				// absent key yields an empty list, never null.
				for (String strKey : cacheSpace.get(key).keySet()) {
					WordReportBaseVO value = cacheSpace.get(key).get(strKey);
					lstValue.add(value);
				}
			}
		} finally {
			readLock.unlock();
		}

		return lstValue;
	}

	/**
	 * 
	 * @Title: getCache
	 * @param key
	 * @param filed
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#getCache(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public WordReportBaseVO getCache(String key, String filed) {
		readLock.lock();
		try {
			// Returns null when the key is absent, when filed is null, or when that field is not
			// cached under the key.
			if (isExists(key) && (null != filed)) {
				return cacheSpace.get(key).get(filed);
			}
		} finally {
			readLock.unlock();
		}

		return null;
	}

	/**
	 * 
	 * @Title: getCache
	 * @param key
	 * @param fileds
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#getCache(java.lang.String,
	 *      java.util.List)
	 */
	@Override
	public List<WordReportBaseVO> getCache(String key, List<String> fileds) {
		List<WordReportBaseVO> lstValue = new LinkedList<WordReportBaseVO>();

		try {
			readLock.lock();
			// The result keeps the size and order of fileds, with null wherever a field is
			// missing. For fields [a, b] with only a cached, it returns [valueA, null]. A null or
			// empty list gives an empty result.
			if (isExists(key) && (null != fileds) && fileds.size() > 0) {
				for (int i = 0; i < fileds.size(); i++) {
					WordReportBaseVO value = cacheSpace.get(key).get(
							fileds.get(i));
					lstValue.add(value);
				}
			}
		} finally {
			readLock.unlock();
		}
		return lstValue;
	}

	/**
	 * 
	 * @Title: isExists
	 * @param key
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#isExists(java.lang.String)
	 */
	@Override
	public boolean isExists(String key) {
		readLock.lock();
		try {
			return cacheSpace.get(key) != null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 
	 * @Title: isNotExists
	 * @param key
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#isNotExists(java.lang.String)
	 */
	@Override
	public boolean isNotExists(String key) {
		readLock.lock();
		try {
			return cacheSpace.get(key) == null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 
	 * @Title: saveCache
	 * @param key
	 * @param data
	 * @return
	 * @see com.fenrito.platform.wordreport.cache.IWordReportCache#saveCache(java.lang.String,
	 *      java.util.Map)
	 */
	@Override
	public boolean saveCache(String key, Map<String, WordReportBaseVO> data) {
		writeLock.lock();
		try {
			// For an existing key, data is merged into its inner map and same-named fields are
			// overwritten. For a new key, the passed map itself is stored, not a copy, so a later
			// save for that key writes into the caller's map. Saving a null map leaves isExists
			// false.
			if (isExists(key)) {
				cacheSpace.get(key).putAll(data);
			} else {
				cacheSpace.put(key, data);
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}
}
