/*
 * Replaces a config table in a Word document with an ECharts chart image. The chart option comes
 * from the first row of the first listed dataset found. It is checked as JSON and written to a
 * per-thread temp .js file, which EchartsImgCreator renders to a per-thread .png. The chart title
 * and image are placed using a cursor on the config table, the table is removed, and both temp
 * files are deleted. checkData only reports dataset keys that the template's datasets lack.
 */
package com.fenrito.platform.wordreport.engine.processor.chart.echarts;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;
import com.fenrito.platform.wordreport.engine.domain.poi.POIReportConstants;
import com.fenrito.platform.wordreport.engine.processor.chart.AChartProcessor;
import com.fenrito.platform.wordreport.engine.processor.chart.echarts.base.ChartInfo;
import com.fenrito.platform.wordreport.engine.utils.EchartsImgCreator;
import com.fenrito.platform.wordreport.engine.utils.FileUtils;
import com.fenrito.platform.wordreport.engine.utils.ParagraphUtils;
import com.fenrito.platform.wordreport.engine.utils.PictureUtils;
import com.fenrito.platform.wordreport.engine.utils.PoiTableUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlCursor;

/**
 * Echarts内容表格处理器
 */
public class EchartsProcessor extends AChartProcessor {

	/**
	 * The table is deleted only after the title and image are inserted, since both are placed
	 * using a cursor on that table.
	 */
	@Override
	public void fillContent(XWPFDocument doc, ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		if (null == doc || null == content || null == content) {
			return;
		}
		List<XWPFTable> tables = doc.getTables();
		if (CollectionUtils.isEmpty(tables)) {
			return;
		}
		// contentIndex is used directly as a position in the document's table list, so it must
		// match the table's current position; an index past the end throws
		// IndexOutOfBoundsException.
		XWPFTable currTable = tables.get(content.getContentIndex());
		if (null == currTable) {
			return;
		}
		// getData may return null when none of the keys exists; parseChartConfig then returns
		// null, which ends in the EngineException below.
		List<Map<String, Object>> data = this.getData(content, dataset);
		ChartInfo info = this.parseChartConfig(content, data);
		if (null == info) {
			throw new EngineException("echarts图表的配置信息或数据集数据为空(处理器:" + getAlias() + ")");
		}
		this.processOtherInfo(doc, currTable, info);
		String imgFile = this.createImageFile(info);
		this.insertImage(doc, currTable, imgFile, info);
		PoiTableUtils.deleteTableByIndex(doc, content.getContentIndex());
		FileUtils.deleteFile(info.getOptionsFile());
		FileUtils.deleteFile(imgFile);
	}

	/**
	 * Null content gives null; otherwise an empty result means the dataset is non-empty and
	 * contains every configured key.
	 */
	@Override
	public List<String> checkData(ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		if (null == content) {
			return null;
		}
		List<String> errors = new ArrayList<String>();
		if (CollectionUtils.isEmpty(dataset)) {
			errors.add("模板所获取到的数据为空");
			return errors;
		}
		Set<String> dataKeys = content.getDataset();
		if (CollectionUtils.isEmpty(dataKeys)) {
			errors.add("配置信息中未定义需要的数据集，请检查ds对应配置(处理器:" + getAlias()+")");
			return errors;
		}
		// Every missing key gets its own message rather than stopping at the first.
		for (String dataKey : dataKeys) {
			if (!dataset.containsKey(dataKey)) {
				errors.add("配置信息中数据集[" + dataKey + "]未在模板使用的数据集中定义(处理器:" + getAlias()+")");
			}
		}
		return errors;
	}

