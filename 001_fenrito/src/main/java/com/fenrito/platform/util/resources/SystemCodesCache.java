package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全局自定义公共代码缓存类。
 * 
 * 
 */
public class SystemCodesCache {
	
	/**
	 * 代码对象缓存。<br>
	 * 缓存代码对象列表，key为科目名称加orgId。
	 */
	private final SysMap<String, List<SystemCode>> CACHE = new SysMap<String, List<SystemCode>>();
	
	/**
	 * 代码缓存类实例。
	 */
	private static SystemCodesCache systemCodeCache;
	
	/**
	 * Private so that getInstance is the only way to get the cache.
	 */
	private SystemCodesCache(){
	}
	
	/**
	 * 创建对象。
	 * @return SystemCodesCache 代码缓存类实例。
	 */
	public synchronized static SystemCodesCache getInstance(){
		// getInstance is synchronized so that concurrent first calls share one instance.
		if(systemCodeCache == null){
			systemCodeCache = new SystemCodesCache();
		}
		return systemCodeCache;
	}
	
	/**
	 * 清除内存中的代码缓存。
	 */
	public void clear(){
		this.CACHE.clear();
	}
	
	/**
	 * 获取当前所有的缓存代码列表。
	 * @return Map<String, List<SystemCode>>
	 */
	public Map<String, List<SystemCode>> getAllCahe(){
		// Returns the live map, not a copy. clear and later loads change what holders of this map
		// see.
		return this.CACHE;
	}
	
	/**
	 * 获取指定科目的系统代码列表。
	 * @param subject 科目名称。
	 * @return List<SystemCode> 如果不存在，则返回null。
	 */
	public List<SystemCode> getSystemCodeList(String subject){
		if(StringUtils.isEmpty(subject)){
			return null;
		}
		// Goes through SysMap.get, so subject plus the current org id is tried before subject
		// alone.
		return this.CACHE.get(subject);
	}
	
	/**
	 * 获取指定科目和代码ID的代码对象实例。
	 * @param subject 科目。
	 * @param codeId 代码ID。
	 * @return 如果不存在，则返回null。
	 */
	public SystemCode getSystemCode(String subject, String codeId){
		SystemCode code = null;
		if(StringUtils.isEmpty(codeId)){
			return code;
		}
		List<SystemCode> list = null;
		if(!StringUtils.isEmpty(subject)){
			list = getSystemCodeList(subject);
		}
		if(list != null && list.size() > 0){
			for(SystemCode c : list){
				// The first code in insertion order wins. Later codes with the same id are never
				// returned.
				if(codeId.equals(c.getCodeId())){
					code = c;
					break;
				}
			}
		}
		return code;
	}
	
	/**
	 * 获取指定科目和代码ID的代码值。
	 * @param subject 科目。
	 * @param codeId 代码ID。
	 * @return 如果不存在，返回"".
	 */
	public String getCodeValue(String subject, String codeId){
		String s = "";
		SystemCode code = getSystemCode(subject, codeId);
		if(code != null){
			s = code.getValue();
		}
		return s;
	}
	
	/**
	 * 根据科目和代码名称获取代码ID
	 * @param subject 科目。
	 * @param codeValue 代码名称。
	 * @return 如果不存在，返回""
	 */
	public String getCodeId(String subject, String codeValue){
		String codeId = "";
		if(StringUtils.isEmpty(codeValue)){
			return codeId;
		}
		List<SystemCode> list = null;
		if(!StringUtils.isEmpty(subject)){
			list = getSystemCodeList(subject);
		}
		if(!BeanUtils.emptyCollection(list)){
			for(SystemCode c : list){
				// Reverse lookup by value. The first code in insertion order wins.
				if(codeValue.equals(c.getValue())){
					codeId = c.getCodeId();
					break;
				}
			}
		}
		return codeId;
	}
	
	/**
	 * 以列表的方式添加代码至缓存中,添加至缓存的key为科目加orgId
	 * @param list 代码对象列表
	 * @return 添加成功返回true，失败返回false
	 */
	public boolean addSystemCodeList(List<SystemCode> list){
		// Every code in the list is filed under the first element's subject and org id. When a new
		// key is created, the caller's list itself is stored and is appended to later.
		boolean flag = false;
		if((list != null) && (list.size() > 0)){
			SystemCode code = list.get(0);
			String subject = code.getSubject();
			String orgId = code.getOrgId();
			if(!StringUtils.isEmpty(subject)){
				// Only a list under exactly subject plus org id is appended to; a subject-only list
				// belongs to all orgs and is left alone.
				List<SystemCode> oldList = this.CACHE.containsKey(subject+StringUtils.trim(orgId)) ? this.CACHE.getByOrgid(subject,StringUtils.trim(orgId)) : null;
				if(oldList != null){
					oldList.addAll(list);
				}else{
					this.CACHE.put(subject+StringUtils.trim(code.getOrgId()), list);
				}
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 添加单个代码对象至缓存中,添加至缓存的key为科目加orgId
	 * @param code 代码对象。
	 * @return 添加成功返回true，失败返回false。
	 */
	public boolean addSystemCode(SystemCode code){
		boolean flag = false;
		if(code != null){
			String subject = code.getSubject();
			if(!StringUtils.isEmpty(subject)){
				
				// Only the key subject plus org id is looked up. For example, if "SEX" is already
				// cached, a code for org "01" starts its own "SEX01" list, so the codes of one org
				// are not added to the list every org sees.
				List<SystemCode> oldList = this.CACHE.containsKey(subject+StringUtils.trim(code.getOrgId())) ? this.CACHE.getByOrgid(subject, StringUtils.trim(code.getOrgId())) : null;
				if(oldList != null){
					oldList.add(code);
				}else{
					oldList = new ArrayList<SystemCode>();
					oldList.add(code);
					// A new key uses the trimmed org id, as does the lookup above.
					this.CACHE.put(subject+StringUtils.trim(code.getOrgId()), oldList);
				}
				flag = true;
			}
		}
		return flag;
	}
}
