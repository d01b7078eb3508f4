/*
 * Validates and imports user rows read from an Excel sheet, building any missing department
 * hierarchy on the way. validate checks the root department, administrative region, department
 * path, roles and user name, and returns only the flagged rows, each carrying an _error map from
 * column to message. When the store has no root department, validate derives it from the first row
 * and keeps it in importRootDept. handleData then creates that root and drops the row. Shared
 * fields link a validate call to the handleData call of the same batch. handleData resolves or
 * creates each slash-separated department level, assigns accounts, passwords, order numbers and
 * role codes, and saves all users in one call.
 */
package com.fenrito.platform.rms.user.service.impl;

import com.fenrito.platform.common.component.excel.exception.ExcelException;
import com.fenrito.platform.common.component.excel.service.AImportExcelService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.PinYinHelper;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.system.administrativeregion.service.IAdministrativeRegionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户导入Excel的实现类
 *
 * @description 用户导入Excel的实现类
 */
@Service
public class UserImportExcelServiceImpl extends AImportExcelService {
	
	@Autowired
	private IUserService userService;
	
	@Autowired
	private IDeptService deptService;
	
	@Autowired
	private IAdministrativeRegionService regionService;
	
	/**
	 * Starts at zero, so the first call with any nonzero batch timestamp triggers the reset of the
	 * shared fields.
	 */
	private long timestamp;
	
	/**
	 * First spreadsheet row, kept only when the store has no root. validate adds rootDeptType and
	 * rootDeptCode to it, and handleData reads BMMC, SFWXDW and those two keys to build the root.
	 */
	private Map<String, Object> importRootDept;
	
	/** 已存在用户的数据下标集合 */
	private final List<Integer> existDeptIndexs = new ArrayList<Integer>();
	
