/*
 * Renders an HTML select of industry-type rows from T_COMN_HYLX and writes it to the page,
 * narrowed by level (HYJB) and by a code prefix on HYLXDM. doStartTag writes the select opening
 * tag and builds the SQL, running it through TagDataSupport.find on the jndi source. It then emits
 * one option per row, with the code shown before the name. The chosen option is then marked from
 * the value attribute or the enclosing Struts form bean. Last, the markup is written to the page
 * and also kept under var when set.
 */
package com.fenrito.platform.v3.util.taglib.profession;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.taglib.TagDataSupport;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.taglib.TagUtils;

/**
 * 行业类型下拉标签实现
 */
public class PowerIndustryTag extends TagSupport
{
    private static final long serialVersionUID = 123456789123L;
    private String id;
    private String name;
    private String value;
    private String onchange;
    private String valueName;
    private String jndi;
    private String className;
    private String style;
    private String prefix;
    private String level;
    private String var;
    /**
     * True by default, adding the placeholder to a non-empty list; an empty result gets only the
     * placeholder.
     */
    private boolean containsEmpty = true;
    private String orderBy;
    private String way;
    /**
     * Rebuilt on every doStartTag; the selected marks are added to a copy, not to this buffer.
     */
    private StringBuffer html;

    /**
     * Returns 0 (Tag.SKIP_BODY); the tag body is skipped.
     */
    @Override
    public int doStartTag() throws JspException
    {
        try
        {
            this.html = new StringBuffer();
            String enter = System.getProperty("line.separator");
            // Whitespace-only style falls back to width:100%.
            String strStyle = StringUtils.isEmpty(StringUtils.trim(this.style)) ? "width:100%;" : StringUtils.trim(this.style);
            if (this.onchange == null || this.onchange.trim().length() == 0)
            {
                this.html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\">", StringUtils.trim(this.id), StringUtils.trim(this.name), StringUtils.trim(this.className), strStyle));
            }
            else
            {
                this.html.append(String.format("  <select id=\"%1$s\" name=\"%2$s\" class=\"%3$s\" style=\"%4$s\" onchange=\"%5$s\">", StringUtils.trim(this.id), StringUtils.trim(this.name), StringUtils.trim(this.className), strStyle, StringUtils.trim(this.onchange)));
            }
            // No leading space is needed before the first filter, because each appended filter
            // starts with its own space.
            StringBuilder sql = new StringBuilder("SELECT HYLXDM,HYLX FROM T_COMN_HYLX WHERE 1 = 1");
            if (!StringUtils.isEmpty(this.level))
            {
                sql.append(" AND HYJB = '").append(this.level.replace("'", "''")).append("' ");
            }
            if (!StringUtils.isEmpty(this.prefix))
            {
                // Prefix match, e.g. prefix "C1" gives HYLXDM LIKE 'C1%'; a quote in the prefix is
                // doubled.
                sql.append(" AND HYLXDM LIKE '").append(this.prefix.replace("'", "''")).append("%' ");
            }
            // A custom order must consist only of word characters, dots, commas and whitespace;
            // otherwise the default is HYLXDM.
            if (!StringUtils.isEmpty(this.orderBy) && isSortColumns(this.orderBy))
            {
                sql.append(" ORDER BY ").append(this.orderBy).append(" ");
            }
            else
            {
                sql.append(" ORDER BY HYLXDM ");
            }
            // The direction applies only to the last sort column named.
            // A last sort column that carries its own ASC or DESC takes no second direction.
            if (!sql.toString().trim().matches("(?is).*\\s(ASC|DESC)"))
            {
                // Not appended when the order text ends in ASC or DESC, e.g. orderBy "HYJB desc".
                sql.append(sortDirection(this.way));
            }
            List<DynaBean> list = TagDataSupport.find(sql.toString(), this.jndi);
            // Only the exact string HYLX switches the option value to the name; otherwise the code
            // HYLXDM is used.
            String strValueName =  "HYLX".equals(this.valueName) ? "HYLX" : "HYLXDM";
            if (list != null && list.size() > 0)
            {
                if (this.containsEmpty)
                {
                    this.html.append(String.format("%1$s      <option value=''>---请选择---</option>", enter));
                }
                for (DynaBean bean : list)
                {
                    String label = BeanUtils.getString(bean, "HYLX");
                    String strValue = BeanUtils.getString(bean, strValueName);
                    // The visible text is the value followed by the name. For example, value C13
                    // with name X shows "C13X"; with valueName HYLX the name shows twice.
                    this.html.append(String.format("%1$s      <option value=\"%2$s\">%2$s%3$s</option>", enter, strValue, label));
                }
            }
            else
            {
                // Single-quoted, so the value="..." replacement cannot mark this placeholder.
                this.html.append(String.format("%1$s      <option value=''>---请选择---</option>", enter));
            }
            this.html.append(String.format("%1$s  </select>", enter));
            String htmlStr = this.html.toString();
            if (null != this.value)
            {//有传值
                // A non-null value overrides the form bean. After rtrim it marks every option
                // whose value equals it; if none match, nothing is selected.
                htmlStr = htmlStr.replace("value=\"" +StringUtils.rtrim( this.value) + "\"", "value=\"" + StringUtils.rtrim( this.value) + "\" selected=\"selected\"");
            }
            else if (findAncestorWithClass(this, Class.forName("org.apache.struts.taglib.html.FormTag")) != null)
            {// 在struts标签中
                // Finds the enclosing Struts form's bean in any scope.
                Object bean = TagUtils.getInstance().lookup(this.pageContext, "org.apache.struts.taglib.html.BEAN", null);
                if (bean != null && !StringUtils.isEmpty(this.name))
                {
                    // The property with the select's own name gives the value to preselect.
                    Object objValue = BeanUtils.getProperty(bean, this.name);
                    if (null != objValue)
                    {
                        htmlStr = htmlStr.replace("value=\"" +StringUtils.rtrim( objValue.toString()) + "\"", "value=\"" +StringUtils.rtrim( objValue.toString())  + "\" selected=\"selected\"");
                    }
                }
            }
            if (!StringUtils.isEmpty(this.var))
            {
                // The stored string includes the selected marks.
                this.pageContext.getRequest().setAttribute(this.var, htmlStr);
            }
            TagUtils.getInstance().write(this.pageContext, htmlStr);
        }
        catch (Exception e)
        {
            // Every exception is printed and rethrown unchecked with its cause, before anything is
            // written.
            e.printStackTrace();
            throw new RuntimeException("生成行业类型下拉列表发生异常:[" + e.getMessage() + "]", e);
        }
        return 0;
    }

    private static boolean isSortColumns(String columns)
    {
        // The whole string must match, so "HYJB, HYLXDM" passes and "HYLXDM(1)" fails.
        return columns.matches("[\\w.,\\s]+");
    }

    private static String sortDirection(String way)
    {
        String direction = StringUtils.trim(way);
        // "desc" in any case, after trimming, gives DESC; anything else gives ASC.
        return "DESC".equalsIgnoreCase(direction) ? "DESC" : "ASC";
    }

    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getOnchange()
    {
        return this.onchange;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public String getValueName()
    {
        return this.valueName;
    }

    public void setValueName(String valueName)
    {
        this.valueName = valueName;
    }

    public String getJndi()
    {
        return this.jndi;
    }

    public void setJndi(String jndi)
    {
        this.jndi = jndi;
    }

    public String getClassName()
    {
        return this.className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getStyle()
    {
        return this.style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    /**
     * Hands out the live buffer.
     */
    public StringBuffer getHtml()
    {
        return this.html;
    }

    public void setHtml(StringBuffer html)
    {
        this.html = html;
    }

    public String getPrefix()
    {
        return this.prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getLevel()
    {
        return this.level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public String getVar()
    {
        return this.var;
    }

    public void setVar(String var)
    {
        this.var = var;
    }

    public boolean isContainsEmpty()
    {
        return this.containsEmpty;
    }

    public void setContainsEmpty(boolean containsEmpty)
    {
        this.containsEmpty = containsEmpty;
    }

    public String getOrderBy()
    {
        return this.orderBy;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    public String getWay()
    {
        return this.way;
    }

    public void setWay(String way)
    {
        this.way = way;
    }
}
