/*
 * Serves user data to the platform: user lookup and paged listing, create, update and soft delete,
 * leader-role uniqueness checks, the department/user tree, per-user menu and button lists, Excel
 * export and import, login records, and delegation (entrustment) records. Reads prefer the shared
 * caches (userInfoCache, deptCache and the region-keyed ICache), and fall back to UserDAO when a
 * cache entry is missing or empty. Menu and button lists are built from the database, stored in
 * the cache as JSON strings under the user's YHID, and rebuilt by the reload methods. Most writes
 * and queries also record a BizOperationLogVO in a finally block, so the log is written on success
 * and on failure alike.
 */
package com.fenrito.platform.rms.user.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.bizlog.BizLog;
import com.fenrito.component.log.bizlog.model.BizOperationLogVO;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.autocomplete.service.IAutoCompleteService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.datarecord.model.OperationType;
import com.fenrito.platform.common.component.datarecord.service.IDataRecordService;
import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelTempleteService;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.dept.utils.DeptUtil;
import com.fenrito.platform.rms.menu.service.IMenuService;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.rms.user.dao.UserDAO;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.utils.UserUtil;
import com.fenrito.platform.soa.rpc.ICache;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "UserServiceImpl"; besides IUserService it also acts as the tree
 * data source (getTreeData), the Excel data and template source (getExcelData, getExcelTemplete)
 * and the autocomplete source (getDataModelList).
 */
@Service("UserServiceImpl")
public class UserServiceImpl extends BaseService implements IUserService,ITree<Object>,IExcelService,IExcelTempleteService,IAutoCompleteService {

	/**
	 * Module id written into every operation log, data trace and data record that this class
	 * produces.
	 */
	private static final String MODULE_NAME = "powerdata.platform.user";
	private static final String FILITERS = "filiters";
	/**
	 * Config entry whose value, when it is not empty, getAllUser(pageNum, pageSize, condition)
	 * copies into the query condition under the FILITERS key.
	 */
	private static final String CONFIG_KEY = "bd.sys.platform.config.systemConfig.dict.userFiliters";
	/**
	 * Shared message for the log line and the UserException thrown by formatDate when a date
	 * string fails to parse.
	 */
	private static final String FORMAT_DATE_EXCEPTION_MSG = "格式化日期异常";
	/**
	 * Table name passed to dataRecordService with each add or update record.
	 */
	private static final String TABLE_NAME="T_ADMIN_RMS_YH";//用户主表表名
	
	@Autowired
	private UserDAO userDao;

	/**
	 * Sends the NOTICE_ADD and NOTICE_UPDATE notifications after users are inserted or updated.
	 */
	@Resource(name = "UserNoticeServiceImpl")
	private UserNoticeServiceImpl noticeService;
	
	/**
	 * Region-keyed cache; this class reads and writes the CACHE_USER_MENU and CACHE_USER_BUTTON
	 * regions (JSON strings keyed by YHID) and reads CACHE_USER_ACCOUNT_REL.
	 */
	@Autowired
	private ICache cache;

	/**
	 * Cache of per-user maps; getAll feeds the uniqueness check, the tree and autocomplete, and
	 * getCache gives single-user reads.
	 */
	@Autowired
	private UserCache userInfoCache;
	
	/**
	 * Department cache, used to build the department tree and to resolve ZZDH for cascading
	 * department filters.
	 */
	@Autowired
	private DeptCache deptCache;
	
	@Autowired
	private IMenuService menuService;
	
	@Autowired
	private IDataRecordService dataRecordService;
	
	/**
	 * 获取所有用户，缓存为空时从数据库加载并写入缓存
	 */
	@Override
	public List<Map<String, Object>> getAllUser() throws UserException {
		// A miss is any empty cache result: the full list is loaded with a null condition and each
		// row is cached one at a time. The DB list itself is returned. If the table is empty the
		// cache stays empty, so every call goes back to the DB.
		try {
			List<Map<String, Object>> userList = userInfoCache.getAll();
			if (CollectionUtils.isEmpty(userList)) {
				userList = userDao.getAllUser(null);
				for (Map<String, Object> user : userList) {
					userInfoCache.saveCache(user);
				}
			}
			return userList;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取所有用户异常", ex);
			throw new UserException("获取所有用户异常", ex);
		}
	}

	/**
	 * 根据用户名称模糊查询用户信息
	 */
	@Override
	public List<Map<String, Object>> findUser(Map<String, Object> userMap) throws UserException {
		// Starts at "1" (success) and is set to "0" in the catch; the finally block logs it before
		// the exception leaves the method.
		String operateFlag = "1";
		try {
			// fillLike changes userMap in place, so the map passed to the DAO and the one attached
			// to the log both hold the adjusted YHMC value.
			SQLUtils.fillLike(userMap, "YHMC");
			return userDao.findUser(userMap);
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "查询用户异常" + userMap, ex);
			throw new UserException("查询用户异常" + userMap, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("query");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setCznr("查询用户");
			bizOperateLog.setKzsj(userMap);
			BizLog.operate(bizOperateLog);
		}
	}

	/**
	 * 根据用户ID查询用户信息，优先从缓存中获取
	 */
	@Override
	public Map<String, Object> findUserById(String yhid) throws UserException {
		String operateFlag = "1";
		try {
			// A cache miss falls through to the DAO only for a non-empty id; a null or empty yhid
			// returns null and still writes a "read" log entry.
			Map<String, Object> userInfo = userInfoCache.getCache(yhid);
			if (null == userInfo) { //缓存中查询不到的用户数据时，尝试从数据库中查询
				if (StringUtils.isNotEmpty(yhid)) {
					userInfo = userDao.findUserById(yhid);
				}
			}
			return userInfo;
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "根据用户ID(和密码)查询用户异常" + yhid, ex);
			throw new UserException("根据用户ID(和密码)查询用户异常" + yhid, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("read");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(yhid);
			bizOperateLog.setCznr("查看用户详细信息");
			BizLog.operate(bizOperateLog);
		}
	}

