package com.fenrito.platform.v3.devtools;

/**
 * <p>Description:无图化工具-代码生成常量类(GeneratorConstant)</p>
 */
public class GeneratorConstant {
    /**
     * 表单标识
     */
    public final static String FORM = "#FORM#";

    /**
     * 查询SQL标识
     */
    public final static String QUERY_SQL = "#QUERY_SQL#";

    /**
     * 表标签标识
     */
    public final static String TABLE_NAME = "#TABLE_NAME#";

    /**
     * 列表体标签标识
     */
    public final static String TABLE_BODY = "#TABLE_BODY#";

    /**
     * 生成隐藏域
     */
    public final static String TABLE_HIDDEN = "#FORM_HIDDEN#";

    /**
     * JS校验标识
     */
    public final static String JS_VALIDATE = "#JS_VALIDATE#";

    /**
     * JS初始化页面标识
     */
    public final static String JS_INITPAGE = "#JS_INITPAGE#";

    /**
     * 表单按钮标识
     */
    public final static String BUTTON = "#BUTTON#";

    /**
     * 类型字段标识
     */
    public final static String BEAN_NAME = "bean.";

    /**
     * JSP中特有样式标识
     */
    public final static String NBEAN_CONFIG = "#NBEAN_CONFIG#";

    /**
     * 生成Jsp标签模版元素、生成列表标题元素
     */
    public final static String JSP_LABEL = "\n\t\t\t <td %1$s>%2$s：</td>";

    /**
     * 生成Jsp控件模版元素
     */ 
    public final static String JSP_INPUT = "\n\t\t\t <td %1$s><html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 100%%\"/></td>";

    /**
     * 生成Jsp控件模版元素-字段类型为日期
     */
    public final static String JSP_INPUT_DATE = "\n\t\t\t <td %1$s>\n\t\t\t    <span style=\"float: left;\">\n\t\t\t       <html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 90px;\"/>\n\t\t\t    </span>\n\t\t\t    <span style=\"float: left;margin-top: 3px;\">\n\t\t\t       <nbean:img alt=\"%8$s\" hiddenInView=\"true\" src=\"images/ebcm/common/BUTTON_time.gif\" onclick=\"calendar(%9$s)\"/>\n\t\t\t    </span>\n\t\t\t  </td>";

    /**
     * 生成Html控件模版元素
     */
    public final static String HTML_INPUT = "\n\t\t\t <td %1$s><input type='%2$s' name=\"%3$s\" onchange=\"return checkValid(this, '%4$s')\" %5$s %6$s/></td>";

    /**
     * 生成Html控件模版元素-多行文本框
     */
    public final static String HTML_AREA = "\n\t\t\t <td %1$s><%2$s row=5 cols=70 name=\"%3$s\" onchange=\"return checkValid(this, '%4$s')\" %5$s %6$s></textarea></td>";
    /**
     * 生成Html控件模版元素-下拉列表框
     */
    public final static String HTML_SELECT = "\n\t\t\t <td %1$s><%2$s name=\"%3$s\" %5$s %6$s>%4$s</%2$s>";
    /**
     * 生成Html控件模版元素-必填字样
     */
    public final static String MUST_FONT = "<font color=red>*</font>";

    /**
     * 栏目样式标识
     */
    public final static String LABEL_CSS = "class='td-lable'";

    /**
     * 输入框样式标识
     */
    public final static String INPUT_CSS = "class='td-text'";

    /**
     * 字段长度大于此值则使用多行文本
     */
    public final static int TEXT_LENGTH = 1000;

    /**
     * 文本框类型
     */
    public final static String HTML_TEXT = "text";

    /**
     * 文本域类型
     */
    public final static String HTML_TEXTAREA = "textarea rows=\"5\" cols=\"70\"";

    /**
     * 文本长度标识
     */
    public final static String MAXLENGTH = "maxlength='%1$s'";

    /**
     * Action配置主标签
     */
    public final static String ACTION_MAPPING_SERVICE = "service";

    /**
     * Action配置主标签
     */
    public final static String ACTION_FORM_BEAN = "bean";

    /**
     * Action配置主标签
     */
    public final static String ACTION_FORWARD_PAGE = "page";

    /**
     * Action生成配置替换标识
     */
    public final static String ACTION_REPACE_CODE = "</action-mappings>";

    /**
     * Action生成配置替换标识
     */
    public final static String ACTION_EMPTY_CODE = "<action-mappings/>";

    /**
     * Form-Bean生成配置替换标识
     */
    public final static String FORM_REPACE_CODE = "</form-beans>";

    /**
     * Form-Bean生成配置替换标识
     */
    public final static String FORM_EMPTY_CODE = "<form-beans/>";

    /**
     * 创建时间
     */
    public final static String TABLE_FIELD_CJSJ = "CJSJ";

    /**
     * 创建人
     */
    public final static String TABLE_FIELD_CJR = "CJR";

    /**
     * 修改时间
     */
    public final static String TABLE_FIELD_XGSJ = "XGSJ";

    /**
     * 修改人
     */
    public final static String TABLE_FIELD_XGR = "XGR";

    /**
     * 所属组织
     */
    public final static String TABLE_FIELD_ORGID = "ORGID";
    
    /**
     * 当前时间
     */
    public final static String TABLE_FIELD_DATE = "new Date()";
   

}
