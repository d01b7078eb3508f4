/*
 * Serves industry-type records from two sources. Most reads filter HylxCache in memory, while
 * HylxDAO handles pattern searches, an empty cache, paged child lists, the deletability count and
 * all writes. Each write is followed by a notice through the hylxNoticeServiceImpl bean.
 * getTreeData builds tree nodes from JSON strings in ICache and appends a synthetic root. Every
 * IHylxService method logs a failure and rethrows it wrapped with its cause.
 */
package com.fenrito.platform.common.component.industrytype.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.industrytype.cache.HylxCache;
import com.fenrito.platform.common.component.industrytype.dao.HylxDAO;
import com.fenrito.platform.common.component.industrytype.exception.HylxException;
import com.fenrito.platform.common.component.industrytype.model.HylxVO;
import com.fenrito.platform.common.component.industrytype.service.IHylxService;
import com.fenrito.platform.common.component.industrytype.util.HylxUtils;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.system.config.exception.ConfigException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("hylxService")
public class HylxServiceImpl extends BaseService implements IHylxService,ITree<HylxVO> {

    /**
     * Database access for pattern searches, writes, paged child lists and the blocking count.
     */
    @Autowired
    private HylxDAO hylxSourceDao;
    /**
     * Read only by getTreeData, under the CACHE_HYLX key.
     */
    @Autowired
    private ICache cache;
    /**
     * Map-form records that most lookups filter in memory.
     */
    @Autowired
    private HylxCache hylxCache;
    /**
     * Receives NOTICE_ADD, NOTICE_UPDATE or NOTICE_DELETE after the matching DAO call returns.
     */
    @Resource(name="hylxNoticeServiceImpl")
    private INoticeService<Map<String, Object>> noticeService;

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryHylxs(Map<String, Object> searchInfo)  throws HylxException {
		try {
			// A search term or a DMXZList entry sends the query to the database; every other
			// request is served from the cache.
			if (!StringUtils.isEmpty(searchInfo.get("HYLXDMORHYLX")) || (searchInfo.get("DMXZList") != null)) {
				// fillLike gets the map and key and its result is unused, so any change it makes
				// lands in searchInfo before the DAO reads it.
				SQLUtils.fillLike(searchInfo, "HYLXDMORHYLX");
				return hylxSourceDao.queryHylxs(searchInfo);
			} else {
				//其余情况从缓存中按条件过滤，缓存为空时再查数据库
				List<Map<String, Object>> results = hylxCache.getAll();
				// Filters run in fixed order, each narrowing the last by exact equality; e.g.
				// {HYJB:"2", HYLX:"X"} keeps only cached records with both values. An empty
				// filtered result is returned without a database query.
				if (CollectionUtils.isNotEmpty(results)) {
					if (StringUtils.isNotEmpty(MapUtils.getString(searchInfo, "HYJB"))) {
						results = this.filterData(results, "HYJB",
								MapUtils.getString(searchInfo, "HYJB"));
					}
					if (StringUtils.isNotEmpty(MapUtils.getString(searchInfo, "HYDMXZ"))) {
						results = this.filterData(results, "HYDMXZ",
								MapUtils.getString(searchInfo, "HYDMXZ"));
					}
					if (StringUtils.isNotEmpty(MapUtils.getString(searchInfo, "HYLXDM"))) {
						results = this.filterData(results, "HYLXDM",
								MapUtils.getString(searchInfo, "HYLXDM"));
					}
					if (StringUtils.isNotEmpty(MapUtils.getString(searchInfo, "HYLX"))) {
						results = this.filterData(results, "HYLX",
								MapUtils.getString(searchInfo, "HYLX"));
					}
					return results;
				} else {
					// Only an empty cache reaches the database here, with searchInfo unchanged.
					return hylxSourceDao.queryHylxs(searchInfo);
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询污染源行业类型出错", e);
			throw new HylxException("查询污染源行业类型出错",e);
		}
	}
	
	@Override
	public List<HylxVO> getTreeData(Map<String, Object> params) throws Exception {
		List<HylxVO> result = new ArrayList<HylxVO>();
		// Each entry is a JSON string, turned into a map and then into a tree node by HylxUtils.
		List<String> data = this.cache.getAll("CACHE_HYLX");
		HylxUtils hylxUtil = new HylxUtils();
		for (String str : data) {
			result.add(hylxUtil.mapDept2HylxVO(
					JsonHelper.jsonString2Map(str)));
		}

		// Synthetic root appended after all cached nodes: id ROOT, parent "0", HYDMXZ and HYJB
		// "0", shown expanded.
		HylxVO systemMap = new HylxVO();
		systemMap.setId("ROOT");
		systemMap.setpId("0");
		systemMap.setName("行业类型");
		systemMap.setHydmxz("0");
		systemMap.setHyjb("0");
		systemMap.setOpen(true);
		result.add(systemMap);
		return result;
	}
	

	
	/**
	 * Builds a new list of entries whose value under key equals value exactly, in source order;
	 * datas is left unchanged.
	 */
	public List<Map<String, Object>> filterData(List<Map<String, Object>> datas, String key ,String value) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Iterator<Map<String, Object>> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> data = iterator.next();
			if(MapUtils.getString(data, key).equals(value)){
				results.add(data);
			}
		}
		return results;
	}


