/*
 * Manages data permissions: permission categories (rows keyed by QXID, with CLASS_NAME and a
 * remark BZ) and object permissions that link an organization code ZZDH to an object DXXH under
 * their own id DXQXID. Most public methods stamp times, ids or LIKE patterns into the caller's map
 * and pass that same map to DataPermissionDAO. Most then turn any failure into a logged
 * DataPermissionException. Paged queries call DataHelper.startPage just before their one DAO query
 * and wrap the result in PlatformPageInfo. initDeptPermission makes sure a "default" category
 * exists and then grants it to every department that lacks it.
 */
package com.fenrito.platform.system.permission.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.permission.dao.DataPermissionDAO;
import com.fenrito.platform.system.permission.exception.DataPermissionException;
import com.fenrito.platform.system.permission.service.IDataPermissionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataPermissionServiceImpl extends BaseService implements IDataPermissionService {

	@Autowired
	private DataPermissionDAO dataPermissionDao;

	@Override
	public int savePermission(Map<String, Object> dataMap) throws DataPermissionException {
		try {
			int count = 0;
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> addDataList = (List<Map<String, Object>>) dataMap.get("addDataList");
			if (CollectionUtils.isNotEmpty(addDataList)) {
				for (Map<String, Object> map : addDataList) {
					map.put("QXID", Toolkit.getID());
					String remark = MapUtils.getString(map, "BZ");
					// When StringUtils.isEmpty reports the remark empty, BZ is set to an empty
					// string so every row in the batch carries the key.
					if (StringUtils.isEmpty(remark)) {
						map.put("BZ", "");
					}
				}
				// CJSJ goes on the outer map, not on each row, because batchInsert is handed
				// dataMap itself with the key "addDataList", so all inserted rows share one
				// creation time.
				dataMap.put("CJSJ", new Date());
				count += Toolkit.batchInsert(dataMap, "addDataList",
						(Map<String, Object> map) -> dataPermissionDao.addPermissionBatch(map));
			}

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> editDataList = (List<Map<String, Object>>) dataMap.get("editDataList");
			if (CollectionUtils.isNotEmpty(editDataList)) {
				for (Map<String, Object> map : editDataList) {
					// Edits get their own modification time and are written one DAO call at a
					// time, not as a batch.
					map.put("XGSJ", new Date());
					count += dataPermissionDao.updatePermission(map);
				}
			}
			return count;
		} catch (Exception ex) {
			String message = "保存数据权限异常：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public int addPermission(Map<String, Object> dataMap) throws DataPermissionException {
		try {
			// Both times are set here, so any CJSJ the caller put in, as initDeptPermission does,
			// is replaced.
			dataMap.put("CJSJ", new Date());
			dataMap.put("XGSJ", new Date());
			return dataPermissionDao.addPermission(dataMap);
		} catch (Exception ex) {
			String message = "添加数据权限异常：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public int updatePermission(Map<String, Object> dataMap) throws DataPermissionException {
		try {
			dataMap.put("XGSJ", new Date());
			return dataPermissionDao.updatePermission(dataMap);
		} catch (Exception ex) {
			String message = "更新数据权限：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findObjectList(Map<String, Object> dataMap, int pageNum, int pageSize)
			throws DataPermissionException {
		try {
			// Paging is set up right before the single query it should bound, and only fillLike
			// runs in between.
			DataHelper.startPage(pageNum, pageSize);
			// fillLike rewrites DXMC inside the caller's map for a LIKE match, so the caller sees
			// the changed value afterwards.
			SQLUtils.fillLike(dataMap, "DXMC");
			List<Map<String, Object>> list = dataPermissionDao.findObjectList(dataMap);
			return new PlatformPageInfo<Map<String, Object>>(list);
		} catch (Exception ex) {
			String message = "根据对象类型查询对应的对象集合异常：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public int delObjectPermissionBatch(Map<String, Object> dataMap) throws DataPermissionException {
		try {
			return dataPermissionDao.delObjectPermissionBatch(dataMap);
		} catch (Exception ex) {
			String message = "删除数据权限异常：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public int deletePermission(Map<String, Object> dataMap) throws DataPermissionException {
		try {
			// 先删除用户数据权限，然后删除数据权限类型
			dataPermissionDao.deletePermissionByQXID(dataMap);
			return dataPermissionDao.deletePermission(dataMap);
		} catch (Exception ex) {
			String message = "删除数据权限异常：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public Map<String, Object> getPermission(String permissionId) throws DataPermissionException {
		try {
			return dataPermissionDao.getPermission(permissionId);
		} catch (Exception ex) {
			// Unlike the other handlers, this message leaves out the requested id.
			LoggerUtil.error(getClass(), "根据权限ID查询权限信息异常", ex);
			throw new DataPermissionException("根据权限ID查询权限信息异常", ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findpermission(Map<String, Object> roleMap, int pageNum, int pageSize)
			throws DataPermissionException {
		try {
			DataHelper.startPage(pageNum, pageSize);
			SQLUtils.fillLike(roleMap, "CLASS_NAME");
			List<Map<String, Object>> roleMapList = dataPermissionDao.findpermission(roleMap);
			return new PlatformPageInfo<Map<String, Object>>(roleMapList);
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "获取数据权限数据异常", ex);
			throw new DataPermissionException("获取数据权限数据异常", ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findAllDept(Map<String, Object> userRoleMap, int pageNum, int pageSize)
			throws DataPermissionException {
		try {
			DataHelper.startPage(pageNum, pageSize);
			SQLUtils.fillLike(userRoleMap, "ZZJC");
			List<Map<String, Object>> deptMapList = dataPermissionDao.findAllDept(userRoleMap);
			return new PlatformPageInfo<Map<String, Object>>(deptMapList);
		} catch (Exception ex) {
			String message = "查询部门列表异常：" + userRoleMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findObjectPermission(Map<String, Object> userRoleMap, int pageNum,
			int pageSize) throws DataPermissionException {
		try {
			DataHelper.startPage(pageNum, pageSize);
			// DXLX is reduced to a string: null becomes "", and a value that StringUtils.isNumeric
			// rejects is also replaced by "", while a value such as "2" is kept.
			String dxlx = userRoleMap.get("DXLX") == null ? "" : userRoleMap.get("DXLX").toString();
			dxlx = (StringUtils.isNumeric(dxlx)) ? dxlx : "";
			userRoleMap.put("DXLX", dxlx);
			SQLUtils.fillLike(userRoleMap, "ZZJC");
			SQLUtils.fillLike(userRoleMap, "DXMC");
			List<Map<String, Object>> deptMapList = dataPermissionDao.findObjectPermission(userRoleMap);
			return new PlatformPageInfo<Map<String, Object>>(deptMapList);
		} catch (Exception ex) {
			String message = "根据权限id查询用户权限列表：" + userRoleMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	public List<Map<String, Object>> getObjectPermission(Map<String, Object> map) throws DataPermissionException {
		try {
			SQLUtils.fillLike(map, "ZZJC");
			SQLUtils.fillLike(map, "DXMC");
			return dataPermissionDao.findObjectPermission(map);
		} catch (Exception ex) {
			String message = "根据权限id查询权限列表：" + map;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public int addObjectPermission(Map<String, Object> dataMap) throws DataPermissionException {
		try {
			int count = 0;
			// This call also runs fillLike on ZZJC and DXMC in dataMap, so the map later passed to
			// batchInsert holds the rewritten values.
			List<Map<String, Object>> objectPermissionList = getObjectPermission(dataMap);
			List<String> addDepts = (List<String>) dataMap.get("addDepts");
			List<String> addObjects = (List<String>) dataMap.get("addObjects");
			List<Map<String, Object>> addList = new ArrayList<>();
			for (String deptCode : addDepts) {
				for (String objId : addObjects) {
					boolean isExist = false;
					Map<String, Object> para = new HashMap<>();
					for (Map<String, Object> objectPermission : objectPermissionList) {
						// A pair counts as existing only when both the organization code and the
						// object id equal an existing row's ZZDH and DXXH. Each pair scans the
						// whole existing list.
						if (deptCode.equals(objectPermission.get("ZZDH")) && objId.equals(objectPermission.get("DXXH"))) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						para.put("DXQXID", Toolkit.getID());
						para.put("ZZDH", deptCode);
						para.put("DXXH", objId);
						addList.add(para);
					}
				}
			}
			
			if (CollectionUtils.isNotEmpty(addList)) {
				// The new rows and one shared CJSJ are added to dataMap, which still holds the
				// caller's other keys, and batchInsert reads the rows under "addList".
				dataMap.put("addList", addList);
				dataMap.put("CJSJ", new Date());
				count = Toolkit.batchInsert(dataMap, "addList",
						(Map<String, Object> map) -> dataPermissionDao.addObjectPermission(map));
			}
			return count;
		} catch (Exception ex) {
			String message = "新增用户数据权限：" + dataMap;
			LoggerUtil.error(getClass(), message, ex);
			throw new DataPermissionException(message, ex);
		}
	}

	/**
	 * 供外部调用，初始化给所有部门赋上default数据权限
	 */
	@Override
	public int initDeptPermission() throws DataPermissionException {
		// The default category is created only when queryPermission("default") returns null, so
		// repeated calls do not add a second one.
		if (!isExistsDefaultPermission()) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("QXID", Toolkit.getID());
			dataMap.put("CLASS_NAME", "default");
			dataMap.put("BZ", "系统默认权限");
			dataMap.put("CJSJ", new Date());
			addPermission(dataMap);
		}
		
		// Each department found becomes one link row whose object id DXXH is taken from the
		// department's XH. On a second run none are found, so nothing is inserted.
		List<Map<String, Object>> lstDept = queryNoneDefaultDept();
		List<Map<String, Object>> lstDeptDefaultPermission = new LinkedList<Map<String, Object>>();
		for (Map<String, Object> dept : lstDept) {
			Map<String, Object> deptDefaultPermission = new HashMap<String, Object>();
			deptDefaultPermission.put("DXQXID", Toolkit.getID());
			deptDefaultPermission.put("ZZDH", MapUtils.getString(dept, "ZZDH"));
			deptDefaultPermission.put("DXXH", MapUtils.getString(dept, "XH"));
			
			lstDeptDefaultPermission.add(deptDefaultPermission);
		}
		
		int count = 0;
		if (CollectionUtils.isNotEmpty(lstDeptDefaultPermission)) {
			// The batch map carries CLASS_NAME "default" and DXLX "2" next to the rows, plus a
			// single creation time for all of them.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("addList", lstDeptDefaultPermission);
			dataMap.put("CLASS_NAME", "default");
			dataMap.put("DXLX", "2");
			dataMap.put("CJSJ", new Date());
			try {
				count = Toolkit.batchInsert(dataMap, "addList", (Map<String, Object> map) -> dataPermissionDao.addObjectPermission(map));
			} catch (Exception ex) {
				LoggerUtil.error(getClass(), "添加部门default权限异常：", ex);
				throw new DataPermissionException("添加部门default权限异常：", ex);
			}
		}
		
		// This is 0 when every department already had the default permission.
		return count;
	}
	
	/**
	 * Returns whatever the DAO returns for departments without a "default" link. A DAO failure is
	 * logged and rethrown as DataPermissionException.
	 */
	private List<Map<String, Object>> queryNoneDefaultDept() throws DataPermissionException {
		List<Map<String, Object>> result = null;
		try {
			result = dataPermissionDao.queryNoneDefaultDept("default");
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "查找出没有default权限的部门异常：", ex);
			throw new DataPermissionException("查找出没有default权限的部门异常：", ex);
		}
		
		return result;
	}
	
	/**
	 * The check is by class name only: any category row named "default" counts as present.
	 */
	private boolean isExistsDefaultPermission() throws DataPermissionException {
		Map<String, Object> permission = null;
		try {
			permission = dataPermissionDao.queryPermission("default");
			return permission != null;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "查询是否存在default权限的分类异常：", ex);
			throw new DataPermissionException("查询是否存在default权限的分类异常：", ex);
		}
	}
	
}
