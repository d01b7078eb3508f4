package com.fenrito.platform.wordreport.common.utils;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Map工具类，提供从Map中根据Key取值的方法
 */
public class MapUtils {
	/**
	 * 得到Map中指定Key的Integer值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static int getInt(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return 0;
		}
		// The value goes through its string form, so a Double like 3.0 ("3.0") or a Long beyond
		// int range throws NumberFormatException.
		return map.get(key) == null ? 0 : Integer.parseInt(map.get(key) + "");
	}

	/**
	 * 得到Map中指定Key的Float值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static float getFloat(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return 0.0F;
		}
		// The stored value must be a Float itself; a Double or Integer throws ClassCastException.
		return map.get(key) == null ? 0.0F : (Float) map.get(key);
	}

	/**
	 * 得到Map中指定Key的Double值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static double getDouble(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return 0;
		}
		return map.get(key) == null ? 0 : (Double) map.get(key);
	}

	/**
	 * 得到Map中指定Key的大数值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 * @param scale
	 *            精确位数
	 */
	public static BigDecimal getBigDecimal(Map<String, Object> map, String key, int scale) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return new BigDecimal(0).setScale(scale);
		}
		// The double is converted exactly, so it is rounded half up to the requested scale.
		BigDecimal bd = new BigDecimal(getDouble(map, key));
		return bd.setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * 得到Map中指定Key的String值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static String getString(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return "";
		}
		return map.get(key) == null ? "" : map.get(key) + "";
	}

	/**
	 * 得到Map中指定Key的Boolean值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static boolean getBoolean(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return false;
		}
		return map.get(key) == null ? false : (Boolean) map.get(key);
	}

	/**
	 * 得到Map中指定Key的Char值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static char getChar(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return 0;
		}
		return map.get(key) == null ? '\0' : (Character) map.get(key);
	}

	/**
	 * 得到Map中指定Key的Date值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static Date getUtilDate(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return null;
		}
		Object value = map.get(key);
		if (null == value) {
			return null;
		}
		if (value instanceof String) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// parse reads only the leading part of the text, so the date-time pattern is tried
				// first; a date-only value fails it and is parsed by the second pattern.
				return dateFormat.parse((String) value);
			} catch (ParseException exception) {

				try {
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					return dateFormat.parse((String) value);
				} catch (ParseException innerException) {
					SysLog.error(CollectionUtils.class, "字符串转化日期异常，格式只能为：yyyy-MM-dd、yyyy-MM-dd HH:mm:ss");
					throw new EngineException("字符串转化日期异常，格式只能为：yyyy-MM-dd、yyyy-MM-dd HH:mm:ss");
				}

			}
		} else {
			return (Date) value;
		}
	}

	/**
	 * 得到Map中指定Key的Timestamp值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static java.sql.Timestamp getTimestamp(Map<String, Object> map, String key) {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return null;
		}
		return map.get(key) == null ? null : (java.sql.Timestamp) map.get(key);
	}

	/**
	 * 得到Map中指定Key的Clob值
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param key
	 *            指定Key的名称
	 */
	public static String getClob(Map<String, Object> map, String key) throws SQLException {
		if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return "";
		}
		// Any value other than a Clob throws ClassCastException.
		Clob clob = (Clob) map.get(key);
		return SQLUtils.clob2string(clob);
	}

	/**
	 * 使用默认格式yyyy-MM-dd转换map中的日期和clob
	 */
	public static void dataFormat(Map<String, Object> map) throws SQLException {
		// The same pattern is used for Timestamps, so their time of day is dropped.
		dataFormat(map, "yyyy-MM-dd");
	}

	/**
	 * 将map中的java.sql.Date、Timestamp和clob，转成字符串
	 * 
	 * @param map
	 *            指定的Map对象
	 * @param datePattern
	 *            日期格式
	 */
	public static void dataFormat(Map<String, Object> map, String datePattern) throws SQLException {
		if (null != map) {

			String strDate = null;
			Date objDate = null;

			// Only values of existing keys are replaced, so the key set is not changed while it is
			// being iterated.
			for (String key : map.keySet()) {
				if (map.get(key) instanceof java.sql.Date) {
					objDate = (java.sql.Date) map.get(key);
					strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
					map.put(key, strDate);
				} else if (map.get(key) instanceof java.sql.Timestamp) {
					objDate = (java.sql.Timestamp) map.get(key);
					strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
					map.put(key, strDate);
				} else if (map.get(key) instanceof Clob) {
					Clob clob = (Clob) map.get(key);
					String clobString = SQLUtils.clob2string(clob);
					map.put(key, clobString);
				}
			}
		}
	}
}
