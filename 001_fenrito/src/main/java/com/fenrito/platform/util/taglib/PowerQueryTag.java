/*
 * Runs a SQL query through TagDataSupport and stores the resulting list, and optionally paging
 * state, in a chosen scope for the page to render. doStartTag copies every request parameter
 * starting with q_ into request attributes, decides whether the SQL will come from the tag body,
 * takes the JNDI name from an enclosing PowerDatabaseTag if none was given, and maps the detected
 * database type to a numeric code. The body is buffered, and anything written into sqlWhere
 * between start and end is substituted for #WHERESTRING#. doEndTag then applies defaults in
 * initProperty and either counts rows and pages them through PagedHelper, or runs the whole query
 * with an ORDER BY built from request parameters or the orderBy and way attributes.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.PagedHelper;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 根据指定的SQL语句，在数据库中查询数据，并将查询结果保存到指定作用域中<br>
 * <body>
 * 属性的值可作为表达式进行解析 <table>
 * <tr>
 * <th>属性</th>
 * <th>是否必须</th>
 * <th>默认值</th>
 * <th>描述</th>
 * </tr>
 * <tr>
 * <td>sql</td>
 * <td>true</td>
 * <td>&nbsp;</td>
 * <td>用于查询记录的SQL语句，支持占位符（"#WHERESTRING#"在页面中表示过滤条件，"#ORDERSTRING#"表示排序字段以及排序规则） </td>
 * </tr>
 * <tr>
 * <td>jndi</td>
 * <td>true</td>
 * <td>&nbsp;</td>
 * <td>数据库连接的JNDI </td>
 * </tr>
 * <tr>
 * <td>var</td>
 * <td>false</td>
 * <td>dataInfo</td>
 * <td>用于标识查询结果的变量名称 </td>
 * </tr>
 * <tr>
 * <td>scope</td>
 * <td>false</td>
 * <td>request</td>
 * <td>用于保存查询结果信息的作用域（application｜session｜request｜page）</td>
 * </tr>
 * <tr>
 * <td>orderBy</td>
 * <td>false</td>
 * <td>&nbsp;</td>
 * <td>指示查询中默认的排序字段名称，支持临时排序字段</td>
 * </tr>
 * <tr>
 * <td>way</td>
 * <td>false</td>
 * <td>asc</td>
 * <td>指示查询中默认的排序字段的排列方式（升序：asc｜降序：desc）</td>
 * </tr>
 * <tr>
 * <td>paged</td>
 * <td>false</td>
 * <td>true</td>
 * <td>指定是否启用分页功能</td>
 * </tr>
 * <tr>
 * <td>pvar</td>
 * <td>false</td>
 * <td>P_PAGEINFO_VAR</td>
 * <td>存储分页信息的变量名</td>
 * </tr>
 * <tr>
 * <td>pscope</td>
 * <td>false</td>
 * <td>request</td>
 * <td>存储分页信息的作用域（application｜session｜request｜page）</td>
 * </tr>
 * <tr>
 * <td>key</td>
 * <td>false</td>
 * <td>&nbsp;</td>
 * <td>当启用分页时（paged=true），必须使用该属性，用于查询记录总行数使用的字段名称 </td>
 * </tr>
 * @特殊信息 该标签不能嵌套其他标签使用<br>
 * 该标签可以嵌套在workflow标签中使用<br>
 * 该标签可以嵌套在database标签相同范围内使用<br>
 */
@SuppressWarnings({"unchecked"})
public class PowerQueryTag extends BodyTagSupport {

	private static final long serialVersionUID = -4220615262769539186L;

	/**
	 * 占位符：排序信息的生成位置
	 */
	public static final String P_ORDERSTRING = "#ORDERSTRING#";

	/**
	 * 占位符：where语句位置
	 */
	public static final String P_WHERESTRING = "#WHERESTRING#";

	/**
	 * 用于识别"查询后立即导出EXCEL"的标识
	 */
	public static final String P_EXPORTEXCEL = "P_EXPORTEXCEL";

	// Default sort column; it is used only when the request carries no sort of its own.
	private String orderBy;

	private String way = "asc";

	private boolean paged = true;

	private String scope = "request";

	private String sql;

	private String var = "dataInfo";

	// Variable name under which the PagedHelper is stored, in the pscope scope.
	private String pvar;

	private String pscope;

	// Column used by TagDataSupport.findCount to count rows; initProperty requires it whenever
	// paged is true.
	private String key;

	// Rows per page, set through the length attribute; initProperty turns 0 into 15.
	private int pageSize;

	// Numeric database code chosen in doStartTag; a value above 0 selects the three-argument
	// TagDataSupport.adapting overload.
	private int db;

	private String jndi;
	
	// Filter text substituted for #WHERESTRING#; doStartTag resets it to empty, so it must be set
	// after the tag starts.
	private String sqlWhere;

	// True when the SQL for the current use was taken from the body, so that the next doStartTag
	// clears it instead of reusing stale SQL.
	private boolean sqlFromBody;

