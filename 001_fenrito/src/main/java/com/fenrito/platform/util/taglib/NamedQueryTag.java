/*
 * Runs the query held by a NamedQueryHelper request attribute and publishes the rows to a chosen
 * scope for the page to iterate. doStartTag copies each q_-prefixed request parameter into a
 * request attribute and resets sqlWhere. doEndTag first calls initProperty, which applies defaults
 * and substitutes sqlWhere for the #WHERESTRING# marker, then takes one of two paths. In paged
 * mode, unless the page-context flag P_EXPORTEXCEL is "true", it counts rows by key, has
 * TagDataSupport rewrite the SQL for one page, and stores the rows, the PagedHelper and the count.
 * Otherwise it strips the markers, appends an ORDER BY when the SQL has none, and runs the full
 * query. For an export it also saves the rows in the session.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.PagedHelper;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 智能标签
 * @see NamedQueryHelper
 */
public class NamedQueryTag extends BodyTagSupport
{
	private static final long serialVersionUID = -4220615262769539199L;

	public static final String P_ORDERSTRING = "#ORDERSTRING#";

	public static final String P_WHERESTRING = "#WHERESTRING#";

	public static final String P_EXPORTEXCEL = "P_EXPORTEXCEL";

	/**
	 * 页面返回结果
	 */
	private String var = "dataInfo";
	/**
	 * 获取查询信息句柄
	 */
	private String query = "query";
	
	
	/**
	 * Loaded from the request attribute named by query in initProperty; doEndTag writes the
	 * rewritten SQL back into it before each find call.
	 */
	private NamedQueryHelper namedQuery = null;
	/**
	 * SQL语句
	 */
	private String sql;
	/**
	 * 是否分页
	 */
	private boolean paged = true;
	/**
	 * 分页参数存放变量名
	 */
	private String pvar;
	/**
	 * 分页参数变量作用域
	 */
	private String pscope;
	/**
	 * 分页大小
	 */
	private int length;
	/**
     * 页面放置变量的作用域
     */
    private String scope = "request";

    /**
     * 查询记录总行数使用的字段名称
     */
    private String key;

    /**
     * 排序的字段名称
     */
    private String orderBy;

    /**
     * 排序方式
     */
    private String way;

    /**
     * 数据库类型
     */
    private int db = SystemDbLoader.getDbtype();

    /**
     * JNDI
     */
    private String jndi;

    /**
     * where 字符串 是于页面传来的搜索参数
     */
    private String sqlWhere;

    /**
     * initProperty reapplies these same defaults when an attribute has set them blank, so both
     * places must be kept in step.
     */
    public NamedQueryTag()
    {
        super();
        this.way = "asc";
        this.pvar = "P_PAGEINFO_VAR";
        this.var = "dataInfo";
        this.scope = "request";
        this.pscope = "request";
        this.paged = true;
        this.length = 15;
        this.sqlWhere = "";
    }

    public String getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    public String getWay()
    {
        return way;
    }

    public void setWay(String way)
    {
        this.way = way;
    }

    public boolean isPaged()
    {
        return paged;
    }

    public void setPaged(boolean paged)
    {
        this.paged = paged;
    }

    public String getScope()
    {
        return scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }

    public String getVar()
    {
        return var;
    }

    public void setVar(String var)
    {
        this.var = var;
    }

    public int doStartTag()
    {
        // Lets the page read submitted search fields as attributes; for example, parameter
        // q_name=abc becomes request attribute q_name with value abc. Only the first value of a
        // multi-valued parameter is copied.
        Enumeration e =  pageContext.getRequest().getParameterNames();
		while(e.hasMoreElements()){
			String param = (String)e.nextElement();
			if(param!=null && param.startsWith("q_"))
				pageContext.getRequest().setAttribute(param, pageContext.getRequest().getParameter(param));	
		}
		// A value set before the tag starts is discarded here, so only a setSqlWhere call made
		// during the body reaches initProperty.
		this.sqlWhere  = "";
        return EVAL_BODY_BUFFERED;
    }

