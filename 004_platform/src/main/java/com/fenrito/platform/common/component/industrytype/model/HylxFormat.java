/*
 * Holds a column list with two separators that both start as a comma; nothing is derived, each
 * getter returns the value last set.
 */
package com.fenrito.platform.common.component.industrytype.model;

import java.util.List;

/**
 * 结果集格式
 */
public class HylxFormat {
    /**
     * Stays null until setColumns is called; the constructor only sets the separators.
     */
    private List<String> columns;
    private String separator4DB;
    private String separator4View;

    public HylxFormat() {
        this.separator4DB =",";
        this.separator4View =",";
    }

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
        this.separator4DB = separator4db;
    }

    public String getSeparator4View() {
        return separator4View;
    }

    public void setSeparator4View(String separator4View) {
        this.separator4View = separator4View;
    }
}
