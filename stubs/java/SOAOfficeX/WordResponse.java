package SOAOfficeX;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SOAOfficeX.WordResponse of the SOAOffice client library (commercial, served by no
 * registry): the data a Word document is opened with - its data regions (bookmarks) with values,
 * and the form settings. Written from the util.soaoffice / util.taglib.soaoffice callers; the
 * regions reach the page through SOAOfficeCtrl.webOpen.
 */
public class WordResponse {

	/** 表单模式：只有数据区域可编辑 */
	public boolean FormMode;
	/** 禁用右键菜单 */
	public boolean DisableWindowRightClick;

	private final Map<String, WordResDataRegion> regions = new LinkedHashMap<String, WordResDataRegion>();

	/**
	 * 打开数据区域，没有时新建一个
	 * @param name 数据区域（书签）名称
	 */
	public WordResDataRegion openDataRegion(String name) {
		WordResDataRegion region = regions.get(name);
		if (region == null) {
			region = new WordResDataRegion(name);
			regions.put(name, region);
		}
		return region;
	}

	/**
	 * 定义数据区域（供新建模板时选用）
	 * @param name 数据区域名称
	 * @param caption 数据区域说明
	 */
	public void defineDataRegion(String name, String caption) {
		openDataRegion(name).caption = caption;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("FormMode", FormMode);
		map.put("DisableWindowRightClick", DisableWindowRightClick);
		List<Object> list = new ArrayList<Object>();
		for (WordResDataRegion region : regions.values()) {
			list.add(region.toMap());
		}
		map.put("DataRegions", list);
		return map;
	}
}