	/**
	 * 初始化属性
	 */
	public PowerQueryTag() {
		// These defaults repeat the ones in initProperty, which restores them again if an
		// attribute was set to null or blank.
		this.pvar = "P_PAGEINFO_VAR";
		this.var = "dataInfo";
		this.scope = "request";
		this.pscope = "request";
		this.paged = true;
		this.pageSize = 15;
		this.sqlWhere = "";
		this.jndi=null;
		this.db=0;	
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
	 * 把请求对象中以q_开头的的参数重新放入请求作用域中 
	 */
	public int doStartTag() {
		// Only parameters named with the q_ prefix are copied, and each keeps its name and first
		// value as a request attribute.
		Enumeration e = this.pageContext.getRequest().getParameterNames();
		while (e.hasMoreElements()) {
			String param = (String) e.nextElement();
			if (param != null && param.startsWith("q_")) {
				this.pageContext.getRequest().setAttribute(param, this.pageContext.getRequest().getParameter(param));
			}
		}
		this.sqlWhere = "";
		if (this.sqlFromBody) {
			// initProperty writes the body text into sql, so a reused tag handler would otherwise
			// run the previous body's query instead of reading the new body.
			this.sql = null;
		}
		this.sqlFromBody = StringUtils.isEmpty(this.sql);
		// 数据库类型在标签体之前确定，queryField按其生成条件
		PowerDatabaseTag dbTag = (PowerDatabaseTag) TagSupport.findAncestorWithClass(this, PowerDatabaseTag.class);
		// An explicit jndi attribute wins over the one inherited from the enclosing database tag.
		if (dbTag != null && StringUtils.isEmpty(this.jndi)) {
			this.jndi = dbTag.getJndi();
		}
		
		// Any detected type outside the four branches leaves db at its current value.
		DatabaseType type = new JdbcDAO(this.jndi).getDatabaseType();
		if(type!=null){
			if(DatabaseType.ORACLE==type){
				this.db=1;
			}else if(DatabaseType.MSSQL==type){
				this.db=2;
			}else if(DatabaseType.MYSQL==type){
				this.db=3;
			}else if(DatabaseType.MSSQL2005==type || DatabaseType.MSSQL2008 ==type || DatabaseType.MSSQL2012 ==type){
				this.db=4;
			}
		}
		// Buffering the body makes it available to initProperty through getBodyContent when no sql
		// attribute was given.
		return EVAL_BODY_BUFFERED;//BODY缓冲
	}

	// An unknown or null scope falls through to request scope, because equalsIgnoreCase returns
	// false for null.
	private void setValue(String scope, String var, Object value) {
		if ("application".equalsIgnoreCase(scope)) {
			this.pageContext.getServletContext().setAttribute(var, value);
		} else if ("session".equalsIgnoreCase(scope)) {
			this.pageContext.getSession().setAttribute(var, value);
		} else if ("page".equalsIgnoreCase(scope)) {
			this.pageContext.setAttribute(var, value);
		} else {
			this.pageContext.getRequest().setAttribute(var, value);
		}
	}

	/**
	 * 初始化标签属性
	 */
	private void initProperty() throws Exception {
		// Runs at end-tag time so that body content and any sqlWhere set during the body are both
		// available.
		if (this.var == null || "".equals(this.var.trim())) {
			this.var = "dataInfo";
		}
		if (this.scope == null || "".equals(this.scope.trim())) {
			this.scope = "request";
		}
		if (this.pscope == null || "".equals(this.pscope.trim())) {
			this.pscope = "request";
		}
		if (this.pvar == null || "".equals(this.pvar.trim())) {
			this.pvar = "P_PAGEINFO_VAR";
		}
		if (this.pageSize == 0) {
			this.pageSize = 15;
		}
		// The key check runs before the export check in doEndTag, so key is required even when
		// paging will be skipped for export.
		if (this.paged) {
			if (this.key == null || "".equals(this.key.trim())) {
				throw new IllegalArgumentException("使用分页功能时必须指定，查询记录总行数使用的字段名称");
			}
		}

		if (StringUtils.isEmpty(this.sql)) {
			if (StringUtils.isEmpty(this.getBodyContent().getString())) {
				throw new IllegalStateException("必须为query标签指定sql属性的值");
			}
			// The body is trimmed and used only when the sql attribute is empty.
			this.sql = this.getBodyContent().getString().trim();
		}
		// replaceAll treats backslash and dollar as special in the replacement string, so both are
		// escaped first; a filter such as a$b becomes a\$b and is inserted literally as a$b.
		this.sqlWhere = this.sqlWhere.replace("\\", "\\\\");
		if (this.sqlWhere.indexOf('$') > -1) {
			this.sqlWhere = this.sqlWhere.replaceAll("[$]", "\\\\\\$");
		}
		this.sql = this.sql.replaceAll(P_WHERESTRING, StringUtils.isEmpty(this.sqlWhere)?"":this.sqlWhere);

	}

	/**
	 * 根据初始化参数，准备查询数据并绑定到请求中
	 */
	public int doEndTag() {
		try {
			this.initProperty();
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			// The paged path is taken unless the page-scope attribute P_EXPORTEXCEL equals the
			// string "true", in which case all rows are fetched.
			if (this.paged && !"true".equals(pageContext.getAttribute("P_EXPORTEXCEL"))) {
				PagedHelper helper = new PagedHelper(request, this.pageSize);
				// Sort settings read by PagedHelper from the request take priority; the tag's
				// orderBy and way only fill blanks.
				if (helper.getOrderBy() == null || "".equals(helper.getOrderBy().trim())) {
					helper.setOrderBy(this.orderBy);
				}
				if (helper.getWay() == null || "".equals(helper.getWay().trim())) {
					helper.setWay(this.way);
				}
				// The count query strips both placeholders so that it runs without any ordering
				// text.
				int count = TagDataSupport.findCount(this.sql.replaceAll(PowerQueryTag.P_ORDERSTRING, "").replaceAll(PowerQueryTag.P_WHERESTRING, ""), this.key, this.jndi);
				helper.setCount(count);
				// With db at 0 the overload without a database code adapts the SQL; either way the
				// returned SQL replaces this.sql.
				if(this.db>0){
					this.sql = TagDataSupport.adapting(this.sql, helper, this.db);
				}else{
					this.sql = TagDataSupport.adapting(this.sql, helper);
				}
				List dataInfo = TagDataSupport.find(this.sql, this.jndi);
				this.setValue(this.scope, this.var, dataInfo);
				this.setValue(this.pscope, this.pvar, helper);
				// The total row count is stored under the fixed name count in the result scope,
				// next to the list.
				this.setValue(this.scope,"count", count);
			} else {
				String sOrderBy = StringUtils.trim(request.getParameter("P_PAGE_ORDER_BY"));
				String sOrderWay = StringUtils.trim(request.getParameter("P_PAGE_ORDER_WAY"));
				// 排序参数来自请求，只接受字段名和排序方向，防止SQL注入
				if (sOrderBy != null && !sOrderBy.matches("[\\w.,\\s]+")) {
					sOrderBy = "";
				}
				if (sOrderWay != null && !sOrderWay.matches("(?i)asc|desc")) {
					sOrderWay = "";
				}
				this.sql = this.sql.replaceAll(PowerQueryTag.P_WHERESTRING, "");
				// A sort taken from the request is always appended at the end of the SQL, and any
				// #ORDERSTRING# placeholder is removed.
				if (!StringUtils.isEmpty(sOrderBy)) {
					this.sql = this.sql.replaceAll(PowerQueryTag.P_ORDERSTRING, "");
					this.sql += " ORDER BY " + sOrderBy;
					if (!StringUtils.isEmpty(sOrderWay)) {
						this.sql += " " + sOrderWay;
					}
				} else if(!StringUtils.isEmpty(this.orderBy)){
					String orderClause = " ORDER BY "+this.orderBy;
					if(!StringUtils.isEmpty(this.way)){
						orderClause += " "+this.way;
					}
					this.sql = this.sql.replaceAll(PowerQueryTag.P_ORDERSTRING, orderClause);
				}else{
					this.sql = this.sql.replaceAll(PowerQueryTag.P_ORDERSTRING, "");
				}
				List dataInfo = TagDataSupport.find(this.sql, this.jndi);
				this.setValue(this.scope, this.var, dataInfo);
				// In this path count is set only when rows were found; an empty result leaves any
				// earlier count value untouched.
				if(dataInfo.size()>0){
					this.setValue(this.scope,"count", dataInfo.size());
				}
				if("true".equals(pageContext.getAttribute("P_EXPORTEXCEL"))){
					// The key is DATAINFO_ followed by a 17-digit timestamp running from year down
					// to milliseconds, and the page attribute DATAINFO_VAR_FLAG tells later code
					// where the session copy is.
					String varName = "DATAINFO_"+String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance());
					this.setValue("session", varName, dataInfo);
					this.pageContext.setAttribute("DATAINFO_VAR_FLAG", varName);
				}
			}
			return EVAL_PAGE;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the IllegalArgumentException or IllegalStateException from
			// initProperty, is wrapped in an unchecked exception with the cause attached.
			throw new RuntimeException("PowerSelectTag生成标记时发生异常[" + e.getMessage() + "]", e);
		}
	}
	/**
	 * 使用父类的默认处理
	 */
	public int doAfterBody() throws JspException {
		return super.doAfterBody();
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPvar() {
		return this.pvar;
	}

	public void setPvar(String pvar) {
		this.pvar = pvar;
	}

	public String getPscope() {
		return this.pscope;
	}

	public void setPscope(String pscope) {
		this.pscope = pscope;
	}

	// The length attribute maps onto pageSize.
	public int getLength() {
		return this.pageSize;
	}

	public void setLength(int length) {
		this.pageSize = length;
	}

	public int getDb() {
		return db;
	}

	// doStartTag overwrites this value whenever the detected database type is one of the four
	// mapped types.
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

	// The value is substituted only if it is set after doStartTag, which clears it.
	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

}
