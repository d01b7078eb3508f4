package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.dynaform.entity.CommonCode;
import com.fenrito.platform.v3.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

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
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.taglib.TagUtils;

/**
 * 平台多选控件标签
 */
public class PowerMultiSelectTag extends BodyTagSupport {

	private static final long serialVersionUID = -1120615262769539100L;

	private Object items;// 数据源

	private String id;// 控件id

	private String name;// 控件名称

	private String value;// 值

	private String separator;

	private String className;// class引用

	private String style;// 控件样式

	private String onchange;// 改变事件

	private String labelName;// 标签字段名称

	private String valueName;// 值字段名称

	private String sql;// 完成的sql语句，优先级小于items

	private String jndi;// JNDI名称,动态数据库连接使用

	private String dmjbh;

	/**
	 * Rebuilt by init on each doStartTag, so output from an earlier use is not repeated.
	 */
	private StringBuffer html = new StringBuffer();
	//换行符缺省
	private String lineBreak;

	/**
	 * 初始化属性，防止null的产生
	 */
	private void init() {
		if (id == null) {
			id = "";
		}
		if (name == null) {
			name = "";
		}
		if (value == null) {
			value = "";
		}
		// An empty separator becomes a comma. An empty lineBreak becomes the platform line
		// separator.
		if (StringUtils.isEmpty(separator)) {
			separator = ",";
		}
		if (className == null) {
			className = "";
		}
		if (style == null) {
			style = "";
		}
		if (onchange == null) {
			onchange = "";
		}
		if (StringUtils.isEmpty(lineBreak)) {
			lineBreak = System.getProperty("line.separator");
		}
		html = new StringBuffer();
	}
	@Override
	public int doStartTag() throws JspException {
		//每次开始时初始化属性并重置html
		init();
		// The options panel starts hidden; the generated markup calls showOptions and chooseOpt to
		// show and close it.
		String selectStyle="display:none;position:absolute;border:1px solid;background-color:white;width:100%;text-align:left;";
		// Only value is HTML-escaped. id, name, style, onchange and className are inserted as
		// given.
		String htmlValue = TagUtils.getInstance().filter(value);
		//总div起始
		html.append(String.format("<div style=\"%1$s\"><input type=\"hidden\" id=\"%2$s\" name=\"%3$s\" value=\"%4$s\" " +
				"onchange=\"%5$s\" />", style, id, name, htmlValue, onchange)).append(lineBreak);
		// The text box first shows the raw value; the script written at the end replaces it with
		// the checked labels.
		html.append(String.format("<input type=\"text\" readonly=\"readonly\" id=\"%1$s_text\"" +
				" name=\"%2$s_text\" value=\"%3$s\" onclick=\"showOptions(this,'%1$s')\"" +
				" class=\"%4$s\" style=\"%5$s\" />", id, name, htmlValue, className, "width:100%;")).append(lineBreak);
		//下拉列表框开始
		html.append(String.format("<div id=\"%1$s_options\" align=\"left\" style=\"%2$s\" tabindex=\"0\" onblur=\"chooseOpt(this,'%1$s','%3$s')\"> ",
				id, selectStyle,separator)).append(lineBreak);
		
		// The body is buffered and this tag never writes it out, so only the generated html
		// appears.
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		//检查值是否存在，存在的在下拉列表框中选中
		List<String> values = null;
		// With an empty value, values stays null and no box is checked.
		if (!StringUtils.isEmpty(value)) {
			// separator is quoted before use in split, so characters such as | or . split
			// literally. Trailing empty items are dropped.
			values = new ArrayList<String>(Arrays.asList(value.split(Pattern.quote(separator))));
		}
		String lables = "";

		Map<String, String> map = getMap(items, labelName, valueName, sql, jndi, dmjbh);
		if (map != null) {
			Set<String> set = map.keySet();
			if (set != null && set.size() > 0) {
				// Options follow the map's iteration order. Maps built by getMap keep their source
				// order.
				for (String value : set) {
					String lable = map.get(value);
					html.append(String.format("<input type=\"checkbox\" name=\"%1$s_ck\"" +
							" value=\"%2$s\" unselectable=\"on\" ", id, TagUtils.getInstance().filter(value)));

					// Checked labels are always joined with a comma, whatever the separator.
					// Example: value "1,3" with {1:A, 2:B, 3:C} checks 1 and 3 and shows "A,C".
					if (values != null && values.contains(value)) {
						html.append(" checked=\"checked\" ");
						if (!StringUtils.isEmpty(lables)) {
							lables += ",";
						}
						lables += lable;
					}
					html.append("><span>" + TagUtils.getInstance().filter(lable) + "</span><br/>").append(lineBreak);
				}
			}
		}
		// 下拉列表框结束
		html.append("</div>").append(lineBreak).append("</div>");
		
		// The labels are escaped for a JavaScript string before going into the script.
		html.append(String.format("<script type='text/javascript'>document.getElementById('%1$s_text').value = '%2$s';<" +
				"/script>", id, StringEscapeUtils.escapeJavaScript(lables)));
		TagUtils.getInstance().write(pageContext, html.toString());
		return EVAL_PAGE;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getMap(Object items, String labelName, String valueName, String sql, String jndi, String dmjbh) {
		Map<String, String> map = null;
		List<DynaBean> list = null;

		if (items instanceof Map) {
			return (Map<String, String>) items;
		}
		if (!StringUtils.isEmpty(dmjbh)) {
			// A null code list makes the method return null.
			List<CommonCode> codeList = CommonCodeFactory.getInstance().getCodeList(jndi, dmjbh);
			if (codeList != null) {
				map = new LinkedHashMap<String, String>();

				for (CommonCode code : codeList) {
					String label = code.getLable();
					String value = code.getValue();
					// When valueName is DMNR, each option's value is its label.
					if (!StringUtils.isEmpty(valueName) && "DMNR".equals(valueName)) {
						value = code.getLable();
					}
					// A duplicate value keeps its first position, but its label is overwritten by
					// the later entry.
					map.put(value, label);
				}
			}
			return map;
		}

		// A List in items or sql is only read when both labelName and valueName are set.
		if (StringUtils.isEmpty(labelName) || StringUtils.isEmpty(valueName)) {
			return map;
		}
		if (items instanceof List) {
			list = (List<DynaBean>) items;
		} else if (!StringUtils.isEmpty(sql)) {
			try {
				list = TagDataSupport.find(this.sql, this.jndi);
			} catch (Exception e) {
				// The failing SQL text is kept in the message.
				throw new PlatformException("查询数据出错!查询语句 -> [" + sql + "]", e);
			}
		}

		if (list != null && list.size() > 0) {
			map = new LinkedHashMap<String, String>();
			for (DynaBean bean : list) {
				String label = BeanUtils.getString(bean, labelName);
				String value = BeanUtils.getString(bean, valueName);
				map.put(value, label);
			}
		}

		return map;

	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the style
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * @return the items
	 */
	public Object getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(Object items) {
		this.items = items;
	}

	/**
	 * @return the onchange
	 */
	public String getOnchange() {
		return onchange;
	}

	/**
	 * @param onchange
	 *            the onchange to set
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	/**
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * @param separator
	 *            the separator to set
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/**
	 * @return the html
	 */
	public StringBuffer getHtml() {
		return html;
	}

	/**
	 * @param html
	 *            the html to set
	 */
	public void setHtml(StringBuffer html) {
		this.html = html;
	}

	/**
	 * @return the labelName
	 */
	public String getLabelName() {
		return labelName;
	}

	/**
	 * @param labelName
	 *            the labelName to set
	 */
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	/**
	 * @return the valueName
	 */
	public String getValueName() {
		return valueName;
	}

	/**
	 * @param valueName
	 *            the valueName to set
	 */
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	/**
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @param sql
	 *            the sql to set
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * @return the jndi
	 */
	public String getJndi() {
		return jndi;
	}

	/**
	 * @param jndi
	 *            the jndi to set
	 */
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	/**
	 * @return the dmjbh
	 */
	public String getDmjbh() {
		return dmjbh;
	}

	/**
	 * @param dmjbh
	 *            the dmjbh to set
	 */
	public void setDmjbh(String dmjbh) {
		this.dmjbh = dmjbh;
	}
}