	/**
	 * 根据用户ID查询用户姓名
	 */
	@Override
	public List<Map<String, Object>> findUserNameByIds(Map<String, Object> userMap) throws UserException {
		String operateFlag = "1";
		try {
			// Plain pass-through to the DAO; the lookup keys are whatever the caller put in
			// userMap.
			return userDao.findUserNameByIds(userMap);
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "查询用户异常" + userMap, ex);
			throw new UserException("查询用户异常" + userMap, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("query");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setCznr("通过用户ID查询用户名称");
			bizOperateLog.setKzsj(userMap);
			BizLog.operate(bizOperateLog);
		}
	}

	/**
	 * Checks that the leader role requested for YHID in BMBH is not already held by someone else
	 * among the cached users. Missing keys become "". Only the first role present, in the order
	 * ORG_LEADER, DEPT_LEADER, ORG_DEPT_LEADER, is checked. Example: YHID=u1,
	 * SFLD="DEPT_LEADER#WORKER", BMBH=d1. If cached user u2 in d1 has DEPT_LEADER in its SFLD, the
	 * result is false with a message. If the match is u1 itself, the result is true with "OK".
	 */
	@Override
	public Map<String, Object> orgDeptIsUnique(Map<String, Object> params) throws UserException {
		try {
			String userId = (params.get("YHID")==null) ? "" : params.get("YHID").toString();
			String deptRole = (params.get("SFLD")==null) ? "" : params.get("SFLD").toString();
			String deptId = (params.get("BMBH")==null) ? "" : params.get("BMBH").toString();
			String orgLeader = "ORG_LEADER";
			String deptLeader = "DEPT_LEADER";
			String deptOrgLeader = "ORG_DEPT_LEADER";
			// 判断当前需要检查的部门角色是否唯一的角色，有的话需要继续检查唯一性           
			List<String> deptRoles = CollectionUtils.arrayToList(deptRole.split("#"));                  
			//组织主要领导的获取
			Map<String, Object> user = null;
			Map<String, Object> result = new HashMap<String, Object>();
			List<Map<String, Object>> users = userInfoCache.getAll();
			// An organisation leader is unique across all departments, so getLeader is called
			// without a department filter.
			if (deptRoles.contains(orgLeader)) {
				// 获取领导
				user = getLeader(users, orgLeader, null);
				if( (user != null) && !userId.equals(user.get("YHID")) ){
					result.put("result", false);
					result.put("message", "组织中已存在组织主要领导,不能够再设置为该部门角色!");
				} else {
					result.put("result", true);
					result.put("message", "OK");
				}
			} else if (deptRoles.contains(deptLeader)) {// 部门主要领导的获取
				// 获取领导
				user = getLeader(users, deptLeader, deptId);
				if( (user != null) && (!userId.equals(user.get("YHID")) || !deptId.equals(user.get("BMBH"))) ){
					result.put("result", false);
					result.put("message", "部门中已存在部门主要领导,不能够再设置为该部门角色!");
				} else {
					result.put("result", true);
					result.put("message", "OK");
				}
			} else if (deptRoles.contains(deptOrgLeader)) {// 分管领导的获取
				// 获取领导
				user = getLeader(users, deptOrgLeader, deptId);
				if( (user != null) && (!userId.equals(user.get("YHID")) || !deptId.equals(user.get("BMBH"))) ){
					result.put("result", false);
					result.put("message", "部门中已存在部门分管领导,不能够再设置为该部门角色!");
				} else {
					result.put("result", true);
					result.put("message", "OK");
				}	
			} else {
				// This branch sets no "message" key, unlike the other outcomes.
				result.put("result", true);
			}
			return result;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "检查部门唯一性异常：" + params, ex);
			throw new UserException("检查部门唯一性异常：" + params, ex);
		}
	}
	
	/**
	 * Returns the first user, in list order, whose '#'-separated SFLD contains deptRole. When
	 * deptId is non-empty, that user's BMBH must also equal deptId. Users with an empty SFLD are
	 * skipped. An empty or null list gives null. The BMBH match uses String.equals, so the cached
	 * BMBH must be a String with the same text.
	 */
	private Map<String, Object> getLeader( List<Map<String, Object>> users, String deptRole,
			String deptId) {
		Map<String, Object> objUser = null;
		if( CollectionUtils.isEmpty(users) ){
			return objUser;
		}else{
			for(Map<String, Object> user : users){
				if( StringUtils.isEmpty(user.get("SFLD")) ){
					continue;
				}
				List<String> deptRoles = CollectionUtils.arrayToList(user.get("SFLD").toString().split("#"));
				if( deptRoles.contains(deptRole) ){
					if( StringUtils.isEmpty(deptId) ){
						objUser = user;
						return objUser;
					}else{
						if( deptId.equals(user.get("BMBH")) ){
						    objUser = user;
						    return objUser;
					    }
					}
				}
			}
		}
		
		return objUser;
	}

	/**
	 * 分页查询用户信息，需要时只保留处于锁定状态的用户
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PageInfo<Map<String, Object>> getAllUser(int pageNum, int pageSize, Map<String, Object> condition) throws UserException {
		try {
			// A non-empty configured filter is added under FILITERS, creating the condition map if
			// the caller passed null.
			String value = Toolkit.getConfigValue(CONFIG_KEY);
			if (StringUtils.isNotEmpty(value)) {
				if (null == condition) {
					condition = new HashMap<String, Object>();
				}
				condition.put(FILITERS, value);
			}
			// The Page returned here is the object whose total is overwritten below when lock
			// filtering applies.
			Page<Object> page = DataHelper.startPage(pageNum, pageSize);
			SQLUtils.fillLike(condition, "SEARCH");
			// When DEPTXHCASCADE is true and DEPTXH has text, the exact-department filter is
			// replaced by a ZZDH prefix pattern taken from the department cache, which also covers
			// sub-departments. Example: a ZZDH of "001002" becomes "001002%", and DEPTXH is
			// removed.
			if(CollectionUtils.isNotEmpty(condition) && MapUtils.getBoolean(condition, "DEPTXHCASCADE") && StringUtils.hasText(MapUtils.getString(condition, "DEPTXH"))){
				Map<String,Object> dept =deptCache.getCache(MapUtils.getString(condition, "DEPTXH"));
				condition.put("ZZDH",MapUtils.getString(dept, "ZZDH")+'%');
				condition.remove("DEPTXH");
			}
			List<Map<String, Object>> userList = userDao.getAllUser(condition);
			// With SFBS true, only locked users are kept: the error count must be at least the
			// configured count, and fewer whole minutes than the configured locktime must have
			// passed since the last login. Example: count 5, locktime 30. CWCS 6 with a login 10
			// minutes ago is kept. CWCS 6 after 40 minutes is removed, and so is CWCS 3. A null
			// CWCS counts as 0.
			if (CollectionUtils.isNotEmpty(condition) && MapUtils.getBoolean(condition, "SFBS")) {
				// 错误次数
				Map<String, Object> errorMap = JsonHelper.jsonString2Map(Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.errorcount"));
				int sysCount = Integer.valueOf(MapUtils.getString(errorMap, "count"));
				// 锁定时间
				int sysLocktime = Integer.valueOf(MapUtils.getString(errorMap, "locktime"));
				
				ListIterator<Map<String, Object>> listIterator = userList.listIterator();
				while (listIterator.hasNext()) {
					Map<String, Object> userMap = listIterator.next();
					int userCount = 0;
					Object cwcs = userMap.get("CWCS");
					if (cwcs != null) {
						userCount = ((Number) cwcs).intValue();
					}
					// 最后登录时间为空时按当前时间计算
					Date lastLoginTime = userMap.get("ZHDLSJ") == null ? new Date() : MapUtils.getUtilDate(userMap, "ZHDLSJ");
					// Integer division gives whole minutes, e.g. 119 000 ms becomes 1.
					long overPlusTime = (new Date().getTime() - lastLoginTime.getTime()) / 60000;
					if (userCount >= sysCount && overPlusTime < sysLocktime) {
						continue;
					}
					listIterator.remove();
				}
				// 重新设置分页对象中的属性
				page.setTotal(userList.size());
			}
			// Date values in the result page are formatted with this pattern.
			return new PlatformPageInfo<Map<String, Object>>(userList, "yyyy-MM-dd HH:mm:ss");
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "用户查询异常：" + condition, ex);
			throw new UserException("用户查询异常：" + condition, ex);
		}
	}

	/**
	 * 新增用户
	 */
	@Override
	public int addUser(Map<String, Object> model) throws UserException {
		String operateFlag = "1";
		int count = 0;
		try {
			// The id is generated here so the insert, the data record, the data trace, the notice
			// and the finally-block log all use the same YHID. An exception in any of these steps
			// becomes a UserException and sets the logged status to "0".
			String yhid = Toolkit.getID();
			model.put("YHID", yhid);
			createBaseInfo(model);
			count = userDao.addUser(model);
			
			dataRecordService.addDataRecord(TABLE_NAME, MODULE_NAME, OperationType.ADD, 
					"YHID",yhid);
			//记录日志
			BizLog.dataTrace(MODULE_NAME, MapUtils.getString(model, "YHID"), model);
			//消息提醒
			noticeService.notice("NOTICE_ADD", model);
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "新增用户异常：{}", new Object[] { model, ex });
			throw new UserException("新增用户异常：" + model, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("new");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(MapUtils.getString(model, "YHID"));
			bizOperateLog.setCznr("新增用户");
			// The model is wrapped under the "users" key as the log's extra data.
			Map<String, Object> userModels = new HashMap<String, Object>();
			userModels.put("users", model);
			bizOperateLog.setKzsj(userModels);
			BizLog.operate(bizOperateLog);
		}
		return count;
	}

	/**
	 * 删除用户（置为无效）
	 */
	@Override
	public int deleteUser(String userId) throws UserException {
		String operateFlag = "1";
		try {
			// A soft delete: only YHID and SFYX=0 go through updateUser. That means updateUser's
			// own data record, data trace, notice and "update" operation log all run, followed by
			// the "delete" log written here.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("YHID", userId);
			param.put("SFYX", 0);
			int count = updateUser(param);
			// The data trace is recorded with a null model for deletions.
			BizLog.dataTrace(MODULE_NAME, userId, null);
			return count;
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "删除用户异常：" + userId, ex);
			throw new UserException("删除用户异常：" + userId, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("delete");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(userId);
			bizOperateLog.setCznr("删除用户");
			Map<String, Object> userModels = new HashMap<String, Object>();
			userModels.put("userId", userId);
			bizOperateLog.setKzsj(userModels);
			BizLog.operate(bizOperateLog);
		}
	}

	/**
	 * 根据用户ID修改用户信息
	 */
	@Override
	public int updateUser(Map<String, Object> model) throws UserException {
		String operateFlag = "1";
		int count = 0;
		try {
			// createBaseInfo (from BaseService) runs before the DAO call, so the update carries
			// whatever base fields it adds.
			createBaseInfo(model);
			count = userDao.updateUser(model);
			
			String yhid = MapUtils.getString(model, "YHID");
			
			dataRecordService.addDataRecord(TABLE_NAME, MODULE_NAME, OperationType.UPDATE, 
					"YHID",yhid);
			
			// 记录日志数据
			BizLog.dataTrace(MODULE_NAME, yhid,
					model);
			// The notice gets the full row re-read from the DB, not the possibly partial model.
			// For deleteUser's two-key model, it gets the whole record.
			noticeService.notice("NOTICE_UPDATE", userDao.findUserById(yhid));
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "更新用户异常：" + model, ex);
			throw new UserException("更新用户异常：" + model, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("update");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(MapUtils.getString(model, "YHID"));
			bizOperateLog.setCznr("更新用户");
			bizOperateLog.setKzsj(model);
			BizLog.operate(bizOperateLog);
		}
		return count;
	}

	@Override
	public List<Map<String, Object>> getUserByDeptXh(String deptXh) throws UserException {
		try {
			// Passes the department key straight to the DAO's getUserByDeptNo query.
			return userDao.getUserByDeptNo(deptXh);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "根据部门序号查询用户异常：" + deptXh, ex);
			throw new UserException("根据部门序号查询用户异常：" + deptXh, ex);
		}
	}

	@Override
	public List<Map<String, Object>> searchUserByName(Map<String, Object> condition) throws UserException {
		try {
			// Each non-empty row gains a "name" of the form YHMC(ZZJC); a missing value becomes
			// empty text, e.g. YHMC "Li" with no ZZJC gives "Li()". A null or empty DAO result
			// returns an empty list.
			SQLUtils.fillLike(condition, "NAME");
			List<Map<String, Object>> list = userDao.searchUserByName(condition);
			List<Map<String,Object>> result = new ArrayList<>();
			if( !CollectionUtils.isEmpty(list) ){
				for( Map<String, Object> map : list ){
					if( !CollectionUtils.isEmpty(map)){
						String yhmc = map.get("YHMC")==null ? "" : map.get("YHMC").toString();
						String zzjc = map.get("ZZJC")==null ? "" : map.get("ZZJC").toString();
						map.put("name", yhmc+"("+zzjc+")");
						result.add(map);
					}
				}
			}
			return result;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "根据用户名称查询用户异常：" + condition, ex);
			throw new UserException("根据用户名称查询用户异常：" + condition, ex);
		}
	}

	@Override
	public List<Object> getTreeData(Map<String, Object> params) throws UserException {
		try {
			// Builds one flat list for the tree. It takes the departments under ROOTXH and marks
			// them as parents. It converts the cached users to UserVO and filters them with
			// clearUserByDeptId using YHZWS. It sorts both lists by ascending PXH and puts all
			// departments before all users.
			String rootXh = (params.get("ROOTXH") == null) ? "" : params.get("ROOTXH")
					.toString();
			List<DepartmentVO> lstDeptVO = new DeptUtil().getTreeData(deptCache, rootXh, false);
			for (DepartmentVO deptVO : lstDeptVO) {
				deptVO.setIsParent("true");
			}

			List<Map<String, Object>> lstUserMap = userInfoCache.getAll();
			List<UserVO> lstUserVO = new ArrayList<UserVO>();
			new UserUtil().maps2UserVO(lstUserMap, lstUserVO);

			UserUtil objUtil = new UserUtil();
			String yhzws = (params.get("YHZWS") == null) ? "" : params.get("YHZWS").toString();
			objUtil.clearUserByDeptId(lstDeptVO, lstUserVO, yhzws);

			// 对部门 和 用户按照PXH 序号排序
			Collections.sort(lstDeptVO, new Comparator<DepartmentVO>() {
				// Ascending PXH order for departments; the user comparator below uses the same
				// rule.
				@Override
				public int compare(DepartmentVO dept1, DepartmentVO dept2) {
					return dept1.getPxh() - dept2.getPxh();
				}
			});

			Collections.sort(lstUserVO, new Comparator<UserVO>() {
				@Override
				public int compare(UserVO user1, UserVO user2) {
					return user1.getPxh() - user2.getPxh();
				}
			});

			List<Object> treeData = new ArrayList<Object>();
			treeData.addAll(lstDeptVO);
			treeData.addAll(lstUserVO);
			return treeData;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取用户树信息异常", ex);
			throw new UserException("获取用户树信息异常", ex);
		}
	}

	@Override
	public List<Map<String, Object>> findUserMenu(String yhid) throws UserException {
		try {
			// The menu list is cached as a JSON array string per YHID. When the parsed list is
			// empty it is rebuilt from the DB through reloadUserMenu, which also refills the
			// cache.
			String menuStr = (String) cache.getCache("CACHE_USER_MENU", yhid);
			if( StringUtils.isEmpty(menuStr) ){
				menuStr = (String)cache.getCache("CACHE_USER_MENU",yhid);
			}
			List<Map<String, Object>> userMenuList = JsonHelper.jsonArrayString2List(menuStr);

			if (CollectionUtils.isEmpty(userMenuList)) {
				userMenuList = reloadUserMenu(yhid);
			}
			return userMenuList;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询用户菜单异常：" + yhid, ex);
			throw new UserException("查询用户菜单异常：" + yhid, ex);
		}
	}

	@Override
	public List<Map<String, Object>> reloadUserMenu(String yhid) throws UserException {
		List<Map<String, Object>> userMenuList;
		try {
			// Rebuilds from the DB, writes the JSON string under yhid in CACHE_USER_MENU, and
			// returns the list. An empty list is stored as well, so findUserMenu will rebuild
			// again on its next call for that user.
			userMenuList = findUserMenu4DB(yhid);
			Map<String, String> data = new HashMap<String, String>();
			data.put(yhid, JsonHelper.parseObject(userMenuList));

			cache.saveCache("CACHE_USER_MENU", data);
			return userMenuList;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询用户菜单异常：" + yhid, ex);
			throw new UserException("查询用户菜单异常：" + yhid, ex);
		}
	}

	@Override
	public List<Map<String, Object>> findUserMenu4DB(String yhid)
			throws UserException {
		try {
			List<String> orgDeptRoles = null;
			List<String> deptRoles = null;
			// SFLD is split on '#'. ORG_LEADER and ORG_LEADERS go to orgDeptRoles and every other
			// role goes to deptRoles. Each list stays null when it gets no entries. Example:
			// "ORG_LEADER#WORKER" gives [ORG_LEADER] and [WORKER].
			UserVO user = UserHelper.getUser(yhid);
			String deptRoleStr = user.getSfld();
			if (StringUtils.hasText(deptRoleStr)) {
				List<String> deptRoleList = CollectionUtils.arrayToList(deptRoleStr.split("#"));
				for (String deptRole : deptRoleList) {
					if ("ORG_LEADER".equals(deptRole)
							|| "ORG_LEADERS".equals(deptRole)) {
						if (orgDeptRoles == null) {
							orgDeptRoles = new ArrayList<String>();
						}
						orgDeptRoles.add(deptRole);
					} else {
						if (deptRoles == null) {
							deptRoles = new ArrayList<String>();
						}
						deptRoles.add(deptRole);
					}
				}
			}
		
			Map<String, Object> param = new HashMap<>();
			param.put("YHID", yhid);
			param.put("BMBH", user.getBmbh());
			param.put("orgDeptRoles", orgDeptRoles);
			param.put("deptRoles", deptRoles);
			
			// For each menu returned by the query, the ancestor chain starting at its FCDXH parent
			// is appended to the same list. The loop bound total is fixed before appending, so
			// ancestors added here are not walked again.
			List<Map<String, Object>> userMenuList = userDao.findUserMenu(param);
			List<Map<String, Object>> resultMenuList = null;
			if (CollectionUtils.isNotEmpty(userMenuList)) {
				int total = userMenuList.size();
				for (int i = 0; i < total; i++) {
					Map<String, Object> menu;
					menu = menuService.getMenuByXH((userMenuList.get(i)).get("FCDXH").toString());
					getMenuStructure(menu, userMenuList);
				}
				// Removes duplicates by XH, keeping each first occurrence, so a parent shared by
				// several menus appears once. The check compares XH's string form with the stored
				// XH using equals.
				resultMenuList = new LinkedList<Map<String, Object>>();
				for (int i = 0; i < userMenuList.size(); i++) {
					Map<String, Object> menu = userMenuList.get(i);
					boolean flag = true;
					if (CollectionUtils.isNotEmpty(resultMenuList)) {
						for (int j = 0; j < resultMenuList.size(); j++) {
							if (menu.get("XH").toString().equals(resultMenuList.get(j).get("XH"))) {
								flag = false;
								break;
							}
						}
						if (flag) {
							resultMenuList.add(menu);
						}
					} else {
						resultMenuList.add(menu);
					}
				}
				// 冒泡排序
				for (int i = 0; i < resultMenuList.size() - 1; i++) {
					for (int j = 0; j < resultMenuList.size() - i - 1; j++) {
						Map<String, Object> map1 = resultMenuList.get(j);
						Map<String, Object> map2 = resultMenuList.get(j + 1);
						int pxh1 = ((Number) map1.get("PXH")).intValue();
						int pxh2 = ((Number) map2.get("PXH")).intValue();
						if (pxh1 > pxh2) {
							resultMenuList.remove(j);
							resultMenuList.add(j, map2);
							resultMenuList.remove(j + 1);
							resultMenuList.add(j + 1, map1);
						}
					}
				}
				userMenuList = resultMenuList;
			}
			return userMenuList;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "从数据库查询用户菜单异常：" + yhid, ex);
			throw new UserException("从数据库查询用户菜单异常：" + yhid, ex);
		}
	}
	
	
	/**
	 * Adds menu and each of its ancestors in turn until it reaches a menu whose FCDXH is ROOT;
	 * that menu is added after the loop. An empty lookup result stops the walk. Example: called
	 * with B (FCDXH A), where A's FCDXH is ROOT. B is added in the loop, then A after it.
	 */
	private void getMenuStructure(Map<String, Object> menu, List<Map<String, Object>> resultList) {
		while ((!CollectionUtils.isEmpty(menu)) && !"ROOT".equals(menu.get("FCDXH"))) {
			resultList.add(menu);
			try {
				menu = menuService.getMenuByXH(menu.get("FCDXH").toString());
			} catch (Exception ex) {
				throw new UserException("根据序号查询菜单失败", ex);
			}
		}
		if ((!CollectionUtils.isEmpty(menu)) && "ROOT".equals(menu.get("FCDXH"))) {
			resultList.add(menu);
		}
	}

	@Override
	public List<Map<String, Object>> findUserButton(String yhid) throws UserException {
		try {
			// Same cache-then-reload pattern as findUserMenu, using the CACHE_USER_BUTTON region.
			String btnStr = (String)cache.getCache("CACHE_USER_BUTTON", yhid);
			List<Map<String, Object>> userButton = JsonHelper.jsonArrayString2List(btnStr);
			if (CollectionUtils.isEmpty(userButton)) {
				userButton = reloadUserButton(yhid);
			}
			return userButton;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询用户按钮异常：" + yhid, ex);
			throw new UserException("查询用户按钮异常：" + yhid, ex);
		}
	}

	@Override
	public List<Map<String, Object>> reloadUserButton(String yhid) throws UserException {
		try {
			List<Map<String, Object>> userButton = findUserButton4DB(yhid);
			Map<String, String> data = new HashMap<String, String>();
			// The button list is stored as a JSON string under yhid and returned unchanged.
			data.put(yhid, JsonHelper.parseObject(userButton));
			cache.saveCache("CACHE_USER_BUTTON", data);
			return userButton;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "重新加载用户按钮缓存异常：" + yhid, ex);
			throw new UserException("重新加载用户按钮缓存异常：" + yhid, ex);
		}
	}

	@Override
	public List<Map<String, Object>> findUserButton4DB(String yhid)
			throws UserException {
		try {
			List<String> orgDeptRoles = null ;
			List<String> deptRoles = null ;
			// Same role split as findUserMenu4DB; the buttons come straight from the DAO with no
			// parent walk, de-duplication or sorting.
			UserVO user = UserHelper.getUser(yhid);
			String deptRoleStr = user.getSfld();
			if (StringUtils.hasText(deptRoleStr)) {
				List<String> deptRoleList = CollectionUtils.arrayToList(deptRoleStr.split("#"));
				for(String deptRole : deptRoleList){
					if("ORG_LEADER".equals(deptRole)
							||"ORG_LEADERS".equals(deptRole)){
						if( orgDeptRoles == null ){
							orgDeptRoles = new ArrayList<String>();
						}
						orgDeptRoles.add(deptRole);
					}else{
						if( deptRoles == null ){
							deptRoles = new ArrayList<String>();
						}
						deptRoles.add(deptRole);
					}	
				}
			}
			Map<String, Object> param = new HashMap<>();
			param.put("YHID", yhid);
			param.put("BMBH", user.getBmbh());
			param.put("orgDeptRoles", orgDeptRoles);
			param.put("deptRoles", deptRoles);
			
			return userDao.findUserButton(param);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "重新加载用户按钮缓存异常：" + yhid, ex);
			throw new UserException("重新加载用户按钮缓存异常：" + yhid, ex);
		}
	}

	@Override
	public void reloadUserMenuAndButton(String yhid) throws UserException {
		try {
			// Menus are reloaded before buttons; if the menu reload throws, the button cache is
			// not refreshed.
			reloadUserMenu(yhid);
			reloadUserButton(yhid);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "重新加载用户菜单和按钮缓存异常：" + yhid, ex);
			throw new UserException("重新加载用户菜单和按钮缓存异常：" + yhid, ex);
		}
	}

	@Override
	public List<Map<String, Object>> findUserRole(String userId) throws UserException {
		try {
			return userDao.findUserRole(userId);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询用户角色异常", e);
			throw new UserException("查询用户角色异常", e);
		}
	}

	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> params) throws UserException {
		try {
			// Uses the same query as findUser, but writes no operation log.
			SQLUtils.fillLike(params, "YHMC");
			List<Map<String, Object>> userList = userDao.findUser(params);
			// 部门角色信息显示问题
			for (Map<String, Object> userMap : userList) {
				// Turns each known SFLD role code into its display label. The labels are joined
				// with commas, the trailing comma is removed, and the result replaces SFLD.
				// Unknown codes are skipped. If no code is known, the buffer stays empty and the
				// original SFLD is kept. Example: "ORG_LEADER#WORKER" becomes "组织主要领导,部门工作人员".
				String leaders = (String) userMap.get("SFLD");
				if (StringUtils.hasText(leaders)) {
					String[] leaderArray = leaders.split("#");
					StringBuffer sb = new StringBuffer();
					for (String leader : leaderArray) {
						if ("ORG_LEADER".equals(leader)) {
							sb.append("组织主要领导,");
						} else if ("ORG_LEADERS".equals(leader)) {
							sb.append("组织一般领导,");
						} else if ("ORG_DEPT_LEADER".equals(leader)) {
							sb.append("部门分管领导,");
						} else if ("DEPT_LEADER".equals(leader)) {
							sb.append("部门主要领导,");
						} else if ("DEPT_LEADERS".equals(leader)) {
							sb.append("部门一般领导,");
						} else if ("WORKER".equals(leader)) {
							sb.append("部门工作人员,");
						} else if ("DEPT_SPEAKER".equals(leader)) {
							sb.append("部门对外接口人,");
						}
					}
					if (sb.length() > 1) {
						sb.deleteCharAt(sb.length() - 1);
						userMap.put("SFLD", sb.toString());
					}
				}
			}
			return userList;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取用户导出数据异常", e);
			throw new UserException("获取用户导出数据异常", e);
		}
	}

	/**
	 * 批量插入用户
	 */
	@Override
	public int addUserList(List<Map<String, Object>> models) throws UserException {
		String operateFlag = "1";
		try {
			// Each model gets a fresh YHID and is inserted one at a time. Data records and notices
			// are then sent once for the whole batch. The return value is models.size(), not the
			// sum of insert counts; an empty list returns 0.
			List<String> yhids = new ArrayList<String>();
			for (Map<String, Object> model : models) {
				String yhid = Toolkit.getID();
				yhids.add(yhid);
				model.put("YHID", yhid);
				createBaseInfo(model);
				userDao.addUser(model);
			}
			dataRecordService.addDataRecordBatch(TABLE_NAME, MODULE_NAME,
					OperationType.ADD, "YHID", yhids);
			//消息提醒
			noticeService.batchNotice("NOTICE_ADD", models);
			return models.size();
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "批量添加用户异常：" + models, ex);
			throw new UserException("批量添加用户异常：" + models, ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("new");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setCznr("批量插入用户");
			Map<String, Object> userModels = new HashMap<String, Object>();
			userModels.put("users", models);
			bizOperateLog.setKzsj(userModels);
			BizLog.operate(bizOperateLog);
		}
	}

	@Override
	public int addLoginInfo(Map<String, Object> param) throws UserException {
		try {
			createBaseInfo(param);
			// The login record gets its own generated XH key after the base info is filled.
			param.put("XH", Toolkit.getID());
			return userDao.addLoginInfo(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "添加登录信息异常：" + param, e);
			throw new UserException("添加登录信息异常：" + param, e);
		}
	}

	@Override
	public List<Map<String, Object>> findLoginInfo(Map<String, Object> param)
			throws UserException {
		try {
			return userDao.findLoginInfo(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "添加登录信息异常：" + param, e);
			throw new UserException("添加登录信息异常：" + param, e);
		}
	}

	@Override
	public int delLoginInfo(Map<String, Object> param) throws UserException {
		try {
			// The DAO decides which record is deleted; the log message marks it as the user's
			// oldest login record.
			return userDao.delLoginInfo(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除用户最旧的登录信息异常：{}", new Object[] { param, e });
			throw new UserException("删除用户最旧的登录信息异常：" + param, e);
		}
	}

	@Override
	public Map<String, Object> getLatestLoginInfo(Map<String, Object> param)
			throws UserException {
		try {
			return userDao.getLatestLoginInfo(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询最近一次的登录记录异常：{}", new Object[] { param, e });
			throw new UserException("查询最近一次的登录记录异常：" + param, e);
		}
	}

	@Override
	public List<Map<String, Object>> getDataModelList(Map<String, Object> params) throws BaseException {
		try {
			// Autocomplete data is the full cached user list; params are used only in the error
			// message.
			return userInfoCache.getAll();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "自动补全信息加载异常：" + params, e);
			throw new UserException("自动补全信息加载异常：" + params, e);
		}
	}

	@Override
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> params) throws UserException {
		// The import/export template has four columns in this order, each pairing a header title
		// with the map key it reads or fills.
		List<ExcelTempleteVO> templete =new ArrayList<ExcelTempleteVO>();
		ExcelTempleteVO fild1 = new ExcelTempleteVO();
		fild1.setTitle("用户账号");
		fild1.setFildName("XTZH");
		templete.add(fild1);
		
		ExcelTempleteVO fild2 = new ExcelTempleteVO();
		fild2.setTitle("用户名称");
		fild2.setFildName("YHMC");
		templete.add(fild2);
		
		ExcelTempleteVO fild3 = new ExcelTempleteVO();
		fild3.setTitle("拼音简写");
		fild3.setFildName("PYJX");
		templete.add(fild3);
		
		ExcelTempleteVO fild4 = new ExcelTempleteVO();
		fild4.setTitle("性别");
		fild4.setFildName("XBMC");
		templete.add(fild4);
		
		return templete;
	}

	@Override
	public Map<String, Object> getUserEntrustmentByXH(String xh) throws UserException {
		try {
			return userDao.getUserEntrustmentByXH(xh);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据序号查询用户委托异常：" + xh, e);
			throw new UserException("根据序号查询用户委托异常：" + xh, e);
		}
	}

	@Override
	public List<Map<String, Object>> findUserEntrustment(Map<String, Object> param) throws UserException {
		try {
			// Date strings are converted to Date objects before they reach the query.
			formatDate(param);
			return userDao.findUserEntrustment(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询用户委托异常：" + param, e);
			throw new UserException("查询用户委托异常：" + param, e);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findUserEntrustmentPaging(Map<String, Object> param, int pageNum, int pageSize) throws UserException {
		try {
			formatDate(param);
			// startPage is called immediately before the query so the paging applies to it.
			DataHelper.startPage(pageNum, pageSize);
			return new PlatformPageInfo<Map<String, Object>>(userDao.findUserEntrustment(param));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询用户委托(分页)异常：param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
			throw new UserException("查询用户委托(分页)异常：param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
		}
	}

	@Override
	public int addUserEntrustment(Map<String, Object> param) throws UserException {
		try {
			formatDate(param);
			// The delegating user is always the current user, set before the duplicate check. A
			// duplicate returns -1 and sets isRepeat on param for the caller; nothing is inserted.
			param.put("WTYHID", getCurrUser().getYhid());
			// 检查是否存在重复委托,存在时返回-1
			if(userDao.findEntrustmentRepeatCount(param) > 0){
				param.put("isRepeat", true);
				return -1;
			}
			param.put("XH", Toolkit.getID());
			createBaseInfo(param);
			return userDao.addUserEntrustment(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "添加用户委托异常："+param, e);
			throw new UserException("添加用户委托异常："+param, e);
		}
	}

	@Override
	public int updateUserEntrustment(Map<String, Object> param) throws UserException {
		try {
			// Unlike addUserEntrustment, the update leaves WTYHID as supplied by the caller. A
			// duplicate returns -1 with isRepeat set.
			formatDate(param);
			// 检查是否存在重复委托,存在时返回-1
			if(userDao.findEntrustmentRepeatCount(param) > 0){
				param.put("isRepeat", true);
				return -1;
			}
			createBaseInfo(param);
			return userDao.updateUserEntrustment(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "更新用户委托异常："+param, e);
			throw new UserException("更新用户委托异常："+param, e);
		}
	}

	@Override
	public int deleteUserEntrustment(String xh) throws UserException {
		try {
			return userDao.deleteUserEntrustment(xh);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除用户委托异常："+xh, e);
			throw new UserException("删除用户委托异常："+xh, e);
		}
	}
	
	/**
	 * 格式化日期
	 * 
	 * @param param
	 */
	private void formatDate(Map<String, Object> param){
		try {
			// ----------------------------------委托开始时间-------------------------------------
			Object startDate = param.get("WTKSSJ");
			if(startDate != null && startDate instanceof String){
				String startDateStr = (String)startDate;
				if (StringUtils.hasText(startDateStr)) {
					param.put("WTKSSJ",DateUtils.parseDateStrictly(startDateStr,
							new String[] { "yyyy-MM-dd" }));
				} else {
					param.put("WTKSSJ",null);
				}
			}
			// ----------------------------------委托结束时间-------------------------------------
			Object endDate = param.get("WTJSSJ");
			if(endDate != null && endDate instanceof String){
				String endDateStr = (String)endDate;
				if (StringUtils.hasText(endDateStr)) {
					param.put("WTJSSJ", DateUtils.parseDateStrictly(endDateStr,
							new String[] { "yyyy-MM-dd" }));
				} else {
					param.put("WTJSSJ", null);
				}
			}
			// ----------------------------------今天-------------------------------------
			Object today = param.get("TODAY");
			if(today != null && today instanceof String){
				String todayStr = (String)today;
				if (StringUtils.hasText(todayStr)) {
					param.put("TODAY", DateUtils.parseDateStrictly(todayStr,
							new String[] { "yyyy-MM-dd" }));
				} else {
					param.put("TODAY", null);
				}
			}
		} catch (ParseException e) {
			LoggerUtil.error(this.getClass(), FORMAT_DATE_EXCEPTION_MSG, e);
			throw new UserException(FORMAT_DATE_EXCEPTION_MSG, e);
		}
	}

	@Override
	public List<Map<String, Object>> findDeptAndUser(Map<String, Object> param) {
		try {
			// fillLike prepares MC for a LIKE match before the combined department-and-user query.
			SQLUtils.fillLike(param, "MC");
			return userDao.findDeptAndUser(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询用户和部门异常："+param, e);
			throw new UserException("查询用户和部门异常："+param, e);
		}
	}
	
	/**
	 * 根据系统帐号更新用户信息
	 */
	@Override
	public int updateUserByXTZH(Map<String, Object> userMap) throws UserException {
		try {
			// After a successful update, YHID is resolved from XTZH through the
			// CACHE_USER_ACCOUNT_REL region, the row is re-read, and the user cache is refreshed.
			// The cache and UserCache beans are fetched through Toolkit here, not through the
			// injected fields. A zero update count, or a row that is no longer found, leaves the
			// cache untouched.
			int result = userDao.updateUserByXTZH(userMap);
			if(result > 0){
				//更新缓存
				ICache cache = Toolkit.getBean("CacheBean", ICache.class);
				String yhid = (String)cache.getCache("CACHE_USER_ACCOUNT_REL", MapUtils.getString(userMap, "XTZH"));
				Map<String, Object> userInfo = userDao.findUserById(yhid);
				if (null != userInfo) {
					UserCache userCache = Toolkit.getBean("UserCache",UserCache.class);
					userCache.saveCache(userInfo);
				}
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据系统帐号更新用户异常："+userMap, e);
			throw new UserException("根据系统帐号更新用户异常："+userMap, e);
		}
	}

	@Override
	public List<Map<String, Object>> findUserRoleMenu(Map<String, Object> param) {
		try {
			// This and the role, button and menu lookups below are pass-throughs to the DAO that
			// wrap any failure in a UserException.
			return userDao.findUserRoleMenu(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询用户所有角色菜单："+param, e);
			throw new UserException("查询用户和部门异常："+param, e);
		}
	}

	@Override
	public List<Map<String, Object>> findRoleBtn(Map<String, Object> param) {
		try {
			return userDao.findRoleBtn(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询角色-按钮关系："+param, e);
			throw new UserException("查询角色-按钮关系："+param, e);
		}
	}

	@Override
	public List<Map<String, Object>> findDeptRoleBtn(Map<String, Object> param) {
		try {
			return userDao.findDeptRoleBtn(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询部门角色-按钮关系："+param, e);
			throw new UserException("查询部门角色-按钮关系："+param, e);
		}
	}

	@Override
	public List<Map<String, Object>> findRoleDeptRoleBtn(Map<String, Object> param) {
		try {
			return userDao.findRoleDeptRoleBtn(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询角色-部门角色-按钮关系："+param, e);
			throw new UserException("查询角色-部门角色-按钮关系："+param, e);
		}
	}

	@Override
	public List<Map<String, Object>> findBtn(Map<String, Object> param) {
		try {
			return userDao.findBtn(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询全部有效按钮："+param, e);
			throw new UserException("查询全部有效按钮："+param, e);
		}
	}
	
	@Override
	public List<Map<String, Object>> findRoleDeptRoleMenu(Map<String, Object> param){
		try {
			return userDao.findRoleDeptRoleMenu(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询角色-部门角色-菜单："+param, e);
			throw new UserException("查询角色-部门角色-菜单："+param, e);
		}
	}
}
