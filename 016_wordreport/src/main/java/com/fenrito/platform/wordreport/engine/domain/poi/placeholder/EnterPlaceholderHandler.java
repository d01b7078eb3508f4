/*
 * Turns an enter placeholder into real paragraph breaks by inserting new paragraphs ahead of the
 * one holding the run. Each new paragraph copies the original's horizontal and vertical alignment.
 */
package com.fenrito.platform.wordreport.engine.domain.poi.placeholder;

import java.util.List;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;

/**
 * 换行占位符的处理类
 */
public class EnterPlaceholderHandler implements PlaceholderHandler {

	@Override
	public void handle(XWPFRun run, TextSegement found, String find, String repl) {
		if(null != run && null != found) {
			XWPFParagraph par = (XWPFParagraph) run.getParent();
			if(null == par) {
				return ;
			}
			IBody parBody = par.getBody();
			ParagraphAlignment hAlignment = par.getAlignment();
			TextAlignment vAlignment = par.getVerticalAlignment();
			XmlCursor cursor = par.getCTP().newCursor();
			// For a match inside one run, repl is split on the escaped tag. With
			// "a{ph:enter}b{ph:enter}c", arr is ["a","b","c"]: the run keeps "c", and "b" goes
			// into a new paragraph above it. The cursor then moves to that paragraph, so "a" lands
			// above "b" and the original order is kept.
			if (found.getBeginRun() == found.getEndRun()) {
				String splitStr = find.replace("{", "\\{").replace("}", "\\}");
				String[] arr = repl.split(splitStr, -1);
				if(null != arr && arr.length > 0) {
					int arrLen = arr.length;
					int pos = 0;
					run.setText(arr[arrLen - 1], pos);
					for(int i=arrLen - 2; i>-1; i--) {
						XWPFParagraph newPar = parBody.insertNewParagraph(cursor);
						newPar.setAlignment(hAlignment);      // 设置对齐方式
						newPar.setVerticalAlignment(vAlignment);
						XWPFRun newRun = newPar.createRun();
						newRun.setText(arr[i]); 
						cursor.dispose();
						cursor = newPar.getCTP().newCursor();
                     }
                }
				cursor.dispose();
				return;
			}
			run.setText(repl, 0);
			// For a match spanning runs, the text of every run before the matched one is copied as
			// plain text, without formatting, into a single new paragraph above. Those runs are
			// then emptied in place.
			XWPFParagraph newPar = parBody.insertNewParagraph(cursor);
			cursor.dispose();
			newPar.setAlignment(hAlignment);      // 设置对齐方式
			newPar.setVerticalAlignment(vAlignment);
			int index = 0;
			List<XWPFRun> runs = par.getRuns();
			for(int i=0; i<runs.size(); i++) {
				XWPFRun current = runs.get(i);
				if(run.equals(current)) {
					index = i;
					break;
				}
				XWPFRun newRun = newPar.createRun();
				newRun.setText(current.text());
			}
			for(int i=0; i<index; i++) {
				runs.get(i).setText("", 0);;
			}
        }
	}
}
