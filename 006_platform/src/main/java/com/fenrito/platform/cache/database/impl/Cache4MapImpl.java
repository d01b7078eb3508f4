/*
 * Keeps an in-memory cache as a HashMap from a tenant-prefixed key to an inner HashMap of field to
 * value. One ReentrantReadWriteLock guards the whole map: writes take the write lock and reads
 * take the read lock. Every public method turns its key into the stored key through getRealKey, so
 * in multi-tenant mode each tenant sees only its own entries. Reads wrap each stored value through
 * CGLIBProxy before returning it. Timeouts are handed to CacheService as a CacheTimeoutStrategy
 * rather than tracked in this class.
 */
package com.fenrito.platform.cache.database.impl;

import com.fenrito.platform.cache.proxy.CGLIBProxy;
import com.fenrito.platform.cache.service.CacheService;
import com.fenrito.platform.cache.strategy.CacheRefleshStrategy;
import com.fenrito.platform.cache.strategy.impl.CacheTimeoutStrategy;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.tenant.service.ITenantService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * description : jdk map缓存
 * </p>
 */
public final class Cache4MapImpl implements ICache {

	/**
	 * 缓存空间
	 */
	private final Map cacheSpace;

	/**
	 * 锁
	 */
	private final Lock readLock;
	private final Lock writeLock;
	/**
	 * Optional injection; only getRealKey uses it, and only when the tenant type is not 1.
	 */
	@Autowired(required=false)
	private ITenantService tenantService;
	<T> Cache4MapImpl() {
		// The initial capacity of 100 is only a sizing hint, and the map grows past it.
		cacheSpace = new HashMap(100);
		// All keys share this one lock, so one writer blocks every reader and writer of the whole
		// cache.
		ReadWriteLock lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
	}

	/**
	 * <p>
	 * description : 根据key返回缓存
	 * </p>
	 *
	 * @param classKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private <T> Map<String, T> get(String classKey) {
		// This is an unchecked cast. It yields null when the real key has no entry.
		// 如果缓存空间存在key为classKey的值则返回，否则为null
		return (Map) cacheSpace.get(getRealKey(classKey));
	}

	/**
	 * <p>
	 * description : 保存缓存
	 * </p>
	 *
	 * @param classKey
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	private <T> void put(String classKey, Map<String, T> data) {
		cacheSpace.put(getRealKey(classKey), data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> boolean saveCache(String key, String filed, T value) {
		// isExists and get take the read lock while this thread holds the write lock, which
		// ReentrantReadWriteLock allows. That keeps the check and the insert together with no
		// other thread in between.
		writeLock.lock();
		try {
			if (isExists(key)) {
				get(key).put(filed, value);
			} else {
				// The first field saved under a key creates its inner map. For example,
				// saveCache("user","a",1) on an empty single-tenant cache stores {"user":{"a":1}}.
				Map<String, T> cacheClass = new HashMap<String, T>();
				cacheClass.put(filed, value);
				put(key, cacheClass);
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public <T> boolean saveCache(String key, String filed, T value, int timeout) {
		// The save and the timeout are two separate steps, so another thread can act on the key
		// between them.
		saveCache(key, filed, value);
		setTimeout(key, timeout);
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> boolean saveCache(String key, Map<String, T> data) {
		writeLock.lock();
		try {
			// For an existing key, the new entries are merged into the inner map: fields with the
			// same name are overwritten and other fields are kept.
			if (isExists(key)) {
				get(key).putAll(data);
			} else {
				// A copy of the caller's map is stored, not the map itself. Later saves to this key
				// write into that copy.
				put(key, new HashMap<String, T>(data));
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public <T> boolean saveCache(String key, Map<String, T> data, int timeout) {
		saveCache(key, data);
		setTimeout(key, timeout);
		return true;
	}

	@Override
	public boolean deleteCache(String key) {
		writeLock.lock();
		try {
			// Removes the whole inner map, so every field under the key goes at once.
			cacheSpace.remove(getRealKey(key));
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean deleteCache(String key, String field) {
		writeLock.lock();
		try {
			// Deleting a field from a missing key does nothing. Removing the last field leaves an
			// empty inner map, and isExists still reports the key as present.
			if (this.isExists(key)) {
				get(key).remove(field);
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public boolean deleteCache(List<String> keys) {
		writeLock.lock();
		try {
			for (String key : keys) {
				// Keys that are not present are skipped. Each key is resolved under the current
				// tenant.
				if (this.isExists(key)) {
					cacheSpace.remove(getRealKey(key));
				}
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean deleteCache(String key, List<String> fields) {
		writeLock.lock();
		try {
			// Fields are removed one at a time, and fields that are absent are ignored.
			if (isExists(key)) {
				for (String field : fields) {
					get(key).remove(field);
				}
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	/**
	 * <p>
	 * description : 返回缓存值的CGLIB代理，值为null时返回null
	 * </p>
	 *
	 * @param realValue
	 * @return
	 */
	private <T> T getProxy(Object realValue) {
		// A missing field or a stored null comes back as null, with no proxy built.
		if (null != realValue) {
			CGLIBProxy proxy = new CGLIBProxy();
			return (T) proxy.getProxy(realValue);
		}
		return null;
	}

