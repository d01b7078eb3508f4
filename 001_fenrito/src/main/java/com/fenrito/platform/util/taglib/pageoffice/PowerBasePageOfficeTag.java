/*
 * Base JSP tag for PageOffice pages. Its constructor copies the web path, physical path and
 * PageOffice folder settings from the PageOfficeResourcesHandler singleton. Subclasses use its
 * helpers to build a PageOfficeCtrl bound to the current request, read data from page, request or
 * session scope, copy files and rewrite URLs. Data named by an attribute flows through
 * getContentAttribute and parseDataResult into the list-of-maps form that PageOfficeDataHandler
 * returns. Session values are removed once read, so each one serves a single tag run.
 */
package com.fenrito.platform.util.taglib.pageoffice;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.pageoffice.PageOfficeDataHandler;
import com.fenrito.platform.util.pageoffice.PageOfficeResourcesHandler;
import com.fenrito.platform.util.resources.Configuration;
import com.zhuozhengsoft.pageoffice.OfficeVendorType;
import com.zhuozhengsoft.pageoffice.PageOfficeCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * PageOffice控制器标签
 *
 */
public class PowerBasePageOfficeTag extends TagSupport {

	private static final long serialVersionUID = 3074933016074513287L;
	protected static Logger log = Logger.getLogger(PowerBasePageOfficeTag.class);
	/**
	 * 数据结果的属性名
	 */
	protected String dataResult;
	/**
	 * 基本路径
	 */
	protected String webPath;
	/**
	 * web绝对路径
	 */
	protected String webPyhPath;
	/**
	 * PageOffice文件根路径
	 */
	protected String pageOfficeRoot;
	/**
	 * PageOffice初始文件路径
	 */
	protected String pageOfficeSource;
	/**
	 * PageOffice编辑临时文件路径
	 */
	protected String pageOfficeTemp;
	/**
	 * PageOffice生成文件路径
	 */
	protected String pageOfficeCreate;
	/**
	 * PageOffice服务器页面
	 */
	protected String serverPage = PageOfficeResourcesHandler.getInstance().getPageOfficeServerPage();
	/**
	 * 标识文档是否处于编辑状态。
	 */
	protected boolean edit;

	/**
	 * Document path opened by subclasses; PowerPageExcelTag adds a leading slash when missing and
	 * prefixes the context path.
	 */
	protected String path;

	public String getDataResult() {
		return dataResult;
	}

