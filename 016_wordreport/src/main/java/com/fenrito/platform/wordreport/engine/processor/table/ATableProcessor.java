/*
 * Base for table processors: needPrepareProcess returns true, and each subclass implements prepare
 * to act on the document with a content-element relation and the dataset.
 */
package com.fenrito.platform.wordreport.engine.processor.table;

import com.fenrito.platform.wordreport.engine.domain.poi.ContentElementRelation;
import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;

import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public abstract class ATableProcessor implements IContentProcessor {

	@Override
	public boolean needPrepareProcess() {
		return true;
	}

	/**
	 * 准备阶段处理
	 */
	public abstract void prepare(XWPFDocument doc, ContentElementRelation relation,
			Map<String, List<Map<String, Object>>> dataset);

}
