package SOAOfficeX;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for SOAOfficeX.WordRequest of the SOAOffice client library (commercial, served by no
 * registry): the form fields and data regions (bookmarks) a Word document posts back on save.
 * Written from its caller util.soaoffice.SoaOfficeSaveFileHandler; the post format is described in
 * RequestData (data regions are the fields named {@code DataRegion.<name>}).
 */
public class WordRequest {

	private final RequestData data;

	public WordRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.data = RequestData.of(request);
	}

	/**
	 * 读取提交的表单字段
	 * @param name 字段名
	 */
	public String RequestFormField(String name) {
		return data.fields.get(name);
	}

	/**
	 * 打开提交的数据区域
	 * @param name 数据区域名称
	 * @throws IllegalArgumentException 文档没有提交该数据区域
	 */
	public WordReqDataRegion openDataRegion(String name) {
		String key = RequestData.DATA_REGION_PREFIX + name;
		if (!data.fields.containsKey(key)) {
			throw new IllegalArgumentException("data region [" + name + "] was not submitted");
		}
		return new WordReqDataRegion(data.fields.get(key));
	}
}
