/*
 * Keeps the same separator pair as CommonCodeFormat, both a semicolon by default, but holds a list
 * of CodeFormatRelationVO entries instead of plain column names; that list is null until set.
 */
package com.fenrito.platform.system.commoncode.model;

import java.util.List;

public class NewCommonCodeFormat {
    private List<CodeFormatRelationVO> relation;
    private String separator4DB=";";
    private String separator4View=";";
    public List<CodeFormatRelationVO> getRelation() {
        return relation;
    }
    public void setRelation(List<CodeFormatRelationVO> relation) {
        this.relation = relation;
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
