/*
 * Builds the HTML and JavaScript a JSP page needs to embed the SOAOffice ActiveX control and react
 * to its events, and offers the server-side helpers that feed it. Connection settings and folder
 * locations come from the SoaOfficeResourcesHandler singleton when the tag is created. Tag
 * attributes arrive through the setters and are cleared again in release(). The toolbar button
 * indices written by getDocumentOpened must match the dispatch in getCustomToolBarClick. Data for
 * the control is found either as an object or as a key, which getContentAttribute looks up in
 * page, request and then session scope.
 */
package com.fenrito.platform.util.taglib.soaoffice;

import SOAOfficeX.SOAOfficeCtrl;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.soaoffice.SoaOfficeDataHandler;
import com.fenrito.platform.util.soaoffice.SoaOfficeResourcesHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * Extends TagSupport, so the container injects pageContext. filterFileUrl and getContentAttribute
 * read that field, so they only work while the tag is being processed.
 */
public class PowerBaseSoaOfficeTag extends TagSupport {
	
	private static final long serialVersionUID = 358371706147758440L;

	/**
	 * Static, so every instance and subclass shares one logger named after this class.
	 */
	protected static Logger log = Logger.getLogger(PowerBaseSoaOfficeTag.class);
	
	/**
	 * 操作soaoffice的类型，决定工具栏中显示的按钮（如 N、E、S、L）
	 */
	protected String type;
	
	/**
	 * 打开文件名称
	 */
	protected String fileName;

	/**
	 * 文件打开类型，大于3时按3处理
	 */
	protected Integer openType;
	
	/**
	 * 文件路径信息
	 */
	protected String path;

	/**
	 * 数据接收标签
	 */
	protected String dataResult;
	
	/**
	 * 是否编辑
	 */
	private boolean edit;
	
	/**
	 * 客户端连接服务器
	 */
	protected String serverName = SoaOfficeResourcesHandler.getInstance().getSoaOfficeServer();

	/**
	 * 客户端连接服务端口号
	 */
	protected String serverPort;

	/**
	 * Prefix that filterFileUrl strips from file paths before it stores them in the session.
	 */
	protected String webPath;
	
	protected String webPyhPath;
	
	protected String soaOfficeRoot;
	
	protected String soaOfficeSource;
	
	protected String soaOfficeTemp;
	
	protected String soaOfficeCreate;

	/***
	 * serverURL连接模式
	 */
	protected String serverURL = SoaOfficeResourcesHandler.getInstance().getSoaOfficeServerURL();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getOpenType() {
		return openType;
	}

	public void setOpenType(Integer openType) {
		// Clamps only from above: 5 becomes 3, while 2, 0, negative values and null are stored
		// unchanged.
		this.openType = (openType != null && openType > 3) ? Integer.valueOf(3) : openType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDataResult() {
		return dataResult;
	}

	public void setDataResult(String dataResult) {
		this.dataResult = dataResult;
	}
	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	/**
	 * Each setting is read from the singleton once, at construction. A reused tag instance keeps
	 * the values it was built with, and release() does not touch them.
	 */
	public PowerBaseSoaOfficeTag() {
		this.serverPort = SoaOfficeResourcesHandler.getInstance().getSoaOfficePort();
		this.webPath = SoaOfficeResourcesHandler.getInstance().getWebPath();
		this.webPyhPath = SoaOfficeResourcesHandler.getInstance().getWebPyhPath();
		this.soaOfficeRoot = SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupRootFoldar();
		this.soaOfficeCreate = SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupCreateFoldar();
		this.soaOfficeSource = SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupSourceFoldar();
		this.soaOfficeTemp = SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupTempFoldar();
	}

	/**
	 * Registers an empty OnInit handler for the element with id SOAOfficeCtrl, so the control's
	 * init event has a script bound but does nothing.
	 */
	protected String getInit() {
		StringBuffer initFunction = new StringBuffer();
		initFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnInit()\" for=\"SOAOfficeCtrl\">\n");
		initFunction.append("</SCRIPT>\n");
		return initFunction.toString();
	}

