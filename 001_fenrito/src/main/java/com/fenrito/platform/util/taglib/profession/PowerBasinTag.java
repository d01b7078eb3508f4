/*
 * Renders an HTML select element listing rows from the T_COMN_GGDMZ code table where DMJBH is
 * '380', optionally narrowed by BZ and FDM, and writes it to the page. The container fills
 * attributes through the setters. doStartTag then builds the opening tag, assembles the query and
 * runs it through TagDataSupport.find against the jndi data source. It emits one option per row,
 * marks the chosen option as selected and writes the markup out. The chosen value comes from the
 * value attribute or, when that is null, from an enclosing Struts form bean; checkOrderBy and
 * checkWay vet sort text before it enters the SQL.
 */
package com.fenrito.platform.util.taglib.profession;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.taglib.TagDataSupport;

import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.taglib.TagUtils;

/**
 * 流域下拉列表选择框
 */
public class PowerBasinTag extends TagSupport {

	private static final long serialVersionUID = 123456789L;
	private String id;
	private String name;
	private String value;
	private String onchange;
	private String valueName;
	private String jndi;
	private String className;
	private String style;
	private String parentCode;
	private String level;
	private String var;
	/**
	 * Defaults to true, so a leading "---请选择---" option with an empty value precedes the rows
	 * unless the page sets it false.
	 */
	private boolean containsEmpty = true;
	private String orderBy;
	private String way;
	/**
	 * Rebuilt on each doStartTag call; it never holds the selected marker, because selection is
	 * applied to a string copy.
	 */
	private StringBuffer html;
	/**
	 * Accepts a comma-separated list of identifiers (letters, digits, underscore and dots, not
	 * starting with a digit), each optionally followed by ASC or DESC in any case. For example
	 * "PXM, DM desc" matches, while "1" or "PXM;X" does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?)*");

	@Override
	public int doStartTag() throws JspException {
		try {
			html = new StringBuffer();
			// 获取换行符
			String enter = System.getProperty("line.separator");
			// A style that trims to empty falls back to full width.
			String style = StringUtils.isEmpty(StringUtils.trim(this.style)) ? "width:100%;" : StringUtils.trim(this.style);
			// The onchange attribute is written only when it holds non-whitespace text.
			if (onchange != null && onchange.trim().length() != 0) {
				html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\" onchange=\"%5$s\">",
						StringUtils.trim(id), StringUtils.trim(name),StringUtils.trim(className),style,StringUtils.trim(onchange)));
			} else {
				html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\">",
						StringUtils.trim(id), StringUtils.trim(name),StringUtils.trim(className),style));
			}
			// 获取并解析数据库查询结果
			StringBuilder sql = new StringBuilder(
					"SELECT * FROM T_COMN_GGDMZ WHERE DMJBH = '380' ");
			if (!StringUtils.isEmpty(level)) {
				// Single quotes are doubled so the value stays inside the SQL literal, e.g. level
				// O'B becomes 'O''B'.
				sql.append(" AND BZ = '" + level.replace("'", "''") + "' ");
			}
			if (!StringUtils.isEmpty(parentCode)) {
				sql.append(" AND FDM = '" + parentCode.replace("'", "''") + "' ");
			}
			
			if (!StringUtils.isEmpty(orderBy)) {
				// Text outside ORDER_BY_PATTERN throws here, and the catch below turns that into a
				// RuntimeException.
				sql.append(" ORDER BY " + checkOrderBy(orderBy) + " ");
			} else {
				sql.append(" ORDER BY PXM ");
			}
			// The direction follows the ORDER BY list unless its last column carries its own;
			// blank means ASC, and anything but ASC or DESC throws.
			if (!sql.toString().trim().matches("(?is).*\\s(ASC|DESC)")) {
				// Example: with no orderBy the SQL ends in "ORDER BY PXM ", which does not end in
				// a direction, so "ASC" or the checked way is appended. An orderBy of "PXM DESC"
				// ends in DESC, so way is ignored.
				sql.append(StringUtils.isEmpty(way) ? "ASC" : checkWay(way));
			}
			System.out.println(sql);
			List<DynaBean> list = TagDataSupport.find(sql.toString(), jndi);
			// Only the exact string "DMNR" uses the name column as option value; any other
			// valueName, null included, uses DM.
			String valueName = "DMNR".equals(this.valueName) ? "DMNR" : "DM";
			if (list != null && list.size() > 0) {
				if(containsEmpty){
					html.append(String.format("%1$s      <option value=''>---请选择---</option>", enter));
				}
				for (DynaBean db : list) {
					String text = BeanUtils.getString(db, "DMNR");
					String value = BeanUtils.getString(db, valueName);
					html.append(String.format("%1$s      <option value=\"%2$s\">%3$s</option>",enter, value, text));
				}
			} else {
				// With no rows the blank option is written even when containsEmpty is false, so
				// the select never has zero options.
				html.append(String.format("%1$s      <option value=''>---请选择---</option>", enter));
			}
			// 在标签后面加一个换行使格式更美观
			html.append(String.format("%1$s  </select>", enter));
			String htmlStr = html.toString();
			// 修改页面输入的时候，加载属性中对应的值
			if(null != this.value){
				// Selection is a textual replace of value="X" in the markup. Trailing spaces are
				// cut from the attribute, so value "12 " matches option value="12", and every
				// option with that value is marked.
				htmlStr = htmlStr.replace("value=\"" + StringUtils.rtrim(this.value )+ "\"",
						"value=\"" + StringUtils.rtrim(this.value) + "\" selected=\"selected\"");
			}else{
				// This fallback applies only inside a Struts form tag; Class.forName throws if
				// that class is absent, which lands in the catch below.
				if(findAncestorWithClass(this,Class.forName("org.apache.struts.taglib.html.FormTag")) != null){
					String var = "org.apache.struts.taglib.html.BEAN";
					// A null scope makes lookup search the page, request, session and application
					// scopes in turn for the form bean.
					Object bean = TagUtils.getInstance().lookup(pageContext,var,null);
					if(bean != null && !StringUtils.isEmpty(name)){
						// The select's name must also be a property of the form bean, read
						// reflectively.
						Object value = BeanUtils.getProperty(bean, name);
						if(null != value){
							htmlStr = htmlStr.replace("value=\"" + StringUtils.rtrim(value.toString()) + "\"", 
									"value=\"" + StringUtils.rtrim(value.toString()) + "\" selected=\"selected\"");
						}
					}
				}
			}
			// The request attribute receives the same markup, selected marker included, that is
			// written to the page.
			if(!StringUtils.isEmpty(this.var)){
                // 如果有这个值，将文本放入到这个值所代表的域中
                pageContext.getRequest().setAttribute(this.var, htmlStr);
            }
			TagUtils.getInstance().write(pageContext, htmlStr);
		} catch (Exception e) {
			// Every failure is printed and rethrown unchecked with the cause's message embedded,
			// rather than as a JspException.
			e.printStackTrace();
			throw new RuntimeException("生成流域下拉列表发生异常:["+e.getMessage()+"]",e);
		}
		// Any tag body is ignored.
		return SKIP_BODY;
	}

	/**
	 * Returns the trimmed text unchanged when the whole string matches; partial matches fail.
	 */
	private static String checkOrderBy(String orderBy) {
		String s = orderBy.trim();
		if (!ORDER_BY_PATTERN.matcher(s).matches()) {
			throw new IllegalArgumentException("无效的排序字段");
		}
		return s;
	}

