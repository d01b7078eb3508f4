/*
 * Loads named JDBC pool settings from an XML file found through FileLoader, turns each entry into
 * a Proxool pooled DataSource, and binds those DataSources into a JNDI tree under comp/env. The
 * single instance holds the configs map keyed by jndi name. reloadConfig fills that map,
 * buildDataSource adds tested pools to it, and bind publishes them; bindDataSource runs these
 * three in that order, once per class load. Callers then ask for a DataSource or Connection by
 * jndi name, or by the default name taken from the file's root element.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileLoader;

import org.apache.log4j.Logger;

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

public class ProxoolHelper {
	private static final Logger log = Logger.getLogger(ProxoolHelper.class);
	/**
	 * Set after the first bindDataSource call that gets past reloadConfig; later calls then skip
	 * the load, build and bind steps even if some pools failed to build.
	 */
	private static boolean loaded = false;
	private static ProxoolHelper INSTANCE = null;
	public static final String CONFIG_PATH = "fenrito-proxool-config.xml";
	/**
	 * Keyed by each entry's jndi attribute; an entry whose pool failed its test connection stays
	 * here with a null DataSource.
	 */
	private Map<String, ProxoolConfig> configs = new HashMap<String, ProxoolConfig>();
	/**
	 * Replaced by the root element's default-jndi attribute when the file has a non-empty one.
	 */
	private String defaultJndi = "jdbc/default";

	private ProxoolHelper() {
	}

	public String getDefaultJndi() {
		return defaultJndi;
	}

	public DataSource getDataSource() {
		return getDataSource(defaultJndi);
	}

	/**
	 * Returns null both for a name absent from the file and for an entry whose pool could not be
	 * built, so callers must check the result.
	 */
	public DataSource getDataSource(String jndi) {
		if (this.configs.containsKey(jndi)) {
			return this.configs.get(jndi).getDs();
		}
		return null;
	}

	public Connection getConnection() {
		return getConnection(defaultJndi);
	}

	/**
	 * A failure while borrowing from the pool is logged, not thrown; the caller gets null, as it
	 * does for an unknown name.
	 */
	public Connection getConnection(String jndi) {
		DataSource ds = getDataSource(jndi);
		if (ds != null)
			try {
				return ds.getConnection();
			} catch (Exception e) {
				log.error("无法获取到jndi名称为[" + jndi + "]的数据源", e);
			}
		return null;
	}

	/**
	 * Lazily creates the one instance, synchronized so concurrent first calls cannot create two;
	 * it loads nothing, so bindDataSource must run before any lookup returns non-null.
	 */
	public static final synchronized ProxoolHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ProxoolHelper();
		}
		return INSTANCE;
	}

	/**
	 * If reloadConfig throws its PlatformException, loaded stays false and the next call tries the
	 * whole load again.
	 */
	public synchronized void bindDataSource() {
		if (!loaded) {
			reloadConfig();

			buildDataSource();
			bind();
		}
		loaded = true;
	}

	private void bind() {
		// With no entries nothing is bound and the JNDI system properties are left untouched.
		if (configs.size() < 1) {
			return;
		}
		// These JVM-wide system properties make new InitialContext use Tomcat's naming
		// implementation.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, javaURLContextFactory.class.getName());
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming:org.apache.catalina.util.naming");
		try {
			Context context = new InitialContext();
			// Creates comp and then env beneath the initial context; if either already exists,
			// createSubcontext throws and the outer catch logs it, so no entry is bound.
			Context currentContext = context.createSubcontext("comp").createSubcontext("env");

			for (String jndi : configs.keySet()) {
				ProxoolConfig config = configs.get(jndi);
				if (config.getDs() != null) {
					try {
						// Intermediate contexts must exist before bind, for example jdbc/xmsp
						// needs a jdbc context under env; a failure here skips only this entry.
						createSubcontexts(currentContext, jndi);

						currentContext.bind(jndi, config.getDs());
					} catch (Exception e) {
						log.error("绑定DataSource[" + jndi + "]到JNDI时发生异常", e);
					}
				}
			}
		} catch (Exception e) {
			log.error("初始化jndi上下文时发生异常，无法绑定DataSource", e);
		}
	}

	/**
	 * Walks the slash-separated name and creates a context for every segment except the last,
	 * which is left for the caller to bind; for jdbc/xmsp only jdbc is created.
	 */
	private void createSubcontexts(Context ctx, String name) throws NamingException {
		Context currentContext = ctx;
		StringTokenizer tokenizer = new StringTokenizer(name, "/");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if ((!token.equals("")) && (tokenizer.hasMoreTokens()))
				try {
					currentContext = currentContext.createSubcontext(token);
				} catch (NamingException e) {
					// A segment that already exists, such as jdbc made for an earlier entry,
					// raises NamingException, so the existing context is looked up and descent
					// continues from it.
					currentContext = (Context) currentContext.lookup(token);
				}
		}
	}

	private void buildDataSource() {
		if (this.configs.size() > 0)
			for (String jndi : this.configs.keySet()) {
				ProxoolConfig config = this.configs.get(jndi);
				// Each entry gets its own Proxool pool, with the jndi name as the pool alias.
				ProxoolDataSource dataSource = new ProxoolDataSource();
				dataSource.setAlias(jndi);
				dataSource.setDriver(config.getDriver());
				dataSource.setDriverUrl(config.getUrl());
				dataSource.setUser(config.getUser());
				dataSource.setPassword(config.getPassword());
				try {
					// Opening and closing one connection tests the settings; the DataSource is
					// kept only if this succeeds, otherwise the error is logged and the entry
					// keeps a null ds.
					dataSource.getConnection().close();
					config.setDs(dataSource);
				} catch (Exception e) {
					log.error("根据szboanda-proxool-config.xml配置构建数据库连接池时发生异常!", e);
				}
			}
	}

	/**
	 * Clears and refills configs but builds no pools, so called on its own it leaves every entry
	 * with a null DataSource, and bindDataSource will not build them once loaded is set.
	 */
	public void reloadConfig() {
		this.configs.clear();
		// A JVM-wide property that makes DocumentBuilderFactory.newInstance return the JDK's
		// bundled Xerces implementation.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc;
		try {
			// external entities and DTDs are not resolved while reading the configuration
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream fis = FileLoader.loadFile(CONFIG_PATH);

			try {
				doc = db.parse(fis);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
			Element root = doc.getDocumentElement();
			NodeList nodelist = root.getChildNodes();
			// A missing default-jndi attribute keeps "jdbc/default".
			String defaultAttr = nodeNameGetAttributeValue(root, "default-jndi");
			if (defaultAttr.length() > 0) {
				this.defaultJndi = defaultAttr;
			}
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				// Type 1 is Node.ELEMENT_NODE, so whitespace text and comments between entries are
				// skipped; every element directly under the root is read as one entry, whatever
				// its tag name.
				if (node.getNodeType() == 1) {
					ProxoolConfig config = new ProxoolConfig();
					config.setJndi(nodeNameGetAttributeValue(node, "jndi"));
					if (node.hasChildNodes()) {
						NodeList nl = node.getChildNodes();
						for (int k = 0; k < nl.getLength(); k++) {
							Node n = nl.item(k);
							// Only driver, url, user and password children are read, by their full
							// text; other elements are ignored and a missing one leaves its field
							// null.
							if ((n instanceof Element)) {
								if ("driver".equals(n.getNodeName())) {
									config.setDriver(n.getTextContent());
								} else if ("url".equals(n.getNodeName())) {
									config.setUrl(n.getTextContent());
								} else if ("user".equals(n.getNodeName())) {
									config.setUser(n.getTextContent());
								} else if ("password".equals(n.getNodeName())) {
									config.setPassword(n.getTextContent());
								}
							}
						}
					}
					// A later entry with the same jndi replaces an earlier one, and an entry
					// without a jndi attribute is stored under the empty string.
					this.configs.put(config.getJndi(), config);
				}
			}
		} catch (Exception e) {
			// Any parse or I/O failure is printed and rethrown as PlatformException; entries added
			// before the failure stay in configs.
			e.printStackTrace();
			throw new PlatformException("解析配置services文件时发生异常：" + e.getMessage());
		}
		doc = null;
	}

	/**
	 * Yields the empty string when the node has no attributes or lacks the named one, because the
	 * resulting NullPointerException is swallowed.
	 */
	private String nodeNameGetAttributeValue(Node n, String name) {
		String temp = "";
		try {
			temp = n.getAttributes().getNamedItem(name).getNodeValue();
		} catch (Exception e) {
		}
		return temp;
	}

	/**
	 * Holds one entry's settings as read from the file and, once its test connection succeeds, the
	 * pool built from them.
	 */
	public static final class ProxoolConfig {
		private String jndi;
		private String url;
		private String driver;
		private String password;
		private String user;
		private ProxoolDataSource ds;

		public String getJndi() {
			return jndi;
		}

		public void setJndi(String jndi) {
			this.jndi = jndi;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getDriver() {
			return driver;
		}

		public void setDriver(String driver) {
			this.driver = driver;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public ProxoolDataSource getDs() {
			return ds;
		}

		public void setDs(ProxoolDataSource ds) {
			this.ds = ds;
		}

		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder(1024);
			buffer.append("jndi:").append(jndi).append('\n').append("driver:").append(driver).append('\n')
					.append("url:").append(url).append('\n').append("user:").append(user).append('\n')
					.append("password:").append(password).append('\n');
			return buffer.toString();
		}

	}

	/**
	 * Manual run that loads and binds, then fetches a connection for jdbc/xmsp from the helper and
	 * prints connections obtained through JdbcDAO; it expects that name in the configuration file.
	 */
	public static void main(String[] args) {
		ProxoolHelper helper = ProxoolHelper.getInstance();
		helper.bindDataSource();
		Connection c = helper.getConnection("jdbc/xmsp");
		System.out.println(c.toString());

		JdbcDAO dao = new JdbcDAO();
		System.out.println(dao.getConnection());
		System.out.println(dao.getConnection("jdbc/xmsp"));
	}

}
