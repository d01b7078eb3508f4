/*
 * Writes link or script tags for static files into the page. doEndTag either emits a stylesheet
 * link for an explicit href, or builds a context-relative path from folder, skin and path, checks
 * through the servlet context that something exists there, and emits a tag through
 * includeFile(URL). The skin attribute is kept only when both foldar and path are set; otherwise
 * the current user's configured skin or a configured default is used, and a SKIN_PATH request
 * attribute is recorded. A version taken from the JS_CSS_VERSION code set, plus a suffix fixed for
 * each class load, is appended as a query parameter. release clears the attributes after each use.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.resources.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * 通过自定义Tag的方式加载css/js/jsp在指定目录下的文件
 */
public class PowerCssIncludeTag extends TagSupport {
	private static final long serialVersionUID = 3563741647882445173L;
	/** 日志 */
	private Logger log = Logger.getLogger(PowerCssIncludeTag.class);
	/** 样式文件夹的名称 */
	public final static String STYLE_FOLDAR = "style";
	/** 脚本文件夹的名称 */
	public final static String SCRIPT_FOLDAR = "script";
	/** 皮肤文件夹的名称 */
	public final static String SKINS_FOLDAR = "skins";
	/** 默认皮肤文件夹名称 */
	public final static String DEFAULT_SKINS = "default";
	/** 引入css的标签 */
	private static final String CSS_INCLUDE = "	<link href=\"%1$s\" rel=\"stylesheet\" type=\"text/css\">";
	/** 引入js的标签 */
	private static final String JS_INCLUDE = "	<script type=\"text/javascript\" src=\"%1$s\"></script>";
	/** 直接引入的css地址 */
	private String href = null;
	/** 要引入的文件路径，包括文件夹和文件名 */
	private String path = null;
	/** 要引入文件的具体皮肤名称*/
	private String skin = null;
	
	/** 样式引入的目录，默认为skins*/
	private String foldar = null;
	/** 当前工程的物理路径 */
	private String webPhyPath = null;
	/** 当前工程的根路径 */
	private String webPath = null;
	/** 是否引入子文件夹，默认为true*/
	private boolean isFolder = Boolean.valueOf(Configuration.getProperty("system.skin.isfolder", "true"));
	@Override
	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		ServletContext servletContext = request.getSession().getServletContext();
		// 当前工程的物理路径
		webPhyPath = request.getSession().getServletContext().getRealPath("");
		// 当前Web的跟路径
		webPath = request.getContextPath();
		// Order matters here: webPath must be set before getCurrentSkinFolder runs, because that
		// method builds SKIN_PATH from it. For example, path="a.css" with no foldar still gets the
		// user's skin, even if a skin attribute was given.
		skin =(!StringUtils.isEmpty(foldar) && !StringUtils.isEmpty(path)) ?skin :
			 getCurrentSkinFolder();
		// foldar is defaulted only after the skin test above, so an unset foldar still counts as
		// unset there.
		foldar = StringUtils.isEmpty(foldar) ? SKINS_FOLDAR : foldar;
		
	
		try {
			// href takes precedence over path, and when both are empty nothing is written.
			if (StringUtils.isEmpty(href)) {
				// 获取 /目录/皮肤/路径 对应的资源
				if (!StringUtils.isEmpty(this.path)) {
					// For foldar "skins", skin "blue" and path "css/main.css" this gives
					// "/skins/blue/css/main.css"; an empty skin drops its segment.
					String url = new StringBuffer()
							.append("/" + foldar)
					        .append(!StringUtils.isEmpty(this.skin) ? "/" + this.skin : "")
							.append("/" + this.path).toString();
					// getResource takes a path that starts with "/" relative to the context root
					// and returns null when nothing is there, and that case is only logged.
					URL resource = servletContext.getResource(url);
					if (resource != null) {
						includeFile(resource);
					} else {
						log.error("不存在：" + url);
					}
				} 
			} else {
				//获取版本
				String version = this.getCssVersion();
				// When a version exists, an href that already has a query string gets &version=
				// and any other href gets ?version=; without a version code the href is written
				// unchanged.
				String filePath = href;
				if(!StringUtils.isEmpty(version)){
					if(filePath.contains("?")){
						filePath = filePath + "&version=" + version;
					}else{
						filePath = filePath + "?version=" + version;
					}
				}
				
				// 直接获取link中的css资源
				super.pageContext.getOut().println(String.format(CSS_INCLUDE, filePath));
			}
			// Clearing the attributes here stops a reused handler instance from carrying skin,
			// path or foldar into the next tag. This call is skipped when an IOException is thrown
			// before it.
			this.release();
		} catch (IOException e) {
			log.debug("导入出错:" + e.getMessage());
			e.printStackTrace();
		}

