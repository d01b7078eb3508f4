/*
 * Renders a multi-select drop-down built from checkboxes. A hidden input holds the selected values
 * joined by a separator, a read-only text box shows their labels, and a hidden panel lists one
 * checkbox per option. doStartTag normalises the attributes through init and writes the opening
 * markup into the html buffer. doEndTag adds the checkboxes, closes the markup and writes the
 * whole buffer to the page. getMap supplies the options and tries, in order, a map passed in
 * items, a code list, a list of beans and an SQL query.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.taglib.TagUtils;

/**
 * 多选框tag
 *
 */
public class PowerMultiSelectTag extends BodyTagSupport 
{

	private static final long serialVersionUID = -1120615262769539100L;
	
	private Object items;// 标签数据来源（支持从list或者从sql获得）
	private String id;
	private String name;
	private String value;//用作隐藏的input标签的值的存储
	private String separator;
	private String className;
	private String style;
	private String onchange;
	private String labelName;
	private String valueName;
	private String sql;
	private String jndi;
	private String dmjbh;
	private StringBuffer html=new StringBuffer();
	private String lineBreak;
	
   
	private void init() 
	{
		// Nulls become empty strings, so String.format prints nothing for them instead of the word
		// null.
		if (id == null) {
	  		  id= "";
		}
		
	    if (name == null) {
			name = "";
		}
		
		 if (value == null) {
			  value = "";
		 }
		 
		 // separator is later quoted before use in split, so a character such as "|"
		 // splits literally.
		 if(StringUtils.isEmpty(separator)){
			 	separator = ",";
		 }
		 
		 if(className==null){
		 	  className="";
		 }
		 
		 if(style==null){
			 	style="";
		 }
		 
		 if(onchange==null){
			 	onchange="";
		 }
		 
		 if(StringUtils.isEmpty(lineBreak))
		 {
			 	lineBreak=System.getProperty("line.separator");
		 }
		 
		 // Each start tag gets a new buffer, so markup from an earlier use of this instance is not
		 // output again.
		 this.html=new StringBuffer();
	}
	
