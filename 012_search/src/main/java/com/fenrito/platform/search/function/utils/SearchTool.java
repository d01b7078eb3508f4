/*
 * Static helpers for Solr search. buildQuery escapes user text with transformSolrMetacharactor and
 * adds clauses for text, date, module type and data-range code, with getDataRangeQuery supplying
 * the data-range clause. getFieldValue and highlightMap turn result documents into display values,
 * and fileToString extracts file text with Tika. getCoreUrl joins configured settings into the
 * core address that SearchServer uses. replaceSysqlVariable fills ${NAME} placeholders in SQL from
 * configuration and the database type. The three configuration values are read once, when the
 * class loads.
 */
package com.fenrito.platform.search.function.utils;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.Logger;
import org.apache.solr.common.SolrDocument;
import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;

public class SearchTool {

	private static Logger log = Logger.getLogger(SearchTool.class);

	/**
	 * isEnableSolr compares this with "true" exactly, so any other value, including the "false"
	 * default, disables search.
	 */
	private final static String SEARCH_ENABLE = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.enable", "false");

	/**
	 * getCoreUrl appends the core name directly, with no separator, so any needed slash must be
	 * part of this configured value.
	 */
	private final static String SEARCH_CORE_URL = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.coreUrl", "");

	private final static String SEARCH_DEFAULT_CORE_NAME = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.default_core_name", "");

	/**
	 * Fallback text with no highlight snippet is cut to this many characters, and "..." is added.
	 */
	private static final int HIGHLIGHT_LENGTH = 220;

