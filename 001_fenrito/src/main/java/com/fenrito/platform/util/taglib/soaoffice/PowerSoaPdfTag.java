/*
 * Renders a PDF viewer control for a document under the web path. doEndTag sets the control's
 * server, port and URL from the shared resources handler, then opens webPath + "/" + url through
 * filterFileUrl. It then writes the two script includes and the event handlers for init, open,
 * close and toolbar clicks, followed by the OBJECT tag. Button ids added in getInit are matched by
 * the same ids in getCustomToolBarClick, so both must change together. Errors are logged and
 * swallowed, so the page still completes.
 */
package com.fenrito.platform.util.taglib.soaoffice;

import SOAPDFX.SOAPDFCtrl;

import com.fenrito.platform.util.soaoffice.SoaOfficeResourcesHandler;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Logger;

/**
 * <p>标签描述:显示PDF</p>
 */
public class PowerSoaPdfTag extends PowerBaseSoaOfficeTag {

	private static final long serialVersionUID = 6761288111115660824L;

	/** 日志 */
	protected static Logger log = Logger.getLogger(PowerSoaPdfTag.class);

	/** PDF地址 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		try {
			SOAPDFCtrl SOACtrl = new SOAPDFCtrl(response);
			SOACtrl.Server = SoaOfficeResourcesHandler.getInstance().getSoaOfficeServer();
			SOACtrl.ServerPort = SoaOfficeResourcesHandler.getInstance().getSoaOfficePort();
			SOACtrl.ServerURL = SoaOfficeResourcesHandler.getInstance().getSoaOfficeServerURL();
			log.info("请求地址：" + url);
			// Turns the page-relative url into a path under webPath; the url field itself now
			// holds the prefixed value.
			url = webPath + "/" + url;			
			SOACtrl.webOpen(this.filterFileUrl(url, ""));
			// 写入js控件事件
			out.write("<script language=\"javascript\"  type=\"text/javascript\" src=\"" + webPath
					+ "/scripts/plugin/control.js\"></script>\n");
			out.write("<script language=\"javascript\"  type=\"text/javascript\" src=\"" + webPath
					+ "/scripts/plugin/soahelper.js\"></script>\n");
			out.write(getInit());// 初始化插件
			out.write(getDocumentOpened());
			out.write(getDocumentClosed());
			out.write(getCustomToolBarClick());
			out.write(this.getOfficePluginsObject());
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so super.doEndTag still runs and any output
			// already written stays on the page.
			log.error("书签解析出错：" + e.getMessage());
			e.printStackTrace();
		}
		return super.doEndTag();
	}

	/**
	 * Pdf 初始化工具条
	 */
	@Override
	protected String getInit() {
		// Buttons get ids 4–16, skipping 15; ids 7 and 12 are "-" entries that have no handler in
		// getCustomToolBarClick.
		StringBuffer initFunction = new StringBuffer();
		initFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnInit()\" for=\"SOAPDFCtrl\">\n");
		initFunction.append("SOAPDFCtrl.AppendToolButton(4, \"适合页面\", 3);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(5, \"实际大小\", 3);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(6, \"适合宽度\", 3);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(7, \"-\");");
		initFunction.append("SOAPDFCtrl.AppendToolButton(8, \"首页\",0);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(9, \"上一页\",0);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(10, \"下一页\", 0);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(11, \"尾页\", 0);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(12, \"-\");");
		initFunction.append("SOAPDFCtrl.AppendToolButton(13, \"缩小\", 0);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(14, \"放大\", 0);");
		initFunction.append("SOAPDFCtrl.AppendToolButton(16, \"全屏/还原\", 4);");
		initFunction.append("</SCRIPT>\n");
		return initFunction.toString();
	}

	private String getDocumentOpened() {
		StringBuffer openedFunction = new StringBuffer();
		openedFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnDocumentOpened(str, obj)\" for=\"SOAPDFCtrl\">\n");
		// Sets a page-level flag that getDocumentClosed clears again.
		openedFunction.append("bDocOpen = true;\n");
		openedFunction.append("</SCRIPT>\n");
		return openedFunction.toString();
	}

	@Override
	protected String getDocumentClosed() {
		StringBuffer coloseFunction = new StringBuffer();
		coloseFunction.append("<SCRIPT language=\"JavaScript\" event=\"OnDocumentClosed()\" for=\"SOAPDFCtrl\">\n");
		coloseFunction.append("bDocOpen = false;\n");
		coloseFunction.append("</SCRIPT>\n");
		return coloseFunction.toString();
	}

	/**
	 * 【getCustomToolBarClick】描述： 设置工具栏事件
	 */
	private String getCustomToolBarClick() {
		StringBuffer toolFunction = new StringBuffer();
		toolFunction
				.append("<SCRIPT language=\"JavaScript\" event=\"OnCustomToolBarClick(index, caption)\" for=\"SOAPDFCtrl\">\n");
		// Ids 4, 5 and 6 map to SetPageFit(2), SetPageFit(1) and SetPageFit(3); id 16 flips the
		// FullScreen property.
		toolFunction.append("if(index == 4)  SOAPDFCtrl.SetPageFit(2);");
		toolFunction.append("if(index == 5)  SOAPDFCtrl.SetPageFit(1);");
		toolFunction.append("if(index == 6)  SOAPDFCtrl.SetPageFit(3);");
		toolFunction.append("if(index == 8)  SOAPDFCtrl.GoToFirstPage();");
		toolFunction.append("if(index == 9)  SOAPDFCtrl.GoToPreviousPage();");
		toolFunction.append("if(index == 10) SOAPDFCtrl.GoToNextPage();");
		toolFunction.append("if(index == 11) SOAPDFCtrl.GoToLastPage();");
		toolFunction.append("if(index == 13) SOAPDFCtrl.ZoomOut();");
		toolFunction.append("if(index == 14) SOAPDFCtrl.ZoomIn();");
		toolFunction.append("if(index == 16) SOAPDFCtrl.FullScreen = !SOAPDFCtrl.FullScreen;");
		toolFunction.append("</SCRIPT>\n");
		return toolFunction.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getOfficePluginsObject() {
		StringBuffer officePlugins = new StringBuffer();

		// Plugin URL, version and class id are all read from the resources handler singleton, as
		// are the server settings in doEndTag.
		String pdfPluginUrl = SoaOfficeResourcesHandler.getInstance().getDownloadZSPDFPluginURL();
		String versionNumber = SoaOfficeResourcesHandler.getInstance().getZsPdfVersion();
		String classID = SoaOfficeResourcesHandler.getInstance().getZsPdfClassid();

		// The id "SOAPDFCtrl" must match the for attribute of every event script above. The text
		// inside the OBJECT element is shown only when the browser cannot load the control.
		officePlugins.append("<OBJECT id=\"SOAPDFCtrl\" codeBase=\"ZSPDF.ocx#version=" + versionNumber
				+ "\" height=\"100%\" width=\"100%\" classid=\"clsid:" + classID + "\" data=\"\" >\n");
		officePlugins
				.append("本机尚未安装卓正OFFICE组件，请安装浏览器上方黄色提示条或弹出提示框中的卓正OFFICE组件。\n");
		officePlugins.append("<div align=center STYLE=\"color:red;\"><a href=\"" + pdfPluginUrl
				+ "\" style=\"color:red\">手动安装</a>,安装后重新刷新页面</div>\n");
		officePlugins.append("</OBJECT>");
		return officePlugins.toString();
	}

}
