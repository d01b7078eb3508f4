/*
 * Sets up Proxool connection pools from an XML file and exposes them by JNDI name through one
 * lazily created, shared instance. bindDataSource runs three steps in order: reloadConfig parses
 * the file into the name-to-ProxoolConfig map, buildDataSource creates and test-opens a pool for
 * each entry, and bind registers the working pools in an in-memory JNDI tree. getDataSource and
 * getConnection read the map directly, not JNDI, so they return data only after bindDataSource has
 * run. The static loaded flag makes that setup happen once per JVM.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.io.FileLoader;

import common.Logger;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.naming.java.javaURLContextFactory;
import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @description Proxool数据库连接池工具
 */
public class ProxoolHelper {

	private static final Logger log = Logger.getLogger(ProxoolHelper.class);
	
	/**
	 * Becomes true only when reloadConfig does not throw. A failed parse leaves it false, so the
	 * next bindDataSource call retries. Failures to build or bind a single entry are only logged,
	 * and the setup still counts as loaded.
	 */
	private static boolean loaded = false;

	/**
	 * instance
	 */
	private static ProxoolHelper INSTANCE = null;

	/**
	 * 配置文件名称
	 */
	public final static String CONFIG_PATH = "fenrito-proxool-config.xml";

	/**
	 * jndi名称与连接配置的映射
	 */
	private Map<String,ProxoolConfig> configs = new HashMap<String,ProxoolConfig>();
	/**
	 * 默认jndi名称
	 */
	private String defaultJndi = "jdbc/default";
	
	/**
	 * 获取默认jndi名称
	 * @return
	 */
	public String getDefaultJndi() {
		return defaultJndi;
	}
	/**
	 * 获取默认的dataSource对象
	 * @return
	 */
	public DataSource getDataSource(){
		// The default name is "jdbc/default" unless the root element's default-jndi attribute is
		// non-empty.
		return getDataSource(defaultJndi);
	}
	/**
	 * 根据jndi名称获取dataSource对象
	 * @param jndi 名称
	 * @return
	 */
	public DataSource getDataSource(String jndi) {
		// Returns null for an unknown name. It also returns null for a configured name whose pool
		// failed the test connection, because that entry's ds was never set.
		if (configs.containsKey(jndi)){
			ProxoolConfig val = configs.get(jndi);
			return val.getDs();
		}
		
		return null;
	}
	/**
	 * 获取默认jndi的Connection
	 * @return
	 * 
	 */
	public Connection getConnection(){
		return getConnection(defaultJndi);
	}
	/**
	 * 根据jndi名称获取Connection
	 * @param jndi jndi名称
	 * @return
	 * 
	 */
	public Connection getConnection(String jndi){
		// Returns null both when no data source exists and when opening a connection throws (that
		// case is logged), so callers must check for null.
		DataSource ds = getDataSource(jndi);
		if(ds != null){
			try{
				return ds.getConnection();
			}catch(Exception e){
				log.error("无法获取到jndi名称为["+jndi+"]的数据源",e);
			}
		}
		return null;
	}

