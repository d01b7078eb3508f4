/*
 * Keeps configured SQL statements in a process-wide singleton, keyed by package name and then by
 * SQL id. A lookup tries the package first and then the shared ROOT package.
 */
package com.fenrito.platform.v3.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SqlCache
{
    /**
     * Each inner map holds one package's statements by SQL id.
     */
    private final Map<String, Map<String, ConfigSql>> CACHE    = new ConcurrentHashMap<String, Map<String, ConfigSql>>();

    private static final SqlCache              INSTANCE = new SqlCache();

    public static final String                 ROOT     = "ROOT";

    private SqlCache()
    {
        super();
    }

    public static SqlCache getInstance()
    {
        return INSTANCE;
    }

    public void clear()
    {
        this.CACHE.clear();
    }

    public void clear(String packageName)
    {
        // Removes every statement cached for that package at once.
        if(this.CACHE.containsKey(packageName))
            this.CACHE.remove(packageName);
    }

    public void putToCache(String packageName, String sqlId, ConfigSql sql)
    {
        // The lock stops two first puts for the same package from each creating an inner map and
        // one of them losing its entry. Reads and clears do not take this lock.
        synchronized (this.CACHE)
        {
            if(!this.CACHE.containsKey(packageName))
            {
                Map<String, ConfigSql> map = new ConcurrentHashMap<String, ConfigSql>();
                map.put(sqlId, sql);
                this.CACHE.put(packageName, map);
            }
            else
            {
                Map<String, ConfigSql> map = this.CACHE.get(packageName);
                map.put(sqlId, sql);
            }
        }
    }

    public ConfigSql getSql(String packageName, String sqlId)
    {
        // A statement in the package wins over one with the same id under ROOT, and the result is
        // null when neither has it. A null packageName or sqlId throws NullPointerException from
        // ConcurrentHashMap.
        if (this.CACHE.containsKey(packageName) && this.CACHE.get(packageName).containsKey(sqlId))
            return this.CACHE.get(packageName).get(sqlId);
        else if (this.CACHE.containsKey(ROOT) && this.CACHE.get(ROOT).containsKey(sqlId))
        {
            return this.CACHE.get(ROOT).get(sqlId);
        }
        return null;
    }

}
