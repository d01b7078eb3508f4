/*
 * Keeps mbbh-to-sjjxh mappings in the database and in MappingCache. addMapping4Public reads the
 * MBID and comma-separated SJJXHS request parameters and drops repeats and pairs already stored.
 * It then inserts the rest through MappingDAO in one batch and merges each into the cache.
 * queryALL4Cache reads every row and groups the rows into one MappingVO per mbbh, which
 * MappingCache.init uses to rebuild. deleteData and the two-argument updateMappingCache change no
 * rows themselves; they only rebuild the cache from the database.
 */
package com.fenrito.platform.wordreport.mapping.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.platform.wordreport.common.bean.BaseService;
import com.fenrito.platform.wordreport.common.utils.IDGenerator;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.mapping.cache.MappingCache;
import com.fenrito.platform.wordreport.mapping.dao.MappingDAO;
import com.fenrito.platform.wordreport.mapping.exception.MappingException;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;
import com.fenrito.platform.wordreport.mapping.service.IMappingService;
import com.fenrito.platform.wordreport.templete.exception.ReportTempleteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class MappingServiceImpl extends BaseService implements IMappingService {

	private final ConnectionDB db = new ConnectionDB(null);
	private MappingDAO mappingDAO = new MappingDAO(db);
	/**
	 * Shares the singleton store with every other MappingCache instance.
	 */
	private MappingCache mappingCache = new MappingCache();

	@Override
	public void addMappingCache(MappingVO mappingVO) throws MappingException {
		try {
			// Merges into an existing cached VO for the same mbbh rather than replacing it, and
			// only the incoming VO's first sjjxh is added.
			MappingVO oldVO = mappingCache.getCache(mappingVO.getMbbh());
			if (null != oldVO) {
				oldVO.addMapping(mappingVO.getSjjxhList().get(0));// 更新映射关系
				mappingCache.updateCache(oldVO);
			} else {
				mappingCache.saveCache(mappingVO);// 新增缓存
			}
		} catch (Exception e) {
			SysLog.error(getClass(), "映射关系新增异常", e);
			// Any failure is logged and rethrown as MappingException.
			throw new MappingException("映射关系新增异常", e);
		}
	}

	@Override
	public void updateMappingCache(String mbbh, String oldxh, String newxh) {
		// Does nothing when mbbh is not cached.
		MappingVO oldVO = mappingCache.getCache(mbbh);
		if (null != oldVO) {
			List<String> sjjbsList = oldVO.getSjjxhList();
			// indexOf gives -1 when oldxh is absent, and set(-1, ...) throws, so oldxh must
			// already be mapped to this mbbh.
			sjjbsList.set(sjjbsList.indexOf(oldxh), newxh);
			oldVO.setSjjxhList(sjjbsList);
			mappingCache.updateCache(oldVO);
		}
	}

	@Override
	public void updateMappingCache(String oldxh, String newxh) {
		// Rebuilds the whole cache rather than patching the entry for oldxh.
		mappingCache.reload();// 重新加载缓存
	}

	@Override
	public List<MappingVO> queryALL4Cache() {
		return mapper2VO(mappingDAO.queryData());
	}

	/**
	 * Groups rows by MBBH in order of first appearance, e.g. rows (T1,A), (T2,B), (T1,C) become
	 * [T1:[A,C], T2:[B]]; each row is matched by a linear search over the groups built so far.
	 */
	private List<MappingVO> mapper2VO(List<Map<String, Object>> result) {
		List<MappingVO> vlist = new ArrayList<MappingVO>();
		MappingVO mappingVO = null;
		for (Map<String, Object> m : result) {
			if (vlist.size() == 0) {
				mappingVO = new MappingVO();
				mappingVO.setMbbh(MapUtils.getString(m, "MBBH"));
				mappingVO.addMapping(MapUtils.getString(m, "SJJXH"));
				vlist.add(mappingVO);
			} else {
				boolean isFind = false;
				for (int i = 0; i < vlist.size(); i++) {
					if (MapUtils.getString(m, "MBBH").equals(vlist.get(i).getMbbh())) {
						vlist.get(i).addMapping(MapUtils.getString(m, "SJJXH"));
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					mappingVO = new MappingVO();
					mappingVO.setMbbh(MapUtils.getString(m, "MBBH"));
					mappingVO.addMapping(MapUtils.getString(m, "SJJXH"));
					vlist.add(mappingVO);
				}
			}
		}
		return vlist;
	}

	@Override
	public Map<String, Object> deleteData(Map<String, Object> delMap) {
		Map<String, Object> resMsg = new HashMap<String, Object>();
		// Preset to success; the catch switches it to fail before rethrowing as
		// ReportTempleteException.
		resMsg.put("result", "success");
		try {
			mappingCache.init();// 重新加载缓存
		} catch (Exception e) {
			resMsg.put("result", "fail");
			SysLog.error(getClass(), "映射关系删除失败！", e);
			throw new ReportTempleteException("映射关系删除失败！", e);
		}
		return resMsg;
	}

	@Override
	public Map<String, String> addMapping4Public(HttpServletRequest request) {
		Map<String, String> resMsg = new HashMap<String, String>();
		// Both MBID and SJJXHS must have text; otherwise the fail map is returned without touching
		// the database.
		if (StringUtils.isBlank(request.getParameter("MBID")) || StringUtils.isBlank(request.getParameter("SJJXHS"))) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "保存失败,请检查数据！");
		} else {
			String[] sjjbss = request.getParameter("SJJXHS").split(",");
			String mbid = request.getParameter("MBID");
			try {
				List<MappingVO> mappingVOList = new ArrayList<MappingVO>();
				Set<String> seenSjjbs = new HashSet<String>();
				for (String sjjbs : sjjbss) {
					// add returns false for a repeat within this request, so "A,B,A" keeps A once
					// and skips its database check; isExistMapping then drops pairs already
					// stored.
					if (seenSjjbs.add(sjjbs) && !isExistMapping(mbid, sjjbs)) {
						MappingVO mappingVO = new MappingVO();
						mappingVO.setMbbh(request.getParameter("MBID"));
						mappingVO.addMapping(sjjbs);
						// Each new row gets its own id from IDGenerator.
						String sjjXH = IDGenerator.getID();
						mappingVO.setId(sjjXH);
						mappingVOList.add(mappingVO);
					}
				}
				// The database insert runs before the cache updates, so cache entries are added
				// only after the batch call returns; an empty list still reaches the DAO.
				mappingDAO.addMapping(mappingVOList);
				for (MappingVO mappingVO : mappingVOList) {
					// Goes through addMappingCache, so a cached mbbh gains the new sjjxh instead
					// of being replaced.
					addMappingCache(mappingVO);
				}
				resMsg.put("result", "success");
				resMsg.put("msg", "保存成功！");
			} catch (Exception e) {
				resMsg.put("result", "fail");
				resMsg.put("msg", "保存失败,请检查数据！");
				SysLog.error(getClass(), "数据集保存失败！", e);
				throw new MappingException("数据集保存失败", e);
			}
		}

		return resMsg;
	}

	/**
	 * Runs one query per sjjxh checked, filtered by both MBBH and SJJXH.
	 */
	private boolean isExistMapping(String mbid, String sjjbs) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("MBBH", mbid);
		param.put("SJJXH", sjjbs);
		if (mappingDAO.getMapping(param).isEmpty())
			return false;
		return true;
	}

}
