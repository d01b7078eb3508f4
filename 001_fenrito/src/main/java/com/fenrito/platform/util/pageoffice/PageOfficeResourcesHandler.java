/*
 * Resolves the URLs and disk folders used by PageOffice pages, and holds a shared key-to-map
 * store. getInstance hands out a single eagerly created instance. Each getter fills its field
 * lazily on the first call, mostly from Configuration defaults, and reuses it afterwards. The
 * folder getters chain: the source and template folders sit under the root folder, which, like the
 * create folder, sits under the system.phy.path physical path, and missing directories are created
 * with mkdirs. CACHE_MAP lets one request store values under a key that a later save request reads
 * and clears.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.zhuozhengsoft.pageoffice.OfficeVendorType;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * pageoffice 路径处理
 */
public class PageOfficeResourcesHandler {

	private static PageOfficeResourcesHandler resourcesHandler = new PageOfficeResourcesHandler();
	
	/**
	 * Synchronized so that put, get and remove from concurrent requests each act atomically. Being
	 * static, the map is shared by every user of the handler.
	 */
	private static final Map<String,Map<String,String>> CACHE_MAP = Collections.synchronizedMap(new HashMap<String,Map<String,String>>());
	
	/**
	 * These lazily cached paths live on the single shared instance, so the first value resolved is
	 * kept for all later requests.
	 */
	protected String webPath;
	protected String webPyhPath;
	/** 根目录*/
	protected String pageOfficeRoot;
	/** 源文件目录*/
	protected String pageOfficeSource;
	/** 模板目录*/
	protected String pageOfficeTemp;
	/** 预览文件目录*/
	protected String pageOfficeCreate;
	
	/**
	 * 获取处理对象
	 * @return
	 */
	public static PageOfficeResourcesHandler getInstance(){
		return resourcesHandler;
	}
	
	public void put(String key,Map<String,String> value){
		CACHE_MAP.put(key, value);
	}
	
	public Map<String,String> getValues(String key){
		return CACHE_MAP.get(key);
	}
	
	public void clear(String key){
		CACHE_MAP.remove(key);
	}
	
	/**
	 * 获取PageOffice服务页面地址
	 * @return
	 */
	public String getPageOfficeServerPage(){
		/** page.office.server.page 取配置属性*/
		String serverPage = Configuration.getProperty("page.office.server.page","poserver.do");
		// With the default and a context path of "/app", the result is "/app/" followed by the
		// controlPath form of "poserver.do". An empty configured value is returned unchanged.
		if(StringUtils.isNotEmpty(serverPage)){
			serverPage = this.getWebPath()+"/"+FileUtils.controlPath(serverPage);
		}
		return serverPage ;
	}
	
	/**
	 * 应用上下文路径
	 * @return
	 */
	public String getWebPath(){
		// Read on the first call from the request that ActionHelperAuditor supplies, then cached.
		if(StringUtils.isEmpty(webPath)){
			webPath = ActionHelperAuditor.getInstance().getRequest().getContextPath();
		}
		return webPath;
	}
	
	public String getWebPyhPath() {
		if(StringUtils.isEmpty(webPyhPath)){
			webPyhPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		}
		return webPyhPath;
	}
	
	/**
	 * 获取保存文档反馈Url
	 * @return
	 */
	public String getSaveDocUrl(){
		String webPath = this.getWebPath();
		// The configured value is appended with no separator added, so it needs its own leading
		// slash, as the default has.
		String configSaveUrl = Configuration.getProperty("po.file.save.url","/pages/platform/pageoffice/saveDoc.jsp");
		return webPath+configSaveUrl;
	}
	
	/**
	 * 获取pageoffice 根目录
	 * @return String
	 */
	public String getPageOfficeSetupRootFoldar(){
		if(StringUtils.isEmpty(pageOfficeRoot)){
			String officeRoot = Configuration.getProperty("po.root.file.folder","pageoffice");
			boolean isStartSp = false;
			// A leading slash or backslash means the configured name already carries a separator;
			// otherwise one is added. E.g. physical path /srv/web and the default "pageoffice"
			// give /srv/web/pageoffice.
			if(officeRoot.startsWith("/") || officeRoot.startsWith("\\")){
				isStartSp = true;
			}
			officeRoot = this.getWebPyhPath()+(isStartSp?officeRoot:File.separator + officeRoot);
			if(!FileUtils.isExists(officeRoot)){  //判断目录是否存在
				File file=new File(officeRoot);
				file.mkdirs();
			}
			pageOfficeRoot = officeRoot;
		}
		return pageOfficeRoot;
	}
	
