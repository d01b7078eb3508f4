/*
 * Builds Elasticsearch query bodies as nested maps: getMust installs query.bool.must on a root map
 * and returns that list, and addMatch appends {"match":{key:value}} clauses built by getMatch, so
 * getMust must be called first.
 */
package com.fenrito.platform.search.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElasticQueryUtil {
	
	public static List<Map<String, Object>> getMust(Map<String, Object> root){
		Map<String, Object> query = new HashMap<String, Object>();
		// Replaces any existing "query" entry in root.
		root.put("query", query);
		Map<String, Object> bool = new HashMap<String, Object>();
		query.put("bool", bool);
		List<Map<String, Object>> must = new ArrayList<Map<String, Object>>();
		bool.put("must", must);
		return must;
	}
	
	public static Map<String, Object> getMatch(String key, String value){
		Map<String, Object> match = new HashMap<String, Object>();
		Map<String, Object> filed = new HashMap<String, Object>();
		filed.put(key, value);
		match.put("match", filed);
		return match;
	}
	
	public static void addMatch(List<Map<String, Object>> must, String key, String value){
		must.add(getMatch(key, value));
	}

}
