/*
 * Caches business data dictionary rows from the database as a lazily created singleton, grouping
 * them into lists keyed by DMJBH. getInstance creates the instance and fills it through load.
 * reload clears the whole map and loads again, while reload(dmjbh) replaces a single group. get
 * reads the map directly and returns null for a DMJBH that has no group.
 */
package com.fenrito.platform.datachange.comn.icacheimpl;

import com.fenrito.platform.datachange.bean.TComnSjjhYwsjzd;
import com.fenrito.platform.datachange.comn.ICacheManager;
import com.fenrito.platform.datachange.service.TComnSjjhYwsjzdService;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 程序名：通用数据交换平台 业务字典信息缓存
 */

public class DataChangeDictManager implements ICacheManager {

	private Map<String, List<TComnSjjhYwsjzd>> ywsjzds = new HashMap<String, List<TComnSjjhYwsjzd>>(); // 业务数据字典集合，按DMJBH分组

	private boolean isLoadSuccess;// 是否加载成功

	private static DataChangeDictManager mannager = null;// 本类实例

	private Logger log = Logger.getLogger(getClass());

	/**
	 * 类构造 不允许外部实例化
	 */
	private DataChangeDictManager() {
	}

	/**
	 * The instance field is assigned before load() runs, so if load throws, later calls return
	 * that same instance without trying to load again.
	 */
	public static synchronized DataChangeDictManager getInstance() {
		if (mannager == null) {
			mannager = new DataChangeDictManager();
			mannager.load();
		}
		return mannager;
	}

	@Override
	public void load() {
		log.info("获取业务字典信息");
		try {
			List<TComnSjjhYwsjzd> tableYwsjzds = TComnSjjhYwsjzdService
					.selecedAll();
			// This exception is raised inside the try block, so the catch below logs it and
			// rethrows it wrapped in a new PlatformException.
			if (tableYwsjzds.isEmpty()) {
				this.setLoadSuccess(false);
				throw new PlatformException("数据库中未定义业务数据字典信息");
			}
			log.info(String.format("从数据库中获取业务字典信息，数量[%1$s]条",
					tableYwsjzds.size()));
			// Distinct DMJBH values are collected first, and each one is then matched against the
			// full row list. Rows with DMJBH A, B, A therefore give A mapped to rows one and three
			// and B mapped to row two, in list order.
			Set<String> tempYwsjzds = new HashSet<String>();
			for (TComnSjjhYwsjzd tyd : tableYwsjzds) {
				if (null != tyd) {
					tempYwsjzds.add(tyd.getDmjbh());
				}
			}
			for (String s : tempYwsjzds) {
				List<TComnSjjhYwsjzd> tempTyd = new ArrayList<TComnSjjhYwsjzd>();
				for (TComnSjjhYwsjzd td : tableYwsjzds) {
					if (s.equals(td.getDmjbh())) {
						tempTyd.add(td);
					}
				}
				ywsjzds.put(s, tempTyd);
			}
			this.setLoadSuccess(true);
		} catch (Exception e) {
			log.info(String.format("从数据库中获取业务字典信息发生异常：[%1$s]", e.getMessage()));
			e.printStackTrace();
			this.setLoadSuccess(false);
			throw new PlatformException(
					String.format("从数据库中获取业务字典信息发生异常：[%1$s]", e.getMessage()));
		}
		log.info("获取业务字典信息结束\n");
	}

	@Override
	public void reload() {
		// Because the map is cleared first, a failed load leaves it empty, with isLoadSuccess set
		// to false.
		this.ywsjzds.clear();
		this.load();
	}

	@Override
	public void reload(String dmjbh) {
		try {
			List<TComnSjjhYwsjzd> tableYwsjzds = TComnSjjhYwsjzdService
					.selecedByDmjbh(dmjbh);
			// An empty result keeps any group already cached for this DMJBH instead of removing
			// it.
			if (!tableYwsjzds.isEmpty()) {
				this.ywsjzds.put(dmjbh, tableYwsjzds);
			}
		} catch (Exception e) {
			log.info(String.format("根据DMJBH[%1$s]业务字典信息发生异常：[%2$s]", dmjbh,
					e.getMessage()));
			e.printStackTrace();
			throw new PlatformException(String.format(
					"根据DMJBH[%1$s]业务字典信息发生异常：[%2$s]", dmjbh, e.getMessage()));
		}

	}

	/**
	 * 根据用户提供的DMJBH返回相关的业务字段信息
	 */
	public List<TComnSjjhYwsjzd> get(String dmjbh) {
		return this.ywsjzds.get(dmjbh);
	}

	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}
}
