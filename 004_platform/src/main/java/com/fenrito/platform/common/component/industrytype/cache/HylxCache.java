/*
 * Keeps industry types in one named cache hash, keyed by the HYLXDM code with each record stored
 * as a JSON string. init fills the hash from the service only when it is absent and registers this
 * object as a listener on the notice service. saveCache and deleteCache change single entries, and
 * getCache and getAll parse the stored JSON back into maps.
 */
package com.fenrito.platform.common.component.industrytype.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.component.industrytype.exception.HylxException;
import com.fenrito.platform.common.component.industrytype.model.HylxVO;
import com.fenrito.platform.common.component.industrytype.service.IHylxService;
import com.fenrito.platform.common.component.industrytype.util.HylxUtils;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * <p>
 * 功能：行业类型缓存类
 * </p>
 */
@Component("HylxCache")
public class HylxCache extends CacheTemplate<Map<String, Object>> {

	/**
	 * Name of the cache hash that every method here reads or writes.
	 */
	public static final String CACHE_NAME = "CACHE_HYLX";

	@Autowired
	private ICache cache;

	@Autowired
	private IHylxService hylxService;
	
	@Resource(name = "hylxNoticeServiceImpl")
	private INoticeService<Map<String, Object>> noticeService;
	
	public boolean init() {
		boolean result = true;
		// An existing hash is left as is, so a restart does not reload the data; use reload to
		// force it.
		if (cache.isNotExists(CACHE_NAME)) {
			result = this.loadData();
		}
		
		// 注册监听
		noticeService.addListener(this);
		
		return result;
	}

	/**
	 * Deleting the whole hash first means codes removed from the source since the last load do not
	 * survive.
	 */
	public boolean reload() {
		cache.deleteCache(CACHE_NAME);
		return loadData();
	}

	/**
	 * 
	 * <p>
	 * 功能：加载数据
	 * </p>
	 *
	 */
	private boolean loadData() {
		try {
			// The search map is empty, so queryHylxs is called without any criteria.
			Map<String, Object> searchInfo = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> lstHylxMap = hylxService.queryHylxs(searchInfo);
			Map<String, String> hylxCache = new HashMap<String, String>();
			for (Map<String, Object> map : lstHylxMap) {
				// The key is built by string concatenation, so a record without HYLXDM is stored
				// under the text "null".
				hylxCache.put(""+map.get("HYLXDM"), JsonHelper.parseObject(map));
			}
			cache.saveCache(CACHE_NAME, hylxCache);
			return true;
		} catch (HylxException e) {
			LoggerUtil.error(this.getClass(), "缓存行业类型列表异常", e);
			return false;
		}
	}

	public String getKey() {
		return CACHE_NAME;
	}

	@Override
	public void deleteCache(Map<String, Object> t) {
		// The code is read through HylxUtils into a HylxVO instead of directly from the map, and
		// only that field of the hash is removed.
		HylxUtils hylxUtils = new HylxUtils();
		HylxVO hylxVO = hylxUtils.mapDept2HylxVO(t);
		cache.deleteCache(CACHE_NAME, ""+hylxVO.getHylxdm());
	}

	@Override
	public void saveCache(Map<String, Object> t) {
		// Writes one field, the record's HYLXDM, and replaces any earlier value stored for that
		// code.
		Map<String, String> data = new HashMap<String, String>();
		data.put(""+t.get("HYLXDM"), JsonHelper.parseObject(t));
		cache.saveCache(CACHE_NAME, data);
	}

	@Override
	public Map<String, Object> getCache(String field) {
		// The stored value is cast to String and parsed from JSON into a map.
		String data = (String) cache.getCache(CACHE_NAME, field);
		return JsonHelper.jsonString2Map(data);
	}

	public List<Map<String, Object>> getAll() {
		List<String> hylxs = cache.getAll(CACHE_NAME);
		// Parses every stored JSON value in turn; the result holds one map per cached code.
		List<Map<String, Object>> rsults = new ArrayList<Map<String, Object>>(hylxs.size());
		for (String hylx : hylxs) {
			rsults.add(JsonHelper.jsonString2Map(hylx));
		}
		return rsults;
	}

}
