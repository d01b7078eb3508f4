package com.fenrito.platform.cache.database.impl.redis;

import cn.hutool.core.convert.Convert;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.fenrito.platform.common.base.IRedisDAO;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.tenant.service.ITenantService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * description : redis缓存
 * </p>
 */
public final class Cache4RedisImpl implements ICache {

	private String system;
	/**
	 * This prefix is used when no systemId is configured.
	 */
	public final String DEFAULT_SYSTEMID="default/";
	/**
	 * 锁
	 */
	private final Lock readLock;
	private final Lock writeLock;

	/**
	 * 保存redis
	 */
	@Autowired
	private IRedisDAO redisDao;
	
	/**
	 * 自定义分隔符
	 */
	private static final String SEPARATE="##";

	/**
	 * 缓存分隔符长度
	 */
	private int separateLength;
	@Autowired(required=false)
	private ITenantService tenantService;
	/**
	 * The reentrant lock lets a write-lock holder also take the read lock, as saveCache does
	 * through isExists. The locks only order calls within this instance.
	 */
	private Cache4RedisImpl() {
		ReadWriteLock lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
		// The separator "##" has length 2. It is skipped when splitting stored values.
		this.separateLength = SEPARATE.length();		
	}
	
	/**
	 * <p>
	 * description : 将对象T转换为string
	 * </p>
	 *
	 * @param data
	 * @return
	 */
	private <T> String transferToString(T data){
		// Stored format is "className##json", e.g. a bean of class a.b.User becomes
		// "a.b.User##{...}".
		String className = data.getClass().getName();	//类名前缀"类名##"，后面接数据
		// wrap keeps a number or boolean as its JSON value, where toJsonStr would write "{}".
		String jsonStr = String.valueOf(JSONUtil.wrap(data, JSONConfig.create()));
		return className + SEPARATE + jsonStr;
	}
	/**
	 * <p>
	 * description : 将String转换为T
	 * </p>
	 *
	 * @param redisData
	 * @return
	 */
	private <T> T transferToT(String redisData){
		if(null == redisData){
			return null;
		}
		// The split is at the first "##", since class names cannot contain it. Text without "##"
		// makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		String className = redisData.substring(0,redisData.indexOf(SEPARATE));	//通过类名前缀"类名##"，后面接数据
		String jsonStr = redisData.substring(redisData.indexOf(SEPARATE)+this.separateLength, redisData.length());
		
		T trans = null;
		try {
			// A JSON object is rebuilt as the named class, and so is any other JSON value (an array,
			// a number, a boolean). A String comes back as the raw text after the separator.
			if(JSONUtil.isJsonObj(jsonStr )){	//JSON对象通过类名转换成对象
				JSONObject jsonObj = JSONUtil.parseObj(jsonStr);
				trans = (T) JSONUtil.toBean(jsonObj, Class.forName(className));
			}else if(String.class.getName().equals(className)){	//字符串直接返回
				trans = (T) jsonStr;
			}else{	//数组、数字等其他JSON值按类名转换
				trans = (T) Convert.convert(Class.forName(className), JSONUtil.isJsonArray(jsonStr) ? JSONUtil.parseArray(jsonStr) : jsonStr);
			}
			
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cached class cannot be loaded: " + className, e);
		}	
		// An IllegalStateException is thrown when the named class cannot be loaded here.
		return trans;
	}
	/**
	 * <p>
	 * description : 将Map<String,T>转换为Map<String,String>
	 * </p>
	 *
	 * @param data
	 * @return
	 */
	private <T> Map<String,String> transferToMapString(Map<String,T> data){
		// Field names are kept and only values are serialized, one "className##json" string each.
		Map<String,String> trans = new HashMap<String, String>();
		for(Map.Entry<String,T> entry : data.entrySet()){
			trans.put(entry.getKey(), transferToString(entry.getValue()));
		}
		return trans;
	}
	
	/**
	 * <p>
	 * description : 将List<String>转化为List<T>
	 * </p>
	 *
	 * @param lstStr
	 * @return
	 */
	private <T> List<T> transferToListT(List<String> lstStr){
		List<T> lstValue = new ArrayList<T>();
		for(String str : lstStr){
			T valueT = transferToT(str);
			lstValue.add(valueT);
		}
		return lstValue;
	}
	
	@Override
	public <T> boolean saveCache(String key, String field, T value) {
		writeLock.lock();
		boolean result = false;
		String newKey = getSystem() + key;
		try {
			if (isExists(key)) {
				result = redisDao.saveCache(getRealKey(newKey), java.util.Collections.singletonMap(field, transferToString(value)));
			}else{
				Map<String, String> transData = new HashMap<String, String>();
				transData.put(field, transferToString(value));
				result = redisDao.saveCache(getRealKey(newKey), transData);
			}
			
		} finally {
			writeLock.unlock();
		}		
		return result;
	
}

