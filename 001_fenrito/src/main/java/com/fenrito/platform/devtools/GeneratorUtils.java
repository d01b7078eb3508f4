/*
 * Static helpers for the page generator: reading template and config files from disk, resolving
 * and creating paths, filtering and ordering ModelProperty field lists by their show, query and
 * update flags and sort numbers, and building SQL date-range fragments and joined strings.
 * getFileContext calls getFileBtye first and uses its text to decide whether to reread the file as
 * UTF-8. The field helpers sort by using sort numbers as TreeMap keys and reading the map back in
 * ascending key order. The only state kept here is the static fileFilter that getTemplateFiles
 * uses.
 */
package com.fenrito.platform.devtools;

import com.fenrito.platform.devtools.bean.ModelEditConfig;
import com.fenrito.platform.devtools.bean.ModelListConfig;
import com.fenrito.platform.devtools.bean.ModelProperty;
import com.fenrito.platform.generator.GeneratorBeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 页面生成器公共类转换类，提供字段转换，文件记录获取，转换
 */
public class GeneratorUtils extends GeneratorBeanUtils {
	/** 获取当前最大的排序号，一般是用来添加新的功能的时候用 */
	public static int getMaxPxh(String[] pxh) {
		// Starts at 1, so null, empty or all-blank input returns 1 and values below 1 never win;
		// e.g. {"3", "", "7"} gives 7 and {"0"} gives 1. Blank entries are skipped, but any other
		// non-numeric entry makes parseInt throw NumberFormatException.
		int max = 1;
		int px = 0;
		if (pxh == null || pxh.length == 0)
			return max;
		for (int i = 0; i < pxh.length; i++) {
			if (StringUtils.isEmpty(pxh[i]))
				continue;
			px = Integer.parseInt(pxh[i]);
			if (px > max)
				max = px;
		}
		return max;
	}

	/**
	 * 获取文件的内容，该方法使用平台默认编码，
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件的具体内容，使用平台默认编码获取文件，不适合复杂的编码内容
	 */
	public static String getFileBtye(String filePath) throws PlatformException {
		InputStream ins = null;
		try {
			File file = new File(filePath);
			ins = new FileInputStream(file);
			// The buffer is sized from file.length() and filled by a single read call; the bytes
			// are then decoded with the platform default charset.
			byte[] buffer = new byte[(int) (file.length())];
			int length = ins.read(buffer);
			// 空文件时read返回-1
			return length > 0 ? new String(buffer, 0, length) : "";

		} catch (Exception e) {
			log.error(e.toString());
			e.printStackTrace();
			// Any failure, such as a missing file, is logged and rethrown wrapped with the path;
			// the finally block closes the stream on both paths.
			throw new PlatformException("\u83b7\u53d6\u6587\u4ef6[" + filePath + "]\u7684\u5185\u5bb9\u51fa\u9519\uff1a", e);
		} finally {
			CloseUtils.closeInputStream(ins);
		}
	}