	/**
	 * The check ignores case but keeps the caller's casing, so " desc " returns "desc".
	 */
	private static String checkWay(String way) {
		String s = way.trim();
		if (!"ASC".equalsIgnoreCase(s) && !"DESC".equalsIgnoreCase(s)) {
			throw new IllegalArgumentException("无效的排序方式");
		}
		return s;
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




	public String getOnchange() {
		return onchange;
	}




	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}




	public String getValueName() {
		return valueName;
	}




	public void setValueName(String valueName) {
		this.valueName = valueName;
	}




	public String getJndi() {
		return jndi;
	}




	public void setJndi(String jndi) {
		this.jndi = jndi;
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




	public StringBuffer getHtml() {
		return html;
	}




	/**
	 * Whatever is set here is replaced at the next doStartTag.
	 */
	public void setHtml(StringBuffer html) {
		this.html = html;
	}




	public String getParentCode() {
		return parentCode;
	}




	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}




	public String getLevel() {
		return level;
	}




	public void setLevel(String level) {
		this.level = level;
	}

	public String getVar() {
		return var;
	}


    public void setVar(String var) {
		this.var = var;
	}

	public boolean isContainsEmpty() {
        return containsEmpty;
    }
	
	public void setContainsEmpty(boolean containsEmpty) {
        this.containsEmpty = containsEmpty;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

}