		return super.doEndTag();
	}

	/**
	 * 获取皮肤
	 * @return 皮肤
	 */
	public String getSkin() {
		return skin;
	}

	/**
	 * 设置皮肤
	 * @param skin 皮肤
	 */
	public void setSkin(String skin) {
		this.skin = skin;
	}

	/**
	 * 获取href
	 * @return href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * 设置href
	 * @param href href
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * 获取路径
	 * @return 路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置路径
	 * @param path 路径
	 */
	public void setPath(String path) {
		this.path = path;
	}


	/**
	 * 是否引入子文件夹
	 * @return 是否引入子文件夹
	 */
	public boolean isFolder() {
		return isFolder;
	}

	/**
	 * 设置是否引入子文件夹
	 * @param isFolder 是否引入子文件夹
	 */
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}


	/**
	 * @return foldar
	 */
	public String getFoldar() {
		return foldar;
	}

	/**
	 * @param foldar foldar
	 */
	public void setFoldar(String foldar) {
		this.foldar = foldar;
	}

	/**
	 * 获取当前用户的皮肤
	 * @return 当前用户的皮肤
	 */
	private String getCurrentSkinFolder() {
		String skin = null;
		// The user's skin is looked up only when ActionHelperAuditor returns a helper. When there
		// is no helper, no config, or an empty skin, the configured default is used.
		ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
		if (actionHelper != null) {
			UserSystemConfigHandler userSystemConfigHandler = new UserSystemConfigHandler();
			UserSystemConfig userSystemConfig = userSystemConfigHandler.getUserSystemConfig();
			skin = userSystemConfig != null ? userSystemConfig.getXtpf() : null;
		}

		String defaultSkin = Configuration.getProperty("system.user.default.skin", DEFAULT_SKINS);
		skin = StringUtils.isEmpty(skin) ? defaultSkin : skin;
		// SKIN_PATH is set on the request and always uses the skins folder, whatever foldar is.
		super.pageContext.getRequest().setAttribute("SKIN_PATH", webPath + "/" + SKINS_FOLDAR + "/" + skin);
		return skin;
	}

	/**
	 * 导入静态文件
	 * @param resource 要导入的资源
	 */
	private void includeFile(URL resource) {
		if (resource == null) {
			throw new PlatformException("要引用的资源文件不存在");
		}
		String path_ = path;
		// This is the browser URL, so it is prefixed with the context path, unlike the lookup path
		// used with getResource.
		String url = new StringBuffer()
					.append(webPath).append("/" + foldar)
					.append(!StringUtils.isEmpty(skin) ? java.io.File.separator + skin : "")
					.append("/" + path_).toString();
			
		// Only paths ending in .css, .js or .jsp produce output, and the check is case-sensitive;
		// a .jsp path is written as a script tag, the same as .js.
		if (path.endsWith(".css") || path.endsWith(".js") || path.endsWith(".jsp")) {
			String filePath = url;

			try {
				if (path.endsWith(".css")) {
					// 在地址后追加css版本号
					String version = this.getCssVersion();
					if(!StringUtils.isEmpty(version)){
						if(version.contains("?")){
							filePath = filePath + "&version=" + version;
						}else{
							filePath = filePath + "?version=" + version;
						}
					}
					
					super.pageContext.getOut().println(String.format(CSS_INCLUDE, filePath));
				} else {
					// 在地址后追加js版本号
					String version = this.getJsVersion();
					if(!StringUtils.isEmpty(version)){
						if(version.contains("?")){
							filePath = filePath + "&version=" + version;
						}else{
							filePath = filePath + "?version=" + version;
						}
					}
					
					super.pageContext.getOut().println(String.format(JS_INCLUDE, filePath));
				}
				log.debug("导入样式[" + filePath + "]");
			} catch (Exception e) {
				e.printStackTrace();
				log.error("导入样式[" + filePath+ "]出错："+e.getMessage());  
			}
		}
	}
		
	/**
	 * 导入静态文件
	 * @param file
	 */
	private void includeFile(File file) {
		// Walks directories recursively when isFolder is true. Each matching file's absolute path
		// becomes a URL by replacing the physical web root with the context path and converting
		// separators to "/"; for example, /srv/app/skins/x.css with root /srv/app and context /ctx
		// becomes /ctx/skins/x.css.
		if (file.exists()) {
			if (file.isDirectory() && isFolder) {
				File[] files = file.listFiles();
				for (File includeFile : files) {
					includeFile(includeFile);
				}
			} else if (file.isFile()) {
				String filePath = null;
				String fileName = file.getName().toLowerCase();
				// Here the extension test is made on the lowercased file name, so MAIN.CSS
				// matches.
				if (fileName.endsWith(".css") || fileName.endsWith(".js") || fileName.endsWith(".jsp")) {
					filePath = file.getAbsolutePath().replace(webPhyPath, webPath);
					filePath = filePath.replace(File.separator, "/");
					
					try {
						if (fileName.endsWith(".css")) {
							// 在地址后追加css版本号
							String version = this.getCssVersion();
							if(!StringUtils.isEmpty(version)){
								if(version.contains("?")){
									filePath = filePath + "&version=" + version;
								}else{
									filePath = filePath + "?version=" + version;
								}
							}
							super.pageContext.getOut().println(String.format(CSS_INCLUDE, filePath));
						} else {
							// 在地址后追加js版本号
							String version = this.getJsVersion();
							if(!StringUtils.isEmpty(version)){
								if(version.contains("?")){
									filePath = filePath + "&version=" + version;
								}else{
									filePath = filePath + "?version=" + version;
								}
							}
							super.pageContext.getOut().println(String.format(JS_INCLUDE, filePath));
						}
						log.debug("导入样式[" + filePath + "]");
					} catch (Exception e) {
						e.printStackTrace();
						log.error("导入样式[" + filePath+ "]出错："+e.getMessage());  
					}
					
				}
			}
		} else {
			// A missing file or directory is only logged, and the recursion carries on with the
			// next entry.
			log.error("文件[" + file.getAbsolutePath() + "]不存在!");
		}
	}
	
	/**
	 * 重置标签属性
	 */
	@Override
	public void release() {
		// Called from doEndTag as well as by the container; isFolder is read again from
		// configuration instead of keeping a value set by an earlier tag.
		href = "";
		path = "";
		skin = "";
		foldar = "";
		isFolder = Boolean.valueOf(Configuration.getProperty("system.skin.isfolder", "true"));
	}
	
	/**
	 * 获取js的版本
	 * @return js的版本
	 */
	private String getJsVersion(){
		// The version is the label of the JS_VERSION code followed by staticAssetVersion; a
		// missing code gives "", which means no version parameter is added.
		CommonCode code = CommonCodeFactory.getInstance().getCode(null, "JS_CSS_VERSION", "JS_VERSION");
		if(code != null){
			return code.getLable() + staticAssetVersion;
		}
		return "";
	}
	
	/**
	 * 获取css的版本
	 * @return css的版本
	 */
	private String getCssVersion(){
		CommonCode code = CommonCodeFactory.getInstance().getCode(null, "JS_CSS_VERSION", "CSS_VERSION");
		if(code != null){
			return code.getLable() + staticAssetVersion;
		}
		return "";
	}
	
	/**
	 * Generated once, when the class is initialized, and shared by every instance, so all version
	 * strings carry the same suffix for as long as the class stays loaded.
	 */
	private static String staticAssetVersion = UniqueIDGenerator.getInstance().generate();
}
