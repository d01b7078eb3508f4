/*
 * Serves a code generator with file, path and list helpers: it reads template text, finds the
 * parent folders of paths and keeps only config files that exist, and it filters and orders
 * ModelProperty lists by their show, query and update flags and their sort numbers. It also joins
 * collection values or bean properties into strings and builds date range conditions for SQL. Each
 * method is static and stands alone, except getShowTableFieldsList, which reads the map from
 * getShowTableFields, and getFileContext, which first reads through getFileBtye.
 */
package com.fenrito.platform.v3.devtools;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.v3.devtools.bean.ModelEditConfig;
import com.fenrito.platform.v3.devtools.bean.ModelListConfig;
import com.fenrito.platform.v3.devtools.bean.ModelProperty;
import com.fenrito.platform.v3.generator.GeneratorBeanUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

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
 * Adds static helpers to GeneratorBeanUtils, and uses the log and getJavaBeanClassName it inherits
 * from there.
 */
public class GeneratorUtils extends GeneratorBeanUtils {
	
	/**
	 * 获取最大的排序顺序号
	 */
	public static int getMaxPxh(String[] pxh){
		// Starts at 1, so the result is never below 1. For example {"", "3", "2"} gives 3, and
		// {"0"} gives 1. Empty entries are skipped, and a value that is not a number throws
		// NumberFormatException.
		int max = 1;
		int px = 0;
		if (pxh == null || pxh.length == 0) return max;
		for (int i = 0; i < pxh.length; i++) {
			if (!StringUtils.isEmpty(pxh[i])) {
				px = Integer.parseInt(pxh[i]);
				if (px > max) {
					max = px;
				}
			}
		}
		return max;
	}
	
	public static String getFileBtye(String filePath) throws PlatformException {
		InputStream ins = null;
		try {
			File file = new File(filePath);
			ins = new FileInputStream(file);
			// The buffer is sized to the file length, and the bytes are decoded with the platform
			// default charset.
			byte[] buffer = new byte[(int) file.length()];
			int length = ins.read(buffer);
			return new String(buffer, 0, length);
		} catch (Exception e) {
			log.error(e.toString());
			e.printStackTrace();
			throw new PlatformException("获取文件["+filePath+"]的内容出错：", e);
		} finally {
			CloseUtils.closeInputStream(ins);
		}
	}
	
	public static String getFileContext(String filePath) throws PlatformException{
		InputStream ins = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// The file is first read in the default charset, and that text is returned as it
			// stands if a GBK encoding declaration appears after its first character.
			String btyeContext = getFileBtye(filePath);
			if (StringUtils.isEmpty(btyeContext)) return btyeContext;
			int i = btyeContext.indexOf("pageEncoding=\"GBK\"");
			int j = btyeContext.indexOf("encoding=\"GBK\"");
			
			if(i > 0 || j > 0){
				return btyeContext;
			}
		
			// Otherwise the file is opened a second time and decoded as UTF-8, one character at a
			// time.
			ins = new FileInputStream(filePath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			int n;
			while ((n = reader.read()) != -1) {
				buffer.append((char) n);
			}
			return buffer.toString();
		} catch (Exception e) {
			log.error(e.toString());
			e.printStackTrace();
			throw new PlatformException("获取文件["+filePath+"]的内容出错：", e);
		} finally {
			CloseUtils.closeInputStream(ins);
		}
	}
	/**
	 * 获取指定目录下的所有模板
	 * @param templatePath 路径
	 * @return  文件数组
	 * @throws PlatformException
	 */
	public static File[] getTemplateFiles(String templatePath) throws PlatformException{
		try {
			File dir = new File(templatePath);
			File[] files = null;
			if(dir.exists()){
				// Keeps only .jsp and .html entries through fileFilter; files stays null when the
				// folder does not exist.
				files = dir.listFiles(fileFilter);
			}
			return files;
		} catch (Exception e) {
			log.debug(e.getMessage());
			e.printStackTrace();
			throw new PlatformException("获取模版的列表出错!" + e.getMessage());
		}
		
	}
	
	public static String formatPackageToPath(String packagest){
		// Turns package dots into backslashes, so "a.b.c" becomes "a\b\c".
		return packagest.replace(".", "\\");
	}
	
	public static String getCurrenFilePath(String path){
		// Removes only one leading '/' or '\'.
		if (path != null && (path.startsWith("/") || path.startsWith("\\"))) {
			path = path.substring(1);
		}
		return path;
	}
	
