/*
 * Serves common code sets, keyed by DMJBH, and the code values inside them, keyed by DM within a
 * DMJBH, through CommonCodeDAO for queries and writes and through CommonCodeCache for lookups.
 * Write methods fill default fields into the caller's maps, stamp them with createBaseInfo or
 * updateBaseInfo, persist each row, and then send one notice per row or per delete through the
 * notice service. Cache reads drop invalid codes, filter by FDM and DM, and sort by PXH. Except
 * getCommonCodeByCode, each public method logs any exception together with its input and rethrows
 * it wrapped in CommonCodeException.
 */
package com.fenrito.platform.system.commoncode.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.tree.TreeUtil;
import com.fenrito.platform.system.commoncode.cache.CommonCodeCache;
import com.fenrito.platform.system.commoncode.dao.CommonCodeDAO;
import com.fenrito.platform.system.commoncode.exception.CommonCodeException;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 类功能描述：公共代码的业务处理类
 *
 */
@Service
public class CommonCodeServiceImpl extends BaseService implements
		ICommonCodeService, ITree<Map<String, Object>> {

	/**
	 * 通知服务类
	 */
	@Resource(name="CodeNoticeServiceImpl")
	private CodeNoticeServiceImpl noticeService;
	/**
	 * 公共代码缓存类
	 * @see CommonCodeCache
	 */
	@Autowired
	private CommonCodeCache cache;
	/**
	 * 公共代码的数据访问类
	 * @see CommonCodeDAO
	 */
	@Autowired
	private CommonCodeDAO commonCodeDAO;

	/**
	 * 获取公共代码集的集合
	 * 
	 * @param data 执行查询条件
	 * @return 指定条件的公共代码集的集合
	 * @throws CommonCodeException
	 */
	public List<Map<String, Object>> getCommonCodeTypes(Map<String, Object> data)
			throws CommonCodeException {
		try {
			// The condition map goes to the DAO unchanged. getTreeData also calls this to look up
			// the set name, and checkCodeExist uses the same DAO query to find sets that already
			// exist.
			return commonCodeDAO.findCommonCodeTypes(data);
		} catch (Exception ex) {
			String message = "从数据库查询公共代码集列表异常：" + data;
			LoggerUtil.error(this.getClass(), message, ex);
			throw new CommonCodeException(message, ex);
		}
	}

	/**
	 * 查询公共代码集的分页集合
	 * 
	 * @param data 执行查询条件
	 * @param pageNum 页码
	 * @param pageSize 每页数量
	 * @return 指定页码下的公共代码集的集合
	 * @throws CommonCodeException
	 */
	public PageInfo<Map<String, Object>> findCommonCodeTypes(
			Map<String, Object> data, Integer pageNum, Integer pageSize)
			throws CommonCodeException {

		// Keep startPage directly ahead of the DAO query, so that the paging request and the list
		// that PlatformPageInfo wraps stay paired, with nothing in between.
		try {
			// 执行分页查询开始
			DataHelper.startPage(pageNum, pageSize);
			// 填充模糊查询条件
			SQLUtils.fillLike(data, "searchValue");
			// 查询数据集
			List<Map<String, Object>> typeList = commonCodeDAO
					.findCommonCodeTypes(data);
			return new PlatformPageInfo<>(typeList);
		} catch (Exception ex) {
			String message = "从数据库查询公共代码集分页列表异常："
					+ data;
			LoggerUtil.error(this.getClass(), message, ex);
			throw new CommonCodeException(message, ex);
		}
	}

	/**
	 * 获取公共代码值集合
	 * 
	 * @param condition 执行查询条件
	 * @return 指定条件的公共代码值的集合
	 * @throws CommonCodeException
	 */
	public List<Map<String, Object>> getCommonCodes(
			Map<String, Object> condition) throws CommonCodeException {
		try {
			return commonCodeDAO.getCommonCodes(condition);
		} catch (Exception ex) {
			String message = "从数据库查询公共代码值列表异常：" + condition;
			LoggerUtil.error(this.getClass(), message, ex);
			throw new CommonCodeException(message, ex);
		}
	}

	/**
	 * 查询公共代码值的分页集合
	 * 
	 * @param data 执行查询条件
	 * @param pageNum 页码
	 * @param pageSize 每页数量
	 * @return 指定页码下的公共代码值的集合
	 * @throws CommonCodeException
	 */
	public PageInfo<Map<String, Object>> findCommonCodes(
			Map<String, Object> data, Integer pageNum, Integer pageSize)
			throws CommonCodeException {
		// Same paging pattern as findCommonCodeTypes, but over code values. startPage must stay
		// immediately before findCommonCodes.
		try {
			// 执行分页查询开始
			DataHelper.startPage(pageNum, pageSize);
			// 填充模糊查询条件
			SQLUtils.fillLike(data, "searchValue");
			// 查询数据集
			List<Map<String, Object>> commonCodeList = commonCodeDAO
					.findCommonCodes(data);
			return new PlatformPageInfo<>(commonCodeList);
		} catch (Exception ex) {
			String message = "从数据库查询公共代码值分页列表异常："
					+ data;
			LoggerUtil.error(this.getClass(), message, ex);
			throw new CommonCodeException(message, ex);
		}
	}

	/**
	 * 保存公共代码集
	 * 
	 * @param data 执行查询条件
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int saveCommonCodeType(Map<String, Object> data)
			throws CommonCodeException {
		// Adds run before updates, and count is the sum of both. A missing addDataList or
		// editDataList key reaches the helper as null. Unlike saveCommonCode, an empty save here
		// returns 0.
		int count = 0;
		try {
			// 新建公共代码集集合
			List<Map<String, Object>> addDataList = (List<Map<String, Object>>) data
					.get("addDataList");
			// 执行新建公共代码集业务
			count = addCommonCodeTypes(addDataList);
			// 更新公共代码集集合
			List<Map<String, Object>> editDataList = (List<Map<String, Object>>) data
					.get("editDataList");
			// 执行更新公共代码集业务
			count = count + updateCommonCodeTypes(editDataList);
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "保存公共代码集异常：" + data, ex);
			throw new CommonCodeException("保存公共代码集异常：" + data, ex);
		}
	}

	/**
	 * 批量新增公共代码集
	 * 
	 * @param codeTypeList 待插入数据库的公共代码集列表
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int addCommonCodeTypes(List<Map<String, Object>> codeTypeList)
			throws CommonCodeException {
		// Each map is changed in place: a generated XH and the base info stay visible to the
		// caller. count sums the DAO return values. An exception stops the loop, but rows inserted
		// and notices sent before it have already gone out.
		try {
			int count = 0;
			if (CollectionUtils.isNotEmpty(codeTypeList)) {
				for (Map<String, Object> codeType : codeTypeList) {
					// An XH of null or empty is replaced. A non-empty XH from the caller is kept
					// as the key.
					if (StringUtils.isEmpty(MapUtils.getString(codeType, "XH"))) {
						codeType.put("XH", Toolkit.getID());
					}
					this.createBaseInfo(codeType);

					count = commonCodeDAO.addCommonCodeType(codeType) + count;
					// 发送通知
					noticeService.notice("NOTICE_CODE_TYPE_SAVE", codeType);
				}
			}
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(),
					"批量添加公共代码集异常：" + codeTypeList, ex);
			throw new CommonCodeException("批量添加公共代码集异常："
					+ codeTypeList, ex);
		}
	}

	/**
	 * 批量更新公共代码集
	 * 
	 * @param codeTypeList 待更新数据库的公共代码集列表
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int updateCommonCodeTypes(List<Map<String, Object>> codeTypeList)
			throws CommonCodeException {
		try {
			int count = 0;
			if (CollectionUtils.isNotEmpty(codeTypeList)) {
				for (Map<String, Object> codeType : codeTypeList) {
					this.updateBaseInfo(codeType);
					count = commonCodeDAO.updateCommonCodeType(codeType) + count;
					// The updated map itself is the query condition for the re-read, so the notice
					// carries the row as stored rather than the caller's input. If the query
					// returns no row, get(0) throws and the catch wraps the error.
					List<Map<String, Object>> list = commonCodeDAO
							.findCommonCodeTypes(codeType);
					// 发送通知
					noticeService.notice("NOTICE_CODE_TYPE_SAVE", list.get(0));
				}
			}
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(),
					"批量更新公共代码集异常：" + codeTypeList, ex);
			throw new CommonCodeException("批量更新公共代码集异常："
					+ codeTypeList, ex);
		}
	}

	/**
	 * 删除公共代码集
	 * 
	 * @param dmjbhList 待删除数据的公共代码集编号集合
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int deleteCommonCodeTypes(List<String> dmjbhList)
			throws CommonCodeException {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// One parameter map carries the whole list, so a single DAO call per table handles
			// every set number.
			param.put("DMJBHList", dmjbhList);
			// 先删除代码类别下的所有代码
			commonCodeDAO.deleteCommonCodesByType(param);
			int count = commonCodeDAO.deleteCommonCodeTypes(param);
			// 发送通知
			noticeService.notice("NOTICE_CODE_TYPE_DELETE", param);
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "删除公共代码集异常："
					+ dmjbhList, ex);
			throw new CommonCodeException("删除公共代码集异常：" + dmjbhList, ex);
		}
	}

	/**
	 * 保存公共代码值
	 * 
	 * @param data 执行条件
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int saveCommonCode(Map<String, Object> data)
			throws CommonCodeException {
		// Example counts: 2 added and no edit list gives 2. Nothing added and no edit list gives
		// 1. Nothing added and 3 edited rows gives 0 + the rows updateCommonCodes counts.
		try {
			// 新建公共代码值集合
			List<Map<String, Object>> addDataList = (List<Map<String, Object>>) data
					.get("addDataList");
			// 执行新建公共代码值业务
			int count = this.addCommonCodes(addDataList);

			// 更新公共代码值集合
			List<Map<String, Object>> editDataList = (List<Map<String, Object>>) data
					.get("editDataList");

			// 判断集合是否为空，未填写排序号的补默认值
			if (CollectionUtils.isNotEmpty(editDataList)) {
				for (Map<String, Object> map : editDataList) {
					// 999 places codes that have no order number after numbered ones once
					// getCommonCodesFromCache sorts ascending by PXH.
					if (StringUtils.isEmpty(MapUtils.getString(map, "PXH"))) {
						map.put("PXH", 999);
					}
				}
				// 执行更新公共代码值业务
				count = updateCommonCodes(editDataList) + count;
			} else {
				// 没有更新数据且没有新增时，按1条处理
				if (count == 0) count = 1;
			}

			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "保存公共代码值异常：" + data, ex);
			throw new CommonCodeException("保存公共代码值异常：" + data, ex);
		}
	}

	/**
	 * 批量新增公共代码值
	 * 
	 * @param codeList 待插入数据库的公共代码值列表
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int addCommonCodes(List<Map<String, Object>> codeList)
			throws CommonCodeException {
		try {
			int count = 0;
			if (CollectionUtils.isNotEmpty(codeList)) {
				for (Map<String, Object> code : codeList) {
					// Defaults are written into the caller's map before insertion: a generated XH,
					// SFYX "1", and PXH 999. SFYX "0" is what getCommonCodesFromCache filters out.
					if (StringUtils.isEmpty(MapUtils.getString(code, "XH"))) {
						code.put("XH", Toolkit.getID());
					}
					if (StringUtils.isEmpty(MapUtils.getString(code, "SFYX"))) {
						code.put("SFYX", "1");
					}
					this.createBaseInfo(code);

					if (StringUtils.isEmpty(MapUtils.getString(code, "PXH"))) {
						code.put("PXH", 999);
					}

					count = commonCodeDAO.addCommonCode(code) + count;

					// 发送通知
					noticeService.notice("NOTICE_CODE_SAVE", code);
				}
			}
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "批量添加公共代码值异常："
					+ codeList, ex);
			throw new CommonCodeException("批量添加公共代码值异常："
					+ codeList, ex);
		}
	}

	/**
	 * 批量更新公共代码值
	 * 
	 * @param codeList 待更新的公共代码值列表
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int updateCommonCodes(List<Map<String, Object>> codeList)
			throws CommonCodeException {
		try {
			int count = 0;
			if (CollectionUtils.isNotEmpty(codeList)) {
				for (Map<String, Object> code : codeList) {
					// Rows without XH are skipped entirely: no base info, no update, no notice,
					// and no count.
					if (StringUtils.isNotEmpty(MapUtils.getString(code, "XH"))) {
						this.updateBaseInfo(code);
						// MapUtils.getString returning null already covers both an absent key and
						// a null value. In that case ORGID is taken from the current user, but
						// only when that user has a non-empty orgid other than the literal
						// placeholder text. Otherwise ORGID stays unset.
						if (null == MapUtils.getString(code, "ORGID")
								|| !code.containsKey("ORGID")) {
							if (this.getCurrUser() != null
									&& StringUtils.isNotEmpty(this.getCurrUser()
									.getOrgid())
									&& !"组织ID，需要修改配置管理中配置项：系统的组织ID"
											.equals(this.getCurrUser().getOrgid())) {
								if (this.getCurrUser() != null) {
									code.put("ORGID", this.getCurrUser()
											.getOrgid());
								} else {
									code.put("ORGID", "");
								}

							}
						}
						count = commonCodeDAO.updateCommonCode(code) + count;
						// The updated map is reused as the query condition, and the first returned
						// row is sent. An empty result makes get(0) throw, which the catch
						// converts to CommonCodeException.
						List<Map<String, Object>> list = commonCodeDAO
								.getCommonCodes(code);
						// 发送通知为保持数据一致性，传入更新后在数据库的值
						noticeService.notice("NOTICE_CODE_SAVE", list.get(0));
					}
				}
			}
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "批量更新公共代码值异常："
					+ codeList, ex);
			throw new CommonCodeException("批量更新公共代码值异常："
					+ codeList, ex);
		}
	}

	/**
	 * 删除公共代码值
	 * 
	 * @param dmList 待删除的公共代码值集合
	 * @param dmjbh 代码集编号
	 * @return 业务执行影响的行数
	 * @throws CommonCodeException
	 */
	public int deleteCommonCodes(String dmjbh, List<String> dmList)
			throws CommonCodeException {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// The set number and the code list travel together in one map, so the delete is
			// limited to codes of this set. The same map is sent as the notice payload.
			param.put("DMJBH", dmjbh);
			param.put("DMList", dmList);
			int count = commonCodeDAO.deleteCommonCodes(param);
			// 发送通知
			noticeService.notice("NOTICE_CODE_DELETE", param);
			return count;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(),
					"删除公共代码值异常，参数：代码集编号：" + dmjbh + "，代码集：" + dmList, ex);
			throw new CommonCodeException("删除公共代码值异常，参数：代码集编号："
					+ dmjbh + "，代码集：" + dmList, ex);
		}
	}

	/**
	 * 校验编号是否存在与集合中，如果编号一致默认为存在
	 * 
	 * @param dataList 数据集合
	 * @param targetData 需要检测的单个数据Map
	 * @param keys 关键字组
	 * @return 是否存在
	 */
	private boolean isExistInList(List<Map<String, Object>> dataList,
			Map<String, Object> targetData, String... keys) {
		// Returns true when any other entry matches targetData on every key. Entries are skipped
		// by identity, so the target never matches itself, while an equal but separate map still
		// counts. Each entry must hold a value for every key, because sourceValue is dereferenced.
		// Example with keys DM and DMJBH: {A,X} and {A,X} match each other, while {A,X} and {A,Y}
		// do not.
		for (Map<String, Object> curData : dataList) {
			// 跳过数据自身
			if (curData == targetData) {
				continue;
			}
			// 校验结果
			boolean isExist = true;
			for (String key : keys) {
				String sourceValue = MapUtils.getString(curData, key);
				String targetValue = MapUtils.getString(targetData, key);
				// 如果有一个不相等则不存在
				if (!sourceValue.equals(targetValue)) {
					isExist = false;
					break;
				}
			}
			if (isExist) {
				return isExist;
			}
		}
		return false;
	}

	/**
	 * 检查公共代码是否存在
	 * 
	 * @param data 执行条件
	 * @return 集合，返回当前已存在的公共代码值或者代码集的集合
	 * @throws CommonCodeException
	 */
	public Set<String> checkCodeExist(Map<String, Object> data)
			throws CommonCodeException {
		try {
			List<Map<String, Object>> addDataList = (List<Map<String, Object>>) data
					.get("addDataList");

			// 校验是否已存在
			Set<String> result = new HashSet<>();
			// Two passes run over the batch: first duplicates inside addDataList, then rows
			// already in the database. type "DMZ" checks DM per DMJBH, and "DMJ" checks DMJBH. Any
			// other type yields an empty set. Because result is a set, a code found by both passes
			// appears once. Example: two DMZ rows {DM:A, DMJBH:X} give {A}.
			if (CollectionUtils.isNotEmpty(addDataList)) {
				// 判断编号是否重复，结果添入集合
				for (int i = 0; i < addDataList.size(); i++) {
					if ("DMZ".equals(data.get("type"))) {
						if (isExistInList(addDataList, addDataList.get(i),
								"DM", "DMJBH")) {
							result.add((String) addDataList.get(i).get("DM"));
						}
					} else if ("DMJ".equals(data.get("type"))) {
						if (isExistInList(addDataList, addDataList.get(i),
								"DMJBH")) {
							result.add((String) addDataList
									.get(i).get("DMJBH"));
						}
					}
				}

				// 查询数据库是否存在
				for (int i = 0; i < addDataList.size(); i++) {
					// A fresh map holds only the key fields, so extra fields of the submitted row
					// do not become query conditions.
					Map<String, Object> item = new HashMap<String, Object>();
					List<Map<String, Object>> list;
					if ("DMZ".equals(data.get("type"))) {
						item.put("DM", addDataList.get(i).get("DM"));
						item.put("DMJBH", addDataList.get(i).get("DMJBH"));
						list = commonCodeDAO.findCommonCodes(item);
						if (list.size() > 0) {
							result.add((String) item.get("DM"));
						}
					}
					if ("DMJ".equals(data.get("type"))) {
						item.put("DMJBH", addDataList.get(i).get("DMJBH"));
						list = commonCodeDAO.findCommonCodeTypes(item);
						if (list.size() > 0) {
							result.add((String) item.get("DMJBH"));
						}

					}
				}
			}

			return result;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "检查公共代码是否存在异常："
					+ data, ex);
			throw new CommonCodeException("检查公共代码是否存在异常："
					+ data, ex);
		}
	}

	/**
	 * 从缓存中获取公共代码值 *
	 * 
	 * @param param 公共代码Map集合。参数列表，包含： DMJBH 代码集编号 FDM 非菜单中的分组过滤条件,多个参数以逗号分割
	 *            </br> DM 代码过滤条件 多个参数以逗号分割 </br>
	 * @return 返回指定条件的公共代码值集合
	 * @throws CommonCodeException
	 */
	public List<Map<String, Object>> getCommonCodesFromCache(
			Map<String, Object> param) throws CommonCodeException {
		try {
			// Removal and PXH conversion act on the list object that the cache returned.
			String commonCodeTypeId = MapUtils.getString(param, "DMJBH");
			// 从缓存中获取代码集
			List<Map<String, Object>> commonCodes = cache
					.getCommonCodeByTypeId(commonCodeTypeId);

			Iterator<Map<String, Object>> iterator = commonCodes.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> map = iterator.next();
				// Only SFYX "0" is removed. A missing or other SFYX value keeps the code.
				if ("0".equals(MapUtils.getString(map, "SFYX"))) {
					iterator.remove();
				}else{
					// String类型的取出改为int 用于节点排序
					String pxh = MapUtils.getString(map, "PXH");
					if (StringUtils.isNotEmpty(pxh)) {
						// PXH becomes an Integer so that sortToMap compares it numerically. A
						// value that fails to parse is logged and left as a string.
						try {
							map.put("PXH", Integer.parseInt(pxh));
						} catch (NumberFormatException e) {
							LoggerUtil.error(getClass(), "排序号转化为Int失败：" + pxh, e);
						}
					}
				}

			}
			// 从缓存的公共代码集中过滤出对应的结果集，根据 <PXH> 升序排列
			List<Map<String, Object>> commonCodesFiltList = this.filterCode2List(
					commonCodes, MapUtils.getString(param,
							"FDM"), MapUtils.getString(param,"DM"));
			// The filtered list is sorted in place, ascending by PXH.
			return this.sortToMap(commonCodesFiltList, "PXH", "ASC");
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "从缓存中查找公共代码异常："
					+ param, ex);
			throw new CommonCodeException("从缓存中查找公共代码异常："
					+ param, ex);
		}
	}

	/**
	 * 过滤结果集
	 * 
	 * @param commonCodes 公共代码集合
	 * @param fdmStr 非菜单的过滤条件，中间逗号分割
	 * @param dmStr 代码过滤条件 ，中间逗号分割
	 * @return 过滤后的公共代码结果
	 */
	private List<Map<String, Object>> filterCode2List(
			List<Map<String, Object>> commonCodes, String fdmStr, String dmStr) {
		// Codes whose FDM is in the FDM list are added first. Then codes whose DM is in the DM
		// list are added unless a code with the same DM is already present. If nothing matched, or
		// no filter was given, the unfiltered list is returned. Example: FDM "a,b" and DM "x"
		// yield every code grouped under a or b, plus code x if it is not already among them.
		List<Map<String, Object>> resultList = new ArrayList<>();
		// 所有公共代码值为null 或者数量为0的时候直接返回结果集
		if (CollectionUtils.isEmpty(commonCodes)) {
			return resultList;
		}
		// 转化非菜单分组的分割数据
		Set<String> fdmSet = new HashSet<String>();
		if (StringUtils.isNotEmpty(fdmStr)) {
			String[] fdmArr = fdmStr.split(",");
			fdmSet = new HashSet<String>(Arrays.asList(fdmArr));
		}
		// 转化代码
		Set<String> dmSet = new HashSet<String>();
		if (StringUtils.isNotEmpty(dmStr)) {
			String[] dmArr = dmStr.split(",");
			dmSet = new HashSet<String>(Arrays.asList(dmArr));
		}
		if (CollectionUtils.isNotEmpty(fdmSet)) {
			// Set iteration order is not fixed, so the order of resultList is arbitrary. Callers
			// sort afterwards.
			for (String fdm : fdmSet) {
				for (Map<String, Object> commonCode : commonCodes) {
					if (fdm.equals(MapUtils.getString(commonCode,"FDM"))) {
						resultList.add(commonCode);
					}
				}
			}
		}
		if (CollectionUtils.isNotEmpty(dmSet)) {
			for (String dm : dmSet) {
				for (Map<String, Object> commonCode : commonCodes) {
					if (dm.equals(MapUtils.getString(commonCode, "DM"))) {
						boolean isAdd = true;
						for (Map<String, Object> map : resultList) {
							// Result entries must hold a DM value, because the value read from
							// each entry is dereferenced.
							if (MapUtils.getString(map, "DM")
									.equals(MapUtils.getString(commonCode, "DM"))) {
								isAdd = false;
								break;
							}
						}
						if (isAdd) {
							resultList.add(commonCode);
						}
					}
				}
			}
		}

		// 如果上述条件都为空 则不过滤，返回所有的代码集
		if (CollectionUtil.isEmpty(resultList)) {
			// No copy is made: the caller's own list is returned.
			resultList = commonCodes;
		}
		
		return resultList;
	}

	/**
	 * 获取系统中公共代码树的数据
	 * 
	 * @param params 执行条件，包含： ROOTXH 根节点，DMJBH 代码集编号
	 * @return 树形数据的集合
	 * @throws CommonCodeException
	 */
	public List<Map<String, Object>> getTreeData(Map<String, Object> params)
			throws CommonCodeException {
		try {
			// The synthetic root node's id is always "ROOT", while ROOTXH only changes where the
			// traversal starts. The root's name defaults to the DMJBH value and is replaced by the
			// set's DMJMC when the set is found.
			String root = "ROOT";	
			String dmjmc = (String) params.get("DMJBH");
			if (params.containsKey("ROOTXH")
					&& !root.equals(params.get("ROOTXH"))) {
				root = (String) params.get("ROOTXH");
			}
			// null is returned, not an empty list, when a non-empty DMJBH matches no set.
			if (params.containsKey("DMJBH") && !"".equals(params.get("DMJBH"))) {
				List<Map<String, Object>> codeTypes = this
						.getCommonCodeTypes(params);
				if (!CollectionUtils.isNotEmpty(codeTypes)) {
					return null;
				}
				dmjmc = (String) codeTypes.get(0).get("DMJMC");
			}

			// The root uses the keys id, pId, name, open and isParent. open and isParent are
			// string values.
			Map<String, Object> rootMap = new HashMap<>();
			rootMap.put("id", "ROOT");
			rootMap.put("pId", "");
			rootMap.put("name", dmjmc);
			rootMap.put("open", "true");
			rootMap.put("isParent", "true");
			List<Map<String, Object>> result = new ArrayList<>();
			result.add(rootMap);
			// The root node and the DAO rows are combined into one list and handed to TreeUtil,
			// starting from root.
			result.addAll(commonCodeDAO.getDocumentTree(params));
			result = TreeUtil.createBreadthFirstTraversalList(root, result);
			return result;
		} catch (Exception ex) {
			String msg = "获取公共代码值树组件数据异常：" + params;
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new CommonCodeException(msg, ex);
		}
	}

	/**
	 * 根据编号从缓存中获取公共代码值
	 * 
	 * @param commonCodeTypeId 待查询的代码集编号
	 * @param code 查询公共代码值
	 * @return 指定编号的公共代码值
	 * @throws CommonCodeException
	 */
	@Override
	public Map<String, Object> getCommonCodeByCode(String commonCodeTypeId,
			String code) throws CommonCodeException {
		// Reads only the cache, with no database fallback, and no exception is wrapped here.
		return cache.getCache(commonCodeTypeId, code);
	}

	/**
	 * 将对应的集合过滤出key=sort的值，按升序或者降序排列
	 * 
	 * @param mapList 对应的集合
	 * @param sort 需要排序的key
	 * @param order ASC或desc
	 * @return 排序后的集合
	 */
	private List<Map<String, Object>> sortToMap(
			List<Map<String, Object>> mapList, final String sort,
			final String order) {
		// Sorts the given list in place and returns that same list. The comparison type is chosen
		// by o1's value: a String compares as text, anything else as int. order is matched
		// case-insensitively against "DESC", and any other value sorts ascending. Example: PXH 2
		// and 10 as Integers sort 2, 10, while as strings "10" sorts before "2".
		Collections.sort(mapList, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				if (o1.get(sort) instanceof String) {
					// 按字符排序
					String map1value = MapUtils.getString(o1, sort);
					String map2value = MapUtils.getString(o2, sort);
					if ("DESC".equals(order.toUpperCase())) {
						return map2value.compareTo(map1value);
					} else {
						return map1value.compareTo(map2value);
					}
				} else {
					// 按数字排序
					int map1value = MapUtils.getInt(o1, sort);
					int map2value = MapUtils.getInt(o2, sort);
					if ("DESC".equals(order.toUpperCase())) {
						return Integer.compare(map2value, map1value);
					} else {
						return Integer.compare(map1value, map2value);
					}
				}
			}
		});
		return mapList;
	}

}
