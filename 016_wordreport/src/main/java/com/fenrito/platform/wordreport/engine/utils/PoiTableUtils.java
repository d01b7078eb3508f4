/*
 * Static helpers that edit XWPF tables directly through their CT XML beans. The insert methods
 * copy the XML of a cell, row or table into a new node, then register a matching wrapper in POI's
 * own lists so that both views stay in step. The merge methods write RESTART on the first cell of
 * a span and CONTINUE on the rest. The by-content variants blank the continued cells through
 * setCellContent. Placeholder replacement walks rows, cells and nested tables and hands each
 * paragraph to ParagraphUtils.
 */
package com.fenrito.platform.wordreport.engine.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

/**
 * Word表格工具：单元格读写、行列复制插入、合并、表格复制与删除、占位符替换
 */
public class PoiTableUtils {

	/**
	 * 单元格文本，null 单元格返回空串
	 */
	public static String getTableCellContent(XWPFTableCell cell) {
		return null == cell ? "" : cell.getText();
	}

	/**
	 * 设置单元格文本：只保留第一个段落的第一个 run（保留其格式），文本写入该 run
	 */
	public static void setCellContent(XWPFTableCell cell, String content) {
		if (null == cell) {
			return;
		}
		List<XWPFParagraph> pars = cell.getParagraphs();
		// A cell with no paragraph gets one first, so the text always has a place to go.
		XWPFParagraph par = pars.isEmpty() ? cell.addParagraph() : pars.get(0);
		// Removes paragraphs from the end down to index 1, so the indices still to be removed stay
		// valid and the formatted first paragraph is kept.
		for (int i = cell.getParagraphs().size() - 1; i > 0; i--) {
			cell.removeParagraph(i);
		}
		List<XWPFRun> runs = par.getRuns();
		for (int i = runs.size() - 1; i > 0; i--) {
			par.removeRun(i);
		}
		// The first run survives the removals and keeps its formatting; a paragraph with no runs
		// gets a new one.
		XWPFRun run = runs.isEmpty() ? par.createRun() : runs.get(0);
		ParagraphUtils.setRunText(run, null == content ? "" : content);
	}

	/**
	 * 清空单元格内容：只保留第一个段落，并删除其中全部 run
	 */
	public static void clearContent(XWPFTableCell cell) {
		if (null == cell) {
			return;
		}
		for (int i = cell.getParagraphs().size() - 1; i > 0; i--) {
			cell.removeParagraph(i);
		}
		if (!cell.getParagraphs().isEmpty()) {
			XWPFParagraph par = cell.getParagraphs().get(0);
			for (int i = par.getRuns().size() - 1; i >= 0; i--) {
				par.removeRun(i);
			}
		}
	}

	/**
	 * 复制 cell（含格式和内容）插入到行的第 pos 个位置，返回新单元格
	 */
	public static XWPFTableCell insertCellAndCloneStyle(XWPFTableRow row, XWPFTableCell cell, int pos) {
		CTRow ctRow = row.getCtRow();
		// Clamps pos into the range 0 to cell count, so a negative position inserts at the front
		// and a large one appends; pos 9 in a 3-cell row becomes 3.
		int index = Math.min(Math.max(pos, 0), ctRow.sizeOfTcArray());
		CTTc ctTc = ctRow.insertNewTc(index);
		ctTc.set(cell.getCTTc());
		XWPFTableCell newCell = new XWPFTableCell(ctTc, row, row.getTable().getBody());
		// POI keeps its own list of cell wrappers; without this add, the new cell would exist in
		// the XML but be missing from getTableCells.
		row.getTableCells().add(index, newCell);
		return newCell;
	}

	/**
	 * 复制 row（含格式和内容）插入到表格的第 pos 行，返回新行
	 */
	public static XWPFTableRow insertRowAndCloneStyle(XWPFTable table, XWPFTableRow row, int pos) {
		// Same clamping as for cells, here against the XML row count; the wrapper is added at the
		// same index so getRow agrees with the XML.
		int index = Math.min(Math.max(pos, 0), table.getCTTbl().sizeOfTrArray());
		CTRow ctRow = table.getCTTbl().insertNewTr(index);
		ctRow.set(row.getCtRow());
		XWPFTableRow newRow = new XWPFTableRow(ctRow, table);
		table.getRows().add(index, newRow);
		return newRow;
	}

