package SOAOfficeX;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for SOAOfficeX.ExcelResSheet of the SOAOffice client library (commercial, served by no
 * registry): one sheet of an Excel document being opened, holding cell values by address (A1, B2...).
 */
public class ExcelResSheet {

	private final String name;

	private final Map<String, ExcelResCell> cells = new LinkedHashMap<String, ExcelResCell>();

	ExcelResSheet(String name) {
		this.name = name;
	}

	/**
	 * 打开单元格，没有时新建一个
	 * @param address 单元格地址，如 A1
	 */
	public ExcelResCell openCell(String address) {
		ExcelResCell cell = cells.get(address);
		if (cell == null) {
			cell = new ExcelResCell();
			cells.put(address, cell);
		}
		return cell;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", name);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ExcelResCell> e : cells.entrySet()) {
			values.put(e.getKey(), e.getValue().value);
		}
		map.put("Cells", values);
		return map;
	}
}
