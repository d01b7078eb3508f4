/*
 * Lists the layout kinds: three nested-form kinds, which isForm recognises, and four slot layouts,
 * of which only FIRST_TYPE, SECOND_TYPE and THIRD_TYPE carry a CSS class used as the row style.
 */
package com.fenrito.platform.dynaform.form;

/**
 * @ClassName: LayoutType
 * @Description: 表单布局类型
 */
public enum LayoutType {

    BASIC_FORM, // 基础表单
    SUB_FORM, // 子表单
    TAB_FORM, // 选项卡表单
    FIRST_TYPE("layout-design-01"), // 只布局一个元素
    SECOND_TYPE("layout-design-02"), // 布局二个元素并且宽度各占50%
    THIRD_TYPE("layout-design-03"), // 布局三个元素并且宽度各占1/3( 表格表单，表头、右布局、左布局 ) 
    FOURTH_TYPE; // 布局四个元素并且宽度各占1/4( 占位、表头、右布局、左布局 ) 

    private String style;

    private LayoutType() {
    }

    private LayoutType(String style) {
        this.style = style;
    }
    
    /**
     * 判断表单布局类型是否是一个新的表单（子表单、选项卡表单）
     */
    public boolean isForm() {
        return this == BASIC_FORM || this == SUB_FORM || this == TAB_FORM;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Changes the shared enum constant itself, so the new style applies to every layout of that
     * type across the application.
     */
    public void setStyle(String style) {
        this.style = style;
    }

}
