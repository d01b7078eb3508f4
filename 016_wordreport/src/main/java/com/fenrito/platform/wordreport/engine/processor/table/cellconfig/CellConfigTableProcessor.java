/*
 * Fills a Word table whose template cells hold {name} placeholders, driven by a JSON content
 * configuration. That configuration maps each name to a data column with expansion, merge and
 * parent-link options, plus an optional "table" entry for the title and remarks. checkData
 * validates the configuration against the supplied datasets. prepare inserts extra copies of a
 * table when a head-row placeholder expands horizontally past its expandnum. fillContent then
 * fills one table by index: it drops the last row, locates placeholder cells, hands each to a
 * CellProcessor, merges cells, widens short rows and adds title and remark paragraphs. doFillTable
 * stores cellPositions and ownDataSet, and the merge step and title numbering read them
 * afterwards, so fillContent must keep that order.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig;

import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.NumberUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentElementRelation;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;
import com.fenrito.platform.wordreport.engine.domain.poi.POIReportConstants;
import com.fenrito.platform.wordreport.engine.processor.table.ATableProcessor;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellConfigTableInfo;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellConfigTemplate;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellDataType;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellPosition;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.ExpandType;
import com.fenrito.platform.wordreport.engine.utils.ParagraphUtils;
import com.fenrito.platform.wordreport.engine.utils.PoiTableUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;

/**
 * 单元格配置表格处理器
 */
public class CellConfigTableProcessor extends ATableProcessor {
	/**
	 * Replaced for every filled placeholder cell, so after filling it holds only the processor of
	 * the last cell that had data.
	 */
	private CellProcessor cellProcessor;
	/**
	 * Placeholder positions of the table most recently filled; handleCellMerge and
	 * calculateTableIndex read it after doFillTable sets it.
	 */
	private List<CellPosition> cellPositions;
	/**
	 * Datasets used by the table most recently filled, keyed by trimmed dataset name, so parent
	 * data can be looked up again during merging.
	 */
	private Map<String, List<Map<String, Object>>> ownDataSet;

