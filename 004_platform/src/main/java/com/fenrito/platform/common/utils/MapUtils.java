/*
 * Reads typed values out of loosely typed row maps and rewrites map entries in place for display.
 * The getters parse a String entry through NumberUtils or Boolean.valueOf and otherwise cast the
 * stored object, mapping a missing key to zero, false, '\0', "" or null. The formatting methods
 * turn date and Clob values into strings, and swap stored codes for display names. Those names
 * come from the common code service, a custom code set, or the region, industry type, user and
 * department caches fetched as Spring beans through Toolkit. Each code-to-name conversion splits
 * the stored value on a database separator, joins the names it finds with a view separator, and
 * keeps the unconverted value under the column name plus "_NO".
 */
package com.fenrito.platform.common.utils;

import com.fenrito.platform.common.component.industrytype.cache.HylxCache;
import com.fenrito.platform.common.component.industrytype.model.HylxFormat;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.mode.DeptFormat;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.rms.user.mode.UserFormat;
import com.fenrito.platform.system.administrativeregion.cache.AdministrativeRegionCache;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionFormat;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;
import com.fenrito.platform.system.commoncode.model.CodeFormatRelationVO;
import com.fenrito.platform.system.commoncode.model.CommonCodeFormat;
import com.fenrito.platform.system.commoncode.model.NewCommonCodeFormat;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {

	/**
	 * A String value is parsed by NumberUtils.createInteger. Any other non-null value must already
	 * be an Integer or the cast throws ClassCastException, so a Long or BigDecimal is not widened
	 * here. A missing key or null value yields 0.
	 */
	public static int getInt(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof String) {
			return NumberUtils.createInteger((String) value);
		} else {
			return value == null ? 0 : ((Integer) value).intValue();
		}
	}

	/**
	 * Same rule as getInt for Float: strings are parsed, other non-null values must be Float
	 * instances, and null gives 0.
	 */
	public static float getFloat(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof String) {
			return NumberUtils.createFloat((String) value);
		} else {
			return value == null ? 0 : ((Float) value).floatValue();
		}
	}

	/**
	 * Same rule for Double: a Float or Integer value is not converted and fails the cast.
	 */
	public static double getDouble(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof String) {
			return NumberUtils.createDouble((String) value);
		} else {
			return value == null ? 0 : ((Double) value).doubleValue();
		}
	}

	/**
	 * A non-String, non-null value goes through getString, so its toString text is parsed: an
	 * Integer 5 becomes 5 and a Double 1.5 becomes 1.5. Null becomes zero.
	 */
	public static BigDecimal getBigDecimal(Map<String, Object> map, String key,
                                           int scale) {
		BigDecimal value;
		Object temp = map.get(key);
		if (temp instanceof String) {
			value = NumberUtils.createBigDecimal((String) temp);
		} else {
			if (temp == null) {
				value = new BigDecimal("0");
			} else {
				value = new BigDecimal(getString(map, key));
			}
		}
		// setScale without a rounding mode throws ArithmeticException when digits would have to be
		// dropped. For example, 1.25 at scale 1 fails, while 1.2 at scale 2 becomes 1.20.
		return value.setScale(scale);
	}

	/**
	 * A null value or missing key gives "", and anything else gives its String.valueOf text, so a
	 * Boolean gives "true" and a Date gives its toString form.
	 */
	public static String getString(Map<String, Object> map, String key) {
		return map.get(key) == null ? "" : ("" + map.get(key));
	}

	/**
	 * Boolean.valueOf on a String is true only for "true" in any letter case, so "1" or "yes" give
	 * false. Non-String values must be Boolean.
	 */
	public static boolean getBoolean(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof String) {
			return Boolean.valueOf((String) value);
		} else {
			return value == null ? false : ((Boolean) value).booleanValue();
		}
	}

	/**
	 * The stored value must be a Character, so a one-letter String fails the cast.
	 */
	public static char getChar(Map<String, Object> map, String key) {
		return map.get(key) == null ? '\0' : ((Character) map.get(key)).charValue();
	}

	/**
	 * Timestamp and java.sql.Date values are returned as they are, since both extend
	 * java.util.Date.
	 */
	public static Date getUtilDate(Map<String, Object> map, String key) {
		return map.get(key) == null ? null : ((Date) map.get(key));
	}

	public static Timestamp getTimestamp(Map<String, Object> map, String key) {
		return map.get(key) == null ? null : ((Timestamp) map.get(key));
	}

	/**
	 * The stored value must be a Clob or null; turning it into text is left to
	 * SQLUtils.clob2string.
	 */
	public static String getClob(Map<String, Object> map, String key) {
		Clob clob = (Clob) map.get(key);
		return SQLUtils.clob2string(clob);
	}

	/**
	 * MAP 日期类型格式化(支持java.sql.Date、java.sql.Timestamp类型, Clob转换为字符串)
	 * @param map
	 */
 	public static void dataFormat(Map<String, Object> map) {
		dataFormat(map, "yyyy-MM-dd");
	}

	/**
	 * MAP 日期类型格式化(支持java.sql.Date、java.sql.Timestamp类型, Clob转换为字符串)
	 * @param map
	 * @param datePattern
	 *            日期格式
	 */
	public static void dataFormat(Map<String, Object> map, String datePattern) {
		if (null != map) {
			// Replacing the value of a key that is already present is not a structural change, so
			// writing back while iterating keySet does not break iteration over a HashMap or
			// LinkedHashMap. Plain java.util.Date values are left as they are here, unlike in
			// simpleDateFormat.
			for (String key : map.keySet()) {
				if (map.get(key) instanceof java.sql.Date) {
					java.sql.Date objDate = (java.sql.Date) map.get(key);
					String strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
					map.put(key, strDate);
				} else if(map.get(key) instanceof Timestamp){
					Timestamp objDate = (Timestamp) map.get(key);
					String strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
					map.put(key, strDate);
				}else if(map.get(key) instanceof Clob){
					Clob clob = (Clob) map.get(key);
					String clobString = SQLUtils.clob2string(clob);
					map.put(key, clobString);
				}
			}
		}
	}

	/**
	 * MAP 日期类型格式化 (支持java.sql.Date,java.util.Date,java.sql.Timestamp类型格式化)
	 * @param map
	 * @param key
	 *            字段名
	 * @param datePattern
	 *            日期格式
	 */
 	public static void simpleDateFormat(Map<String, Object> map, String key,String datePattern) {
		if (null != map) {
			if (map.get(key) instanceof java.sql.Date) {
				java.sql.Date objDate = (java.sql.Date) map.get(key);
				String strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
				map.put(key, strDate);
			} else if(map.get(key) instanceof Timestamp){
				Timestamp objDate = (Timestamp) map.get(key);
				String strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
				map.put(key, strDate);
			} else if(map.get(key) instanceof java.util.Date){
				java.util.Date objDate = (Date) map.get(key);
				String strDate = DateFormatUtils.format(objDate.getTime(), datePattern);
				map.put(key, strDate);
			}
		}
	}

	/**
	 * @Title: commonCodeFormat
	 * @Description: 字典转换为视图值
	 * @deprecated
	 * @see #commonCodeFormat(Map, NewCommonCodeFormat)
	 * @param map
	 * @param commonCodeFormat
	 * @return: void
	 */
	@Deprecated
	public static void commonCodeFormat(Map<String, Object> map,
                                        CommonCodeFormat commonCodeFormat) {
		// Only keys listed in getColumns whose value is a String containing '#' are converted;
		// every other entry is kept as it is.
		if (CollectionUtils.isNotEmpty(map) && (null != commonCodeFormat) && CollectionUtils.isNotEmpty(commonCodeFormat.getColumns())) {
			for (String key : map.keySet()) {
					//value 为数据库值   eg:GET06#01;02;03
				if (commonCodeFormat.getColumns().contains(key)) {
					Object value = map.get(key);
					if (value instanceof String && (value.toString().contains("#"))) {
						String valueStr = value.toString();
						// The code type is the text before the first '#' and the codes are the
						// text after it, split by separator4DB as a regular expression. For
						// "T#01;02" with ";" this gives type "T" and codes "01" and "02".
						int index = valueStr.indexOf('#');
						String codeTypeId = valueStr.substring(0, index);
						String codeStrs = valueStr
								.substring(index + 1);
						if (StringUtils.hasText(codeStrs)) {
							String[] codes = codeStrs
									.split(commonCodeFormat.getSeparator4DB());
							ICommonCodeService commonCodeService = (ICommonCodeService) Toolkit
									.getSpringBean(ICommonCodeService.class);
							String resultValue = "";
							String separator = commonCodeFormat
									.getSeparator4View();
							// A code with no dictionary entry is skipped, and each hit adds its
							// DMMC name followed by the view separator.
							for (String code : codes) {
								Map<String, Object> commonCode = commonCodeService
										.getCommonCodeByCode(codeTypeId, code);
								if (CollectionUtils.isNotEmpty(commonCode)) {
									resultValue += getString(commonCode, "DMMC")
											+ separator;
								}
							}
							// Cutting at the last separator drops the trailing one: names A and B
							// with "," build "A,B," and store "A,B". When no code matched, the
							// coded value stays in place.
							if (StringUtils.hasText(resultValue)) {
								map.put(key, resultValue.substring(0,
										resultValue.lastIndexOf(separator)));
							}
						}
					}
				}
			}
		}
	}

    /**
     * 按 relation 配置将字段的字典代码转换为名称, 原始代码保存在 "字段名_NO" 中。
     * 配置了 codeType 时查询公共字典, 否则使用自定义字典 customCodeSet。
     *
     * @param map
     * @param commonCodeFormat
     */
    public static void commonCodeFormat(Map<String, Object> map, NewCommonCodeFormat commonCodeFormat) {
		if (CollectionUtils.isNotEmpty(map) && (null != commonCodeFormat) && CollectionUtils.isNotEmpty( commonCodeFormat.getRelation())) {
			// The "_NO" entries are gathered here and added after the key loop, because putting
			// new keys into map while iterating its keySet would be a structural change during
			// iteration.
			Map<String, Object> orginValue = new LinkedHashMap<>();
			for (String key : map.keySet()) {
				for(CodeFormatRelationVO codeType: commonCodeFormat.getRelation()) {
					if(key.equals(codeType.getColumnName())) {
						// The value is stringified, so null becomes "null". A JSON-style list such
						// as ["01","02"] loses its brackets and quotes and becomes 01,02 before it
						// is split on separator4DB, which String.split treats as a regular
						// expression.
						String codeStrs = (map.get(key) + "");
						String resultValue = "";
						if (codeStrs.startsWith("[") && codeStrs.endsWith("]")) {
							codeStrs = codeStrs.replace("[", "");
							codeStrs = codeStrs.replace("]", "");
							codeStrs = codeStrs.replace("\"","");
						}
						String[] codes = codeStrs.split(commonCodeFormat.getSeparator4DB());
						if(StringUtils.hasText(codeStrs)) {
							// With a codeType set, names come from the common code service by type
							// and code. Without one, each code is looked up as a key in the
							// relation's customCodeSet.
							if (null != codeType.getCodeType()) {
								String codeTypeId = codeType.getCodeType();
								ICommonCodeService commonCodeService = (ICommonCodeService) Toolkit
										.getSpringBean(ICommonCodeService.class);
								String separator = commonCodeFormat.getSeparator4View();
								for (String code : codes) {
									Map<String, Object> commonCode = commonCodeService.getCommonCodeByCode(codeTypeId, code);
									if (CollectionUtils.isNotEmpty(commonCode)) {
										resultValue += getString(commonCode, "DMMC") + separator;
									}
								}
								if (StringUtils.hasText(resultValue)) {
									map.put(key, resultValue.substring(0, resultValue.lastIndexOf(separator)));
									// The "_NO" copy holds the code string after bracket and quote
									// stripping, not the raw stored value.
									orginValue.put(key + "_NO", codeStrs);
								}
							} else {
								String separator = commonCodeFormat.getSeparator4View();
								for (String code : codes) {
									Map<String, Object> commonCodeSet = codeType.getCustomCodeSet();
									if (CollectionUtils.isNotEmpty(commonCodeSet)) {
										// A code missing from the custom set still contributes ""
										// plus the separator. For example, codes 01,09 with only
										// 01 mapped to "Yes" build "Yes,," and store "Yes,".
										resultValue += getString(commonCodeSet, code) + separator;
									}
								}
								if (StringUtils.hasText(resultValue)) {
									map.put(key, resultValue.substring(0, resultValue.lastIndexOf(separator)));
									orginValue.put(key + "_NO", codeStrs);
								}
							}
						}
					}
				}
			}
			map.putAll(orginValue);
		}

	}

	/**
	 * @Title: xzqyFormat
	 * @Description: 行政区域转换
	 * @param data
	 * @param columns
	 * @return: void
	 */
	public static void xzqyFormat(Map<String, Object> data, String... columns) {
		AdministrativeRegionFormat regionFormat = new AdministrativeRegionFormat();
		// Arrays.asList gives a fixed-size list backed by the varargs array, and the separators
		// are whatever a new AdministrativeRegionFormat carries. Calling with no columns gives an
		// empty list, so the target method does nothing.
		regionFormat.setColumns(Arrays.asList(columns));
		MapUtils.xzqyFormat(data, regionFormat);
	}

	/**
	 * @Title: xzqyFormat
	 * @Description: 行政区域转换
	 * @param data
	 * @param regionFormat
	 * @return: void
	 */
	public static void xzqyFormat(Map<String, Object> data, AdministrativeRegionFormat regionFormat) {
		// The cache bean is looked up by name on every call. This loop runs over the configured
		// columns, not the map's keys, so the "_NO" key can be put straight into data.
		if (CollectionUtils.isNotEmpty(data) && (regionFormat != null) && CollectionUtils.isNotEmpty(regionFormat.getColumns())) {
			AdministrativeRegionCache cache = Toolkit.getBean(
					"AdministrativeRegionCache", AdministrativeRegionCache.class);
			String separator4View = regionFormat.getSeparator4View();
			for (String column : regionFormat.getColumns()) {
				if (data.containsKey(column)) {
					String oValue = MapUtils.getString(data, column);
					if (StringUtils.isNotEmpty(oValue)) {	// 数据长度大于0
						String[] values = oValue.split(regionFormat.getSeparator4DB());
						String resultValue = "";
						for (String value : values) {
							// A code the cache does not know is skipped; a known code contributes
							// the region name from getXzqh.
							AdministrativeRegionVO regionVO = cache.getCache(value);
							if (regionVO != null) {
								resultValue += regionVO.getXzqh() + separator4View;
							}
						}
						if (StringUtils.hasText(resultValue)) {
							// When no code resolved, neither the column nor "_NO" is touched.
							// Otherwise "_NO" gets the full original string, for example "01,02"
							// next to names "A,B" when "," is both separator.
							data.put(column, resultValue.substring(0, resultValue.lastIndexOf(separator4View)));
							data.put(column + "_NO", oValue);
						}
					}
				}
			}
		}
	}

	/**
	 * @Title: hylxFormat
	 * @Description: 行业类型转换
	 * @param data
	 * @param columns
	 * @return: void
	 */
	public static void hylxFormat(Map<String, Object> data, String... columns) {
		HylxFormat hylxFormat = new HylxFormat();
		// Same wrapper pattern as xzqyFormat, building a HylxFormat with the separators a new
		// instance carries.
		hylxFormat.setColumns(Arrays.asList(columns));
		MapUtils.hylxFormat(data, hylxFormat);
	}

	/**
	 * @Title: hylxFormat
	 * @Description: 行业类型转换
	 * @param data
	 * @param hylxFormat
	 * @return: void
	 */
	public static void hylxFormat(Map<String, Object> data, HylxFormat hylxFormat) {
		if (CollectionUtils.isNotEmpty(data) && (hylxFormat != null) && CollectionUtils.isNotEmpty(hylxFormat.getColumns())) {
			HylxCache cache = Toolkit.getBean("HylxCache", HylxCache.class);
			String separator4View = hylxFormat.getSeparator4View();
			for (String column : hylxFormat.getColumns()) {
				if (data.containsKey(column)) {
					String oValue = MapUtils.getString(data, column);
					if (StringUtils.isNotEmpty(oValue)) {	// 数据长度大于0
						String[] values = oValue.split(hylxFormat.getSeparator4DB());
						String resultValue = "";
						for (String value : values) {
							Map<String, Object> hylxVO = cache.getCache(value);
							if (CollectionUtils.isNotEmpty(hylxVO)) {
								// Each resolved entry contributes its "HYLX" field; an empty or
								// missing cache map skips the code.
								resultValue += MapUtils.getString(hylxVO, "HYLX") + separator4View;
							}
						}
						if (StringUtils.hasText(resultValue)) {
							data.put(column, resultValue.substring(0, resultValue.lastIndexOf(separator4View)));
							data.put(column + "_NO", oValue);
						}
					}
				}
			}
		}
	}

	/**
	 * @Title: userFormat
	 * @Description: 用户转换
	 * @param data
	 * @param columns
	 * @return: void
	 */
	public static void userFormat(Map<String, Object> data, String... columns) {
		UserFormat userFormat = new UserFormat();
		userFormat.setColumns(Arrays.asList(columns));
		MapUtils.userFormat(data, userFormat);
	}

	/**
	 * @Title: userFormat
	 * @Description: 用户转换
	 * @param data
	 * @param userFormat
	 * @return: void
	 */
	public static void userFormat(Map<String, Object> data, UserFormat userFormat) {
		if (CollectionUtils.isNotEmpty(data) && (userFormat != null) && CollectionUtils.isNotEmpty(userFormat.getColumns())) {
			UserCache cache = Toolkit.getBean("UserCache", UserCache.class);
			String separator4View = userFormat.getSeparator4View();
			for (String column : userFormat.getColumns()) {
				if (data.containsKey(column)) {
					String oValue = MapUtils.getString(data, column);
					if (StringUtils.isNotEmpty(oValue)) {	// 数据长度大于0
						String[] values = oValue.split(userFormat.getSeparator4DB());
						String resultValue = "";
						for (String value : values) {
							Map<String, Object> userVO = cache.getCache(value);
							if (CollectionUtils.isNotEmpty(userVO)) {
								// Users are resolved to their "YHMC" field, and codes without a
								// cached user are skipped.
								resultValue += MapUtils.getString(userVO, "YHMC") + separator4View;
							}
						}
						if (StringUtils.hasText(resultValue)) {
							data.put(column, resultValue.substring(0, resultValue.lastIndexOf(separator4View)));
							data.put(column + "_NO", oValue);
						}
					}
				}
			}
		}
	}

	/**
	 * @Title: deptFormat
	 * @Description: 机构转换
	 * @param data
	 * @param isDeptFull true转换为机构全称，false转换为机构简称
	 * @param columns
	 * @return: void
	 */
	public static void deptFormat(Map<String, Object> data, String isDeptFull, String... columns) {
		DeptFormat deptFormat = new DeptFormat();
		deptFormat.setColumns(Arrays.asList(columns));
		// isDeptFull is passed on as a string, and only the exact value "true" selects the full
		// name.
		deptFormat.setIsDeptFull(isDeptFull);
		MapUtils.deptFormat(data, deptFormat);
	}

	/**
	 * @Title: deptFormat
	 * @Description: 机构转换
	 * @param data
	 * @param deptFormat
	 * @return: void
	 */
	public static void deptFormat(Map<String, Object> data, DeptFormat deptFormat) {
		if (CollectionUtils.isNotEmpty(data) && (deptFormat != null) && CollectionUtils.isNotEmpty(deptFormat.getColumns())) {
			DeptCache cache = Toolkit.getBean("DeptCache", DeptCache.class);
			String separator4View = deptFormat.getSeparator4View();
			//处理机构名称
			String deptNameColumn = "true".equals(deptFormat.getIsDeptFull()) ? "ZZQC" : "ZZJC";
			for (String column : deptFormat.getColumns()) {
				if (data.containsKey(column)) {
					String oValue = MapUtils.getString(data, column);
					if (StringUtils.isNotEmpty(oValue)) {	// 数据长度大于0
						String[] values = oValue.split(deptFormat.getSeparator4DB());
						String resultValue = "";
						for (String value : values) {
							Map<String, Object> deptVO = cache.getCache(value);
							if (CollectionUtils.isNotEmpty(deptVO)) {
								resultValue += MapUtils.getString(deptVO, deptNameColumn) + separator4View;
							}
						}
						if (StringUtils.hasText(resultValue)) {
							data.put(column, resultValue.substring(0, resultValue.lastIndexOf(separator4View)));
							data.put(column + "_NO", oValue);
						}
					}
				}
			}
		}
	}
}
