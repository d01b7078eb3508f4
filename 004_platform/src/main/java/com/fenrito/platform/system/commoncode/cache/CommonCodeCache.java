/*
 * Keeps common code types and codes as JSON strings in two stores. codeTypeCache holds one hash
 * under CACHE_CODE_TYPE, keyed by type id DMJBH. codeCache holds one hash per type under
 * "CACHE_CODE_" plus that id, keyed by code DM. init loads from ICommonCodeService when a store
 * key is missing and registers with the notice service, after which handle applies save and delete
 * notices entry by entry. The getters parse the stored JSON back into maps.
 */
package com.fenrito.platform.system.commoncode.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CommonCodeCache")
public class CommonCodeCache extends CacheTemplate<Map<String, Object>> {

	private static final String CACHE_CODE_TYPE = "CACHE_CODE_TYPE";

	private static final String CACHE_CODE = "CACHE_CODE_";

	@Autowired
	private ICache codeTypeCache;
	@Autowired
	private ICache codeCache;
	@Autowired
	private ICommonCodeService commonCodeService;

	@Resource(name = "CodeNoticeServiceImpl")
	private INoticeService<Map<String, Object>> noticeService;
	
	/**
	 * For the two code notices, the type id comes from the message's DMJBH. Unknown notice types
	 * are ignored.
	 */
	@Override
	public void handle(String type, Map<String, Object> message) {
		if ("NOTICE_CODE_TYPE_SAVE".equals(type)) {
			saveCache(message);
		} else if ("NOTICE_CODE_TYPE_DELETE".equals(type)) {
			deleteCache(message);
		} else if ("NOTICE_CODE_SAVE".equals(type)) {
			saveCache(MapUtils.getString(message, "DMJBH"), message);
		} else if ("NOTICE_CODE_DELETE".equals(type)) {
			deleteCache(MapUtils.getString(message, "DMJBH"), message);
		}
	}

	/**
	 * The listener is added whether or not a reload ran.
	 */
	public boolean init() {
		if (codeTypeCache.isNotExists(CACHE_CODE_TYPE)
				|| codeCache.isNotExists(CACHE_CODE)) {
			reload();
		}
		noticeService.addListener(this);
		return true;
	}

	@Override
	public boolean reload() {
		// Old entries are cleared first so that removed types and codes do not linger. Per-type
		// hashes are found through the service's current type list, so the hash of a type the
		// service no longer returns is not deleted here.
		codeTypeCache.deleteCache(CACHE_CODE_TYPE);
		List<Map<String, Object>> commonCodeTypes = this.commonCodeService.getCommonCodeTypes(null);
		for (Map<String, Object> codeType : commonCodeTypes) {
			this.codeCache.deleteCache(CACHE_CODE+MapUtils.getString(codeType, "DMJBH"));
		}
		this.loadData();
		return true;
	}

	/**
	 * Codes are loaded only when at least one type exists, and only codes with SFYX "1". A
	 * DeptException is logged and swallowed, which leaves the stores as far as they had been
	 * written.
	 */
	private void loadData() {
		try {
			Map<String, String> commonCodeTypeCache = new HashMap<String, String>();
			List<Map<String, Object>> commonCodeTypes = this.commonCodeService.getCommonCodeTypes(null);
			if (CollectionUtils.isNotEmpty(commonCodeTypes)) {
				for (Map<String, Object> commonCodeType : commonCodeTypes) {
					String codeTypeId = MapUtils.getString(commonCodeType,"DMJBH");
					commonCodeTypeCache.put(codeTypeId, JsonHelper.parseObject(commonCodeType));
				}
				this.codeTypeCache.saveCache(CACHE_CODE_TYPE, commonCodeTypeCache);

				Map<String, Object> param = new HashMap<String, Object>();
				param.put("SFYX", "1");
				List<Map<String, Object>> commonCodes = this.commonCodeService.getCommonCodes(param);
				if (CollectionUtils.isNotEmpty(commonCodes)) {
					// Groups codes by cache key before saving. LinkedHashMap keeps each type's
					// codes in the order the service returned them. Example: codes "01" and "02"
					// of type "T" both go into the hash "CACHE_CODE_T".
					Map<String, Map<String, String>> temp = new HashMap<String, Map<String,String>>();
					for (Map<String, Object> map : commonCodes) {
						String cacheName = CACHE_CODE + MapUtils.getString(map,"DMJBH");
						Map<String, String> tempCache = temp.get(cacheName);
						if (CollectionUtils.isEmpty(tempCache)) {
							tempCache = new LinkedHashMap<String, String>();
						}
						tempCache.put(MapUtils.getString(map,"DM"), JsonHelper.parseObject(map));
						temp.put(cacheName, tempCache);
					}
					for (String key : temp.keySet()) {
						this.codeCache.saveCache(key, temp.get(key));
					}
				}
			}
		} catch (DeptException ex) {
			LoggerUtil.error(this.getClass(), "缓存公共代码列表失败。",ex);
		}
	}

