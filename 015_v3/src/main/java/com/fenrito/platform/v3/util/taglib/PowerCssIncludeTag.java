/*
 * Writes a stylesheet link or script tag for a static resource. The URL is either the explicit
 * href or a path built under the web context from a folder, a skin and a relative path. Unless
 * both foldar and path are given, the skin comes from the current user's system configuration or a
 * configured default, and it is also published as the SKIN_PATH request attribute. Every emitted
 * URL gets a version query parameter from the system configuration, and attributes are reset after
 * each successful doEndTag.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.system.bean.UserSystemConfig;
import com.fenrito.platform.v3.system.core.UserSystemConfigHandler;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * css标签的实现方法，为不同的皮肤调用不同的css资源文件
 *
 */
@SuppressWarnings("deprecation")
public class PowerCssIncludeTag extends TagSupport {
	private static final long serialVersionUID = 3563741647882445173L;
	private Logger log = Logger.getLogger(PowerCssIncludeTag.class);
	public static final String STYLE_FOLDAR = "style";
	public static final String SCRIPT_FOLDAR = "script";
	public static final String SKINS_FOLDAR = "skins";
	public static final String DEFAULT_SKINS = "default";
	private static final String CSS_INCLUDE = "\t<link href=\"%1$s\" rel=\"stylesheet\" type=\"text/css\">";
	private static final String JS_INCLUDE = "\t<script type=\"text/javascript\" src=\"%1$s\"></script>";

	private String href = null;
	private String path = null;
	private String skin = null;
	private String foldar = null;
	private String webPhyPath = null;
	private String webPath = null;
	private boolean isFolder = Boolean.valueOf(Configuration.getProperty("system.skin.isfolder", "true"));

	/**
	 * * 本类中的核心业务处理方法 当标签遇到一个结束标签的时候将会调用此方法
	 */
	@Override
	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		webPhyPath = request.getSession().getServletContext().getRealPath("");
		webPath = request.getContextPath();
		// The skin attribute is kept only when both foldar and path are set; otherwise the current
		// skin replaces it. This must come after webPath is assigned, because getCurrentSkinFolder
		// builds SKIN_PATH from it.
		skin = (!StringUtils.isEmpty(foldar) && !StringUtils.isEmpty(path)) ? skin : getCurrentSkinFolder();
		foldar = StringUtils.isEmpty(foldar) ? "skins" : foldar;
		try {
			if (StringUtils.isEmpty(href)) {
				String filePath = null;
				if (!StringUtils.isEmpty(path)) {
					// Example with separator '/', webPath '/app', no foldar, current skin 'blue'
					// and path 'css/main.css': the result is '/app/skins/blue/css/main.css'; an
					// empty skin drops its segment.
					filePath = new StringBuffer().append(webPath)
							.append((File.separator + foldar)).append((!StringUtils.isEmpty(skin)) ? (File.separator + skin) : "").append((File.separator + path)).toString();
					includeFile(filePath);
				} else {
					// Without a path the URL ends in the style folder, for instance
					// '/app/skins/blue/style'; it does not end in .css, so includeFile writes it
					// as a script tag.
					filePath = new StringBuffer().append(webPath)
							.append((File.separator + foldar)).append((File.separator + skin)).append((File.separator + "style")).toString();
					includeFile(filePath);
				}
			} else {
				final String version = getCssVersion();
				String filePath = href;
				if (!StringUtils.isEmpty(version)) {
					// An href that already has a query string gets the version joined with '&',
					// otherwise with '?'.
					if (filePath.contains("?")) {
						filePath = filePath + "&version=" + version;
					} else {
						filePath = filePath + "?version=" + version;
					}
				}
				pageContext.getOut().println(String.format(CSS_INCLUDE, filePath));
			}
			release();
		} catch (IOException e) {
			log.debug("导入出错:" + e.getMessage());
			e.printStackTrace();
		}
		return super.doEndTag();
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public String getFoldar() {
		return foldar;
	}

	public void setFoldar(String foldar) {
		this.foldar = foldar;
	}

	public void setWebPhyPath(String webPhyPath) {
		this.webPhyPath = webPhyPath;
	}

	public String getWebPhyPath() {
		return this.webPhyPath;
	}

	/**
	 * * 功能：得到当前的皮肤文件夹名称
	 * <p/>
	 * <p/>
	 * * 参数： * @return 默认 / 当前在用的皮肤
	 */
	private String getCurrentSkinFolder() {
		ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
		if (actionHelper != null) {
			UserSystemConfigHandler userSystemConfigHandler = new UserSystemConfigHandler();
			UserSystemConfig userSystemConfig = userSystemConfigHandler.getUserSystemConfig();
			// When the auditor has no ActionHelper, skin keeps whatever the field already held,
			// such as the tag's skin attribute.
			skin = (userSystemConfig != null) ? userSystemConfig.getXtpf() : null;
		}
		String defaultSkin = Configuration.getProperty("system.user.default.skin", DEFAULT_SKINS);
		// A null or empty skin falls back to system.user.default.skin, or to 'default' when that
		// setting is absent.
		skin = (StringUtils.isEmpty(skin)) ? defaultSkin : skin;
		// SKIN_PATH always uses '/' and the fixed skins folder, whatever foldar the tag was given.
		pageContext.getRequest().setAttribute("SKIN_PATH", webPath + "/" + SKINS_FOLDAR + "/" + skin);
		return skin;
	}

	private void includeFile(String resourcePath) throws IOException {
		String filePath = resourcePath;
		// The .css suffix alone picks the tag: matching paths get a link with the CSS version, all
		// others a script tag with the JS version; 'a.css?x=1' does not end in .css and is written
		// as a script.
		if (filePath.endsWith(".css")) {
			final String version = getCssVersion();
			if (!StringUtils.isEmpty(version)) {
				if (filePath.contains("?")) {
					filePath = filePath + "&version=" + version;
				} else {
					filePath = filePath + "?version=" + version;
				}
			}
			pageContext.getOut().println(String.format(CSS_INCLUDE, filePath));
		} else {
			final String version = getJsVersion();
			if (!StringUtils.isEmpty(version)) {
				if (filePath.contains("?")) {
					filePath = filePath + "&version=" + version;
				} else {
					filePath = filePath + "?version=" + version;
				}
			}
			pageContext.getOut().println(String.format(JS_INCLUDE, filePath));
		}
	}

	public void release() {
		// Clears the attributes so values from one use of this instance do not carry into the
		// next.
		href = "";
		path = "";
		skin = "";
		foldar = "";
		isFolder = Boolean.valueOf(Configuration.getProperty("system.skin.isfolder", "true"));
	}

	/**
	 * <p>
	 * 为相应的静态资源文件添加版本号，防止浏览器缓存
	 * </p>
	 *
	 * @return
	 */
	private String getJsVersion() {
		// Both version lookups read the same systemVersion setting with the same fixed fallback,
		// so CSS and JS URLs carry one version.
		return Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemVersion", "20160630");
	}

	private String getCssVersion() {
		return Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemVersion", "20160630");
	}
}
