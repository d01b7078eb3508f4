/*
 * Runs a named query held in a request attribute and publishes its result rows into a JSP scope
 * for the page to render. doStartTag copies every request parameter whose name starts with q_ into
 * request attributes and clears sqlWhere. doEndTag first calls initProperty, which fills in
 * defaults, requires a count key when paging, and substitutes the #WHERESTRING# marker in the
 * helper's SQL. In paged mode a PagedHelper supplies the order, direction and page size, and
 * TagDataSupport counts the rows and adapts the SQL before fetching. Otherwise an ORDER BY is
 * built from validated request parameters or tag defaults, and export mode also stores the rows in
 * the session. The namedQuery helper is shared state whose SQL is overwritten in place at each
 * step.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.generator.core.SystemDbLoader;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.helper.PagedHelper;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 命名查询标签
 * 
 */
public class NamedQueryTag extends BodyTagSupport{


	private static final long serialVersionUID = -4220615262769539199L;
	/** #ORDERSTRING# **/
	public static final String P_ORDERSTRING="#ORDERSTRING#";
	/** #WHERESTRING# **/
	public static final String P_WHERESTRING="#WHERESTRING#";
	
	/** 导出EXCEL标志 **/
	public static final String P_EXPORTEXCEL = "P_EXPORTEXCEL";
	
	/** 排序字段格式：以逗号分隔的字段名，可带ASC/DESC **/
	private static final Pattern ORDER_COLUMNS = Pattern.compile(
			"[A-Za-z_][\\w$#.]*(\\s+(ASC|DESC))?(\\s*,\\s*[A-Za-z_][\\w$#.]*(\\s+(ASC|DESC))?)*",
			Pattern.CASE_INSENSITIVE);
	