	/**
	 * 获取文件内容，文件声明了GBK编码时按默认编码读取，否则按UTF-8读取
	 * 
	 * @param filePath
	 *            文件的路径
	 * @return 文件的内容
	 * @throws PlatformException
	 */
	public static String getFileContext(String filePath)
			throws PlatformException {
		InputStream ins = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// The first pass decodes with the default charset; empty content is returned at once
			// without a second read.
			String btyeContext = getFileBtye(filePath);
			if (StringUtils.isEmpty(btyeContext)) {
				return btyeContext;
			}
			// The text counts as GBK only when a marker is found at an index above 0; since
			// pageEncoding="GBK" contains encoding="GBK", j alone already catches both forms. In
			// that case the default-charset text is returned as it is.
			int i = btyeContext.indexOf("pageEncoding=\"GBK\"");
			int j = btyeContext.indexOf("encoding=\"GBK\"");
			if (i > 0 || j > 0)
				return btyeContext;
			// Otherwise the file is opened a second time and decoded as UTF-8, one char at a time
			// into the buffer until read returns -1.
			ins = new FileInputStream(filePath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ins, "UTF-8"));
			int n;
			while (((n = reader.read()) != -1)) {
				buffer.append((char) n);
			}
			return buffer.toString();
		} catch (Exception e) {
			log.error(e.toString());
			e.printStackTrace();
			throw new PlatformException("\u83b7\u53d6\u6587\u4ef6[" + filePath + "]\u7684\u5185\u5bb9\u51fa\u9519\uff1a", e);
		} finally {
			// Only this second stream is closed here; getFileBtye closes its own.
			CloseUtils.closeInputStream(ins);
		}
	}

	/**
	 * 通过输入的路径 ，获取当前路径下的 html jsp 文件
	 * 
	 * @param templatePath
	 *            模版文件所在的顶级目录
	 * @return 该目录下的html jsp文件列表，不包括子目录；目录不存在时为null
	 * @throws PlatformException
	 */
	public static File[] getTemplateFiles(String templatePath)
			throws PlatformException {
		try {
			// Lists only direct children, filtered by fileFilter to names ending in .jsp or .html
			// in any case; a missing directory yields null rather than an empty array.
			File dir = new File(templatePath);
			File[] files = null;
			if (dir.exists()) {
				files = dir.listFiles(fileFilter);
			}
			return files;
		} catch (Exception e) {
			log.debug(e.getMessage());
			e.printStackTrace();
			throw new PlatformException("\u83b7\u53d6\u6a21\u7248\u7684\u5217\u8868\u51fa\u9519!" + e.getMessage());
		}
	}

	public static String formatPackageToPath(String packagest) {
		// Literal replacement, not a regex: "com.a.b" becomes "com\a\b".
		return packagest.replace(".", "\\");
	}

	/**
	 * 获取当前要生成文件的存储路径
	 * 
	 * @param path
	 *            表单中保存的路径，如果path以/或\开始，则去掉第一个字符
	 * 
	 * @return 实际体统中要使用的路径
	 */
	public static String getCurrenFilePath(String path) {
		// Only one leading separator is removed: "/a/b" gives "a/b", "//a" gives "/a"; null is
		// returned unchanged.
		if (path != null
				&& (path.startsWith("/") || path.startsWith("\\"))) {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * 如果传入的路径是一个文件，返回他的父路径，如果是一个文件夹，返回该文件向夹的父目录
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 该文件路径的父文件夹路径
	 */
	public static String getFileParentDistory(String filePath) {
		String parentPath = null;
		if (filePath != null) {
			// The separator is "/" if the path contains one, else "\". The path is cut at the last
			// separator only when that lies past the first one: "/x/y/z.jsp" gives "/x/y", while
			// "a/b" or a name without separators comes back unchanged. A trailing separator causes
			// one more step up: "/x/y/" first becomes "/x/y", then "/x".
			boolean spty = filePath.indexOf("/") >= 0;
			int lastSp = filePath.lastIndexOf(spty ? "/" : "\\");
			int firstsp = filePath.indexOf(spty ? "/" : "\\");
			if (lastSp > firstsp) {
				parentPath = filePath.substring(0, lastSp);
				if (lastSp == filePath.length() - 1)
					parentPath = getFileParentDistory(parentPath);
			} else
				parentPath = filePath;
		}
		return parentPath;
	}

	/**
	 * 获取生成的模版的配置文件；多个文件时只返回存在的文件，都不存在时返回空字符串，单个文件时原样返回
	 * 
	 * @param configPath
	 *            ,多个文件路径用,分开（xxx.config,xxx1.config,xxx2.confi）
	 * @param webPath
	 *            现在的工程的部署路径
	 * @return 该配置文件的路径，多个文件用，分开（xxx.config,xxx1.config,xxx2.confi）
	 */
	public static String getConfigFile(String configPath, String webPath) {
		// A null configPath fails in indexOf, the catch swallows it, and "" is returned.
		String configsPath = "";
		try {
			// Only a comma after index 0 selects the list branch. Each trimmed entry is checked by
			// plain concatenation of webPath and the entry with no separator added, and existing
			// ones are kept, joined by ","; e.g. "a.config, b.config" with only b present gives
			// "b.config". A single path is returned without any check.
			if (configPath.indexOf(",") > 0) {
				String[] configs = configPath.split("\\,");
				for (String files : configs) {
					if (isExistsFile(webPath + files.trim())) {
						if (StringUtils.isEmpty(configsPath))
							configsPath = files.trim();
						else
							configsPath = configsPath + "," + files.trim();
					}
				}
			} else
				configsPath = configPath;
		} catch (Exception e) {
			// 出错时返回已经找到的配置文件
		}
		return configsPath;

	}

	/**
	 * 新建文件夹，分层新建，自动新建中间的目录
	 * 
	 * @param path
	 *            文件路径
	 */
	public static void creatFileDistory(String path) {
		if (!isExistsFile(path)) {
			// mkdirs also creates missing parent directories; its boolean result is not checked.
			new File(path).mkdirs();
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 *            路径
	 * @return 文件是否存在
	 */
	public static boolean isExistsFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Stateless filter shared by getTemplateFiles; it tests the lowercased name, so ".JSP" matches
	 * but ".htm" does not.
	 */
	private static FileFilter fileFilter = new FileFilter() {
		public boolean accept(File pathname) {
			String tmp = pathname.getName().toLowerCase();
			if (tmp.endsWith(".jsp") || tmp.endsWith(".html"))
				return true;
			else
				return false;
		}
	};

	/**
	 * 获取默认的编辑界面model对象
	 * 
	 * @param tableName
	 *            表名
	 * @return 配置编辑界面的model对象
	 */
	public static ModelEditConfig getDefaultConfigModel(String tableName)
			throws PlatformException {
		ModelEditConfig config = new ModelEditConfig();
		// Only the JSP name is set: the class name derived from the table name plus "Edit"; other
		// fields stay as the constructor leaves them.
		String javaBeanName = GeneratorUtils.getJavaBeanClassName(tableName);
		config.setJspName(javaBeanName + "Edit");
		return config;
	}

	/**
	 * List-page counterpart of getDefaultConfigModel: the JSP name is the derived class name plus
	 * "List".
	 */
	public static ModelListConfig getDefualtListConfigModel(String tableName)
			throws PlatformException {
		ModelListConfig config = new ModelListConfig();
		String javaBeanName = GeneratorUtils.getJavaBeanClassName(tableName);
		config.setJspName(javaBeanName + "List");
		return config;
	}

	/**
	 * 取出要显示在界面上的字段集合
	 * 
	 * @param fields
	 *            该表的所有字段
	 * @return 要显示在列表上的对象集合 map<排序号×字段数+序位 ，> 已经按排序号（同号按字段顺序）排过序
	 */
	public static Map<Integer, ModelProperty> getShowTableFields(
			List<ModelProperty> fields) throws PlatformException {

		// Key is qpxh * fields.size() + current map size, so a lower qpxh always sorts first and
		// ties keep input order. E.g. three shown fields A (qpxh 2), B (1), C (1) get keys 6, 4,
		// 5, giving B, C, A. Only shown fields with a non-empty desc are kept.
		Map<Integer, ModelProperty> map = new TreeMap<Integer, ModelProperty>();
		for (ModelProperty model : fields) {
			if (model.getShow() && !StringUtils.isEmpty(model.getDesc())) {
				map.put(model.getQpxh() * fields.size() + map.size(), model);
			}
		}
		return map;
	}

	/**
	 * 取出要显示在隐藏域中的字段
	 * 
	 * @param fields
	 *            改表的所有字段
	 * @return 显示列表，不带樱当不显示的字段
	 */
	public static List<ModelProperty> getHiddenTableFields(
			List<ModelProperty> fields) throws PlatformException {
		// Complement of getShowTableFields within the shown fields: shown ones with an empty desc
		// go to hidden inputs, in input order.
		List<ModelProperty> list = new ArrayList<ModelProperty>();
		for (ModelProperty model : fields) {
			if (model.getShow() && StringUtils.isEmpty(model.getDesc())) {
				list.add(model);
			}
		}
		return list;
	}

	/**
	 * 取出要在查询界面上久显示的字段
	 * 
	 * @throws PlatformException
	 */
	public static List<ModelProperty> getQueryTableFields(
			List<ModelProperty> fields) throws PlatformException {

		// Groups query fields by tpxh in a TreeMap, then flattens the groups in ascending tpxh;
		// fields with equal tpxh keep input order. E.g. tpxh 2, 1, 2 gives the second field, then
		// the first, then the third.
		Map<Integer, List<ModelProperty>> map = new TreeMap<Integer, List<ModelProperty>>();
		List<ModelProperty> list = new ArrayList<ModelProperty>();
		ModelProperty pmodel = null;
		for (ModelProperty model : fields) {
			if (model.getQuery()) {
				if (!map.containsKey(model.getTpxh()))
					map.put(model.getTpxh(), new ArrayList<ModelProperty>());
				map.get(model.getTpxh()).add(model);
			}
		}

		for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext();) {
			Integer one = it.next();
			list.addAll(map.get(one));
		}

		return list;
	}

	/**
	 * 获取显示的字段列表，按排序好排过序，支持BeanUtils使用
	 * 
	 * @param fields
	 *            所有的字段集合，网页编写配置出来的字段集合，存在查询的，编辑的。。。
	 * @return 排序好的要显示界面的字段
	 */
	public static List<ModelProperty> getShowTableFieldsList(
			List<ModelProperty> fields) throws PlatformException {
		List<ModelProperty> list = new ArrayList<ModelProperty>();

		// Reads the TreeMap in ascending key order, so the list follows the qpxh ordering built by
		// getShowTableFields.
		Map<Integer, ModelProperty> map = getShowTableFields(fields);
		for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext();) {
			Integer one = it.next();
			ModelProperty pmodel = map.get(one);
			list.add(pmodel);
		}
		return list;
	}

	/**
	 * 获取更新的字段数据
	 * 
	 * @throws PlatformException
	 */
	public static List<ModelProperty> getUpdateFieldList(
			List<ModelProperty> fields, boolean flag) throws PlatformException {
		List<ModelProperty> list = new ArrayList<ModelProperty>();

		for (ModelProperty model : fields) {
			// flag true keeps the fields marked for update, false keeps the others, both in input
			// order.
			if (model.isUpdate() == flag)
				list.add(model);
		}
		return list;
	}

	/**
	 * 通过排序号排序集合
	 * 
	 * @param listObject
	 *            含有排序号的对象集合，支持JavaBean实例等
	 * @param sortField
	 *            标示排序号的字段属性
	 * @return 相同的集合，但是已经按排序号排过序
	 */
	public static List getSortList(List listObject, String sortField) {
		Map<Integer, List<Object>> map = new TreeMap<Integer, List<Object>>();

		for (Object model : listObject) {
			Integer pxh = 0;
			try {
				// BeanUtils returns the property as a string, which is parsed as an integer; null
				// maps to 0, and a missing property or non-numeric value is printed and also sorts
				// under 0. Items with equal numbers keep input order, so values "3", null, "1"
				// give the null item, then "1", then "3".
				Object obj = BeanUtils.getProperty(model, sortField);
				pxh = obj == null ? 0 : Integer.valueOf(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!map.containsKey(pxh))
				map.put(pxh, new ArrayList<Object>());
			map.get(pxh).add(model);
		}
		List list = new ArrayList();
		for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext();) {
			Integer one = it.next();
			list.addAll(map.get(one));
		}
		return list;
	}

	/**
	 * 获取前台的日期范围的sql的片段 如：> transatime >= '2010-12-23 00:00:00' AND transtime <=
	 * '2012-01-02 23:59:59'
	 * 
	 * @param time
	 *            前台date 的时间，格式 yyyy-mm-dd
	 * @param dbtyp
	 *            数据库的类型 1 oracle，3 按字符串比较，其他使用cast转换
	 * @param column
	 *            日期要比较的列
	 * @param isOver
	 *            是否是时间范围的开始时间
	 * 
	 * @return 该范时间的sql，若时间为空，NULL
	 */
	public static String getDateBetween(String time, int dbtyp, String column,
			boolean isOver) {
		// Blank time returns null instead of a fragment.
		String result = null;
		if (!StringUtils.isEmpty(time)) {
			// Characters other than digits, '-', '/', ':', '.' and space are stripped from the
			// date before it goes into the SQL.
			time = time.replaceAll("[^0-9\\-/:. ]", "");
			// isOver true gives ">=" with start of day, false gives "<=" with end of day; no space
			// follows the operator. E.g. time D, dbtyp 1, column c, isOver true gives " AND c
			// >=to_date('D 00:00:00','yyyy-MM-dd hh24:mi:ss')"; dbtyp 3 gives a plain quoted
			// literal and any other type a cast to datetime.
			result = " AND " + column + " "
					+ (isOver ? ">=" : "<=");
			if (3 == dbtyp)
				result += "'" + time
						+ (isOver ? " 00:00:00" : " 23:59:59") + "'";
			else if (1 == dbtyp)
				result += "to_date('" + time
						+ (isOver ? " 00:00:00" : " 23:59:59")
						+ "','yyyy-MM-dd hh24:mi:ss')";
			else {
				result += "cast('" + time
						+ (isOver ? " 00:00:00" : " 23:59:59") + "' as datetime)";
			}
		}
		return result;
	}

	/**
	 * 返回一个集合的字段以给定分隔符分割的字符串，如 列表的一个字段的所有数据 ：1,2,3,4,5
	 * 
	 * @param list
	 *            任何JavaBean的集合，If list is null, return "".
	 * @param field
	 *            要从JavaBean中获取的字段的值如 id,为空时直接拼接元素本身
	 * @param joinChar
	 *            分隔符，如逗号
	 * 
	 * @return 返回的格式
	 */
	public static String join(Collection list, String field, String joinChar) {
		StringBuffer liststr = new StringBuffer();
		// Input that emptyCollection reports empty gives ""; null elements add nothing. With field
		// "id", beans whose ids are 1, 2, 3 and joinChar ",", the result is "1,2,3".
		if (!com.fenrito.platform.util.BeanUtils.emptyCollection(list)) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				Object obj = it.next();
				if (obj != null) {
					if (StringUtils.isEmpty(field)) {
						liststr.append(obj.toString());
					} else {
						try {
							// A failed property read is logged and rethrown, so one bad element
							// aborts the whole join.
							liststr.append(BeanUtils.getProperty(obj, field));
						} catch (Exception e) {
							log.error("\u83b7\u53d6" + obj.getClass().getName()
									+ "\u7684[" + field + "]\u7684\u5c5e\u6027\u51fa\u9519\uff1a"
									+ e.getMessage());
							e.printStackTrace();
							throw new PlatformException("\u83b7\u53d6"
									+ obj.getClass().getName() + "\u7684[" + field
									+ "]\u7684\u5c5e\u6027\u51fa\u9519\uff1a", e);
						}
					}
				} else
					continue;
				// The separator is appended after an element only while the iterator still has
				// more elements.
				if (it.hasNext()) {
					liststr.append(joinChar);
				}
			}
		}
		return liststr.toString();
	}

}