    /**
     * 通过作用域设置变量
     * @param scope
     * @param var
     * @param value
     */
    private void setValue(String scope, String var, Object value)
    {
        // Scope names match case-insensitively, and a null or unknown scope falls through to
        // request.
        if ("application".equalsIgnoreCase(scope))
        {
            pageContext.getServletContext().setAttribute(var, value);
        }
        else if ("session".equalsIgnoreCase(scope))
        {
            pageContext.getSession().setAttribute(var, value);
        }
        else if ("page".equalsIgnoreCase(scope))
        {
            pageContext.setAttribute(var, value);
        }
        else
        {
            pageContext.getRequest().setAttribute(var, value);
        }
    }

    /**
     * Must run before either path in doEndTag, because both read namedQuery and sql, which are set
     * here.
     */
    private void initProperty() throws Exception
    {
        if ((var == null) || "".equals(var.trim()))
        {
            var = "dataInfo";
        }
        if ((scope == null) || "".equals(scope.trim()))
        {
            scope = "request";
        }
        if ((pscope == null) || "".equals(pscope.trim()))
        {
            pscope = "request";
        }
        if ((pvar == null) || "".equals(pvar.trim()))
        {
            pvar = "P_PAGEINFO_VAR";
        }
        // Only zero is replaced by 15; a negative length is passed on unchanged.
        if (length == 0)
        {
            length = 15;
        }
        // The paged path counts rows by this field, so it is required only when paged is true.
        if (paged && ((key == null) || "".equals(key.trim())))
        {
            throw new IllegalArgumentException("使用分页功能时必须指定，查询记录总行数使用的字段名称");
        }
        
        // With no request attribute under this name, namedQuery is null and the next line throws;
        // doEndTag then rethrows it as a RuntimeException.
        namedQuery = (NamedQueryHelper) pageContext.getRequest().getAttribute(query);
        sql = namedQuery.getUsql();
        // "#" has no regex meaning, so the marker matches literally, and quoteReplacement keeps
        // any "$" or "\" in sqlWhere literal. For example, "WHERE 1=1 #WHERESTRING#" with " AND
        // a=1" becomes "WHERE 1=1  AND a=1". The result is written back so that the count and find
        // calls both see it.
        this.sql = this.sql.replaceAll(P_WHERESTRING, Matcher.quoteReplacement(StringUtils.isEmpty(sqlWhere) ? "" : sqlWhere));
        namedQuery.setUsql(this.sql);
        
    }

