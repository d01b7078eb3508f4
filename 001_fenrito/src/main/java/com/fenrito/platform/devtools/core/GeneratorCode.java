package com.fenrito.platform.devtools.core;

import com.fenrito.platform.devtools.bean.ModelTable;
import com.fenrito.platform.util.exception.PlatformException;

import org.apache.log4j.Logger;

/**
 * <p>Title:GeneratorCode </p>
 * <p>Description: 代码生成器基类，子类必须实现的方法:printCodeContext()
 * 						输出代码</p>
 *
 */
public abstract class GeneratorCode {
	/**
	 * 日志log
	 */
	protected  Logger log = Logger.getLogger(GeneratorCode.class);
	/**
	 * 代码输出存储
	 */
	protected StringBuilder out = new StringBuilder();
	
	/**
	 * 打印代码输出
	 * @param model
	 * @throws PlatformException
	 */
	public abstract void printCodeContext(ModelTable model) throws PlatformException;
	
	/**
	 * 获得生产的代码
	 * 
	 * @param model
	 * @return
	 * @throws PlatformException
	 */
	public byte[] getCode(ModelTable model) throws PlatformException{
		// out is cleared first, so each call on the same instance returns only the code for this
		// model.
		out.setLength(0);
		printCodeContext(model);
		String codeEncoding = "UTF-8";
		// This runs after printCodeContext because the JSP encoding is read from the generated
		// text itself.
		if(this instanceof GeneratorJsp) codeEncoding = this.getPageEconding();
		try{
			return out.toString().getBytes(codeEncoding);
		} catch (Exception e) {
			// An unsupported encoding name falls back to the platform default charset.
			return out.toString().getBytes();
		}
	}
	
	/**
	 * 输出换行符
	 */
	protected void println(){
		out.append("\n");
	}
	
	/**
	 * 输出
	 * @param context
	 */
	protected void print(String context){
		out.append(context);
	}
	
	/**
	 * 输出(换行)
	 * @param context
	 */
	protected void println(String context){
		// The newline goes before the text, so the output starts with a line break and never ends
		// with one.
		out.append("\n" + context);
	}
	
	/**
	 * 输出(换行+tab)
	 * @param context
	 */
	protected void printlnTab(String context){
		out.append("\n\t" + context);
	}
	
	/**
	 * 输出(换行+方法内的层级)
	 * @param context
	 */
	protected void printlnCode(String context){
		out.append("\n\t\t" + context);
	}
	
	/**
	 * 输出java文件注释
	 */
	protected void printlnJavaAnnotate(String className, String desc){
		println();
		println("/**");
		println(String.format(" * FileName    %1$s.java", className));
		println(String.format(" * Description %1$s", desc));
		println(" * @Copyright  Acme Example Corp. Rights Reserved ");
		println(" * @Company    Acme Example Corp.");
		println(" * @author     create code tools");
		println(" * @version    1.0");
		// Formats the current millis as yyyy-MM-dd HH:mm:ss in the default time zone.
		println(String.format(" * Create Date %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", System.currentTimeMillis()));
		println(" **/");
	}
	
	/**
	 * 获得JSP页面编码
	 */
	private String getPageEconding() {
		int i = out.indexOf("pageEncoding=\"GBK\"");
		int j = out.indexOf("encoding=\"GBK\"");
		return i > 0 || j > 0 ? "GBK" : "UTF-8";
	}
}