	/**
	 * 删除表格的第 rowIndex 行
	 */
	public static void deleteTableRow(XWPFTable table, int rowIndex) {
		if (null == table || rowIndex < 0 || rowIndex >= table.getNumberOfRows()) {
			return;
		}
		table.removeRow(rowIndex);
	}

	/**
	 * 删除文档中第 index 个表格
	 */
	public static void deleteTableByIndex(XWPFDocument doc, int index) {
		if (null == doc || index < 0 || index >= doc.getTables().size()) {
			return;
		}
		// getPosOfTable gives the table's place among all body elements, which is what
		// removeBodyElement takes; the table index alone would be wrong once paragraphs come
		// before the table.
		int pos = doc.getPosOfTable(doc.getTables().get(index));
		if (pos >= 0) {
			doc.removeBodyElement(pos);
		}
	}

	/**
	 * 复制表格并插入到原表格之前，两表之间插入一个段落（标题，可为空）使其不相连；返回复制出的表格
	 */
	public static XWPFTable copyAndInsertTable(XWPFDocument doc, XWPFTable table, String title, String fontType, int fontSize) {
		XmlCursor cursor = table.getCTTbl().newCursor();
		// The new table goes in at the cursor, just before the source table, and then takes a full
		// copy of its XML.
		XWPFTable inserted = doc.insertNewTbl(cursor);
		cursor.dispose();
		inserted.getCTTbl().set(table.getCTTbl());
		// This cursor is taken after the copy exists, so the paragraph lands between the copy and
		// the source.
		XmlCursor titleCursor = table.getCTTbl().newCursor();
		ParagraphUtils.insertPrabyCursor(doc, titleCursor, title, fontType, fontSize);
		titleCursor.dispose();
		return new XWPFTable(inserted.getCTTbl(), doc);
	}

	/**
	 * 单元格宽度（tcW），未设置时为 0
	 */
	public static BigInteger getCellWidth(XWPFTableCell cell) {
		if (null == cell) {
			return BigInteger.ZERO;
		}
		CTTcPr tcPr = cell.getCTTc().getTcPr();
		// A missing tcPr, tcW or w value all read as 0, so getRowWidth can sum without null
		// checks.
		if (null == tcPr || !tcPr.isSetTcW() || null == tcPr.getTcW().getW()) {
			return BigInteger.ZERO;
		}
		return tcPr.getTcW().getW();
	}

	/**
	 * 行宽度：各单元格宽度之和
	 */
	public static BigInteger getRowWidth(XWPFTableRow row) {
		// Sums the raw tcW values whatever their unit; a null or empty row gives 0.
		BigInteger width = BigInteger.ZERO;
		if (null == row) {
			return width;
		}
		for (XWPFTableCell cell : row.getTableCells()) {
			width = width.add(getCellWidth(cell));
		}
		return width;
	}

	/**
	 * 表格宽度（tblW，单位为 dxa 时）增加 addWidth
	 */
	public static void addTableWidth(XWPFTable table, BigInteger addWidth) {
		if (null == table || null == addWidth) {
			return;
		}
		CTTblPr tblPr = null == table.getCTTbl().getTblPr() ? table.getCTTbl().addNewTblPr() : table.getCTTbl().getTblPr();
		CTTblWidth tblW = tblPr.isSetTblW() ? tblPr.getTblW() : tblPr.addNewTblW();
		// A width already typed as something other than dxa is left unchanged, so units are not
		// mixed; a width with no type is treated as dxa and then typed.
		if (tblW.isSetType() && !STTblWidth.DXA.equals(tblW.getType())) {
			return;
		}
		// A tblW of 8000 with addWidth 1200 becomes 9200.
		BigInteger current = null == tblW.getW() ? BigInteger.ZERO : tblW.getW();
		tblW.setW(current.add(addWidth));
		tblW.setType(STTblWidth.DXA);
	}

	/**
	 * 横向合并第 row 行中第 fromCell 到 toCell 列的单元格
	 */
	public static void mergeCellsHorizontal(XWPFTable table, int row, int fromCell, int toCell) {
		XWPFTableRow tableRow = table.getRow(row);
		if (null == tableRow) {
			return;
		}
		// Missing cells in the range are skipped; for fromCell 1 and toCell 3, cell 1 gets RESTART
		// and cells 2 and 3 get CONTINUE.
		for (int cellIndex = fromCell; cellIndex <= toCell; cellIndex++) {
			XWPFTableCell cell = tableRow.getCell(cellIndex);
			if (null == cell) {
				continue;
			}
			CTTcPr tcPr = POIUtils.getCellCTTcPr(cell);
			CTHMerge hMerge = tcPr.isSetHMerge() ? tcPr.getHMerge() : tcPr.addNewHMerge();
			hMerge.setVal(cellIndex == fromCell ? STMerge.RESTART : STMerge.CONTINUE);
		}
	}