	@Override
	public List<Map<String, Object>> validate(List<Map<String, Object>> data) throws ExcelException {
		try {
			// The timestamp parameter identifies one import batch. This service is a singleton, so
			// existDeptIndexs and importRootDept carry over between validate and handleData only
			// while the timestamp stays the same. A new timestamp clears the skipped-row indexes and the root.
			long currentTimestamp = (Long)this.getParam().get("timestamp");
			if (currentTimestamp != this.timestamp) {
				this.existDeptIndexs.clear();
				this.importRootDept = null;
				this.timestamp = currentTimestamp;
			}
			
			// Only rows with errors are added; an empty result means every checked row passed.
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// Looked up on every call, so a root saved by an earlier handleData changes which
			// branch runs below.
			Map<String, Object> rootDept = this.getRootDept();
			
			// 根部门错误
			Map<String, Object> rootDeptErrorMap = new HashMap<String, Object>();
			/** 记录根部门的名称 */
			String rootDeptName = "";
			/** 记录根部门的级别*/
			int rootDeptType = 1;
			
			int startRowIndex = 0;
			if (CollectionUtils.isEmpty(rootDept)) {
				// 库中无根部门，则取导入文件中根部门（第一行）
				if (this.timestamp == currentTimestamp && CollectionUtils.isNotEmpty(importRootDept)) {
					rootDeptName = MapUtils.getString(importRootDept, "BMMC");
					// 根部门级别
					rootDeptType = Integer.valueOf(MapUtils.getString(importRootDept, "rootDeptType"));
				} else {
					// The first row is taken as the root; an empty data list would throw here and
					// be rethrown as ExcelException.
					Map<String, Object> tempRootDept = data.get(0);
					String deptName = MapUtils.getString(tempRootDept, "BMMC");
					if (StringUtils.isEmpty(deptName)) {
						rootDeptErrorMap.put("BMMC", "根部门名称必填, 请修改");
					}
					
					/** 记录本次导入部门的级别*/
					int currentDeptType = 1;
					/** 记录本次导入部门的组织代码*/
					String currentDeptCode = "00";
					String xzqh = MapUtils.getString(tempRootDept, "XZQH");
					// 如果填写了行政区划,则要将行政区划与已存在的行政区划进行比对
					if (StringUtils.hasText(xzqh)) {
						// The region is given as names separated by '/', and the lookup must yield
						// exactly one match; zero or several matches become errors.
						List<Map<String, Object>> xzqhdmList = this.regionService.findXzqhdmByXzqh(Arrays.asList(xzqh.split("/")));
						if (CollectionUtils.isEmpty(xzqhdmList)) {
							rootDeptErrorMap.put("XZQH", "根部门对应的行政区划不合法, 请修改");
						} else if (xzqhdmList.size() > 1) {
							rootDeptErrorMap.put("XZQH", "根部门对应的行政区划存在重复, 请填写行政区划的详细名称或者添加一级上级行政区划");
						} else {
							Map<String, Object> xzqhMap = xzqhdmList.get(0);
							// The root sits one level below its region, so a region with XZJB 2
							// gives level 3. Without a region, level 1 and code "00" are kept.
							currentDeptType = Integer.valueOf(MapUtils.getString(xzqhMap, "XZJB")) + 1;
							// 根部门的组织代码
							currentDeptCode = MapUtils.getString(xzqhMap, "XZQHDM");
							// Trailing zero pairs are cut from the region code: 110000 becomes 11
							// and 110100 becomes 1101, while a code without trailing zeros is kept
							// whole.
							if (currentDeptCode.endsWith("0000")) {
								currentDeptCode = currentDeptCode.substring(0, 2);
							} else if (currentDeptCode.endsWith("00")) {
								currentDeptCode = currentDeptCode.substring(0, 4);
							}
						}
					}
					
					// One root error rejects the whole file. The same error map object is attached
					// to every row, including the root row, and validation stops.
					if (CollectionUtils.isNotEmpty(rootDeptErrorMap)) {
						// 根部门错误，所有记录均不导入
						for (Map<String, Object> map : data) {
							map.put("_error", rootDeptErrorMap);
							result.add(map);
		                } 
						return result;
					} else {
						// Level and code are stored as extra keys on the row, so handleData can
						// create the root without repeating the region lookup.
						tempRootDept.put("rootDeptType", String.valueOf(currentDeptType));
						tempRootDept.put("rootDeptCode", currentDeptCode);
						
						this.importRootDept = tempRootDept;
						this.timestamp = currentTimestamp;
						
						rootDeptName = deptName;
						rootDeptType = currentDeptType;
						// Skips the root row in the per-row checks below, since that row describes
						// the department and is not saved as a user.
						startRowIndex = 1;
					}
				}
			} else {
				// 库中有根部门，则取表数据
				rootDeptName = MapUtils.getString(rootDept, "ZZJC");
				// 根部门的组织代码
				String rootDeptCode = MapUtils.getString(rootDept, "ZZDH");
				// The level is recovered from the length of the stored code, as getRootDeptType
				// shows.
				rootDeptType = this.getRootDeptType(rootDeptCode);
			}
			
			
			for(int i = startRowIndex; i < data.size(); i++){
				Map<String, Object> map = data.get(i);
				
				// 库中已有根部门时，先判断用户是否已存在
				if (CollectionUtils.isNotEmpty(rootDept)) {
					// 判断用户是否已经存在，如果存在，则不导入
					boolean existDept = this.isUserExist(map);
					// Rows matching an existing user are neither validated nor reported; their
					// _index is remembered so handleData can drop them. This check only runs when
					// the store already had a root.
					if (existDept) {
						this.existDeptIndexs.add(MapUtils.getInt(map, "_index"));
						continue;
					}
				}
				
				
				Map<String, Object> errorMap = new HashMap<String, Object>();
				
				/** 记录本次导入部门的级别*/
				int currentDeptType = 1;
				String xzqh = MapUtils.getString(map, "XZQH");
				// 如果填写了行政区划,则要将行政区划与已存在的行政区划进行比对
				if (StringUtils.hasText(xzqh)) {
					// Same single-match rule as for the root; a row without XZQH keeps level 1.
					List<Map<String, Object>> xzqhdmList = this.regionService.findXzqhdmByXzqh(Arrays.asList(xzqh.split("/")));
					if (CollectionUtils.isEmpty(xzqhdmList)) {
						errorMap.put("XZQH", "查找不到该行政区划, 请填写合法的行政区划");
					} else if (xzqhdmList.size() > 1) {
						errorMap.put("XZQH", "该行政区划存在重复, 请填写行政区划的详细名称或者添加一级上级行政区划");
					} else {
						Map<String, Object> xzqhMap = xzqhdmList.get(0);
						currentDeptType = Integer.valueOf(MapUtils.getString(xzqhMap, "XZJB")) + 1;
					}
				}
				
				if (StringUtils.isEmpty(errorMap.get("XZQH"))) {
					// A row's region level may not be above the root's. With a root at level 3, a
					// row without XZQH has level 1 and fails this check.
					if (rootDeptType > currentDeptType) {
						errorMap.put("XZQH", "该行政区划级别超过根部门的行政区划级别，请修改该行政区划或者根部门的级别");
					}
				}
				
				/**
				 	部门名称
					1、 必填；
					2、 必须以根部门开始，体现部门层级结构；
					3、 层次太短则报错
					4、 多级部门名称间用/隔开；
				 */
				String deptName = MapUtils.getString(map, "BMMC");
				if (StringUtils.hasText(deptName)) {
					String[] deptNameArray = deptName.split("/");
					if (!deptNameArray[0].equals(rootDeptName)) {
						errorMap.put("BMMC", "部门名称必须以根部门\"" + rootDeptName + "\"开始, 体现部门层级结构");
					} else if (StringUtils.isEmpty(errorMap.get("XZQH")) && (currentDeptType - rootDeptType) >= deptNameArray.length) {
						errorMap.put("BMMC", "部门名称层次太短，与该部门的行政区划不符");
					} else if (deptNameArray[deptNameArray.length-1].length() > 100) {
						errorMap.put("BMMC", "部门名称长度不能超过100个字符");
					}
				} else {
					errorMap.put("BMMC", "部门名称必填");
				}
				
				/**
				部门角色
				1、 1/2/3/4/，选项范围：1(组织主要领导)、2(组织一般领导)、3(部门分管领导)、4(部门主要领导)、5(部门一般领导)、6(部门工作人员)、7(部门对外接口人)
				2、 存在多个部门角色，以/分隔
				 */
				String deptroles = MapUtils.getString(map, "SFLD");
				if (StringUtils.isNotEmpty(deptroles)) {
					// Each role must be a single digit from 1 to 7, so an empty piece from a
					// leading slash also fails. The first bad value is reported, and the rest are
					// not checked.
					String[] deptroleArray = deptroles.split("/");
					List<String> deptroleTypes = Arrays.asList("1", "2", "3", "4", "5", "6", "7");
					for (String deptrole : deptroleArray) {
						if (!deptroleTypes.contains(deptrole)) {
							errorMap.put("SFLD", "部门角色拼写错误, 可选项包含：1(组织主要领导)、2(组织一般领导)、3(部门分管领导)、4(部门主要领导)、" +
									 "5(部门一般领导)、6(部门工作人员)、7(部门对外接口人), 多个部门角色之间使用/分割");
							break;
						}
					}
				}
				
				/**
				用户名称不能为空
				 */
				String userName = MapUtils.getString(map, "YHMC");
				if(StringUtils.isEmpty(userName)){
					errorMap.put("YHMC","用户名称必填");
				}
				
				if(!CollectionUtils.isEmpty(errorMap)){
					map.put("_error", errorMap);
					result.add(map);
				}
			}
			
			return result;
		} catch (Exception e) {
			// Any failure, including a missing timestamp parameter or a non-numeric XZJB, is
			// logged and rethrown as ExcelException.
			LoggerUtil.error(this.getClass(), "验证用户的导入数据异常", e);
			throw new ExcelException("验证用户的导入数据异常", e);
		}
	}
	
