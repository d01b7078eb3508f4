/*
 * Validates and then saves a two-sheet import in which sheet 0 holds departments and sheet 1 holds
 * users. validate4Sheets returns one list per sheet holding only the failing rows, each tagged
 * with an "_error" map from column key to message. handleData4Sheets normalises each row, resolves
 * department codes to XH values and bulk-inserts departments, then users. Both methods read
 * dataLists.get(0) and get(1) outside their try blocks, so fewer than two sheets ends in an
 * IndexOutOfBoundsException and not an ExcelException.
 */
package com.fenrito.platform.common.component.excel.service;

import com.fenrito.platform.common.component.excel.exception.ExcelException;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * Title: 导入实现
 * </p>
 * <p>
 * Description: 这里只是一个示例,说明怎么书写一个导入接口，如果导入成功后还有其他业务需求，可以直接在handleData()
 * 中通过userVO进行操作。
 * </p>
 * 
 */
@Service
public class TestImportExcelServiceImpl extends AImportExcelService4Sheets {

	/**
	 * Used to check department codes, to resolve codes to XH values and to bulk-insert the
	 * department sheet.
	 */
	@Autowired
	private IDeptService deptService;
	
	/**
	 * Used to check whether an account exists and to bulk-insert the user sheet.
	 */
	@Autowired
	private IUserService userService;
	
	@Override
	public List<List<Map<String, Object>>> validate4Sheets(List<List<Map<String, Object>>> dataLists) throws Exception {
		// Entry i holds the error rows of sheet i, so an empty inner list means that sheet passed.
		List<List<Map<String, Object>>> returnList = new ArrayList<List<Map<String, Object>>>();

		// ---------------------------验证部门---------------------------
		List<Map<String, Object>> list = dataLists.get(0);
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		try {
			for (Map<String, Object> map : list) {
				// Built fresh for each row; a row that ends with an empty map is left out of the
				// result.
				HashMap<String, Object> errorMap = new HashMap<String, Object>();
				// 部门代号不能已存在
				String deptcode = (String) map.get("ZZDH");
				if (StringUtils.hasText(deptcode)) {
					Map<String, Object> errorCheck = deptService.getDeptByCode(deptcode);
					if (CollectionUtils.isNotEmpty(errorCheck)) {
						errorMap.put("ZZDH", "该部门代号已存在");
					}
				}
				if (!CollectionUtils.isEmpty(errorMap)) {
					// Tags the caller's own row map. Example: ZZDH "D01" already stored gives
					// {"ZZDH":"该部门代号已存在"} under "_error".
					map.put("_error", errorMap);
					resultList.add(map);
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "验证部门的导入数据异常", e);
			throw new ExcelException("验证部门的导入数据异常", e);
		}
		returnList.add(resultList);

		// --------------------验证用户-------------------------------
		list = dataLists.get(1);
		resultList = new ArrayList<Map<String, Object>>();
		try {
			for (Map<String, Object> map : list) {
				HashMap<String, Object> errorMap = new HashMap<String, Object>();

				// 用户帐号不能已存在
				String account = (String) map.get("XTZH");
				if (StringUtils.hasText(account)) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("XTZH", account);
					
					// The account is resolved to a user id through the CACHE_USER_ACCOUNT_REL
					// cache, then loaded by findUserById.
					ICache cache = Toolkit.getBean("CacheBean", ICache.class);

					String yhid = (String) cache.getCache("CACHE_USER_ACCOUNT_REL", account);

					Map<String, Object> existAccount = userService.findUserById(yhid);
					
					if (!CollectionUtils.isEmpty(existAccount)) {
						errorMap.put("XTZH", "该用户帐号已存在");
					}
				}

				// 用户密码不能为空
				Object password = map.get("YHMM");
				// Compares toString(), so numeric password cells also count as present.
				if (password == null || !StringUtils.hasText(password.toString())) {
					errorMap.put("YHMM", "用户密码不能为空");
				}

				// 所属部门代号必须存在
				String deptcode = (String) map.get("BMDH");
				if (StringUtils.hasText(deptcode)) {
					Map<String, Object> errorCheck = deptService.getDeptByCode(deptcode);
					if (CollectionUtils.isEmpty(errorCheck)) {
						errorMap.put("BMDH", "该部门代号不存在");
					}
				}

				String deptroles = (String) map.get("SFLD");
				if (StringUtils.isNotEmpty(deptroles)) {
					// Each "#"-separated part must match one of seven role names, ignoring case.
					// For "worker#boss", "worker" passes and "boss" records one SFLD error.
					String[] deptroleArray = deptroles.split("#");
					for (String deptrole : deptroleArray) {
						if ("ORG_LEADER".equalsIgnoreCase(deptrole) || "ORG_LEADERS".equalsIgnoreCase(deptrole)
								|| "ORG_DEPT_LEADER".equalsIgnoreCase(deptrole)
								|| "DEPT_LEADER".equalsIgnoreCase(deptrole)
								|| "DEPT_LEADERS".equalsIgnoreCase(deptrole) || "WORKER".equalsIgnoreCase(deptrole)
								|| "DEPT_SPEAKER".equalsIgnoreCase(deptrole)) {

						} else {
							errorMap.put("SFLD", "部门角色拼写错误");
						}
					}
				}

				if (!CollectionUtils.isEmpty(errorMap)) {
					map.put("_error", errorMap);
					resultList.add(map);
				}

			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "验证用户的导入数据异常", e);
			throw new ExcelException("验证用户的导入数据异常", e);
		}
		returnList.add(resultList);
		return returnList;
	}

