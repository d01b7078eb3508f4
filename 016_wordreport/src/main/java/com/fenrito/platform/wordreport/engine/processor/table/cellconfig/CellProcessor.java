/*
 * Fills one template cell of a Word table and expands it into neighbouring cells or rows from its
 * data. The constructor takes the cell's position, copy index, table and own data, and
 * holdInnerInfo then supplies every cell position of the table and the named data sets.
 * processTableCell picks one path by where the cell sits: row 0 heads, column 0 heads, cells with
 * an up parent, cells that have a column-0 cell in their row, and the rest. The parent paths build
 * per-row value lists by matching data-set rows against parent values, and the jump counters turn
 * the data sizes of head cells into row and column offsets. Every written value passes through
 * getStringFromObjectList, so missing values show as "--".
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig;

import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.NumberUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellConfigTemplate;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellDataType;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellPosition;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.ExpandType;
import com.fenrito.platform.wordreport.engine.utils.PoiTableUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 单元格处理器,依赖于单元格配置信息和数据信息，按单元格在表格中的位置和父配置分别处理
 */
public class CellProcessor {

	private CellPosition cellPosition;

	/**
	 * Selects the expansion slice for this copy: slice calculateNum(size, expandNum) - (copyIndex
	 * + 1), so 0 takes the highest slice and each higher value one slice lower.
	 */
	private int copyIndex;

	private XWPFTable table;

	/**
	 * This cell's own data items; the head paths write them in order, with item 0 going into the
	 * template cell.
	 */
	private List<Object> cellData;

	// needed info
	private List<CellPosition> cellPositions;

	/**
	 * Data sets keyed by the part of a config's data key before the first '.', each a list of row
	 * maps; read by the parent lookups and the jump counters.
	 */
	private Map<String, List<Map<String, Object>>> ownDataSet;

	// extract info
	private CellConfigTemplate config;

	private XWPFTableCell cell;

	/**
	 * Row index of the template cell; it drives dispatch (0 means row head) and is the base row
	 * for every write.
	 */
	private int rowJumpLength;

	/**
	 * Column index of the template cell; it drives dispatch (0 means column head) and is the base
	 * column for inserts and writes.
	 */
	private int colJumpLength;

	public CellProcessor(CellPosition cellPosition, int copyIndex,
			XWPFTable table, List<Object> cellData) {
		this.cellPosition = cellPosition;
		this.copyIndex = copyIndex;
		this.table = table;
		this.cellData = cellData;
		init(cellPosition);
	}

	/**
	 * Must run before processTableCell for cells outside row 0 and column 0, because the parent,
	 * column-0 lookup and jump-count paths read these two fields; countJumpRow iterates
	 * cellPositions directly.
	 */
	public void holdInnerInfo(List<CellPosition> cellPositions,
			Map<String, List<Map<String, Object>>> ownDataSet) {
		this.cellPositions = cellPositions;
		this.ownDataSet = ownDataSet;
	}

	private void init(CellPosition cellPosition) {
		this.config = cellPosition.getConfig();
		this.cell = cellPosition.getCell();
		this.rowJumpLength = cellPosition.getRowIdx();
		this.colJumpLength = cellPosition.getColIdx();
	}

	/**
	 * 处理单元格
	 * 
	 */
	public void processTableCell() {
		if (null == cellPosition || null == table) {
			return;
		}

		/*
		 * 按位置区分：行头、列头、有上父配置的联动单元格、有左列头的普通单元格和独立单元格
		 */
		if (0 == rowJumpLength) { // 行头
			// Checked before the column test, so the corner cell (0,0) always takes the row-head
			// path.
			processRowHead();
			return;
		} else if (0 == colJumpLength) { // 列头
			processColumnHead();
			return;
		}
		// An up parent wins over a left parent: a cell with both goes to processParent, which then
		// uses the left side only to choose its rows.
		CellConfigTemplate leftParentConfig = config.getLeftParent();
		CellConfigTemplate upParentConfig = config.getUpParent();
		// 联动表头或者普通有关联表格
		if (null != upParentConfig) {
			processParent(upParentConfig, leftParentConfig);
			return;
		} else {
			// Without an up parent, a cell sitting in column 0 of this row decides that this cell
			// fills one row per item.
			if (null != ConfigAssister.extractCellPosition(rowJumpLength, 0,
					cellPositions)) {
				// 有左父列头的，走普通配置流程
				processNoParent();
				return;
			}
			// 其他独立的单个表格
			processIndependentCell();
			return;
		}
	}

