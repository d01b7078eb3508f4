/*
 * Manages department records: reads come from DeptCache and fall back to DeptDAO, and writes go
 * through DeptDAO. Each add, update or batch add also writes a data-change record, sends a notice
 * through DeptNoticeServiceImpl and writes a business operation log. That log is written in a
 * finally block, so it is written whether the write succeeds ("1") or fails ("0"). Deleting only
 * marks a department invalid, by passing SFYX "0" to updateDept. isDelete and isCanSetInvalid
 * check whether a department still has child departments or users before it is removed or made
 * invalid.
 */
package com.fenrito.platform.rms.dept.service.impl;

import com.fenrito.component.log.bizlog.BizLog;
import com.fenrito.component.log.bizlog.model.BizOperationLogVO;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datarecord.model.OperationType;
import com.fenrito.platform.common.component.datarecord.service.IDataRecordService;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.dao.DeptDAO;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.rms.dept.utils.DeptUtil;
import com.fenrito.platform.rms.user.service.IUserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "DeptServiceImpl". It serves the department service interface,
 * supplies tree nodes through getTreeData and supplies export rows through getExcelData.
 */
@Service("DeptServiceImpl")
public class DeptServiceImpl extends BaseService implements IDeptService, ITree<DepartmentVO>, IExcelService {

	/** 模块标识 */
	private final static String MODULE_NAME = "powerdata.platform.dept";
	
	/** 数据表名 */
	private final static String TABLE_NAME = "T_ADMIN_RMS_ZZJG";
	
	@Autowired
	private DeptCache cache;
	
	@Autowired
	private DeptDAO deptDao;
	
	@Autowired
	private IUserService userService;
	
	/**
	 * Injected by bean name, so it is bound to the DeptNoticeServiceImpl bean and not chosen by
	 * type.
	 */
	@Resource(name="DeptNoticeServiceImpl")
	private DeptNoticeServiceImpl noticeService;
	
	@Autowired
	private IDataRecordService dataRecordService;
	 
	
	@Override
	public List<Map<String, Object>> getAllDept() throws DeptException {
		try {
			List<Map<String, Object>> deptList = cache.getAll();
			// On an empty cache, every department is loaded with a null filter and saved one by
			// one, so later calls are served from the cache. If the table itself is empty, every
			// call goes back to the database.
			if (CollectionUtils.isEmpty(deptList)) {
				deptList = deptDao.findDept(null);
				for (Map<String, Object> dept : deptList) {
					cache.saveCache(dept);
				}
			}

			return deptList;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取所有部门异常", ex);
			throw new DeptException("获取所有部门异常", ex);
		}
	}

