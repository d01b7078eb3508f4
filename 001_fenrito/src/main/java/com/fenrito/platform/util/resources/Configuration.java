/*
 * Holds the platform settings in one static Properties store, filled when the class loads. Loading
 * reads fenrito-config.xml in XML properties format, then each file listed under its
 * platform.properties_files key, with later files overriding earlier keys.
 * loadPropertiesFromDatabase can overlay database values on top. reLoad clears both the store and
 * the list of file names before reading again, and the getters treat empty values as missing.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.config.systemconfig.SystemConfigUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.CanNotFindNeedInPropertiesException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 配置文件获取工具类。
 * <p>
 * 平台可以加载XML格式的属性配置文件。
 * </p>
 * <p>
 * 另外，还可以从数据库中加载配置信息到缓存。
 * </p>
 * <p>
 * <code>Configuration</code>中的配置信息，只在平台启动时加载一次。外部可以调用<code>reLoad</code>
 * 重新读取配置信息,同时，各个具体的业务应该在获取配置信息的时候进行是否容错处理。
 * </p>
 * 
 * 
 */
public class Configuration {

	private static final Properties PROPERTIES = new Properties();

	/**
	 * Names of the files read while loading. reLoad resets it to the main file, and loadProperties
	 * appends each extra file.
	 */
	private static List<String> propFile = new ArrayList<String>();
	
	private static final Logger log = Logger.getLogger(Configuration.class);
	
	static{
		// Runs on first use of the class, so settings are loaded before any getter returns.
		reLoad();
	}
	
	/**
	 * 重新加载所有的配置文件内容。
	 */
	public static void reLoad(){
		propFile.clear();
		PROPERTIES.clear();
		propFile.add("fenrito-config.xml");
		loadProperties();
	}
	
	/**
	 * 从数据库中加载系統配置信息。
	 * <p>
	 * 配置信息从数据库的系统配置中加载到缓存PROPERTIES中，同名的配置会被覆盖。
	 * </p>
	 */
	public static void loadPropertiesFromDatabase(){
		// system.id must already be loaded from the files; without it nothing is queried and an
		// exception is thrown.
		String systemId = getProperty("system.id", null);
		if(StringUtils.isEmpty(systemId)){
			throw new PlatformException("加载系统配置时，没有获取到ORGID的值!");
		}
		Map<String, String> map = SystemConfigUtils.querySystemConfigs(null, systemId);
		if((map != null) && (map.size() > 0)){
			PROPERTIES.putAll(map);
		}
	}

