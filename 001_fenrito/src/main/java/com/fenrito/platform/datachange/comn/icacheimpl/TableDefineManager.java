/*
 * Caches table definitions from the database as a lazily created singleton, keyed by TKEY, with
 * each definition's property list attached. load reads every active definition through
 * TComnSjjhDefineService and fetches the properties for each table name; any definition without
 * properties fails the whole load. reload clears and refills the map, and reload(key) refreshes
 * one entry. get and getAll read from the map.
 */
package com.fenrito.platform.datachange.comn.icacheimpl;

import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.datachange.bean.TComnSjjhProperties;
import com.fenrito.platform.datachange.comn.ICacheManager;
import com.fenrito.platform.datachange.service.TComnSjjhDefineService;
import com.fenrito.platform.datachange.service.TComnSjjhPropertiesService;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 程序名：通用数据交换平台 数据表组态信息缓存
 */

public class TableDefineManager implements ICacheManager {

	private Map<String, TComnSjjhDefine> defines = new HashMap<String, TComnSjjhDefine>(); // 表定义缓存对象，按TKEY存放

	private boolean isLoadSuccess;// 是否加载成功

	private static TableDefineManager mannager = null;// 本类实例

	private Logger log = Logger.getLogger(getClass());// Log4j日志输出器

	/**
	 * 类构造 不允许外部实例化
	 */
	private TableDefineManager() {
	}

	/**
	 * As in the dictionary cache, the instance is assigned before load(), so later calls do not
	 * retry a failed first load.
	 */
	public static synchronized TableDefineManager getInstance() {
		if (mannager == null) {
			mannager = new TableDefineManager();
			mannager.load();
		}
		return mannager;
	}

	@Override
	public void load() {
		log.info("获取表定义信息");
		try {
			List<TComnSjjhDefine> tComnSjjhDefineList = TComnSjjhDefineService
					.selectedAll();
			if (tComnSjjhDefineList.isEmpty()) {
				this.setLoadSuccess(false);
				throw new PlatformException("数据库中未定义表信息");
			}
			log.info(String.format("从数据库中获取表定义信息，数量[%1$s]条",
					tComnSjjhDefineList.size()));
			// Null entries are skipped. Entries put before a failure stay in the map, even though
			// isLoadSuccess ends as false.
			for (TComnSjjhDefine tComnSjjhDefine : tComnSjjhDefineList) {
				if (null != tComnSjjhDefine) {
					List<TComnSjjhProperties> properties = TComnSjjhPropertiesService
							.selectedByTname(tComnSjjhDefine.getTname());
					// The exception thrown here is caught below and rethrown wrapped, so its
					// message gains the outer prefix.
					if (properties.isEmpty()) {
						this.setLoadSuccess(false);
						throw new PlatformException(String.format(
								"数据库中未定义表[%1$s]属性信息",
								tComnSjjhDefine.getTname()));
					}
					tComnSjjhDefine.setProperties(properties);
					log.info(String.format(
							"根据表名[%1$s]从数据库中获取表属性信息，数量[%2$s]条",
							tComnSjjhDefine.getTname(), properties.size()));
					// If two definitions share a TKEY, only the later one stays in the map.
					defines.put(tComnSjjhDefine.getTkey(), tComnSjjhDefine);
				}

			}
			this.setLoadSuccess(true);
		} catch (Exception e) {
			log.info(String.format("获取表定义发生异常：[%1$s]", e.getMessage()));
			e.printStackTrace();
			this.setLoadSuccess(false);
			throw new PlatformException(String.format("获取表定义发生异常：[%1$s]",
					e.getMessage()));
		}
		log.info("获取表定义信息结束\n");
	}

	@Override
	public void reload() {
		// Because the map is cleared first, a failed load leaves the cache empty.
		defines.clear();
		this.load();
	}

	/**
	 * 根据用户提供的KEY返回相关的配置信息
	 */
	public TComnSjjhDefine get(String key) {
		return defines.get(key);
	}

	/**
	 * 获取通用数据交换平台 数据表组态定义列表
	 * 
	 * @return List<TComnSjjhDefine>
	 */
	public List<TComnSjjhDefine> getAll() {
		// Copies the map values into a new list in HashMap iteration order, so adding to or
		// removing from the list does not change the cache. An empty cache gives an empty list.
		List<TComnSjjhDefine> tComnSjjhDefineList = new ArrayList<TComnSjjhDefine>();
		Collection<TComnSjjhDefine> tComnSjjhDefineCol = this.defines.values();
		if (tComnSjjhDefineCol.size() > 0) {
			for (Iterator<TComnSjjhDefine> its = tComnSjjhDefineCol.iterator(); its
					.hasNext();) {
				tComnSjjhDefineList.add(its.next());
			}
		}
		return tComnSjjhDefineList;
	}

	/**
	 * 根据key，重新加载表定义及其属性信息到缓存中
	 */
	@Override
	public void reload(String key) {
		try {
			// selectedByKey matches only rows with SFYX '1', so a disabled definition arrives here
			// as null and the method throws.
			TComnSjjhDefine tComnSjjhDefine = TComnSjjhDefineService
					.selectedByKey(key);
			if (null == tComnSjjhDefine) {
				throw new PlatformException(String.format(
						"根据KEY[%1$s]值，从数据库中未获取到表定义信息", key));
			} else {
				log.info(String.format(
						"根据KEY[%1$s]值从数据库中获取表定义信息为：[%2$s]", key, tComnSjjhDefine));
			}
			List<TComnSjjhProperties> properties = TComnSjjhPropertiesService
					.selectedByTname(tComnSjjhDefine.getTname());
			if (properties.isEmpty()) {
				throw new PlatformException(String.format(
						"根据表[%1$s]从数据库中未获取到表属性信息",
						tComnSjjhDefine.getTname()));
			}
			tComnSjjhDefine.setProperties(properties);
			log.info(String.format("根据表[%1$s]从数据库中获取表属性信息，数量[%2$s]条",
					tComnSjjhDefine.getTname(), properties.size()));
			// The entry is stored under the requested key, which equals the row's TKEY because the
			// query matched on it. On any exception, the existing entry is left as it was.
			defines.put(key, tComnSjjhDefine);
		} catch (Exception e) {
			log.info(String.format("根据KEY[%1$s]值从数据库中获取表定义信息发生异常：[%2$s]",
					key, e.getMessage()));
			e.printStackTrace();
			throw new PlatformException(String.format(
					"根据KEY[%1$s]值从数据库中获取表定义信息发生异常：[%2$s]", key, e.getMessage()));
		}
	}

	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}
}
