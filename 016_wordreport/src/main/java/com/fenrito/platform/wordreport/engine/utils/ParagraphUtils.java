/*
 * Reads and rewrites paragraph text at the run level, and inserts paragraphs at XML cursors.
 * replaceInParagraph does the work for the body, header, footer and table replacers. For each map
 * entry it counts the occurrences, then finds the first remaining match with searchText for each
 * one. It merges the matched runs into one through getParagraphText and setRunText, and passes
 * that run to the PlaceholderHandler that getHandler picks.
 */
package com.fenrito.platform.wordreport.engine.utils;

import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.poi.PlaceholderType;
import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.DefaultPlaceholderHandler;
import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.EnterPlaceholderHandler;
import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.PlaceholderHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.PositionInParagraph;
import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;

/**
 * 段落工具：取段落文本、替换段落中的占位符、在指定位置插入段落
 */
public class ParagraphUtils {

	/**
	 * 段落全部文本，null 段落返回空串
	 */
	public static String getParagraphText(XWPFParagraph par) {
		return null == par ? "" : par.getText();
	}

	/**
	 * 段落中第 beginRun 到 endRun 个 run（含两端）的文本
	 */
	public static String getParagraphText(XWPFParagraph par, int beginRun, int endRun) {
		if (null == par) {
			return "";
		}
		List<XWPFRun> runs = par.getRuns();
		StringBuilder sb = new StringBuilder();
		// The start is clamped at 0 and the loop stops at the last run, so out-of-range bounds
		// give shorter text, not an exception; for runs a, b, c, the range 1 to 9 gives bc.
		for (int i = Math.max(beginRun, 0); i <= endRun && i < runs.size(); i++) {
			String text = runs.get(i).text();
			if (null != text) {
				sb.append(text);
			}
		}
		return sb.toString();
	}

	/**
	 * 替换文档正文各段落中的占位符，键为占位符（如 {ds.col}），值为替换文本
	 */
	public static void replaceInParagraphs(XWPFDocument doc, Map<String, String> replaceMap) {
		if (null == doc || null == replaceMap || replaceMap.isEmpty()) {
			return;
		}
		// Loops over a copy, since a handler may insert paragraphs into the document while it
		// replaces.
		for (XWPFParagraph par : new ArrayList<XWPFParagraph>(doc.getParagraphs())) {
			replaceInParagraph(par, replaceMap);
		}
	}

	/**
	 * 替换一个段落中的占位符。占位符可跨多个 run，替换时合并到第一个 run 中（保留其格式），替换为对应的值；
	 * PlaceholderType 中的占位符交给对应的处理类
	 */
	public static void replaceInParagraph(XWPFParagraph par, Map<String, String> replaceMap) {
		if (null == par || null == replaceMap) {
			return;
		}
		for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
			String find = entry.getKey();
			if (StringUtils.isEmpty(find)) {
				continue;
			}
			// A null value removes the placeholder.
			String value = null == entry.getValue() ? "" : entry.getValue();
			PlaceholderHandler handler = getHandler(find);
			// 替换次数以替换前出现的次数为上限，替换值中含有占位符时也不会循环
			int times = countOccurrences(par.getText(), find);
			for (int i = 0; i < times; i++) {
				// Each search restarts at the start of the paragraph and finds the first remaining
				// match; the count taken above bounds the loop.
				TextSegement found = par.searchText(find, new PositionInParagraph());
				if (null == found) {
					break;
				}
				List<XWPFRun> runs = par.getRuns();
				boolean isDefault = handler instanceof DefaultPlaceholderHandler;
				// 占位符所在的 run 合并为一个；换行占位符把段落一分为二，合并段首到占位符所在的 run
				int first = handler instanceof EnterPlaceholderHandler ? 0 : found.getBeginRun();
				// The span text is read before the later runs are blanked; runs {ds and .col}
				// yield {ds.col}, which goes into the first run and keeps its formatting.
				String text = getParagraphText(par, first, found.getEndRun());
				for (int j = first + 1; j <= found.getEndRun(); j++) {
					setRunText(runs.get(j), "");
				}
				XWPFRun run = runs.get(first);
				setRunText(run, text);
				if (isDefault) {
					// The default handler gets the real segment and the merged text with every
					// occurrence already substituted.
					handler.handle(run, found, find, text.replace(find, value));
				} else {
					// Other handlers get a segment that covers only the merged run, starting at
					// offset 0, and the text with the placeholder still in it.
					handler.handle(run, new TextSegement(first, first, 0, 0, 0, 0), find, text);
				}
			}
		}
	}

	/**
	 * 在游标位置（如表格之前）插入一个居中段落，文本使用指定字体和字号（磅）；文本为空时插入空段落
	 */
	public static XWPFParagraph insertPrabyCursor(XWPFDocument doc, XmlCursor cursor, String text, String fontFamily, int fontSize) {
		XWPFParagraph par = doc.insertNewParagraph(cursor);
		if (null == par) {
			return null;
		}
		par.setAlignment(ParagraphAlignment.CENTER);
		if (StringUtils.isNotEmpty(text)) {
			XWPFRun run = par.createRun();
			run.setText(text);
			run.setFontFamily(fontFamily);
			run.setFontSize(fontSize);
		}
		return par;
	}

	/**
	 * 在表格之前插入一个指定对齐方式的段落
	 */
	public static XWPFParagraph insertParInTableTop(XWPFDocument doc, XWPFTable table, String text, ParagraphAlignment alignment) {
		XmlCursor cursor = table.getCTTbl().newCursor();
		XWPFParagraph par = doc.insertNewParagraph(cursor);
		// This method owns its cursor, so it disposes of it here; insertPrabyCursor leaves that to
		// its caller.
		cursor.dispose();
		if (null == par) {
			return null;
		}
		par.setAlignment(alignment);
		// A run is always created here, even when the text is empty, unlike insertPrabyCursor.
		par.createRun().setText(text);
		return par;
	}

	/**
	 * 把 run 的文本整体设为 text（多个文本节点时只保留第一个）
	 */
	public static void setRunText(XWPFRun run, String text) {
		CTR ctr = run.getCTR();
		// Removes w:t nodes from the last one down to index 1, then sets index 0, so a run with
		// three text nodes ends with one that holds the text.
		for (int i = ctr.sizeOfTArray() - 1; i > 0; i--) {
			ctr.removeT(i);
		}
		run.setText(text, 0);
	}

	private static PlaceholderHandler getHandler(String find) {
		for (PlaceholderType type : PlaceholderType.values()) {
			if (type.getPlaceholder().equals(find)) {
				return type.getHandler();
			}
		}
		// Any key that is not equal to a PlaceholderType placeholder gets a new
		// DefaultPlaceholderHandler.
		return new DefaultPlaceholderHandler();
	}

	private static int countOccurrences(String text, String find) {
		if (StringUtils.isEmpty(text)) {
			return 0;
		}
		int count = 0;
		int from = 0;
		int at;
		// Counts non-overlapping matches by resuming after each one; aaaa with aa counts 2.
		while ((at = text.indexOf(find, from)) >= 0) {
			count++;
			from = at + find.length();
		}
		return count;
	}
}
