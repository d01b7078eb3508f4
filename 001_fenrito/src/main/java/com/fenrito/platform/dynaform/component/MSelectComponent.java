/*
 * Renders a multi-choice dropdown in three parts: a hidden input holding the chosen values joined
 * by a separator, a read-only text input showing the chosen labels joined by commas, and a hidden
 * div of checkboxes that opens when the text input is clicked. Options come from the code list
 * named in the field parameter, or from a SQL query in the id-based overload. The separator is
 * read from the "separator" key of the field's JSON parameter and falls back to a comma. The
 * client functions showOptions and chooseOpt are written only by the first render in a request,
 * tracked by the "mSelect" request attribute that all three render methods share. When the request
 * carries FROM_SELF=true, the value arrives as one joined string and is split, both when rendering
 * and in processForList.
 */
package com.fenrito.platform.dynaform.component;

import java.sql.Timestamp;
import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * getCodeList, getListValue, getFormListValue, getStrValue and appendStyle are not defined here
 * and are inherited from AbstractComponent.
 */
public class MSelectComponent extends AbstractComponent {
	
	/**
	 * bigDecimal转化器
	 */
	private static final BigDecimalConverter BDC = new BigDecimalConverter();
	
	/**
	 * Inline CSS for the option panel: it stays hidden until showOptions sets display to block,
	 * and it is absolutely positioned so it overlays the content below the text input. It is
	 * appended after the field style, so its declarations win over the same properties in the
	 * field style.
	 */
	private String selectStyle =
			"display:none;position:absolute;border:1px solid;"
			+"background-color:white;width:98%";
	/**
	 * Returned by isSingleValue; false marks the component as producing several values for one
	 * field. It is static, so every instance shares it.
	 */
	private static boolean singleValue = false;
	/**
	 * Returned by isFormComponent; it is static and never reassigned here, so every instance
	 * reports true.
	 */
	private static boolean formComponent = true;
	

	@Override
	public boolean isFormComponent() {
		return formComponent;
	}
	
	/**
	 * 判断为单值还是多组值
	 * @return true 单值,false 多值
	 */
	@Override
	public boolean isSingleValue(){
	    return singleValue;
	}
	
	/**
	 * Builds the edit-mode markup for one field. The hidden value, the checked boxes and the
	 * initial label are all derived from the list that getListValue returns, together with the
	 * request.
	 */
	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		
		// Defaults are requested from getListValue only when FROM_SELF is not "true".
		List<String> listValue = this.getListValue(field, request,!"true".equals(request.getParameter("FROM_SELF")));
		
		String separator = ",";
		try {
			// The parameter is stored with &#39; in place of single quotes, so they are restored
			// before JSON parsing. If parsing fails, or the key is missing or empty, the comma
			// default stays.
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			String defaultSeparator = jObject.getString("separator");
			if(defaultSeparator != null && !"".equals(defaultSeparator)){
				separator = defaultSeparator;
			}
		} catch (Exception e) {
		}
	    //隐藏控件
		String defaultValue = request.getParameter(compId);
		/*当定义多组值组件时,从同类组件对象 取值 */
	    if("true".equals(request.getParameter("FROM_SELF"))){
	    	if(listValue!=null&&listValue.size()>0){ 
	    		// With FROM_SELF, the first list entry is the whole joined string. Splitting on
	    		// the quoted separator treats it literally: "A|B" with separator "|" gives [A, B],
	    		// where a plain regex split on "|" would break at every character.
	    		listValue = Arrays.asList(listValue.get(0).split(Pattern.quote(separator)));
	    	}
	    }else{
	        if(listValue!=null&&listValue.size()>0){
				// Otherwise the list is joined into the hidden value, and the result replaces the
				// request parameter. For [A, B] with ";", the loop builds "A;B;" and cutting at
				// the last separator gives "A;B".
				String str = "";
				for(String value: listValue){
					str+=value+separator;
				}
				if(!"".equals(str)){
					str = str.substring(0,str.lastIndexOf(separator));
					defaultValue = str;
				}
			}
	    }
	    // Keeps the hidden input's value from ever being null; an absent value becomes an empty
	    // string.
	    if(defaultValue==null){//无论defaultValue是否为null都要进行赋值
			defaultValue="";
		}
	    // A label posted back under compId_text is kept as it is. Only when that parameter is
	    // absent is the label rebuilt from the checked options below.
	    String defaultLable=request.getParameter(compId + "_text");
	    