	/**
	 * Substring search over the whole cache: for key HYLX an entry matches on its name or its
	 * code, otherwise only on the given field; e.g. value "01" matches code "0110".
	 */
	public List<Map<String, Object>> filterLikeData(String key, String value) {
		List<Map<String, Object>> results = hylxCache.getAll();
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		HylxUtils hylxUtil = new HylxUtils();
		Iterator<Map<String, Object>> iterator = results.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> data = iterator.next();
			if ("HYLX".equals(key)) {
				if (MapUtils.getString(data, "HYLX").indexOf(value) > -1 || MapUtils.getString(data, "HYLXDM").indexOf(value) > -1) {
					datas.add(data);
				}
			} else {
				if (MapUtils.getString(data, key).indexOf(value) > -1) {
					datas.add(data);
				}
			}
		}
		/**获取父节点**/
		hylxUtil.getParentHylx(results,datas);
		// getParentHylx receives both the full cache and the match list, so datas is returned as
		// that call leaves it.
		return datas;
	}
	
	@Override
	public List<Map<String, Object>> getHylxByName(Map<String, Object> param) throws HylxException {
		 try {
			 return this.filterLikeData("HYLX", MapUtils.getString(param, "name"));
		} catch (Exception ex) {
            LoggerUtil.error(getClass(), "通过行业类型名称查询部门失败 : " + param, ex);
            throw new DeptException("通过行业类型名称查询部门失败 : " + param, ex);
        }
	}
	
	@Override
	public int addHylx(Map<String, Object> model) throws HylxException {
		int count = 0;
		try {
			// createBaseInfo runs before the insert, so whatever it sets on model is both written
			// and carried in the notice.
			createBaseInfo(model);
			count = hylxSourceDao.addHylx(model);
			// The notice follows a returned DAO call; if the notice fails, the caller still gets
			// HylxException.
			noticeService.notice("NOTICE_ADD", model);
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "添加行业类型异常：" + model, ex);
			throw new HylxException("添加行业类型异常：" + model, ex);
		}
	}
	
	@Override
	public int updateHylx(Map<String, Object> model) throws HylxException {
		int count = 0;
		try {
			createBaseInfo(model);
			count = hylxSourceDao.updateHylx(model);
			noticeService.notice("NOTICE_UPDATE", model);
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "修改行业类型异常：" + model, ex);
			throw new HylxException("修改行业类型异常：" + model, ex);
		}
	}

	@Override
	public int delHylx(Map<String, Object> model) throws HylxException {
		int count = 0;
		try {
			// The delete runs first; each NOTICE_DELETE payload is the cached entry for that code,
			// not model.
			count = hylxSourceDao.delHylx(model);
			@SuppressWarnings("unchecked")
			List<String> HYLXDMList = JSONObject.fromObject(model).getJSONArray("HYLXDMList");
			for (String s : HYLXDMList) {
				noticeService.notice("NOTICE_DELETE", hylxCache.getCache(s));
			}
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "修改行业类型异常：" + model, ex);
			throw new HylxException("修改行业类型异常：" + model, ex);
		}
	}
	
	@Override
	public int isCanSetInvalid(String hylxdm) throws HylxException {
		try {
			return hylxSourceDao.isCanSetInvalid(hylxdm);
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "获取行业类型子数据失败 : " + hylxdm, ex);
			throw new DeptException("获取行业类型子数据失败 : " + hylxdm, ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public PageInfo<Map<String, Object>> getChildListByFdm(Map<String, Object> param, Integer pageNum, Integer pageSize) throws HylxException {
		try {
			 SQLUtils.fillLike(param, "name");
			 // startPage is called right before the DAO query whose list PlatformPageInfo wraps.
			 DataHelper.startPage(pageNum, pageSize);
	         List<Map<String, Object>> lstConfigs = this.hylxSourceDao.getChildListByFdm(param);
	         return new PlatformPageInfo<Map<String, Object>>(lstConfigs);
		} catch (Exception ex) {
			String msg = "查询行业类型列表异常：" + param.get("HYDMXZ");
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public Map<String, Object> getHylxByDm(String hylxdm) throws HylxException {
		try {
			List<Map<String, Object>> results = hylxCache.getAll();
			// Cache only: the first exact HYLXDM match wins, and an unknown code yields an empty
			// map.
			results = this.filterData(results, "HYLXDM",hylxdm);
			if (CollectionUtils.isNotEmpty(results)) {
				return results.get(0);
			}else {
				return new HashMap<String, Object>();
			}
		} catch (Exception ex) {
			String msg = "查询行业类型详情异常：" + hylxdm;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> isCanDel(Map<String, Object> param) throws HylxException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			// Codes are checked in order, stopping at the first count above zero; e.g. [A, B] with
			// counts 0 and 3 returns B's cached record.
			List<String> hylxdmList = JSONObject.fromObject(param).getJSONArray("HYLXDMList");
			if (CollectionUtils.isNotEmpty(hylxdmList)) {
				for (String hylxdm : hylxdmList) {
					int state = hylxSourceDao.isCanSetInvalid(hylxdm);
					if(state > 0){
						result = this.getHylxByDm(hylxdm);
						break;
					}
				}
			}
			return result;
		} catch (Exception ex) {
			String msg = "查询行业类型详情异常：" + param;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

}
