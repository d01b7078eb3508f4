/*
 * Describes one searchable record as plain string properties: identity (uuid, key, source type),
 * classification, title and subject, file details, author, modification time, description and body
 * text, plus the table and column that identify the source row. Every field starts as an empty
 * string, but the setters accept null, so a property can still be null after a set;
 * DocumentDataLoader wraps values in defaultString before setting them.
 */
package com.fenrito.platform.searcher.loader;

/**
 * 一条可检索的数据：写入索引时每个属性成为一个同名的索引字段，所以各属性默认为空串而不是null
 */
public class DataInstance {

	/**
	 * DocumentDataLoader builds it as data type followed by key, for example type "DOC" and key
	 * "a1" give "DOCa1".
	 */
	private String uuid = "";// 唯一标识
	/**
	 * For documents this is the file id, and load(String) looks the file up again by it.
	 */
	private String key = "";// 数据主键
	private String dataType = "";// 数据来源类型
	private String dataTypeName = "";// 数据来源类型名称
	private String catalog = "";// 分类
	private String title = "";// 标题
	private String subject = "";// 主题
	private String fileName = "";// 文件名
	private String path = "";// 路径
	private String author = "";// 作者
	/**
	 * Text, not a Date; DocumentDataLoader writes it as yyyy-MM-dd HH:mm:ss, or leaves it empty
	 * when there is no upload time.
	 */
	private String xgsj = "";// 修改时间
	private String desc = "";// 描述
	/**
	 * Empty when no parser exists for the suffix or parsing fails.
	 */
	private String content = "";// 内容
	/**
	 * Written without dots, for example ".pdf" becomes "pdf"; it also picks the file parser.
	 */
	private String stuffix = "";// 文件后缀
	/**
	 * Together with colName this names the source table and its key column, for documents
	 * T_XTGL_WDZX_WJ and XH.
	 */
	private String tblName = "";// 表名
	private String colName = "";// 字段名
	/**
	 * The file size as decimal text from String.valueOf.
	 */
	private String wjdx = "";// 文件大小

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getXgsj() {
		return xgsj;
	}

	public void setXgsj(String xgsj) {
		this.xgsj = xgsj;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStuffix() {
		return stuffix;
	}

	public void setStuffix(String stuffix) {
		this.stuffix = stuffix;
	}

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getWjdx() {
		return wjdx;
	}

	public void setWjdx(String wjdx) {
		this.wjdx = wjdx;
	}

}