	public static String getFileParentDistory(String filePath){
		
		String parentPath = null;
		if(filePath != null){
			// Uses '/' as the separator if the path has one, otherwise '\'. So "a/b/c.jsp" gives
			// "a/b", and "a/b/" cuts to "a/b" and then recurses to "a". A path with only one
			// separator, such as "a/b" or "/x", comes back unchanged.
			boolean spty =  filePath.indexOf("/") >= 0;
			int lastSp = filePath.lastIndexOf(spty?"/":"\\");
			int firstsp = filePath.indexOf(spty?"/":"\\");
			if(lastSp > firstsp){
				parentPath = filePath.substring(0, lastSp);
				if(lastSp == (filePath.length() - 1)){
					parentPath =  getFileParentDistory(parentPath);
				}
			}else{
				parentPath =  filePath;
			}
			
		}
		return  parentPath;
	}
	
	public static String getConfigFile(String configPath,String webPath){
		String configsPath ="";
		try{
			// Splits only when a comma appears after the first character. Each trimmed entry is
			// kept only if webPath plus the entry exists, and the kept entries are joined again
			// with commas. A single path is returned without checking that it exists. Any
			// exception is swallowed and whatever was built so far is returned, so a null
			// configPath gives "".
			if(configPath.indexOf(",") > 0){
				String[] configs = configPath.split("\\,");
				for (String files : configs) {
					boolean exits = isExistsFile(webPath+files.trim());
					if(exits){
						if(StringUtils.isEmpty(configsPath)){
							configsPath  = files.trim();
						}else{
							configsPath  += "," + files.trim();
						}
					}
				}
			}else{
				configsPath = configPath;
			}
		}catch (Exception e) {
		}
		return configsPath;
	}
	
	public static void creatFileDistory(String path){
		// mkdirs also creates any missing parent folders.
		if(!isExistsFile(path)){
			new File(path).mkdirs();
		}
	}
	
	
	public static boolean isExistsFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * Matches names ending in .jsp or .html, ignoring case.
	 */
	private static FileFilter fileFilter = new FileFilter() {
		public boolean accept(File pathname) {
			String tmp = pathname.getName().toLowerCase();
			if (tmp.endsWith(".jsp") || tmp.endsWith(".html")) {
				return true;
			}
			return false;

		}
	};
	
	/**
	 * 设置默认表单的配置  
	 * @param tableName
	 * @return
	 * @throws PlatformException
	 */
	public static ModelEditConfig getDefaultConfigModel(String tableName) throws PlatformException {
		ModelEditConfig config = new ModelEditConfig();
		String javaBeanName = getJavaBeanClassName(tableName);
		// The page name is the bean class name from getJavaBeanClassName with "Edit" added.
		config.setJspName(javaBeanName + "Edit");
		return config;
	}

	/**
	 * 设置默认的列表查询的配置
	 * @param tableName
	 * @return
	 * @throws PlatformException
	 */
	public static ModelListConfig getDefualtListConfigModel(String tableName) throws PlatformException {
		ModelListConfig config = new ModelListConfig();
		String javaBeanName = getJavaBeanClassName(tableName);
		config.setJspName(javaBeanName + "List");
		return config;
	}

	/**
	 * 获取显示在查询结果中的字段列表，以页面排序序号进行排序
	 * @param fields
	 * @return
	 * @throws PlatformException
	 */
	public static Map<Integer, ModelProperty> getShowTableFields(List<ModelProperty> fields) throws PlatformException {
		Map<Integer, ModelProperty> map = new TreeMap<Integer, ModelProperty>();
		for (ModelProperty model : fields) {
			if (model.getShow() && !StringUtils.isEmpty(model.getDesc()) ) {
				// The key is qpxh times the field count plus the number already kept, so equal
				// qpxh values keep list order. With 4 fields: A (qpxh 1) gets 4, B (qpxh 0) gets
				// 0+1=1, and C (qpxh 1) gets 4+2=6. The TreeMap then yields B, A, C.
				map.put(model.getQpxh() * fields.size() + map.size(), model);
			}
		}
		return map;
	}
	
	/**
	 * 获取隐藏在查询结果中的字段列表
	 * @param fields
	 * @return
	 * @throws PlatformException
	 */
	public static List<ModelProperty> getHiddenTableFields(List<ModelProperty> fields) throws PlatformException {
		List<ModelProperty> list = new ArrayList<ModelProperty>();
		for (ModelProperty model : fields) {
			// Hidden fields are fields marked show that have an empty description, which is the
			// opposite of the description test in getShowTableFields.
			if (model.getShow() && StringUtils.isEmpty(model.getDesc())) {
				list.add(model);
			}
		}
		return list;
	}