	/**
	 * 获取实例对象
	 * @return
	 */
	public final static synchronized ProxoolHelper getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (INSTANCE == null) {
			INSTANCE = new ProxoolHelper();
		}
		return INSTANCE;
	}

	/**
	 * 私有构造方法
	 */
	private ProxoolHelper() {

	}

	/**
	 * 绑定数据源
	 */
	public synchronized void bindDataSource() {
		if(!loaded){
			this.reloadConfig();
			//配置数据源
			this.buildDataSource();
			//绑定到jndi
			this.bind();
		}
		// This runs even after a successful setup, so a second call just sets the flag again.
		loaded = true;
	}

	/**
	 * 绑定数据源到JNDI名字空间中
	 */
	private void bind(){
		if(configs.size()<1) return ;
		// Both are JVM-wide system properties. Any later InitialContext built without its own
		// environment will also use this in-memory naming factory.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY,javaURLContextFactory.class.getName());
		System.setProperty(Context.URL_PKG_PREFIXES,"org.apache.naming:org.apache.catalina.util.naming");
		try {
			//创建JNDI上下文
			Context context = new InitialContext();
			// If "comp" or "env" already exists, createSubcontext throws. The outer catch then
			// logs the error and nothing at all is bound.
			Context currentContext = context.createSubcontext("comp").createSubcontext("env");
			
			for(String jndi:this.configs.keySet()){
				ProxoolConfig config = configs.get(jndi);
				// Entries whose test connection failed have no ds and are skipped.
				if(config.getDs()!=null){
					try{
						// For names with slashes, the intermediate contexts must exist before the
						// bind. For example, "jdbc/default" first gets a "jdbc" context under env,
						// and then the compound name is bound relative to env.
						createSubcontexts(currentContext,jndi);
						currentContext.bind(jndi, config.getDs());
					}catch(Exception e){
						log.error("绑定DataSource["+jndi+"]到JNDI时发生异常",e);
					}
				}
			}
		} catch (Exception e) {
			log.error("初始化jndi上下文时发生异常，无法绑定DataSource",e);
		}
	}
	/**
	 * 根据jdni名称来构建内嵌的绑定环境，方便后期获取
	 * @param ctx
	 * @param name 数据源jndi名称
	 * @throws NamingException
	 */
	private void createSubcontexts(Context ctx, String name) throws NamingException {
		Context currentContext = ctx;
		// Only the tokens before the last one become contexts. For example, "jdbc/a/b" creates
		// "jdbc" and then "a"; the leaf "b" is left for the caller's bind.
		StringTokenizer tokenizer = new StringTokenizer(name, "/");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (!token.equals("")){
				if(tokenizer.hasMoreTokens()){
	                try {
	                	// A second name under the same prefix, such as "jdbc/other", makes
	                	// createSubcontext throw because "jdbc" exists. The lookup then steps into
	                	// that existing context instead.
	                	currentContext = currentContext.createSubcontext(token);
	                } catch (NamingException e) {
	                	currentContext = (Context)currentContext.lookup(token);
	                }
				}
			}
		}
	}
	/**
     * 构建DataSource
     */
    private void buildDataSource(){
        if (configs.size()>0){
        	for(String jndi:configs.keySet()){
        		ProxoolConfig config = configs.get(jndi);
        		ProxoolDataSource dataSource = new ProxoolDataSource();
	            // The pool alias is the JNDI name, so each map key yields one distinctly named
	            // pool.
	            dataSource.setAlias(jndi);

	            dataSource.setDriver(config.getDriver());
	            dataSource.setDriverUrl(config.getUrl());
	            dataSource.setUser(config.getUser());
	            dataSource.setPassword(config.getPassword());
	            
	            // A connection is opened and closed right away as a test. Only on success is the
	            // pool stored. On failure ds stays null, and both getDataSource and bind treat
	            // that entry as missing.
	            try{
            		//测试连接
            		dataSource.getConnection().close();
            		//保存
	            	config.setDs(dataSource);
	            }catch(Exception e){
	            	log.error("根据szboanda-proxool-config.xml配置构建数据库连接池时发生异常!",e);
	            }
        	}
        }
    }

	/**
	 * 对配置文件进行重新加载
	 */
	public void reloadConfig(){
		// Clearing also discards any pools already built. After a standalone call every
		// getDataSource returns null, and bindDataSource will not rebuild them once loaded is
		// true.
		configs.clear();
		//指定DocumentBuilderFactory的实现类
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = null;
		InputStream fis = null;
		try {
			//禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			fis = FileLoader.loadFile(CONFIG_PATH);

			doc = db.parse(fis);
			Element root = doc.getDocumentElement();
			NodeList nodelist = root.getChildNodes();
			//默认连接
			String defaultAttr = nodeNameGetAttributeValue(root,"default-jndi");
			if(defaultAttr.length()>0){
				defaultJndi = defaultAttr;
			}
			// Every element child of the root becomes one config, whatever its tag. Text and
			// comment nodes are skipped.
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					ProxoolConfig config = new ProxoolConfig();
					// A missing jndi attribute yields "" as the map key.
					config.setJndi(nodeNameGetAttributeValue(node,"jndi"));
					if(node.hasChildNodes()){
						NodeList nl = node.getChildNodes();
						for(int k = 0;k<nl.getLength();k++){
							Node n = nl.item(k);
							// Only element children with the four known tags are read; others are
							// ignored, and absent tags leave their fields null. getTextContent is
							// not trimmed, so surrounding whitespace reaches the driver, URL or
							// credentials as written.
							if(n instanceof Element){
								if("driver".equals(n.getNodeName())){
									config.setDriver(n.getTextContent());
								}else if("url".equals(n.getNodeName())){
									config.setUrl(n.getTextContent());
								}else if("user".equals(n.getNodeName())){
									config.setUser(n.getTextContent());
								}else if("password".equals(n.getNodeName())){
									config.setPassword(n.getTextContent());
								}
							}
						}
					}
					//放入集合中
					this.configs.put(config.getJndi(), config);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Entries are added while parsing, so a failure part-way leaves the map partly filled.
			// The PlatformException carries only the message, not the cause.
			throw new PlatformException("解析配置services文件时发生异常："+e.getMessage());
		} finally {
			// The stream is closed on every path, and errors from close are ignored.
			if(fis != null){
				try{
					fis.close();
				}catch(Exception ignore){
				}
			}
		}
		doc = null;
	}
	/**
	 * 从Node中获取指定属性的值
	 * @param n
	 * @param name
	 * @return
	 */
	private String nodeNameGetAttributeValue(Node n,String name){
		String temp = "";
		try{
			// Any NullPointerException is swallowed, so the method returns "". That covers a node
			// with no attribute map and a missing attribute, since getNamedItem then returns null.
			temp = n.getAttributes().getNamedItem(name).getNodeValue();
		}catch(Exception e){
		}
		return temp;
	}
	
	/**
	 * 连接配置初始化类
	 */
	static public final class ProxoolConfig{
		/**
		 * jndi名称
		 */
		private String jndi;
		/**
		 * 连接地址
		 */
		private String url;
		/**
		 * 连接驱动
		 */
		private String driver;
		/**
		 * 密码
		 */
		private String password;
		/**
		 * 用户名
		 */
		private String user;
		
		/**
		 * DataSource
		 */
		private ProxoolDataSource ds;
		
		/**
		 * 获取jndi名称
		 * @return
		 */
		public String getJndi() {
			return jndi;
		}
		/**
		 * 设置JNDI名称
		 * @param jndi
		 */
		public void setJndi(String jndi) {
			this.jndi = jndi;
		}
		
		/**
		 * 获取jdbc连接字符串	
		 * @return
		 */
		public String getUrl() {
			return url;
		}
		/**
		 * 设置jdbc连接字符串	
		 * @param url
		 */
		public void setUrl(String url) {
			this.url = url;
		}
		/**
		 * 获取连接驱动
		 * @return
		 */
		public String getDriver() {
			return driver;
		}
		
		/**
		 * 设置连接驱动
		 * @param driver
		 */
		public void setDriver(String driver) {
			this.driver = driver;
		}
		
		/**
		 * 获取密码
		 * @return
		 */
		public String getPassword() {
			return password;
		}
		
		/**
		 * 设置密码
		 * @param password
		 */
		public void setPassword(String password) {
			this.password = password;
		}
		
		/**
		 * 获取用户
		 * @return
		 */
		public String getUser() {
			return user;
		}
		
		/**
		 * 设置用户
		 * @param user
		 */
		public void setUser(String user) {
			this.user = user;
		}
		/**
		 * 获取ds
		 * @return
		 */
		public ProxoolDataSource getDs() {
			return ds;
		}
		/**
		 * 设置ds
		 * @param ds
		 */
		public void setDs(ProxoolDataSource ds) {
			this.ds = ds;
		}

		@Override
		public String toString() {
			// Writes one "name:value" line for each text field, in the order jndi, driver, url,
			// user, password; the data source is left out.
			StringBuilder buffer = new StringBuilder(1024);
			buffer.append("jndi:").append(jndi).append('\n')
				  .append("driver:").append(driver).append('\n')
				  .append("url:").append(url).append('\n')
				  .append("user:").append(user).append('\n')
				  .append("password:").append(password).append('\n');
			
			return buffer.toString();
		}
	}
}
