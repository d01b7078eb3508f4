package SOAOfficeX;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * Stand-in for SOAOfficeX.SOAOfficeCtrl, the server side of the SOAOffice browser control (a
 * commercial Windows client library that no registry serves). Written from its callers, the
 * util.taglib.soaoffice tags: they set the public fields, assign the Word/Excel data and call
 * webOpen. webOpen writes the settings into the page as the script object
 * {@code SOAOfficeCtrlSettings} (server, captions, save URLs, the document to open and the
 * assigned data regions/cells) for the control to read; no ActiveX control runs here.
 */
public class SOAOfficeCtrl {

	/** SOAOffice服务器IP */
	public String Server;
	/** SOAOffice服务器端口 */
	public String ServerPort;
	/** SOAOffice服务器URL */
	public String ServerURL;
	/** 主样式 */
	public int MainStyle;
	/** 边框样式 */
	public int BorderStyle;
	/** 标题栏 */
	public String Caption;
	/** 另存到本机时的文件名 */
	public String FileTitle;
	/** 保存数据区域的地址 */
	public String SaveDataURL;
	/** 保存文档的地址 */
	public String SaveDocURL;
	/** 是否显示工具栏 */
	public boolean Toolbars = true;
	/** 是否显示菜单栏 */
	public boolean Menubar = true;

	private final PageContext pageContext;

	private Object response;

	public SOAOfficeCtrl(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	/** 关联Word文档的数据 */
	public void assign(WordResponse response) {
		this.response = response;
	}

	/** 关联Excel文档的数据 */
	public void assign(ExcelResponse response) {
		this.response = response;
	}

	/**
	 * 打开文档
	 * @param url 文档地址
	 * @param mode 打开方式
	 * @param user 当前用户
	 * @param progId 文档类型(Word.Document, Excel.Sheet ...)
	 */
	public void webOpen(String url, int mode, String user, String progId) throws IOException {
		Map<String, Object> open = new LinkedHashMap<String, Object>();
		open.put("url", url);
		open.put("mode", mode);
		open.put("user", user);
		open.put("progId", progId);
		Map<String, Object> settings = new LinkedHashMap<String, Object>();
		settings.put("Server", Server);
		settings.put("ServerPort", ServerPort);
		settings.put("ServerURL", ServerURL);
		settings.put("MainStyle", MainStyle);
		settings.put("BorderStyle", BorderStyle);
		settings.put("Caption", Caption);
		settings.put("FileTitle", FileTitle);
		settings.put("SaveDataURL", SaveDataURL);
		settings.put("SaveDocURL", SaveDocURL);
		settings.put("Toolbars", Toolbars);
		settings.put("Menubar", Menubar);
		settings.put("WebOpen", open);
		if (response instanceof WordResponse) {
			settings.put("Word", ((WordResponse) response).toMap());
		} else if (response instanceof ExcelResponse) {
			settings.put("Excel", ((ExcelResponse) response).toMap());
		}
		pageContext.getOut().write("<script type=\"text/javascript\">\nvar SOAOfficeCtrlSettings = "
				+ Json.write(settings) + ";\n</script>\n");
	}
}