	/**
	 * 处理行头
	 * 
	 */
	private void processRowHead() {
		// Only horizontal heads with a positive expandNum split cellData into slices of expandNum
		// items; a FIXED head writes only item 0, and any other type writes nothing.
		if (config.getExpandNum() > 0
				&& ExpandType.HORIZONTAL.equals(config.getExpand())) { // 配置可扩展式且横向扩展
			int expandNum = config.getExpandNum();
			int startIndex = NumberUtils.calculateNum(cellData.size(),
					expandNum) - (copyIndex + 1);
			XWPFTableRow cellOfRow = table.getRow(rowJumpLength); // 拿到要插入列的行
			// Example: 8 items, expandNum 3 and startIndex 1 give begin 3 and end 6; with
			// startIndex 2 the end is capped at the size, giving begin 6 and end 8.
			int begin = 0 + startIndex * expandNum; // 索引开始位置
			int end = cellData.size() > (startIndex + 1) * expandNum ? (startIndex + 1)
					* expandNum
					: cellData.size(); // 索引结束位置
			String content = null;
			// 数据都是从原始单元格算起
			for (int i = begin; i < end - 1; i++) {
				// Inserts end - begin - 1 cells right of the template at columns colJumpLength + 1
				// onward, holding items begin + 1 to end - 1; with begin 3 and end 6 these are
				// items 4 and 5 at offsets 1 and 2.
				XWPFTableCell copyCell = PoiTableUtils.insertCellAndCloneStyle(
						cellOfRow, cell, colJumpLength + i + 1 - begin);
				// 拿后一个元素的值
				content = getStringFromObjectList(cellData, i + 1);
				// 设置内容
				PoiTableUtils.setCellContent(copyCell, content);
			}
			// 原位置拿头元素值
			content = getStringFromObjectList(cellData, begin);
			// The template cell keeps the first item of the slice, item begin.
			PoiTableUtils.setCellContent(cell, content);
			// 调整表格
			BigInteger addWidth = PoiTableUtils.getCellWidth(cell).multiply(
					new BigInteger((end - begin - 1) + ""));
			// The table widens by the template's width times the number of inserted cells; two
			// inserted cells add twice the cell width.
			PoiTableUtils.addTableWidth(table, addWidth);
		} else if (ExpandType.FIXED.equals(config.getExpand())) {
			// 处理默认的固定表头,只插入一个固定标签
			PoiTableUtils.setCellContent(cell, getStringFromObjectList(
					cellData, 0));
		}
	}

	/**
	 * 处理列头
	 * 
	 */
	private void processColumnHead() {
		XWPFTableRow cellOfRow = table.getRow(rowJumpLength);
		String content = null;
		// Only VERTICAL heads add rows: extra item i + 1 gets a cloned row at rowJumpLength + i +
		// 1, inserted in order so items run top to bottom; other types ignore everything past item
		// 0.
		for (int i = 0; i < cellData.size() - 1; i++) {
			if (ExpandType.VERTICAL.equals(config.getExpand())) {
				XWPFTableRow copyRow = PoiTableUtils.insertRowAndCloneStyle(
						table, cellOfRow, rowJumpLength + (i + 1));
				content = getStringFromObjectList(cellData, i + 1);
				PoiTableUtils.setCellContent(copyRow.getCell(colJumpLength),
						content);
			}

		}
		// The template row always takes item 0, which shows "--" when cellData is empty.
		content = getStringFromObjectList(cellData, 0);
		PoiTableUtils.setCellContent(cellOfRow.getCell(colJumpLength), content);
	}