	/**
	 * 将solr语法中的元字符进行转义
	 * 
	 * @param input
	 *            字符串
	 * @return 处理后的字符串
	 */
	public static String transformSolrMetacharactor(String input) {
		// Null or empty input gives "", and the match-all query "*:*" is returned as is so it is
		// not escaped into a literal search.
		if (StringUtils.isEmpty(input)) {
			return "";
		}
		if ("*:*".equals(input)) {
			return input;
		}
		StringBuffer sb = new StringBuffer();
		// Every special character of the query syntax, including backslash and slash, gets a
		// backslash before it; for example "a+b" becomes "a\+b".
		String regex = "[+\\-&|!(){}\\[\\]^\"~*?:(\\)\\\\/]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			// "\\\\" yields one literal backslash in the replacement, and quoteReplacement keeps a
			// matched "\" from being read as a group reference or escape.
			matcher.appendReplacement(sb, "\\\\" + Matcher.quoteReplacement(matcher.group()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @param condition
	 *            查询内容
	 * @param conditionType
	 *            查询类型 标题查询title 摘要查询summary 其他为全文查询
	 * @param sDate
	 *            开始时间
	 * @param eDate
	 *            结束时间
	 * @param type
	 *            模块类型
	 * @param dataRange
	 *            编码
	 * @param keyWord
	 *            未使用
	 * @return
	 */
	public static String buildQuery(String condition, String conditionType,
			String sDate, String eDate, String type, String dataRange, String keyWord) {

		// Each clause is added with a leading " AND ", so the first one can later be cut off by
		// dropping five characters.
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String queryStr = "";
		try {
			if (StringUtils.isNotEmpty(condition)) {

				// Splitting on single spaces leaves empty tokens where spaces repeat; these are
				// skipped, and each other term is escaped and followed by a space, so "foo  bar"
				// gives "foo bar ".
				String[] strs = condition.split(" ");

				for (String str : strs) {
					if (StringUtils.isNotEmpty(str)) {
						queryStr += "" + transformSolrMetacharactor(str) + " ";
					}
				}
				// conditionType chooses the field: "title" and "summary" choose their own fields,
				// and any other value, null included, searches text.
				if ("title".equals(conditionType)) {
					sb.append(" AND title:(").append(queryStr).append(")");
				} else if ("summary".equals(conditionType)) {
					sb.append(" AND summary:(").append(queryStr).append(")");
				} else {
					sb.append(" AND text:(").append(queryStr).append(")");
				}
			}
			if (StringUtils.isNotEmpty(sDate)) {

				Date sdt = sdf.parse(sDate);

				Calendar rightNow = Calendar.getInstance();
				rightNow.setTime(sdt);
				// The date is parsed as local midnight, moved back 8 hours and written with a
				// literal 'Z'. Midnight of a day therefore becomes 16:00:00 of the day before.
				rightNow.add(Calendar.HOUR, -8);// 时间减8个小时
				sDate = sdf1.format(rightNow.getTime());

				// eDate is parsed when given; without it the range is open-ended. A date that does
				// not parse is refused rather than leaving a partly built query.
				if (StringUtils.isNotEmpty(eDate)) {
					// The same Calendar is reused for the end date. Because the end is also that
					// day's shifted midnight, later times on eDate fall outside the inclusive
					// range.
					Date edt = sdf.parse(eDate);
					rightNow.setTime(edt);
					rightNow.add(Calendar.HOUR, -8);// 时间减8个小时
					eDate = sdf1.format(rightNow.getTime());
					sb.append(" AND createdate:[").append(sDate).append(" TO ")
							.append(eDate).append("]");
				} else {
					sb.append(" AND createdate:[").append(sDate).append(" TO *]");
				}
			}
			if (StringUtils.isNotEmpty(dataRange)) {
				// This adds " AND datarange:[...]" only for 12-character codes; for other lengths
				// the helper returns "" and nothing is added.
				sb.append(getDataRangeQuery(sb.toString(), dataRange));
			}
			if (StringUtils.isNotEmpty(type)) {
				sb.append(" AND mklx:").append(transformSolrMetacharactor(type));
			}
			if (!StringUtils.isEmpty(sb.toString())) {
				// This drops the leading " AND " of the first clause. When no clause was added,
				// the query becomes the match-all "*:*".
				return sb.substring(5);
			} else {
				sb.append("*:*");
			}
		} catch (ParseException e) {
			// A bad date stops the build with an unchecked exception, so no partial query is ever
			// returned.
			throw new IllegalArgumentException("Invalid date format", e);
		}

		return sb.toString();
	}

	/**
	 * 文件内容转换成字符串
	 * 
	 * @param fjlj
	 * @return
	 */
	public static String fileToString(String fjlj) {

		// Tika detects the file format and extracts its plain text.
		Tika tika = new Tika();

		File file;
		try {
			file = new File(fjlj);
			// A missing path or a directory is logged, and IO or Tika failures are printed. All of
			// these return "", the same value as an empty document.
			if (null != file && file.exists() && file.isFile()) {
				return tika.parseToString(file);
			} else {
				log.info("文件不存在：" + fjlj);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TikaException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 根据数据范围添加范围查询
	 * 
	 * @param queryString
	 * @param dataRange
	 * @return
	 */
	public static String getDataRangeQuery(String queryString, String dataRange) {

		StringBuilder sQuery = new StringBuilder();
		String str = null;
		String eRange = null;
		Integer i = 0;
		// Trailing zeros of the code set the range. The reversed string is tested from the longest
		// zero run down, the remaining prefix is incremented, and the zeros are added back. For
		// example, "320100000000" has 8 trailing zeros, so the prefix 3201 becomes 3202 and the
		// range is [320100000000 TO 320200000000]. A non-numeric prefix throws
		// NumberFormatException.
		if (dataRange.length() == 12) {

			StringBuilder sb = new StringBuilder(dataRange);
			str = sb.reverse().toString();
			if (str.substring(0, 10).equals("0000000000")) {
				i = Integer.valueOf(dataRange.substring(0, 2));
				i += 1;
				eRange = i + "0000000000";
			} else if (str.substring(0, 8).equals("00000000")) {
				i = Integer.valueOf(dataRange.substring(0, 4));
				i += 1;
				eRange = i + "00000000";
			} else if (str.substring(0, 6).equals("000000")) {
				i = Integer.valueOf(dataRange.substring(0, 6));
				i += 1;
				eRange = i + "000000";
			} else if (str.substring(0, 4).equals("0000")) {
				i = Integer.valueOf(dataRange.substring(0, 8));
				i += 1;
				eRange = i + "0000";
			} else if (str.substring(0, 2).equals("00")) {
				i = Integer.valueOf(dataRange.substring(0, 10));
				i += 1;
				eRange = i + "00";
			} else {
				// A code that does not end in "00" gives a one-value range, [code TO code].
				eRange = transformSolrMetacharactor(dataRange);
			}
			sQuery.append(" AND datarange:[").append(transformSolrMetacharactor(dataRange)).append(" TO ").append(eRange).append("]");

			return sQuery.toString();
		}

		return "";
	}

	/**
	 * 根据域名称获取域值
	 * 
	 * @param doc
	 * @param fieldName
	 * @return
	 */
	public static String getFieldValue(SolrDocument doc, String fieldName) {
		if (doc == null || fieldName == null) {
			return "";
		}

		// The cast requires a String value, and other stored types throw ClassCastException. A
		// missing field gives "".
		String fieldValue = (String) doc.getFieldValue(fieldName);
		if (fieldValue == null) {
			return "";
		}
		return fieldValue;
	}

	/**
	 * 高亮结果转换
	 * 
	 * @param map
	 * @param doc
	 * @param highlightMap
	 * @param highlightField
	 * @return
	 */
	public static Map<String, Object> highlightMap(Map<String, Object> map, SolrDocument doc,
			Map<String, Map<String, List<String>>> highlightMap, String[] highlightField) {

		// For each requested field, the first highlight snippet is used if there is one; otherwise
		// the stored value is cut to HIGHLIGHT_LENGTH. The given map is filled in place and
		// returned.
		for (String field : highlightField) {

			String id = getFieldValue(doc, "id");

			String fieldValue = getFieldValue(doc, field);

			// The highlighting result must have an entry for this document's id, or this throws
			// NullPointerException.
			List<String> list = highlightMap.get(id).get(field);

			if (list != null && list.size() > 0) {
				map.put(field, list.get(0));
			} else {
				fieldValue = fieldValue.length() > HIGHLIGHT_LENGTH ? fieldValue.substring(0, HIGHLIGHT_LENGTH) + "..." : fieldValue;
				map.put(field, fieldValue);
			}
		}

		return map;
	}

	public static String getCoreUrl(String coreName) {
		if (StringUtils.isEmpty(coreName)) {
			// An empty core name falls back to the configured default core.
			coreName = getDefaultCoreName();
		}
		return SEARCH_CORE_URL + coreName;
	}
	
	public static String getDefaultCoreName(){
		return SEARCH_DEFAULT_CORE_NAME;
	}
	
	/**
	 * 生成索引ID：id_类型_主键
	 * 
	 * @param type
	 * @param key
	 * @return
	 */
	public static String convertIndexId(String type, String key) {
		// For example, type "news" and key "42" give "id_news_42".
		return "id_" + type + "_" + key;
	}
	
	public static String replaceSysqlVariable(String sysql){
		Map<String,String> map=new HashMap<String,String>();
		// XTBH takes the configured system id, and WEBPHY takes the web root path.
		map.put("XTBH",Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId",""));
		String webphy=Toolkit.getWebRootPath();
		map.put("WEBPHY", webphy);
		// The session is opened only to read the database product version, and it is closed in the
		// finally block.
		SqlSessionFactory sessionFactory=(SqlSessionFactory)Toolkit.getSpringBean("sessionFactory4jdbc/default");
		SqlSession session=sessionFactory.openSession();
		Connection con=session.getConnection();
		try {
			// SYMBOL is the string-joining operator: "||" when the version text contains "Oracle",
			// "+" otherwise. If reading the metadata fails, SYMBOL stays unset and its
			// placeholders become "".
			if(con.getMetaData().getDatabaseProductVersion().indexOf("Oracle")>-1){
				map.put("SYMBOL", "||");
			}else{
				map.put("SYMBOL", "+");
			}
		} catch (SQLException e) {
			log.info("获取数据库版本失败");
		} finally {
			session.close();
		}
		// This matches ${NAME}, which may have spaces before the closing brace, and trims the key.
		// Unknown keys become "", and quoteReplacement keeps "$" or "\" in values literal. On
		// Oracle, "a ${SYMBOL} b" becomes "a || b".
		Matcher m = Pattern.compile("\\$\\{\\w+\\s*\\}").matcher(sysql);        
		StringBuffer sb = new StringBuffer();        
		while(m.find()) {        
		   	String param = m.group();        
		    String key = param.substring(2, param.length()-1).trim();        
		    Object value=map.get(key);
		    m.appendReplacement(sb, value==null?"":Matcher.quoteReplacement(value.toString()));        
		}        
		m.appendTail(sb);        
		return sb.toString();    

	}
	
	public static Boolean isEnableSolr(){
		if("true".equals(SEARCH_ENABLE)){
			return true;
		}
		return false;
	}
}
