/*
 * Mutable holder that pairs a template table cell with its parsed cell configuration and that
 * cell's row and column indices. Nothing here checks that the indices match the cell's real place,
 * so whoever fills it must set them consistently.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * 模板表格中配置了 {定义名} 的单元格：单元格、对应的配置以及行列下标（从0开始）
 */
public class CellPosition {

	private XWPFTableCell cell;

	private CellConfigTemplate config;

	private int rowIdx;

	private int colIdx;

	public XWPFTableCell getCell() {
		return cell;
	}

	public void setCell(XWPFTableCell cell) {
		this.cell = cell;
	}

	public CellConfigTemplate getConfig() {
		return config;
	}

	public void setConfig(CellConfigTemplate config) {
		this.config = config;
	}

	public int getRowIdx() {
		return rowIdx;
	}

	public void setRowIdx(int rowIdx) {
		this.rowIdx = rowIdx;
	}

	public int getColIdx() {
		return colIdx;
	}

	public void setColIdx(int colIdx) {
		this.colIdx = colIdx;
	}
}