	/**
	 * @description 获取配置中第一个在数据集中存在的数据
	 * @param content
	 * @param dataset
	 * @return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> getData(ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		Set<String> dataKeys = content.getDataset();
		if (CollectionUtils.isEmpty(dataKeys)) {
			throw new EngineException("表格填充未定义使用的数据集");
		}
		List<Map<String, Object>> data = null;
		// When the set is the parser's HashSet and several keys exist, the one chosen depends on
		// its iteration order, not on the order written in ds.
		for (String dataKey : dataKeys) {
			dataKey = dataKey.trim();
			if (dataset.containsKey(dataKey)) {
				data = dataset.get(dataKey);
				break;
			} else {
				// Keys that are absent are printed, and the search moves on.
				System.err.println("数据集[" + dataKey + "]未在模板使用的数据集中定义");
			}
		}
		return data;
	}

	private void processOtherInfo(XWPFDocument doc, XWPFTable table, ChartInfo info) {
		String chartTitle = info.getTitle();
		if (StringUtils.isNotEmpty(chartTitle)) {
			// The cursor is opened on the table's XML and disposed once the title is written.
			XmlCursor cursor = table.getCTTbl().newCursor();
			ParagraphUtils.insertPrabyCursor(doc, cursor, chartTitle,
					POIReportConstants.FontType.ST.getKey(), POIReportConstants.FontSize.SH.getKey());
			cursor.dispose();
		}
	}
	
	private String createImageFile(ChartInfo info) {
		// The thread id keeps names distinct between threads running at the same time; the same
		// thread reuses and overwrites one file per call, e.g. thread 42 always writes
		// outEchartImg42.png.
		long fileId = Thread.currentThread().getId();
		StringBuilder filePath = new StringBuilder(64);
		filePath.append(InfoHolder.getInstance().getAppBasePath()).append("resources").append(File.separator)
				.append("wordreport").append(File.separator).append("otherRes").append(File.separator).append("cacheTemp").append(File.separator)
				.append("outEchartImg").append(fileId).append(".png");
		FileUtils.checkFilePath(filePath.toString());
		EchartsImgCreator.getInstance().createEchartImage(info, filePath.toString());
		return filePath.toString();
	}

	private void insertImage(XWPFDocument doc, XWPFTable table, String imgFile, ChartInfo info) {
		XmlCursor cursor = table.getCTTbl().newCursor();
		// insertNewParagraph places the new paragraph at the cursor, before the table.
		XWPFParagraph par = doc.insertNewParagraph(cursor);
		cursor.dispose();
		try {
			PictureUtils.insertPicture(par, imgFile, info.getWidth(), info.getHeight());
		} catch (Exception e) {
			throw new EngineException("插入echarts图表时出现异常",e);
		}
	}

	/**
	 * @description 通过配置信息填充echarts图表信息
	 * @param content
	 * @param data
	 * @return ChartInfo
	 */
	private ChartInfo parseChartConfig(ContentTemplate content, List<Map<String, Object>> data) {
		// Returns null for missing config, empty data, or a config that parses to an empty map;
		// fillContent turns any null into an EngineException.
		if (null == content || StringUtils.isEmpty(content.getContentConfig())) {
			return null;
		}
		if (CollectionUtils.isEmpty(data)) {
			return null;
		}
		Map<String, Object> configMap = JsonHelper.jsonString2Map(content.getContentConfig());
		if (CollectionUtils.isEmpty(configMap)) {
			return null;
		}
		ChartInfo info = new ChartInfo();

		// width and height from the config are later passed to PictureUtils as the inserted
		// picture's size.
		info.setWidth(MapUtils.getInt(configMap, "width"));
		info.setHeight(MapUtils.getInt(configMap, "height"));
		info.setTheme(MapUtils.getString(configMap, "theme"));
		info.setTitle(MapUtils.getString(configMap, "title"));
		// A failure here is logged and then thrown, so no chart is rendered without a valid
		// options file.
		try {
			this.createDataFile(info, data);
		} catch (Exception e) {
			SysLog.error(getClass(), "穿件数据文件异常infor=%v,data=%v",
					new Object[] { info, data, e });
			throw new EngineException("生成echarts数据文件时出现异常", e);
		}
		return info;
	}

	/**
	 * The options file path is stored on info before writing, so fillContent can delete it
	 * afterwards.
	 */
	private void createDataFile(ChartInfo info, List<Map<String, Object>> data) {
		long fileId = Thread.currentThread().getId();
		StringBuilder filePath = new StringBuilder(64);
		filePath.append(InfoHolder.getInstance().getAppBasePath()).append("resources").append(File.separator)
				.append("wordreport").append(File.separator).append("otherRes").append(File.separator).append("cacheTemp").append(File.separator)
				.append("optionData").append(fileId).append(".js");
		FileUtils.checkFilePath(filePath.toString());
		info.setOptionsFile(filePath.toString());
		File file = new File(info.getOptionsFile());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Only the option column of the first row is used; other rows are ignored.
			Object option = data.get(0).get("option");
			String fileContent = "";
			try {
				if (option instanceof String) {
					// Strips tabs and line breaks only; spaces, including those inside string
					// values, are kept.
					String optionStr = ((String)option).replaceAll("[\t\r\n]", "");
					// The parsed object is discarded: parsing only rejects text that is not a JSON
					// object, and the cleaned string is written as is.
					JSONObject.fromObject(optionStr);
					fileContent = optionStr;
				} else if (option instanceof Map<?, ?>) {
					JSONObject json = JSONObject.fromObject(option);
					fileContent = json.toString();
				} else {
					// This exception is caught by the catch just below and rewrapped, so callers
					// see the JSON-format message for a wrong type too.
					throw new EngineException("生成echarts时数据集提供的option应为String或Map(可转化为JSON)的数据");	
				}
			} catch (Exception e) {
				throw new EngineException("生成echarts时数据集提供的option不符合JSON格式",e);	
			}
			fos.write(fileContent.getBytes("UTF-8"));
			fos.flush();
		} catch (FileNotFoundException e) {
			throw new EngineException("生成echarts时发生错误");
		} catch (UnsupportedEncodingException e) {
			throw new EngineException("生成echarts时发生错误");
		} catch (IOException e) {
			throw new EngineException("生成echarts时发生错误");
		} finally {
			// A failure while closing is only printed, so it never hides an earlier exception.
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getAlias() {
		return "echarts";
	}

	@Override
	public String getName() {
		return "echarts图表";
	}

	@Override
	public String getClassName() {
		// getClass gives the runtime class, so a subclass reports its own name.
		return this.getClass().getName();
	}

	@Override
	public String getExplainUrl() {
		return "/echarts";
	}

}
