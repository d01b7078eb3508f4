/*
 * Lists the actions a form can offer. Each carries a display title, an EasyUI button action name
 * and an icon class. FormOperate parses its stored CZLX value by constant name, so renaming a
 * constant breaks rows that are already saved.
 */
package com.fenrito.platform.dynaform.form;

/**
 * @ClassName: OperateType
 * @Description: 表单操作类型
 */
public enum OperateType {

    NONE("无", "none", "icon-none"),
    SAVE("保存", "save", "icon-save"),
    SAVE_STARTWORKFLOW("保存后启动流程", "saveAndStartWorkflow", "icon-save"),
    SAVE_CLOSE("保存后关闭", "saveAndClose", "icon-save-close"), 
    SAVE_INSERT("保存后新增", "saveAndInsert", "icon-save-insert"), 
    DELETE("删除", "delete", "icon-delete"), 
    CLOSE("关闭", "close", "icon-close"), 
    PRINT_WORD("打印WORD", "printWord", "icon-print"), 
    PRINT_PDF("打印PDF", "printPdf", "icon-print"), 
    TRANSITION("流转", "transition", "icon-transition"),
    FETCH_HISTORY("提取历史记录", "fetchHistory", "icon-fetchHistory");
    
    private String title; // 操作名称，例如：保存
    private String operateType; // Easyui的导航菜单按钮类型，例如：save
    private String className; // Easyui的导航菜单按钮样式，例如：icon-save

    /**
     * The operate argument is stored as operateType, the EasyUI action name, while className holds
     * the icon class.
     */
    private OperateType(String title, String operate, String className) {
        this.title = title;
        this.operateType = operate;
        this.className = className;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The setters modify the shared constant for the whole application, not a per-form copy.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
