/*
 * Finds or creates DBCompareConfig.xml under WEB-INF/config of the web root, saves and loads a
 * DbCompareConfig there with java.beans XML encoding, and fills a config from request parameters.
 * The web root comes either from the request's servlet context or from the system.phy.path system
 * parameter, and the read and write overloads without a file use the latter. Failures are logged
 * at info level and returned as null or false instead of being thrown.
 */
package com.fenrito.platform.tools.dbcompare.utils;

import com.fenrito.platform.tools.dbcompare.bean.DbCompareConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class DbCompareConfigService {

	private static Logger log = Logger.getLogger(DbCompareConfigService.class);

	/**
	 * Static helpers only, so it is never instantiated.
	 */
	private DbCompareConfigService() {
	}

	/**
	 * 创建配置文件DBCompareConfig.xml
	 * 
	 * @param request
	 * @return 配置文件，失败时返回null
	 */
	public static File initConfigFile(HttpServletRequest request) {
		String realPath = request.getSession().getServletContext().getRealPath("/");
		return initConfigFile(realPath);
	}

	public static File initConfigFile() {
		// The no-argument read and write overloads use this path, so they need no request.
		String realPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		return initConfigFile(realPath);
	}

	/**
	 * 创建配置文件DBCompareConfig.xml
	 * 
	 * @param realPath
	 * @return 配置文件，失败时返回null
	 */
	private static File initConfigFile(String realPath) {
		try {
			File configDir =
					new File(realPath + "/WEB-INF/config");
			// The result of mkdirs is ignored, so a directory that cannot be made shows up only
			// when createNewFile throws.
			if (!configDir.exists()) {
				configDir.mkdirs();
			}

			File configFile = new File(configDir.getAbsolutePath() + "/DBCompareConfig.xml");
			// An existing file is reused as it is, while a newly created file stays empty until
			// writeConfig runs.
			if (!configFile.exists()) {
				configFile.createNewFile();
			}
			return configFile;
		} catch (Exception e) {
			log.info(e.getMessage());
			// With null here, the overloads that take a file fail when the stream opens and return
			// false or null.
			return null;
		}
	}

	public static boolean writeConfig(DbCompareConfig dtConfig) {
		return writeConfig(dtConfig, initConfigFile());
	}

	public static boolean writeConfig(DbCompareConfig dtConfig, File configFile) {
		boolean done = false;
		XMLEncoder encoder = null;
		try {
			// The whole file is replaced by the encoded bean, and done becomes true only after
			// flush succeeds.
			encoder = new XMLEncoder(new FileOutputStream(configFile));
			encoder.writeObject(dtConfig);
			encoder.flush();
			done = true;
		} catch (Exception e) {
			log.info(e.getMessage());
		} finally {
			if (null != encoder) {
				// Closing the encoder also closes the file stream under it.
				encoder.close();
			}
		}

		return done;
	}

	public static DbCompareConfig readConfig() {
		return readConfig(initConfigFile());
	}

	public static DbCompareConfig readConfig(File configFile) {
		DbCompareConfig dtConfig = null;
		XMLDecoder decoder = null;
		try {
			decoder = new XMLDecoder(new FileInputStream(configFile));
			// If the stored object is not a DbCompareConfig, the cast throws and null is returned.
			dtConfig = (DbCompareConfig) decoder.readObject();
		} catch (Exception e) {
			log.info(e.getMessage());
		} finally {
			if (null != decoder) {
				decoder.close();
			}
		}
		return dtConfig;
	}
	/**
	 * 在页面的参数保存操作，对前台传来的数据处理
	 * @param dtConfig
	 * @param request
	 */
	public static void setDtConfig(DbCompareConfig dtConfig, HttpServletRequest request) {
		// 源数据库
		dtConfig.setSourceDBType(request.getParameter("source_dbtype"));
		// Each value is stored as the raw request string with no checks, so a missing parameter
		// sets that field to null.
		dtConfig.setSourceIP(request.getParameter("source_ip"));
		dtConfig.setSourcePort(request.getParameter("source_port"));
		dtConfig.setSourceDBName(request.getParameter("source_dbname"));
		dtConfig.setSourceUsername(request.getParameter("source_username"));
		dtConfig.setSourcePassword(request.getParameter("source_password"));
		// 目标数据库
		dtConfig.setDestinationDBType(request.getParameter("source_dbtype"));// 目标数据库类型与源数据库一致
		dtConfig.setDestinationIP(request.getParameter("destination_ip"));
		dtConfig.setDestinationPort(request.getParameter("destination_port"));
		dtConfig.setDestinationDBName(request.getParameter("destination_dbname"));
		dtConfig.setDestinationUsername(request.getParameter("destination_username"));
		dtConfig.setDestinationPassword(request.getParameter("destination_password"));
	}
}
