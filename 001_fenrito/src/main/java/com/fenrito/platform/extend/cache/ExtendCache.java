/*
 * Keeps an in-memory copy of extension field definitions, loaded through the configured
 * IExtendManager. The definitions are indexed two ways: by business definition id to an ordered
 * list, and by definition id. getInstance fills the cache on first use, and reloadExtend refreshes
 * either everything or one business group. Each loaded row is copied into a handler object chosen
 * by its field type before it is indexed. The public instance methods synchronize on the instance,
 * while getInstance synchronizes on the class.
 */
package com.fenrito.platform.extend.cache;

import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.extend.FieldType;
import com.fenrito.platform.extend.domain.ExtendDefinition;
import com.fenrito.platform.extend.manager.IExtendManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展字段缓存
 */
public class ExtendCache {

	/**
	 * Each list keeps the order the manager returns; the DAO queries sort by PXH.
	 */
	private Map<String, List<ExtendDefinition>> businessExtendDefMap = new HashMap<String, List<ExtendDefinition>>();
	private Map<String, ExtendDefinition> extendDefMap;
	
	private static ExtendCache cache = new ExtendCache();
	/**
	 * Lazy-load flag, read and set only inside the synchronized getInstance.
	 */
	private static boolean load = false;
	
	private ExtendCache(){
		this.extendDefMap = new HashMap<String, ExtendDefinition>();
	}
	
	public synchronized static ExtendCache getInstance(){
		if(!load){
			cache.reload();
			load = true;
		}
		return cache;
	}
	
	public void reload()  {
		reloadExtend(null);
	}
	
	/**
	 * A null or empty id reloads every definition; otherwise only that business group is reloaded.
	 */
	public synchronized void reloadExtend(String businessId) {
		if (StringUtils.isNotEmpty(businessId)) {
			reloadExtendByBusinessId(businessId);
		} else {
			reloadAllExtend();
		}
	}
	
	private void reloadAllExtend() {
		businessExtendDefMap.clear();
		extendDefMap.clear();
		
		IExtendManager em = ExtendFactory.getExtendManager();
		List<ExtendDefinition> edList = em.queryAllExtendDefinition(null);
		if(!BeanUtils.emptyCollection(edList)){
			for(ExtendDefinition ed : edList){
				addExtend(ed);
			}
		}
	}
	
	private void reloadExtendByBusinessId(String businessDefId) {
		// Only the ids returned by the query are removed from extendDefMap before they are
		// re-added.
		businessExtendDefMap.remove(businessDefId);
		IExtendManager em = ExtendFactory.getExtendManager();
		List<ExtendDefinition> edList = em.queryExtendDefinitionByBusinessDefId(null, businessDefId);
		if(!BeanUtils.emptyCollection(edList)){
			for(ExtendDefinition ed : edList){
				extendDefMap.remove(ed.getId());
				addExtend(ed);
			}
		}
	}
	
	/**
	 * Built-in FieldType names are checked first. Otherwise the type is looked up in system code
	 * KZZDLX, whose parent code id holds a handler class name. A type found in neither place is
	 * skipped without error.
	 */
	private void addExtend(ExtendDefinition ed) {
		ExtendDefinition newEd = null;
		String type = ed.getFieldType();
		FieldType[] types = FieldType.values();
		for(FieldType f : types){
			if(f.name().equals(type)){
				newEd = f.newInstance();
				break;
			}
		}
		if(newEd == null){
			SystemCode sc = SystemCodesCache.getInstance().getSystemCode("KZZDLX", type);
			if(sc != null){
				String cls = sc.getParentCodeId();
				if(StringUtils.isEmpty(cls)){
					throw new PlatformException(StringUtils.joint("扩展字段类型[", type, "]没有定义对应的处理类！"));
				}
				try {
					newEd = (ExtendDefinition) Class.forName(cls).newInstance();
				} catch (Exception e) {
					throw new PlatformException(StringUtils.joint("扩展字段类型[", type, "]定义的处理类[", cls, "]无法生成实例！"));
				}
			}
		}
		if(newEd == null)
			return;
		
		newEd.fromExtendDefinition(ed);
		List<ExtendDefinition> edList = businessExtendDefMap.get(newEd.getBusinessDefId());
		// A new list is created and registered when the group has no list or an empty one.
		if(BeanUtils.emptyCollection(edList)){
			edList = new ArrayList<ExtendDefinition>();
			businessExtendDefMap.put(newEd.getBusinessDefId(), edList);
		}
		edList.add(newEd);
		extendDefMap.put(newEd.getId(), newEd);
	}
	
	/**
	 * Returns the cached list itself, or null for an unknown group, so any change made to it
	 * changes the cache.
	 */
	public synchronized List<ExtendDefinition> extendDefByBusinessDefId(String businessDefId){
		return businessExtendDefMap.get(businessDefId);
	}
	
	/**
	 * Builds a new list holding only the definitions whose isValid() is true. It is never null; an
	 * unknown group gives an empty list.
	 */
	public synchronized List<ExtendDefinition> extendValidDefByBusinessDefId(String businessDefId){
		List<ExtendDefinition> allDefList = businessExtendDefMap.get(businessDefId);
		List<ExtendDefinition> validDefList = new ArrayList<ExtendDefinition>();
		if(!BeanUtils.emptyCollection(allDefList)){
			for(ExtendDefinition ed : allDefList){
				if(ed.isValid()){
					validDefList.add(ed);
				}
			}
		}
		return validDefList;
	}
	
	public synchronized ExtendDefinition getExtendDefinition(String extendDefId){
		return extendDefMap.get(extendDefId);
	}
	
}
