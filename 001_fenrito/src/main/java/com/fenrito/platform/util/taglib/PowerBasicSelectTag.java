/*
 * Renders an HTML select element as a JSP body tag. doStartTag writes the opening select into the
 * shared html buffer and asks for the body to be buffered. doEndTag appends the trimmed body, then
 * adds one option per entry from the first source that is set: the code set dmjbh, the collection
 * found under collName, or the rows of the sql query. After the closing tag is added, a selected
 * attribute is inserted by text replacement, using the value attribute or else the property named
 * by name on the enclosing Struts form bean. The finished markup is written to the page in one
 * call.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.util.LabelValueBean;

/**
 * 用于生成下拉列表框的标签，选项可来自代码集、页面中的bean集合或sql查询。
 */
public class PowerBasicSelectTag extends BodyTagSupport {

	private static final long serialVersionUID = -915822099248159127L;
	
	/** 页面控件的id*/	
	private String id;
	/** 页面控件的名称*/
	private String name;
	/** 页面控件的样式*/
	private String className;
	/** 页面控件的style属性 */
	private String style;
	/** 页面控件的绑定的值改变的事件*/
	private String onchange;
	/** 代码集编号*/
	private String dmjbh;
	/** 指定获取值内所固定的bean名称*/
	private String collName;
	/** 获取值所使用的sql语句*/
	private String sql;
	/** 获取名称的字段*/
	private String labelName;
	/** 获取值的字段*/
	private String valueName;
	/** 默认被选中的值*/
	private String value;
	/** 不为空时将标签体中的双引号替换为单引号*/
	private String scriptVar;
	/** 数据源*/
	private String jndi;
	/** 聚焦事件*/
	private String onfocus;
	
	/** 输出到data-options属性的参数*/
	private String options;
	
	/** 拼装的html*/
	private StringBuffer html;
	

