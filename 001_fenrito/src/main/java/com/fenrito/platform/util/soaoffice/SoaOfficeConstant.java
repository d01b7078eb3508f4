/*
 * Holds shared string constants for the office document integration: document type identifiers,
 * form field names, dotted configuration property keys and upper-case value keys. The class has no
 * state or methods, so changing a value changes the key looked up wherever that constant is
 * referenced.
 */
package com.fenrito.platform.util.soaoffice;

public class SoaOfficeConstant {
	/**
	 * Type names in Application.Kind form, one each for Word, PowerPoint, Excel sheet, Excel chart
	 * and Visio documents.
	 */
	public static final String SOA_DOC_TYPE = "Word.Document";
	public static final String SOA_PPT_TYPE = "PowerPoint.Show";
	public static final String SOA_XLS_TYPE = "Excel.Sheet";
	public static final String SOA_CHART_TYPE = "Excel.Chart";
	public static final String SOA_VSD_TYPE = "Visio.Drawing";
	/**
	 * Names of form fields carrying file details such as source name, file name, path and backup
	 * path.
	 */
	public static final String SOURCE_NAME_FIELD = "source_name";
	public static final String FILE_NAME_FIELD = "file_name";
	public static final String FILE_PATH_FIELD = "file_path";
	public static final String FILE_BACKUP_FIELD = "file_backup_path";
	public static final String WORD_HIDDEN_FIELD = "word_hidden";
	public static final String TEMPLATE_SERVICE_FIELD = "template_service";
	public static final String FILED_VALUE_KEY = "value_key";
	/**
	 * Configuration property keys for the server, plugin, version, class id, file folders and page
	 * URLs.
	 */
	public static final String SOA_OFFICE_SERVER = "soa.office.server";
	public static final String SOA_OFFICE_SERVER_URL = "soa.office.server.url";
	public static final String SOA_OFFICE_SERVER_POST = "soa.office.server.post";
	public static final String SOA_OFFICE_PLUGIN_URL = "soa.office.plugin.url";
	public static final String SOA_OFFICE_VERSION = "soa.office.version";
	public static final String SOA_OFFICE_CLASSID = "soa.office.classid";
	public static final String SOA_SOURCE_FILE_FOLDER = "soa.office.source.file.folder";
	public static final String SOA_TEMP_FILE_FOLDER = "soa.office.temp.file.folder";
	public static final String SOA_CREATE_FILE_FOLDER = "soa.office.create.file.folder";
	public static final String SOA_ROOT_FILE_FOLDER = "soa.office.root.file.folder";
	public static final String SOA_SHOW_EXCEL_URL = "soa.show.excel.url";
	public static final String SOA_SAVE_FILE_URL = "soa.save.file.url";
	public static final String SOA_OPEN_FILE_URL = "soa.open.file.url";
	/**
	 * Upper-case keys, kept apart from the dotted property keys, that name an error message and a
	 * document content value.
	 */
	public static final String SOA_EORROR_MESSAGE = "EORROR_MESSAGE";
	public static final String SOA_WORD_CONTENT = "WORD_CONTENT";
	public static final String SOA_OFFICE_RIGHT_MENU = "soa.office.right.menu";
	/**
	 * Keys for a separate PDF plugin, matching the office plugin URL, version and class id keys.
	 */
	public static final String ZS_PDF_PLUGIN_URL = "zs.pdf.plugin.url";
	public static final String ZS_PDF_VERSION = "zs.pdf.version";
	public static final String ZS_PDF_CLASSID = "zs.pdf.classid";
}
