/*
 * Lists the skins found under the web root's skins folder, saves a user's chosen skin, and counts
 * or fills in a skin's image files. Skin folders resolve as system.phy.path plus "skins" plus the
 * skin name. getSkinInfoList reports only folders named in skins/skin-config.xml, which
 * loadProperties reads once and keeps in a static field. changeSkin puts the skin on the current
 * helper and saves it into the user's system config inside a transaction. getImgFileCount and
 * syncSkin check the skin path with isInsideFolder before touching files, and syncSkin copies
 * missing images from skins/default.
 */
package com.fenrito.platform.system;

import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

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
	private static String CHNAGE_SKIN_SQL="UPDATE T_ADMIN_RMS_YH SET ZDYS = ? WHERE YHID = ?";
	
	
	/** 加载皮肤配置文件*/
	private static Properties properties = null;
	
	/**
	 * 得到系统中默认皮肤配置
	 * @return	返回配置Map的集合
	 * @throws PlatformException 
	 */
	public static List<Map<String,String>> getSkinInfoList() throws PlatformException{
		List<Map<String,String>> skinList = new ArrayList<Map<String,String>>();
		String webPhyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String skinFoldar = "skins";
		String comPath = webPhyPath+File.separator+skinFoldar;
		String imageName = Configuration.getProperty("system.skin.effect.image", "effect.png");
		try{
			//1.读取皮肤的配置文件
			Properties properties = SkinHandler.loadProperties(new File(comPath+File.separator+"skin-config.xml"));
			//2.读取皮肤目录
			File file = new File(comPath);
			if(file.exists()){
				File[] skinDirectory = file.listFiles();
				for(File skinFlieDirectory : skinDirectory){
					if(skinFlieDirectory.isDirectory()){
						// Only folders named in the config as skins.<folder> are listed; e.g.
						// folder blue with the entry skins.blue=Blue gives name blue, skinName
						// Blue and image skins/blue/effect.png when the image setting is unset.
						// Folders without an entry are skipped.
						String skinName = properties.getProperty(skinFoldar+"."+skinFlieDirectory.getName(),null);
						if(skinName!=null){
							Map<String,String> skinInfomap = new HashMap<String,String>();
							skinInfomap.put("name", skinFlieDirectory.getName());
							skinInfomap.put("skinName", skinName);
							skinInfomap.put("image", skinFoldar+"/"+skinFlieDirectory.getName()+"/"+imageName);
							skinList.add(skinInfomap);
						}
					}
				}
			}
		}catch(Exception e){
			log.error(e);
			e.printStackTrace();
			throw new PlatformException(e);
		}
		return skinList;
	}
	
	/**
	 * 加载皮肤配置文件
	 * @param file
	 * @return
	 * @throws PlatformException
	 */
	public static Properties loadProperties(File file) throws PlatformException{
		if(file!=null && file.exists() && file.isFile()){
			// The first successful load is kept in the static field and returned by later calls
			// whatever file they pass, as long as that file exists. Loading into a local first
			// means a failed read caches nothing, so the next call tries again.
			if(properties==null){
				try{
					Properties loaded = new Properties();
					loaded.loadFromXML(new FileInputStream(file));
					properties = loaded;
				}catch(Exception e){
					e.printStackTrace();
					throw new PlatformException("读取皮肤配置文件出错："+e.getMessage());
				}
			}
			return properties;
		}else{
			throw new PlatformException("读取皮肤配置文件出错： 文件不存在");
		}
	}
	
	/**
	 * 改变皮肤
	 * @param skin
	 */
	public static void changeSkin(String skin){
		ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
		// With no helper for the current request nothing is changed or saved.
		if(actionHelper!=null){
			actionHelper.setSkin(skin);
			TransactionManager transaciton = TransactionManager.getInstance();
			try {
				// The config change is committed only after updateUserSystemConfig returns, which
				// inserts or updates depending on whether the config already has a number.
				transaciton.open();
				UserSystemConfigHandler userConfigHandler = new UserSystemConfigHandler();
				UserSystemConfig userSystemConfig = new UserSystemConfigHandler().getUserSystemConfig();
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
	public static int getImgFileCount(String skin){
		String webPhyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String skinFoldar = "skins";
		String path = webPhyPath+File.separator+skinFoldar+File.separator+skin;
		int i = 0;
		try{
			File file = new File(path);
			// The skins folder itself is accepted here, so an empty skin name counts images across
			// every skin; a name such as ../conf resolves outside skins and yields 0 without
			// listing anything.
			if(isInsideFolder(webPhyPath+File.separator+skinFoldar, path, true) && file.exists()){
				List<File> files = FileUtils.listAllFiles(file);
				if(files!=null && files.size()>0){
					for(File f : files){
						if(FileUtils.isImgFile(f)){
							i++;
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("得到图片文件数据出错:"+e.getMessage(),e);
		}
		return i;
	}
	public static int syncSkin(String skin){
		String webPhyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String skinFoldar = "skins";
		String defaultPath = webPhyPath+File.separator+skinFoldar+File.separator+"default";
		String path = webPhyPath+File.separator+skinFoldar+File.separator+skin;
		int i = 0;
		try{
			// Unlike getImgFileCount, the skins folder itself is rejected, so an empty name or "."
			// fails instead of copying into skins.
			if(!isInsideFolder(webPhyPath+File.separator+skinFoldar, path, false)){
				throw new PlatformException("皮肤名称无效:"+skin);
			}
			// Both paths are made canonical so the start of each listed file's path matches
			// defaultPath exactly for the replace below.
			defaultPath = new File(defaultPath).getCanonicalPath();
			path = new File(path).getCanonicalPath();
			File file = new File(defaultPath);
			if(file.exists()){
				List<File> files = FileUtils.listAllFiles(file);
				if(files!=null && files.size()>0){
					for(File f : files){
						if(FileUtils.isImgFile(f)){
							String filePath = f.getAbsolutePath();
							// E.g. skins/default/img/a.png maps to skins/blue/img/a.png for skin
							// blue; files that already exist are never overwritten, and the return
							// value counts only files copied.
							filePath = filePath.replace(defaultPath, path);
							if(!FileUtils.isExists(filePath)){
								InputStream is = null;
								try{
									FileUtils.createNoExists(filePath.substring(0, filePath.lastIndexOf(File.separator)));
									is = new FileInputStream(f);
									FileUtils.createFile(is, filePath);
									i++;
								}finally{
									CloseUtils.closeInputStream(is);
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("同步图片文件出错:"+e.getMessage(),e);
		}
		return i;
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first, and appends a
	 * separator to the base so a sibling such as skins2 does not pass as inside skins.
	 */
	private static boolean isInsideFolder(String folderPath, String path, boolean allowFolderItself) throws IOException{
		String base = new File(folderPath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if(allowFolderItself && target.equals(base)){
			return true;
		}
		return target.startsWith(base.endsWith(File.separator) ? base : base+File.separator);
	}
}