	public int doStartTag() throws JspException 
	{
		init();
		
		String selectStyle="display:none;position:absolute;border:1px solid;background-color:white;width:100%;text-align:left;";
		// The text box shows this raw value only until the script written by doEndTag replaces it
		// with labels.
		String valueText = TagUtils.getInstance().filter(value);
		   
		//hidden input
		html.append(String.format("<div style=\"%1$s\"><input type=\"hidden\" id=\"%2$s\" name=\"%3$s\" value=\"%4$s\" onchange=\"%5$s\" />",style,id,name,valueText,onchange))
			.append(this.lineBreak);
		//显示多个选中下拉列表
		html.append(String.format("<input type=\"text\" readonly=\"readonly\" id=\"%1$s_text\" name=\"%2$s_text\" value=\"%3$s\" onclick=\"showOptions(this,'%1$s')\" class=\"%4$s\" style=\"%5$s\" />",id,name,valueText,className,"width:100%;"))
			.append(this.lineBreak);
		//选项选中区域（初始化时是隐藏的）
		html.append(String.format("<div id=\"%1$s_options\" align=\"left\" style=\"%2$s\" tabindex=\"0\" onblur=\"chooseOpt(this,'%1$s','%3$s')\"> ",id,selectStyle,separator))
			.append(this.lineBreak);
		
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	 	{
		List<String> values=null;
		
		//已选中的值
		if(!StringUtils.isEmpty(this.value)){
			// The separator is quoted, so value 01|03 with separator | splits into [01, 03];
			// matching is by exact string, so spaces around a separator stay part of a value.
			values= new ArrayList<String>(Arrays.asList(this.value.split(Pattern.quote(separator))));
		}
		
		// Labels of checked options are always joined with a comma, whatever the separator;
		// options 01:A, 02:B, 03:C with value 01,03 give A,C.
		String lables="";
		
		//获得所有复选框的值
		Map<String,String> map=getMap(items,labelName,valueName,sql,jndi,dmjbh);
		
		if(map!=null)
		{
			Set<String> set=map.keySet();
		
			if(set!=null&&set.size()>0)
			{
				// Checkboxes follow the map's key order; this loop variable hides the field value,
				// so the field must be read as this.value here.
				for(String value:set)
				{
					String lable=map.get(value);
					
					html.append(String.format("<input type=\"checkbox\" name=\"%1$s_ck\" value=\"%2$s\" unselectable=\"on\" ",id,TagUtils.getInstance().filter(value)));
					
					if(values!=null&&values.contains(value))
					{
						html.append(" checked=\"checked\" ");
					
						if(!StringUtils.isEmpty(lables)){
							lables+=",";
						}
						lables+=lable;
					}
					
					html.append("><span>"+TagUtils.getInstance().filter(lable)+"</span><br/>")
						.append(this.lineBreak);
				}
			}
		}
		
			//转义后放入JS单引号字符串
			String escapedLables = lables.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/");
			html.append("</div>").append(this.lineBreak).append("</div>");
			// Runs after the markup is in place and replaces the raw values written by doStartTag
			// with the labels.
			html.append(String.format("<script type='text/javascript'>document.getElementById('%1$s_text').value = '%2$s';</script>",id,escapedLables));
		
		TagUtils.getInstance().write(pageContext, html.toString());
	 	return EVAL_PAGE;
	}

    /**
     * 获得所有复选框选项（值 -> 显示文本）
     * @param items
     * @param labelName
     * @param valueName
     * @param sql
     * @param jndi
     * @param dmjbh
     * @return
     */
	private Map<String,String> getMap(Object items,String labelName,String valueName,String sql, String jndi, String dmjbh)
	{
		Map<String,String>  map=null;
		List<DynaBean> list = null;
		
    	if (items instanceof Map) 
	 	{
	 		// A Map passed in items is used unchanged, keyed by value with labels as entries.
	 		return (Map<String,String>)items;
	 	}
		
		// A code category number wins over the name, list and SQL sources; if the code list is
		// null, the method returns null and no checkboxes are written.
		if (!StringUtils.isEmpty(dmjbh))
		{
			List<CommonCode> codeList = CommonCodeFactory.getInstance().getCodeList(jndi, dmjbh);
			
			if (codeList != null) 
			{
				map = new LinkedHashMap<String, String>();
				for (CommonCode cc : codeList)
				{
					String label = cc.getLable();
					String value = cc.getValue();
					
					// With valueName DMNR, each code's label serves as both its value and its
					// label.
					if (!StringUtils.isEmpty(valueName) && "DMNR".equals(valueName)) 
					{
						value = cc.getLable();
					}
					
					map.put(value, label);
				}
			}
			
			return map;
		}
		
		//非固定代码类型
		if (StringUtils.isEmpty(labelName)||StringUtils.isEmpty(valueName))
	 	{
	 		// List and SQL sources need both property names; without them the method returns null.
	 		return map;
	 	}
    	
    	// A supplied list wins over sql, and each element is read as a DynaBean.
    	if (items instanceof List) 
	 	{
    		list = (List<DynaBean>) items;
	 	}
    	else if(!StringUtils.isEmpty(sql))
    	{
    		try 
    		{
    			list = TagDataSupport.find(this.sql, this.jndi);
    		}
    		catch(Exception e)
    		{
	 			 throw new PlatformException("查询数据出错!查询语句 -> [" + sql + "]", e);
	 		}
    	}
    	
    	// An empty result leaves the map null; when values repeat, the later label replaces the
    	// earlier one, and the key keeps its first position.
    	if(list!=null&&list.size()>0)
    	{
	 		map=new LinkedHashMap<String,String>();
	 		
	 		for(DynaBean b:list)
	 		{
	 			String label=BeanUtils.getString(b,labelName);
	 			String value=BeanUtils.getString(b,valueName);
	 			map.put(value,label);
	 		}
    	}
	 
    	return map;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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

	public Object getItems() {
		return items;
	}


	public void setItems(Object items) {
		this.items = items;
	}
   
	public String getOnchange() {
		return onchange;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public StringBuffer getHtml() {
		return html;
	}

	public void setHtml(StringBuffer html) {
		this.html = html;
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

	
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getDmjbh() {
		return dmjbh;
	}

	public void setDmjbh(String dmjbh) {
		this.dmjbh = dmjbh;
	}
	
}
