/*
 * Turns a JSP tag into a forward to a fixed document-editing page. The container fills the fields
 * from the tag's attributes through the setters, then calls doEndTag. That method writes the id,
 * mode, display flags and signature size into the query string of the page's path. It stores the
 * file path, title, script file, user-defined buttons and parameter as request attributes that the
 * forwarded page reads from the same request.
 */
package com.fenrito.platform.util.taglib.pageoffice;

import com.fenrito.platform.util.exception.PlatformException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class PowerDocumentEditTag extends TagSupport {

	private static final long serialVersionUID = -5084527767279765928L;
	
	/** 跳转路径 */
	private static final String PATH 			= "/pages/platform/pageoffice/documentEdit.jsp";
	
	/** 控件id标识  */
	private String id;
	
	/** 创建或者要打开的文件路径 */
	private String filePath;
	
	/** 文档编辑状态 */
	private String modeType;

	/** 标题栏是否显示 */
	private Boolean showTitlebar;

	/** 标题名称 */
	private String title;

	/** 控件菜单栏是否显示 */
	private Boolean showMenubar = true;

	/** 自添加文档管理功能区是否显示 */
	private Boolean showCustomToolbar = true;

	/** Office工具栏是否显示 */
	private Boolean showOfficeToolbar = true;

	/** 保存按钮是否显示 */
	private Boolean showSaveBtn;

	/** 签名按钮是否显示 */
	private Boolean showSignBtn;

	/** 盖章按钮是否显示 */
	private Boolean showSealBtn;
	
	/** 留痕按钮是否显示 */
	private Boolean showRevisionBtn;
	
	/** 接受留痕按钮是否显示 */
	private Boolean showAcceptRevisionBtn;

	/** 全屏按钮是否显示 */
	private Boolean showFullScreenBtn = true;

	/** 签名宽度 */
	private Double signWidth;

	/** 签名高度 */
	private Double signHeight;

	/** 需要动态引入的js文件 */
	private String refJsFile;

	/** 用户自定义按钮 */
	private String userDefineBtn;

	/** 自定义参数名 */
	private String parameter;

	
	/**
	 * Sets the menubar, custom toolbar, Office toolbar and full-screen flags to true when they
	 * hold null, so those four start as shown unless an attribute sets them otherwise.
	 */
	public PowerDocumentEditTag()
	{
		if (this.showMenubar == null)
			this.showMenubar = true;
		if (this.showCustomToolbar == null)
			this.showCustomToolbar = true;
		if (this.showOfficeToolbar == null)
			this.showOfficeToolbar = true;
		if (this.showFullScreenBtn == null)
			this.showFullScreenBtn = true;
	}
	

	@Override
	public int doEndTag() throws JspException {

		// Builds the target URL in order, starting with "?id=" and joining each later parameter
		// with "&"; the forwarded page reads them as request parameters.
		StringBuffer path = new StringBuffer(PATH);
		path.append("?id=").append(this.id);
		path.append("&modeType=").append(this.modeType);
		// A flag with no attribute set goes through String.valueOf and becomes the text null; for
		// example, id doc1 with nothing else set gives
		// "?id=doc1&modeType=null&showTitlebar=null&showMenubar=true...".
		path.append("&showTitlebar=").append(this.showTitlebar);
		path.append("&showMenubar=").append(this.showMenubar);
		path.append("&showCustomToolbar=").append(this.showCustomToolbar);
		path.append("&showOfficeToolbar=").append(this.showOfficeToolbar);
		path.append("&showSaveBtn=").append(this.showSaveBtn);
		path.append("&showSignBtn=").append(this.showSignBtn);
		path.append("&showSealBtn=").append(this.showSealBtn);
		path.append("&showRevisionBtn=").append(this.showRevisionBtn);
		path.append("&showAcceptRevisionBtn=").append(this.showAcceptRevisionBtn);
		path.append("&showFullScreenBtn=").append(this.showFullScreenBtn);
		// Unlike the flags, a missing width or height is sent as an empty value; a width of 120 is
		// written by Double.toString as "120.0".
		path.append("&signWidth=").append(this.signWidth == null ? "" : this.signWidth);
		path.append("&signHeight=").append(this.signHeight == null ? "" : this.signHeight);
		
		// These five values go into request attributes rather than the URL, so they keep their
		// object form and stay visible to the page reached by the forward below.
		this.pageContext.getRequest().setAttribute("filePath", this.filePath);
		this.pageContext.getRequest().setAttribute("title", this.title);
		this.pageContext.getRequest().setAttribute("refJsFile", this.refJsFile);
		this.pageContext.getRequest().setAttribute("userDefineBtn", this.userDefineBtn);
		this.pageContext.getRequest().setAttribute("parameter", this.parameter);

		try 
		{
			// Forwarding needs a response that is not yet committed; if output was already
			// flushed, the servlet API throws IllegalStateException, which the catch below turns
			// into a PlatformException.
			this.pageContext.getRequest().getRequestDispatcher(path.toString()).forward(this.pageContext.getRequest(), this.pageContext.getResponse());
			// SKIP_PAGE stops the container from evaluating the rest of the calling page, because
			// the forwarded page has written the response.
			return SKIP_PAGE;
		} 
		catch (Exception e) 
		{
			// The stack trace is printed to standard error, then replaced by a PlatformException
			// with a fixed message.
			e.printStackTrace();
			throw new PlatformException("跳转到pageoffice编辑文档页面出错!");
		}
	}


	/**
	 * The container calls the setter for each attribute given on the tag before doEndTag runs;
	 * each getter returns the stored value unchanged.
	 */
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getFilePath() {
		return filePath;
	}


	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	public String getModeType() {
		return modeType;
	}


	public void setModeType(String modeType) {
		this.modeType = modeType;
	}


	public Boolean getShowTitlebar() {
		return showTitlebar;
	}


	public void setShowTitlebar(Boolean showTitlebar) {
		this.showTitlebar = showTitlebar;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public Boolean getShowMenubar() {
		return showMenubar;
	}


	public void setShowMenubar(Boolean showMenubar) {
		this.showMenubar = showMenubar;
	}


	public Boolean getShowCustomToolbar() {
		return showCustomToolbar;
	}


	public void setShowCustomToolbar(Boolean showCustomToolbar) {
		this.showCustomToolbar = showCustomToolbar;
	}


	public Boolean getShowOfficeToolbar() {
		return showOfficeToolbar;
	}


	public void setShowOfficeToolbar(Boolean showOfficeToolbar) {
		this.showOfficeToolbar = showOfficeToolbar;
	}


	public Boolean getShowSaveBtn() {
		return showSaveBtn;
	}


	public void setShowSaveBtn(Boolean showSaveBtn) {
		this.showSaveBtn = showSaveBtn;
	}


	public Boolean getShowSignBtn() {
		return showSignBtn;
	}


	public void setShowSignBtn(Boolean showSignBtn) {
		this.showSignBtn = showSignBtn;
	}


	public Boolean getShowSealBtn() {
		return showSealBtn;
	}


	public void setShowSealBtn(Boolean showSealBtn) {
		this.showSealBtn = showSealBtn;
	}


	public Boolean getShowRevisionBtn() {
		return showRevisionBtn;
	}


	public void setShowRevisionBtn(Boolean showRevisionBtn) {
		this.showRevisionBtn = showRevisionBtn;
	}


	public Boolean getShowAcceptRevisionBtn() {
		return showAcceptRevisionBtn;
	}


	public void setShowAcceptRevisionBtn(Boolean showAcceptRevisionBtn) {
		this.showAcceptRevisionBtn = showAcceptRevisionBtn;
	}


	public Boolean getShowFullScreenBtn() {
		return showFullScreenBtn;
	}


	public void setShowFullScreenBtn(Boolean showFullScreenBtn) {
		this.showFullScreenBtn = showFullScreenBtn;
	}


	public Double getSignWidth() {
		return signWidth;
	}


	public void setSignWidth(Double signWidth) {
		this.signWidth = signWidth;
	}


	public Double getSignHeight() {
		return signHeight;
	}


	public void setSignHeight(Double signHeight) {
		this.signHeight = signHeight;
	}


	public String getRefJsFile() {
		return refJsFile;
	}


	public void setRefJsFile(String refJsFile) {
		this.refJsFile = refJsFile;
	}


	public String getUserDefineBtn() {
		return userDefineBtn;
	}


	/**
	 * The text is handed on unchanged as the userDefineBtn request attribute; this class neither
	 * parses nor checks it.
	 */
	public void setUserDefineBtn(String userDefineBtn) {
		this.userDefineBtn = userDefineBtn;
	}


	public String getParameter() {
		return parameter;
	}


	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
}