	/**
	 * 从第 row 行第 col 列起，横向合并内容相同的相邻单元格，被合并的单元格内容清空
	 */
	public static void mergeCellsHorizontalByContent(XWPFTable table, int row, int col) {
		XWPFTableRow tableRow = table.getRow(row);
		if (null == tableRow) {
			return;
		}
		int size = tableRow.getTableCells().size();
		int start = col;
		// Scans for spans of equal text from left to right; texts A A B B B from col 0 give merges
		// over 0 to 1 and 2 to 4, and a lone cell is left alone.
		while (start < size) {
			String text = getTableCellContent(tableRow.getCell(start));
			int end = start;
			while (end + 1 < size && text.equals(getTableCellContent(tableRow.getCell(end + 1)))) {
				end++;
			}
			if (end > start) {
				mergeCellsHorizontal(table, row, start, end);
				for (int i = start + 1; i <= end; i++) {
					setCellContent(tableRow.getCell(i), "");
				}
			}
			// Jumps past the span just handled, so each cell is examined once.
			start = end + 1;
		}
	}

	/**
	 * 在第 col 列中，从第 fromRow 行到第 toRow 行（不含）纵向合并内容相同的相邻单元格，被合并的单元格内容清空
	 */
	public static void mergeCellsVerticallyByContent(XWPFTable table, int fromRow, int col, int toRow) {
		// toRow is exclusive and capped at the row count, so a toRow past the end of the table is
		// accepted.
		int bound = Math.min(toRow, table.getNumberOfRows());
		int start = fromRow;
		while (start < bound) {
			XWPFTableCell startCell = getCell(table, start, col);
			// A row without this column is skipped, and the inner loop also stops at a missing
			// cell, so such a row ends any span.
			if (null == startCell) {
				start++;
				continue;
			}
			String text = getTableCellContent(startCell);
			int end = start;
			while (end + 1 < bound && null != getCell(table, end + 1, col)
					&& text.equals(getTableCellContent(getCell(table, end + 1, col)))) {
				end++;
			}
			if (end > start) {
				for (int i = start; i <= end; i++) {
					XWPFTableCell cell = getCell(table, i, col);
					CTTcPr tcPr = POIUtils.getCellCTTcPr(cell);
					CTVMerge vMerge = tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge();
					vMerge.setVal(i == start ? STMerge.RESTART : STMerge.CONTINUE);
					if (i > start) {
						setCellContent(cell, "");
					}
				}
			}
			start = end + 1;
		}
	}

	/**
	 * 替换文档中全部表格（含嵌套表格）单元格内的占位符
	 */
	public static void replaceInTable(XWPFDocument doc, Map<String, String> replaceMap) {
		if (null == doc || null == replaceMap || replaceMap.isEmpty()) {
			return;
		}
		for (XWPFTable table : new ArrayList<XWPFTable>(doc.getTables())) {
			replaceInTable(table, replaceMap);
		}
	}

	/**
	 * 替换一个表格（含嵌套表格）单元格内的占位符
	 */
	public static void replaceInTable(XWPFTable table, Map<String, String> replaceMap) {
		for (XWPFTableRow row : table.getRows()) {
			for (XWPFTableCell cell : row.getTableCells()) {
				for (XWPFParagraph par : new ArrayList<XWPFParagraph>(cell.getParagraphs())) {
					ParagraphUtils.replaceInParagraph(par, replaceMap);
				}
				for (XWPFTable inner : cell.getTables()) {
					replaceInTable(inner, replaceMap);
				}
			}
		}
	}

	/**
	 * Returns null when either the row or the column is absent, which
	 * mergeCellsVerticallyByContent tests for.
	 */
	private static XWPFTableCell getCell(XWPFTable table, int row, int col) {
		XWPFTableRow tableRow = table.getRow(row);
		return null == tableRow ? null : tableRow.getCell(col);
	}
}
