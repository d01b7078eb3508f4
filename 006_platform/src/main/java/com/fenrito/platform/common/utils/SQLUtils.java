package com.fenrito.platform.common.utils;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类说明：SQL 辅助工具类（LIKE 条件值、排序子句、CLOB 读取）
 * </p>
 */
public final class SQLUtils {

	private static final String LIKE = "%";

	private SQLUtils() {
	}

	/**
	 * 把参数 Map 中各键的值改为两边带 % 的 LIKE 值；值为空的键不变
	 */
	public static void fillLike(Map<String, Object> param, String... keys) {
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			fillLike(param, key, true, true);
		}
	}

	/**
	 * 把参数 Map 中键 key 的值改为 LIKE 值；left/right 表示左/右是否加 %，值为空时不变
	 */
	public static void fillLike(Map<String, Object> param, String key, boolean left, boolean right) {
		if (param == null || key == null) {
			return;
		}
		Object value = param.get(key);
		if (StringUtils.isEmpty(value)) {
			return;
		}
		param.put(key, (left ? LIKE : "") + value.toString() + (right ? LIKE : ""));
	}

	/**
	 * The ORDER BY text of a page's "order" list of {field, direction} maps, e.g. "DLSJ desc, YHMC asc".
	 */
	public static String orderBy(List<Map<String, Object>> orders) {
		StringBuffer orderByStr = new StringBuffer();
		if (CollectionUtils.isNotEmpty(orders)) {
			for (Map<String, Object> order : orders) {
				String field = MapUtils.getString(order, "field");
				String direction = MapUtils.getString(order, "direction");
				// 只接受合法的列名和排序方向，防止 SQL 注入
				if (field == null || !field.matches("[A-Za-z0-9_.]+")
						|| direction == null || !direction.matches("(?i)(asc|desc)?")) {
					// A bad entry is skipped rather than failing the query. Fields may hold
					// only letters, digits, "_" and "." (e.g. "t.DLSJ"). Direction may be asc
					// or desc in any case, or empty, which leaves "DLSJ " with no direction.
					continue;
				}
				// A comma goes only between kept entries.
				if (orderByStr.length() > 0) {
					orderByStr.append(", ");
				}
				orderByStr.append(field).append(" ").append(direction);
			}
		}
		return orderByStr.toString();
	}

	/**
	 * 读取 CLOB 全部内容，null 返回 null
	 */
	public static String clob2string(Clob clob) {
		if (clob == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (Reader reader = clob.getCharacterStream()) {
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} catch (SQLException | IOException e) {
			throw new IllegalStateException("读取CLOB出错", e);
		}
		return sb.toString();
	}
}
