/*
 * Maps each form kind to the IForm class that implements it and creates instances of it
 * reflectively; hasTable marks BASIC_FORM and SUB_FORM as the kinds backed by a table.
 */
package com.fenrito.platform.dynaform.form;

/**
 * @ClassName: FormType
 * @Description: 表单类型
 * 
 */
public enum FormType {

    BASIC_FORM(BasicForm.class),
    SUB_FORM(SubForm.class),
    TAB_FORM(TabForm.class);

    private Class<?> clazz;

    private FormType(Class<?> clazz) {
        this.clazz = clazz;
    }

    public IForm newInstance() {
        try {
            // Needs a public no-arg constructor. Any failure prints a message and returns null, so
            // callers must check the result.
            return (IForm) this.clazz.newInstance();
        } catch (Exception e) {
            System.out.println("没有为表单->[" + this.name() + "]设置加载类!");
            return null;
        }
    }
    
    
    /**
     * 此表单是否存在表(存在的则返回true)
     */
    public boolean hasTable() {
        return this == BASIC_FORM || this == SUB_FORM;
    }
    
}
