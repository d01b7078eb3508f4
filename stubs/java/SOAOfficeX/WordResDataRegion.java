package SOAOfficeX;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for SOAOfficeX.WordResDataRegion of the SOAOffice client library (commercial, served by
 * no registry): one data region (bookmark) of a Word document being opened - its value and whether
 * the client posts it back on save.
 */
public class WordResDataRegion {

	private final String name;

	String caption;

	private String value;

	private boolean needSubmit;

	WordResDataRegion(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setNeedSubmit(boolean needSubmit) {
		this.needSubmit = needSubmit;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", name);
		map.put("caption", caption);
		map.put("value", value);
		map.put("needSubmit", needSubmit);
		return map;
	}
}