	/**
	 * 获取pageoffice 源文件目录
	 * @return String
	 */
	public String getPageOfficeSetupSourceFoldar(){
		if(StringUtils.isEmpty(pageOfficeSource)){
			String officeSource = Configuration.getProperty("po.source.file.folder","source");
			boolean isStartSp = false;
			if(officeSource.startsWith("/") || officeSource.startsWith("\\")){
				isStartSp = true;
			}
			// Built on the root folder, so this call also resolves and creates the root.
			officeSource = this.getPageOfficeSetupRootFoldar()+(isStartSp?officeSource:File.separator + officeSource);
			if(!FileUtils.isExists(officeSource)){  //判断目录是否存在
				File file=new File(officeSource);
				file.mkdirs();    
			}
			pageOfficeSource = officeSource;
		}
		return pageOfficeSource;
	}
	
	/**
	 * 获取pageoffice 模板目录
	 * @return String
	 */
	public String getPageOfficeSetupTempFoldar(){
		if(StringUtils.isEmpty(pageOfficeTemp)){
			String officeTemplate = Configuration.getProperty("po.temp.file.folder","template");
			// Resolves the root first so the template folder is always placed under it.
			if(StringUtils.isEmpty(pageOfficeRoot)){
				pageOfficeRoot = this.getPageOfficeSetupRootFoldar();
			}
			boolean isStartSp = false;
			if(officeTemplate.startsWith("/") || officeTemplate.startsWith("\\")){
				isStartSp = true;
			}
			officeTemplate = pageOfficeRoot+(isStartSp?officeTemplate:File.separator + officeTemplate);
			if(!FileUtils.isExists(officeTemplate)){  //判断目录是否存在
				File file=new File(officeTemplate);
				file.mkdirs();    
			}
			pageOfficeTemp = officeTemplate;
		}
		return pageOfficeTemp;
	}
	
	/**
	 * 获取pageoffice 预览文件目录
	 * @return String
	 */
	public String getPageOfficeSetupCreateFoldar(){
		if(StringUtils.isEmpty(pageOfficeCreate)){
			String officefiles = Configuration.getProperty("po.create.file.folder","file");
			// This folder sits directly under the physical path, not under the PageOffice root.
			if(StringUtils.isEmpty(webPyhPath)){
				webPyhPath = this.getWebPyhPath();
			}
			boolean isStartSp = false;
			if(officefiles.startsWith("/") || officefiles.startsWith("\\")){
				isStartSp = true;
			}
			officefiles = webPyhPath+(isStartSp?officefiles:File.separator + officefiles);
			if(!FileUtils.isExists(officefiles)){  //判断目录是否存在
				File file=new File(officefiles);
				file.mkdirs();    
			}
			pageOfficeCreate = officefiles;
		}
		return pageOfficeCreate;
	}
	
	/**
	 * Only the exact strings MS and WPS select a vendor. AUTO, any other value or a different case
	 * falls back to automatic selection.
	 */
	public OfficeVendorType getOfficeVendorType(){
		/** 默认office 为自动识别 MS wps AUTO */
		OfficeVendorType vendorType = OfficeVendorType.AutoSelect;
		String defaultVendorTypeSet = Configuration.getProperty("office.type","AUTO");
		if("MS".equals(defaultVendorTypeSet)){
			vendorType = OfficeVendorType.MSOffice;
		}else if("WPS".equals(defaultVendorTypeSet)){
			vendorType = OfficeVendorType.WPSOffice;
		}
		return vendorType;
	}

	/**
	 * 获取 PageOffice Tag ID
	 * @return String
	 */
	public String getPageOfficeTagId() {
		return Configuration.getProperty("page.office.tag.id","pageOfficeCtrl");
	}
}
