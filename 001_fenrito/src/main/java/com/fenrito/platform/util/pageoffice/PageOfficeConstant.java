/*
 * Names shared by the PageOffice code: dotted configuration property keys, underscore field keys,
 * result keys and office-type values.
 */
package com.fenrito.platform.util.pageoffice;

/**
 * PageOffice插件相关的常量
 *
 */
public class PageOfficeConstant {
	
	/* 从文档中套插件设置的字段值：开始标识 */
	public final static String PO_DATATAG_FLAG = "@PO_";

	/* 从文档中套插件设置的字段值：结束标识 */
	public final static String PO_DATATAG_FLAG_END = "_E";

	/* properties配置项：页面初始化的servlet服务对象 */
	public final static String PAGE_OFFICE_SERVER_PAGE = "page.office.server.page";
	
	/* properties配置项：文档编辑以后数据保存的地址 */
	public final static String PO_FILE_SAVE_URL = "po.file.save.url";
	
	/* properties配置项：Excel展示页面的地址 */
	public final static String PO_SHOW_EXCEL_URL = "po.show.excel.url";
	
	/* properties配置项：文档中保存word文档源文件（即不做业务处理）的文件路径 */
	public final static String PO_SOURCE_FILE_FOLDER = "po.source.file.folder";
	
	/* properties配置项：文档中保存在线模板文件（即业务需要的内容）的文件路径 */
	public final static String PO_TEMP_FILE_FOLDER = "po.temp.file.folder";

	/* properties配置项：文档中保存在线编辑文件生成的正式文件（即生成业务需要模板文件）的文件路径 */
	public final static String PO_CREATE_FILE_FOLDER = "po.create.file.folder";

	/* properties配置项：PageOffice在线文档的根目录（即该目录下会有进一步的文件保下存路径） */
	public final static String PO_ROOT_FILE_FOLDER = "po.root.file.folder";
	
	/**
	 * From here the names are underscore field keys rather than dotted configuration property
	 * names.
	 */
	public final static String FILED_VALUE_KEY = "value_key";
	
	/**
	 * Three keys for one file: its source name, its file name and its path.
	 */
	public final static String SOURCE_NAME_FIELD = "source_name";
	public final static String FILE_NAME_FIELD = "file_name";
	public final static String FILE_PATH_FIELD = "file_path";
	
	public final static String FILE_BACKUP_FIELD = "file_backup_path";
	
	public final static String TEMPLATE_SERVICE_FIELD = "template_service";
	
	
	/*	properties配置项：页面中PageOffice控件的标签ID */
	public final static String PAGE_OFFICE_TAG_ID = "page.office.tag.id";
	
	// 上传返回提示语
	public final static String PO_EORROR_MESSAGE = "EORROR_MESSAGE";

	// 上传后返回文件数据内容
	public final static String PO_WORD_CONTENT = "WORD_CONTENT";
	
	/**
	 * OFFICE_TYPE is a dotted property key like the configuration names above it. The three
	 * OFFICE_TYPE_ constants after it hold MS, WPS and AUTO.
	 */
	public final static String OFFICE_TYPE = "office.type";
	public final static String OFFICE_TYPE_MS = "MS";
	public final static String OFFICE_TYPE_WPS = "WPS";
	public final static String OFFICE_TYPE_AUTO = "AUTO";
	
	/**
	 * Both keys use the underscore style of the field keys, not the dotted property style.
	 */
	public final static String FILE_SAVE_TYPE = "file_save_type";
	public final static String PO_MODEL_TYPE = "po_model_type";
}
