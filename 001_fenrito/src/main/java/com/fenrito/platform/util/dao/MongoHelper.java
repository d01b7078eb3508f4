/*
 * Inserts maps into collections of one MongoDB database through the legacy Mongo/DB driver API,
 * with one cached instance per configuration name. getInstance looks up a JSON string under
 * "mongo.config." plus the name via Configuration and builds a helper from its host, port, dbname,
 * username and password. When the default name has no entry, it falls back to an unauthenticated
 * connection to localhost:27017 and database EBCM. Each insert resolves the database by name on
 * every call, and toDbObject copies the map into a BasicDBObject. main is a timing loop that
 * inserts single rows and prints how long it took.
 */
package com.fenrito.platform.util.dao;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 建议使用MongoDAO
 * @see com.fenrito.platform.util.dao.MongoDAO
 */
@Deprecated
public class MongoHelper {

	public static final String DEFAULT_CONFIG = "default";
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 27017;
	public static final String DEFAULT_DBNAME = "EBCM";
	public static final String MONGO_CONFIG_PREFIX = "mongo.config.";	
	private static final Map<String,MongoHelper> HELPERS = new HashMap<String,MongoHelper>();
	
	private Mongo mongo = null;
	private String host;
	private int port;
	private String dbname;
	private String username;
	private String password;
	
	/**
	 * Connects without credentials to DEFAULT_HOST and DEFAULT_PORT and uses DEFAULT_DBNAME.
	 */
	public MongoHelper(){
		this.host = DEFAULT_HOST;
		this.port = DEFAULT_PORT;
		this.dbname = DEFAULT_DBNAME;
		
		try {
			mongo = new MongoClient(host, port);
		} catch (Exception e) {
			PlatformException.processException(e);
		}	
	}
	
	public MongoHelper(String host, int port, String dbname, 
			String username, String password){
		this.host = host;
		this.port = port;
		this.dbname = dbname;
		this.username = username;
		this.password = password;
		try {
			// Credentials are used only when a username is given. They are created against dbname,
			// so the user must exist in that database.
			mongo = StringUtils.isEmpty(this.username) ? new MongoClient(this.host, this.port) : new MongoClient(new ServerAddress(this.host, this.port),
					MongoCredential.createCredential(this.username, this.dbname, this.password.toCharArray()), MongoClientOptions.builder().build());
		} catch (Exception e) {
			PlatformException.processException(e);
		}		
	}
	
	/**
	 * 获取默认配置对应的实例
	 * 
	 * @return MongoHelper
	 */	
	public static MongoHelper getInstance(){
		return getInstance(DEFAULT_CONFIG);
	}	
	
	/**
	 * 指定连接的数据服务器地址(dbconfig配置对应站系统配置文件中，如：mongo.config.default)
	 * 
	 * @return MongoHelper
	 */	
	public synchronized static MongoHelper getInstance(String dbconfig){
		
		if(StringUtils.isEmpty(dbconfig)){
			dbconfig = DEFAULT_CONFIG;
		}
		
		if(!HELPERS.containsKey(dbconfig)){
		
			// An empty string is the default, so a missing property and an empty one are handled
			// alike.
			String config = Configuration.getProperty(MONGO_CONFIG_PREFIX+dbconfig, "");
			MongoHelper helper = null;
			
			if(StringUtils.isEmpty(config)){
				// Only the default name may fall back to the built-in localhost settings. Any
				// other unconfigured name is an error.
				if(!DEFAULT_CONFIG.equals(dbconfig)){
					throw new PlatformException("根据指定的配置项["+dbconfig+"]->参数[mongo.config."+dbconfig+"]没有找到配置信息"); 
				}
				
				helper = new MongoHelper();
			}else{
				try {
					JSONObject json = JSONObject.fromObject(config);
					String host = json.getString("host");
					int port = json.getInt("port");
					String dbname = json.getString("dbname");
					// json-lib's getString throws when a key is absent, so the configuration must
					// carry all five keys. username may be an empty string to connect without
					// credentials.
					String username = json.getString("username");
					String password = json.getString("password");
					helper = new MongoHelper(host, port, dbname, username, password);
				} catch (Exception e) {
					PlatformException.processException(e);
				}
			}
			
			HELPERS.put(dbconfig, helper);
		}
		
		return HELPERS.get(dbconfig);		
	}
	
	/**
	 * 插入数据
	 * 
	 * @param collection	插入集合标识(表名)
	 * @param map			被插入数据
	 *  
	 */
	public void insert(String collection,Map<String,Object> map){	
		try {
			DB db = mongo.getDB(dbname);
			DBCollection coll = db.getCollection(collection);
			coll.insert(toDbObject(map));
		} catch (Exception f) {
			PlatformException.processException(f);
		}
	}
	
	/**
	 * 插入多条数据
	 * 
	 * @param collection	插入集合标识(表名)
	 * @param datas			被插入数据
	 * 
	 * @return 成功标识
	 */
	public boolean insert(String collection,List<Map<String,Object>> datas) {
		// Becomes true once any row has been inserted, so an empty list returns false. Rows are
		// inserted one at a time rather than as a batch.
		boolean result = false;
		try {
			DB db = mongo.getDB(dbname);
			DBCollection coll = db.getCollection(collection);
			for(Map<String,Object> m : datas) {
				// WriteConcern.SAFE waits for the server to acknowledge each document before the
				// next one is sent.
				coll.insert(toDbObject(m),WriteConcern.SAFE);
				result = true;
			}
			return result;
		} catch (Exception f) {
			PlatformException.processException(f);
		}
		return result;
	}
	
	public static DBObject toDbObject(Map map){
		BasicDBObject dbobject = new BasicDBObject();
		dbobject.putAll(map);
		return dbobject;
	}
	
	public static void main(String[] args) throws Exception{
		
		long start = System.currentTimeMillis();
		
		// Makes 10000 calls, each inserting a one-row list into the "test" collection of the
		// default instance. Failed calls are counted and printed by index.
		int count = 10000;
		
		int res = 0;
		
		for(int i=0;i<count;i++){		  
			boolean isOk = getInstance().insert("test", loadData(1));
			res += (isOk?1:0);
			if(!isOk){
				System.out.println(i+"失败!");
			}
		}
		
		System.out.println("插入"+res+"行耗时："+(System.currentTimeMillis()-start)+"毫秒!");
		
		
	}
	
	/**
	 * Builds count maps with "index" and "name" derived from the position and a fixed "age" of 29.
	 * With count 1, main inserts index "0" and name "name:0" on every call.
	 */
	private static List<Map<String,Object>> loadData(int count){
		
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		
		for(int i=0;i<count;i++){
			 Map<String,Object> object = new HashMap<String,Object>();
			 object.put("index",String.valueOf(i));
			 object.put("name","name:"+String.valueOf(i));
			 object.put("age", 29);
			 datas.add(object);
		  }		
		return datas;
	}
	
}