    public int doEndTag()
    {
        try
        {
            initProperty();
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            // The export flag is read only from page scope and must equal the String "true"; an
            // export therefore always takes the unpaged path and gets every row.
            if (paged && !"true".equals(pageContext.getAttribute(P_EXPORTEXCEL)))
            {
                // PagedHelper reads the paging state from the request and uses length as the page
                // size.
                PagedHelper helper = new PagedHelper(request, length);
                // 如果从request中未获取到ORDER_BY和way的值，则采用标签定义的，否则使用request中获取到的
                if ((helper.getOrderBy() == null) || "".equals(helper.getOrderBy().trim()))
                {
                    helper.setOrderBy(this.orderBy);
                }
                if ((helper.getWay() == null) || "".equals(helper.getWay().trim()))
                {
                    helper.setWay(this.way);
                }
                // 总页行数
                
                
                int count = TagDataSupport.findCount(namedQuery, key, jndi);
                // The count is set before adapting, so the SQL rewrite can work from the total row
                // count.
                helper.setCount(count);
                // A positive db selects the database-type-specific rewrite; the default comes from
                // SystemDbLoader.getDbtype() when the tag is created.
                if (this.db > 0)
                {
                    this.sql = TagDataSupport.adapting(namedQuery, helper, db);
                }
                else
                {
                    this.sql = TagDataSupport.adapting(namedQuery, helper);
                }
                // The page-restricted SQL replaces the stored one before find runs.
                namedQuery.setUsql(sql);
                List dataInfo = TagDataSupport.find(namedQuery, jndi);
                // 返回值
                setValue(scope, var, dataInfo);
                // 分页参数
                setValue(pscope, pvar, helper);
                // 总行数
                setValue(scope, "count", count);
            }
            else
            {
                // 如果没有使用分页功能
                String sOrderBy = StringUtils.checkSQL(request.getParameter("P_PAGE_ORDER_BY"));
                // Request sort parameters are passed through StringUtils.checkSQL before any use.
                String sOrderWay = StringUtils.checkSQL(request.getParameter("P_PAGE_ORDER_WAY"));
                // #WHERESTRING# was already substituted in initProperty, so here any remaining
                // markers are simply blanked.
                this.sql = this.sql.replaceAll(P_ORDERSTRING, "").replaceAll(P_WHERESTRING, "");
                // Case-insensitive with any run of whitespace, so "order  by" counts too. Any
                // match anywhere in the SQL, even inside a subquery, suppresses the appended
                // ordering.
                Pattern p = Pattern.compile("ORDER\\s+BY", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(this.sql);
                // SQL语句中不包含ORDERBY 对，orderBy, way进行处理
                if (!m.find())
                {
                    // Request values win, and the tag attributes fill gaps; with orderBy "name",
                    // way "asc" and no request parameters, the SQL gains " ORDER BY name asc".
                    if ((sOrderBy == null) || "".equals(sOrderBy.trim()))
                    {
                        sOrderBy = orderBy;
                    }
                    if ((sOrderWay == null) || "".equals(sOrderWay))
                    {
                        sOrderWay = way;
                    }
                    if (!StringUtils.isEmpty(sOrderBy))
                    {
                        this.sql += " ORDER BY " + sOrderBy;
                    }
                    // The direction is appended only together with a column, so a way without an
                    // orderBy adds nothing.
                    if (!StringUtils.isEmpty(sOrderWay) && !StringUtils.isEmpty(sOrderBy))
                    {
                        this.sql += " " + sOrderWay;
                    }
                }

                namedQuery.setUsql(sql);
                List dataInfo = TagDataSupport.find(namedQuery, jndi);
                // 返回值
                setValue(scope, var, dataInfo);
                // For an empty result, "count" is left unset rather than set to zero.
                if (dataInfo.size() > 0)
                {
                    setValue(scope, "count", dataInfo.size());
                }
                // 如果导出EXCEL，将查询结果的数据集存放在session中
                if ("true".equals(pageContext.getAttribute(P_EXPORTEXCEL)))
                {
                    // Suffix is four-digit year, month, day, hour, minute, second and millisecond,
                    // so repeated exports get distinct session keys. The name is put in page scope
                    // under DATAINFO_VAR_FLAG so the page can locate the stored rows.
                    String varName = "DATAINFO_" + String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance());
                    setValue("session", varName, dataInfo);
                    pageContext.setAttribute("DATAINFO_VAR_FLAG", varName);
                }
            }
            // 返回句柄
            return EVAL_PAGE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a null namedQuery or a missing key, surfaces as an unchecked
            // exception carrying the original as its cause.
            throw new RuntimeException("PowerSelectTag生成标记时发生异常[" + e.getMessage() + "]", e);
        }
    }

    public int doAfterBody() throws JspException
    {
        // BodyTagSupport returns SKIP_BODY here, so the body is evaluated once.
        return super.doAfterBody();
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getPvar()
    {
        return pvar;
    }

    public void setPvar(String pvar)
    {
        this.pvar = pvar;
    }

    public String getPscope()
    {
        return pscope;
    }

    public void setPscope(String pscope)
    {
        this.pscope = pscope;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getDb()
    {
        return db;
    }

    public void setDb(int db)
    {
        this.db = db;
    }

    public String getJndi()
    {
        return jndi;
    }

    public void setJndi(String jndi)
    {
        this.jndi = jndi;
    }

    public String getSqlWhere()
    {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere)
    {
        this.sqlWhere = sqlWhere;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

	public NamedQueryHelper getNamedQuery() {
		return namedQuery;
	}

	public void setNamedQuery(NamedQueryHelper namedQuery) {
		this.namedQuery = namedQuery;
	}
    
    

}
