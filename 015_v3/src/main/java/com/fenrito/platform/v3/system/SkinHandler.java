/*
 * Lists the skin folders under the skins directory of the web path, stores a user's chosen skin,
 * and counts or copies the image files in a skin folder. Skin display names come from
 * skin-config.xml, read once by loadProperties into a static cache that getSkinInfoList reuses.
 * Methods taking a skin name first check with isInsideFolder that the resolved folder stays inside
 * skins. Failures surface as PlatformException.
 */
package com.fenrito.platform.v3.system;

import com.fenrito.platform.v3.system.bean.UserSystemConfig;
import com.fenrito.platform.v3.system.core.UserSystemConfigHandler;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.TransactionManager;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.io.FileUtils;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.resources.SystemParamConfigCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SkinHandler {

	private static Logger log = Logger.getLogger(SkinHandler.class);

	private static String CHNAGE_SKIN_SQL = "UPDATE T_ADMIN_RMS_YH SET ZDYS = ? WHERE YHID = ?";

	/**
	 * Filled by the first successful loadProperties call and never reset, so later edits to
	 * skin-config.xml are not picked up.
	 */
	private static Properties properties = null;

	/**
	 * Returns one map per subfolder that has a skins.<folder> entry in skin-config.xml. For folder
	 * blue the map is name=blue, skinName=the entry value, and image=skins/blue/effect.png unless
	 * another image name is configured.
	 */
	public static List<Map<String, String>> getSkinInfoList()
			throws PlatformException {
		List<Map<String, String>> skinList = new ArrayList<Map<String, String>>();
		String webPhyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String skinFoldar = "skins";
		String comPath = webPhyPath + File.separator + skinFoldar;
		String imageName = Configuration.getProperty("system.skin.effect.image", "effect.png");
		try {
			// Read before the folder check, so a missing skins folder or config file raises
			// instead of giving an empty list.
			Properties objProperties = loadProperties(new File(comPath
					+ File.separator + "skin-config.xml"));
			File file = new File(comPath);
			if (file.exists()) {
				File[] skinDirectory = file.listFiles();
				for (File skinFlieDirectory : skinDirectory) {
					if (skinFlieDirectory.isDirectory()) {
						String skinName = objProperties.getProperty(skinFoldar + "."
								+ skinFlieDirectory.getName(), null);
						if (skinName != null) {
							Map<String, String> skinInfomap = new HashMap<String, String>();
							skinInfomap.put("name", skinFlieDirectory.getName());
							skinInfomap.put("skinName", skinName);
							skinInfomap
									.put("image", skinFoldar+"/"+skinFlieDirectory.getName() + "/"
											+ imageName);
							skinList.add(skinInfomap);
						}
					}
				}
			}

		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
			throw new PlatformException(e);
		}
		return skinList;
	}

	/**
	 * Checks the given file on every call but reads it only while the cache is empty; after that
	 * the cached values come back even for a different file. The cache is set only after a full
	 * read, so a failed read is retried next time.
	 */
	public static Properties loadProperties(File file) throws PlatformException {
		if (file == null || !file.exists() || !file.isFile()) {
			throw new PlatformException("读取皮肤配置文件出错： " + "文件不存在");
		}
		if (properties == null) {// 加载
			try {
				Properties loaded = new Properties();
				loaded.loadFromXML(new FileInputStream(file));
				properties = loaded;
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("读取皮肤配置文件出错：" + e.getMessage());
			}
		}
		return properties;
	}

	/**
	 * Does nothing when no ActionHelper is bound. The helper's skin is set before the database
	 * update, so it stays changed in memory even if the update rolls back.
	 */
	public static void changeSkin(String skin) {
		ActionHelper actionHelper = ActionHelperAuditor.getInstance()
				.getActionHelper();
		if (actionHelper != null) {
			actionHelper.setSkin(skin);
			TransactionManager transaciton = TransactionManager.getInstance();
			try {
				transaciton.open();
				UserSystemConfigHandler userConfigHandler = new UserSystemConfigHandler();
				UserSystemConfig userSystemConfig = new UserSystemConfigHandler()
						.getUserSystemConfig();
				userSystemConfig.setXtpf(skin);
				userConfigHandler.updateUserSystemConfig(userSystemConfig);
				transaciton.commit();
			} catch (Exception e) {
				e.printStackTrace();
				transaciton.rollBack();
				throw new PlatformException("更新用户皮肤出错！", e);
			} finally {
				transaciton.close();
			}
		}
	}

	public static int getImgFileCount(String skin) {
		String webPhyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String skinFoldar = "skins";
		String path = webPhyPath + File.separator + skinFoldar + File.separator + skin;
		int i = 0;
		try {
			File file = new File(path);
			// A name such as ../conf resolves outside skins and is rejected here; the catch below
			// wraps that exception again.
			if (!isInsideFolder(new File(webPhyPath + File.separator + skinFoldar), file)) {
				throw new PlatformException("皮肤名称无效:" + skin);
			}
			if (file.exists()) {
				List<File> files = FileUtils.listAllFiles(file);
				if (files != null && files.size() > 0) {
					for (File f : files) {
						if (FileUtils.isImgFile(f)) {
							i++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("得到图片文件数据出错:" + e.getMessage(), e);
		}
		return i;
	}

	/**
	 * Copies each image of skins/default to the same relative place under skins/<skin> when no
	 * file is there yet, and returns the number copied; existing files are not overwritten.
	 */
	public static int syncSkin(String skin) {
		String webPhyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String skinFoldar = "skins";
		String defaultPath = webPhyPath + File.separator + skinFoldar
				+ File.separator + "default";
		String path = webPhyPath + File.separator + skinFoldar + File.separator + skin;
		int i = 0;
		try {
			if (!isInsideFolder(new File(webPhyPath + File.separator + skinFoldar), new File(path))) {
				throw new PlatformException("皮肤名称无效:" + skin);
			}
			File file = new File(defaultPath);
			if (file.exists()) {
				List<File> files = FileUtils.listAllFiles(file);
				if (files != null && files.size() > 0) {
					for (File f : files) {
						if (FileUtils.isImgFile(f)) {
							String filePath = f.getAbsolutePath();
							// With web path /web and skin blue, /web/skins/default/img/a.png
							// becomes /web/skins/blue/img/a.png; this needs getAbsolutePath to
							// begin with defaultPath exactly as built above.
							filePath = filePath.replace(defaultPath, path);
							if (!FileUtils.isExists(filePath)) {
								InputStream is = null;
								try {
									FileUtils
											.createNoExists(filePath
													.substring(0, filePath
															.lastIndexOf(File.separator)));
									is = new FileInputStream(f);
									FileUtils.createFile(is, filePath);
									i++;
								} finally {
									CloseUtils.closeInputStream(is);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("同步图片文件出错:" + e.getMessage(), e);
		}
		return i;
	}

	/**
	 * Canonical paths resolve .. and symbolic links. The added separator keeps a sibling like
	 * skins2 from passing, and a target equal to the base, such as skin name ., fails because
	 * /web/skins lacks the trailing separator.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
}
