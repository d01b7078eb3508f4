/*
 * Loads every dynamic service and its data items in two queries and links items to services
 * through FWXH. The result is published as one map in a volatile field, keyed by FWDM, or by XH
 * when FWDM is empty. getServiceBean and findDataBean read that map and trigger the first load
 * lazily under a class lock. initServiceCache can also be called directly to reload, as
 * DataServiceImpl does on a miss. The map is built fully before the single assignment, so readers
 * see either the old map or the complete new one.
 */
package com.fenrito.dynamicservice.servlet;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.datasource.data.impl.SqlDataImpl;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 动态服务缓存：从 T_PLATFORM_DTCXFW（服务）和 T_PLATFORM_DTCXFW_SJX（数据项，FWXH 指向服务 XH）
 * 加载全部服务，按服务代码 FWDM 缓存（无代码时按 XH）
 */
public class ServiceCache {

	private static final String SERVICE_SQL = "SELECT XH, FWDM, FWMC, SFYX FROM T_PLATFORM_DTCXFW ORDER BY XH";

	private static final String DATA_SQL = "SELECT XH, FWXH, DM, MC, SFYX, SJLX, SJZY, CS, SJYMC, SFFY "
			+ "FROM T_PLATFORM_DTCXFW_SJX ORDER BY FWXH, XH";

	/** null 表示尚未加载，首次取服务时加载 */
	private static volatile Map<String, ServiceBean> services;

	private ServiceCache() {
	}

	/**
	 * 从数据库重新加载全部服务，加载完成后整体替换缓存
	 */
	public static void initServiceCache() {
		ConnectionDB db = new ConnectionDB(null);
		// The map is keyed by XH while loading so that data rows can find their service, and
		// LinkedHashMap keeps the XH order of SERVICE_SQL.
		Map<String, ServiceBean> byXh = new LinkedHashMap<String, ServiceBean>();
		for (Map<String, Object> row : db.excuteQuery(SERVICE_SQL, null)) {
			ServiceBean service = new ServiceBean();
			service.setXh(TransformUtil.toString(row.get("XH")));
			service.setFwdm(TransformUtil.toString(row.get("FWDM")));
			service.setFwmc(TransformUtil.toString(row.get("FWMC")));
			service.setSfyx(TransformUtil.toString(row.get("SFYX")));
			service.setDataList(new ArrayList<DataBean>());
			byXh.put(service.getXh(), service);
		}
		for (Map<String, Object> row : db.excuteQuery(DATA_SQL, null)) {
			ServiceBean service = byXh.get(TransformUtil.toString(row.get("FWXH")));
			// Items whose FWXH matches no loaded service are dropped.
			if (null == service) {
				continue;
			}
			DataBean data = new DataBean();
			data.setXh(TransformUtil.toString(row.get("XH")));
			data.setFwxh(service.getXh());
			data.setDm(TransformUtil.toString(row.get("DM")));
			data.setMc(TransformUtil.toString(row.get("MC")));
			data.setSfyx(TransformUtil.toString(row.get("SFYX")));
			data.setSjlx(TransformUtil.toString(row.get("SJLX")));
			data.setSjzy(TransformUtil.toString(row.get("SJZY")));
			data.setCs(TransformUtil.toString(row.get("CS")));
			data.setSjymc(TransformUtil.toString(row.get("SJYMC")));
			data.setSffy(TransformUtil.toString(row.get("SFFY")));
			// Each item keeps its distinct placeholder names in first-seen order: "a=#x# or b=#y#
			// or c=#x#" gives [x, y], while SqlDataImpl binds [x, y, x].
			List<String> params = new ArrayList<String>();
			for (String name : SqlDataImpl.parseParams(data.getSjzy())) {
				if (!params.contains(name)) {
					params.add(name);
				}
			}
			data.setLstParams(params);
			service.getDataList().add(data);
		}
		Map<String, ServiceBean> loaded = new HashMap<String, ServiceBean>();
		for (ServiceBean service : byXh.values()) {
			// Services with the same FWDM collide here, and the later one in XH order wins,
			// because byXh iterates in query order.
			loaded.put(StringUtils.isNotEmpty(service.getFwdm()) ? service.getFwdm() : service.getXh(), service);
		}
		services = loaded;
	}

	/**
	 * 按服务代码取服务，不存在时返回 null；缓存尚未加载时先加载
	 */
	public static ServiceBean getServiceBean(String code) {
		if (null == code) {
			return null;
		}
		return getServices().get(code);
	}

	private static Map<String, ServiceBean> getServices() {
		Map<String, ServiceBean> current = services;
		// Double-checked: the unlocked read serves the common case, and the recheck inside the
		// lock keeps concurrent first callers from each loading the data.
		if (null == current) {
			synchronized (ServiceCache.class) {
				if (null == services) {
					initServiceCache();
				}
				current = services;
			}
		}
		return current;
	}

	/**
	 * 在全部已缓存的服务中按序号找数据项，找不到时返回 null
	 */
	public static DataBean findDataBean(String xh) {
		if (null == xh) {
			return null;
		}
		// This is a linear search over every service and item, disabled ones included; for a
		// duplicate XH, the first one in the map's iteration order is returned.
		for (ServiceBean service : getServices().values()) {
			for (DataBean data : service.getDataList()) {
				if (xh.equals(data.getXh())) {
					return data;
				}
			}
		}
		return null;
	}
}
