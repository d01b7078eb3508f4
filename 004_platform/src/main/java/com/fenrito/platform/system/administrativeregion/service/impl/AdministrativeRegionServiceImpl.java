/*
 * Serves administrative-region records by combining a DAO, a cache of region objects keyed by
 * code, and a notice service. Read methods try the cache first and fall back to the DAO, saving
 * what they find back into the cache. Parent and child lookups chain through a cached region's fdm
 * and its children codes. Add, update and delete write through the DAO and then publish a notice
 * for each changed region. The class also builds a tree from cached regions, with a synthetic ROOT
 * node, and an Excel export that turns DAO rows into display labels.
 */
package com.fenrito.platform.system.administrativeregion.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.system.administrativeregion.cache.AdministrativeRegionCache;
import com.fenrito.platform.system.administrativeregion.dao.AdministrativeRegionDAO;
import com.fenrito.platform.system.administrativeregion.exception.AdministrativeRegionException;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;
import com.fenrito.platform.system.administrativeregion.service.IAdministrativeRegionService;
import com.fenrito.platform.system.administrativeregion.utils.AdminisDivisiontUtil;
import com.fenrito.platform.system.config.exception.ConfigException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdministrativeRegionServiceImpl implements
		IAdministrativeRegionService, ITree, IExcelService {

	@Autowired
	private AdministrativeRegionDAO administrativeRegionDAO;

	/**
	 * Bean chosen by name; it receives NOTICE_ADD, NOTICE_UPDATE and NOTICE_DELETE events after
	 * each DAO write.
	 */
	@Resource(name = "administrativeRegionNoticeServiceImpl")
	private INoticeService<AdministrativeRegionVO> noticeService;

	/**
	 * Shared region store, read by code through getCache, filled through saveCache, scanned whole
	 * through getAll and handed to AdminisDivisiontUtil for tree building.
	 */
	@Autowired
	private AdministrativeRegionCache cache;

	/**
	 * Cache-aside read: on a miss it queries the DAO with only xzqhdm set and caches the first
	 * match. If the DAO finds nothing, it returns null and caches nothing, so later calls for that
	 * code query the database again. Any exception, including one from the cache, is logged and
	 * wrapped.
	 */
	@Override
	public AdministrativeRegionVO getRegionFromCache(String xzqhdm)
			throws AdministrativeRegionException {
		try {
			AdministrativeRegionVO regionVO = cache.getCache(xzqhdm);
			if (regionVO == null) {
				// 如果缓存没有，则从数据库查询，再重新put到缓存中
				AdministrativeRegionVO param = new AdministrativeRegionVO();
				param.setXzqhdm(xzqhdm);
				List<AdministrativeRegionVO> regionList = findAdministrativeRegionVO(param);
				if (CollectionUtils.isNotEmpty(regionList)) {
					regionVO = regionList.get(0);
					cache.saveCache(regionVO);
				}
			}
			return regionVO;
		} catch (Exception e) {
			LoggerUtil
					.error(AdministrativeRegionServiceImpl.class,
							"通过行政区域代码从缓存中获取行政区域异常，参数xzqhdm ： {}",
							new Object[] { xzqhdm, e });
			throw new AdministrativeRegionException("通过行政区域代码从缓存中获取行政区域异常，参数xzqhdm ："
					+ xzqhdm, e);
		}
	}

	/**
	 * Resolves the region, then looks up its fdm as another code, so null comes back when either
	 * the region or its parent cannot be found. Both lookups may reach the database on a miss.
	 */
	@Override
	public AdministrativeRegionVO getParentRegionFromCache(String xzqhdm)
			throws AdministrativeRegionException {
		try {
			AdministrativeRegionVO regionVO = getRegionFromCache(xzqhdm);
			if (regionVO != null) {
				regionVO = getRegionFromCache(regionVO.getFdm());
			}
			return regionVO;
		} catch (Exception e) {
			LoggerUtil
					.error(AdministrativeRegionServiceImpl.class,
							"通过行政区域代码从缓存中获取直接上级行政区域异常，参数xzqhdm ： {}",
							new Object[] { xzqhdm, e });
			throw new AdministrativeRegionException(
					"通过行政区域代码从缓存中获取直接上级行政区域异常，参数xzqhdm ：" + xzqhdm, e);
		}
	}

	/**
	 * Returns null, not an empty list, when the region itself is unknown. Each child code is
	 * resolved on its own, so a child found in neither cache nor database shows up as a null
	 * element.
	 */
	@Override
	public List<AdministrativeRegionVO> getChildRegionFromCache(String xzqhdm)
			throws AdministrativeRegionException {
		try {
			List<AdministrativeRegionVO> childRegionList = null;
			AdministrativeRegionVO regionVO = getRegionFromCache(xzqhdm);
			if (regionVO != null) {
				childRegionList = new ArrayList<AdministrativeRegionVO>();
				for (String childXzqhdm : regionVO.getChildren()) {
					childRegionList.add(getRegionFromCache(childXzqhdm));
				}
			}
			return childRegionList;
		} catch (Exception e) {
			LoggerUtil
					.error(AdministrativeRegionServiceImpl.class,
							"通过行政区域代码从缓存中获取直接下级行政区域异常，参数xzqhdm ： {}",
							new Object[] { xzqhdm, e });
			throw new AdministrativeRegionException(
					"通过行政区域代码从缓存中获取直接下级行政区域异常，参数xzqhdm ：" + xzqhdm, e);
		}
	}

	/**
	 * Exact, case-sensitive name match over the cached regions only, with no database fallback, so
	 * regions not yet cached are not found. A null or blank name gives null rather than an empty
	 * list.
	 */
	@Override
	public List<AdministrativeRegionVO> getRegionByXzqhFromCache(String xzqh)
			throws AdministrativeRegionException {
		try {
			if (!StringUtils.hasText(xzqh)) {
				return null;
			}
			List<AdministrativeRegionVO> result = new ArrayList<AdministrativeRegionVO>();
			List<AdministrativeRegionVO> regionVOList = cache.getAll();
			for (AdministrativeRegionVO regionVO : regionVOList) {
				if (xzqh.equals(regionVO.getXzqh())) {
					result.add(regionVO);
				}
			}
			return result;
		} catch (Exception e) {
			LoggerUtil
					.error(AdministrativeRegionServiceImpl.class,
							"通过行政区域(名称)从缓存中绝对匹配获取行政区域异常，参数xzqh ： {}",
							new Object[] { xzqh, e });
			throw new AdministrativeRegionException(
					"通过行政区域(名称)从缓存中绝对匹配获取行政区域异常，参数xzqh ： " + xzqh, e);
		}
	}

	@Override
	public List<Map<String, Object>> getAdministrativeRegionByCondition(
			Map<String, Object> condition) throws AdministrativeRegionException {
		try {
			return this.administrativeRegionDAO
					.getAdministrativeRegionByCondition(condition);
		} catch (Exception ex) {
			String message = "根据条件查询行政区域异常：" + condition;
			LoggerUtil.error(this.getClass(), message, ex);
			throw new AdministrativeRegionException(message, ex);
		}
	}

	/**
	 * Picks a DAO query by how many names are given, with dedicated queries for one or two names.
	 * For three or more it slides a window of three consecutive names; for example, [A,B,C,D] runs
	 * (A,B,C) and then (B,C,D). Only the last window's result is kept, and it stops at the first
	 * window that matches nothing and returns that empty result. A null or empty list gives an
	 * empty list, and exceptions propagate unwrapped.
	 */
	@Override
	public List<Map<String, Object>> findXzqhdmByXzqh(List<String> xzqhList)
			throws Exception {
		List<Map<String, Object>> xzqhdmList = new ArrayList<Map<String, Object>>();
		if (CollectionUtils.isNotEmpty(xzqhList)) {
			switch (xzqhList.size()) {
			case 1:
				xzqhdmList = administrativeRegionDAO
						.findXzqhdmByOneXzqh(xzqhList.get(0));
				break;
			case 2:
				xzqhdmList = administrativeRegionDAO.findXzqhdmByTwoXzqh(
						xzqhList.get(0), xzqhList.get(1));
				break;
			default:
				// Number of three-name windows: 3 names give 1 window and 5 names give 3.
				int count = xzqhList.size() - 2;
				for (int i = 0; i < count; i++) {
					xzqhdmList = administrativeRegionDAO.findXzqhdmByThreeXzqh(
							xzqhList.get(i), xzqhList.get(i + 1),
							xzqhList.get(i + 2));
					if (CollectionUtils.isEmpty(xzqhdmList)) {
						break;
					}
				}
				break;
			}
		}
		return xzqhdmList;
	}

	@Override
	public List<AdministrativeRegionVO> findAdministrativeRegionVO(
			AdministrativeRegionVO regionVO)
			throws AdministrativeRegionException {
		try {
			return administrativeRegionDAO.findAdministrativeRegionVO(regionVO);
		} catch (Exception e) {
			LoggerUtil.error(AdministrativeRegionServiceImpl.class,
					"查询行政区划对象异常, 参数regionVO ： {}", new Object[] {
							regionVO, e });
			throw new AdministrativeRegionException("查询行政区划对象异常, 参数regionVO ："
					+ regionVO, e);
		}
	}

	@Override
	public List<AdministrativeRegionVO> findAll()
			throws AdministrativeRegionException {
		try {
			return administrativeRegionDAO.findAll();
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取所有行政区划异常", ex);
			throw new DeptException("获取所有行政区划异常", ex);
		}
	}

	/**
	 * The caller's map goes through SQLUtils.fillLike for the name key before the query, so the
	 * same map object is what the DAO sees. The rows are then passed with the cache to getFxzhq,
	 * whose result replaces the DAO list.
	 */
	@Override
	public List<Map<String, Object>> getAdministDivisionByName(
			Map<String, Object> param) throws AdministrativeRegionException {
		try {
			SQLUtils.fillLike(param, "name");
			List<Map<String, Object>> list = administrativeRegionDAO
					.getAdministDivisionByName(param);
			list = new AdminisDivisiontUtil().getFxzhq(cache, list);
			return list;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "通过行政区划名称查询部门失败 : " + param, ex);
			throw new DeptException("通过行政区划名称查询部门失败 : " + param, ex);
		}
	}

	/**
	 * The notice is sent inside the same try after the insert call returns, so a failing
	 * conversion or notice still raises the wrapped exception. The model map is converted to a
	 * region VO for the notice.
	 */
	@Override
	public int addAdministDivision(Map<String, Object> model)
			throws AdministrativeRegionException {
		int count = 0;
		try {
			count = administrativeRegionDAO.addAdministDivision(model);
			noticeService.notice("NOTICE_ADD",
					new AdminisDivisiontUtil().mapAdm2AdminisDivisionVO(model));
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "添加行政区划异常：" + model, ex);
			throw new AdministrativeRegionException("添加行政区划异常：" + model, ex);
		}
		return count;
	}

	/**
	 * Same order as the add: DAO update first, then a NOTICE_UPDATE carrying the model converted
	 * to a VO.
	 */
	@Override
	public int updateAdministDivision(Map<String, Object> model)
			throws AdministrativeRegionException {
		int count = 0;
		try {
			count = administrativeRegionDAO.updateAdministDivision(model);
			noticeService.notice("NOTICE_UPDATE",
					new AdminisDivisiontUtil().mapAdm2AdminisDivisionVO(model));
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "修改行政区划异常：" + model, ex);
			throw new AdministrativeRegionException("修改行政区划异常：" + model, ex);
		}
		return count;
	}

	/**
	 * The model must carry an XZQHDMList array, read through JSON-lib after the delete. Each
	 * notice carries whatever the cache holds for that code, which is null for codes not cached.
	 */
	@Override
	public int delAdministDivision(Map<String, Object> model)
			throws AdministrativeRegionException {
		int count = 0;
		try {
			count = administrativeRegionDAO.delAdministDivision(model);
			List<String> XZQHDMList = JSONObject.fromObject(model)
					.getJSONArray("XZQHDMList");
			for (String s : XZQHDMList) {
				noticeService.notice("NOTICE_DELETE",
						cache.getCache(s));
			}
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "修改行政区划异常：" + model, ex);
			throw new AdministrativeRegionException("修改行政区划异常：" + model, ex);
		}
		return count;
	}

	/**
	 * The MANAGE and getTrunkData flags choose between trunk-only and full tree data, both built
	 * from the cache. Nodes are sorted numerically by code, so "110000" precedes "320000". When
	 * the first sorted node has an fdm, it is not a top-level region, so every node at its xzjb
	 * level is re-parented to ROOT. The synthetic ROOT node is appended last, with pId "0" and
	 * shown open.
	 */
	@Override
	public List getTreeData(Map params) throws Exception {
		try {
			boolean isManage = MapUtils.getBoolean(params, "MANAGE");
			boolean getTrunkData = MapUtils.getBoolean(params, "getTrunkData");
			List<AdministrativeRegionVO> treeData = null;
			AdminisDivisiontUtil adminisDivisiontUtil = new AdminisDivisiontUtil();
			if (getTrunkData) {
				// 取主干数据
				treeData = adminisDivisiontUtil.getTrunkData(cache, isManage);
			} else {
				// 取完整树数据
				treeData = adminisDivisiontUtil.getTreeData(cache, isManage);
			}
			if (CollectionUtils.isNotEmpty(treeData)) {
				// treeData按xzqhdm排序
				Collections.sort(treeData,
						new Comparator<AdministrativeRegionVO>() {
							@Override
							public int compare(AdministrativeRegionVO adm1,
									AdministrativeRegionVO adm2) {
								// Codes must parse as int; a non-numeric code throws
								// NumberFormatException, which the outer catch wraps.
								return Integer.parseInt(adm1.getXzqhdm())
										- Integer.parseInt(adm2.getXzqhdm());
							}
						});
				// 第一个节点的FDM不为空时，将其同层级节点挂到虚拟树根节点下
				if (StringUtils.isNotEmpty(treeData.get(0).getFdm())) {
					String xzjb = treeData.get(0).getXzjb();
					// 将该层级的pid改为ROOT
					for (AdministrativeRegionVO vo : treeData) {
						if (xzjb.equals(vo.getXzjb())) {
							vo.setpId("ROOT");
						}
					}
				}
			}
			// 添加一个虚拟的树组件根节点
			AdministrativeRegionVO systemMap = new AdministrativeRegionVO();
			systemMap.setId("ROOT");
			systemMap.setpId("0");
			systemMap.setName("行政区划");
			// 没有数据或第一个节点的FDM为空时，根节点的FDM置为"0"
			if (CollectionUtils.isNotEmpty(treeData)
					&& StringUtils.isNotEmpty(treeData.get(0).getFdm())) {
				// ROOT's fdm takes the first node's code when that node has a parent; otherwise,
				// including when there is no data, it is "0".
				systemMap.setFdm(treeData.get(0).getXzqhdm());
			} else {
				systemMap.setFdm("0");
			}
			systemMap.setXzqhdm("0");
			systemMap.setOpen(true);
			treeData.add(systemMap);
			return treeData;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取行政区划树组件数据 从缓存中读取失败 : "
					+ params, ex);
			throw new DeptException("获取行政区划树组件数据 从缓存中读取失败 : " + params, ex);
		}
	}

	/**
	 * Returns the DAO count; isCanDel treats any value above zero as blocking.
	 */
	@Override
	public int isCanSetInvalid(String xzqhdm)
			throws AdministrativeRegionException {
		try {
			return administrativeRegionDAO.isCanSetInvalid(xzqhdm);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取行政区划子数据失败 : " + xzqhdm, ex);
			throw new DeptException("获取行政区划子数据失败 : " + xzqhdm, ex);
		}
	}

	/**
	 * Paging is set up before the filtered query. When neither FDM nor name is given and that
	 * query returns nothing, it falls back to paging the full export list instead. The name key in
	 * the caller's map is passed through fillLike first.
	 */
	@Override
	public PageInfo<Map<String, Object>> getChildListByFmd(
			Map<String, Object> param, Integer pageNum, Integer pageSize)
			throws AdministrativeRegionException {
		try {
			SQLUtils.fillLike(param, "name");
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstConfigs = administrativeRegionDAO
					.getChildListByFmd(param);
			// 默认非条件查询
			if (StringUtils.isEmpty(MapUtils.getString(param, "FDM"))
					&& StringUtils.isEmpty(MapUtils.getString(param, "name"))
					&& CollectionUtils.isEmpty(lstConfigs)) {
				// Paging is set up again immediately before the fallback query, the same way as
				// for the first one.
				DataHelper.startPage(pageNum, pageSize);
				lstConfigs = administrativeRegionDAO.findAllForExcel();
			}
			return new PlatformPageInfo<Map<String, Object>>(lstConfigs);
		} catch (Exception ex) {
			String msg = "查询行政区划列表异常：" + param.get("FDM");
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public Map<String, Object> getAdministDivisionByDm(String xzqhbm)
			throws AdministrativeRegionException {
		try {
			return administrativeRegionDAO.getAdministDivisionByDm(xzqhbm);
		} catch (Exception ex) {
			String msg = "查询行政区划详情异常：" + xzqhbm;
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	/**
	 * Checks the codes in XZQHDMList in order and stops at the first one whose DAO count is above
	 * zero, returning that region's detail row. For example, [A,B] with counts 0 and 2 returns B's
	 * row. An empty map means the list was empty or no code was blocked.
	 */
	@Override
	public Map<String, Object> isCanDel(Map<String, Object> param)
			throws AdministrativeRegionException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			List<String> XZQHDMList = JSONObject.fromObject(param)
					.getJSONArray("XZQHDMList");
			if (CollectionUtils.isNotEmpty(XZQHDMList)) {
				for (String XZQHDM : XZQHDMList) {
					int state = administrativeRegionDAO.isCanSetInvalid(XZQHDM);
					if (state > 0) {
						result = administrativeRegionDAO
								.getAdministDivisionByDm(XZQHDM);
						break;
					}
				}
			}
			return result;
		} catch (Exception ex) {
			String msg = "查询行政区划详情异常：" + param;
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	/**
	 * Converts SFYX and XZJB codes in each exported row into labels in place; params is not used
	 * for the query. SFYX "1" becomes 是, and anything else, including a missing value, becomes 否.
	 */
	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> params)
			throws Exception {
		try {
			List<Map<String, Object>> list = administrativeRegionDAO
					.findAllForExcel();

			if (CollectionUtils.isNotEmpty(list)) {
				for (Map<String, Object> map : list) {
					if ("1".equals(MapUtils.getString(map, "SFYX"))) {
						map.put("SFYX", "是");
					} else {
						map.put("SFYX", "否");
					}
					// Rows with an empty or missing XZJB keep it as is. Values 1 to 4 map to level
					// names, and any other number becomes blank.
					if (StringUtils.isNotEmpty(MapUtils.getString(map, "XZJB"))) {
						switch (MapUtils.getInt(map, "XZJB")) {
						case 1:
							map.put("XZJB", "省级");
							break;
						case 2:
							map.put("XZJB", "地市级");
							break;
						case 3:
							map.put("XZJB", "区县级");
							break;
						case 4:
							map.put("XZJB", "镇/街道级");
							break;
						default:
							map.put("XZJB", "");
							break;
						}
					}
				}
			}
			return list;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "通过行政区划名称查询部门失败 : " + params, ex);
			throw new DeptException("通过行政区划名称查询部门失败 : " + params, ex);
		}

	}

}
