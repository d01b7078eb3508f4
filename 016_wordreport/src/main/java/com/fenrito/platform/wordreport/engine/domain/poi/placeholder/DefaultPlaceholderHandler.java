/*
 * Overwrites the run's first text slot with the replacement, and does nothing when the run is null
 * or the find string is empty; the found segment is ignored.
 */
package com.fenrito.platform.wordreport.engine.domain.poi.placeholder;

import com.fenrito.platform.wordreport.common.utils.StringUtils;

import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 默认占位符处理类实现
 */
public class DefaultPlaceholderHandler implements PlaceholderHandler {

	/**
	 * 直接在对应run对象中执行替换操作即可
	 */
	@Override
	public void handle(XWPFRun run, TextSegement found, String find, String repl) {
		if(null != run && !StringUtils.isEmpty(find)) {
			run.setText(repl, 0);
		}
	}

}
