/*
 * Writes the markup that loads the LODOP print plugin into a page. It first includes LodopFuncs.js
 * from a fixed folder of the web application, then adds an object/embed pair whose ids are the
 * printer name followed by _OB and _EM. Last comes an inline script that declares a global
 * variable named after the printer and fills a printer object with the name, position, size,
 * element ids, trimmed function id and the client's remote address, for client-side code to read.
 * Blank attributes are replaced with defaults before anything is written.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.exception.PlatformException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * LODOP打印插件标记
 */
public class PowerLodopPrinterTag extends TagSupport {
	private static final long serialVersionUID = 2588716538998843616L;
	
	private static final String DEFAULT_TOP = "0";
	private static final String DEFAULT_LEFT = "0";
	private static final String DEFAULT_WIDTH = "100%";
	private static final String DEFAULT_HEIGHT = "100%";
	private static final String DEFAULT_PRINTER = "LODOP";
	
	private String function;
	private String top;
	private String left;
	private String width;
	private String height;
	private String printer;
	

	@Override
	public int doStartTag() {
		// processDefault stores each default back into its field, so the getters return the
		// defaults once the tag has run; commons-lang isEmpty keeps a value made only of spaces.
		this.top = this.processDefault(top, DEFAULT_TOP);
		this.left = this.processDefault(left, DEFAULT_LEFT);
		this.width = this.processDefault(width, DEFAULT_WIDTH);
		this.height = this.processDefault(height, DEFAULT_HEIGHT);
		this.printer = this.processDefault(printer, DEFAULT_PRINTER);
		
		try{
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			JspWriter out = pageContext.getOut();
			
			// The script and the installer link both resolve under this folder; for example,
			// context /app gives /app/pages/platform/plug-in/lodop/LodopFuncs.js.
			String ctx = request.getContextPath() + "/pages/platform/plug-in/lodop/";
			out.println("<script language=\"javascript\" src=\"" + ctx + "LodopFuncs.js\"></script>");
			
			out.println("<object id=\"" + printer + "_OB\" classid=\"clsid:2105C259-1E0C-4534-8141-A753534CB4CA\" width=0 height=0> ");
			out.println("<embed id=\"" + printer  + "_EM\" type=\"application/x-print-lodop\" width=0 height=0 pluginspage=\"" + ctx + "install_lodop.exe\"></embed>");
			out.println("</object>");
			
			out.println("<script type=\"text/javascript\">");
			// The printer attribute is emitted as a JavaScript identifier, so it must be a valid
			// variable name; the default LODOP produces var LODOP.
			out.println("   var " + this.printer + ";");
			
			out.println("	var printer = {};");
			out.println("	printer.name = \"" + this.printer + "\";");
			out.println("   printer.left = \"" + this.left + "\";");
			out.println("   printer.top = \"" + this.top + "\";");
			out.println("   printer.width = \"" + this.width + "\";");
			out.println("   printer.height = \"" + this.height + "\";");
			out.println("   printer.objectId = \"" + this.printer+ "_OB\";");
			out.println("   printer.embedId = \"" + this.printer+ "_EM\";");
			
			// The function id has its surrounding whitespace trimmed; the address is the remote
			// address the server sees for this request.
			out.println("	printer.functionId = \"" +  StringUtils.trim(this.function)+ "\";");
			out.println("	printer.ip = \""+ request.getRemoteAddr() +"\";");
			out.println("</script>");
			out.flush();
		}catch(Exception f){
			// The method declares no checked exceptions, so write errors are wrapped in
			// PlatformException.
			throw new PlatformException("生成Lodop插件信息时发生异常：" + f.getMessage(), f);
		}
		return SKIP_BODY;
	}
	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}

	/**
	 * @param function the function to set
	 */
	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * @return the top
	 */
	public String getTop() {
		return top;
	}

	/**
	 * @param top the top to set
	 */
	public void setTop(String top) {
		this.top = top;
	}

	/**
	 * @return the left
	 */
	public String getLeft() {
		return left;
	}

	/**
	 * @param left the left to set
	 */
	public void setLeft(String left) {
		this.left = left;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @return the printer
	 */
	public String getPrinter() {
		return printer;
	}

	/**
	 * @param printer the printer to set
	 */
	public void setPrinter(String printer) {
		this.printer = printer;
	}
	/**
	 * 当属性为空时，设置默认值，否则返回自身属性值
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	private String processDefault(String value, String defaultValue){
		// Only null and the empty string fall back to the default.
		if(StringUtils.isEmpty(value)){
			return defaultValue;
		}
		return value;
	}

}
