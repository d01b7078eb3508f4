/*
 * Stores each cache key as a Redis hash that maps string fields to string values, using Jedis.
 * Every method borrows a connection from the injected JedisPool and gives it back in a finally
 * block through close, so setJedisPool must be called before any other method. Redis replies to
 * writes are discarded: apart from an empty saveCache, the write methods report true whenever the
 * command does not throw.
 */
package com.fenrito.platform.cache.database.impl.redis;

import com.fenrito.platform.common.base.IRedisDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisDAOImpl implements IRedisDAO{

	/**
	 * jedispool连接池
	 */
	private JedisPool jedisPool;
	
	/**
	 * @param jedisPool
	 */
	public void setJedisPool(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}
	
	/**
	 * <p> description :　保存哈希结构的缓存</p>
	 *
	 * @param key
	 * 		key值
	 * @param data
	 * 		散列数据
	 * @return
	 */
	@Override
	public boolean saveCache(String key, Map<String,String> data){
		// An empty map returns false without contacting Redis, because HMSET needs at least one
		// field-value pair.
		if(data.isEmpty()){
			return false;
		}
		Jedis jedis = null;
		try{
			// Because close runs in finally, the connection is returned even when hmset throws.
			jedis = jedisPool.getResource();
			jedis.hmset(key, data);		
		}finally{
			close(jedis);
		}
		return true;
	}
	
	@Override
	public boolean saveCache(String key, Map<String, String> data, int seconds) {
		// Two round trips, not atomic. The inner result is ignored, so empty data still returns
		// true, and an expire on a key that does not exist has no effect.
		saveCache(key, data);
		setTimeout(key, seconds);
		return true;
	}
	


	/**
	 *<p> description : 删除缓存</p>
	 */
	@Override
	public boolean deleteCache(String key){				
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			// DEL drops the whole hash, with all its fields.
			jedis.del(key);			
		}finally{
			this.close(jedis);
		}
		return true;
	}
	
	/**
	 *<p> description : 批量删除缓存</p>
	 */
	@Override
	public  boolean deleteCache(List<String> keys){
		// The list is copied into an array to fill the varargs parameter of del.
		String[] strArray = new String[keys.size()];
		for(int i=0; i< keys.size(); i++){
			strArray[i] = keys.get(i);
		}
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			jedis.del(strArray);			
		}finally{
			close(jedis);
		}
		return true;
	}
	
	/**
	 * <p>description : 删除缓存中的散列</p>
	 *
	 * @param key
	 * @param field
	 */
	@Override
	public boolean deleteCache(String key, String field){
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			jedis.hdel(key, field);			
		}finally{
			close(jedis);
		}
		return true;
	}
	
	/**
	 * <p>description : 删除缓存中的多个散列</p>
	 *
	 * @param key
	 * @param fields
	 */
	@Override
	public boolean deleteCache(String key,List<String> fields){
		String[] strArray = new String[fields.size()];
		for(int i=0; i< fields.size(); i++){
			strArray[i] = fields.get(i);
		}
		Jedis jedis =null;
		try{
			jedis = jedisPool.getResource();
			// HDEL ignores fields that are not present. Redis removes the key itself once its last
			// field is gone.
			jedis.hdel(key, strArray);			
		}finally{
			close(jedis);
		}
		return true;
	}
	
	/**
	 * <p>description : 获取缓存中所有值</p>
	 *
	 * @param key
	 * @return
	 */
	@Override
	public List<String> getAll(String key){		
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			List<String> result = new ArrayList<String>();
			// Only the values are kept, not the field names, in the iteration order of the
			// returned map.
			Map<String, String> map =  jedis.hgetAll(key);
			for( String s : map.keySet() ){
				result.add( map.get(s) );
			}
			return result;	
		}finally{
			close(jedis);
		}
	}
	
	/**
	 * <p>description : 获取缓存中所有散列</p>
	 *
	 * @param key
	 * @return
	 */
	@Override
	public Map<String, String> get(String key){		
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			// A key that does not exist yields an empty map.
			return jedis.hgetAll(key);		
		}finally{
			close(jedis);
		}
	}
	
	@Override
	public String getCache(String key, String field){		
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			// Null when either the key or the field is absent.
			return jedis.hget(key, field);			
		}finally{
			close(jedis);
		}
	}

	@Override
	public List<String> getCache(String key, List<String> fileds){
		String[] strArray = new String[fileds.size()];
		for(int i=0; i< fileds.size(); i++){
			strArray[i] = fileds.get(i);
		}
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			// HMGET answers with one entry per field, in the same order, with null for each
			// missing field.
			return jedis.hmget(key, strArray);			
		}finally{
			close(jedis);
		}
	}

	/**
	 *<p> description : 设置缓存超时时间</p>
	 *
	 * @param key
	 * @param seconds
	 * @return
	 */
	@Override
	public boolean setTimeout(String key, int seconds) {		
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			// EXPIRE counts in seconds and replaces any earlier TTL. It does nothing to a key that
			// does not exist.
			jedis.expire(key, seconds);			
		}finally{
			close(jedis);
		}
		return true;
	}
	
	@Override
	public boolean isExists(String key){
		Jedis jedis = null;
		try{
			jedis = jedisPool.getResource();
			return jedis.exists(key);			
		}finally{
			close(jedis);
		}
	}

	@Override
	public boolean isNotExists(String key) {		
		// Borrows its own connection through isExists.
		return !isExists(key);
	}
	


	/**
	 * <p>description :　redis关闭</p>
	 */
	private void close(Jedis jedis) {
		// Null when getResource threw before the assignment, so there is nothing to return to the
		// pool.
		if(null != jedis){
			jedis.close();
		}		
	}
	
}