	/**
	 *  验证用户是否存在
	 * @param map - 用户数据
	 * @return 用户是否存在
	 */
	private boolean isUserExist(Map<String, Object> map) {
		// 查询所有人员
		List<Map<String, Object>> allUserList = this.userService.getAllUser();
		boolean existDept = false;
		// The whole user list is fetched on every call, and the loop stops at the first user
		// matching all three criteria.
		for (Map<String, Object> userMap : allUserList) {
			// 验证标准：1: 用户名称相同  且  手机号相同 或 座机号相同  且  所属部门相同 (满足三项，则代表该用户存在)
			if (MapUtils.getString(userMap, "YHMC").equals(MapUtils.getString(map, "YHMC"))) {
				// A stored mobile or landline number only counts when it is not null; matching
				// either one is enough.
				if ((MapUtils.getString(userMap, "YHSJ") != null && MapUtils.getString(userMap, "YHSJ").equals(MapUtils.getString(map, "YHSJ")))
						|| (MapUtils.getString(userMap, "BGDH") != null && MapUtils.getString(userMap, "BGDH").equals(MapUtils.getString(map, "BGDH")))) {
					// BMMC from the sheet is compared with getZzqc of the department that
					// UserHelper returns for the stored user id, so the sheet must hold the same
					// full path.
					if (MapUtils.getString(map, "BMMC").equals(UserHelper.getUserDept(MapUtils.getString(userMap, "YHID")).getZzqc())) {
						existDept = true;
						break;
					} 
				}
			}
		}
		return existDept;
	}