	public void setDataResult(String dataResult) {
		this.dataResult = dataResult;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getWebPyhPath() {
		return webPyhPath;
	}

	public void setWebPyhPath(String webPyhPath) {
		this.webPyhPath = webPyhPath;
	}

	public String getPageOfficeRoot() {
		return pageOfficeRoot;
	}

	public void setPageOfficeRoot(String pageOfficeRoot) {
		this.pageOfficeRoot = pageOfficeRoot;
	}

	public String getPageOfficeSource() {
		return pageOfficeSource;
	}

	public void setPageOfficeSource(String pageOfficeSource) {
		this.pageOfficeSource = pageOfficeSource;
	}

	public String getPageOfficeTemp() {
		return pageOfficeTemp;
	}

	public void setPageOfficeTemp(String pageOfficeTemp) {
		this.pageOfficeTemp = pageOfficeTemp;
	}

	public String getPageOfficeCreate() {
		return pageOfficeCreate;
	}

	public void setPageOfficeCreate(String pageOfficeCreate) {
		this.pageOfficeCreate = pageOfficeCreate;
	}

	public String getServerPage() {
		return serverPage;
	}

	public void setServerPage(String serverPage) {
		this.serverPage = serverPage;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Each instance reads the folder settings once, at construction; serverPage comes from the
	 * same singleton in its field initializer.
	 */
	public PowerBasePageOfficeTag() {
		this.webPath = PageOfficeResourcesHandler.getInstance().getWebPath();
		this.webPyhPath = PageOfficeResourcesHandler.getInstance().getWebPyhPath();
		this.pageOfficeRoot = PageOfficeResourcesHandler.getInstance().getPageOfficeSetupRootFoldar();
		this.pageOfficeSource = PageOfficeResourcesHandler.getInstance().getPageOfficeSetupSourceFoldar();
		this.pageOfficeTemp = PageOfficeResourcesHandler.getInstance().getPageOfficeSetupTempFoldar();
		this.pageOfficeCreate = PageOfficeResourcesHandler.getInstance().getPageOfficeSetupCreateFoldar();
	}

	/**
	 * The control is bound to the current request and pointed at serverPage, which a setter may
	 * have overridden.
	 */
	protected PageOfficeCtrl initPageOfficeCtrl(PageContext pageContext) {
		PageOfficeCtrl poCtrl = new PageOfficeCtrl((HttpServletRequest) pageContext.getRequest());
		poCtrl.setServerPage(serverPage);
		return poCtrl;
	}

	@SuppressWarnings("resource")
	protected void copyFile(String fromUrl, String toUrl) {
		try {
			// Validation failures are thrown inside the try, so they too reach the caller wrapped
			// as a copy-failure PlatformException.
			if (StringUtils.isEmpty(fromUrl) || StringUtils.isEmpty(toUrl)) {
				throw new PlatformException("源文件[" + fromUrl + "]和复制路径[" + toUrl + "]都不能为空！");
			}
			File sourcefile = new File(fromUrl);
			if (sourcefile.exists()) {
				InputStream ins = new FileInputStream(sourcefile);
				FileUtils.createFile(ins, toUrl);
				return;
			}
			throw new PlatformException("源文件[" + fromUrl + "]不存在!");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("PageOffice控制处理复制文件出错：" + e.getMessage());
			throw new PlatformException("PageOffice控制处理复制文件出错：", e);
		}
	}

	protected OfficeVendorType getOfficeVendorType() {
		OfficeVendorType vendorType = OfficeVendorType.AutoSelect;
		// Matching is exact and case-sensitive: "MS" selects Microsoft Office and "WPS" selects
		// WPS. Any other value, such as "ms" or the default "AUTO", keeps automatic selection.
		String defaultVendorTypeSet = Configuration.getProperty("office.type", "AUTO");
		if ("MS".equals(defaultVendorTypeSet)) {
			vendorType = OfficeVendorType.MSOffice;
		} else if ("WPS".equals(defaultVendorTypeSet)) {
			vendorType = OfficeVendorType.WPSOffice;
		}
		return vendorType;
	}

	/**
	 * An empty height or width is left out, e.g. tagId "po1" with only height "600" gives
	 * <po:PageOfficeCtrl id="po1"  height="600" ></po:PageOfficeCtrl>.
	 */
	protected String getOfficePluginsObject(String tagId, String height, String width) {
		StringBuffer officePlugins = new StringBuffer();
		officePlugins.append("<po:PageOfficeCtrl id=\"" + tagId + "\" ");
		if (StringUtils.isNotEmpty(height)) {
			officePlugins.append(" height=\"" + height + "\" ");
		}
		if (StringUtils.isNotEmpty(width)) {
			officePlugins.append(" width=\"" + width + "\" ");
		}
		officePlugins.append("></po:PageOfficeCtrl>");
		return officePlugins.toString();
	}

	/**
	 * Looks the key up in page scope, then request scope, then session; an empty key yields null.
	 */
	protected Object getContentAttribute(String key) {
		Object obj = null;
		if (!StringUtils.isEmpty(key)) {
			obj = pageContext.getAttribute(key);
			if (obj == null) {
				obj = pageContext.getRequest().getAttribute(key);
			}
			// Reaching session scope removes the key there even when it holds nothing, so a
			// session value can be read only once.
			if (obj == null) {
				// 取得Session中的查询数据后将其移除
				obj = ((HttpServletRequest) pageContext.getRequest()).getSession().getAttribute(key);
				((HttpServletRequest) pageContext.getRequest()).getSession().removeAttribute(key);
			}
		}
		return obj;
	}

	/**
	 * A String is taken as an attribute name and resolved through getContentAttribute before
	 * parsing; any other non-null object is parsed directly, and null gives an empty list.
	 */
	protected List<Map> parseDataResult(Object obj) {
		List<Map> listMap = new ArrayList<Map>();
		if (obj != null) {
			if (obj instanceof String) {
				return PageOfficeDataHandler.parseQueryResult(getContentAttribute(obj.toString()));
			}
			if (obj instanceof Object) {
				listMap = PageOfficeDataHandler.parseQueryResult(obj);
			}
		}
		return listMap;
	}

	/**
	 * Only URLs containing "WEB-INF/" become file system paths: every occurrence of webPath is
	 * stripped and webPyhPath is prefixed. For example, webPath "/app", webPyhPath "D:/site" and
	 * "/app/WEB-INF/a.xls" give "D:/site/WEB-INF/a.xls". Other URLs, null included, return
	 * unchanged.
	 */
	protected String filterFileUrl(String fileUrl) {
		if (fileUrl != null && fileUrl.indexOf("WEB-INF/") > -1) {
			String filePath = fileUrl.replace(webPath, "");
			return webPyhPath + filePath;
		}
		return fileUrl;
	}

	/**
	 * Joins with "&" when a "?" appears after the first character, otherwise with "?", e.g.
	 * "a.jsp?x=1" plus "y=2" gives "a.jsp?x=1&y=2"; an empty URL or parameter string returns the
	 * URL unchanged.
	 */
	protected String appendParams(String url, String paramsLink) {
		String linkUrl = url;
		if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(paramsLink)) {
			if (linkUrl.indexOf("?") > 0) {
				linkUrl = linkUrl + "&" + paramsLink;
			} else {
				linkUrl = linkUrl + "?" + paramsLink;
			}
		}
		return linkUrl;
	}

	/**
	 * Only dataResult is reset; the other settings keep their values when the instance is reused.
	 */
	@Override
	public void release() {
		this.dataResult = "";
	}

}