	/**
	 * 获取作为查询参数的字段列表，并以查询中的排序序号进行排序
	 * @param fields
	 * @return
	 * @throws PlatformException
	 */
	public static List<ModelProperty> getQueryTableFields(List<ModelProperty> fields) throws PlatformException {
		// Groups the query fields by tpxh in a TreeMap, so groups come out in ascending tpxh order
		// and each group keeps its input order.
		Map<Integer, List<ModelProperty>> map = new TreeMap<Integer, List<ModelProperty>>();
		List<ModelProperty> list =  new ArrayList<ModelProperty>();
		for (ModelProperty model : fields) {
			if (model.getQuery()) {
				List<ModelProperty> same = map.get(model.getTpxh());
				if (same == null) {
					same = new ArrayList<ModelProperty>();
					map.put(model.getTpxh(), same);
				}
				same.add(model);
			}
		}
		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			Integer one = it.next();
			List<ModelProperty> pmodel = map.get(one);
			list.addAll(pmodel);
		}
		return list;
	}

	/**
	 * 获取显示在查询结果中的字段列表，以页面排序序号进行排序
	 * @param fields
	 * @return
	 * @throws PlatformException
	 */
	public static List<ModelProperty> getShowTableFieldsList(List<ModelProperty> fields) throws PlatformException {
		List<ModelProperty> list = new ArrayList<ModelProperty>();
		Map<Integer, ModelProperty> map = getShowTableFields(fields);
		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			Integer one = it.next();
			ModelProperty pmodel = map.get(one);
			list.add(pmodel);
		}
		return list;
	}

	public static List<ModelProperty> getUpdateFieldList(List<ModelProperty> fields, boolean flag)
			throws PlatformException {
		List<ModelProperty> list = new ArrayList<ModelProperty>();
		for (ModelProperty model : fields) {
			// flag picks either the fields marked for update or those that are not.
			if (model.isUpdate() == flag) {
				list.add(model);
			}
		}
		return list;
	}
	
	
	/**
	 * 对集合数据进行排序
	 */
	public static List getSortList(List listObject, String sortField){
		Map<Integer, List<Object>> map = new TreeMap<Integer, List<Object>>();
		for (Object model : listObject) {
			try {
				// Reads the property through BeanUtils. A null value sorts as 0; a value that is
				// not an integer throws, and that item is printed and left out of the result.
				Object obj = BeanUtils.getProperty(model, sortField);
				Integer pxh = obj == null ?  0 : Integer.valueOf(obj.toString());
				List<Object> same = map.get(pxh);
				if (same == null) {
					same = new ArrayList<Object>();
					map.put(pxh, same);
				}
				same.add(model);
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
		List list = new ArrayList();
		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			Integer one = it.next();
			List<Object> object = map.get(one);
			list.addAll(object);
		}
		return list;
	}

	/**
	 * 生范围查询的条件
	 */
	public static String getDateBetween(String time, int dbtyp ,String column, boolean isOver) {
		String result = null;
		// An empty time gives null and not an empty condition.
		if (!StringUtils.isEmpty(time)) {
			result = " AND " + column + " " + (isOver ? ">=" : "<=");
			// dbtyp 3 compares against a quoted text value with a start or end of day time added,
			// 1 uses to_date, and any other value uses a datetime cast. For example (t, 1, "C",
			// true) gives " AND C >=to_date('t','yyyy-MM-dd')". time and column are put into the
			// SQL text as they are.
			if (3 == dbtyp) {
				result += "'" + time + (isOver ? " 00:00:00" : " 23:59:59") + "'";
			} else if (1 == dbtyp) {
				result += "to_date('" + time + "','yyyy-MM-dd')";
			} else {
				result += "cast('" + time + "' as datetime)";
			}
		}

		return result;
	}
	
	/**
	 * 将值链接成字符串，如果是对象则获取对象中的属性值
	 *
	 */
	public static String join(Collection list,String field, String joinChar) {
		StringBuffer liststr = new StringBuffer();
		// Null elements are skipped. A separator is added after an element only while the iterator
		// has more elements.
		if (!com.fenrito.platform.v3.util.BeanUtils.emptyCollection(list)) {
			Iterator it = list.iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj != null){
					if(StringUtils.isEmpty(field)){
						liststr.append(obj.toString());
					}else{
						try{
							liststr.append(org.apache.commons.beanutils.BeanUtils.getProperty(obj, field));
						}catch (Exception e) {
							log.error("获取"+obj.getClass().getName()+"的["+field+"]的属性出错："+e.getMessage());
							e.printStackTrace();
							// Any failure to read the property stops the whole join with a
							// PlatformException.
							throw new PlatformException("获取"+obj.getClass().getName()+"的["+field+"]的属性出错：", e);
						}
					}
					
				  if(it.hasNext()){
					  liststr.append(joinChar);
				  }
				}
			}
		}
		return liststr.toString();
	}
}
