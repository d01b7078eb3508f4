/*
 * Builds an HTML select element and writes it when the tag ends. doStartTag opens the select tag
 * in the html buffer. doEndTag appends the trimmed body, then options from a single source: the
 * code dictionary named by dmjbh, else the collection named by collName, else the rows from sql.
 * Each item becomes an option, either from a LabelValueBean or from the bean properties named by
 * labelName and valueName. The selected option is marked by text replacement using the value
 * attribute or the enclosing Struts form bean's property, and the result is written to the page.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.dynaform.entity.CommonCode;
import com.fenrito.platform.v3.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.util.LabelValueBean;

/**
 * 下拉选择框标签
 * 
 */
public class PowerBasicSelectTag extends BodyTagSupport {

	private static final long serialVersionUID = -915822099248159127L;
	
	/** ID */
	private String id;
	/** 名称 */
	private String name;
	/** 类名 */
	private String className;
	/** 样式 */
	private String style;
	/** onchange事件 */
	private String onchange;
	/** 字典集编号，配置该属性后优先从字典集中获取下拉列表数据 */
	private String dmjbh;
	/** 集合变量名 */
	private String collName;
	/** SQL语句 */
	private String sql;
	/** 标签名属性 */
	private String labelName;
	/** 值属性 */
	private String valueName;
	/** 指定的值 */
	private String value;
	/** 判断是否为script变量 */
	private String scriptVar;
	/** 数据源名称 */
	private String jndi;
	/** onfocus事件 */
	private String onfocus;
	/** easyui的对象属性 */
	private String options;
	/** 生成的下拉框内容 */
	private StringBuffer html;
	
