package SOAOfficeX;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SOAOfficeX.ExcelResponse of the SOAOffice client library (commercial, served by no
 * registry): the cell values an Excel sheet is opened with, and the sheet settings. Written from
 * its caller PowerSoaExcelTag; the cells reach the page through SOAOfficeCtrl.webOpen.
 */
public class ExcelResponse {

	/** 禁止双击单元格 */
	public boolean DisableSheetDoubleClick;
	/** 禁止右键菜单 */
	public boolean DisableSheetRightClick;
	/** 禁止选择 */
	public boolean DisableSheetSelection;

	private final Map<String, ExcelResSheet> sheets = new LinkedHashMap<String, ExcelResSheet>();

	/**
	 * 打开工作表，没有时新建一个
	 * @param name 工作表名称
	 */
	public ExcelResSheet openSheet(String name) {
		ExcelResSheet sheet = sheets.get(name);
		if (sheet == null) {
			sheet = new ExcelResSheet(name);
			sheets.put(name, sheet);
		}
		return sheet;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("DisableSheetDoubleClick", DisableSheetDoubleClick);
		map.put("DisableSheetRightClick", DisableSheetRightClick);
		map.put("DisableSheetSelection", DisableSheetSelection);
		List<Object> list = new ArrayList<Object>();
		for (ExcelResSheet sheet : sheets.values()) {
			list.add(sheet.toMap());
		}
		map.put("Sheets", list);
		return map;
	}
}