	/**
	 * Returns only the per-type key prefix; a type id must be appended to it.
	 */
	public String getKey() {
		return CommonCodeCache.CACHE_CODE;
	}
	
	@Override
	public void saveCache(Map<String, Object> commonCodeType) {
		if (CollectionUtils.isNotEmpty(commonCodeType)) {
			Map<String, String> result = new HashMap<String, String>();
			result.put(MapUtils.getString(commonCodeType,"DMJBH"), JsonHelper.parseObject(commonCodeType));
			this.codeTypeCache.saveCache(CACHE_CODE_TYPE, result);
		}
	}
	
	/**
	 * Writes one code, under its DM, into the hash of the given type.
	 */
	public void saveCache(String commonCodeTypeId, Map<String, Object> commonCode) {
		Map<String, String> result = new HashMap<String, String>();
		result.put(MapUtils.getString(commonCode, "DM"), JsonHelper.parseObject(commonCode));
		this.codeCache.saveCache(CACHE_CODE+commonCodeTypeId, result);
	}

	@Override
	public void deleteCache(Map<String, Object> commonCodeType) {
		List<String> dmjbhList = (List<String>) commonCodeType.get("DMJBHList");
		this.codeTypeCache.deleteCache(CACHE_CODE_TYPE, dmjbhList);
		List<String> list = new ArrayList<String>();
		for(String dmjbh : dmjbhList){
			list.add(CACHE_CODE+dmjbh);
		}
		this.codeCache.deleteCache(list);
	}
	
	/**
	 * Removes the codes listed under DMList from the given type's hash.
	 */
	public void deleteCache(String commonCodeTypeId, Map<String, Object> commonCode) {
		List<String> dmList = (List<String>) commonCode.get("DMList");
		this.codeCache.deleteCache(CACHE_CODE+commonCodeTypeId, dmList);
	}
	
	@Override
	public Map<String, Object> getCache(String commonCodeTypeId) {
		String jsonData = (String) this.codeTypeCache.getCache(CACHE_CODE_TYPE, commonCodeTypeId);
		return JsonHelper.jsonString2Map(jsonData);
	}
	
	public Map<String, Object> getCache(String commonCodeTypeId, String codeId) {
		String jsonData = (String) this.codeCache.getCache(CACHE_CODE+commonCodeTypeId, codeId);
		return JsonHelper.jsonString2Map(jsonData);
	}

	/**
	 * Parses each stored code found for the given ids, in the order the store returns them.
	 */
	public List<Map<String, Object>> getCache(String commonCodeTypeId, List<String> codeIdList) {
		List<String> jsonData = this.codeCache.getCache(CACHE_CODE+commonCodeTypeId, codeIdList);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (String data : jsonData) {
			result.add(JsonHelper.jsonString2Map(data));
		}
		return result;
	}

	/**
	 * Returns every code of one type as parsed maps.
	 */
	public List<Map<String, Object>> getCommonCodeByTypeId(String commonCodeTypeId) {
		List<String> jsonData = this.codeCache.getAll(CACHE_CODE + commonCodeTypeId);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (String data : jsonData) {
			result.add(JsonHelper.jsonString2Map(data));
		}
		return result;
	}
	
	/**
	 * Returns code types, not codes, parsed from the type hash.
	 */
	public List<Map<String, Object>> getAll() {
		List<Map<String, Object>> lstDeptData = new LinkedList<Map<String, Object>>();
		List<String> lstJsonData = this.codeTypeCache.getAll(CACHE_CODE_TYPE);
		for (String jsonData : lstJsonData) {
			lstDeptData.add(JsonHelper.jsonString2Map(jsonData));
		}
		return lstDeptData;
	}

}
