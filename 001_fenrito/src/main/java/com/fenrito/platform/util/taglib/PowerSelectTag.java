/*
 * Renders an editable drop-down: a text input holding the current value, with a select list laid
 * over it whose options come from a collection found in page scopes. doStartTag runs initProperty,
 * which resolves the option list, reads the display value from the value path and fills in a
 * default width. It then writes renderOutput to the page and skips the body. Picking an option
 * copies its value into the text input and submits the form whose id is opForm.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;

import java.util.Collection;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.taglib.TagUtils;

/**
 * <body>
 * 属性的值可作为表达式进行解析 <table>
 * <tr>
 * <th>属性</th>
 * <th>是否必须</th>
 * <th>默认值</th>
 * <th>描述</th>
 * </tr>
 * <tr>
 * <td>listName</td>
 * <td>false</td>
 * <td>无</td>
 * <td>获取列表的绑定路径</td>
 * </tr>
 * <tr>
 * <td>label</td>
 * <td>false</td>
 * <td>无</td>
 * <td>获取列表时表示前端显示字段的名称，指定listName时必须指定</td>
 * </tr>
 * <tr>
 * <td>text</td>
 * <td>false</td>
 * <td>无</td>
 * <td>获取列表时表示选项值字段的名称，指定listName时必须指定</td>
 * </tr>
 * <tr>
 * <td>value</td>
 * <td>true</td>
 * <td>&nbsp;</td>
 * <td>输入框当前值的绑定路径</td>
 * </tr>
 * <tr>
 * <td>name</td>
 * <td>true</td>
 * <td>&nbsp;</td>
 * <td>前端页面输入框</td>
 * </tr>
 * <tr>
 * <td>property</td>
 * <td>false</td>
 * <td>无</td>
 * <td>如果值是一个ＰＯBean时，则该属性表示前端显示的属性名称</td>
 * </tr>
 * <tr>
 * <td>width</td>
 * <td>false</td>
 * <td>100%</td>
 * <td>组件的显示宽度</td>
 * </tr>
 * <table>
 * </body>
 */
public class PowerSelectTag extends TagSupport {

	private static final long serialVersionUID = -915822099248159127L;

	private String name;

	private String value;

	private String property;

	private String width;

	private String listName;

	private String label;

	private String text;

	/**
	 * Option source resolved from listName; it stays null when listName is empty, and then only
	 * the blank option is rendered.
	 */
	private Collection list;

	/**
	 * Text shown in the input, read from the object bound at the value path.
	 */
	private String displayValue;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * All output is written here, and the body is never evaluated.
	 */
	public int doStartTag() {
		try {
			this.initProperty();
			JspWriter out = this.pageContext.getOut();
			out.println(this.renderOutput());
			out.flush();
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("PowerSelectTag生成标记时发生异常[" + e.getMessage() + "]", e);
		}
	}

	/**
	 * 初始化属性
	 */
	private void initProperty() throws Exception {
		if (!StringUtils.isEmpty(this.listName)) {
			// With no scope given, TagUtils searches the page scopes in turn; the label and text
			// check runs only after the lookup.
			this.list = (Collection) TagUtils.getInstance().lookup(this.pageContext, this.listName, null);
			if (StringUtils.isEmpty(this.label) || StringUtils.isEmpty(this.text)) {
				throw new IllegalArgumentException("当指定了listName属性时，必须同时指定label和text属性");
			}
		}
		// The value path is looked up in every case, so the value attribute is effectively
		// required.
		Object valObject = TagUtils.getInstance().lookup(this.pageContext, this.value, null);
		if (StringUtils.isEmpty(this.property)) {
			// Without a property, the bound object is cast directly, so it must be a String or
			// null.
			this.displayValue = (String) valObject;
		} else {
			// BeanUtils returns the property converted to a String, which lets non-string bean
			// properties be displayed.
			this.displayValue = BeanUtils.getProperty(valObject, this.property);
		}
		this.displayValue = StringUtils.trim(this.displayValue);

		if (StringUtils.isEmpty(this.width)) {
			this.width = "100%";
		}
	}

	/**
	 * 生成下拉添加框的HTML代码
	 * 
	 * @return String
	 * @throws Exception
	 */
	private String renderOutput() throws Exception {
		StringBuilder buffer = new StringBuilder(1000);
		TagUtils tagUtils = TagUtils.getInstance();
		// The name serves as both id and name of the input, and the select's scripts find the
		// input through that id; the display value is HTML-filtered before insertion.
		String strText = String.format("\n\t<input type=\"text\" onkeydown=\"addOption('%1$s','ss%1$s')\" id=\"%1$s\" value=\"%2$s\" name=\"%1$s\" style=\"font-size:12px;width:%3$s;top:0px;left:0px;\">", this.name, tagUtils.filter(this.displayValue), this.width);

		// The select is named "ss" plus the input name, which the input's onkeydown handler passes
		// to addOption; the clip rectangle keeps only the rightmost 18 pixels visible, so a
		// 200px-wide select shows just the strip from 182 to 200 over the input.
		String strSelHeader = String.format("\n\t<select name=\"ss%1$s\" onchange=\"document.getElementById('%1$s').value = this.value;document.getElementById('opForm').submit();\" style=\"position:absolute; top:expression((document.getElementById('%1$s').offsetTop) + 'px'); left:expression((document.getElementById('%1$s').offsetLeft) + 'px'); width:%2$s; height: 18px; clip: expression('rect(2 ' + this.offsetWidth +' 18 ' + (this.offsetWidth - 18) +')');background-color:#ffffff; font-size:12px;\">", this.name, this.width);

		// The leading empty option lets the user clear the value by choosing it.
		buffer.append("<div style=\"position:relative;align:left;valign:middle;top:0px;left:0px;width:100%;\">").append(strText).append(strSelHeader).append("\n\t\t<option value=\"\"></option>");

		// 如果指定了LIST属性，则根据LIST属性执行动态生成列表选项
		if (this.list != null) {
			for (Object bean : this.list) {
				// Each option takes its value from the bean's text property and its label from the
				// label property, and both are HTML-filtered.
				buffer.append(String.format("\n\t\t<option value=\"%1$s\">%2$s</option>", tagUtils.filter(BeanUtils.getProperty(bean, this.text)), tagUtils.filter(BeanUtils.getProperty(bean, this.label))));
			}
		}

		buffer.append("\n\t</select>\n</div>");
		return buffer.toString();
	}

	public int doEndTag() {
		return EVAL_PAGE;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
