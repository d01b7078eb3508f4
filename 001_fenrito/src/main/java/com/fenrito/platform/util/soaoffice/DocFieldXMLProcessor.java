/*
 * Writes and reads the field XML files that describe template bookmarks. createDocFieldXml builds
 * a template element holding, for each table, a table element with a letter alias, followed by one
 * field element per entry of that table's comment map. It takes the comments from the system
 * database handler as descriptions and writes the text as UTF-8 to the target path. parseDoument
 * loads such a file with DOCTYPE declarations disallowed and returns the nodes matching an XPath
 * expression. Both methods wrap failures in PlatformException.
 */
package com.fenrito.platform.util.soaoffice;

import com.fenrito.platform.generator.core.ISystemDBHandler;
import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;

import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.apache.struts.taglib.TagUtils;

/**
 * 解析DocField.xml文件的worker类
 * 
 */
public class DocFieldXMLProcessor {
	private static Logger log = Logger.getLogger(DocFieldXMLProcessor.class);
	/**
	 * Aliases follow table position: the first table gets A, the second B; a 27th table makes
	 * charAt throw, which is reported as PlatformException.
	 */
	private static String ALIAS_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 创建表名对应的字段xml文件
	 * 
	 * @param table
	 * @param filePath
	 */
	public static void createDocFieldXml(String table, String filePath) {
		createDocFieldXml(new String[] { table }, filePath);
	}

	/**
	 * 创建表名对应的字段xml文件
	 * 
	 * @param tables
	 * @param filePath
	 */
	public static void createDocFieldXml(String[] tables, String filePath) {
		// A null or empty array is logged and no file is written.
		if (tables == null || tables.length <= 0) {
			log.error("未设置表名无法产生表名对应字段的xml文件");
			return;
		}
		try {
			StringBuilder xmlContent = new StringBuilder();
			xmlContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xmlContent.append("\n<template>");
			for (int i = 0; i < tables.length; i++) {
				xmlContent.append(String.format(
						"\n\t<table alias=\"%1$s\">%2$s</table>",
						ALIAS_STRING.charAt(i), tables[i]));
				ISystemDBHandler systemHander = SystemDbLoader.getDBHandler();
				// Each map key becomes a field name and its value becomes the description.
				Map<String, String> fields = systemHander.getTableComments(tables[i]);
				if (fields != null && fields.size() > 0) {
					for (Map.Entry<String, String> field : fields.entrySet()) {
						xmlContent
								.append(String
										.format("\n\t\t<field name=\"%1$s\" \t desc=\"%2$s\" \t defaultValue=\"%3$s\"/>",
												field.getKey(),
												TagUtils.getInstance().filter(StringUtils.defaultString(
														field.getValue(), "")),
												""));
					}
				}
			}
			xmlContent.append("\n</template>");
			// The bytes are encoded as UTF-8 to match the encoding declared in the header.
			FileUtils
					.createFile(xmlContent.toString().getBytes("UTF-8"), filePath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("创建表名对应字段的xml文件出错!:", e);
		}
	}

	/**
	 * 解析xml文件，返回与XPath匹配的节点
	 * 
	 * @param filePath
	 * @param nodeName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Element> parseDoument(String filePath, String nodeName) {
		try {
			// A null or missing path is reported through the catch below, nested inside the parse
			// error.
			if (filePath == null || !FileUtils.isExists(filePath)) {
				throw new PlatformException("文件路径[" + filePath
						+ "]不存在 或者为空！");
			}
			SAXReader saxReader = new SAXReader();
			// 禁止DOCTYPE声明，防止外部实体注入
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc;
			// The stream is closed right after reading, even when parsing throws.
			try (FileInputStream in = new FileInputStream(filePath)) {
				doc = saxReader.read(in);
			}
			// XPath such as "//field" matches elements at any depth.
			return doc.selectNodes(nodeName);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PlatformException(String.format("解析[%1$s]文件的[%2$s]节点出错：",
					filePath, nodeName), ex);
		}
	}
}
