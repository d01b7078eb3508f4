/*
 * Formats the text between a start tag and its end tag as subscript or superscript. It finds the
 * end tag in the paragraph and gathers the text of the runs from the start tag's run to the end
 * tag's run. Text before the start tag and after the end tag is split off into new runs. The inner
 * text goes into the matched run, which gets the vertical alignment. The other runs in the range
 * are emptied. Nothing happens when run or found is null.
 */
package com.fenrito.platform.wordreport.engine.domain.poi.placeholder;

import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.utils.ParagraphUtils;

import java.util.List;

import org.apache.poi.xwpf.usermodel.PositionInParagraph;
import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.VerticalAlign;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 下标占位符的处理类
 */
public class SubscriptPlaceholderHandler implements PlaceholderHandler {
	// 下标占位符
    private static final String SUBSCRIPT = "{ph:subscript}";
    // 上标占位符
    private static final String SUPERSCRIPT = "{ph:superscript}";
    // 下标结束标签
    private static final String SUBSCRIPT_END = "{/ph:subscript}";
    // 上标结束标签
    private static final String SUPERSCRIPT_END = "{/ph:superscript}";
    
	@Override
	public void handle(XWPFRun run, TextSegement found, String find, String repl) {
		if (null != run && null != found) {
			XWPFParagraph par = (XWPFParagraph) run.getParent();
			TextSegement foundEnd = null;
			if (SUBSCRIPT.equals(find)) {
				// The search starts at the paragraph's beginning, so the first end tag in the
				// paragraph is used; with no end tag, the paragraph is left untouched.
				foundEnd = par.searchText(SUBSCRIPT_END, new PositionInParagraph());
			} else if (SUPERSCRIPT.equals(find)) {
				foundEnd = par.searchText(SUPERSCRIPT_END, new PositionInParagraph());
			}
			if (null == foundEnd) {
				return;
			}
			int startIndex = found.getBeginRun();
			int endIndex = foundEnd.getEndRun();
			String originalText = ParagraphUtils.getParagraphText(par, startIndex, endIndex);
			// This tag-stripped text is kept only when startIndex exceeds endIndex; otherwise it
			// is replaced below by the text strictly between the tags.
			String text = null;
			if (SUBSCRIPT.equals(find)) {
				text = StringUtils.isEmpty(originalText) ? 
						"" : originalText.replaceAll(this.exchangeRegex(SUBSCRIPT), "").replaceAll(this.exchangeRegex(SUBSCRIPT_END), "");
			} else if (SUPERSCRIPT.equals(find)) {
				text = StringUtils.isEmpty(originalText) ? 
						"" : originalText.replaceAll(this.exchangeRegex(SUPERSCRIPT), "").replaceAll(this.exchangeRegex(SUPERSCRIPT_END), "");
			}
			// 开始标签前和结束标签后的文本拆分到单独的run中
			if (startIndex <= endIndex) {
				// 执行非上下标占位符前有文本的格式控制
				if (originalText.indexOf(find) > 0) {
					// When text precedes the start tag in the first run, a run holding that prefix
					// is inserted before it, and both indexes shift by one. For
					// "H{ph:subscript}2{/ph:subscript}O", the inserted run holds "H".
					XWPFRun newRun = par.insertNewRun(startIndex);
					String newText = originalText.substring(0, originalText.indexOf(find));
					newRun.setText(newText);
					startIndex ++;
					endIndex ++;
				}
				if (SUBSCRIPT.equals(find)) {
					text = originalText.substring(originalText.indexOf(SUBSCRIPT) + find.length(), originalText.indexOf(SUBSCRIPT_END));
				} else if (SUPERSCRIPT.equals(find)) {
					text = originalText.substring(originalText.indexOf(SUPERSCRIPT) + find.length(), originalText.indexOf(SUPERSCRIPT_END));
				}
				// 执行非上下标占位符后有文本的格式控制
				int textLastIndex = 0;
				if (SUBSCRIPT.equals(find)) {
					textLastIndex = originalText.indexOf(SUBSCRIPT_END) + SUBSCRIPT_END.length();
				} else if (SUPERSCRIPT.equals(find)) {
					textLastIndex = originalText.indexOf(SUPERSCRIPT_END) + SUPERSCRIPT_END.length();
				}
				// For "{ph:subscript}2{/ph:subscript}m", the end tag starts at 15 and is 15 long,
				// so textLastIndex is 30; the length is 31, so "m" goes into a new run after the
				// end tag's run.
				if (originalText.length() > textLastIndex) {
					XWPFRun newRun = par.insertNewRun(endIndex + 1);
					String newText = originalText.substring(textLastIndex);
					newRun.setText(newText);
				}
			}
			if (SUBSCRIPT.equals(find)) {
				run.setSubscript(VerticalAlign.SUBSCRIPT);
			} else if (SUPERSCRIPT.equals(find)) {
				run.setSubscript(VerticalAlign.SUPERSCRIPT);
			}
			// 替换第一个run文本
			run.setText(text, 0);
			// 清空替换run文本
			XWPFRun clearRun = null;
			// runs is read after the insertions, so its indexes already count any prefix run.
			// Clearing starts after the formatted run and stops at the end tag's run, which leaves
			// the suffix run intact.
			List<XWPFRun> runs = par.getRuns();
			for(int i=startIndex + 1; i <=endIndex; i++) {			
				clearRun = runs.get(i);
				clearRun.setText("", 0);
			}
		}
	}
	
	/**
     * 将{}转成\{和\}
     *
     * @param str 需要格式化的字符串
     * @return 格式化后的字符串
     */
    private String exchangeRegex(String str) {
        // Braces are quantifier syntax in Java regex, so tags are escaped before being used as
        // replaceAll patterns.
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        return str.replace("{", "\\{").replace("}", "\\}");
    }
}
