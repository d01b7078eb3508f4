/*
 * Turns a binary Excel workbook into plain text, one row per line, sheet after sheet. parse opens
 * the workbook, resets the cursor fields and pulls lines from readLine until it returns null.
 * readLine keeps its place in currSheet and currPosition between calls, so it works only after
 * parse has loaded workbook and numOfSheets. getLine formats the cells of one row. The blank-row
 * counter i and the flag next let parse tell readLine to drop the rest of a sheet after a long run
 * of empty rows.
 */
package com.fenrito.platform.searcher.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class EXCELFileParser implements IFileParser {
	private int currSheet = 0;
	private int currPosition;
	private int numOfSheets;
	/**
	 * Static, so this flag and the counter below are shared by all instances of the parser.
	 */
	static boolean next = false;
	static int i = 1;
	HSSFWorkbook workbook = null;
	/**一行中各单元格之间的分隔符*/
	private static String EXCEL_LINE_DELIMITER = " ";
	/**Excel最大列数*/
	private static int MAX_EXCEL_COLUMNS = 20;

	@Override
	public String parse(File f) throws Exception {
		if(f==null){
			throw new IllegalArgumentException("不能对一个空文件对象进行解析！");
		}
		if(!f.exists()||!f.isFile()||!f.canRead()){
			throw new IllegalArgumentException("不能对文件："+f.getAbsolutePath()+"，进行解析");
		}
		FileInputStream fis = new FileInputStream(f);
		try {
		workbook = new HSSFWorkbook(fis);
		numOfSheets = workbook.getNumberOfSheets();
		// Reset before the first readLine so a flag left set by an earlier parse does not skip the
		// first sheet's rows.
		next=false;
		currPosition = 0;
		currSheet=0;
		String line = readLine();
		StringBuilder sb = new StringBuilder(8192);
		while (line != null && line != null) {
			sb.append(line + "\r\n");
			// A row counts as blank when its text trims to empty, which includes rows whose cells
			// are all missing or all of a non-text, non-numeric type. Starting from i = 1, nine
			// blank rows in a row bring i to 10 and set next.
			if (null == line.trim() || line.trim().equals("")) {
				System.out.println(i++);
			} else {
				i = 1;
			}
			if (i == 10) {
				next = true;// 连续空行过多时跳到下一个sheet
			}
			line = readLine();
		}
		return sb.toString();
		} finally {
			fis.close();
		}
	}

	public String readLine() throws IOException {
		// Returns null only once the last sheet's rows are used up; running out of rows on an
		// earlier sheet falls through to the sheet switch below.
		if (currSheet == numOfSheets - 1
				&& currPosition > workbook.getSheetAt(currSheet).getLastRowNum())
			// reached end, no more lines
			return null;

		HSSFSheet sheet = workbook.getSheetAt(currSheet);

		// While next is set, the remaining rows of the current sheet are skipped; on the last
		// sheet this makes readLine return null.
		if (currPosition <= sheet.getLastRowNum()&& next == false) {
			int row = currPosition;
			currPosition++;
			return getLine(sheet, row);
		}
		i = 1;
		next = false;// 针对下一个sheet还原标志
		currPosition = 0;// 重置一下指针
		// Moves forward to the next sheet that has a row 0 at or below its last row number and
		// returns that row.
		while (currSheet != numOfSheets - 1) {
			sheet = workbook.getSheetAt(currSheet + 1);
			currSheet++;
			if (currPosition <= sheet.getLastRowNum()) {
				int row = currPosition;
				currPosition++;
				return getLine(sheet, row);
			}
		}
		return null;
	}

	private String getLine(HSSFSheet sheet, int row) {
		HSSFRow rowline = sheet.getRow(row);// 每次获取一行数据，
		StringBuffer buffer = new StringBuffer();// 专门用于存放行数据
		if (rowline != null) {
			// getLastCellNum is one past the last cell index, so the loop visits each position up
			// to the last filled cell; cells a, (missing), c give "a  c ".
			int filledColumns = rowline.getLastCellNum();// 本行的列数
			HSSFCell cell = null;
			for (int i = 0; i < filledColumns; i++) {
				cell = rowline.getCell((short) i);
				String cellvalue = null;
				if (cell != null) {
					switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC:
						if (HSSFDateUtil.isCellDateFormatted(cell)) {
							cell.getDateCellValue();
							cellvalue = cell.getDateCellValue()
							.toLocaleString();// 时间格式

						} else {
							// Whole numbers lose the trailing .0; fractions such as 3.7 are kept.
							double num = cell.getNumericCellValue();
							cellvalue = num == Math.rint(num) ? String.valueOf((long) num)
									: String.valueOf(num);// 去掉整型数字后面的.0
						}

						break;
					case HSSFCell.CELL_TYPE_STRING:
						// Single quotes are doubled, so it's becomes it''s.
						cellvalue = cell.getStringCellValue()
						.replaceAll("'", "''");
						break;
					default:
						// Boolean, formula, blank and error cells each become a single space.
						cellvalue = " ";
					}
				} else {
					cellvalue = "";
				}
				buffer.append(cellvalue).append(EXCEL_LINE_DELIMITER);
			}
		}
		return buffer.toString();
	}
	

/**
 * Parses one workbook and prints its text, or prints the stack trace and then an empty string if
 * parsing throws.
 */
public static void main(String[] args) throws Exception {
	String s = "";
	try {
		String strFile="F:/projects/ZX/zx/WEB-INF/UPLOAD_FILE/SJZX/F0007401/kSw544k052.xls";
		File f= new File(strFile);
		EXCELFileParser efp = new EXCELFileParser();
		s = efp.parse(f);
	} catch (Exception e) {
		e.printStackTrace();
	}
	System.out.println(s);

}

}
