/*
 * Replaces a run's text, then adds a line break to the run just before it in the same paragraph.
 * The run's position is found with equals; if it is the first run or is not found, index stays 0
 * and no break is added. Without a parent paragraph, only the text is replaced.
 */
package com.fenrito.platform.wordreport.engine.domain.poi.placeholder;

import java.util.List;

import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 换行占位符的处理类
 */
public class BreakPlaceholderHandler implements PlaceholderHandler {

	/**
	 * 替换文本后在前一个run中添加换行
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void handle(XWPFRun run, TextSegement found, String find, String repl) {
		run.setText(repl, 0);
		XWPFParagraph par = (XWPFParagraph) run.getParent();
		if(null != par) {
			List<XWPFRun> runs = par.getRuns();
			int index = 0;
			for(int i=0; i<runs.size(); i++) {
				if(run.equals(runs.get(i))) {
					index = i;
					break;
				}
			}
			if(index > 0) {
				runs.get(index - 1).addBreak();
			}
		}
	}
}