	@Override
	public int doStartTag() throws JspException {

		// A new buffer is made for each tag use, and doEndTag appends to this same buffer, so
		// doStartTag must run first or html is null.
		html = new StringBuffer();
		
		// A null or blank onchange leaves the onchange attribute out entirely; the id, name, class
		// and style values are only trimmed before they go inside double quotes.
		if(onchange==null || onchange.trim().length()==0){
			html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\" %5$s %6$s>",
				StringUtils.trim(id),
				StringUtils.trim(name),
				StringUtils.trim(className),
				StringUtils.trim(style),
				StringUtils.isEmpty(onfocus)?"":"onfocus=\""+onfocus+"\"",
				StringUtils.isEmpty(options)?"":"data-options=\""+options+"\""
				));
		}else{
			html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\" onchange=\"%5$s\" %6$s %7$s>",
					StringUtils.trim(id),
					StringUtils.trim(name),
					StringUtils.trim(className),
					StringUtils.trim(style),
					StringUtils.trim(onchange),
					StringUtils.isEmpty(onfocus)?"":"onfocus=\""+onfocus+"\"",
					StringUtils.isEmpty(options)?"":"data-options=\""+options+"\""));
		}
		
		// Buffering makes the body available as bodyContent in doEndTag, where it is placed before
		// any generated option.
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		// The platform line separator is written before each generated option, so each option
		// starts on its own line.
		String enter = System.getProperty("line.separator");
		LabelValueBean lbBean = null;
		Object obj = null;
		
		if (bodyContent != null) {
			String body = bodyContent.getString().trim();
			if (this.scriptVar != null && this.scriptVar.trim().length() > 0) {
				// With scriptVar set, the values of body options end up in single quotes, so the
				// later selection replace, which looks for value followed by a double quote, does
				// not mark them.
				body = body.replaceAll("\"", "'");
			}
			html.append("      "+body);
		}

		try{
			if(!StringUtils.isEmpty(dmjbh)){
				// A null list gives a single empty option, but a non-null empty list adds no
				// option at all and leaves the select empty.
				List<CommonCode> codeList = CommonCodeFactory.getInstance().getCodeList(jndi, dmjbh);
				if(codeList!=null){
					for(CommonCode code : codeList){
						String key = code.getLable();
						// This local value shadows the value field, which is still read later for
						// the selection.
						String value = code.getValue();
						
						//valueName为DMNR时，选项的值也使用代码的名称
						if(!StringUtils.isEmpty(valueName) && "DMNR".equals(valueName)) {
							value = code.getLable();
						}
						
						// Value and label go through the Struts filter, which escapes HTML special
						// characters, so the selection step compares against the filtered form.
						html.append(String.format("%1$s      <option value=\"%2$s\">%3$s</option>", enter,
								TagUtils.getInstance().filter(value), TagUtils.getInstance().filter(key)));
					}
				}else{
					html.append(String.format("%1$s      <option value=''></option>", enter));
				}
			}else{
				Collection coll = null;
				// 得到要获取的bean
				if (null != collName) {
					// collName takes precedence over sql when both are set. A bean found here that
					// is not a Collection makes the cast throw, and that ends as a JspException.
					Object beans = TagUtils.getInstance().lookup(pageContext, collName, null);
					coll = (Collection) beans;
				}
				// 如果没有指定bean名称，则从sql中获取
				else if (null != sql) {
					coll = TagDataSupport.find(sql, jndi);
				}
				// When no collection is found, the select is written with one empty option, as for
				// an empty collection.
				if( null == coll )
					coll = Collections.EMPTY_LIST;
				if(coll.size() > 0){
					for (Iterator iterate = coll.iterator(); iterate.hasNext();) {
						lbBean = null;
						obj = iterate.next();
						// 如果是struts自带的List,则直接转换
						if (obj instanceof LabelValueBean) {
							lbBean = (LabelValueBean) obj;
						}
						// 如果是其它的，则通过反射，获取值
						else if (null != valueName && StringUtils.rtrim(valueName).length() > 0)
							if (null != labelName && StringUtils.rtrim(valueName).length() >= 0) {
								lbBean = new LabelValueBean();
								lbBean.setLabel(BeanUtils.getProperty(obj, labelName));
								lbBean.setValue(BeanUtils.getProperty(obj, valueName));
							}
						if (null != lbBean)
						{
							html.append(String.format("%1$s      <option value=\"%2$s\">%3$s</option>", enter,
									TagUtils.getInstance().filter(lbBean.getValue()), TagUtils.getInstance().filter(lbBean.getLabel())));
						}
					}
				}else{
					html.append(String.format("%1$s      <option value=''></option>", enter));
				}
				
			}
			html.append("  </select>");
			
			// An explicit value attribute takes precedence. The form bean is consulted only when
			// an enclosing Struts FormTag is found, and that class is loaded by name, so if it
			// cannot be loaded the failure surfaces as a JspException.
			String htmlStr = html.toString();
			
			
			//设置下拉列表默认选中值
			//如果页面里面显示直接写好了下拉框默认值，那么优先选这个
			if (null != this.value  ) {
				//如果存在value，优先取value作为下拉框的默认值
				  String selectedValue = TagUtils.getInstance().filter(StringUtils.rtrim(this.value));
				  // Selection is a text replace on the finished markup, so every option with that
				  // value is marked, body options included. For example, value "a&b " becomes
				  // "a&amp;b", which matches value="a&amp;b".
				  htmlStr = htmlStr.replace("value=\""+selectedValue+"\"", "value=\""+selectedValue+"\" selected=\"selected\"");
			}
			else if( findAncestorWithClass(this, Class.forName("org.apache.struts.taglib.html.FormTag")) != null ) {
				//如果绑定了值，则根据值设置下拉列表中默认选中值是哪一个
				  String var = org.apache.struts.taglib.html.Constants.BEAN_KEY;
			      // The enclosing Struts form tag stores its bean under Constants.BEAN_KEY, and
			      // the property read is the one named by the name attribute; for example, a
			      // property value of 1 becomes "1" and marks value="1".
			      Object bean = TagUtils.getInstance().lookup(pageContext, var, null);
			      if( bean != null && !StringUtils.isEmpty(name)) {
			    	  Object value = BeanUtils.getProperty(bean, name);
				      // A null property leaves nothing selected. Otherwise its string is
				      // right-trimmed and filtered the same way as option values, so that it can
				      // match.
				      if(null !=value )
				    	  htmlStr = htmlStr.replace("value=\""+TagUtils.getInstance().filter(StringUtils.rtrim(value.toString()))+"\"", "value=\""+TagUtils.getInstance().filter(StringUtils.rtrim(value.toString()))+"\" selected=\"selected\"");
				}
			}
			
		
			// The markup is written only after all options and the selection are in place, so an
			// exception earlier writes nothing for this tag.
			TagUtils.getInstance().write(pageContext, htmlStr);
		}
		catch( Exception e ) {
			// Any checked or runtime failure above, including lookup and property errors, reaches
			// the page as a JspException.
			throw new JspException(e);
		}
		return BodyTagSupport.EVAL_PAGE;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String proName) {
		this.id = proName;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String proName) {
		this.name = proName;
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

	/**
	 * @return the jndi
	 */
	public String getJndi() {
		return jndi;
	}

	/**
	 * @param jndi
	 *                the jndi to set
	 */
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public StringBuffer getHtml() {
		return html;
	}

	public void setHtml(StringBuffer html) {
		this.html = html;
	}

	/**
	 * @return the onfocus
	 */
	public String getOnfocus() {
		return onfocus;
	}

	/**
	 * @param onfocus
	 *                the onfocus to set
	 */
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