	/**
	 * 加载文件内容到当前读取缓存中。
	 * @param path 配置文件的路径。
	 * @return 加载成功已经存在的配置信息
	 */
	public static final Properties loadProperties(String path){
		// An IOException is printed and rethrown as PlatformException; the stream is closed in
		// either case.
		Properties properties = new Properties();
		InputStream is = null;
		try {
			log.info("->加载配置文件:" + path);
			is = FileLoader.loadFile(path);
			properties.loadFromXML(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException("加载配置文件时出错：" + e.getMessage(), e);
		}finally{
			CloseUtils.closeInputStream(is);
		}
		return properties;
	}
	
	/**
	 * 将<code>temp</code>的配置信息添加到<code>all</code>中。
	 * @param all 加载配置文件的存储对象。
	 * @param temp 新读取的配置文件存储中。
	 * @return 合并后的配置文件对象。
	 */
	private static final Properties putAll(Properties all, Properties temp){
		if(temp != null){
			// propertyNames also lists keys from temp's defaults, so those are copied as well.
			Enumeration propertyNames = temp.propertyNames();
			while(propertyNames.hasMoreElements()){
				String prop = (String)propertyNames.nextElement();
				all.setProperty(prop, temp.getProperty(prop));
			}
		}
		return all;
	}
	
	/**
	 * 加载配置文件内容到内存中的缓存中。
	 * <p>
	 * 系统配置文件默认加载<code>fenrito-config.xml</code>文件。
	 * </p>
	 * <p>
	 * 如果其他配置文件，平台可以在<code>fenrito-config.xml</code>文件中设置，
	 * 需要添加登记。
	 * <pre>
	 * 	platform.properties_files=文件路径,文件路径，配置完成后，配置文件中的内容会其他文件中已经读取过的
	 *                            配置信息覆盖。 
	 * </pre>
	 * 如果已有读取文件中已经存在同样key的配置属性，按后者覆盖前者（即相同的key，最后一个才生效）。
	 * </p>
	 * @return true 加载成功。
	 */
	public static final boolean loadProperties(){
		Properties temp = loadProperties("fenrito-config.xml");
		putAll(PROPERTIES, temp);
		
		// Read after the main file is merged, so the list of extra files comes from the main file.
		// When the key is absent, the default "" gives one empty entry, which the blank check
		// skips.
		List<String> files = getPropertyList("platform.properties_files", "", ",");
		if(!BeanUtils.emptyCollection(files)){
			for(String fileName : files){
				if(StringUtils.isBlank(fileName)){
					continue;
				}
				// Files are applied in the listed order, so with "a.xml,b.xml" a key found in both
				// takes the value from b.xml.
				propFile.add(fileName);
				temp = loadProperties(fileName);
				putAll(PROPERTIES, temp);
			}
		}
		return true;
	}
	
	/**
	 * 输出配置信息至流文件中。
	 * <p>
	 * 该方法仅作为调试用。
	 * </p>
	 * @param ps 目标流文件。
	 */
	public static void printProperties(PrintStream ps){
		PROPERTIES.list(ps);
	}
	
	/**
	 * 输出配置信息至流文件中。
	 * <p>
	 * 该方法仅作为调试用。
	 * </p>
	 * @param pw 目标流文件。
	 */
	public static void printProperties(PrintWriter pw){
		PROPERTIES.list(pw);
	}
	
	/**
	 * 根据属性名称，获取配置信息的属性值。
	 * @param name 配置信息的键名称（key）。
	 * @param defaultValue 当没有找到指定的属性值时，给定一个默认的返回值。
	 * @return 配置信息的值或者<code>defaultValue</code>值。
	 */
	public static String getProperty(String name, String defaultValue){
		String s =PROPERTIES.getProperty(name);
		// A key that is present but empty also falls back to defaultValue.
		if(StringUtils.isEmpty(s)){
			s = defaultValue;
		}
		return s;
	}
	
	/**
	 * 获取符合要求的配置参数的数组集合。
	 * @param name 配置信息的键名称（key）。
	 * @param defaultValue 当没有找到指定的属性值时，给定一个默认的返回值。
	 * @param split 分割配置参数的字符串。
	 * @return 如果这个属性没有找到分割的字符，返回对象必定有一个对象。
	 */
	public static List<String> getPropertyList(String name, String defaultValue, String split){
		List<String> list = new ArrayList<String>();
		String classes = getProperty(name, defaultValue);
		String[] class_array;
		// String.split treats split as a regular expression: "a,b" with "," gives [a, b], and a
		// value without the separator becomes a one-element list. Only a null value, from a
		// missing key with a null default, throws.
		if((classes != null) && classes.contains(split)){
			class_array = classes.split(split);
		}else if((classes != null) && !classes.contains(split)){
			class_array = new String[1];
			class_array[0] = classes;
		}else{
			throw new CanNotFindNeedInPropertiesException();
		}
		
		for(String arg : class_array){
			list.add(arg);
		}
		return list;
	}
	
	/**
	 * 测试程序。
	 * @param args 平台参数。
	 */
	public static void main(String[] args){
		loadProperties();
		System.out.println(getProperty("log4j.rootLogger", ""));
		System.out.println(getProperty("system.id", ""));
	}

	/**
	 * 获取存储属性文件名称的列表变量{@link Configuration#propFile}。
	 * @return
	 */
	public static List<String> getPropFile() {
		return propFile;
	}
	
	public static void listProperties(PrintWriter out){
		PROPERTIES.list(out);
	}
	
}