	/**
	 * 处理联动表头和普通父关联
	 * 
	 * @param upParentConfig
	 *            向上联动的父配置
	 * @param leftParentConfig
	 *            左侧父配置
	 */
	private void processParent(CellConfigTemplate upParentConfig,
			CellConfigTemplate leftParentConfig) {
		// The up parent's position, found by defineName, is used only in the branch where no left
		// cell exists.
		CellPosition upCellPosition = ConfigAssister.extractCellPosition(
				upParentConfig, this.cellPositions);
		List<Object> upParentData = ConfigAssister.getCellConfigData(
				upParentConfig, ownDataSet);
		int expandNum = upParentConfig.getExpandNum(); // 扩展数量
		// Same slice formula as processRowHead, applied here to the up parent's data with this
		// cell's copyIndex.
		int startIndex = NumberUtils.calculateNum(upParentData.size(),
				expandNum) - (copyIndex + 1); // 子索引
		int i = 0, j = 0;
		int begin = 0 + startIndex * expandNum;
		int end = upParentData.size() > (startIndex + 1) * expandNum ? (startIndex + 1)
				* expandNum
				: upParentData.size();
		String content = "_temp"; // temp data
		// Left cell is the declared left parent found by defineName, or else whatever sits in
		// column 0 of this row.
		CellPosition leftParentCell = null != leftParentConfig ? ConfigAssister
				.extractCellPosition(leftParentConfig, this.cellPositions)
				: ConfigAssister.extractCellPosition(this.rowJumpLength, 0,
						this.cellPositions);
		// 有左父节点的处理逻辑
		if (null != leftParentCell) { // 左父连动设置专属处理流程
			CellConfigTemplate defaultLeftParentConfig = leftParentCell
					.getConfig();
			List<Object> leftParentData = ConfigAssister.getCellConfigData(
					defaultLeftParentConfig, ownDataSet); // 左父节点的数据
			j = 0;
			// One list per left-parent item, each aligned by index to the up parent's full data;
			// table row rowJumpLength + i takes list i.
			List<List<Object>> dynamicDatas = this.getDynamicCellConfigData(
					cellPosition, ownDataSet); // 当前
			for (i = 0; i < leftParentData.size(); i++) {
				// dynamicDatas is null when no matching data is found; every value then prints as
				// "--".
				List<Object> dynamicData = null == dynamicDatas ? null : dynamicDatas.get(i);
				XWPFTableRow cellOfRow = table.getRow(rowJumpLength + i); // 拿到要插入列的行
				if (ExpandType.HORIZONTAL.equals(upParentConfig.getExpand())) {
					// Same column layout as the row head: value j goes to offset j - begin, and
					// the template cell keeps value begin.
					for (j = begin + 1; j < end; j++) {
						XWPFTableCell copyCell = PoiTableUtils
								.insertCellAndCloneStyle(cellOfRow, cell,
										colJumpLength + j - begin);
						content = getStringFromObjectList(dynamicData, j);
						PoiTableUtils.setCellContent(copyCell, content); // 设置子元素的值
					}
					content = getStringFromObjectList(dynamicData, begin);
					PoiTableUtils.setCellContent(
							cellOfRow.getCell(colJumpLength), content); // 设置自己的值
				} else if (ExpandType.FIXED.equals(upParentConfig.getExpand())) { // 固定表头的特殊处理流程
					// 计算跳列的长度
					int colJumpNum = countJumpCol(cellPosition);
					// colJumpNum sums the data sizes of row-0 cells left of this one, and the
					// value goes to column colJumpLength + colJumpNum - 1 (colJumpLength if zero). Example: two head cells
					// with 3 and 2 items give 5, so the column is colJumpLength + 4.
					content = getStringFromObjectList(dynamicData, 0);
					PoiTableUtils
							.setCellContent(cellOfRow.getCell(colJumpLength
									+ (colJumpNum > 0 ? (colJumpNum - 1) : colJumpNum)), content); // 设置子元素的值
				}
			}
		} else {
			// 要处理下移动行数的问题
			int rowJumpNum = countJumpRow(cellPosition); // 计算跳格数量
			// 计算时算上行索引，实际加的时候要减去自身，同时可以避免只跳一个单元格时增加
			XWPFTableRow cellOfRow = table.getRow(rowJumpLength
					+ (rowJumpNum > 0 ? (rowJumpNum - 1) : rowJumpNum)); // 处理父关联时要调整行索引
			// One comma-joined string per up-parent item, built from the data rows that match that
			// item.
			List<Object> data = getDynamicDataByParent(this.cellPosition,
					upCellPosition, this.ownDataSet);
			if (ExpandType.HORIZONTAL.equals(upParentConfig.getExpand())) {
				for (i = begin + 1; i < end; i++) {
					XWPFTableCell copyCell = PoiTableUtils
							.insertCellAndCloneStyle(cellOfRow, cell,
									colJumpLength + i - begin);
					content = getStringFromObjectList(data, i);
					PoiTableUtils.setCellContent(copyCell, content); // 设置子元素的值
				}
				content = getStringFromObjectList(data, begin);
				PoiTableUtils.setCellContent(cellOfRow.getCell(colJumpLength),
						content); // 设置自己的值
			} else if (ExpandType.FIXED.equals(upParentConfig.getExpand())) { // 固定表头的特殊处理流程
				// 计算跳列的长度
				int colJumpNum = countJumpCol(cellPosition);
				// FIXED up parent: only the first joined value is written, at the column shifted
				// by countJumpCol as in the left-parent branch.
				content = getStringFromObjectList(data, 0);
				PoiTableUtils.setCellContent(
						cellOfRow.getCell(colJumpLength
								+ (colJumpNum > 0 ? (colJumpNum - 1)
										: colJumpNum)), content); // 设置子元素的值
			}
		}
	}