	@Override
	public Map<String, Object> getDeptByXh(String xh) throws DeptException {
		try {
			Map<String, Object> dept = cache.getCache(xh);
			// On a cache miss the row is read from the database but not put into the cache.
			if (CollectionUtils.isEmpty(dept)) {
				dept = deptDao.getDeptByXh(xh);
			}
			return dept;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取部门失败："+ xh, ex);
			throw new DeptException("获取部门失败："+ xh,ex);
		}
	}
	
	
	@Override
	public Map<String, Object> getDeptByCode(String deptCode) throws DeptException {
		try {
			// Reads the database directly and never touches the cache.
			return deptDao.getDeptByCode(deptCode);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "根据组织代码来获取组织机构异常："+ deptCode, ex);
			throw new DeptException("根据组织代码来获取组织机构异常："+ deptCode,ex);
		}
	}
	
	
	@Override
	public Map<String, Object> addDept(Map<String, Object> dept) throws DeptException {
		String operateFlag = "1"; // 操作状态（0：操作失败；1：操作成功）
		try {
			// 1.生成XH
			String xh = MapUtils.getString(dept, "XH");
			// A new ID is made only when the caller gave no XH, and ZZBH defaults to that same ID.
			// If the caller supplies XH "D1" with no ZZBH, ZZBH stays unset.
			if (StringUtils.isEmpty(xh)) {
				xh = Toolkit.getID(); // 部门序号

				// 1.1设置部门序号
				dept.put("XH", xh);
				
				// 1.2组织编号和序号相同
				String zzbh = MapUtils.getString(dept, "ZZBH");
				if (StringUtils.isEmpty(zzbh)) {
					dept.put("ZZBH", xh);
				}
			}

			// 2.基础信息的赋值
			createBaseInfo(dept);

			// 3.数据权限的赋值
			dept.put("SJQX", dept.get("ORGID")); 

			// 4.插入数据库表
			int count  = deptDao.addDept(dept);
			// The inserted row count goes back inside the same map, so the caller reads it under
			// "count".
			dept.put("count", count);
			
			// 5.数据变更记录
			dataRecordService.addDataRecord(TABLE_NAME, MODULE_NAME, OperationType.ADD, "XH", xh);

			// 6.发送通知消息
			noticeService.notice("NOTICE_ADD", dept);
			
			// 7.业务跟踪日志，单独开线程执行
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on its own thread so the trace does not delay the return. It reads dept
					// after addDept may already have returned.
					BizLog.dataTrace(MODULE_NAME, MapUtils.getString(dept, "XH"), dept);
				}
			}).start();
		
		} catch (Exception ex) {
			// Set before the finally block runs, so the operation log records the failure.
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "新增部门失败：" + dept, ex);
			throw new DeptException("新增部门失败：" + dept, ex);
		} finally {
			// 8.记录操作日志--------
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME); // 模块标识
			bizOperateLog.setCzlx("new"); // 操作类型
			bizOperateLog.setCzzt(operateFlag); // 操作状态
			// If the failure came before an XH was set, the logged object id is whatever XH the
			// map holds, possibly none.
			bizOperateLog.setDxxh(MapUtils.getString(dept, "XH")); // 操作对象
			bizOperateLog.setCznr("添加部门"); // 操作内容

			// 扩展数据
			bizOperateLog.setKzsj(dept);

			BizLog.operate(bizOperateLog);
		}
		return dept;
	}

	/*
	 * 修改部门信息
	 */
	@Override
	public int updateDept(Map<String, Object> zzjg) throws DeptException {
		String operateFlag = "1"; //操作状态（0：操作失败；1：操作成功）
		int count = 0;
		try {
			
			//1 创建基本信息
			createBaseInfo(zzjg);
			
			//2 级联更新下级部门的全称，以旧全称作为查询条件
			if (StringUtils.hasText(MapUtils.getString(zzjg, "OLDZZQC"))) {
				// The child XHs are collected before the DAO rewrites the full names, because
				// afterwards the old prefix no longer matches. The old name "HQ/Sales" becomes
				// "HQ/Sales%", which matches the department itself and "HQ/Sales/East".
				Map<String, Object> param = new HashMap<>();
				param.put("ZZQC", MapUtils.getString(zzjg, "OLDZZQC")+'%');
				List<String> xhs = deptDao.findDept(param).parallelStream().map(t -> MapUtils.getString(t,"XH") ).collect(Collectors.toList());
				deptDao.updateChilDeptFullName(zzjg);
				dataRecordService.addDataRecordBatch(TABLE_NAME, MODULE_NAME,OperationType.UPDATE, "XH", xhs);
				//修改数据库成功将全称更新之后，在此处重新加载一份缓存
				cache.reload();
			}
			
			//3 执行更新操作
			count = deptDao.updateDept(zzjg) ;
			String xh = MapUtils.getString(zzjg, "XH");
			// One change record for the edited department, besides the batch above for the matched
			// full-name prefix.
			dataRecordService.addDataRecord(TABLE_NAME, MODULE_NAME,OperationType.UPDATE, "XH", xh);
			
			//3 根据XH从数据库中重新查询部门数据
			Map<String, Object> dept = deptDao.getDept(xh);
			//3.1 发送通知信息
			noticeService.notice("NOTICE_UPDATE", dept);
			
			//4 业务跟踪日志，单独开线程执行
			new Thread(new Runnable() {
				@Override
				public void run() {
					BizLog.dataTrace(MODULE_NAME, MapUtils.getString(zzjg, "XH"), zzjg);
				}
			}).start();
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "更新部门失败：" + zzjg, ex);
			throw new DeptException("更新部门失败：" + zzjg, ex);
		} finally {
			//5 记录操作日志--------
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);  //模块标识
			bizOperateLog.setCzlx("update");  //操作类型
			bizOperateLog.setCzzt(operateFlag);  //操作状态	
			bizOperateLog.setDxxh(MapUtils.getString(zzjg, "XH"));  //操作对象
			bizOperateLog.setCznr("更新部门");          //操作内容
			
			//扩展数据
			bizOperateLog.setKzsj(zzjg); 
			
			BizLog.operate(bizOperateLog);
		}
		return count;
	}

	/*
	 * 根据部门序号 判断当前部门是否可以删除
	 * 
	 * 1.部门下是否有用户存在 2.部门下是否存在子部门
	 */
	@Override
	public Map<String, Object> isDelete(String deptXh) throws DeptException {
		// Errors are caught and returned as isDelete false with a message, so this method does not
		// throw.
		final String deleteKey = "isDelete";
		final String messageKey = "message";


		Map<String, Object> result = new HashMap<>();

		// 定义一个用户列表
		List<Map<String, Object>> lstUsers = null;
		// 定义一个部门列表
		List<Map<String, Object>> lstDept = null;
		
 
		try {
			// 1.获取部门下的用户
			lstUsers = userService.getUserByDeptXh(deptXh);
			// 2.获取部门下的子部门
			lstDept = deptDao.getLowerDeptByXh(deptXh);

			// Child departments are checked before users, so a department with both reports the
			// child-department message.
			if (CollectionUtils.isNotEmpty(lstDept)) {
				result.put(messageKey, "该部门下存在子部门,不能够删除!");
				result.put(deleteKey, false);

			} else if (CollectionUtils.isNotEmpty(lstUsers)) {
				result.put(messageKey, "该部门下存在用户,不能够删除!");
				result.put(deleteKey, false);
			} else {
				result.put(messageKey, "该部门可以删除");
				result.put(deleteKey, true);
			}

		} catch (Exception ex) {
			result.put(messageKey, "检查部门是否可以删除时出错，操作失败！");
			result.put(deleteKey, false);
			LoggerUtil.error(this.getClass(), "检查部门是否可以删除时出错，操作失败：deptXh : "+ deptXh, ex);
		}

		return result;
	}
	
	
	/**
	 * 实际删除部门其实是更新“是否有效”
	 * @param deptXh	部门序号
	 */
	@Override
	public int deleteDept(String deptXh) throws DeptException {
		try {
			// The map holds only XH and SFYX "0". updateDept therefore skips the full-name update,
			// records an UPDATE, sends NOTICE_UPDATE and logs "update". This method does not check
			// for children or users.
			Map<String, Object> param = new HashMap<>();
			param.put("XH", deptXh);
			param.put("SFYX", "0");
			return this.updateDept(param);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "删除部门失败：deptXh : "+ deptXh, ex);
			throw new DeptException("删除部门失败：deptXh : "+ deptXh, ex);
		}
	}

	@Override
	public List<Map<String, Object>> findDept(Map<String, Object> params) throws DeptException {

		// 1.对like的条件ZZJC赋值
		SQLUtils.fillLike(params, "ZZJC");

		// 1.1对like的条件ZZQC赋值
		SQLUtils.fillLike(params, "ZZQC");

		List<Map<String, Object>> lstDept = null;
		// 2.执行查询
		try {
			lstDept = deptDao.findDept(params);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "部门查询失败：" + params, ex);
			throw new DeptException("部门查询失败："+ params, ex);
		}

		// A null or empty result becomes a new empty list, so callers never get null.
		if (CollectionUtils.isEmpty(lstDept)) {
			lstDept = new ArrayList<>(0);
		}
		return lstDept;
	}
	
	
	@Override
	public List<Map<String, Object>> getDeptByName(Map<String, Object> param) throws DeptException {
		try {
			// Rewrites the caller's "name" value into a LIKE pattern inside the given map before
			// the query.
			SQLUtils.fillLike(param, "name");

			return deptDao.getDeptByName(param);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "通过部门名称查询部门失败 : "+ param, ex);
			throw new DeptException("通过部门名称查询部门失败 : "+ param, ex);
		}
	}
	
	
	/**
	 * @param params 查询参数
	 * <ul>
	 * 			<li> ROOTXH (String)rootDeptXh	树的根节点</li>
	 * 			<li> MANAGE (Boolean)isManageDept	是否是管理部门</li>
	 * </ul>
	 */
	@Override
	public List<DepartmentVO> getTreeData(Map<String, Object> params) throws DeptException {
		try {
			//1 从缓存中获取根节点部门数据
			String rootXh = "ROOT";
			// Without ROOTXH the tree starts from "ROOT". MANAGE must hold a Boolean, or the cast
			// fails and comes back as DeptException.
			if (null != params.get("ROOTXH")) {
				rootXh = (String) params.get("ROOTXH");
			}
			//是否管理部门
			boolean isManage = false;
			if (null != params.get("MANAGE")) {
				isManage = (Boolean) params.get("MANAGE");  
			}
			List<DepartmentVO> treeData = new DeptUtil().getTreeData(cache, rootXh, isManage);
			
			//2 进行排序
			Collections.sort(treeData, new Comparator<DepartmentVO>() {
				@Override
				public int compare(DepartmentVO dept1, DepartmentVO dept2) {
					// Sorts the returned list in place, ascending by getPxh(). For 3 and 5 the
					// result is -2, so 3 comes first.
					return dept1.getPxh() - dept2.getPxh();
				}
			});
			
			return treeData;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取部门树组件数据 从缓存中读取失败 : "+ params, ex);
			throw new DeptException("获取部门树组件数据 从缓存中读取失败 : "+ params, ex);
		}
		
		
	}

	
	
	/**
	 * 查询非根部门
	 */
	@Override
	public List<Map<String,Object>> findNonrootDept() throws DeptException {
		try {
			return deptDao.findNonrootDept();
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询非根部门", ex);
			throw new DeptException("查询非根部门", ex);
		}
	}
		
	
	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> params) throws DeptException {
		try {
			// 1.对like的条件ZZJC赋值
			SQLUtils.fillLike(params, "ZZJC");
			// 1.1对like的条件ZZQC赋值
			SQLUtils.fillLike(params, "ZZQC");
			// Uses the same LIKE filling as findDept but returns the DAO result as is, without
			// replacing null.
			return deptDao.findDept(params);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取部门导出数据异常", ex);
			throw new DeptException("获取部门导出数据异常", ex);
		}
	}
	
	@Override
	public int addDeptList(List<Map<String, Object>> models) throws DeptException {
		String operateFlag = "1"; // 操作状态（0：操作失败；1：操作成功）
		try {
			//1.生成部门序号/部门编号
			List<String> ids = new ArrayList<>();
			// Each model gets a fresh ID as both XH and ZZBH, replacing any values it had. Rows
			// are inserted one at a time in list order.
			for (Map<String, Object> model : models) {
				String id = Toolkit.getID();
				ids.add(id);
				model.put("XH", id); // 部门序号
				model.put("ZZBH", id); // 部门编号
				//2.基础信息的赋值
				createBaseInfo(model);
				//3.插入数据库表
				deptDao.addDept(model);
			}
			//4.数据变更记录
			dataRecordService.addDataRecordBatch(TABLE_NAME, MODULE_NAME, OperationType.ADD, "XH", ids);
			//5.发送通知消息
			noticeService.batchNotice("NOTICE_ADD", models);

			// Returns the number of models given, not the sum of DAO insert counts.
			return models.size();
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "批量新增部门信息异常", ex);
			throw new DeptException("批量新增部门信息异常", ex);
		} finally {
			// 6.记录操作日志
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME); // 模块标识
			bizOperateLog.setCzlx("new"); // 操作类型
			bizOperateLog.setCzzt(operateFlag); // 操作状态
			bizOperateLog.setCznr("批量添加部门"); // 操作内容
			// The whole batch is logged under "depts", and no single object id is set.
			Map<String, Object> depts = new HashMap<>();
			depts.put("depts", models);
			bizOperateLog.setKzsj(depts);
			BizLog.operate(bizOperateLog);
		}
	}
	
	@Override
	public int isCanSetInvalid(String deptXh) throws DeptException {
		try {
			// Reads through getAllDept, so this check sees cached data.
			List<Map<String, Object>> deptList = this.getAllDept();
			for (Map<String,Object> dept : deptList) {
				String zzxh = MapUtils.getString(dept, "SJZZXH");
				String sfyx = MapUtils.getString(dept, "SFYX");
				// Returns 2 if any department naming deptXh as its SJZZXH is active (SFYX "1"). A
				// null deptXh throws here and comes back as DeptException.
				if (deptXh.equals(zzxh) && "1".equals(sfyx)) {
					return 2;
				}
			}
			List<Map<String, Object>> userList = userService.getAllUser();
			for (Map<String,Object> user : userList) {
				String bmbh = MapUtils.getString(user, "BMBH");
				String sfyx = MapUtils.getString(user, "SFYX");
				// Returns 3 when an active user has BMBH equal to deptXh; 1 is returned only when
				// no active child or user is found.
				if (deptXh.equals(bmbh) && "1".equals(sfyx)) {
					return 3;
				}
			}
			return 1;
		} catch (Exception e) {
			// deptXh and the exception are passed together as the arguments for the "{}"
			// placeholder.
			LoggerUtil.error(DeptServiceImpl.class,
					"检查部门是否能由有效改为无效状态, deptXh : {}", new Object[] {deptXh, e});
			throw new DeptException("检查部门是否能由有效改为无效状态, deptXh : " + deptXh, e);
		}
	}
	
}