	@Override
	public <T> List<T> getAll(String key) {
		// A missing key gives an empty list, not null.
		List<T> lstValue = new LinkedList<T>();
		try {
			readLock.lock();
			if (isExists(key)) {
				Map<String, T> cache = get(key);
				// Values come back in HashMap iteration order, not the order they were saved in.
				for (String strKey : cache.keySet()) {
					T value = getProxy(cache.get(strKey));
					lstValue.add(value);
				}
			}
		} finally {
			readLock.unlock();
		}

		return lstValue;
	}

	@Override
	public <T> T getCache(String key, String filed) {
		readLock.lock();
		try {
			// A missing key or a null field gives null.
			if (!isExists(key) || null == filed) {
				return null;
			} else {
				Map<String, T> cache = get(key);
				return getProxy(cache.get(filed));
			}

		} finally {
			readLock.unlock();
		}

	}

	@Override
	public <T> List<T> getCache(String key, List<String> fileds) {
		List<T> lstValue = new LinkedList<T>();
		try {
			readLock.lock();
			// The result has one entry per requested field, in request order, with null where a
			// field is absent. For example, fields ["a","x"] over {"a":1} give [proxy of 1, null].
			if (isExists(key) && CollectionUtils.isNotEmpty(fileds)) {
				Map<String, T> cache = get(key);
				for (int i = 0; i < fileds.size(); i++) {
					T value = getProxy(cache.get(fileds.get(i)));
					lstValue.add(value);
				}
			}
		} finally {
			readLock.unlock();
		}
		return lstValue;
	}

	@Override
	public boolean isExists(String key) {
		readLock.lock();
		try {
			// A key counts as present whenever its inner map exists, even when that map is empty.
			return (cacheSpace.get(this.getRealKey(key)) != null) ? true : false;
		} finally {
			readLock.unlock();
		}

	}

	@Override
	public boolean isNotExists(String key) {
		readLock.lock();
		try {
			return (cacheSpace.get(this.getRealKey(key)) == null) ? true : false;
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean setTimeout(String key, int timeout) {
		// The key passed on is already tenant-prefixed. This method always reports false, whatever
		// the strategy does.
		CacheRefleshStrategy objStragegy = new CacheTimeoutStrategy(getRealKey(key), timeout);
		CacheService.getInstance().executor(objStragegy);
		return false;
	}

	/**
	 * <p>
	 * description : 返回带租户前缀的key
	 * </p>
	 *
	 * @param key
	 * @return
	 */
	private String getRealKey(String key) {
		// A tenant type of 1 uses the key as given. Otherwise tenant "t1" with key "user" gives
		// "t1_user".
		if(1 == BaseToolkit.getTenantType()){//单租户
			return key;
		}else{
			return tenantService.getCurrentTenant().getTenantId()  + "_" + key;
		}
	}
	/**
	 * Has no effect here, and keys carry no system part.
	 */
	@Override
	public void setSystem(String sid) {
	}
}