	/**
	 * 处理没有父节点的单元格
	 * 
	 */
	private void processNoParent() {
		List<Object> data = null;
		// 这里不单要处理原始列的跳动问题，还需要处理分组时其他非原始列同样需要分组问题
		CellPosition leftParentCell = ConfigAssister.extractCellPosition(
				this.rowJumpLength, 0, this.cellPositions);
		// Only a GROUP column-0 cell regroups this column, giving one comma-joined string of this
		// cell's values per distinct group value; otherwise cellData is written as it is.
		if (null != leftParentCell &&
				null != leftParentCell.getConfig() &&
				CellDataType.GROUP.equals(leftParentCell.getConfig().getDataType())) {
			data = getDynamicDataByParent(this.cellPosition, leftParentCell,
					this.ownDataSet);
		} else {
			data = this.cellData;
		}
		// Item i goes to row rowJumpLength + i of this column, one item per row, so the rows below
		// must already be in the table.
		for (int i = 0; null != data && i < data.size(); i++) {
			XWPFTableCell replaceCell = null;
			String content = null;
			try {
				replaceCell = table.getRow(rowJumpLength + i).getCell(
						colJumpLength);
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println(config);
			}
			content = getStringFromObjectList(data, i);
			PoiTableUtils.setCellContent(replaceCell, content);
		}
	}