	/**
	 * 开始标记
	 */
	public int doStartTag() throws JspException {
		// A fresh buffer on each start keeps output from an earlier use of a reused instance from
		// carrying over; doEndTag appends to it.
		this.html = new StringBuffer();
		// onchange is emitted only when non-blank; onfocus and data-options appear only when
		// non-empty, and otherwise their slots print as empty strings.
		if(this.onchange == null || this.onchange.trim().length() == 0){
			html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\" %5$s %6$s>", 
				StringUtils.trim(this.id), StringUtils.trim(this.name), StringUtils.trim(this.className), StringUtils.trim(this.style), StringUtils.isEmpty(this.onfocus) ? "" : "onfocus=\"" + this.onfocus + "\"", StringUtils.isEmpty(this.options) ? "" : "data-options=\"" + this.options + "\""));
		} else {
			html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\" onchange=\"%5$s\" %6$s %7$s>", 
				StringUtils.trim(this.id), StringUtils.trim(this.name), StringUtils.trim(this.className), StringUtils.trim(this.style), StringUtils.trim(this.onchange), StringUtils.isEmpty(this.onfocus) ? "" : "onfocus=\"" + this.onfocus + "\"", StringUtils.isEmpty(this.options) ? "" : "data-options=\"" + this.options + "\""));
		}
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * 标记结束
	 */
	public int doEndTag() throws JspException {
		// The platform line separator goes before each option.
		String enter = System.getProperty("line.separator");
		LabelValueBean lbBean = null;
		Object obj = null;
		// 处理标签体
		if (bodyContent != null) {
			String body = bodyContent.getString().trim();
			// With scriptVar set, double quotes in the body become single quotes, e.g. <option
			// value="">  becomes <option value=''>.
			if (scriptVar!=null && scriptVar.trim().length() > 0) {
				body = body.replaceAll("\"", "'");
			}
			html.append("      " + body);
		}
		try {
			//从字典集中获取数据
			if(!StringUtils.isEmpty(this.dmjbh)){
				// A dictionary number takes precedence: collName and sql are ignored whenever
				// dmjbh is set.
				List<CommonCode> codeList = CommonCodeFactory.getInstance().getCodeList(this.jndi, this.dmjbh);
				if(codeList != null){
					for(CommonCode code : codeList){
						String label = code.getLable(), strValue = code.getValue();
						// 值属性为DMNR时
						if(!StringUtils.isEmpty(this.valueName) && "DMNR".equals(this.valueName)){
							// With valueName DMNR the label is also used as the option value, so
							// selection matches on the label text.
							strValue = code.getLable();
						}
						html.append(String.format("%1$s      <option value=\"%2$s\">%3$s</option>", enter, strValue, label));
					}
				} else {
					// A null code list yields one empty option; an empty non-null list yields
					// none.
					html.append(String.format("%1$s      <option value=''></option>", enter));
				}
			} else {
				Collection coll = null;
				// 获取变量名
				if (null != this.collName) {
					// collName is resolved through the page-context scopes; a value that is not a
					// Collection fails the cast and ends as a JspException.
					Object beans = TagUtils.getInstance().lookup(pageContext, this.collName, null);
					coll = (Collection) beans;
					// 获取SQL执行结果
				} else if (null != this.sql) {
					coll = TagDataSupport.find(this.sql, this.jndi);
				}
				if (null == coll)
					coll = Collections.EMPTY_LIST;
				// No source or no rows produces a single empty option.
				if (coll.size() > 0) {
					Iterator iterate = coll.iterator();
					while (iterate.hasNext()) {
						lbBean = null;
						obj = iterate.next();
						// Items that are neither a LabelValueBean nor readable through both
						// labelName and valueName are skipped silently.
						if (obj instanceof LabelValueBean) {
							lbBean = (LabelValueBean) obj;
						} else if (null != this.valueName && StringUtils.rtrim(this.valueName).length() > 0 && null != this.labelName && StringUtils.rtrim(this.labelName).length() > 0) {
							lbBean = new LabelValueBean();
							lbBean.setLabel(BeanUtils.getProperty(obj, this.labelName));
							lbBean.setValue(BeanUtils.getProperty(obj, this.valueName));
						}
						if (null != lbBean) {
							html.append(String.format("%1$s      <option value=\"%2$s\">%3$s</option>", 
								enter, lbBean.getValue(), lbBean.getLabel()));
						}
					}
				} else {
					html.append(String.format("%1$s      <option value=''></option>", enter));
				}
			}
			
			// 结束
			html.append("  </select>");
			// 将查询到的数据替换页面中的value值
			String htmlStr = html.toString();
			// 这个Value是传入的Value，优先级最大。
			if (null != value) {
				// The value attribute wins even when empty. Matching replaces every occurrence of
				// value="x" in the whole HTML, body included. Example: value "01" turns value="01"
				// into value="01" selected="selected".
				htmlStr = htmlStr.replace(
							"value=\"" + StringUtils.rtrim(value)+ "\"", 
							"value=\"" + StringUtils.rtrim(value)+ "\" selected=\"selected\"");
			} else if (findAncestorWithClass(this, Class.forName("org.apache.struts.taglib.html.FormTag")) != null) {
				// 从FORMBEAN中获取选中值
				String var = org.apache.struts.taglib.html.Constants.BEAN_KEY;
				// The bean's property is read only when no value attribute is given and the tag
				// sits inside a Struts form.
				Object bean = TagUtils.getInstance().lookup(pageContext, var, null);
				if (bean != null && !StringUtils.isEmpty(this.name)) {
					Object objValue = BeanUtils.getProperty(bean, this.name);
					if(null != objValue){
						htmlStr = htmlStr.replace(
							"value=\"" + StringUtils.rtrim(objValue.toString()) + "\"", 
							"value=\"" + StringUtils.rtrim(objValue.toString()) + "\" selected=\"selected\"");
					}
				}
			}
			// 输出
			org.apache.struts.taglib.TagUtils.getInstance().write(pageContext, htmlStr);
		} catch (Exception e) {
			// Lookup, property and query failures are rethrown as JspException with the cause.
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getOnchange() {
		return onchange;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public String getCollName() {
		return collName;
	}

	public void setCollName(String collName) {
		this.collName = collName;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getScriptVar() {
		return scriptVar;
	}

	public void setScriptVar(String scriptVar) {
		this.scriptVar = scriptVar;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	
	/**
	 * Returns the live buffer, which doStartTag replaces and doEndTag appends to.
	 */
	public StringBuffer getHtml() {
		return html;
	}

	public void setHtml(StringBuffer html) {
		this.html = html;
	}

	public String getOnfocus() {
		return onfocus;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
	
	public String getDmjbh() {
		return dmjbh;
	}

	public void setDmjbh(String dmjbh) {
		this.dmjbh = dmjbh;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
}
