/*
 * Holds a list of column names and two separators, one for the database level and one for the page
 * level. Both separators default to a comma, so a caller that sets only the columns gets commas in
 * both places.
 */
package com.fenrito.platform.rms.user.mode;

import java.util.List;

public class UserFormat {
    private List<String> columns;
    private String separator4DB = ","; //数据库级分隔符
    private String separator4View = ",";//页面级分隔符

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public String getSeparator4DB() {
        return separator4DB;
    }

    public void setSeparator4DB(String separator4DB) {
        this.separator4DB = separator4DB;
    }

    public String getSeparator4View() {
        return separator4View;
    }

    public void setSeparator4View(String separator4View) {
        this.separator4View = separator4View;
    }
}
