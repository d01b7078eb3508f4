/*
 * Base for commit processors, giving each instance its own logger and JDBC DAO and offering static
 * helpers that read JSON values as strings, split them, flatten a JSON object into a string map
 * and wrap raw content in a CommitItem.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 
 * @模块名称：客户端数据存储抽象基类
 * @功能描述：
 * 
 */
public abstract class AbstractDataCommitProcesser implements
		IDataCommitProcesser {
	protected Logger log = Logger.getLogger(this.getClass());
	protected JdbcDAO dao = new JdbcDAO();



	/**
	 * Any exception from the lookup, such as a missing key, is swallowed and yields an empty
	 * string.
	 */
	protected static String getJsonString(JSONObject json, String key) {
		String value = "";
		try {
			value = json.getString(key);
		} catch (Exception e) {
		}
		return value;
	}
	protected static String[] getJsonStringArray(JSONObject json, String key,String splitChar) {
		String[] values= new String[0];
		String tmpvalue = getJsonString(json,key);
		if(!StringUtils.isEmpty(tmpvalue)){
			// splitChar is used as a regular expression, and String.split drops trailing empty
			// fields, so "a,b,," split on "," gives two values.
			values=tmpvalue.split(splitChar);
		}
		return values;
	}
	protected static Map<String,String> convertMapData(JSONObject json) {
		Map<String,String> maps = new HashMap<String, String>();
		if(json != null){
			Set<String> keys = json.keySet();
			Iterator<String> iterators = keys.iterator();
			while(iterators.hasNext()){
				String key = iterators.next();
				maps.put(key, getJsonString(json,key));
			}
		}
		return maps;
	}
	protected static CommitItem createCommiteItem(String data){
		CommitItem commitItem= new CommitItem();
		commitItem.setContent(data);
		return commitItem;
	}

	
}