	/** 排序方式格式 **/
	private static final Pattern ORDER_WAY = Pattern.compile("ASC|DESC", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Attribute name under which the result list is stored; initProperty restores dataInfo when it
	 * is blank.
	 */
	private String var="dataInfo";
	
	/**
	 * Name of the request attribute that must hold the NamedQueryHelper before the tag ends;
	 * initProperty casts it and uses it without a null check.
	 */
	private String query = "query";
	
	/**
	 * Helper taken from the request in initProperty; its usql is rewritten in place, so every
	 * later step reads the SQL left by the step before.
	 */
	private NamedQueryHelper namedQuery=null;
	/**查询语句*/
	private String sql;
	/**是否分页*/
	private boolean paged =true;
	/**分页变量*/
	private String pvar;
	
	/**分页域*/
	private String pscope;
	
	/**每页长度*/
	private int length;
	
	/**变量域*/
	private String scope = "request";
	/**统计总行数使用的字段名*/
	private String key;
	/**排序条件*/
	private String orderBy;
	/**升序还是降序*/
	private String way;
	
	/**数据库类型*/
	private int db = SystemDbLoader.getDbtype();
	
	/**数据连接池*/
	private String jndi;
	/**页面script脚本中的sql where 条件**/
	private String sqlWhere;


	/**
	 * Sets the same defaults that initProperty re-applies for blank attributes: ascending order,
	 * page size 15, and request scope for both rows and page info.
	 */
	public NamedQueryTag(){
		super();
		this.way = "asc";
		this.pvar = "P_PAGEINFO_VAR";
		this.var = "dataInfo";
		this.scope = "request";
		this.pscope = "request";
		this.paged = true;
		this.length =15;
		this.sqlWhere = "";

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

	public boolean isPaged() {
		return paged;
	}

	public void setPaged(boolean paged) {
		this.paged = paged;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	

	/**
	 * 标记开始
	 */
	public int doStartTag() {
		// Copies each q_-prefixed parameter into a request attribute of the same name;
		// getParameter yields only the first value of a multi-valued parameter.
		Enumeration e= pageContext.getRequest().getParameterNames();
		while (e.hasMoreElements()) {
			String param=(String) e.nextElement();
			if (param!=null&& param.startsWith("q_")){
				pageContext.getRequest().setAttribute(param,pageContext.getRequest().getParameter(param));
			}
		}
		// Reset on every start, since containers may reuse tag instances; whatever sqlWhere holds
		// when initProperty runs replaces #WHERESTRING#.
		this.sqlWhere = "";
		// The body is buffered, so it is evaluated without being written straight to the page.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * 给变量设值
	 * @param scope 范围
	 * @param var 变量名
	 * @param value 变量值
	 */
	private void setValue(String scope, String var, Object value) {
        // 设置到application域中
        if ("application".equalsIgnoreCase(scope)) {
            pageContext.getServletContext().setAttribute(var, value);
            // 设置到session域中
        } else if ("session".equalsIgnoreCase(scope)) {
            pageContext.getSession().setAttribute(var, value);
            // 设置到page域中
        } else if ("page".equalsIgnoreCase(scope)) {
            pageContext.setAttribute(var, value);
            // 设置到request域中
        } else {
            // Any other scope name, including null or a misspelling, falls back to request scope.
            pageContext.getRequest().setAttribute(var, value);
        }
	}

	
	/**
	 * Must run before either query path, because it loads namedQuery and sets sql, which both
	 * branches of doEndTag use.
	 */
	private void initProperty() throws Exception{
		if(this.var == null || "".equals(this.var.trim())) {
			this.var ="dataInfo";
		}
		if(this.scope == null || "".equals(this.scope.trim())) {
			this.scope = "request";
		}
		if(this.pscope == null || "".equals(this.pscope.trim())) {
			this.pscope = "request";
		}
		if(this.pvar == null || "".equals(this.pvar.trim())) {
			this.pvar = "P_PAGEINFO_VAR";
		}
		// Zero is the int default when the attribute is absent, so the page size becomes 15;
		// negative values pass through unchanged.
		if(length == 0) {
			this.length = 15;
		}
		// 需要使用分页功能时必须指定统计总行数使用的字段名
		if(paged && (this.key == null || "".equals(this.key.trim()))) {
			// Paging needs a column to count total rows, so a paged tag without key stops here;
			// doEndTag wraps this in a RuntimeException.
			throw new IllegalArgumentException("使用分页功能时必须指定，查询记录总行数使用的字段名称");
		}

		//查询sql
		namedQuery = (NamedQueryHelper) pageContext.getRequest().getAttribute(this.query);
		this.sql =namedQuery.getUsql();
		// quoteReplacement keeps any $ or \ in sqlWhere literal. Example: "select * from t where
		// 1=1 #WHERESTRING#" with an empty sqlWhere becomes "select * from t where 1=1 ".
		this.sql =this.sql.replaceAll(P_WHERESTRING, Matcher.quoteReplacement(StringUtils.isEmpty(this.sqlWhere)?"": this.sqlWhere));
		// Written back so the count and data queries read the substituted SQL from the helper.
		namedQuery.setUsql(this.sql);
	}
	/**
	 * 标记结束
	 */
	public int doEndTag() {
		try {

			//初始化属性
			initProperty();
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			//当分页属性为true并且不为导出
			if(paged && !"true".equals(pageContext.getAttribute(P_EXPORTEXCEL))) {
				// 实例化分页对象
				PagedHelper helper = new PagedHelper(request, length);
				// Sort settings already on the helper take priority; the tag's orderBy and way
				// fill in only when the helper's are null or blank.
				if(helper.getOrderBy()==null ||"".equals(helper.getOrderBy().trim())){
					helper.setOrderBy(this.orderBy);
				}
				if(helper.getWay()==null ||"".equals(helper.getWay().trim())) {
					helper.setWay(this.way);
				}
				//设置总行数
				int count = TagDataSupport.findCount(namedQuery, this.key, this.jndi);
				// The count comes from the SQL before adapting rewrites it, and is stored on the
				// helper published to the page.
				helper.setCount(count);
				//使用数据库特征进行支持
				if(this.db>0) {
					// A positive db, from SystemDbLoader by default or the db attribute, selects
					// the overload that takes the database type; zero or negative uses the other
					// one.
					sql=TagDataSupport.adapting(namedQuery,helper,this.db);
				}else {
					sql=TagDataSupport.adapting(namedQuery,helper);
				}

				namedQuery.setUsql(sql);
				//执行查询数据库
				List dataInfo= TagDataSupport.find(namedQuery,this.jndi);
				// Rows go to scope/var and the PagedHelper to pscope/pvar. count is stored under
				// that fixed name, so two tags sharing a scope overwrite each other's count.
				setValue(this.scope, this.var, dataInfo);
				setValue(this.pscope, this.pvar, helper);
                setValue(this.scope, "count", count);
			} else {
				//自己进行查询的情况
				//从request中取得排序字段和排序方式
				/////P_PAGE_ORDER_BY,P_PAGE_ORDER_WAY是在翻页后自动传送到后台的参数
				String sOrderBy = StringUtils.checkSQL(request.getParameter("P_PAGE_ORDER_BY"));
				String sOrderWay = StringUtils.checkSQL(request.getParameter("P_PAGE_ORDER_WAY"));
				// After checkSQL, the request values must also match strict shapes or they are
				// dropped. ORDER_COLUMNS accepts comma-separated identifiers, each optionally
				// followed by ASC or DESC, e.g. "name, t.id DESC"; ORDER_WAY accepts only ASC or
				// DESC in any case. For "name desc limit" sOrderBy becomes null and the tag
				// default applies.
				if (sOrderBy != null && !ORDER_COLUMNS.matcher(sOrderBy.trim()).matches()) {
					sOrderBy = null;
				}
				if (sOrderWay != null && !ORDER_WAY.matcher(sOrderWay.trim()).matches()) {
					sOrderWay = null;
				}
				//如果SQL语句中有#ORDERSTRING#或#WHERESTRING#，将其去掉
				sql = sql.replaceAll(P_ORDERSTRING, "").replaceAll(P_WHERESTRING, "");

				// The ORDER BY search is case-insensitive and covers the whole text, so an ORDER
				// BY inside a subquery also prevents the clause from being appended.
				Pattern p = Pattern.compile("ORDER\\s+BY",Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(sql);
				if(!m.find()){
					//如果SQL语句中无排序部分
					//当参数传递没有传递排序字段和排序方式，或者排序字段参数传递了但排序方式没传递
					if(sOrderBy == null || "".equals(sOrderBy.trim())) {
						// Tag defaults apply only when the request gave no usable value.
						sOrderBy = this.orderBy;
					}
					if(sOrderWay == null || "".equals(sOrderWay)) {
						sOrderWay = this.way;
					}
					//设置排序字段
					if(!StringUtils.isEmpty(sOrderBy)){
						// Example: orderBy "name", way "asc" and no request parameters give "...
						// ORDER BY name asc"; a direction is never appended without a column.
						sql += " ORDER BY " + sOrderBy;
					}
					//设置排序方式
					if(!StringUtils.isEmpty(sOrderWay) && !StringUtils.isEmpty(sOrderBy)){
						sql += " " + sOrderWay;
					}
				}

				namedQuery.setUsql(sql);
				//执行查询数据库
				List dataInfo= TagDataSupport.find(namedQuery, this.jndi);
				setValue(this.scope, this.var, dataInfo);
	            // count is set only for a non-empty result, so an empty list leaves any earlier
	            // count attribute in place.
	            if(dataInfo.size()>0){
	                setValue(this.scope, "count", dataInfo.size());
	            }
	            // 导出EXCEL功能
                if("true".equals(pageContext.getAttribute(P_EXPORTEXCEL))) {
                	// The key is DATAINFO_ followed by 17 digits from the current time (year,
                	// month, day, hour, minute, second, millisecond).
                	String varName = "DATAINFO_" + String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance());
                	setValue("session", varName, dataInfo);
                	// The generated key is left in page scope under DATAINFO_VAR_FLAG so that
                	// later markup on the page can find the session entry.
                	pageContext.setAttribute("DATAINFO_VAR_FLAG", varName);
                }
			}

			return EVAL_PAGE;
		} catch (Exception e) {
			// Any failure is printed and rethrown unchecked with the cause attached.
			e.printStackTrace();
			throw new RuntimeException(
					"PowerSelectTag生成标记时发生异常[" + e.getMessage() + "]", e);
		}
	}

    /**
     * 标签体执行后调用的方法
     */
    @Override
    public int doAfterBody() throws JspException {
        // The default implementation ends after a single body evaluation.
        return super.doAfterBody(); 
    }

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPvar() {
		return pvar;
	}

	public void setPvar(String pvar) {
		this.pvar = pvar;
	}

	public String getPscope() {
		return pscope;
	}

	public void setPscope(String pscope) {
		this.pscope = pscope;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getDb() {
		return db;
	}

	public void setDb(int db) {
		this.db = db;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	
	public String getSqlWhere() {
		return sqlWhere;
	}

	/**
	 * doStartTag overwrites this value with an empty string.
	 */
	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public NamedQueryHelper getNamedQuery() {
		return namedQuery;
	}

	/**
	 * initProperty replaces this field from the request attribute, so a value set here is not what
	 * gets queried.
	 */
	public void setNamedQuery(NamedQueryHelper namedQuery) {
		this.namedQuery = namedQuery;
	}
	
}