	/**
	 * 处理独立单元格
	 * 
	 */
	private void processIndependentCell() {
		ExpandType expandType = config.getExpand();
		if (ExpandType.VERTICAL.equals(expandType) || ExpandType.HORIZONTAL.equals(expandType)) {
			// 可扩展的独立单元格不处理
		} else if (ExpandType.FIXED.equals(expandType)) {
			// 处理默认的固定表头,只插入一个固定标签
			int rowJumpNum = countJumpRow(cellPosition); // 计算跳格数量
			// 计算时算上行索引，实际加的时候要减去自身，同时可以避免只跳一个单元格时增加
			XWPFTableRow cellOfRow = table.getRow(rowJumpLength + (rowJumpNum > 0 ? (rowJumpNum - 1) : rowJumpNum)); // 调整行索引
			String content = getStringFromObjectList(cellData, 0);
			// 计算跳列的长度
			int colJumpNum = countJumpCol(cellPosition);
			PoiTableUtils.setCellContent(cellOfRow.getCell(colJumpLength
					+ (colJumpNum > 0 ? (colJumpNum - 1) : colJumpNum)), content);
		}
	}

	/**
	 * 获取动态单元格配置数据，多用在联动表头的关联中，可根据上方和左方的两个父节点对数据进行定制
	 * 
	 * @param cellPosition
	 * @param datas
	 * @return
	 */
	private List<List<Object>> getDynamicCellConfigData(CellPosition cellPosition,
			Map<String, List<Map<String, Object>>> datas) {
		if (null == cellPosition || CollectionUtils.isEmpty(datas)) {
			return null;
		}
		CellConfigTemplate config = cellPosition.getConfig();
		CellConfigTemplate upParentConfig = config.getUpParent();
		CellConfigTemplate leftParentConfig = config.getLeftParent();
		if (null == leftParentConfig) { // 如果找不到左父配置
										// 则选择列头所处的单元格当作父元素处理
			CellPosition leftCellPosition = ConfigAssister.extractCellPosition(
					cellPosition.getRowIdx(), 0, this.cellPositions);
			leftParentConfig = leftCellPosition.getConfig();
		}
		if (null == upParentConfig || null == leftParentConfig) {
			return null;
		}
		List<Object> upAllData = ConfigAssister.getCellConfigData(
				upParentConfig, datas); // 完整objectList元素
		// With a unionKey the left values come back as "value#union" strings, matching the
		// composite that getDataByCondition builds from each data row.
		List<Object> leftData = StringUtils.isEmpty(leftParentConfig.getUnionKey()) ? ConfigAssister.getCellConfigData(leftParentConfig, datas)
				: ConfigAssister.getCellConfigOriginalData(leftParentConfig,
						datas, true); // 有unionKey时需要带上拼接的key
		String upColKey = ConfigAssister.getDataColKey(upParentConfig.getData());
		if (CollectionUtils.isEmpty(upAllData) || CollectionUtils.isEmpty(leftData)) {
			return null;
		}
		String currentDataKey = config.getData();
		String currentDsKey = ConfigAssister.getDataSetKey(currentDataKey); // 值数据集key
		String currentColKey = ConfigAssister.getDataColKey(currentDataKey); // 当前值key
		List<Map<String, Object>> currentDatas = datas.get(currentDsKey); // 当前数据集
		// 创建回馈的二维数组列表
		List<List<Object>> dynamicData = new ArrayList<>();
		// The result has one list per left value, each built by getDataByCondition against the up
		// parent's full data.
		for (int i = 0; i < leftData.size(); i++) { // 循环左元素动态获取每一行数据
			dynamicData.add(getDataByCondition(leftData.get(i),
					leftParentConfig, upColKey, upAllData, currentDatas,
					currentColKey)); // 获取当前行的数据
		}
		return dynamicData;
	}