	/**
	 * Returns null only for a null content; otherwise returns a list of messages that is empty
	 * when every check passes. A cell config with no data reference, an undeclared dataset or an
	 * empty dataset ends the scan, so the cells after it are not checked.
	 */
	@Override
	public List<String> checkData(ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		if (null == content)
			return null;
		List<String> errors = new ArrayList<String>();
		if (CollectionUtils.isEmpty(dataset)) {
			errors.add("模板所获取到的数据为空");
			return errors;
		}
		Set<String> dataKeys = content.getDataset();
		if (CollectionUtils.isEmpty(dataKeys)) {
			errors.add("配置信息中未定义需要的数据集，请检查ds对应配置(处理器:" + this.getAlias() + ")");
			return errors;
		}
		Set<String> trimmedKeys = new HashSet<String>();
		for (String dataKey : dataKeys) {
			// Keys are trimmed so that configured names with stray spaces still match dataset keys
			// and the data references checked below.
			dataKey = dataKey.trim();
			trimmedKeys.add(dataKey);
			if (!dataset.containsKey(dataKey)) {
				errors.add("配置信息中数据集[" + dataKey + "]未在模板使用的数据集中定义(处理器:" + this.getAlias() + ")");
			}
		}
		// 针对配置信息进行检查
		List<String> configErrors = checkContentConfig(content);
		if (null != configErrors) {
			errors.addAll(configErrors);
		}
		List<CellConfigTemplate> cellConfigs = parseTableCells(content);
		if (CollectionUtils.isEmpty(cellConfigs)) {
			return errors;
		}
		for (CellConfigTemplate config : cellConfigs) {
			if (null == config)
				continue;
			// The "table" entry carries the title and remarks rather than a cell binding, so it
			// has no data to check.
			if ("table".equals(config.getDefineName())) {
				// 表格配置信息
				continue;
			}
			String dataKey = config.getData();
			if (StringUtils.isEmpty(dataKey)) {
				break;
			}
			// The data reference is split by ConfigAssister into a dataset key and a column key,
			// which are checked in turn.
			String dataSetKey = ConfigAssister.getDataSetKey(dataKey);
			if (StringUtils.isNotEmpty(dataSetKey) && !trimmedKeys.contains(dataSetKey)) {
				errors.add("配置信息中未定义数据集[" + dataSetKey + "]进行使用");
				break;
			}
			List<Map<String, Object>> datas = dataset.get(dataSetKey);
			if (CollectionUtils.isEmpty(datas)) {
				errors.add("配置信息中无法通过数据集标识[" + dataSetKey + "]获取数据");
				break;
			}
			if (CollectionUtils.isNotEmpty(datas)) {
				String dataColKey = ConfigAssister.getDataColKey(dataKey);
				boolean isExist = false;
				// A column counts as defined if any one non-null row has it as a key, even with a
				// null value.
				for (Map<String, Object> data : datas) {
					if (null != data && data.containsKey(dataColKey)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					errors.add("配置信息中数据集列[" + dataColKey + "]未在数据集[" + dataSetKey + "]中定义(处理器:" + this.getAlias() + ")");
				}
			}
		}
		return errors;
	}

	/**
	 * Only configured datasets with at least one row are passed on; missing or empty ones are
	 * logged and skipped. When the related document element is not a table, copyTable receives
	 * null and makes no copies.
	 */
	@Override
	public void prepare(XWPFDocument doc, ContentElementRelation relation, Map<String, List<Map<String, Object>>> dataset) {
		ContentTemplate content = relation.getContent();
		// 获取表格实际用到的数据集
		Map<String, List<Map<String, Object>>> datas = new HashMap<String, List<Map<String, Object>>>();
		Set<String> dataKeys = content.getDataset();
		if (CollectionUtils.isEmpty(dataKeys)) {
			System.err.println("处理内容[" + content + "]未配置数据集");
			return;
		}
		for (String dataKey : dataKeys) {
			dataKey = dataKey.trim();
			List<Map<String, Object>> data = dataset.get(dataKey);
			if (CollectionUtils.isEmpty(data)) {
				System.err.println("数据集[" + dataKey + "]未在模板使用的数据集中定义");
				continue;
			}
			datas.put(dataKey, data);
		}
		List<CellConfigTemplate> cellConfigs = parseTableCells(content);
		XWPFTable table = null;
		if (relation.getDocElement() instanceof XWPFTable) {
			table = (XWPFTable) relation.getDocElement();
		}
		copyTable(doc, table, cellConfigs, datas);
	}

	/**
	 * Unlike prepare, a dataset that is present but empty is still kept. If no configured dataset
	 * is present at all, the table at the content index is deleted instead of filled. Any
	 * exception is caught and printed, so the table can be left partly filled.
	 */
	@Override
	public void fillContent(XWPFDocument doc, ContentTemplate content, Map<String, List<Map<String, Object>>> dataset) {
		try {
			// 获取表格实际用到的数据集
			Map<String, List<Map<String, Object>>> datas = new HashMap<String, List<Map<String, Object>>>();
			Set<String> dataKeys = content.getDataset();
			if (CollectionUtils.isEmpty(dataKeys)) {
				throw new RuntimeException("表格填充未定义使用的数据集");
			}
			for (String dataKey : dataKeys) {
				dataKey = dataKey.trim();
				if (!dataset.containsKey(dataKey)) {
					System.err.println("数据集[" + dataKey + "]未在模板使用的数据集中定义");
					continue;
				}
				List<Map<String, Object>> data = dataset.get(dataKey);
				datas.put(dataKey, data);
			}
			if (CollectionUtils.isEmpty(datas)) {
				PoiTableUtils.deleteTableByIndex(doc, content.getContentIndex());
				return;
			}
			XWPFTable table = doc.getTables().get(content.getContentIndex());
			doFillTable(table, content, datas);
			adjustTableRow(table);
			// 需要在表格所有单元格都填充完成后执行表格的维护
			processTableInfo(doc, table, content);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("内容填充出错：" + e.getMessage());
		}

	}

	/**
	 * Does nothing if the table or content is null; otherwise sets the shared state and then fills
	 * and merges the placeholder cells.
	 */
	private void doFillTable(XWPFTable table, ContentTemplate content, Map<String, List<Map<String, Object>>> datas) {
		if (null == table || null == content) {
			return;
		}
		// 删除表格中固定格式内容行
		PoiTableUtils.deleteTableRow(table, table.getRows().size() - 1);
		List<CellPosition> cellPositions = buildCellPosition(table, content, datas);
		this.cellPositions = cellPositions;
		this.ownDataSet = datas;
		int copyIndex = content.getCopyIndex();
		// 表格处理
		for (CellPosition cellPosition : cellPositions) {
			// A placeholder whose data list is empty or missing is skipped and its cell is left
			// untouched.
			List<Object> cellData = ConfigAssister.getCellConfigData(cellPosition.getConfig(), datas);
			if (CollectionUtils.isEmpty(cellData)) {
				System.err.println("数据列[" + cellPosition.getConfig().getData() + "]为空，请检查对应数据");
				continue;
			}
			cellProcessor = new CellProcessor(cellPosition, copyIndex, table, cellData);
			cellProcessor.holdInnerInfo(this.cellPositions, ownDataSet);
			cellProcessor.processTableCell();
		}
		// 单元格合并
		for (CellPosition cellPosition : cellPositions) {
			handleCellMerge(cellPosition, table);
		}
	}
	
	/**
	 * Brings every row after the first up to the total width of the first row. Each narrower row
	 * gets new cells, which are merged with its last original cell. For example, a 3-cell row
	 * needing 2 more becomes 5 cells, and cells 2 to 4 are merged into one.
	 */
	private void adjustTableRow(XWPFTable table){
		if(null == table) return;
		List<XWPFTableRow> rows = table.getRows();
		if(CollectionUtils.isEmpty(rows)) {
			return;
		}
		XWPFTableRow baseRow = rows.get(0);
		BigInteger baseRowWidth = PoiTableUtils.getRowWidth(baseRow);
		XWPFTableRow currentRow = null;
		BigInteger currentCurrentWidth = null;
		int i = 1, j = 0;
		for(i = 1; i < rows.size(); i ++){
			currentRow = rows.get(i);
			currentCurrentWidth = PoiTableUtils.getRowWidth(currentRow);
			if(baseRowWidth.compareTo(currentCurrentWidth) > 0){
				int len = getNeedCellCount(baseRow, currentRow);
				for(j = 0; j < len; j ++){
					currentRow.addNewTableCell();
				}
				int cellSize = currentRow.getTableCells().size();
				PoiTableUtils.mergeCellsHorizontal(table, i, (cellSize - 1 - len), cellSize - 1);
			}
		}
	}
	
	/**
	 * Reads only the "table" entry of the configuration and returns early if the configuration,
	 * its parsed map or that entry is empty.
	 */
	private void processTableInfo(XWPFDocument doc, XWPFTable table, ContentTemplate content) {
		if (null == content || StringUtils.isEmpty(content.getContentConfig()))
			return;
		Map<String, Object> cellMaps = JsonHelper.jsonString2Map(content.getContentConfig());
		if (CollectionUtils.isEmpty(cellMaps))
			return;
		Map<String, String> tableMap = (Map<String, String>) cellMaps.get("table");
		if (CollectionUtils.isEmpty(tableMap))
			return;
		// 有表格标题，页标，则表格后面追加段落，填充对应信息
		CellConfigTableInfo tableInfo = new CellConfigTableInfo();
		tableInfo.setTitle(tableMap.get("title"));
		tableInfo.setLeftRemark(tableMap.get("leftremark"));
		tableInfo.setRightRemark(tableMap.get("rightremark"));
		String tableName = tableInfo.getTitle();
		if (StringUtils.isNotEmpty(tableName)) {
			int tableIndx = calculateTableIndex(content);
			// Each "@" becomes the table number plus four spaces. For example, "Table @Sales" with
			// index 2 gives "Table 3    Sales".
			String tName = tableName.replaceAll("@", (tableIndx + 1) + "    ");
			if (StringUtils.isNotEmpty(tName)){
				// The cursor is created at the table's XML node so the title paragraph is placed
				// relative to the table, and it is disposed after use.
				XmlCursor cursor = table.getCTTbl().newCursor();
				ParagraphUtils.insertPrabyCursor(doc, cursor, tName, POIReportConstants.FontType.ST.getKey(), POIReportConstants.FontSize.SH.getKey());
				cursor.dispose();
			}
		}
		String leftRemark = tableInfo.getLeftRemark();
		if (StringUtils.isNotEmpty(leftRemark)) {
			// Left and right remarks are inserted separately, each with its own alignment.
			ParagraphUtils.insertParInTableTop(doc, table, leftRemark, ParagraphAlignment.LEFT);
		}
		String rightRemark = tableInfo.getRightRemark();
		if (StringUtils.isNotEmpty(rightRemark)) {
			ParagraphUtils.insertParInTableTop(doc, table, rightRemark, ParagraphAlignment.RIGHT);
		}
	}
	
	/**
	 * 获取要填写单元格的位置信息(行，列，单元格信息)
	 * 
	 * @param table
	 * @return
	 */
	private List<CellPosition> buildCellPosition(XWPFTable table, ContentTemplate content, Map<String, List<Map<String, Object>>> datas) {
		// Row and column indexes are zero-based. The column counter is incremented before
		// matching, hence the minus one. Cells whose text is not a known {name} are skipped, and
		// several cells with the same placeholder each get their own position.
		List<CellPosition> result = new ArrayList<CellPosition>();

		List<CellConfigTemplate> cellConfigs = parseTableCells(content);
		List<XWPFTableRow> rows = table.getRows();
		int rowIdx = 0;
		int colIdx = 0;
		for (XWPFTableRow row : rows) {
			List<XWPFTableCell> cells = row.getTableCells();
			colIdx = 0;
			for (XWPFTableCell cell : cells) {
				colIdx++;
				String cellText = PoiTableUtils.getTableCellContent(cell);
				CellConfigTemplate cellConfig = getCellConfig(cellText, cellConfigs);
				if (null == cellConfig) {
					continue;
				}
				CellPosition cellPosition = new CellPosition();
				cellPosition.setRowIdx(rowIdx);
				cellPosition.setColIdx(colIdx - 1);
				cellPosition.setCell(cell);
				cellPosition.setConfig(cellConfig);
				result.add(cellPosition);
			}
			rowIdx++;
		}
		return result;
	}

	/**
	 * Only the first row is scanned for horizontal-expanding placeholders. Each one whose data has
	 * more than expandnum items causes copies of the whole table to be inserted, and the copies
	 * are returned.
	 */
	private List<XWPFTable> copyTable(XWPFDocument doc, XWPFTable table, List<CellConfigTemplate> cellConfigs, Map<String, List<Map<String, Object>>> datas) {
		List<XWPFTable> tables = new ArrayList<XWPFTable>();
		if (null == table || CollectionUtils.isEmpty(cellConfigs)) {
			return tables;
		}
		XWPFTableRow headRow = table.getRows().get(0);
		for (XWPFTableCell cell : headRow.getTableCells()) {
			String cellText = PoiTableUtils.getTableCellContent(cell);
			CellConfigTemplate cellConfig = getCellConfig(cellText, cellConfigs);
			if (null == cellConfig) {
				continue;
			}
			List<Object> cellData = ConfigAssister.getCellConfigData(cellConfig, datas);
			if (CollectionUtils.isEmpty(cellData)) {
				System.err.println("数据列[" + cellConfig.getData() + "]为空，请检查对应数据");
				continue;
			}
			int expandNum = cellConfig.getExpandNum();
			// Copies are made only when data exceeds expandnum; for example, 3 items with
			// expandnum 3 give no copy.
			if (!ExpandType.HORIZONTAL.equals(cellConfig.getExpand()) || expandNum <= 0 || cellData.size() <= expandNum) {
				// 不是扩展类型
				continue;
			}
			int size = cellData.size();
			// The original config text is kept so the source table can be restored after the
			// stamped copies are made.
			String oirginConfig = PoiTableUtils.getTableCellContent(table.getRow(table.getNumberOfRows() - 1).getCell(0));
			// Each pass stamps copyindex = (size - 1) / expandNum into the config cell and then inserts
			// a copy. For example, 10 items with expandNum 3 give sizes 10, 7 and 4, so copyindex
			// is 3, 2 and 1, and three copies are made.
			while (size > expandNum) {
				try {
					// 默认单元格配置信息在表格最后一行的第一个单元格
					XWPFTableCell configCell = table.getRow(table.getNumberOfRows() - 1).getCell(0);
					String dealBefore = PoiTableUtils.getTableCellContent(configCell);
					Map<String, Object> map = JsonHelper.jsonString2Map(dealBefore);
					map.put("copyindex", ((size - 1) / expandNum));
					PoiTableUtils.clearContent(configCell);
					// The cell is cleared before it is rewritten so the stamped JSON replaces the
					// old text instead of adding to it; each copy is made from this stamped table.
					PoiTableUtils.setCellContent(configCell, JsonHelper.parseObject(map));
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("添加复制内容信息异常:" + e.getMessage());
				}
				tables.add(PoiTableUtils.copyAndInsertTable(doc, table, "", POIReportConstants.FontType.ST.getKey(), POIReportConstants.FontSize.SH.getKey()));
				size = size - expandNum;
			}
			// The source table gets its original config back, so it carries no copyindex of its
			// own.
			PoiTableUtils.clearContent(table.getRow(table.getNumberOfRows() - 1).getCell(0));
			PoiTableUtils.setCellContent(table.getRow(table.getNumberOfRows() - 1).getCell(0), oirginConfig);
		}
		return tables;
	}

	/**
	 * 单元格处理后进行单元格合并操作
	 * 
	 * @param cellPosition
	 * @param table
	 */
	private void handleCellMerge(CellPosition cellPosition, XWPFTable table) {
		if (null == cellPosition || null == table) {
			return;
		}
		CellConfigTemplate cellConfig = cellPosition.getConfig();
		if (null == cellConfig) {
			return;
		}
		if (!cellConfig.getIsMerge()) {
			return;
		}
		if(ExpandType.HORIZONTAL.equals(cellConfig.getExpand())){
			PoiTableUtils.mergeCellsHorizontalByContent(table, cellPosition.getRowIdx(), cellPosition.getColIdx());
		} else {
			// 合并单元格是往下扩展(纵向扩展)的话，需要修正其纵向合并界限
			CellPosition leftParent = ConfigAssister.extractCellPosition(cellConfig, cellPositions);
			if(null == leftParent){// 上下都没有，此时，只有自己
				leftParent = ConfigAssister.extractCellPosition(cellPosition.getRowIdx(), cellPosition.getColIdx(), cellPositions);
			}
			int num = CollectionUtils.getCollectionSize(ConfigAssister.getCellConfigData(leftParent.getConfig(), ownDataSet)) + cellPosition.getRowIdx();
			PoiTableUtils.mergeCellsVerticallyByContent(table, cellPosition.getRowIdx(), cellPosition.getColIdx(), num);
		}
	}
	
	//获取big要达到small的长度需要需要几个格子
	private int getNeedCellCount(XWPFTableRow big, XWPFTableRow small){
		if(null == big || null == small){
			return 0;
		}
		BigInteger bigWidth = PoiTableUtils.getRowWidth(big);
		BigInteger smallWidth = PoiTableUtils.getRowWidth(small);
		if(bigWidth.compareTo(smallWidth) <= 0){
			return 0;
		}
		// 这行比另一行列宽
		List<XWPFTableCell> cells = big.getTableCells();
		if(CollectionUtils.isEmpty(cells)) return 0;
		int i = 0;
		BigInteger temp = new BigInteger("0");
		for(i = 0; i < cells.size(); i ++){
			temp = temp.add(PoiTableUtils.getCellWidth(cells.get(i)));
			if(temp.compareTo(smallWidth) >= 0){
				break;
			}
		}
		return cells.size() - 1 - i;
	}

	/**
	 * 检查表格配置信息
	 * 
	 * @param content
	 * @return
	 */
	private List<String> checkContentConfig(ContentTemplate content) {
		if (null == content || StringUtils.isEmpty(content.getContentConfig()))
			return null;
		try{
			List<String> error = new ArrayList<String>();
			Map<String, Object> cellMaps = JsonHelper.jsonString2Map(content.getContentConfig());
			for (String key : cellMaps.keySet()) {
				if (StringUtils.isEmpty(key)) {
					error.add("配置信息中存在定义名为空的单元格配置(处理器:" + this.getAlias() + ")");
					continue;
				}
				if ("table".equals(key))
					continue;
				Map<String, String> config = (Map<String, String>) cellMaps.get(key);
				// 数据源检查
				String dataKey = config.get("data");
				if (StringUtils.isEmpty(dataKey)) {
					error.add("配置信息中单元格" + key + "未配置数据项(处理器:" + this.getAlias() + ")");
					continue;
				}
				if (dataKey.indexOf('.') < 0) {
					error.add("配置信息中单元格" + key + "数据项配置不符合xx.xx规范(处理器:" + this.getAlias() + ")");
				}
			}
			return error;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 解析表格单元格配置信息
	 * 
	 * @param content
	 * @return
	 */
	private List<CellConfigTemplate> parseTableCells(ContentTemplate content) {
		if (null == content || StringUtils.isEmpty(content.getContentConfig()))
			return null;
		List<CellConfigTemplate> cellConfigs = new ArrayList<CellConfigTemplate>();
		Map<String, Object> cellMaps = JsonHelper.jsonString2Map(content.getContentConfig());
		Map<String, Map<String, String>> relations = new HashMap<String, Map<String, String>>();
		for (String key : cellMaps.keySet()) {
			CellConfigTemplate cellConfig = new CellConfigTemplate();
			cellConfig.setDefineName(key);
			Map<String, String> config = (Map<String, String>) cellMaps.get(key);
			cellConfig.setData(config.get("data"));
			cellConfig.setDataType(CellDataType.getCellDataType(config.get("datatype")));
			cellConfig.setExpand(ExpandType.getExpandType(config.get("expand")));
			cellConfig.setExpandNum(NumberUtils.toInt(config.get("expandnum"), 0));
			cellConfig.setIsMerge("true".equals(config.get("ismerge")));
			String unionKey = StringUtils.isEmpty(config.get("unionkey")) ? null : config.get("unionkey").trim().toLowerCase();
			cellConfig.setUnionKey(unionKey);
			cellConfig.setValue(config.get("value"));
			// 添加关联关系
			Map<String, String> parents = new HashMap<String, String>();
			parents.put("up", config.get("upparent"));
			parents.put("left", config.get("leftparent"));
			relations.put(key, parents);
			cellConfigs.add(cellConfig);
		}
		rebuildCellConfigRelationship(cellConfigs, relations);
		return cellConfigs;
	}

	/**
	 * 建立处理过的配置信息之间的关联关系
	 * 
	 * @param cellConfigs
	 * @param relations
	 */
	private void rebuildCellConfigRelationship(List<CellConfigTemplate> cellConfigs, Map<String, Map<String, String>> relations) {
		if (CollectionUtils.isEmpty(cellConfigs))
			return;
		if (CollectionUtils.isEmpty(relations))
			return;
		for (String key : relations.keySet()) {
			Map<String, String> relation = relations.get(key);
			CellConfigTemplate cellConfig = extractFromList(cellConfigs, key);
			cellConfig.setUpParent(extractFromList(cellConfigs, relation.get("up")));
			cellConfig.setLeftParent(extractFromList(cellConfigs, relation.get("left")));
		}
	}

	/**
	 * 根据单元格定义名从其所在集合中提取对应的单元格配置对象
	 * 
	 * @param cellConfigs
	 * @param defineName
	 * @return
	 */
	private CellConfigTemplate extractFromList(List<CellConfigTemplate> cellConfigs, String defineName) {
		if (CollectionUtils.isEmpty(cellConfigs))
			return null;
		if (StringUtils.isEmpty(defineName))
			return null;
		for (CellConfigTemplate cellConfigTemplate : cellConfigs) {
			if (defineName.equals(cellConfigTemplate.getDefineName())) {
				return cellConfigTemplate;
			}
		}
		return null;
	}

	/**
	 * 根据单元格值获取配置信息<br>
	 * 定义值规范为{定义名}
	 * 
	 * @param defineName
	 * @param cellConfigs
	 * @return
	 */
	private CellConfigTemplate getCellConfig(String defineName, List<CellConfigTemplate> cellConfigs) {
		if (StringUtils.isEmpty(defineName) || CollectionUtils.isEmpty(cellConfigs)) {
			return null;
		}
		char begin = defineName.charAt(0);
		char end = defineName.charAt(defineName.length() - 1);
		if ('{' == begin && '}' == end) {
			defineName = defineName.substring(1, defineName.length() - 1);
			for (CellConfigTemplate cellConfig : cellConfigs) {
				if (defineName.equals(cellConfig.getDefineName())) {
					return cellConfig;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 根据实际填充的单元格配置信息计算生成的表格个数<br>
	 * 即获取表格COPY的最后一个索引
	 * 
	 * @param content
	 * @return
	 */
	private int calculateTableIndex(ContentTemplate content) {
		if (CollectionUtils.isEmpty(cellPositions))
			return 0;
		int copyIndex = content.getCopyIndex();
		int expandNum = 0;
		for (CellPosition cellPosition : cellPositions) {
			CellConfigTemplate config = cellPosition.getConfig();
			if (config.getExpandNum() > 0 && ExpandType.HORIZONTAL.equals(config.getExpand())) {
				// 获取数据项
				List<Object> cellData = ConfigAssister.getCellConfigData(config, ownDataSet);
				expandNum = config.getExpandNum();
				return NumberUtils.calculateNum(cellData.size(), expandNum) - (copyIndex + 1);
			}
		}
		return 0;
	}

	/**
	 * This alias also appears in the validation messages built by checkData and
	 * checkContentConfig.
	 */
	@Override
	public String getAlias() {
		return "cellConfig";
	}

	@Override
	public String getName() {
		return "单元格配置表格";
	}

	/**
	 * Uses the runtime class, so a subclass reports its own name.
	 */
	@Override
	public String getClassName() {
		return this.getClass().getName();
	}

	@Override
	public String getExplainUrl() {
		return "/cellConfig";
	}

}
