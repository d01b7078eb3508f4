package com.fenrito.platform.system.commoncode.model;

import java.util.Map;

/**
 * 代码转换关系：字段名与公共代码类型（codeType）或自定义代码集（customCodeSet）的对应。
 * 配置了 codeType 时按公共代码转换，否则按 customCodeSet（代码 - 名称）转换。
 */
public class CodeFormatRelationVO {

    /**
     * 公共代码类型（代码级别号 DMJBH）
     */
    private String codeType;

    /**
     * 自定义代码集：代码 - 名称
     */
    private Map<String, Object> customCodeSet;

    /**
     * 字段名
     */
    private String columnName;

    /**
     * @param codeType 公共代码类型
     * @param columnName 字段名
     */
    public CodeFormatRelationVO(String codeType, String columnName) {
        this.codeType = codeType;
        this.columnName = columnName;
    }

    /**
     * @param customCodeSet 自定义代码集
     * @param columnName 字段名
     */
    public CodeFormatRelationVO(Map<String, Object> customCodeSet, String columnName) {
        this.customCodeSet = customCodeSet;
        this.columnName = columnName;
    }

    public String getCodeType() {
        return codeType;
    }

    public Map<String, Object> getCustomCodeSet() {
        return customCodeSet;
    }

    public String getColumnName() {
        return columnName;
    }
}