	/**
	 * 根据父节点获取数据
	 * 
	 * @param cellPosition
	 * @param parentCellPosition
	 * @param datas
	 * @return
	 */
	private List<Object> getDynamicDataByParent(CellPosition cellPosition,
			CellPosition parentCellPosition,
			Map<String, List<Map<String, Object>>> datas) {
		if (null == cellPosition || null == parentCellPosition
				|| CollectionUtils.isEmpty(datas)) {
			return null;
		}
		CellConfigTemplate parentConfig = parentCellPosition.getConfig();
		// Same unionKey rule as getDynamicCellConfigData, so parent values compare with the
		// "value#union" text built per row.
		List<Object> parentData = StringUtils.isEmpty(parentConfig.getUnionKey()) ? 
			ConfigAssister.getCellConfigData(parentConfig, datas)
				: ConfigAssister.getCellConfigOriginalData(parentConfig, datas,
						true);
		if (CollectionUtils.isEmpty(parentData)) {
			return null;
		}
		CellConfigTemplate config = cellPosition.getConfig();
		if (null == config) {
			return null;
		}
		String currentDataKey = config.getData();
		String currentDsKey = ConfigAssister.getDataSetKey(currentDataKey); // 值数据集key
		String currentColKey = ConfigAssister.getDataColKey(currentDataKey); // 当前值key
		List<Map<String, Object>> currentDatas = datas.get(currentDsKey); // 当前数据集
		List<Object> result = new ArrayList<>();
		// One joined string per parent value, in parent-data order.
		for (int i = 0; i < parentData.size(); i++) {
			result.add(getCombineDataByCondition(parentData.get(i),
					parentConfig, currentColKey, currentDatas));
		}

		return result;
	}

