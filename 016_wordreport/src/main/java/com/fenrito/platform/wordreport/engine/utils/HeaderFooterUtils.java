/*
 * Runs the body's placeholder replacement over every header and footer of a document. Paragraphs
 * go to ParagraphUtils.replaceInParagraph, and tables go to PoiTableUtils.replaceInTable, which
 * also descends into nested tables, so header and footer content is handled exactly like body
 * content.
 */
package com.fenrito.platform.wordreport.engine.utils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;

/**
 * 页眉页脚工具
 */
public class HeaderFooterUtils {

	/**
	 * 替换页眉和页脚（含其中表格）中的占位符
	 */
	public static void replaceHeader(XWPFDocument doc, Map<String, String> replaceMap) {
		if (null == doc || null == replaceMap || replaceMap.isEmpty()) {
			return;
		}
		for (XWPFHeader header : doc.getHeaderList()) {
			// Loops over a copy of the list, since the line-break handler splits a paragraph and
			// may add paragraphs while the loop runs.
			for (XWPFParagraph par : new ArrayList<XWPFParagraph>(header.getParagraphs())) {
				ParagraphUtils.replaceInParagraph(par, replaceMap);
			}
			for (XWPFTable table : header.getTables()) {
				PoiTableUtils.replaceInTable(table, replaceMap);
			}
		}
		for (XWPFFooter footer : doc.getFooterList()) {
			for (XWPFParagraph par : new ArrayList<XWPFParagraph>(footer.getParagraphs())) {
				ParagraphUtils.replaceInParagraph(par, replaceMap);
			}
			for (XWPFTable table : footer.getTables()) {
				PoiTableUtils.replaceInTable(table, replaceMap);
			}
		}
	}
}