	/**
	 * The form is named and identified as formData, so page scripts can locate it by either.
	 */
	protected String printFormStart() {
		return "<form name=\"formData\"  method=\"post\" id=\"formData\">\n";

	}

	protected String printFormEnd() {
		return "</form>";
	}

	/**
	 * type picks the base buttons (N/E or S/L). flag sets file command 5 for S/L. Each letter in
	 * actionType adds a feature button. isSave and fullScreen switch saving and the full-screen
	 * toggle. Every AppendToolButton index here is dispatched in getCustomToolBarClick.
	 */
	protected String getDocumentOpened(String type, boolean flag,boolean isSave,String actionType,boolean fullScreen) {
		StringBuffer openedFunction = new StringBuffer();
		openedFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnDocumentOpened(str, obj)\" for=\"SOAOfficeCtrl\">\n");
		// Sets the page-level bDocOpen flag that getDocumentClosed clears again.
		openedFunction.append("bDocOpen = true;\n");
		if(fullScreen){
			openedFunction.append("SOAOfficeCtrl.FullScreen = true;\n");
		}

		/********** Office Tools Bar 菜单定制 ---begin*************/
		if("N".equals(type) || "E".equals(type)){//插入数据区域
			openedFunction.append("SOAOfficeCtrl.AppendToolButton(1, \"定义数据区域\", 0);\n");
			openedFunction.append("SOAOfficeCtrl.EnableFileCommand(5) = true;\n");
		}
		// Example: type "S" with actionType "SH" passes this test, adds button 2 and writes
		// command 5 as the value of flag. It then also enters the H block below.
		if(("S".equals(type) || "L".equals(type)) && !StringUtils.isEmpty(actionType) && actionType.indexOf("S")>=0){
			openedFunction.append("SOAOfficeCtrl.AppendToolButton(2, \"添加标准语句\", 0);\n");
			openedFunction.append("SOAOfficeCtrl.EnableFileCommand(5) = "+flag+";\n");
		}
		// Letters are matched with indexOf, so order and repeats do not matter: "GY" and "YGY" add
		// the same buttons. A null or empty actionType skips all of them, including the trailing
		// separator.
		if(!StringUtils.isEmpty(actionType)) {
			if(actionType.indexOf("H")>=0) {
				openedFunction.append("SOAOfficeCtrl.ShowRevisions = true;\n");			//显示痕迹
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(8, \"显示痕迹\", 0);");
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(3, \"隐藏痕迹\", 0);");
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(4, \"-\");");
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(11, \"分层显示手写批注\");");
			}
			if(actionType.indexOf("G")>=0) {//套红
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(12, \"套红\", 0);");
			}
			if(actionType.indexOf("L")>=0) {
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(7, \"领导圈阅签字\", 3);");
			}
			if(actionType.indexOf("Y")>=0) {
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(9, \"插入印章\", 2);");
			}
			if(actionType.indexOf("V")>=0) {
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(13, \"验证章\", 0);");
			}
			if(actionType.indexOf("Q")>=0) {
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(16, \"插入签名\", 2);");
			}
			if(actionType.indexOf("P")>=0) {
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(14, \"生成PDF电子文档\", 0);");
			}
			// The separator is added whenever actionType is non-empty, even if it contains no
			// recognised letter.
			openedFunction.append("SOAOfficeCtrl.AppendToolButton(10, \"-\");");
		}
		if(fullScreen){
			openedFunction.append("SOAOfficeCtrl.AppendToolButton(15, \"全屏/还原\", 4);\n");
		}
		// With saving on, type S gets a custom button 4 that calls the page's saveAndSubmit() and
		// keeps native command 3 disabled. Other types get native command 3 enabled instead.
		if(!isSave) {//不保存
			openedFunction.append("SOAOfficeCtrl.EnableFileCommand(3) = false;\n");
		} else {//保存
			if(!"S".equals(type)){
				openedFunction.append("SOAOfficeCtrl.EnableFileCommand(3) = true;\n");
			}else{
				openedFunction.append("SOAOfficeCtrl.AppendToolButton(4, \"保存\", 0);\n");
				openedFunction.append("SOAOfficeCtrl.EnableFileCommand(3) = false;\n");
			}
		}
		// Added on every call regardless of type, so save-as-local button 5 is always present and
		// new/open commands are always disabled.
		openedFunction.append("SOAOfficeCtrl.AppendToolButton(5, \"另存到本机\", 1);\n");
		openedFunction.append("SOAOfficeCtrl.EnableFileCommand(1) = false;\n");//新建
		openedFunction.append("SOAOfficeCtrl.EnableFileCommand(4) = false;\n");//打开
		openedFunction.append("SOAOfficeCtrl.EnableFileCommand(6) = true;\n");//关闭
		openedFunction.append("SOAOfficeCtrl.EnableFileCommand(7) = true;\n");//属性

