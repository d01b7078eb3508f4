/*
 * Writes the markup a page needs to drive the Lodop print plugin. It loads a helper script from
 * the application's plugin folder and declares hidden object and embed elements. It then defines a
 * JavaScript printer object holding position, size, element ids, function id and the client
 * address. Empty attributes are first replaced with defaults, and the tag body is never evaluated.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.exception.PlatformException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Lodop报表启动标签
 *
 */
public class PowerLodopPrinterTag extends TagSupport{

	private static final long serialVersionUID = 2588716538998843616L;
	
	/**
	 * Each of these defaults applies when its attribute is null or "". Whitespace-only values are
	 * kept as given.
	 */
	private static final String DEFAULT_TOP = "0";
	private static final String DEFAULT_LEFT = "0";
	private static final String DEFAULT_WIDTH = "100%";
	private static final String DEFAULT_HEIGHT = "100%";
	private static final String DEFAULT_PRINTER = "LODOP";
	
	/**
	 * 功能ID
	 */
	private String function;
	/**
	 * 顶部位置
	 */
	private String top;
	/**
	 * 左部位置
	 */
	private String left;
	/**
	 * 打印窗口宽度
	 */
	private String width;
	/**
	 * 打印窗口高度
	 */
	private String height;
	/**
	 * 插件对象名称
	 */
	private String printer;

	public PowerLodopPrinterTag() {			
		
	}
	
	public int doStartTag(){
		// Defaults are written back into the fields, so the getters return the defaulted values
		// after this call.
		this.top = this.processDefault(this.top, PowerLodopPrinterTag.DEFAULT_TOP);
		this.left =  this.processDefault(this.left, PowerLodopPrinterTag.DEFAULT_LEFT);
		this.width =  this.processDefault(this.width, PowerLodopPrinterTag.DEFAULT_WIDTH);
		this.height =  this.processDefault(this.height, PowerLodopPrinterTag.DEFAULT_HEIGHT);
		this.printer =  this.processDefault(this.printer, PowerLodopPrinterTag.DEFAULT_PRINTER);
		
		try{
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			
			JspWriter out = this.pageContext.getOut();	
			
			// For a context path "/app" this gives "/app/pages/platform/plug-in/lodop/", which
			// serves both the script and the installer.
			String ctx = request.getContextPath() + "/pages/platform/plug-in/lodop/";
			
			out.println("<script language=\"javascript\" src=\""+ctx+"LodopFuncs.js\"></script>");
			// Element ids derive from printer: the default "LODOP" yields "LODOP_OB" and
			// "LODOP_EM". The same ids are repeated in printer.objectId and printer.embedId.
			out.println("<object id=\""+this.printer+"_OB\" classid=\"clsid:2105C259-1E0C-4534-8141-A753534CB4CA\" width=0 height=0> ");		  
			out.println("<embed id=\""+this.printer+"_EM\" type=\"application/x-print-lodop\" width=0 height=0 pluginspage=\""+ctx+"install_lodop.exe\"></embed>");
			out.println("</object>");
		
			out.println("<script type=\"text/javascript\">");
			// A global script variable named by the printer value is declared, so printer must be
			// a valid JavaScript identifier.
			out.println("   var "+this.printer+";");
			out.println("\tvar printer = {};");
			out.println("\tprinter.name = \""+this.printer+"\";");
			out.println("   printer.left = \""+this.left+"\";");
			out.println("   printer.top = \""+this.top+"\";");
			out.println("   printer.width = \""+this.width+"\";");
			out.println("   printer.height = \""+this.height+"\";");
			out.println("   printer.objectId = \""+this.printer+"_OB\";");
			out.println("   printer.embedId = \""+this.printer+"_EM\";");
			// The commons-lang trim returns null for null, so a missing function is printed as the
			// text "null".
			out.println("\tprinter.functionId = \""+ StringUtils.trim(this.function)+"\";"); 
			// The client address is taken from the request as the server sees it.
			out.println("\tprinter.ip = \""+ request.getRemoteAddr() +"\";");
			out.println("</script>");
			out.flush();
			return Tag.SKIP_BODY;
		}catch(Exception e){ 
			// Any failure while writing, including an IOException, is rethrown as a
			// PlatformException.
			throw new PlatformException("生成Lodop插件信息时发生异常："+e.getMessage(), e);
		}
		
	}

	public String getFunction() {
		return this.function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getTop() {
		return this.top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getLeft() {
		return this.left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getWidth() {
		return this.width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return this.height;
	}

	public void setHeight(String height) {
		this.height = height;
	}	

	public String getPrinter() {
		return this.printer;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}
	
	private String processDefault(String value,String defaultValue){
		if(StringUtils.isEmpty(value)){
			return defaultValue;
		}else{
			return  value;
		}
	}
}