	@Override
	public <T> boolean saveCache(String key, String field, T value, int seconds) {		
		// saveCache自身加写锁，此处不能持有读锁
		return saveCache(key, field, value) & setTimeout(key, seconds);
	}

	@Override
	public <T> boolean saveCache(String key, Map<String, T> data) {
		writeLock.lock();
		boolean result = false;
		try {			
			Map<String, String> transData = transferToMapString(data);
			result = redisDao.saveCache(getRealKey(getSystem() + key), transData);
		} finally {
			writeLock.unlock();
		}
		
		return result;
	}

	@Override
	public <T> boolean saveCache(String key, Map<String, T> data, int seconds) {
		readLock.lock();
		try{
			Map<String, String> transData = transferToMapString(data);
			return redisDao.saveCache(getRealKey(getSystem() + key), transData, seconds);		
		}finally{
			readLock.unlock();
		}
		
	}

	@Override
	public boolean deleteCache(String key) {
		writeLock.lock();
		try {
			redisDao.deleteCache(getRealKey(getSystem() + key));			
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public boolean deleteCache(List<String> keys) {
		writeLock.lock();
		try {
			List<String> realKeys= new ArrayList<String>();
			for(String key : keys){
				realKeys.add(getRealKey(getSystem()+key));
			}
			redisDao.deleteCache(realKeys);			
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public boolean deleteCache(String key, String field) {
		writeLock.lock();
		try {
			redisDao.deleteCache(getRealKey(getSystem() + key), field);			
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public boolean deleteCache(String key, List<String> fields) {
		writeLock.lock();
		String newKey = getSystem()+key;
		try {			
			if( isExists(key) ){
				redisDao.deleteCache(getRealKey(newKey), fields);					
			}
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public <T> List<T> getAll(String key) {
		readLock.lock();
		List<T> lstValue = new ArrayList<T>(10);
		try {
			List<String> lstStr =  redisDao.getAll(getRealKey(getSystem() + key));
			// Each hash value is decoded on its own. The order follows whatever redisDao.getAll
			// returns.
			for(String value : lstStr){
				T valueT = transferToT(value);
				lstValue.add(valueT);
			}
			
		} finally {
			readLock.unlock();
		}
		return lstValue;
	}

	@Override
	public <T> T getCache(String key, String filed) {	
		readLock.lock();
		T valueT = null;
		try {
			String value = null == filed ? null : redisDao.getCache(getRealKey(getSystem() + key), filed);
			valueT = transferToT(value);			
		} finally {
			readLock.unlock();
		}		
		return valueT;
	}

	@Override
	public <T> List<T> getCache(String key, List<String> fileds) {
		readLock.lock();
		List<T> lstValue = null;
		try {				
			List<String> lstStr = redisDao.getCache(getRealKey(getSystem() + key), fileds);
			lstValue = transferToListT(lstStr);
		} finally {
			readLock.unlock();
		}		
		return lstValue;
	}

	@Override
	public boolean setTimeout(String key, int seconds) {
		writeLock.lock();
		try {
			redisDao.setTimeout(getRealKey(getSystem() + key), seconds);	
		} finally {
			writeLock.unlock();
		}
		return true;
	}

	@Override
	public boolean isExists(String key) {
		readLock.lock();
		try {
			return redisDao.isExists(getRealKey(getSystem() + key));				
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean isNotExists(String key) {
		readLock.lock();
		try {			
			return !isExists(key);
		} finally {
			readLock.unlock();
		}
	}
	

/**
 * The key passed in already carries the system prefix; "tenantId_" is put in front when
 * multi-tenant. E.g. tenant "t1", key "default/user" gives "t1_default/user".
 */
private String getRealKey(String key) {
	
	String newKey = key;
	if(1 == BaseToolkit.getTenantType()){//单租户
		return newKey;
	}else{
		return tenantService.getCurrentTenant().getTenantId() + "_" + newKey;
	}
}
	@Override
	public void setSystem(String sid) {
		
		// getSystem returns this value in place of the configured systemId.
		system=sid+"/";
	}
	/**
	 * <p>
	 * description : 返回系统标识，未配置systemId时使用默认值
	 * </p>
	 *
	 * @return
	 */
	public String getSystem() {
		// A value set through setSystem is used first. Otherwise systemId is read from config on
		// every call and used exactly as configured. Only the default ends in "/".
		if(StringUtils.isNotEmpty(system)){
			return system;
		}
		String systemId=BaseToolkit.getSystemConfig("systemId");
		if(StringUtils.isNotEmpty(systemId)){
			return systemId;
		}else{
			return this.DEFAULT_SYSTEMID;
		}
	}
}
