/*
 * Runs a named SQL query kept in a request attribute and publishes its rows, with optional paging,
 * to a request, session or application attribute for a mobile list view. A caller builds it on the
 * request, may call setQueryListProcesserInfo to load settings from the request, then calls
 * execute, and may then call returnQueryListProcesserExec to turn the stored rows into a JSON
 * reply. execute first copies q_ parameters into request attributes. Then initProperty fetches the
 * NamedQueryHelper, and doEndTag either counts and pages through TagDataSupport or runs the whole
 * query with a checked ORDER BY. Results and the page helper pass between these steps only through
 * request and session attributes.
 */
package com.fenrito.platform.mobile.util.tagprocesser;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.mobile.util.RequestUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.PagedHelper;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;
import com.fenrito.platform.util.taglib.TagDataSupport;

import java.sql.Clob;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class NamedQueryProcessor{
	
	/**
	 * Placeholders inside the stored SQL text; the unpaged branch removes both, and initProperty
	 * replaces the where one with sqlWhere.
	 */
	public static final String P_ORDERSTRING = "#ORDERSTRING#";
	public static final String P_WHERESTRING = "#WHERESTRING#";
	/**
	 * A request attribute equal to the string true forces the unpaged branch and also saves the
	 * full result list in the session for export.
	 */
	public static final String P_EXPORTEXCEL = "P_EXPORTEXCEL";

	/**
	 * Accepts one or more comma-separated identifiers, each optionally followed by ASC or DESC in
	 * any case; for example 'XH DESC, CJSJ' matches while 'XH)' or 'XH;1' does not, so only
	 * column-list text reaches the appended ORDER BY.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[\\p{L}_][\\p{L}\\p{N}_.$]*(\\s+(ASC|DESC))?(\\s*,\\s*[\\p{L}_][\\p{L}\\p{N}_.$]*(\\s+(ASC|DESC))?)*",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Used with matches(), so only the whole word ASC or DESC, in any case, passes.
	 */
	private static final Pattern ORDER_WAY_PATTERN = Pattern.compile("ASC|DESC", Pattern.CASE_INSENSITIVE);
	
	private HttpServletRequest request;
	/**
	 * 查询结果存放域的名称
	 */
	private String var = "dataInfo";
	/**
	 * 域保存的查询对象的名称
	 * 
	 */
	private String query = "query";
	/**
	 * 内存中的查询对象
	 */
	private NamedQueryHelper namedQuery = null;
	/**
	 * 查询的sql语句
	 */
	private String sql;
	/**
	 * 启动或关闭分页
	 */
	private boolean paged = true;
	/**
	 * 保存分页数据信息的对象名称
	 */
	private String pvar;

	/**
	 * 保存分页数据信息的对象作用域
	 */
	private String pscope;
	/**
	 * 每页显示行数
	 */
	private int length;
	/**
	 * 查询结果存放域(request,session,application)
	 */
	private String scope = "request";
	/**
	 * 查询记录总行数使用的字段名称
	 */
	private String key;
	/**
	 * 指定排序的字段
	 */
	private String orderBy;
	/**
	 * 排序方式（"ASC"、"DESC"）
	 */
	private String way;
	/**
	 * 应用的数据库类型
	 */
	private int db = SystemDbLoader.getDbtype();
	/**
	 * 多数据源支持
	 */
	private String jndi;
	/**
	 * 传入查询的附加where条件的字符串
	 */
	private String sqlWhere;

	/**
	 * Sets defaults but leaves key, orderBy and jndi null; since paged is true, initProperty
	 * throws unless key is set, for example through setQueryListProcesserInfo or setKey.
	 */
	public NamedQueryProcessor(HttpServletRequest request) {
		this.way = "asc";
		this.pvar = "P_PAGEINFO_VAR";
		this.var = "dataInfo";
		this.scope = "request";
		this.pscope = "request";
		this.paged = true;
		this.length = 15;
		this.sqlWhere = "";
		this.request = request;
	}

	/**
	 * doStartTag must run first: it publishes the q_ parameters and clears sqlWhere before
	 * doEndTag builds and runs the query.
	 */
	public void execute(){
		this.doStartTag();
		this.doEndTag();
	}

	/**
	 * 设置QueryListProcesser 的属性
	 */
	public void setQueryListProcesserInfo(){
		this.query = "query";
		// Lower-case datainfo differs from the default dataInfo; returnQueryListProcesserExec
		// reads this exact name.
		this.var = "datainfo";
		this.scope = "request";
		// Each value comes from RequestUtils with the third argument as its fallback, so a bare
		// request still gets key XH, order CJSJ ASC and 15 rows per page.
		this.jndi= RequestUtils.getStringAttribute(request,"jndi","jdbc/default");
		this.key = RequestUtils.getStringAttribute(request,"key","XH");
		this.orderBy = RequestUtils.getStringAttribute(request,"orderBy","CJSJ");
		this.way = RequestUtils.getStringAttribute(request,"orderWay","ASC");
		this.paged = true;
		this.length = RequestUtils.getIntAttribute(request,"pageSize",15);
		this.pvar = "P_PAGEINFO_VAR";
		this.pscope = "request";
	}

	/**
	 * 执行返回后的方法
	 * @return
	 * @throws Exception 
	 */
	public JSONObject returnQueryListProcesserExec() throws Exception{
		//clob转换
		List<DynaBean> olddyBeans = (List<DynaBean>)request.getAttribute("datainfo");
		
		// Clob columns are replaced in place by their text from PowerELFuncUtil.mClob, so the JSON
		// step below gets plain strings; an empty or missing list passes through as it is.
		if(CollectionUtils.isNotEmpty(olddyBeans)){
			Map<String, Object> beanMap = null;
			String clobVlaue = null;
			for(DynaBean bean : olddyBeans){
				beanMap = BeanUtils.convertDynaBeanToMap(bean);
				for(Iterator<String> it = beanMap.keySet().iterator();it.hasNext();){
					String k = it.next();
					Object v = beanMap.get(k);
					if(v instanceof Clob){
						clobVlaue = PowerELFuncUtil.mClob(v);
						bean.set(k,clobVlaue);
					}
				}
			}
		}
		// Only the paged branch of doEndTag stores this helper, so this method expects execute to
		// have run in paged mode; total_count is the full row count, not the page size.
		PagedHelper pphelper = (PagedHelper) request.getAttribute("P_PAGEINFO_VAR");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status_code", "0");
		map.put("total_count", pphelper.getCount());
		map.put("data_array", olddyBeans);
		return JSONObject.fromObject(map,JsonBaseConfig.getConfig());
	}

	private void doStartTag(){
		Enumeration<?> e = request.getParameterNames();
		while(e.hasMoreElements()){
			String param = (String) e.nextElement();
			if (param != null && param.startsWith("q_")){
				request.setAttribute(param, request.getParameter(param));
			}
		}
		// Because sqlWhere is cleared here, a value given through setSqlWhere before execute does
		// not reach initProperty, and the where placeholder is replaced by an empty string.
		sqlWhere = "";
	}
	private void doEndTag(){
		try{
			initProperty();
			// Paging is skipped when the export flag is the string true, so an export fetches
			// every row.
			if (this.paged && !"true".equals(request.getAttribute(P_EXPORTEXCEL))){
				PagedHelper helper = new PagedHelper(this.request,this.length);
				// Order and direction already carried by the request-based PagedHelper win; the
				// processor's orderBy and way apply only when these are blank.
				if (helper.getOrderBy() == null || "".equals(helper.getOrderBy().trim())){
					helper.setOrderBy(orderBy);
				}
				if (helper.getWay() == null || "".equals(helper.getWay().trim())){
					helper.setWay(way);
				}
				//先查询总数，再查询分页数据
				int count = TagDataSupport.findCount(namedQuery,key,jndi);
				// Set before adapting is called, since adapting is given this helper.
				helper.setCount(count);
				// A positive db type, taken from SystemDbLoader unless setDb changed it, selects
				// the adapting overload that takes the database type.
				if (this.db > 0){
					sql = TagDataSupport.adapting(this.namedQuery, helper,db);
				}else{
					sql = TagDataSupport.adapting(this.namedQuery, helper);
				}
				namedQuery.setUsql(sql);
				List<?> dataInfo = TagDataSupport.find(namedQuery,jndi);
				setValue(scope,var,dataInfo);
				setValue(pscope,this.pvar,helper);
				// count here is the size of the fetched page, while the helper stored under pvar
				// holds the total.
				setValue(scope,"count",dataInfo.size());
			}else{
				// Request-supplied order text is kept only if, after StringUtils.checkSQL, it
				// matches the patterns; anything else becomes null and falls back to orderBy and
				// way.
				String sOrderBy = matchOrNull(ORDER_BY_PATTERN, StringUtils.checkSQL(request.getParameter("P_PAGE_ORDER_BY")));
				String sOrderWay = matchOrNull(ORDER_WAY_PATTERN, StringUtils.checkSQL(request.getParameter("P_PAGE_ORDER_WAY")));
				sql = sql.replaceAll(P_ORDERSTRING,"").replaceAll(P_WHERESTRING,"");
				Pattern p = Pattern.compile("ORDER\\s+BY",Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(sql);
				// Order settings are appended only when the SQL has no ORDER BY of its own; for
				// example, with no request values and orderBy CJSJ, way ASC, the text ends in '
				// ORDER BY CJSJ ASC'. A way without a column is never appended.
				if (!m.find()){
					if (sOrderBy == null || "".equals(sOrderBy.trim())){
						sOrderBy = orderBy;
					}
					if (sOrderWay == null || "".equals(sOrderWay)){
						sOrderWay = way;
					}
					if (!StringUtils.isEmpty(sOrderBy)){
						sql = sql + " ORDER BY "+sOrderBy;
					}
					if (!StringUtils.isEmpty(sOrderWay)&&!StringUtils.isEmpty(sOrderBy)){
						sql = sql + " "+sOrderWay;
					}
				}
				namedQuery.setUsql(sql);
				List<?> dataInfo = TagDataSupport.find(namedQuery,jndi);
				setValue(scope,var,dataInfo);
				// With no rows, count is not set in this branch, so it keeps any earlier value in
				// that scope.
				if(CollectionUtils.isNotEmpty(dataInfo))
				    setValue(scope,"count",dataInfo.size());
				if("true".equals(request.getAttribute(P_EXPORTEXCEL))){
					// The session name is DATAINFO_ followed by year, month, day, hour, minute,
					// second and milliseconds, and it is handed on through the DATAINFO_VAR_FLAG
					// request attribute.
					String varName = "DATAINFO_"+String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL",Calendar.getInstance());
					setValue("session",varName,dataInfo);
					request.setAttribute("DATAINFO_VAR_FLAG",varName);
				}
			}
		}catch(Exception e){
			SysLog.error(this.getClass(),e.getMessage());
			// Every failure, including a missing key or query attribute, leaves as an unchecked
			// exception that wraps the cause.
			throw new RuntimeException("PowerSelectTag生成标记时发生异常["+e.getMessage()+"]",e);
		}
	}

	/**
	 * Returns the trimmed value when all of it matches, else null; null in gives null out.
	 */
	private static String matchOrNull(Pattern pattern, String value){
		if (value == null){
			return null;
		}
		String trimmed = value.trim();
		return pattern.matcher(trimmed).matches() ? trimmed : null;
	}

	private void setValue(String scope,String var,Object value){
		if ("application".equalsIgnoreCase(scope)){
			request.getSession().getServletContext().setAttribute(var,value);
		}else if ("session".equalsIgnoreCase(scope)){
			request.getSession().setAttribute(var, value);
		}else if ("page".equalsIgnoreCase(scope)){
			request.setAttribute(var, value);
		}else{
			request.setAttribute(var, value);
		}
	}

	/**
	 * Fills blank names with defaults and a zero length with 15, and rejects paged use without a
	 * key.
	 */
	private void initProperty() throws Exception {
		//初始化结果存放域的名称
		if (this.var == null || "".equals(this.var.trim())){
			this.var = "dataInfo";
		}
		//初始化域的名称
		if (this.scope == null || "".equals(this.scope.trim())){
			this.scope = "request";
		}
		//初始化分页信息存放域的名称
		if (this.pscope == null || "".equals(this.pscope.trim())){
			this.pscope = "request";
		}
		//初始化分页信息存放域对象的名称
		if (this.pvar == null || "".equals(this.pvar.trim())){
			this.pvar = "P_PAGEINFO_VAR";
		}
		//初始化取每页显示行数
		if (this.length == 0){
			this.length = 15;
		}
		if (this.paged){
			if (this.key == null || "".equals(this.key.trim())){
				throw new IllegalArgumentException("使用分页功能时必须指定，查询记录总行数使用的字段名称");
			}
		}

		// The query attribute must hold a NamedQueryHelper, or the next line fails and doEndTag
		// rethrows. sqlWhere is used as a replaceAll replacement, so a $ or backslash in it is
		// read as a group reference or escape.
		namedQuery = (NamedQueryHelper)request.getAttribute(query);
		this.sql = namedQuery.getUsql();
		this.sql = this.sql.replaceAll(P_WHERESTRING,StringUtils.isEmpty(this.sqlWhere)?"":this.sqlWhere);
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

	public void setNamedQuery(NamedQueryHelper namedQuery) {
		this.namedQuery = namedQuery;
	}
	
	
}
