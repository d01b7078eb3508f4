/*
 * Static helpers that convert Chinese text to pinyin through PinYinHelper and read a block of
 * cells from an Excel sheet as rows of trimmed text.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.common.utils.PinYinHelper;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 汉字转拼音，以及读取Excel表格内容
 */
public final class ChineseToSpell {

	private ChineseToSpell() {
	}

	/**
	 * 汉字转为全拼（小写，无声调），非汉字字符原样保留
	 */
	public static String converterToSpell(String chinese) {
		return PinYinHelper.getFullLetter(chinese);
	}

	/**
	 * 读取Excel文件中指定工作表的内容
	 * 
	 * @param path 文件路径（xls或xlsx）
	 * @param sheetIndex 工作表序号，从0开始
	 * @param startRow 起始行，从0开始
	 * @param cols 每行读取的列数
	 * @return 每行一个字符串列表（空单元格为空串）
	 */
	public static List<ArrayList<String>> jxExcelMain(String path, int sheetIndex, int startRow, int cols) {
		List<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		Workbook workbook = null;
		try {
			// Opens the file read-only with no password; WorkbookFactory accepts both xls and
			// xlsx.
			workbook = WorkbookFactory.create(new File(path), null, true);
			Sheet sheet = workbook.getSheetAt(sheetIndex);
			DataFormatter formatter = new DataFormatter();
			// getLastRowNum is the zero-based index of the last row, hence the inclusive bound.
			for (int i = startRow; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				ArrayList<String> values = new ArrayList<String>();
				for (int j = 0; j < cols; j++) {
					// Missing rows or cells give empty strings, so every returned row has exactly
					// cols entries.
					Cell cell = row == null ? null : row.getCell(j);
					// DataFormatter returns the text as the cell displays it, so a numeric cell
					// shown as 12 yields 12, not 12.0.
					values.add(cell == null ? "" : formatter.formatCellValue(cell).trim());
				}
				rows.add(values);
			}
			return rows;
		} catch (Exception e) {
			throw new PlatformException("读取Excel文件[" + path + "]出错:" + e.getMessage(), e);
		} finally {
			if (workbook != null) {
				try {
					// Close errors are ignored so they cannot replace the result or an exception
					// already thrown.
					workbook.close();
				} catch (Exception e) {
					// 忽略
				}
			}
		}
	}
}
