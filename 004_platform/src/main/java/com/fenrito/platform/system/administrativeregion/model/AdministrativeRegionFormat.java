/*
 * Holds the formatting settings for region values: the list of columns, plus one separator for
 * stored text and one for displayed text, each starting as a comma.
 */
package com.fenrito.platform.system.administrativeregion.model;

import java.util.List;

/**
 * 
 * <pre>
 * Description:AdministrativeRegionFormat
 * 行政区域格式化信息：列，分隔符
 * </pre>
 */
 
public class AdministrativeRegionFormat {
	/**
	 * Stays null until setColumns is called, and the getter returns the same list reference it was
	 * given.
	 */
	private List<String> columns;
	private String separator4DB = ",";
	private String separator4View = ",";

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public String getSeparator4DB() {
		return separator4DB;
	}

	public void setSeparator4DB(String separator4db) {
		separator4DB = separator4db;
	}

	public String getSeparator4View() {
		return separator4View;
	}

	public void setSeparator4View(String separator4View) {
		this.separator4View = separator4View;
	}

}