	@Override
	public void handleData4Sheets(List<List<Map<String, Object>>> dataLists, UserVO userVO) throws Exception {
		// Assumes rows passed validate4Sheets; for example, a null YHMM would fail on toString()
		// below.
		List<Map<String, Object>> list = dataLists.get(0);
		try {
			for (Map<String, Object> map : list) {
				// 状态
				map.put("SFYX", "1");
				String pinyin = (String) map.get("PYJX");
				if(StringUtils.hasText(pinyin)){
					map.put("PYJX", pinyin.toUpperCase());
				}
				// The parent department's XH is looked up by the code in SJZZDH and stored as
				// SJZZXH.
				map.put("SJZZXH", deptService.getDeptByCode(MapUtils.getString(map, "SJZZDH")).get("XH"));
			}
			// One bulk insert after every row is normalised; any failure is logged and rethrown as
			// ExcelException.
			deptService.addDeptList(list);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "添加部门异常", e);
			throw new ExcelException("添加部门异常", e);
		}

		// ------------------------------保存用户-------------------------------------
		list = dataLists.get(1);
		try {

			// Each password is encrypted with PasswordHelper before storage. SFYX is set to
			// Integer 1 here but to the String "1" for departments.
			for (Map<String, Object> map : list) {
				// 密码
				map.put("YHMM", PasswordHelper.encryptString(map.get("YHMM").toString()));

				String pinyin = (String) map.get("PYJX");
				if(StringUtils.hasText(pinyin)){
					map.put("PYJX", pinyin.toUpperCase());
				}
				
				String deptCode = MapUtils.getString(map, "BMDH");
				// Stores the department XH resolved from BMDH as BMBH.
				map.put("BMBH", deptService.getDeptByCode(deptCode).get("XH"));

				// 部门角色
				String deptroles = (String) map.get("SFLD");
				if (StringUtils.hasText(deptroles)) {
					// Upper-casing keeps stored role names in one case even though validation
					// ignored case.
					map.put("SFLD", deptroles.toUpperCase());
				}
				// 正式用户
				map.put("SFYX", 1);

			}

			userService.addUserList(list);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "添加用户异常", e);
			throw new ExcelException("添加用户异常", e);
		}

	}

}