	/**
	 * 获取单元格数据
	 * 
	 * @param leftValue
	 *            左值
	 * @param leftCellConfig
	 *            左列配置
	 * @param upKey
	 *            上列key
	 * @param conditionData
	 *            上列数据(格式化后)
	 * @param dataSet
	 *            数据集
	 * @param currrentKey
	 *            当前值key
	 * @return
	 */
	private List<Object> getDataByCondition(Object leftValue,
			CellConfigTemplate leftCellConfig, String upKey,
			List<Object> conditionData, List<Map<String, Object>> dataSet,
			String currrentKey) {
		// Null when the current data set is empty; callers then print every slot as "--".
		if (CollectionUtils.isEmpty(dataSet) || null == leftCellConfig
				|| StringUtils.isEmpty(upKey)) {
			return null;
		}
		String leftKey = ConfigAssister
				.getDataColKey(leftCellConfig.getData()); // 获取注册key
		String unionKey = leftCellConfig.getUnionKey();

		// 待创建的左列数据
		List<Object> result = initNullElementArray(conditionData.size());

		// 遍历dataSet查询并且记录值的索引，每列要与result的index对齐
		for (int i = 0; i < dataSet.size(); i++) {
			// Each data row whose left value (plus "#" and the union value when set) matches fills
			// the slot of the first up value equal to the row's upKey value, and a later matching
			// row overwrites an earlier one. Up values [Q1, Q2], left A and row {A, Q2, 5} give
			// [null, 5].
			Map<String, Object> data = dataSet.get(i);
			String innerLeftValue = MapUtils.getString(data, leftKey); // 可空
			if(StringUtils.isNotEmpty(unionKey)) { //有联动关系的需要注意处理
				innerLeftValue = innerLeftValue + "#" + MapUtils.getString(data, unionKey);
			}
			if (!compareObject(leftValue, innerLeftValue)) { // 可空的地方注意处理
				continue;
			}

			// 遍历上部数据集匹配元素
			for (int j = 0; j < conditionData.size(); j++) {
				// A row with no upKey value matches index 0 through compareObject's null rule.
				if (compareObject(data.get(upKey), conditionData.get(j))) {
					result.set(j, data.get(currrentKey)); // 设置当前列元素
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 根据条件获取数据，多个值以逗号拼接
	 * 
	 * @param referenceValue
	 * @param parentCellConfig
	 * @param currentKey
	 * @param dataSet
	 * @return
	 */
	private String getCombineDataByCondition(Object referenceValue,
			CellConfigTemplate parentCellConfig, String currentKey,
			List<Map<String, Object>> dataSet) {
		if (CollectionUtils.isEmpty(dataSet) || null == parentCellConfig
				|| StringUtils.isEmpty(currentKey)) {
			return null;
		}
		String referenceKey = ConfigAssister.getDataColKey(parentCellConfig
				.getData());
		String unionKey = parentCellConfig.getUnionKey();
		List<Object> tempList = new ArrayList<>();
		// 遍历dataSet查询匹配的值并去重
		for (int i = 0; i < dataSet.size(); i++) {
			Map<String, Object> data = dataSet.get(i);
			Object dataItem = data.get(currentKey); // 要比较的数据
			String innerReferenceValue = MapUtils.getString(data, referenceKey); // 可空
			if(StringUtils.isNotEmpty(unionKey)) { //有联动关系的需要注意处理
				innerReferenceValue = innerReferenceValue + "#" + MapUtils.getString(data, unionKey);
			}
			if (!compareObject(referenceValue, innerReferenceValue) ||
					tempList.contains(dataItem)) { // 可空的地方注意处理
				continue;
			}
			// Rows lacking the field are skipped, so an absent key adds no null; a null stored
			// under the key is still kept once.
			if (!data.containsKey(currentKey)) { // 跳过不含该字段的行
				continue;
			}
			tempList.add(dataItem);
		}
		if (tempList.isEmpty()) {
			// A lone null makes the joined result "--" rather than an empty string.
			tempList.add(null);
		}
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < tempList.size(); i++) {
			sb.append(getStringFromObjectList(tempList, i)).append(',');
		}
		// Cuts the trailing comma left by the join loop.
		return sb.substring(0, sb.length() - 1).toString();
	}

	/**
	 * 这个函数，计算时要算上自身单元格，实际加行数的时候要-1
	 * 
	 * @param cellPosition
	 * @return
	 */
	private int countJumpRow(CellPosition cellPosition) {
		if (null == cellPosition) {
			return 0;
		}
		int result = 0;
		// Sums the data item counts of all column-0 cells in rows above this one; cells with no
		// data add nothing.
		for (CellPosition temp : cellPositions) {
			if (null == temp) {
				continue;
			}
			// 跳格存在前提，处于第一列且行小于自身
			if (temp.getColIdx() == 0
					&& temp.getRowIdx() < cellPosition.getRowIdx()) {
				List<Object> cellData = ConfigAssister.getCellConfigData(
						temp.getConfig(), this.ownDataSet);
				if (CollectionUtils.isNotEmpty(cellData)) {
					result = result + cellData.size();
				}
			}
		}
		return result;
	}

	/**
	 * 计算跳列的长度
	 * 
	 * @param cellPosition
	 * @return
	 */
	private int countJumpCol(CellPosition cellPosition) {
		if (null == cellPosition) {
			return 0;
		}
		int result = 0;
		// Sums the data item counts of all row-0 cells in columns left of this one; cells with no
		// data add nothing.
		for (CellPosition temp : cellPositions) {
			if (null == temp) {
				continue;
			}
			// 跳格存在前提，处于第一行且列小于自身
			if (temp.getRowIdx() == 0
					&& temp.getColIdx() < cellPosition.getColIdx()) {
				List<Object> cellData = ConfigAssister.getCellConfigData(
						temp.getConfig(), this.ownDataSet);
				if (CollectionUtils.isNotEmpty(cellData)) {
					result = result + cellData.size();
				}
			}
		}
		return result;
	}

	/**
	 * Returns "--" for a null or empty list, an index past the end or a null element; any other
	 * element uses toString.
	 */
	private String getStringFromObjectList(List<Object> list, int index) {
		if (CollectionUtils.isEmpty(list)) {
			return "--";
		}
		if (index >= list.size()) {
			return "--";
		}
		return null == list.get(index) ? "--" : list.get(index).toString();
	}

	private boolean compareObject(Object source, Object target) {
		// 任一为空时视为匹配
		if (null == source || null == target) {
			return true;
		}
		// equals of source decides, so an Integer 1 and the string "1" do not match.
		return source.equals(target);
	}

	private List<Object> initNullElementArray(int size) {
		return CollectionUtils.initEmptyList(size);
	}

}
