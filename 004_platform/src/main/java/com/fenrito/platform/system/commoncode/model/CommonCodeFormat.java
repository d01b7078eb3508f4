/*
 * Holds a list of column names with one separator for stored values and one for displayed values;
 * both are a semicolon unless changed through their setters.
 */
package com.fenrito.platform.system.commoncode.model;

import java.util.List;

public class CommonCodeFormat {
    private List<String> columns;
    private String separator4DB=";";
    private String separator4View=";";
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