	    buffer.append("<input type='hidden' id='").append(compId).append("' name='").append(compId).append("' value='"+StringEscapeUtils.escapeHtml(defaultValue)+"' />");
	    
	    // 显示控件
	    String strAlign = StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:"+field.getAlign()+";";
	    buffer.append("<input type='text' readonly='readonly' id='" 
	            + compId  + "_text' name='" + compId + "_text' onclick=showOptions(this,'" 
	            + compId + "') ");
	    buffer.append(" style='" + field.getStyle() + strAlign + appendStyle(field) + "' value='"+StringEscapeUtils.escapeHtml(defaultLable)+"' />\r\n");
	    
	    // The panel's onblur calls chooseOpt with this field's separator, so closing the panel
	    // writes the checked values back into the hidden and text inputs.
	    buffer.append("<div id='" + compId + "_options' style='" 
	            + field.getStyle() +  selectStyle + appendStyle(field)+ "' onblur=chooseOpt(this,'" 
	            + compId + "','"+separator+"')>");
	    //下拉列表
	    String initLable = "";
	    if(list != null && list.size()>0){
	    	// Each option becomes a checkbox named compId_ck, the name that chooseOpt collects by.
	    	// A box is checked when its code value is in listValue, and its label is then
	    	// appended; checking Red and Blue gives "Red,Blue," before trimming.
	    	for(CommonCode code : list){
	    		String value = code.getValue();
	    		String lable = code.getLable();
	    		buffer.append("<input type='checkbox' value='" + value + "' name='" 
	    				+compId + "_ck' unselectable='on'");
	    		if(listValue != null && listValue.contains(value)){
	    			buffer.append(" checked='checked'");
	    			initLable += lable+",";
	    		}
	    		buffer.append("><span>"+ lable +"</span><br/>\r\n");
	    	}
	    }
	    buffer.append("</div>\r\n");
	    // Labels are always joined by commas, whatever the value separator is. The trailing comma
	    // is cut at its last index.
	    if(request.getParameter(compId + "_text") == null){
	    	if(!"".equals(initLable)){
	    		initLable = initLable.substring(0,initLable.lastIndexOf(","));
	    	}
	        defaultLable = initLable;
	    }
	    // This script runs after the markup and sets the text input to defaultLable, escaped for a
	    // JavaScript string literal, so it decides the label the field finally shows.
	    buffer.append("<script>document.getElementById('"  + compId  + "_text').value = '"+StringEscapeUtils.escapeJavaScript(defaultLable)+"'</"+"script>");
	    //下拉列表连接动作
		if(request.getAttribute("mSelect") == null || !(Boolean)request.getAttribute("mSelect")){
			request.setAttribute("mSelect",true);
			buffer.append("<script type='text/javascript'>");
			buffer.append("var currentFocusPanel=null;");
		    // showOptions hides the panel opened last, shows this field's panel and focuses it, so
		    // that the panel's blur event can later trigger chooseOpt.
		    buffer.append("function showOptions(obj,id){");
		    buffer.append("if(currentFocusPanel != null){");
		    buffer.append("currentFocusPanel.style.display = 'none';}");
		    buffer.append("var optPanel=document.getElementById(id+'_options');");
		    buffer.append("optPanel.style.display='block';");
		    buffer.append("optPanel.focus();currentFocusPanel = optPanel;}");
		    
		    // chooseOpt walks the checkboxes in page order. For each checked box it takes the
		    // label from the span that follows the box and the value from the box itself, joins
		    // labels with commas and values with the separator, and trims the trailing separator
		    // from each. It then writes both inputs and hides the panel.
		    buffer.append("function chooseOpt(obj,id,separator){");
		    buffer.append("var cks = document.getElementsByName(id+'_ck');");
		    buffer.append("var texts = '';var values = '';");
		    buffer.append("for(var i=0; i<cks.length;i++){");
		    buffer.append("if(cks[i].checked){texts += cks[i].nextSibling.innerText + ',';");
		    buffer.append("values += cks[i].value + separator;}}");
		    buffer.append("if(texts != ''){texts = texts.substring(0,texts.lastIndexOf(','));}");
		    buffer.append("if(values != ''){values = values.substring(0,values.lastIndexOf(separator));}");
		    buffer.append("document.getElementById(id).value = values;document.getElementById(id+'_text').value = texts;");
		    buffer.append("document.getElementById(id+'_options').style.display = 'none';}");
		    buffer.append("</"+"script>");
		}
		return buffer.toString();
	}
	
	/**
	 * Calls the SQL-backed overload with no default value.
	 */
	public String display(String id, String style, String sql, String lableColumn, String valueColumn, HttpServletRequest request) {
		return display(id, style, sql, lableColumn, valueColumn, request, null);
	}
	
	/**
	 * 显示 形式
	 * @param id
	 * @param style
	 * @param sql
	 * @param lableColumn
	 * @param valueColumn
	 * @param request
	 * @return
	 */
	public String display(String id, String style, String sql, String lableColumn, String valueColumn,
			HttpServletRequest request, String defaultValue) {
		// SQL-backed variant for use without a DynaformField. The value comes from request
		// parameter id, or else from defaultValue, and it is always split and joined on a comma.
		StringBuilder buffer = new StringBuilder(512);
		List<String> listValue = new ArrayList<String>();
	    String strValue = request.getParameter(id);
	    if(strValue == null && defaultValue != null){
	    	strValue = defaultValue;
	    }
	    if(strValue == null){
	    	strValue = "";
	    }else{
	    	String[] arrayValue = strValue.split(",");
	    	listValue = new ArrayList<String>(Arrays.asList(arrayValue));
	    }
	    String strLable = request.getParameter(id + "_text");
	    
	    List<DynaBean> list = null;
	    
	    // The query runs through a new JdbcDAO. Any exception leaves list null, so the panel
	    // renders with no options.
	    try {
	    	JdbcDAO dao = new JdbcDAO();
		    QueryHelper query = new QueryHelper(sql);
			list =  dao.getListValue(null, query);
		} catch (Exception e) {
		}
		
	    //隐藏控件
	    buffer.append("<input type='hidden' id='").append(id).append("' name='").append(id)
	    	.append("' value='"+StringEscapeUtils.escapeHtml(strValue)+"'/>");
	    // 显示控件
	    buffer.append("<input type='text' id='" + id  + "_text' name='" + id + "_text' onclick=showOptions(this,'" + id + "') readonly='readonly' ");
	    buffer.append(" style='" + style + "' />\r\n");
		buffer.append("<br/>");
	    buffer.append("<div id='" + id + "_options' style='" +  selectStyle + "' onblur=chooseOpt(this,'" + id + "',',')>");
	    //下拉列表
	    String initLable = "";
	    if(list != null && list.size()>0){
	    	// valueColumn and lableColumn name the bean properties read from each row, and the
	    	// casts require both to hold strings. Rows are checked and labelled the same way as in
	    	// the code-list variant.
	    	for(DynaBean bean : list){
	    		String value = (String)bean.get(valueColumn);
	    		String lable = (String)bean.get(lableColumn);
	    		buffer.append("<input type='checkbox' value='" + value + "' name='" +id + "_ck' unselectable='on'");
	    		if(listValue != null && listValue.contains(value)){
	    			buffer.append(" checked='checked'");
	    			initLable += lable+",";
	    		}
	    		buffer.append("><span>"+ lable +"</span><br/>\r\n");
	    	}
	    }
	    buffer.append("</div>\r\n");
	    // As in display, a posted compId_text label is kept; otherwise the labels of the checked
	    // rows are used.
	    if(strLable == null){
	    	if(!"".equals(initLable)){
	    		initLable = initLable.substring(0,initLable.lastIndexOf(","));
	    	}
	    	strLable = initLable;
	    }
	    buffer.append("<script type='text/javascript'>");
	    buffer.append("document.getElementById('" +id + "_text').value = '"+StringEscapeUtils.escapeJavaScript(strLable)+"';");
	    buffer.append("</script>");
	    //下拉列表连接动作
		if( request.getAttribute("mSelect") == null || !(Boolean)request.getAttribute("mSelect") ){
			request.setAttribute("mSelect",true);
			buffer.append("<script type='text/javascript'>");
			buffer.append("var currentFocusPanel = null;");
		    buffer.append("function showOptions(obj,id){");
		    buffer.append("if(currentFocusPanel != null){");
		    buffer.append("currentFocusPanel.style.display = 'none';}");
		    buffer.append("var optPanel=document.getElementById(id+'_options');");
		    buffer.append("optPanel.style.display='block';");
		    buffer.append("optPanel.focus();");
		    buffer.append("currentFocusPanel = optPanel;}");
		    
		    buffer.append("function chooseOpt(obj,id,separator){");
		    buffer.append("var cks = document.getElementsByName(id+'_ck');");
		    buffer.append("var texts = '';var values = '';");
		    buffer.append("for(var i=0; i<cks.length;i++){");
		    buffer.append("if(cks[i].checked){texts += cks[i].nextSibling.innerText + ',';");
		    buffer.append("values += cks[i].value + separator;}}");
		    buffer.append("if(texts != ''){texts = texts.substring(0,texts.lastIndexOf(','));}");
		    buffer.append("if(values != ''){values = values.substring(0,values.lastIndexOf(separator));}");
		    buffer.append("document.getElementById(id).value = values;document.getElementById(id+'_text').value = texts;");
		    buffer.append("document.getElementById(id+'_options').style.display = 'none';}");
		    buffer.append("</script>");
		}
		return buffer.toString();
	}

	/**
	 * Only the FROM_SELF case is handled here. The single submitted string is split on the literal
	 * separator and each piece is converted to cls: Timestamp goes through DateUtils.parseDate,
	 * BigDecimal through BDC, and String is kept unchanged. For example, "1.5;2" with separator
	 * ";" and cls BigDecimal gives [1.5, 2].
	 */
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
		if(!"true".equals(request.getParameter("FROM_SELF"))){
			// Without FROM_SELF, the superclass conversion is used unchanged.
			return super.processForList(field, cls, request, defaultValue);
		}
		String strValue = getStrValue(field, request, defaultValue);
		String separator = ",";
		try {
			String parameter = field.getParameter();
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			String defaultSeparator = jObject.getString("separator");
			if(defaultSeparator != null && !"".equals(defaultSeparator)){
				separator = defaultSeparator;
			}
		} catch (Exception e) {
		}
		String[] arrayValue = strValue.split(Pattern.quote(separator));
		
		List<T> list = new ArrayList<T>();
		for(String value: arrayValue){
			if(Timestamp.class==cls){
		        Date date = DateUtils.parseDate(value);
		        list.add((T) new Timestamp(date.getTime()));
		    }else if(BigDecimal.class == cls){
		        BigDecimal b = BDC.convert(BigDecimal.class, value);
		        list.add((T)b);
		    }else if(String.class == cls){
		        list.add((T)value);
		    }else{
		        // Any target class other than Timestamp, BigDecimal or String is rejected with a
		        // PlatformException.
		        throw new PlatformException("不支持的数据类型["+cls+"]");
		    }
		}
		
		return list;
	}

	/**
	 * Produces the same markup as display, but the values come from getFormListValue with the
	 * record bean instead of from getListValue. The hidden input also carries a field attribute
	 * with the column name, and the styles skip appendStyle.
	 */
	@Override
	public String show(DynaformField field, HttpServletRequest request,
			DynaBean bean) {
		StringBuilder buffer = new StringBuilder(512);
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		
		List<String> listValue =  this.getFormListValue(field, request, bean);

		String separator = ",";
		try {
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			String defaultSeparator = jObject.getString("separator");
			if(defaultSeparator != null && !"".equals(defaultSeparator)){
				separator = defaultSeparator;
			}
		} catch (Exception e) {
		}
	    //隐藏控件
		String defaultValue = request.getParameter(compId);
	    /*当定义多组值组件时,从同类组件对象 取值 */
	    if("true".equals(request.getParameter("FROM_SELF"))){
	    	// The same FROM_SELF split, and the same join otherwise, as in display.
	    	if(listValue != null && listValue.size() > 0){ 
	    		listValue = Arrays.asList(listValue.get(0).split(Pattern.quote(separator)));
	    	}
	    }else{
	        if(listValue != null && listValue.size() > 0){
				String str = "";
				for(String value: listValue){
					str += value + separator;
				}
				if(!"".equals(str)){
					str = str.substring(0,str.lastIndexOf(separator));
					defaultValue = str;
				}
			}
	    }
		if(defaultValue==null){//无论defaultValue是否为null都要进行赋值
			defaultValue="";
		}
	    String defaultLable=request.getParameter(compId + "_text");
	    buffer.append("<input type='hidden' id='").append(compId).append("' name='");
	    buffer.append(compId).append("' field='").append(field.getColumn().getColumn()).append("' value='"+StringEscapeUtils.escapeHtml(defaultValue)+"' />");
	    // 显示控件
	    String strAlign = StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:"+field.getAlign()+";";
	    // A style that is null or has no width property gets width:100% appended, so the text
	    // input fills its container.
	    if (field.getStyle() == null || field.getStyle().indexOf("width") == -1) {
            strAlign += " width:100%; ";
        }
	    
	    buffer.append("<input type='text' readonly='readonly' id='" + compId  + "_text' name='" + compId + "_text' onclick=showOptions(this,'" + compId + "') ");
	    buffer.append(" style='" + field.getStyle() + strAlign + "' value='"+StringEscapeUtils.escapeHtml(defaultLable)+"' /><br/>\r\n");
	    
	    buffer.append("<div id='" + compId + "_options' style='" +  field.getStyle() + selectStyle + "' onblur=chooseOpt(this,'" + compId + "','"+separator+"')>");
	    //下拉列表
	    String initLable = "";
	    if(list != null && list.size()>0){
	    	for(CommonCode code : list){
	    		String value = code.getValue();
	    		String lable = code.getLable();
	    		buffer.append("<input type='checkbox' value='" + value + "' name='" +compId + "_ck' unselectable='on'");
	    		if(listValue != null && listValue.contains(value)){
	    			buffer.append(" checked='checked'");
	    			initLable += lable + ",";
	    		}
	    		buffer.append("><span>"+ lable +"</span><br/>\r\n");
	    	}
	    }
	    buffer.append("</div>\r\n");
	    // A posted label wins; otherwise the labels of the checked codes are used, comma-joined.
	    if(defaultLable == null){
	    	if(!"".equals(initLable)){
	    		initLable = initLable.substring(0,initLable.lastIndexOf(","));
	    	}
	    	defaultLable = initLable;
	    }
	    buffer.append("<script>document.getElementById('"  + compId  + "_text').value = '"+StringEscapeUtils.escapeJavaScript(defaultLable)+"'</"+"script>");
	    //下拉列表连接动作
		if(request.getAttribute("mSelect") == null || !(Boolean)request.getAttribute("mSelect")){
			request.setAttribute("mSelect",true);
			buffer.append("<script type='text/javascript'>");
			buffer.append("var currentFocusPanel=null;");
		    buffer.append("function showOptions(obj,id){");
		    buffer.append("if(currentFocusPanel != null){");
		    buffer.append("currentFocusPanel.style.display = 'none';}");
		    buffer.append("var optPanel=document.getElementById(id+'_options');");
		    buffer.append("optPanel.style.display='block';");
		    buffer.append("optPanel.focus();currentFocusPanel = optPanel;}");
		    
		    buffer.append("function chooseOpt(obj,id,separator){");
		    buffer.append("var cks = document.getElementsByName(id+'_ck');");
		    buffer.append("var texts = '';var values = '';");
		    buffer.append("for(var i=0; i<cks.length;i++){");
		    buffer.append("if(cks[i].checked){texts += cks[i].nextSibling.innerText + ',';values += cks[i].value + separator;}}");
		    buffer.append("if(texts != ''){texts = texts.substring(0,texts.lastIndexOf(','));}");
		    buffer.append("if(values != ''){values = values.substring(0,values.lastIndexOf(separator));}");
		    buffer.append("document.getElementById(id).value = values;document.getElementById(id+'_text').value = texts;");
		    buffer.append("document.getElementById(id+'_options').style.display = 'none';}");
		    buffer.append("</"+"script>");
		}
		return buffer.toString();
	}
	
}
