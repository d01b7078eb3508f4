/*
 * Keeps one in-memory cache of code entries per org id, read from T_WORKFLOW_KJJ and grouped as
 * SystemCode lists keyed by subject. getInstance(String) creates and loads an instance the first
 * time an org id is asked for, then returns that same instance. loadCode clears the map and
 * refills it row by row through addSystemCode. Lookups by code id or by value scan the subject's
 * list in order. updateCode deletes, re-adds, then re-sorts by pxh; only getInstance is
 * synchronized, and getAllCahe and getSystemCodeList hand out the live map and lists, so changes
 * made to them change the cache.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;

public class SystemKjjCache {

	// 缓存结构设计
	private final Map<String, List<SystemCode>> KJJCACHE = new HashMap<String, List<SystemCode>>();

	// 根据请求过滤参数，区分不同的代码缓存集，个人代码缓存中存放orgId地区的代码信息
	private final static Map<String, SystemKjjCache> INSTANCES = new HashMap<String, SystemKjjCache>();

	/**
	 * Fixed at construction and used as the only query parameter in loadCode.
	 */
	private String orgid = null;

	private SystemKjjCache(String orgid) {
		this.orgid = orgid;
	}

	public static SystemKjjCache getInstance() {
		String orgid = ActionHelper.getShareOrgId();
		return getInstance(orgid);
	}

	/**
	 * Synchronized so that two first requests for the same org id cannot both build and load an
	 * instance; the second caller gets the one the first caller stored.
	 */
	public static synchronized SystemKjjCache getInstance(String orgid) {
		if (INSTANCES.containsKey(orgid)) {
			return INSTANCES.get(orgid);
		}
		final SystemKjjCache instance = new SystemKjjCache(orgid);
		// 第一次创建缓存时进行缓存加载
		instance.loadCode(null);
		INSTANCES.put(orgid, instance);
		return instance;
	}

	public Map<String, List<SystemCode>> getAllCahe() {
		return this.KJJCACHE;
	}

	/**
	 * 
	 * 根据所给主题代码获取对应的代码列表
	 * 
	 * @param subject
	 *            主题代码.[必选]
	 * @return 主题代码及对应的代码数据列表
	 */
	public List<SystemCode> getSystemCodeList(String subject) {
		// An empty subject and an unknown subject both give null rather than an empty list, so
		// callers must check for null.
		if (StringUtils.isEmpty(subject)) {
			return null;
		}
		return KJJCACHE.get(subject);
	}

	/**
	 * 
	 * 根据所给主题代码以及codeId获取系统代码信息
	 * 
	 * @param subject
	 *            主题代码.[可选]
	 * @param codeId
	 *            代码ID[必选]
	 * @return 符合条件的系统代码，没有时为null
	 */
	public SystemCode getSystemCode(String subject, String codeId) {
		if (StringUtils.isEmpty(codeId))
			return null;
		// With an empty subject no list is searched and the method returns null.
		List<SystemCode> list = null;
		if (!StringUtils.isEmpty(subject)) {
			list = getSystemCodeList(subject);
		}

		if (list != null && list.size() > 0) {
			// The first match wins: if a subject holds the same codeId twice, the earlier entry in
			// list order is returned.
			for (SystemCode code : list) {
				if (codeId.equals(code.getCodeId())) {
					return code;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * 根据所给主题代码以及codeId获代码值
	 * 
	 * @param subject
	 *            主题代码.[可选]
	 * @param codeId
	 *            代码ID.[必选]
	 * @return code.value
	 */
	public String getCodeValue(String subject, String codeId) {
		// Gives "" when no code is found, but a found code whose value is null passes that null
		// through.
		String values = "";
		SystemCode code = getSystemCode(subject, codeId);
		if (code != null)
			values = code.getValue();
		return values;
	}

	/**
	 * 根据主题和代码详情获得代码id.
	 * 
	 * @param subject
	 *            the subject
	 * @param codeValue
	 *            the code value
	 * @return the code id
	 */
	public String getCodeId(String subject, String codeValue) {
		// Gives "" when codeValue or subject is empty, when the subject is unknown, or when no
		// value matches. Example: codes "01" and "02" both with value "A", in that order, give
		// "01".
		String codeId = "";
		if (StringUtils.isEmpty(codeValue)) {
			return codeId;
		}
		List<SystemCode> list = null;
		if (!StringUtils.isEmpty(subject)) {
			list = getSystemCodeList(subject);
		}

		if (!BeanUtils.emptyCollection(list)) {
			for (SystemCode code : list) {
				if (codeValue.equals(code.getValue())) {
					codeId = code.getCodeId();
					break;
				}
			}
		}
		return codeId;
	}

	/**
	 * 
	 * 新增主题代码以及相关联的代码数据，主题已存在时追加到原列表
	 * 
	 * @param list
	 *            新增的系统主题代码以及对应的代码数据列表.[必选];<br>
	 *            说明：以列表第一个元素的主题代码为准
	 * @return boolean.[成功|失败]
	 */
	public boolean addSystemCodeList(List<SystemCode> list) {
		boolean flag = false;
		if (list != null && list.size() > 0) {
			// Only the first element's subject is used; every element is filed under it, whatever
			// subject it carries itself.
			SystemCode code = list.get(0);
			String subject = code.getSubject();
			if (!StringUtils.isEmpty(subject)) {
				List<SystemCode> oldList = KJJCACHE.get(subject);
				if (oldList != null) {
					// Either the elements are appended to the cached list, or the caller's own
					// list object becomes the cached list, so later edits to it show up in the
					// cache.
					oldList.addAll(list);
				} else {
					KJJCACHE.put(subject, list);
				}
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 
	 * 新增SystemCode
	 * 
	 * @param code
	 *            SystemCode对象[必选]
	 * @return [成功|失败]
	 */
	public boolean addSystemCode(SystemCode code) {
		boolean flag = false;
		if (code != null) {
			String subject = code.getSubject();
			if (!StringUtils.isEmpty(subject)) {
				List<SystemCode> oldList = KJJCACHE.get(subject);
				if (oldList != null) {
					// Duplicates are not checked, so adding the same code twice leaves two
					// entries.
					oldList.add(code);
				} else {
					oldList = new ArrayList<SystemCode>();
					oldList.add(code);
					KJJCACHE.put(subject, oldList);
				}
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 按当前orgid从数据库全量加载代码
	 * 
	 * @param connection
	 *            the connection
	 */
	public void loadCode(Connection connection) {

		// Cleared first so that rows no longer in the table also drop out on reload.
		if (KJJCACHE.size() > 0) {
			KJJCACHE.clear();
		}
		
		final JdbcDAO dao = new JdbcDAO();
		final String sql = "SELECT DMJBH,DM,DMNR,FDM,BZ,ORGID,PXM,SFYX FROM T_WORKFLOW_KJJ WHERE ORGID = ? ORDER BY DMJBH,PXM,CJSJ";
		final QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, orgid);
		List<DynaBean> list = dao.getListValue(connection, helper);

		SystemCode code = null;
		for (DynaBean bean : list) {
			code = new SystemCode();
			code.setSubject(BeanUtils.getString(bean, "DMJBH"));
			code.setCodeId(BeanUtils.getString(bean, "DM"));
			code.setOrgId(BeanUtils.getString(bean, "ORGID"));
			code.setValue(BeanUtils.getString(bean, "DMNR"));
			code.setParentCodeId(BeanUtils.getString(bean, "FDM"));
			code.setPxh(BeanUtils.getInteger(bean, "PXM"));
			String valid = BeanUtils.getString(bean, "SFYX");
			// Only the exact string "1" marks a code valid; null, "0" or any other text gives
			// false.
			boolean bool = "1".equals(valid);
			code.setValid(bool);
			code.setBz(BeanUtils.getString(bean, "BZ"));
			// Rows arrive ordered by DMJBH, PXM, CJSJ, so each subject list starts out in PXM
			// order without any sort.
			this.addSystemCode(code);
		}
	}

	/**
	 * 更新SystemCode
	 * 
	 * @param subject
	 *            主题代码[必选]
	 * @param codeId
	 *            系统代码ID[必选]
	 * @param code
	 *            SystemCode对象[必选]
	 */
	public void updateCode(String subject, String codeId, SystemCode code) {
		// If the old code is not cached, the new one is not added either. The new code is filed
		// under its own subject, while the sort below applies to the subject argument.
		boolean isSuccess = deleteCode(subject, codeId);
		if (isSuccess) {
			this.addSystemCode(code);
			this.sortCode(false, subject);
		}
	}

	/**
	 * 
	 * 删除指定SystemCode
	 * 
	 * @param subject
	 *            主题代码[必选]
	 * @param codeId
	 *            系统代码ID[必选]
	 * @return [成功|失败]
	 */
	public boolean deleteCode(String subject, String codeId) {
		boolean res = false;
		SystemCode code = this.getSystemCode(subject, codeId);
		if (code != null) {
			List<SystemCode> codeList = this.getSystemCodeList(subject);
			if (codeList != null) {
				// Removes the first element equal to the found code. The list may become empty but
				// stays in the map, so the sort in updateCode still finds it.
				codeList.remove(code);
				res = true;
			}
		}
		return res;
	}

	public static final class CodeComparator implements
			Comparator<SystemCode> {

		@Override
		public int compare(SystemCode o1, SystemCode o2) {
			// Ascending by pxh: pxh 3 against pxh 5 gives -2, so 3 comes first. Collections.sort
			// is stable, so equal pxh values keep their current relative order.
			int pxh1 = o1.getPxh();
			int pxh2 = o2.getPxh();
			return pxh1 - pxh2;
		}
	}

	/**
	 * 
	 * 系统代码排序
	 * 
	 * @param sortAll
	 *            [true 全量排序 | false 指定subject排序]
	 * @param subject
	 *            针对主题和系统代码数据列表进行排序
	 */
	private void sortCode(boolean sortAll, String subject) {
		// true sorts every subject's list; updateCode always passes false, which sorts only the
		// given subject.
		if (sortAll) {
			Set subjects = KJJCACHE.keySet();
			for (Object key : subjects) {
				List<SystemCode> codeList = KJJCACHE.get(key);
				Collections.sort(codeList, new CodeComparator());
			}
		} else {
			List<SystemCode> codeList = this.getSystemCodeList(subject);
			Collections.sort(codeList, new CodeComparator());
		}
	}
}
