/*
 * Returns just the title of an HTML page, parsing the whole file with htmlparser's HtmlPage
 * visitor, first as UTF-8 and, if that attempt throws, again as GBK.
 */
package com.fenrito.platform.searcher.parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.HtmlPage;

/**
 * 解析HTML文件的标题
 *
 */
public class HTMLFileTitleParser implements IFileParser {

	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("deprecation")
	public String parse(File f) throws UnsupportedEncodingException, FileNotFoundException, ParserException {
		if(f==null){
			throw new IllegalArgumentException("不能对一个空文件对象进行解析！");
		}
		if(!f.exists()||!f.isFile()||!f.canRead()){
			throw new IllegalArgumentException("不能对文件："+f.getAbsolutePath()+"，进行解析");
		}
		// 将输入的值放到sb里变成字符串
		String sb = "";
		Parser parser = null;
		HtmlPage htmlPage = null;
		try {
			parser = new Parser(f.getAbsolutePath());
			parser.setEncoding("utf-8");
			htmlPage = new HtmlPage(parser);
			parser.visitAllNodesWith(htmlPage);
			sb = htmlPage.getTitle();
		} catch (Exception e) {
			e.printStackTrace();
			parser = new Parser(f.getAbsolutePath());
			parser.setEncoding("gbk");
			htmlPage = new HtmlPage(parser);
			parser.visitAllNodesWith(htmlPage);
			sb = htmlPage.getTitle();
		}
		return sb;
	}
	
	public static void main(String[] args) throws Exception {
		File f = new File("F:/projects/WZ/wz/pages/szepb/zxy/wtcl.jsp");
		HTMLFileTitleParser hfp = new HTMLFileTitleParser();
		String result = hfp.parse(f);
		System.out.println("解析文件的结果为：" + result);
	}

}
