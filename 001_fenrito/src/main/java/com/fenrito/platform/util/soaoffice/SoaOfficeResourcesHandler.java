/*
 * Resolves and caches the URLs, folders and plugin settings for the SOA Office document
 * integration, and holds the bookmark maps passed between requests. Values come from Configuration
 * with defaults; the web path and server name fall back to the current request from
 * ActionHelperAuditor. The folders chain together: the root folder sits under the physical path
 * from SystemParamConfigCache, and the source folder, the template folder and the lock file sit
 * under the root. The create folder sits directly under the physical path, and each folder is
 * created on disk on its first lookup. Resolved paths are kept in instance fields of the one
 * shared instance, so they are not recomputed while non-empty.
 */
package com.fenrito.platform.util.soaoffice;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SoaOfficeResourcesHandler {
	private  final HashMap<String,String> soaOfficeResourceMap= new HashMap<String,String>();
	/**
	 * Eagerly built single instance returned by getInstance; the private constructor keeps it the
	 * only one.
	 */
	private static SoaOfficeResourcesHandler reourcesHandler = new SoaOfficeResourcesHandler();
	
	
	/**
	 * Per-thread bookmark map: a value set by setBookMarkMap is visible only to the thread that
	 * set it, so it does not carry over to another request thread.
	 */
	private static final ThreadLocal<Map<String,String>> resultMap = new ThreadLocal<Map<String,String>>();
	/**
	 * Shared by all threads and requests. The save handler stores validated bookmark values here
	 * under the request's value_key, reads them back when calling the business service, then
	 * clears the key.
	 */
	private static final Map<String,Map<String,String>> CACHE_MAP = Collections.synchronizedMap(new HashMap<String,Map<String,String>>());

	/**
	 * Lazily filled caches for the resolved paths; each getter recomputes its value only while its
	 * field is empty.
	 */
	protected String webPath ;
	protected String webPyhPath ;
	protected String soaOfficeRoot ;
	protected String soaOfficeSource ;
	protected String soaOfficeTemp ;
	protected String soaOfficeCreate;
	protected String soaOfficeLock;
	
    private SoaOfficeResourcesHandler(){
    	
    }
	
	public void setBookMarkMap(Map<String,String> bookMarkMap){
		resultMap.set(bookMarkMap);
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
	
	public Map<String,String> getBookMarkMap(){
		return resultMap.get();
	}
	
	public static SoaOfficeResourcesHandler getInstance(){
		return reourcesHandler;
	}
	
	/**
	 * Uses soa.office.server when it is configured, else the host name of the current request; if
	 * fetching the request fails, the error is printed and null is returned.
	 */
	public String getSoaOfficeServer(){
		String server = Configuration.getProperty("soa.office.server",null);
		if(server == null){
			try{
				server =  ActionHelperAuditor.getInstance().getRequest().getServerName();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return server;
	}
	
	/**
	 * Returns null when soa.office.server.url is unset. Otherwise it prefixes the web path and a
	 * slash to the value as processed by FileUtils.controlPath, so with web path /app the result
	 * starts with /app/.
	 */
	public String getSoaOfficeServerURL(){
		String serverUrl = Configuration.getProperty("soa.office.server.url",null);
		if(serverUrl != null){
			String webPath = this.getWebPath();
				serverUrl = webPath +"/" + FileUtils.controlPath(serverUrl);
		}
		return serverUrl;
	}
	
	public String getSoaOfficeVersion(){
		return Configuration.getProperty("soa.office.version","7,0,1,0");
	}
	public String getSoaOfficeClassid(){
		return Configuration.getProperty("soa.office.classid","FABFB7B0-B15E-413C-94BC-96D21EC78712");
	}
	public String getSoaOfficePort(){
		return Configuration.getProperty("soa.office.server.post","4357");
	}
	
	public String getSavaDocUrl(){
		String webPath = this.getWebPath();
    	String configSaveUrl = Configuration.getProperty("soa.save.file.url","/pages/soaoffice/newWord/SaveDoc.jsp");
    	return webPath + configSaveUrl;
	}
	
	public String getOpenFileUrl(){
    	String openFileUrl = Configuration.getProperty("soa.open.file.url","/pages/soaoffice/newWord/openFile.jsp");
    	return this.getWebPath() + openFileUrl;
	}
	
	/**
	 * Boolean.valueOf yields true only for the text true in any letter case; any other value gives
	 * false.
	 */
	public boolean isShowRightMenu(){
		String rightFlag = Configuration.getProperty("soa.office.right.menu","false");
		return Boolean.valueOf(rightFlag).booleanValue();
	}

	/**
	 * Resolved once: a configured system.web.visite.path wins, otherwise the request's context
	 * path is used, and the result stays in webPath for every later call.
	 */
	public String getWebPath(){
		if(StringUtils.isEmpty(webPath)){
			webPath = Configuration.getProperty("system.web.visite.path",null);
			if(StringUtils.isEmpty(webPath)){
				webPath = ActionHelperAuditor.getInstance().getRequest().getContextPath();
			}
		}
		return webPath;
	}
	
	public String getWebPyhPath(){
		if(StringUtils.isEmpty(webPyhPath)){
			webPyhPath  = SystemParamConfigCache.getSystemParamer("system.phy.path");
		}
		return webPyhPath;
	}
	
	/**
	 * Joins the physical path and the configured folder, adding File.separator only when the
	 * folder does not already start with a slash or backslash. With physical path /srv/app and the
	 * default soaOffice, the result is /srv/app, a separator, then soaOffice. Missing directories
	 * are created with mkdirs.
	 */
	public String  getSoaOfficeSetupRootFoldar(){
    	if(StringUtils.isEmpty(soaOfficeRoot)){
    		String officeRoot = Configuration.getProperty("soa.office.root.file.folder","soaOffice");
            boolean isStartSp = false;
            if(officeRoot.startsWith("/") || officeRoot.startsWith("\\")){
            	isStartSp = true;
            }
    		officeRoot = this.getWebPyhPath() + ((isStartSp)?officeRoot:File.separator+officeRoot);
    		if(!FileUtils.isExists(officeRoot)){
    			 File file = new File(officeRoot);
    			 file.mkdirs();
    		}
    		soaOfficeRoot = officeRoot;
    	}
    	return soaOfficeRoot;
    }
	
	/**
	 * Same joining rule as the root folder, but based on the root folder, so calling it also
	 * resolves and creates the root; the default subfolder is source.
	 */
	public String getSoaOfficeSetupSourceFoldar(){
    	if(StringUtils.isEmpty(soaOfficeSource)){
    		String officeSource = Configuration.getProperty("soa.office.source.file.folder","source");
            boolean isStartSp = false;
            if(officeSource.startsWith("/") || officeSource.startsWith("\\")){
            	isStartSp = true;
            }
    		officeSource = this.getSoaOfficeSetupRootFoldar() + ((isStartSp)?officeSource:File.separator+officeSource);
    		if(!FileUtils.isExists(officeSource)){
    			 File file = new File(officeSource);
    			 file.mkdirs();
    		}
    		soaOfficeSource = officeSource;
    	}
    	return soaOfficeSource;
    }
	
	/**
	 * Builds the template folder under soaOfficeRoot, resolving the root first when that field is
	 * empty; the default subfolder is template.
	 */
	public String getSoaOfficeSetupTempFoldar(){
    	if(StringUtils.isEmpty(soaOfficeTemp)){
    		String officeTemplate = Configuration.getProperty("soa.office.temp.file.folder","template");
    		if(StringUtils.isEmpty(soaOfficeRoot)){
    			soaOfficeRoot = this.getSoaOfficeSetupRootFoldar();
    		}
            boolean isStartSp = false;
            if(officeTemplate.startsWith("/") || officeTemplate.startsWith("\\")){
            	isStartSp = true;
            }
            officeTemplate = soaOfficeRoot + ((isStartSp)?officeTemplate:File.separator+officeTemplate);
    		if(!FileUtils.isExists(officeTemplate)){
    			 File file = new File(officeTemplate);
    			 file.mkdirs();
    		}
    		soaOfficeTemp = officeTemplate;
    	}
    	return soaOfficeTemp;
    }
	
	/**
	 * Unlike the source and template folders, this one is joined to the physical path, not to the
	 * root folder; the default name is file.
	 */
	public String getSoaOfficeSetupCreateFoldar(){
    	if(StringUtils.isEmpty(soaOfficeCreate)){
    		String officefiles = Configuration.getProperty("soa.office.create.file.folder","file");
    		if(StringUtils.isEmpty(webPyhPath)){
    			webPyhPath = this.getWebPyhPath();
    		}
            boolean isStartSp = false;
            if(officefiles.startsWith("/") || officefiles.startsWith("\\")){
            	isStartSp = true;
            }
            officefiles = webPyhPath +  ((isStartSp)?officefiles:File.separator+officefiles);
    		if(!FileUtils.isExists(officefiles)){
    			 File file = new File(officefiles);
    			 file.mkdirs();
    		}
    		soaOfficeCreate = officefiles;
    	}
    	return soaOfficeCreate;
    }
	
	/**
	 * Only builds the path of soaOffice.lock in the root folder, adding a separator when the root
	 * does not already end with one; no file is created here.
	 */
	public String getSoaOfficeFileLockPath(){
		if(StringUtils.isEmpty(soaOfficeLock)){
			String lockName = "soaOffice.lock";
    		if(StringUtils.isEmpty(soaOfficeRoot)){
    			soaOfficeRoot = this.getSoaOfficeSetupRootFoldar();
    		}
    		boolean isStartSp = false;
            if(soaOfficeRoot.endsWith("/") || soaOfficeRoot.endsWith("\\")){
            	isStartSp = true;
            }
            soaOfficeLock = soaOfficeRoot +  ((isStartSp)?"":File.separator)+lockName;
		}
		return soaOfficeLock;
	}
	
	/**
	 * The configured URL is appended to the web path without a separator, so it has to start with
	 * a slash, as the default does.
	 */
	public String getDownloadOfficePluginURL(){
		String url = Configuration.getProperty("soa.office.plugin.url","/pages/platform/soaoffice/soaOfficeDownload.jsp");
		if(StringUtils.isEmpty(webPath)){
			webPath = this.getWebPath();
		}
		return webPath + url;
	}
	
	/**
	 * Same construction as the Office plugin URL, using zs.pdf.plugin.url.
	 */
	public String getDownloadZSPDFPluginURL(){
		String url = Configuration.getProperty("zs.pdf.plugin.url","/pages/platform/soaoffice/zsPDFDownload.jsp");
		if(StringUtils.isEmpty(webPath)){
			webPath = this.getWebPath();
		}
		return webPath + url;
	}
	
	public String getZsPdfVersion(){
		return Configuration.getProperty("zs.pdf.version","2,0,0,0");
	}
	
	public String getZsPdfClassid(){
		return Configuration.getProperty("zs.pdf.classid","DD2F5BB5-1E28-468a-860B-3F21F05E307C");
	}
}
