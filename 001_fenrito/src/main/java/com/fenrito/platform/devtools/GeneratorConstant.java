package com.fenrito.platform.devtools;

/**
 * <pre>
 * 模版常量
 * </pre>
 * 
 */
public class GeneratorConstant {

	/**jsp中表单内容*/
	public static final String FORM = "#FORM#";

	/**查询sql*/
	public static final String QUERY_SQL = "#QUERY_SQL#";

	/**表名*/
	public static final String TABLE_NAME = "#TABLE_NAME#";

	/**表body*/
	public static final String TABLE_BODY = "#TABLE_BODY#";

	/**隐藏字段*/
	public static final String TABLE_HIDDEN = "#FORM_HIDDEN#";

	/**校验规则*/
	public static final String JS_VALIDATE = "#JS_VALIDATE#";

	/**页面初始化加载*/
	public static final String JS_INITPAGE = "#JS_INITPAGE#";

	/**页面按钮*/
	public static final String BUTTON = "#BUTTON#";

	/**bean属性前缀*/
	public static final String BEAN_NAME = "bean.";

	/**NBEAN CONFIG*/
	public static final String NBEAN_CONFIG = "#NBEAN_CONFIG#";

	/**生成的label代码*/
	public static final String JSP_LABEL = "\n\t\t\t <td %1$s>%2$s：</td>";

	/**生成的input代码*/
	public static final String JSP_INPUT = "\n\t\t\t <td %1$s><html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 100%%\"/></td>";

	/**生成的input 时间 代码*/
	public static final String JSP_INPUT_DATE = "\n\t\t\t <td %1$s>\n\t\t\t    <span style=\"float: left;\">\n\t\t\t       <html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 90px;\"/>\n\t\t\t    </span>\n\t\t\t    <span style=\"float: left;margin-top: 3px;\">\n\t\t\t       <nbean:img alt=\"%8$s\" hiddenInView=\"true\" src=\"images/ebcm/common/BUTTON_time.gif\" onclick=\"calendar(%9$s)\"/>\n\t\t\t    </span>\n\t\t\t  </td>";

	/**生成的html input代码*/
	public static final String HTML_INPUT = "\n\t\t\t <td %1$s><input type='%2$s' name=\"%3$s\" onchange=\"return checkValid(this, '%4$s')\" %5$s %6$s/></td>";

	/**生成的textarea代码*/
	public static final String HTML_AREA = "\n\t\t\t <td %1$s><%2$s row=5 cols=70 name=\"%3$s\" onchange=\"return checkValid(this, '%4$s')\" %5$s %6$s></textarea></td>";
	
	/**生成的select代码*/
	public static final String HTML_SELECT = "\n\t\t\t <td %1$s><%2$s name=\"%3$s\" %5$s %6$s>%4$s</%2$s>";

	/**必填font标签*/
	public static final String MUST_FONT = "<font color=red>*</font>";

	/**label css*/
	public static final String LABEL_CSS = "class='td-lable'";

	/**input css*/
	public static final String INPUT_CSS = "class='td-text'";
	
	/**字段的基准长度*/
	public static final int TEXT_LENGTH = 1000;
	
	
	/**页面字段类型*/
	public static final String HTML_TEXT = "text";
	
	
	/**页面字段类型*/
	public static final String HTML_TEXTAREA = "textarea rows=\"5\" cols=\"70\"";

	/**maxlength*/
	public static final String MAXLENGTH = "maxlength='%1$s'";

	/**service*/
	public static final String ACTION_MAPPING_SERVICE = "service";

	/**bean*/
	public static final String ACTION_FORM_BEAN = "bean";

	/**page*/
	public static final String ACTION_FORWARD_PAGE = "page";

	/**struts action config mapping标签*/
	public static final String ACTION_REPACE_CODE = "</action-mappings>";

	/**struts action config mapping标签*/
	public static final String ACTION_EMPTY_CODE = "<action-mappings/>";

	/**struts bean form标签*/
	public static final String FORM_REPACE_CODE = "</form-beans>";

	/**struts bean form标签*/
	public static final String FORM_EMPTY_CODE = "<form-beans/>";


	/**创建时间*/
	public static final String TABLE_FIELD_CJSJ = "CJSJ";


	/**创建人*/
	public static final String TABLE_FIELD_CJR = "CJR";


	/**修改时间*/
	public static final String TABLE_FIELD_XGSJ = "XGSJ";


	/**修改人*/
	public static final String TABLE_FIELD_XGR = "XGR";


	/**机构编号*/
	public static final String TABLE_FIELD_ORGID = "ORGID";
	
	/**当前时间*/
	public static final String TABLE_FIELD_DATE = "new Date()";
}