	@Override
	public void handleData(List<Map<String, Object>> data, UserVO userVO) throws ExcelException {
		try {
			long currentTimestamp = (Long)this.getParam().get("timestamp");
			// Filtering only applies when validate ran for the same batch. If every row was marked
			// as existing, nothing is saved; otherwise the marked rows are removed in place
			// through the iterator, which avoids ConcurrentModificationException.
			if (currentTimestamp == this.timestamp) {
				if (CollectionUtils.isNotEmpty(this.existDeptIndexs)) {
					if (data.size() == this.existDeptIndexs.size()) {
						return;
					} else {
						ListIterator<Map<String, Object> > listIterator = data.listIterator();  
				        while (listIterator.hasNext()) {  
				        	Map<String, Object> map = listIterator.next();
				        	if (this.existDeptIndexs.contains(MapUtils.getInt(map, "_index"))) {
				        		listIterator.remove();
				        	}
				        }
					}
				} 
			}
			
			
			// 若库中无根部门，则添加
			Map<String, Object> rootDept = this.getRootDept();
			// Creates the root from the row that validate stored, so this path relies on
			// importRootDept having been set by validate for this batch.
			if(CollectionUtils.isEmpty(rootDept)){
				Map<String,Object> param = new HashMap<String,Object>();
				String deptName = MapUtils.getString(this.importRootDept, "BMMC");// 获取根部门名称
				param.put("ZZJC", deptName);// 组织简称 
				param.put("ZZQC", deptName);     
				// 取导入数据的第一行数据中的行政区划级别作为根部门级别
				String rootDeptType = MapUtils.getString(this.importRootDept, "rootDeptType");
				param.put("BMJB", rootDeptType);
				
				if("1".equals(MapUtils.getString(this.importRootDept, "SFWXDW"))){
					param.put("SFWXDW", "1");// 设置有效单位
				}else{
					param.put("SFWXDW", "0");
				}
				// 获取根部门的组织代码
				param.put("ZZDH", MapUtils.getString(this.importRootDept, "rootDeptCode"));
				param.put("SFYX", "1");// 是否有效
				param.put("PXH", 5);// 排序号
				// 获取部门的拼音缩写
				param.put("PYJX", PinYinHelper.getFIRSTLETTER(deptName));
				param.put("XH", "ROOT");
				param.put("ZZBH","ROOT");
				
				// The department returned by addDept replaces the empty lookup, so its ZZDH and XH
				// feed the code derivation and parent links below.
				rootDept = deptService.addDept(param);
				
				// The first row described the root and not a user, so it is dropped before users
				// are saved.
				data.remove(0);
			} 
			
			// 根部门的组织代码
			String rootDeptCode = MapUtils.getString(rootDept, "ZZDH");
			// 根部门级别
			int rootDeptType = this.getRootDeptType(rootDeptCode);
			
			// 查询所有人员
			List<Map<String, Object>> allUserList = this.userService.getAllUser();
			// Starts at 0, so with no existing users the new users begin at order number 5.
			int userPxh = 0;
			for (Map<String, Object> userMap : allUserList) {
				int pxh = MapUtils.getInt(userMap, "PXH");
				if (userPxh < pxh) {
					userPxh = pxh;
				}
			}
			
			int userCount = 1;
			// 这里记录所有本次导入过的用户名列表
			List<String> userNameList = new ArrayList<String>();
			for(Map<String, Object> map : data){
				
				// 查询所有部门
				List<Map<String, Object>> allDeptList = this.deptService.getAllDept();
				
				// The department list is re-read for each row, so departments created for earlier
				// rows are found by name and take part in the code collision checks.
				String deptName = MapUtils.getString(map, "BMMC");
				
				List<String> deptNameList = Arrays.asList(deptName.split("/"));
				
				// The walk starts at the root and skips segment 0, which validate required to
				// equal the root name. Each later segment is matched by ZZJC under the current
				// parent's XH, and the match becomes the parent for the next segment.
				Map<String, Object> parentDept = rootDept;
				//处理每一条数据中的部门（为了处理根部门与个人之间还有部门的情况）
				for(int i = 1; i < deptNameList.size(); i++){
					// 判断部门是否存在
					boolean existDept = false;
					for(Map<String, Object> dept : allDeptList){
						String zzjc = MapUtils.getString(dept, "ZZJC");
						// 存在相同的组织简称
						if(zzjc.equals(deptNameList.get(i))){
							// 上级组织行号与之前录入的父部门行号一样
							if(MapUtils.getString(parentDept, "XH").equals(MapUtils.getString(dept, "SJZZXH"))){
								existDept = true;
								parentDept = dept;
								break;
							}
						}
					}
					
					if(!existDept){ // 部门不存在
						Map<String, Object> param = new HashMap<String, Object>();
						
						param.put("ZZJC", deptNameList.get(i));// 组织简称
						// 组织全称
						int index = deptName.indexOf('/', (MapUtils.getString(parentDept, "ZZQC").length()+1));
						// 如果部门名称层级不足，当前的组织全称等于当前部门名称全称
						index = index > -1 ? index : deptName.length();
						param.put("ZZQC",  deptName.substring(0, index));
						
						String xzqh = MapUtils.getString(map, "XZQH");
						/** 记录本次导入部门的级别*/
						int currentDeptType = 1;
						/** 记录本次导入部门的xzqhdm*/
						String xzqhdm = "";
						if (StringUtils.hasText(xzqh)) {
							// validate has already required a single region match for this row, so
							// the first entry is taken directly.
							List<Map<String, Object>> xzqhdmList = this.regionService.findXzqhdmByXzqh(Arrays.asList(xzqh.split("/")));
							
							Map<String, Object> xzqhMap = xzqhdmList.get(0);
							xzqhdm = MapUtils.getString(xzqhMap, "XZQHDM");
							currentDeptType = Integer.valueOf(MapUtils.getString(xzqhMap, "XZJB")) + 1;
						}
						
						// 根部门的级别 + 当前部门的层级 <= 当前部门的行政区划级别，使用 根部门的级别 + 当前部门的层级；否则使用当前的行政区划级别
						int deptLevel = ((rootDeptType + i) <= currentDeptType) ? (rootDeptType + i) : currentDeptType;
						
						// 获取父部门的组织代码
						String zzdh = MapUtils.getString(parentDept, "ZZDH");
						// While the depth lies within the region's levels, the code is cut from
						// the region code. With root level 2 and i of 1, characters 2 to 4 of
						// 110105 give 01, which is added to the parent code. When the offset i +
						// rootDeptType - 2 exceeds 2, the whole tail from twice that offset is
						// appended.
						if((currentDeptType - rootDeptType) >= i){
							if ((i + rootDeptType - 2) > 2) {
								zzdh = zzdh + xzqhdm.substring((i + rootDeptType - 2)*2);
							} else {
								zzdh = zzdh + xzqhdm.substring((i + rootDeptType - 2)*2, (i + rootDeptType - 1)*2);
							}
						} else {
							// Deeper departments get a sequence number instead: three digits when
							// the region level is above 3, two digits otherwise, starting at 001
							// or 01.
							String temp_zzdh = zzdh;
							if (currentDeptType > 3) {
								zzdh = zzdh + "001";
							} else {
								zzdh = zzdh + "01";
							}
							
							// 该部门代码是否存在
							boolean existZzdh = true;
							int count = 1;
							String suffix = "";
							// Each pass checks the candidate against every known code. On a clash
							// the counter rises and the padded suffix is rebuilt on the parent
							// code, so parent 1101 with 110101 taken becomes 110102. Counts of 100
							// or more, or 10 or more for two digits, are appended unpadded.
							while (existZzdh) {
								existZzdh = false;
								
								for (Map<String, Object> deptMap : allDeptList) {
									// 组织代码相同
									if (zzdh.equals(MapUtils.getString(deptMap, "ZZDH"))) {
										existZzdh = true;
										count++;
										suffix = String.valueOf(count);
										if (currentDeptType > 3) {
											if (count < 10) {
												suffix = "00" + count;
											} else if(count < 100) {
												suffix = "0" + count;
											}
										} else {
											if (count < 10) {
												suffix = "0" + count;
											}
										}
										zzdh = temp_zzdh + suffix; 
										break;
									}
								}
								
								// Once a code is free among departments, it is also checked
								// against regions at the new department's level under the parent's
								// region code. This only happens for the first depth past the
								// region level, and only for region levels below 5.
								if (!existZzdh) {
									// 如果不是连续的部门级别，则先查找该部门是否存在于行政区划中，如果存在，则跳过
									if ((currentDeptType - rootDeptType + 1) == i && (currentDeptType < 5)) {
										Map<String, Object> parameter = new HashMap<String, Object>();
										parameter.put("XZJB", deptLevel);// 行政级别
										
										// The parent code minus its first two characters is padded
										// to six digits, so 1101 becomes 010000. A two-character
										// parent leaves nothing, and then no FDM filter is set.
										String parentZzdh = MapUtils.getString(parentDept, "ZZDH").substring(2);
										if (StringUtils.isNotEmpty(parentZzdh)) {
											if (parentZzdh.length() == 2) {
												parentZzdh += "0000";
											} else if (parentZzdh.length() == 4) {
												parentZzdh += "00";
											}
											parameter.put("FDM", parentZzdh);//行政上属代码
										}
										List<Map<String, Object>> regionList = this.regionService.getAdministrativeRegionByCondition(parameter);
										for (Map<String, Object> regionMap : regionList) {
											// 如果存在与该部门相同组织代码的区划，则设置为存在   表示：父部门被导入，但是子部门未导入的情况
											String xzqhdm_temp = MapUtils.getString(regionMap, "XZQHDM");
											// Region codes are compared with the candidate minus
											// its first two characters. On a prefix match the
											// counter advances, and because existZzdh is set, the
											// outer loop checks the new code against departments
											// again.
											if (xzqhdm_temp.startsWith(zzdh.substring(2))) {
												existZzdh = true;
												count++;
												
												suffix = String.valueOf(count);
												if (currentDeptType > 3) {
													if (count < 10) {
														suffix = "00" + count;
													} else if(count < 100) {
														suffix = "0" + count;
													}
												} else {
													if (count < 10) {
														suffix = "0" + count;
													}
												}
												zzdh = temp_zzdh + suffix; 
												break;
											}
										}
									}
								}
							}
						}
						param.put("ZZDH", zzdh);// 组织代号
						param.put("BMJB", String.valueOf(deptLevel));// 部门级别
						
						// 设置为有效单位
						if(i == (deptNameList.size() - 1) && "1".equals(MapUtils.getString(map, "SFWXDW"))){
							param.put("SFWXDW", "1");
						}else{
							param.put("SFWXDW", "0");
						}
						// 是否有效
						param.put("SFYX", "1");
						param.put("SJZZXH", MapUtils.getString(parentDept, "XH"));
						
						// 获取父组织下的最大的排序号
						int pxh = 0;
						for(Map<String, Object> deptMap : allDeptList){
							// 同级部门
							if(MapUtils.getString(parentDept, "XH").equals(MapUtils.getString(deptMap, "SJZZXH"))){
								if(pxh < MapUtils.getInt(deptMap, "PXH")){
									pxh = MapUtils.getInt(deptMap, "PXH");
								}
							}
						}
						// 排序号
						param.put("PXH", pxh + 5);
						// 获取部分汉字首字母拼写
						param.put("PYJX", PinYinHelper.getFIRSTLETTER(deptNameList.get(i)));
						
						// 保存部门
						parentDept = deptService.addDept(param);
					}
				}
				
				/*******************************************
				 * 部门保存完成，开始保存人员    
				 *******************************************/
				String password = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.password.xtcsmm","1");
				// Every user in the batch gets the same password, read from configuration and
				// encrypted through PasswordHelper.
				map.put("YHMM", PasswordHelper.encryptString(password));// 密码默认为1
				map.put("SFYX", 1);// 设置有效
				map.put("SFZG", 1);// 设置在岗
				// With an existing maximum of 40, the first three rows get 45, 50 and 55.
				map.put("PXH", userPxh + userCount * 5);// 排序号
				userCount++;
				
				String yhmc = MapUtils.getString(map, "YHMC");
				
				// Whitespace is removed before the name is stored, so the initials and the account
				// name are both derived from the trimmed name.
				yhmc = StringUtils.trimAllWhitespace(yhmc);
				map.put("YHMC", yhmc);// 去除空格
				map.put("PYJX", PinYinHelper.getFIRSTLETTER(yhmc));// 获取汉字拼音缩写
				
				// 部门行号
				map.put("BMBH", MapUtils.getString(parentDept, "XH"));
				// 系统账号
				String yhmcqp = PinYinHelper.getFullLetter(yhmc);
				String temp_yhmcqp = yhmcqp;
				int count = 1;
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("XTZH", yhmcqp);
				// The account name starts from the full pinyin of the name. While it is taken in
				// storage or earlier in this batch, a counter from 1 is appended to the base,
				// giving abc, abc1, abc2.
				while(CollectionUtils.isNotEmpty(this.userService.findUserById(yhmcqp)) || userNameList.contains(yhmcqp)){
					yhmcqp = temp_yhmcqp + count;
					param.put("XTZH", yhmcqp);
					count++;
				} 
				while(userNameList.contains(yhmcqp)){
					yhmcqp = temp_yhmcqp + count;
					count++;
				}
				// Recording the chosen account stops a later row with the same name from reusing
				// it before addUserList stores the whole batch.
				userNameList.add(yhmcqp);
				map.put("XTZH", yhmcqp);
				
				// 部门角色
				String deptroles = MapUtils.getString(map, "SFLD");
				if(StringUtils.hasText(deptroles)){
					StringBuilder sfld = new StringBuilder(50);
					String[] deptroleArray = deptroles.split("/");
					for(String deptrole : deptroleArray){
						// Role digits map to codes joined by '#': 1/4 becomes
						// ORG_LEADER#DEPT_LEADER#, and the trailing '#' is cut. A non-numeric
						// value would throw here and surface as ExcelException.
						switch(Integer.valueOf(deptrole)){
							case 1: sfld.append("ORG_LEADER#"); break;
							case 2: sfld.append("ORG_LEADERS#"); break;
							case 3: sfld.append("ORG_DEPT_LEADER#"); break;
							case 4: sfld.append("DEPT_LEADER#"); break;
							case 5: sfld.append("DEPT_LEADERS#"); break;
							case 6: sfld.append("WORKER#"); break;
							case 7: sfld.append("DEPT_SPEAKER#"); break;
						}
					}
					map.put("SFLD", sfld.substring(0, sfld.length()-1));
				}
			}
			
			// All rows, now carrying XTZH, YHMM, BMBH, PXH and role codes, are saved in one call.
			this.userService.addUserList(data);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "添加用户异常", e);
			throw new ExcelException("添加用户异常", e);
		}
	}

	/**
	 * 从所有部门中获取根部门（无上级组织）的数据
	 * @return 根部门数据
	 */
	private Map<String, Object> getRootDept() {
		// 根部门的数据
		Map<String, Object> rootDept = null;
		// 查询所有部门
		List<Map<String, Object>> allDeptList = this.deptService.getAllDept();
		for (Map<String, Object> dept : allDeptList) {
			// The first department with an empty SJZZXH is taken as the root; null is returned
			// when there is none.
			if (StringUtils.isEmpty(dept.get("SJZZXH"))) {
				rootDept = dept;
				break;
			}
		}
		return rootDept;
	}
	
	private int getRootDeptType(String rootDeptCode) {
		
		// 根据组织代码的长度确定根部门的级别
		int rootDeptType = 0;
		// "00" is tested before the length rule, so it gives level 1 and not 2. Lengths 2, 4, 6
		// and 9 give levels 2 to 5, and any other value gives 0.
		if("00".equals(rootDeptCode)){
			rootDeptType = 1;
		}else if(rootDeptCode.length() == 2){
			rootDeptType = 2;
		}else if(rootDeptCode.length() == 4){
			rootDeptType = 3;
		}else if(rootDeptCode.length() == 6){
			rootDeptType = 4;
		}else if(rootDeptCode.length() == 9){
			rootDeptType = 5;
		}
		
		return rootDeptType;
	}

	@Override
	public String afterAddExcelFile(List<Map<String, Object>> jsonList, List<List<Map<String, Object>>> datas) {
		// Counts rows of the first sheet that match existing users. Only when every row matches is
		// the warning text returned; otherwise the result is null.
		if(CollectionUtils.isNotEmpty(datas)){
			List<Map<String, Object>> userDatas = datas.get(0);
			int count = 0;
			if(CollectionUtils.isNotEmpty(userDatas)){
				for(Map<String, Object> map : userDatas){
					// 判断用户是否存在
					boolean existDept = this.isUserExist(map);
					if (existDept) {
						count ++;
					}
				}
				
				if (count == userDatas.size()) {
					return "数据已经导入，请不要重复导入";
				}
			}
		}
		return null;
	}
}