		/********** Office Tools Bar 菜单定制 ---end*************/
		openedFunction.append("</SCRIPT>\n");

		return openedFunction.toString();
	}

	/**
	 * Resets bDocOpen so page scripts can tell that no document is loaded any more.
	 */
	protected String getDocumentClosed() {

		StringBuffer coloseFunction = new StringBuffer();
		coloseFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnDocumentClosed()\" for=\"SOAOfficeCtrl\">\n");
		coloseFunction.append("bDocOpen = false;\n");
		coloseFunction.append("</SCRIPT>\n");
		return coloseFunction.toString();
	}

	/**
	 * Handles the control's own menu. Indices 1 and 2 turn revision display on and off, and 4
	 * shows the caption in an alert.
	 */
	protected String getUserMenuClick() {
		StringBuffer userFunction = new StringBuffer();

		userFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnUserMenuClick(index, caption)\" for=\"SOAOfficeCtrl\">\n");
		userFunction.append("if(index == 1) SOAOfficeCtrl.ShowRevisions = true;\n");
		userFunction.append("if(index == 2) SOAOfficeCtrl.ShowRevisions = false;\n");
		userFunction.append("if(index == 4) alert(\"该菜单的标题是：\"+caption);\n");

		userFunction.append("</SCRIPT>\n");
		return userFunction.toString();
	}

	/**
	 * Each index calls a JavaScript function such as addConentTemp, saveAndSubmit or jsInsertSeal,
	 * which the including page must define. Index 15 is emitted only when fullScreen is true,
	 * matching the button that getDocumentOpened adds under the same flag.
	 */
	protected String getCustomToolBarClick(boolean fullScreen) {
		StringBuffer toolFunction = new StringBuffer();

		toolFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnCustomToolBarClick(index, caption)\" for=\"SOAOfficeCtrl\">\n");
		//数据表格定义
		toolFunction.append("if(index == 1) SOAOfficeCtrl.ShowDataRegionBox();\n");
		//添加标准语句
		toolFunction.append("if(index == 2) addConentTemp();\n");
		//保存
		toolFunction.append("if(index == 4) saveAndSubmit();\n");
		//另存
		toolFunction.append("if(index == 5) SOAOfficeCtrl.ShowDialog(2);");
		//显示痕迹
		toolFunction.append("if(index == 8) jsShowTrack(true);");
		//隐藏痕迹
		toolFunction.append("if(index == 3) jsShowTrack(false);");
		//手写签批
		toolFunction.append("if(index == 7) SOAOfficeCtrl.StartHandDraw();");
		//插入印章
		toolFunction.append("if(index == 9) jsInsertSeal();");
		//分层显示手写批注
		toolFunction.append("if(index == 11)jsShowHandDrawDispBar();");
		//插入套红模板
		toolFunction.append("if(index == 12)jsInsertVBATemplate();");
		//验证签章信息
		toolFunction.append("if(index == 13)jsValidateSeal();");
		//生成PDF电子文件
		toolFunction.append("if(index == 14)jsCreatePdfFile();");
		//用户签名
		toolFunction.append("if(index == 16) jsInsertSignature('"+ActionHelper.getShareId()+"');");
		//全屏
		if(fullScreen){
			// Toggles the current full-screen state rather than setting it, so one button both
			// enters and leaves full screen.
			toolFunction.append("if(index == 15) SOAOfficeCtrl.FullScreen = !SOAOfficeCtrl.FullScreen;");
		}
		/****** 自定义工具条 ***--end**********/

		toolFunction.append("</SCRIPT>\n");

		return toolFunction.toString();
	}

	/**
	 * Version and class id come from configuration. The nested divs render only when the browser
	 * cannot instantiate the object, and they show the manual plugin download link.
	 */
	protected String getOfficePluginsObject() {
		StringBuffer officePlugins = new StringBuffer();
		String officePluginUrl = SoaOfficeResourcesHandler.getInstance().getDownloadOfficePluginURL();
		String versionNumber = SoaOfficeResourcesHandler.getInstance().getSoaOfficeVersion();
		String classID = SoaOfficeResourcesHandler.getInstance().getSoaOfficeClassid();
		officePlugins.append("<OBJECT id=\"SOAOfficeCtrl\" codeBase=\"SOAOffice.ocx#version=" + versionNumber + "\" height=\"100%\" width=\"100%\" classid=\"clsid:" + classID + "\" data=\"\" VIEWASTEXT>\n");
		officePlugins.append("<div align=center STYLE=\"color:red;\">本机尚未安装卓正OFFICE组件，请安装浏览器上方黄色提示条或弹出提示框中的卓正OFFICE组件。</div>\n");
		officePlugins.append("<div align=center STYLE=\"color:blue;\">如果没有提示安装,点击<a href=\"" + officePluginUrl + "\" style=\"color:red\">手动安装</a>,安装后重新刷新页面</div>\n");
		officePlugins.append("</OBJECT>\n");
		return officePlugins.toString();
	}

	/**
	 * 
	 * @param fromUrl  源路径
	 * @param toUrl    目标路径
	 */
	protected void copyFile(String fromUrl, String toUrl) {
		// Empty-path and missing-file checks throw inside the try, so the catch logs them and
		// rethrows them wrapped. Every failure reaches the caller as a PlatformException with the
		// same message prefix.
		try {
			if (StringUtils.isEmpty(fromUrl) || StringUtils.isEmpty(toUrl)) {
				throw new PlatformException("源文件[" + fromUrl + "]和复制路径[" + toUrl + "]都不能为空！");
			}
			File sourcefile = new File(fromUrl);
			if (!sourcefile.exists()) {
				throw new PlatformException("源文件[" + fromUrl + "]不存在!");
			}
			InputStream ins =  new FileInputStream(sourcefile);
			FileUtils.createFile(ins, toUrl);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("SOAOffice控制处理复制文件出错：" + e.getMessage());
			throw new PlatformException("SOAOffice控制处理复制文件出错：", e);
		}
	}
	
	/**
	 * excel打印
	 * @return
	 */
	protected String printlnExcel() {
		// Returns a complete, self-contained handler set for print-only use and does not combine
		// with getDocumentOpened. Its indices 1 to 7 match the dispatch block at the end, and 4
		// and 6 are separators with no action.
		StringBuffer prinltExcle = new StringBuffer();
		prinltExcle.append("<!--**************   SOAOFFICE 客户端代码开始    ************************-->");
		prinltExcle.append("<SCRIPT language=\"JavaScript\" event=\"OnInit()\" for=\"SOAOfficeCtrl\">");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(1, \"打印\", 6);");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(2, \"打印预览\", 7);");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(3, \"页面设置\", 0);");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(4, \"-\");");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(5, \"另存到本机\", 1);");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(6, \"-\");");
		prinltExcle.append("SOAOfficeCtrl.AppendToolButton(7, \"全屏/还原\", 4);");
		prinltExcle.append("</SCRIPT>");
		prinltExcle.append("<SCRIPT language=\"JavaScript\" event=\"OnDocumentOpened(str, obj)\" for=\"SOAOfficeCtrl\">");
		prinltExcle.append("  bDocOpen = true;");
		prinltExcle.append("  SOAOfficeCtrl.Document.Application.ActiveWindow.DisplayHeadings  = true;");
		prinltExcle.append("</SCRIPT>");
		
		prinltExcle.append("<SCRIPT language=\"JavaScript\" event=\"OnDocumentClosed()\" for=\"SOAOfficeCtrl\">");
		prinltExcle.append("    bDocOpen = false;");
		prinltExcle.append("</SCRIPT>");
		
		prinltExcle.append("<SCRIPT language=\"JavaScript\" event=\"OnUserMenuClick(index, caption)\" for=\"SOAOfficeCtrl\">");
		prinltExcle.append("</SCRIPT>");
		prinltExcle.append("<SCRIPT language=\"JavaScript\" event=\"OnCustomToolBarClick(index, caption)\" for=\"SOAOfficeCtrl\">");	
		prinltExcle.append("    if(index == 1) SOAOfficeCtrl.ShowDialog(4);");
		prinltExcle.append("    if(index == 2) SOAOfficeCtrl.PrintPreview();");
		prinltExcle.append("    if(index == 3) SOAOfficeCtrl.ShowDialog(5);");
		prinltExcle.append("    if(index == 5) SOAOfficeCtrl.ShowDialog(2);");
		prinltExcle.append("    if(index == 7) SOAOfficeCtrl.FullScreen = !SOAOfficeCtrl.FullScreen;");
		prinltExcle.append("</SCRIPT>   ");

		return prinltExcle.toString();
	}

	/**
	 * 根据路径URL获取执行对象
	 * @param url    
	 * @return
	 */
	protected String getProgIDbyPathUrl(String url) {
		// The pattern takes a dot followed by 2 to 4 letters at the very end of the URL. Example:
		// "x/report.DOC" yields ".DOC" and, compared case-insensitively, gives Word.Document.
		// "x/report.docx" yields ".docx", matches none of the four, and throws.
		String progId = "";
		Pattern pattern = Pattern.compile("\\.[a-zA-Z]{2,4}$");// 定义正则表达式
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			String suffixal = matcher.group();
			if (".doc".equalsIgnoreCase(suffixal)) {
				progId = "Word.Document";
			} else if (".xls".equalsIgnoreCase(suffixal)) {
				progId = "Excel.Sheet";
			} else if (".ppt".equalsIgnoreCase(suffixal)) {
				progId = "PowerPoint.Show";
			} else if (".vsd".equalsIgnoreCase(suffixal)) {
				progId = "Visio.Drawing";
			}
		}
		if(StringUtils.isEmpty(progId)) {
			throw new PlatformException("请求文件["+url+"]的格式,SOAOFFICE暂不支持!");
		}
		return progId;
	}
	
	/**
	 * Paths under WEB-INF cannot be fetched by the browser directly. Here webPath is removed, the
	 * remaining path is put in the session as SOA_OPEN_URL, and the configured open URL is
	 * returned with type appended. Example: "/open" with progid Excel.Sheet becomes
	 * "/open?type=Excel.Sheet".
	 */
	protected String filterFileUrl(String fileUrl,String progid) {
		if(fileUrl!=null && fileUrl.indexOf("WEB-INF/") > -1){
			String openFileUrl = SoaOfficeResourcesHandler.getInstance().getOpenFileUrl();
			String filePath = fileUrl.replace(webPath, "");
			openFileUrl = this.appendParams(openFileUrl, "type="+progid);
			((HttpServletRequest)pageContext.getRequest()).getSession().setAttribute("SOA_OPEN_URL",  filePath);
			return openFileUrl;
		}
		return fileUrl;
	}
	
	
	/**
	 * 获取当前用户信息
	 * @return
	 */
	protected String getUserName() {
		// Returns an empty string instead of failing when no helper or name is available, so the
		// caller never has to handle the exception.
		String userName = "";
		try {
			ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
			userName = helper.getName();
		} catch(Exception e) {
			e.printStackTrace();
			log.error("提取用户信息出错："+e.getMessage());
		}
		return userName;
	}
	
	/**
	 * 
	 * @param key  读取内容标识
	 * @return
	 */
	protected Object getContentAttribute(String key) {
		// Search order is page scope, request scope, then session. An empty key returns null. Once
		// the lookup reaches session scope, the key is removed there, so a session-stored value
		// can be read only once.
		Object obj = null;
		if(!StringUtils.isEmpty(key)) {
			obj = this.pageContext.getAttribute(key);
			if(obj == null) {
				obj = pageContext.getRequest().getAttribute(key); 
			}  
			if(obj == null) {
				obj = ((HttpServletRequest)pageContext.getRequest()).getSession().getAttribute(key); 
				((HttpServletRequest)pageContext.getRequest()).getSession().removeAttribute(key);			//获取后进行移除操作
			}
		}
		return obj;
	}

	/**
	 * 解析数据返回数据对象
	 * @param obj   数据对象或者数据标识
	 * @return
	 */
	protected List<Map> parseDataResult(Object obj) {
		// A String argument is treated as a key and resolved through getContentAttribute. Any
		// other non-null object is parsed directly, and null yields an empty list.
		List<Map> listMap = new ArrayList<Map>();
		if (obj != null) {
			if (obj instanceof String) {
				return SoaOfficeDataHandler.parseQueryResult(this.getContentAttribute(obj.toString()));
			} else if (obj instanceof Object) {
				listMap = SoaOfficeDataHandler.parseQueryResult(obj);
			}
		}
		return listMap;
	}
	
	/**
	 * 追加连接URL参数
	 * @param url         连接
	 * @param paramsLink  追加参数
	 * @return
	 */
	protected String appendParams(String url, String paramsLink) {
		// A "?" already in the URL means parameters exist: "a?x=1" plus "b=2" gives "a?x=1&b=2",
		// and "a" gives "a?b=2". The test is index greater than 0, so a "?" at position 0 does not
		// count. An empty url or empty paramsLink returns url unchanged.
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
	 * 初始化SOA控件
	 * @param pageContext 
	 * @return
	 */
	protected SOAOfficeCtrl initSOAOfficeCtrl(PageContext pageContext) {
		// A configured serverURL takes precedence. Server and ServerPort are set only when
		// serverURL is empty. Any failure while constructing the control is logged and rethrown as
		// a PlatformException.
		try {
			SOAOfficeCtrl SOACtrl = new SOAOfficeCtrl(pageContext);
			if (StringUtils.isEmpty(serverURL)) {
				SOACtrl.Server = serverName; // 连接新建OFFICE对象的SOAOFFICE服务器IP
				SOACtrl.ServerPort = serverPort; // 连接新建OFFICE对象的SOAOFFICE服务器端口
			} else {
				SOACtrl.ServerURL = serverURL; // 连接新建OFFICE对象的SOAOFFICE服务器URL
			}
			return SOACtrl;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("创建SoaOffice[SOAOfficeCtrl]对象出错:" + e.getMessage());
			throw new PlatformException("创建SoaOffice[SOAOfficeCtrl]对象出错！",e);
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void release() {
		// Resets only the per-use attributes to defaults. openType is assigned directly, bypassing
		// the clamp in setOpenType, and the connection and folder settings from the constructor
		// are left intact.
		dataResult = "";
		fileName = "";
		type = "";
		edit = false;
		openType = 0;
		path = "";
	}
	
}
