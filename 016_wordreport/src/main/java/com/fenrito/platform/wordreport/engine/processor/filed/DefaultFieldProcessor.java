/*
 * Replaces ordinary text placeholders in a Word document with single-row dataset values and
 * PlaceholderType constants. fillContent first builds one map of lowercase "{dataset.column}"
 * keys, then adds the PlaceholderType entries. It passes that same map to the table, paragraph and
 * header/footer replacement utilities in turn, and inserts pictures last. The picture step needs a
 * CustomXWPFDocument.
 */
package com.fenrito.platform.wordreport.engine.processor.filed;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;
import com.fenrito.platform.wordreport.engine.domain.poi.CustomXWPFDocument;
import com.fenrito.platform.wordreport.engine.domain.poi.PlaceholderType;
import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;
import com.fenrito.platform.wordreport.engine.utils.HeaderFooterUtils;
import com.fenrito.platform.wordreport.engine.utils.ParagraphUtils;
import com.fenrito.platform.wordreport.engine.utils.PictureUtils;
import com.fenrito.platform.wordreport.engine.utils.PoiTableUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 默认的实现，用于替换一般文本，可以处理如下占位符
 * 
 * 1、{数据集.列名} ---单行数据集中的字段值 <br/>
 * 2、PlaceholderType 中定义的占位符<br/>
 * 
 */
public class DefaultFieldProcessor implements IContentProcessor {

	@Override
	public void fillContent(XWPFDocument doc, ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		// A null document or an empty dataset returns before any step runs, including picture
		// insertion.
		if (null == doc || CollectionUtils.isEmpty(dataset)) {
			return;
		}

		// 构建需要替换的数据
		Map<String, String> replaceMap = buildReplace(dataset);
		// 填充占位符
		fillPlaceHolder(replaceMap);

		// 替换表格中的元素
		PoiTableUtils.replaceInTable(doc, replaceMap);

		// 替换段落中的元素
		ParagraphUtils.replaceInParagraphs(doc, replaceMap);

		// 填充页眉页脚
		HeaderFooterUtils.replaceHeader(doc, replaceMap);

		// This check comes after all text replacement, so a plain XWPFDocument is already modified
		// when the exception is thrown.
		if (doc instanceof CustomXWPFDocument) {
			// 填充图片
			PictureUtils.insertPictureToDoc((CustomXWPFDocument) doc);
		} else {
			String logmsg = "doc对象无法进行图片插入，请检查对应类的使用";
			SysLog.error(this.getClass(), logmsg);
			throw new EngineException(logmsg);
		}

	}

	@Override
	public List<String> checkData(ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		return null;
	}

	private Map<String, String> buildReplace(Map<String, List<Map<String, Object>>> dataset) {
		Map<String, String> replaceMap = new LinkedHashMap<String, String>();
		for (String dsKey : dataset.keySet()) {
			List<Map<String, Object>> datas = dataset.get(dsKey);
			// Only datasets with exactly one row contribute keys; empty or multi-row datasets add
			// nothing here.
			if (!CollectionUtils.isEmpty(datas) && (datas.size() == 1)) {
				Map<String, Object> data = datas.get(0);
				String tempVal = null;
				for (String colKey : data.keySet()) {
					tempVal = MapUtils.getString(data, colKey);
					// Any value that StringUtils.isEmpty treats as empty is written as "--".
					tempVal = StringUtils.isEmpty(tempVal) ? "--" : tempVal;
					// An empty dataset or column name makes generatorKey return null, so the value
					// is stored under a null key.
					replaceMap.put(generatorKey(dsKey, colKey), tempVal);
				}
			}
		}
		return replaceMap;
	}

	private String generatorKey(String dsKey, String colKey) {
		if (StringUtils.isEmpty(dsKey) || StringUtils.isEmpty(colKey)) {
			return null;
		}
		// 必须小写
		StringBuilder sb = new StringBuilder(16);
		// Both parts are lowercased, e.g. dataset "Sales" with column "Total" becomes
		// "{sales.total}".
		sb.append('{').append(dsKey.toLowerCase()).append('.').append(colKey.toLowerCase()).append('}');
		return sb.toString();
	}

	/**
	 * 填充占位符
	 */
	private void fillPlaceHolder(Map<String, String> replaceMap) {
		PlaceholderType[] types = PlaceholderType.values();
		if (null != types && types.length > 0) {
			for (int i = 0; i < types.length; i++) {
				PlaceholderType type = types[i];
				// This runs after buildReplace, so a data key equal to a placeholder is
				// overwritten by the constant's value.
				replaceMap.put(type.getPlaceholder(), type.getValue());
			}
		}
	}

	@Override
	public String getAlias() {
		return "defaultField";
	}

	@Override
	public String getName() {
		return "段落处理";
	}

	@Override
	public String getClassName() {
		return this.getClass().getName();
	}

	@Override
	public String getExplainUrl() {
		return "/defaultField";
	}

	@Override
	public boolean needPrepareProcess() {
		return false;
	}

}
