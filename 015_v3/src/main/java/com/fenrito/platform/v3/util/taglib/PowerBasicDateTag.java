/*
 * Renders a date text input followed by a calendar button image. The input's value comes from the
 * value attribute or, inside a Struts form, from the form bean property named by name, and is
 * HTML-filtered before insertion. The format attribute chooses the double-click picker call, the
 * change validation call and the width. The image path is built from the context path and the
 * user's skin, which falls back to default.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.apache.struts.taglib.TagUtils;

/**
 * 
 * @description 日期选择框标签
 * 
 */
public class PowerBasicDateTag extends TagSupport {
	
	private static final long serialVersionUID = -4230615262769539100L;
	
	private Logger log = Logger.getLogger(PowerBasicDateTag.class);
	
	/**
	 * Template with #...# markers, each filled by String.replace in doEndTag; a null name or id
	 * makes replace throw.
	 */
	private static final String INPUT = "<input name=\"#NAME#\" id=\"#ID#\" value=\"#VALUE#\" ondblclick=\"#ONDBLCLICK#\" onchange=\"#ONCHANGE#\"  style=\"#STYLE#\"/>&nbsp;";
	private static final String IMG = "<img src=\"#SRC#/images/ebcm/common/BUTTON_time.gif\" onclick=\"document.getElementById('#ID#').ondblclick();\" />";
	
	private String name;				// 名称，对应formbean的属性名
	private String id;					// ID
	private String value;				// 默认值，优先级：标签上的value > 绑定的formbean对应属性名的属性值
	private String format; 				// 格式；默认"yyyy-MM-dd"
	
	@Override
	public int doEndTag() throws JspException {
		StringBuffer buffer = new StringBuffer();
		try {
			
			// 输入框
			String input = INPUT.replace("#NAME#", name).replace("#ID#", id);
			// 赋值时，优先级：标签上的value > 绑定的formbean对应属性名的属性值
			String strValue = "";
			// An explicit value, even an empty one, beats the form bean; the bean is consulted
			// only when value is null and an enclosing Struts FormTag exists.
			if (value != null) strValue = value;
			else if (findAncestorWithClass(this, Class.forName("org.apache.struts.taglib.html.FormTag")) != null) {
				// 从FORMBEAN中获取日期数据
				String var = org.apache.struts.taglib.html.Constants.BEAN_KEY;
				Object bean = TagUtils.getInstance().lookup(pageContext, var, null);
				if (bean != null && !StringUtils.isEmpty(name)) {
					Object val = BeanUtils.getProperty(bean, name);
					if (val != null) strValue = val.toString();
				}
			}
			// filter escapes HTML-special characters before the value goes into the attribute.
			input = input.replace("#VALUE#", TagUtils.getInstance().filter(strValue));
			// 默认格式
			String ondblclick = "calendar(this)";
			String onchange = "return checkValid(this, 'DATE')";
			String style = "width:90px;";
			// A blank format or yyyy-MM-dd keeps the calendar(this) defaults at 90px. Any other
			// format switches to WdatePicker with that format, widening to 120px for yyyy-MM-dd
			// HH:mm and 150px for yyyy-MM-dd HH:mm:ss.
			if (!StringUtils.isEmpty(format) && !"yyyy-MM-dd".equals(format)) {
				ondblclick = "WdatePicker({el:'" + id + "',dateFmt:'" + format + "'});";
				onchange = "return checkValid(this,'DATE','" + format + "');";
				if ("yyyy-MM-dd HH:mm".equals(format)) style = "width:120px;";
				else if ("yyyy-MM-dd HH:mm:ss".equals(format)) style = "width:150px;";
			}
			// 设置事件
			input = input.replace("#ONDBLCLICK#", ondblclick).replace("#ONCHANGE#", onchange).replace("#STYLE#", style);
			
			buffer.append(input);
			
			// 图片
			String img = IMG.replace("#ID#", id);
			// 皮肤
			String skins = null;
			// A failed skin lookup is logged and ignored, so the control still renders with the
			// default skin.
			try {
				ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
				if(helper != null) {
					skins = helper.getUserPermissions().getSkin();
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("无法获取用户的皮肤信息:"+ e.getMessage());
			}
			skins = StringUtils.isEmpty(skins) ? "default" : skins;
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// Example: context path /app and skin blue give
			// /app/skins/blue/images/ebcm/common/BUTTON_time.gif.
			img = img.replace("#SRC#", request.getContextPath() + "/skins/" + skins);
			
			buffer.append(img);
			pageContext.getOut().print(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing FormTag class, surfaces as a JspException.
			throw new JspException(e.getMessage(), e);
		}
		return EVAL_PAGE;
	}
	
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
