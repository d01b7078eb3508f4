/*
 * Looks values up for the current org first: a String key "SEX" with org "01" tries "SEX01", then
 * falls back to "SEX".
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.helper.ActionHelper;

import java.util.HashMap;

/**
 * 按机构区分的Map。
 * 取值时先查找key与orgId拼接后的键，找不到时再按原key查找。
 * @param <K>
 * @param <V>
 */
public class SysMap<K, V> extends HashMap<K, V>{
	
	@Override
	public V get(Object key) {
		 String orgId = ActionHelper.getShareOrgId();
		 String sKey = "";
		 if(key instanceof String){
			 sKey = (String)key;
		 }
		 if(super.get(sKey+orgId)==null){
			 return super.get(key);
		 }
		 return super.get(sKey+orgId);
	}
	
	/**
	 * Same lookup, but with the org id given by the caller instead of the shared one.
	 */
	public V getByOrgid(Object key,Object orgId){
		 String sKey = "";
		 if(key instanceof String){
			 sKey = (String)key;
		 }
		 if(super.get(sKey+orgId)==null){
			 return super.get(key);
		 }
		 return super.get(sKey+orgId);
		
	}
	
	
}
