package com.fenrito.platform.wordreport.engine.domain.poi.placeholder;

import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 占位符处理接口
 */
public interface PlaceholderHandler {

	/**
	 * 处理占位符
	 * @param run
	 * @param found
	 * @param find
	 * @param repl
	 */
	public abstract void handle(XWPFRun run, TextSegement found, String find, String repl);
}
