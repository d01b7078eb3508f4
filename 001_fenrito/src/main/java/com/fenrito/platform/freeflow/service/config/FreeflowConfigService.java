/*
 * Serves the HTTP actions behind the workflow configuration screens: roles and their users, user
 * groups, flows, starter roles, phrases, attachments, handling settings, flow-to-business field
 * mappings and links between flow instances. Most query actions turn request parameters into a
 * WHERE fragment with ServiceHelper.bindWhere, put it into the helper's SQL at #WHERESTRING#, and
 * then either write the helper's JSON or add columns to the paged rows before serializing them
 * with JSONObject. Write actions open one JdbcDAO connection, turn auto-commit off, run their
 * deletes and inserts on it, commit, roll back on exception and close the connection in finally.
 * syncRoles chains queryUserGroup, saveRoleInfo, queryUsersInGroup and
 * saveWorkflowUserGroupRelation on a single shared connection. The class keeps no fields, and
 * every call builds its own helper and DAO.
 */
package com.fenrito.platform.freeflow.service.config;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.DBUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.DynaBean;

/**
 * Has no instance state, so any instance behaves like any other; saveLcdyQdrinfo relies on this
 * when it creates a fresh one for each insert.
 */
public class FreeflowConfigService{	
	
	/**
	 * 列出所有角色
	 * @param request
	 * @param response
	 */
	public void queryFreeflowRoles(HttpServletRequest request,HttpServletResponse response){
		// The helper is tied to this class and a query name. Several methods here reuse another
		// method's name, for example "queryFreeflowRoles" in queryRoleJsIds and in the
		// request-based queryUsersInRole, so a change to that query affects all of them.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowRoles");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// The three-argument form filters a column by the request parameter of the same name. JSMC
		// is matched with LIKE.
		sqlBuffer.append(serviceHelper.bindWhere("JSMC",Types.VARCHAR, LogicSymbol.Like));	
		// The four-argument form reads request parameter QSFYX but filters column SFYX, so the
		// screen's parameter name and the table's column name can differ.
		sqlBuffer.append(serviceHelper.bindWhere("QSFYX","SFYX",Types.VARCHAR,LogicSymbol.Equals));

		// The fragment must be complete before it is substituted, and substitution must happen
		// before execution, otherwise the filters never reach the SQL.
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		String result = serviceHelper.executePagedSQL(null,"BH");
		//输出json结果到前台
		serviceHelper.write(result);
			
	}
	
	/**
	 * 列出某个角色下的用户
	 * @param request
	 * @param response
	 */
	public void queryFreeflowRoleYh(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowRoleYh");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// Request parameter BH filters the aliased column G.BH, which narrows the result to one
		// role's users.
		sqlBuffer.append(serviceHelper.bindWhere("BH",  "G.BH",Types.VARCHAR, LogicSymbol.Equals));	

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);
			
	}
	
	/**
	 * Rebuilds the shared JDBCUsersCache and reports the outcome as a single-quoted object
	 * literal, {'result':true}, or as result false with the exception message.
	 */
	public void reloadUsers(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String jsonMessage = "";
		try {
			
			JDBCUsersCache.getInstance().loadUsers();
			jsonMessage = "{\'result\':true}";
			
		} catch (Exception e) {
			jsonMessage = "{\'result\':false," + "\'error\':\'"+e.getMessage()+"\'}";
		}
		response.getWriter().write(jsonMessage);
	}
	
	/**
	 * Takes a comma-separated yhzIds list. An empty value gets an error reply without opening a
	 * connection, and any exception from syncRoles, including its PlatformException wrapper,
	 * becomes a result-false reply.
	 */
	public void syncWorkflowYhzToRoles(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String jsonMessage = "";
		String yhzIds = request.getParameter("yhzIds");
		try {				
			if(StringUtils.isNotEmpty(yhzIds)){	
				syncRoles(yhzIds,request, response);
				jsonMessage = "{\'result\':true}";
			} else{
				jsonMessage = "{\'result\':false," + "\'error\':\'用户组编号为空\'}";
			}
		} catch (Exception e) {
			jsonMessage = "{\'result\':false," + "\'error\':\'"+e.getMessage()+"\'}";
		}
		response.getWriter().write(jsonMessage);
	}
	
	/**
	 * Copies each listed user group into a new role and its members into role-user rows, all in
	 * one transaction. With yhzIds "g1,g2", a failure while inserting a g2 member rolls back the
	 * role and member rows already written for g1, so either every group syncs or none does.
	 */
	public void syncRoles(String yhzIds,HttpServletRequest request,HttpServletResponse response){
		JdbcDAO dao = new JdbcDAO();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// Auto-commit must be off so the rollback below can undo the inserts made for earlier
			// groups.
			conn.setAutoCommit(false);
			//1.检索用户组
			for(String yhzid : StringUtils.split(yhzIds, ",")){				
				// The group row is read on the transaction's connection, and its YHZMC and SFYX
				// become the role's name and validity flag.
				DynaBean userGroup = queryUserGroup(yhzid,conn, request, response);			
				String jsbh = saveRoleInfo(userGroup,conn);
				// saveRoleInfo returns null when the insert reports no rows, so members are copied
				// only for roles that were actually written.
				if(StringUtils.isNotEmpty(jsbh)){
					//如果角色保存成功，则查询用户组成员,并同步到角色
					List<DynaBean> uses = queryUsersInGroup(yhzid, conn, request, response);
					if(null != uses && uses.size()>0){
						for(DynaBean user : uses){
							Map tWorkflowYhhyhz = new HashMap();							
							// ZBH carries the new role id. saveWorkflowUserGroupRelation writes it
							// to column JSBH and writes YHBH to column YHID.
							tWorkflowYhhyhz.put("ZBH", jsbh);
							tWorkflowYhhyhz.put("YHBH", BeanUtils.getString(user, "YHID"));
							saveWorkflowUserGroupRelation(tWorkflowYhhyhz,conn);
						}
					}
				}				
			}
			// One commit covers every group, so partial results are never visible to others.
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			// Wraps the cause with a prefixed message. syncWorkflowYhzToRoles catches it and
			// reports that message as JSON.
			throw new PlatformException("保存角色信息出错！" + e.getMessage() , e);
		} finally {
			// Runs on success and on failure, so the connection is released even after the
			// rethrow.
			CloseUtils.close(conn);
		}
		
	}
		
	/**
	 * bindWhereValue binds the supplied yhzid rather than reading a request parameter. The
	 * caller's connection is used so the read joins its transaction.
	 */
	public DynaBean queryUserGroup(String yhzid,Connection conn ,HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryUserGroup");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhereValue("BH", yhzid,LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		DynaBean result = serviceHelper.getSingleRow(conn);
		return result;
	}
	
	public List<DynaBean> queryUsersInGroup(String yhzid, Connection conn , HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryUsersInGroup");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// Filters by the group alias Z, returning one row per member with at least YHID and YHMC,
		// which callers read.
		sqlBuffer.append(serviceHelper.bindWhereValue("Z.BH",yhzid, LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		List<DynaBean> result = serviceHelper.getListValue(conn);
		return result;
	}
	
	/**
	 * Reuses the "queryFreeflowRoleYh" query with the role id from the argument instead of the
	 * request. Callers pass a starter row's JSBH or a role row's BH.
	 */
	public List<DynaBean> queryUsersInRole(String yhzid, Connection conn , HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowRoleYh");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhereValue("G.BH",yhzid, LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		List<DynaBean> result = serviceHelper.getListValue(conn);
		return result;
	}
	
	public List<DynaBean> queryUsersInRoleById(String jsbh, Connection conn , HttpServletRequest request,HttpServletResponse response){
		// Uses the "queryUsersInRole" query filtered on JS.BH, so it is a different statement from
		// the overload's "queryFreeflowRoleYh".
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryUsersInRole");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhereValue("JS.BH",jsbh, LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		List<DynaBean> result = serviceHelper.getListValue(conn);
		return result;
	}
	
	/**
	 * Inserts a role built from a user-group bean and returns the new role id, or null when no row
	 * was inserted. Creator and modifier are both the current share name.
	 */
	public String saveRoleInfo(DynaBean roleBean,Connection connection){
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO T_WORKFLOW_ZYLC_JS(BH,JSMC,SFYX,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// A fresh id is generated for every call and no existing role is looked up, so syncing the
		// same group twice inserts a second role row.
		String bh = UniqueIDGenerator.getInstance().generate();
		query.addParameter(Types.VARCHAR, bh);		
		query.addParameter(Types.VARCHAR, BeanUtils.getString(roleBean, "YHZMC"));
		query.addParameter(Types.VARCHAR, BeanUtils.getString(roleBean, "SFYX"));	
		String userName = ActionHelper.getShareName();
		// One Date instance feeds both timestamps, so creation and modification times start out
		// equal.
		Date d=new Date();
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		int t = dao.executeSQL(connection,query);
		// Turning a zero row count into null is the signal syncRoles checks before copying
		// members.
		if(t <= 0){
			bh = null;
		}
		return bh;
	}
	
	/**
	 * Inserts one role-user row from a map, reading ZBH into JSBH and YHBH into YHID. Missing keys
	 * are written as empty strings. Returns the row count reported by executeSQL.
	 */
	public int saveWorkflowUserGroupRelation(Map userGroupRelation,Connection connection){
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing, null or empty BH gets a generated id, and the id is put into the caller's
		// map, so the caller can read the key of the row just written.
		if(StringUtils.isEmpty(getOrDefault(userGroupRelation, "BH", "").toString())){
			userGroupRelation.put("BH", UniqueIDGenerator.getInstance().generate());
		}
		sql.append("INSERT INTO T_WORKFLOW_ZYLC_JSYYH(BH,JSBH,YHID,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, getOrDefault(userGroupRelation, "BH", "").toString());	
		query.addParameter(Types.VARCHAR, getOrDefault(userGroupRelation, "ZBH", "").toString());	
		query.addParameter(Types.VARCHAR, getOrDefault(userGroupRelation, "YHBH", "").toString());	
		String userName = ActionHelper.getShareName();
		Date d=new Date();
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		int t = dao.executeSQL(connection,query);
		return t;
	}
	
	/**
	 * Inserts one flow-starter row from a map with keys LCBH and JSBH. It fills BH the same way as
	 * the role-user insert and also writes the generated id back into the map.
	 */
	public int saveWorkflowQdrGroupRelation(Map qdrGroupRelation,Connection connection){
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(getOrDefault(qdrGroupRelation, "BH", "").toString())){
			qdrGroupRelation.put("BH", UniqueIDGenerator.getInstance().generate());
		}
		sql.append("INSERT INTO T_WORKFLOW_ZYLC_QDRDY(BH,LCBH,JSBH,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, getOrDefault(qdrGroupRelation, "BH", "").toString());	
		query.addParameter(Types.VARCHAR, getOrDefault(qdrGroupRelation, "LCBH", "").toString());	
		query.addParameter(Types.VARCHAR, getOrDefault(qdrGroupRelation, "JSBH", "").toString());	
		String userName = ActionHelper.getShareName();
		Date d=new Date();
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		
		int t = dao.executeSQL(connection,query);
		return t;
	}
	
	/**
	 * Lists user groups page by page and adds, to each row, its members' names and ids as
	 * comma-joined strings.
	 */
	public void queryUserGroups(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryUserGroups");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("YHZMC",Types.VARCHAR, LogicSymbol.Like));	
		// QSFYX "1" keeps rows whose JS.BH is not null and "0" keeps rows where it is null. Any
		// other value, or no value, adds neither test, and since the two values exclude each other
		// at most one test applies.
		if("1".equals(request.getParameter("QSFYX"))){
			sqlBuffer.append(serviceHelper.bindWhereValue("JS.BH",Types.VARCHAR,LogicSymbol.IsNotNull));
		} if("0".equals(request.getParameter("QSFYX"))){
			sqlBuffer.append(serviceHelper.bindWhereValue("JS.BH",Types.VARCHAR,LogicSymbol.IsNull));
		}

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		
		Entity result = (Entity) serviceHelper.getPagedResult(null,"BH");
		List<DynaBean> list = (List) result.get("rows");
		for(DynaBean dynaBean : list){
			// Runs one member query per row on the page, with no connection passed. For example, a
			// page of 20 groups issues 20 extra queries.
			Map<String,String> yhinfo = getYhminfo(queryUsersInGroup(BeanUtils.getString(dynaBean, "BH"),null, request,response));
			dynaBean.set("YHMC", yhinfo.get("YHMC"));
			dynaBean.set("YHID", yhinfo.get("YHID"));
		}
		
		// The whole Entity, paging data and enriched rows together, is serialized, rather than
		// using the helper's own JSON writer.
		response.getWriter().write(JSONObject.fromObject(result).toString());	
	}
	
    /**
     * Joins YHMC and YHID across the beans in list order. Members A/u1 and B/u2 give YHMC "A,B"
     * and YHID "u1,u2", and an empty list gives "" for both.
     */
    private Map<String,String> getYhminfo(List<DynaBean> yhbeans){
    	StringBuffer yhmcBuffer = new StringBuffer();
    	StringBuffer yhidBuffer = new StringBuffer();
    	Map<String,String> yhinfo = new HashMap<String,String>();
    	for(DynaBean dynaBean : yhbeans){
			yhmcBuffer.append(BeanUtils.getString(dynaBean, "YHMC")).append(",");
			yhidBuffer.append(BeanUtils.getString(dynaBean, "YHID")).append(",");
    	}
    	// Each value is followed by a comma, so the last character is removed. The length check
    	// keeps an empty buffer from being trimmed.
    	yhinfo.put("YHMC", yhmcBuffer.length() > 0 ?  yhmcBuffer.deleteCharAt(yhmcBuffer.length()-1).toString() : "");
    	yhinfo.put("YHID", yhidBuffer.length() > 0 ? yhidBuffer.deleteCharAt(yhidBuffer.length()-1).toString() : "");
    	return yhinfo;
    }

	
	public void queryFreeflows(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflows");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// Filters flows by name with LIKE and by validity through QSFYX, then pages keyed on LCBH
		// instead of BH.
		sqlBuffer.append(serviceHelper.bindWhere("LCMC","LCMC",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("QSFYX","SFYX",Types.VARCHAR,LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		String result = serviceHelper.executePagedSQL(null,"LCBH");
		//输出json结果到前台
		serviceHelper.write(result);
			
	}
	
	public void queryFreeflowLcsl(HttpServletRequest request,HttpServletResponse response){
		// The system.id property limits results to this system's rows through column SSXT. The
		// property defaults to an empty string when unset.
		String systemID = Configuration.getProperty("system.id", "");
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowLcsl");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// Request parameter RWMC is matched against column B_DWMC, so the parameter name does not
		// match the column it filters.
		sqlBuffer.append(serviceHelper.bindWhere("RWMC","B_DWMC",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("LCLXBH","LCLXBH",Types.VARCHAR,LogicSymbol.Equals));
		sqlBuffer.append(serviceHelper.bindWhereValue("SSXT", systemID,LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		String result = serviceHelper.executePagedSQL(null,"BH");
		//输出json结果到前台
		serviceHelper.write(result);
			
	}
	
	/**
	 * Checks that the class named in ywsxl can be loaded, is a Freeflow type and can be
	 * instantiated. Each failure gets its own error text, and an empty parameter is rejected
	 * before any loading.
	 */
	public void checkYwsxl(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String jsonMessage = "";
		String workflowClassName =  request.getParameter("ywsxl");
		if(StringUtils.isNotEmpty(workflowClassName)){
			// Loading without initialization means static initializers of the named class do not
			// run during this check.
			Class workflowClass = loadClassWithoutInit(workflowClassName);
			if(workflowClass != null){
				// Interfaces and abstract classes pass isAssignableFrom but cannot be
				// instantiated, so both are rejected as well.
				if (Freeflow.class.isAssignableFrom(workflowClass)
						&& !workflowClass.isInterface()
						&& !Modifier.isAbstract(workflowClass.getModifiers())) {
					jsonMessage = "{\'result\':true}";					
				} else{
					jsonMessage = "{\'result\':false," + "\'error\':\'未继承或者实现Freeflow\'}";
				}
			} else{
				jsonMessage = "{\'result\':false," + "\'error\':\'加载不到类:" +workflowClassName+ "\'}";
			}
		} else{
			jsonMessage = "{\'result\':false," + "\'error\':\'业务实现类参数为空\'}";
		}
		response.getWriter().write(jsonMessage);
	}
	
	/**
	 * Prefers the thread's context class loader and falls back to this class's loader when none is
	 * set. Returns null when the class is missing or fails to link, for example a
	 * NoClassDefFoundError for one of its dependencies.
	 */
	private Class loadClassWithoutInit(String className){
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader == null){
			loader = FreeflowConfigService.class.getClassLoader();
		}
		try {
			return Class.forName(className, false, loader);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}
	
	public void checkYwzb(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String jsonMessage = "";
		String ywzb = request.getParameter("ywzb");
		if(StringUtils.isNotEmpty(ywzb)){
			// Looks up the table's metadata through the DAO's data source. A table counts as
			// existing only when it is found and has at least one column.
			DataTable dataTable = DataTable.findDataTable(new JdbcDAO().getDsJndi(), null, ywzb);
			if(null != dataTable && dataTable.getColumns().size() > 0){
				jsonMessage = "{\'result\':true}";
			} else{
				jsonMessage = "{\'result\':false," + "\'error\':\'业务主表不存在\'}";
			}
		} else{
			jsonMessage = "{\'result\':false," + "\'error\':\'业务主表参数为空\'}";
		}
		response.getWriter().write(jsonMessage);
	}
	
	public void queryLcQdrInfo(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcQdrInfo");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// Request parameter LCBH filters LCDY.LCBH and returns every starter row of one flow,
		// without paging.
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCDY.LCBH",Types.VARCHAR, LogicSymbol.Equals));	

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);
	}
	
	/**
	 * Shares the "queryLcQdrInfo" query with queryLcQdrInfo but pages the result and adds each
	 * starter role's member names as YHMC. Unlike queryUserGroups it does not add YHID.
	 */
	public void queryLcQdrInfoPage(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcQdrInfo");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCDY.LCBH",Types.VARCHAR, LogicSymbol.Equals));	

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		Entity result = (Entity) serviceHelper.getPagedResult(null,"BH");
		//输出json结果到前台
		List<DynaBean> list = (List) result.get("rows");
		for(DynaBean dynaBean : list){
			// Each row's JSBH is the role id passed to the member query, which costs one extra
			// query per row.
			Map<String,String> yhinfo = getYhminfo(queryUsersInRole(BeanUtils.getString(dynaBean, "JSBH"),null, request,response));
			dynaBean.set("YHMC", yhinfo.get("YHMC"));
		}
		
		response.getWriter().write(JSONObject.fromObject(result).toString());	
	}
	
	/**
	 * Request-based overload that lists roles page by page, with the same filters as
	 * queryFreeflowRoles, and adds each role's member names and ids.
	 */
	public void queryUsersInRole(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowRoles");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("JSMC","JSMC",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("QSFYX","SFYX",Types.VARCHAR,LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		Entity result = (Entity) serviceHelper.getPagedResult(null,"BH");

		//输出json结果到前台
		List<DynaBean> list = (List) result.get("rows");
		for(DynaBean dynaBean : list){
			Map<String,String> yhinfo = getYhminfo(queryUsersInRole(BeanUtils.getString(dynaBean, "BH"),null, request,response));
			dynaBean.set("YHMC", yhinfo.get("YHMC"));
			dynaBean.set("YHID", yhinfo.get("YHID"));
		}
		
		response.getWriter().write(JSONObject.fromObject(result).toString());	
	}
	
	/**
	 * Returns def both when the key is absent and when it maps to null. Map.getOrDefault would
	 * return null for a key that is present with a null value.
	 */
	private Object getOrDefault(Map map, Object key, Object def){
		return map.get(key) == null ? def :  map.get(key) ;
	}
	
	public void queryLcQdrUserInfo(HttpServletRequest request,HttpServletResponse response)  throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcQdrUserInfo");		
		StringBuffer sqlBuffer = new StringBuffer();		
		// Same filter as queryLcQdrInfo but against the "queryLcQdrUserInfo" query, returned
		// without paging.
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCDY.LCBH",Types.VARCHAR, LogicSymbol.Equals));	

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);	
	}
	
	/**
	 * 
	 * @Description: 流程启动人保存
	 * @param request
	 * @param response
	 * @return: void
	 */
	public void saveLcdyQdrinfo(HttpServletRequest request,HttpServletResponse response)throws Exception {
		
		// Replaces all starter roles of flow LCBH with the roles listed in the ROLEARRAY JSON.
		// Deleting first means resubmitting the same list does not accumulate rows, and an empty
		// ROLEARRAY simply clears them.
		JdbcDAO dao = new JdbcDAO();
		String lcbh = request.getParameter("LCBH");
		String rolearry=request.getParameter("ROLEARRAY");
		Connection conn = null;
		String jsonMessage = "";
		try{
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			
			// The delete runs in the same transaction as the inserts, so a failed insert also
			// restores the old starter rows.
			QueryHelper query = new QueryHelper(" DELETE T_WORKFLOW_ZYLC_QDRDY WHERE LCBH = ? ");
			query.addParameter(Types.VARCHAR, lcbh);
			dao.executeSQL(conn,query);
			if(StringUtils.isNotEmpty(rolearry)){
				String rolearray=rolearry;
				// HTML-escaped apostrophes are turned back into quotes before parsing.
				// "[{&#39;JSBH&#39;:&#39;r1&#39;}]" becomes "[{'JSBH':'r1'}]", which json-lib
				// parses as one object with JSBH r1.
				JSONArray roleListArray = JSONArray.fromObject(rolearray.replaceAll("&#39;", "'"));
				for(int i=0; i<roleListArray.size(); i++) {	
					// Each element is read as a string and parsed again as an object, then its
					// JSBH is taken.
					JSONObject jsonObj=JSONObject.fromObject(roleListArray.getString(i));
					String roleid= jsonObj.getString("JSBH");
					// Elements with an empty JSBH are skipped and produce no row.
					if(!StringUtils.isEmpty(roleid)){
						Map lcqdr = new HashMap();
						lcqdr.put("LCBH", lcbh);
						lcqdr.put("JSBH", roleid);			    	
				    	FreeflowConfigService configService = new FreeflowConfigService();
						configService.saveWorkflowQdrGroupRelation(lcqdr,conn);
					}
				}	
			}
			// All inserts are committed together after the loop.
			conn.commit();
			jsonMessage = "{\'result\':true}";
		}catch(Exception e){
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			jsonMessage = "{\'result\':false," + "\'error\':"+e.getMessage()+"}";
			// After the rollback the exception is rethrown, so the method ends here on failure and
			// the caller receives a PlatformException instead of a JSON reply.
			throw new PlatformException("保存启动人信息出错！" + e.getMessage() , e);
		}finally{
			CloseUtils.close(conn);
		}
		
		// Reached only when the commit succeeds.
		response.getWriter().write(jsonMessage);	
		
		
	}
	/**
	 * 流程办理人权限配置
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcdyrInfoList(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Lists handler permission rows for one flow, paged by LCBH.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcdyrInfo");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));	

		// The single JSXX value is tested against two columns. The first bind opens a parenthesis
		// joined with AND and the second closes it joined with OR, which yields AND (JSMC LIKE …
		// OR XYBJSMC LIKE …).
		sqlBuffer.append(serviceHelper.bindWhere("JSXX","JSMC",Types.VARCHAR, LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
		sqlBuffer.append(serviceHelper.bindWhere("JSXX","XYBJSMC",Types.VARCHAR, LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));	
	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		String result = serviceHelper.executePagedSQL(null,"LCBH");
		//输出json结果到前台
		serviceHelper.write(result);	
	}
	
	/**
	 * 用于查询权限配置信息时,方便切割角色id查询角色名
	 * @param request
	 * @param response
	 */
	public List<DynaBean> queryRoleJsIds(HttpServletRequest request,HttpServletResponse response,String jsbhids){
		// Looks up roles whose BH is in the comma-separated jsbhids through the shared
		// "queryFreeflowRoles" query. Callers use it to turn stored role ids into names.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowRoles");	
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhereValue("BH",jsbhids,LogicSymbol.In));	
	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		return serviceHelper.getListValue(null);
	}
	
	/**
	 * For each attribute, builds a comma-separated string of the beans' values. It first builds
	 * ",v1,v2" and then drops the leading comma, so beans with JSMC A and B give "A,B", and no
	 * beans give "" for every attribute.
	 */
	private Map<String,String> createOtherAttribute(List<DynaBean> beans, String[] attrs){
    	Map<String,String> yhinfo = new HashMap<String,String>();
    	for(DynaBean dynaBean : beans){
    		for(String attr : attrs){
    			String tmpbuff = getOrDefault(yhinfo, attr, "").toString();	
    			yhinfo.put(attr, (tmpbuff + "," + BeanUtils.getString(dynaBean, attr)));
    		}
    	}
    	for(String attr : attrs){
			String tmpbuff = getOrDefault(yhinfo, attr, "").toString();
			// An empty accumulator means no beans were seen, so an empty string is stored instead
			// of taking a substring.
			if(StringUtils.isNotEmpty(tmpbuff)){
				yhinfo.put(attr, tmpbuff.substring(1));
			}else{
				yhinfo.put(attr, "");
			}
			
    	}
    	return yhinfo;
    }
	
	public void queryLcRoleInfoByIds(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflowRolesByIds");		
		StringBuffer sqlBuffer = new StringBuffer();
		// Request parameter JSBHS holds a comma-separated id list that is matched with IN against
		// BH.
		sqlBuffer.append(serviceHelper.bindWhere("JSBHS","BH",Types.VARCHAR, LogicSymbol.In));	
		
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);
	}
	
	/**
	 * 流程短语列表查询
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcDzInfoList(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Lists flow phrases page by page and replaces each row's JSMC with the names of the roles
		// listed in its JSBH.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcdzInfo");
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("DZXX","DZMC",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		Entity result = (Entity) serviceHelper.getPagedResult(null,"BH");
		List<DynaBean> list = (List) result.get("rows");
		for(DynaBean dynaBean : list){
			// Rows without JSBH keep whatever JSMC the query returned and cost no extra lookup.
			// The other rows cost one role query each.
			if(StringUtils.isNotEmpty(BeanUtils.getString(dynaBean, "JSBH"))){
				Map<String,String> info = createOtherAttribute(queryRoleJsIds(request,response,BeanUtils.getString(dynaBean, "JSBH")),new String[]{"JSMC"});
				dynaBean.set("JSMC", info.get("JSMC"));
			}
		}
		
		response.getWriter().write(JSONObject.fromObject(result).toString());	
	}
	
	/**
	 * 流程附件配置查询
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcfjInfo(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Lists attachment settings page by page, with the same role-name enrichment as the phrase
		// list.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcfjInfo");
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("FJXX","FJMC",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		Entity result = (Entity) serviceHelper.getPagedResult(null,"BH");
		List<DynaBean> list = (List) result.get("rows");
		for(DynaBean dynaBean : list){
			if(StringUtils.isNotEmpty(BeanUtils.getString(dynaBean, "JSBH"))){
				Map<String,String> info = createOtherAttribute(queryRoleJsIds(request,response,BeanUtils.getString(dynaBean, "JSBH")),new String[]{"JSMC"});
				dynaBean.set("JSMC", info.get("JSMC"));
			}
		}
		
		response.getWriter().write(JSONObject.fromObject(result).toString());	
	}
	
	/**
	 * 流程办理列表查询
	 * @param request
	 * @param response
	 */
	public void queryLcBlInfo(HttpServletRequest request, HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcBlInfo");
		StringBuffer sqlBuffer = new StringBuffer();		
		// Request parameter BLXX is matched against column BLM with LIKE, and LCBH is matched
		// exactly.
		sqlBuffer.append(serviceHelper.bindWhere("BLXX","BLM",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		
		String result = serviceHelper.executePagedSQL(null,"BH");
		//输出json结果到前台
		serviceHelper.write(result);
	}
	
	/**
	 * 流程与业务字段信息配置
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcYwzddyInfo(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Lists flow-to-business field mappings page by page. For rows with a business table, it
		// adds the column comments for both mapped fields, looked up in that same table.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcYwzddyInfo");
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","YWZD.LCBH",Types.VARCHAR, LogicSymbol.Equals));	
		
		// ZDXX is tested against LCZD or YWZD in one parenthesized OR group, in the same pattern
		// as queryLcdyrInfoList.
		sqlBuffer.append(serviceHelper.bindWhere("ZDXX","LCZD",Types.VARCHAR, LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
		sqlBuffer.append(serviceHelper.bindWhere("ZDXX","YWZD",Types.VARCHAR, LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));	
	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		Entity result = (Entity) serviceHelper.getPagedResult(null,"BH");
		List<DynaBean> list = (List) result.get("rows");
		for(DynaBean dynaBean : list){
			if(StringUtils.isNotEmpty(BeanUtils.getString(dynaBean, "YWZB"))){
				// Comments are fetched once per row, so rows sharing a table repeat the lookup.
				Map<String,String> info = DBUtils.findTableComments(BeanUtils.getString(dynaBean, "YWZB"));
				// The comment map is read by the upper-cased column name. A name that is not in
				// the map leaves LCZDMC or YWZDMC null.
				dynaBean.set("LCZDMC", info.get(BeanUtils.getString(dynaBean, "LCZD").toUpperCase()));
				dynaBean.set("YWZDMC", info.get(BeanUtils.getString(dynaBean, "YWZD").toUpperCase()));
			}
		}
		
		response.getWriter().write(JSONObject.fromObject(result).toString());	
	}
	
	/**
	 * 业务主表字段注解信息查询
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcYwzddyYwzbComments(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Builds a select list of the business table's columns for one flow. It uses the
		// "queryFreeflows" query to read the flow's YWZB, then lists that table's column comments,
		// optionally filtered by the search text q.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryFreeflows");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));	

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取对象
		DynaBean beans = serviceHelper.getSingleRow(null);
		JSONArray result = new JSONArray();
		// A blank entry with id "" and text "---" always comes first, even when the flow or its
		// table is not found.
		JSONObject blankOption = new JSONObject();
		blankOption.put("id", "");
		blankOption.put("text", "---");
		result.add(blankOption);
		if (null != beans){
		    String q = request.getParameter("q");
		    //获取流程主表字段注解
			Map<String,String> info = DBUtils.findTableComments(BeanUtils.getString(beans, "YWZB"));
			if(null != info && info.size() > 0){
				for(String key: info.keySet()){
					JSONObject temp = new JSONObject();
					// A null or empty q lists every column. Otherwise a column is kept when its
					// name contains q regardless of case, or when its comment contains the
					// lower-cased q.
					if(null != q&&StringUtils.isNotEmpty(q)){
						// For example, key XMMC with comment "项目名称" and q "xm" matches on the key
						// and yields id "xmmc", text "项目名称(xmmc)". The comment side is searched as
						// stored, without lowering it.
						if(key.toLowerCase().indexOf(q.toLowerCase()) >=0|| (null != info.get(key) && info.get(key).indexOf(q.toLowerCase()) >=0) ){
							temp.put("id", key.toLowerCase());
							if( null == info.get(key)){
								temp.put("text", key.toLowerCase());
							}else{
								temp.put("text", info.get(key)+"("+key.toLowerCase()+")");
							}
							
							result.add(temp);
						}	
					}else{
						temp.put("id", key.toLowerCase());
						if( null == info.get(key)){
							temp.put("text", key.toLowerCase());
						}else{
							temp.put("text", info.get(key)+"("+key.toLowerCase()+")");
						}
						
						result.add(temp); 
					}
				  	
				
				}
			}
		}

		response.getWriter().write(result.toString());	
	}
	
	/**
	 * 流程与业务字段信息查询
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcYwzddyInfos(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Same mapping query and LCBH filter as queryLcYwzddyInfo, but without paging, enrichment
		// or the ZDXX search.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryLcYwzddyInfo");		
		StringBuffer sqlBuffer = new StringBuffer();		
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","YWZD.LCBH",Types.VARCHAR, LogicSymbol.Equals));	
	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取查询结果
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);	
	}
	/**
	 * 保存流程与业务字段信息对应关系
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void saveLcYwzddyInfo(HttpServletRequest request,HttpServletResponse response)throws Exception {
		
		// Replaces all field mappings of flow LCBH with the pairs posted as parallel LCZD and YWZD
		// arrays, matched by index.
		String lcbh = request.getParameter("LCBH");
		
		 String[] lczds = request.getParameterValues("LCZD");
		    String[] ywzds = request.getParameterValues("YWZD");
		    
		    JdbcDAO dao= new JdbcDAO();
		    
		    String jsonMessage = "";
		    
		    // At least one non-empty YWZD is required. Otherwise the reply is the "no field
		    // selected" error and nothing is deleted.
		    boolean ywflag = false;
		    if(null != ywzds){
			    for(String yw : ywzds){
			    	if(StringUtils.isNotEmpty(yw)){
			    		ywflag = true;
			    		break;
			    	}
			    }
		    }
		    if(null != lczds && lczds.length >0 && StringUtils.isNotEmpty(lcbh) && ywflag ){
		    	Connection conn = null;
			    
				try{
					conn = dao.getConnection();
					conn.setAutoCommit(false);
					
					// Old mappings are deleted in the same transaction as the new inserts, so a
					// failure keeps the previous set.
					String delsql = "DELETE FROM T_WORKFLOW_ZYLC_YWZDGX WHERE LCBH=#LCBH#";
					NamedQueryHelper helper = new NamedQueryHelper(delsql);
					helper.bindParameter("LCBH", Types.VARCHAR,lcbh);
					dao.executeSQL(conn,helper);
					
					for(int i =0; i< lczds.length;i++){
						 // A pair is written only when both sides are non-empty. LCZD [a,b] with
						 // YWZD ["",x] inserts just (b,x).
						 if(StringUtils.isNotEmpty(lczds[i]) && StringUtils.isNotEmpty(ywzds[i])){
							String insertSql =" INSERT INTO T_WORKFLOW_ZYLC_YWZDGX(BH,LCBH,LCZD,YWZD,CJR,CJSJ,XGR,XGSJ,ORGID) "
							        +" VALUES(?,?,?,?,?,?,?,?,?)";
							
							QueryHelper queryHelper = new QueryHelper(insertSql);
							queryHelper.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
							queryHelper.addParameter(Types.VARCHAR, lcbh);
							queryHelper.addParameter(Types.VARCHAR, lczds[i]);
							queryHelper.addParameter(Types.VARCHAR, ywzds[i]);
							String userName = ActionHelper.getShareName();
							Date d=new Date();
							queryHelper.addParameter(Types.VARCHAR, userName);
							queryHelper.addParameter(Types.DATE, d);
							queryHelper.addParameter(Types.VARCHAR, userName);
							queryHelper.addParameter(Types.DATE, d);
							// Unlike the role inserts, this table also records the current share
							// org id.
							queryHelper.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
							dao.executeSQL(conn,queryHelper);
							jsonMessage = "{\'result\':true}";
						 } 
					}			
					// Set before the commit. If the commit throws, the catch block replaces it
					// with the error reply.
					jsonMessage = "{\'result\':true}";
					conn.commit();
				}catch(Exception e){
					if(conn != null) conn.rollback();
					// JSONUtils.quote turns the message into an escaped, double-quoted JSON
					// string, so quotes inside the message cannot break the reply.
					jsonMessage = "{\'result\':false,"+ "\'error\':"+JSONUtils.quote(e.getMessage())+"}";
				}finally{
					if(conn != null) conn.close();
				}
		    }  
		    else{
		    	jsonMessage = "{\'result\':false,"+ "\'error\':\'没有选择任何业务字段\'}";
		    }
		
		response.getWriter().write(jsonMessage);	
		
		
		
	}
	
	/**
	 * 删除工作流基本信息
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void deleteFreeflowLcdy(HttpServletRequest request,HttpServletResponse response)throws Exception {
		
		// Deletes a flow definition and every table keyed by its LCBH in one transaction. The base
		// table T_WORKFLOW_ZYLC_LCDY is deleted last, and a failure at any step rolls back every
		// earlier delete.
		String lcbh = request.getParameter("LCBH");
		
		    JdbcDAO dao= new JdbcDAO();
		    
		    String jsonMessage = "";
		    
		    if(StringUtils.isNotEmpty(lcbh)){
		    	Connection conn = null;
			    
				try{
					conn = dao.getConnection();
					conn.setAutoCommit(false);
					
					//删除流程权限对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_QDRDY");
					//删除经办人权限对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_CLRDY");
					//删除流程短语对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_DZDY");
					//删除流程附件对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_FJDY");
					//删除流程办理对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_LCBLDY");
					//删除流程字段对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_YWZDGX");
					//删除流程基本表对应表
					delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_LCDY");
					
					conn.commit();
					jsonMessage = "{\'result\':true}";
				}catch(Exception e){
					if(conn != null) conn.rollback();
					jsonMessage = "{\'result\':false,"+ "\'error\':"+JSONUtils.quote(e.getMessage())+"}";
				}finally{
					if(conn != null) conn.close();
				}
		    }  
		    else{
		    	// An empty LCBH is rejected before any connection is opened.
		    	jsonMessage = "{\'result\':false,"+ "\'error\':\'流程编号为空\'}";
		    }
		
		response.getWriter().write(jsonMessage);	
		
		
		
	}
	
	/**
	 * The table name is concatenated into the SQL and only LCBH is bound as a parameter.
	 * deleteFreeflowLcdy passes only fixed table names.
	 */
	private void delFreeflowXgTables(String lcbh,JdbcDAO dao,Connection conn,String tablename){
		String delsql = "DELETE FROM "+tablename+" WHERE LCBH=#LCBH#";
		NamedQueryHelper helper = new NamedQueryHelper(delsql);
		helper.bindParameter("LCBH", Types.VARCHAR,lcbh);
		dao.executeSQL(conn,helper);
	}
	
	public void queryAllSsxt(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Runs the "queryAllSsxt" query without any WHERE fragment and writes all rows.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryAllSsxt");
		//获取查询结果
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);	
	}
	
	/**
	 * Reloads one flow into FreeflowCache when LCBH is given, and otherwise reloads every flow.
	 * Errors become a result-false reply with the exception message.
	 */
	public void reloadFreeflow(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String jsonMessage = "";
		try {
			String lcbh = request.getParameter("LCBH");
			if(StringUtils.isNotEmpty(lcbh)){
				FreeflowCache.getInstance().load(null,lcbh);
			}else{
				FreeflowCache.getInstance().loadAll(null);
			}
			
			jsonMessage = "{\'result\':true}";
			
		} catch (Exception e) {
			jsonMessage = "{\'result\':false," + "\'error\':\'"+e.getMessage()+"\'}";
		}
		response.getWriter().write(jsonMessage);
	}
	
	/**
	 * 查询流程最大排序号
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryMaxpxh(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Runs the "queryMaxpxh" query as is, with no request filters.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryMaxpxh");
		//获取查询结果
		String result = serviceHelper.executeQuerySQL(null);
		//输出json结果到前台
		serviceHelper.write(result);	
	}
	
	/**
	 * 查询业务流程简要信息
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryWorkflowinfo(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryWorkflowinfo");
		StringBuffer sqlBuffer = new StringBuffer();		
		// LCMC is matched against column B_DWMC and GLLCMC against column LCMC, and the result is
		// paged by LCSLBH.
		sqlBuffer.append(serviceHelper.bindWhere("LCMC","B_DWMC",Types.VARCHAR, LogicSymbol.Like));	
		sqlBuffer.append(serviceHelper.bindWhere("GLLCMC","LCMC",Types.VARCHAR, LogicSymbol.Like));	
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		//获取紧凑型分页结果
		String result = serviceHelper.executePagedSQL(null,"LCSLBH");
		//输出json结果到前台
		serviceHelper.write(result);	
	}
	
	/**
	 * 保存业务流程关联
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws SQLException 
	 */
	public void saveWorkflowGl(HttpServletRequest request,HttpServletResponse response) throws IOException, SQLException{
		// Links main flow instance LCSLBH to each id in the comma-separated GLLCSLBH list. With
		// "s2,s3" it writes the pairs (main,s2) and (main,s3) in one transaction.
		String lcslbh = request.getParameter("LCSLBH");					//主流程实例编号
	    String gllcslbhs = request.getParameter("GLLCSLBH");			//关联流程实例编号列表
	    String jsonMessage = "";
	    JdbcDAO dao= new JdbcDAO();
	    // When GLLCSLBH is empty, no database work is done and the still-empty jsonMessage is
	    // written as the reply.
	    if(StringUtils.isNotEmpty(gllcslbhs)){
	    	Connection conn = null;
	    	try{
	    		conn = dao.getConnection();
				conn.setAutoCommit(false);
	    		for(String gllcslbh : gllcslbhs.split(",")){
		    		// Each pair is deleted before it is inserted, so submitting the same link
		    		// again leaves one row instead of two.
		    		String delsql = "DELETE FROM T_WORKFLOW_ZYLC_LCGL WHERE LCSLBH=#LCSLBH# AND GLLCSLBH=#GLLCSLBH#";
					NamedQueryHelper helper = new NamedQueryHelper(delsql);
					helper.bindParameter("LCSLBH", Types.VARCHAR,lcslbh);
					helper.bindParameter("GLLCSLBH", Types.VARCHAR, gllcslbh);
					dao.executeSQL(conn,helper);
					String insertSql = "INSERT INTO T_WORKFLOW_ZYLC_LCGL (BH,LCSLBH,GLLCSLBH,CJR,CJSJ,XGR,XGSJ,ORGID) VALUES(?,?,?,?,?,?,?,?)";
					QueryHelper queryHelper = new QueryHelper(insertSql);
					queryHelper.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
					queryHelper.addParameter(Types.VARCHAR, lcslbh);
					queryHelper.addParameter(Types.VARCHAR, gllcslbh);
					String userName = ActionHelper.getShareName();
					Date d=new Date();
					queryHelper.addParameter(Types.VARCHAR, userName);
					queryHelper.addParameter(Types.DATE, d);
					queryHelper.addParameter(Types.VARCHAR, userName);
					queryHelper.addParameter(Types.DATE, d);
					queryHelper.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
					dao.executeSQL(conn,queryHelper);
	    		}
					// Set before the commit. A commit failure falls into the catch block, which
					// overwrites it.
					jsonMessage = "{\'result\':true}";
					conn.commit();
				}catch(Exception e){
					if(conn != null) conn.rollback();
					jsonMessage = "{\'result\':false,"+ "\'error\':"+JSONUtils.quote(e.getMessage())+"}";
				}finally{
					if(conn != null) conn.close();
				}
	    }
		response.getWriter().write(jsonMessage);
	}
	
	/**
	 * 签批意见列表查询
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void querySignatureList(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "querySignatureList");
		StringBuffer sqlBuffer = new StringBuffer();		
		// Filters signature settings by exact LCBH and role name with LIKE, paged by LCBH.
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));
		sqlBuffer.append(serviceHelper.bindWhere("JSMC","JSMC",Types.VARCHAR, LogicSymbol.Like));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		String result = serviceHelper.executePagedSQL(null,"LCBH");
		serviceHelper.write(result);
	}
	
	/**
	 * 意见类型列表查询
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryOpinionTypeList(HttpServletRequest request,HttpServletResponse response) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(), "queryOpinionTypeList");
		StringBuffer sqlBuffer = new StringBuffer();		
		// The three-argument bind reads request parameter LCBH and filters the column of the same
		// name.
		sqlBuffer.append(serviceHelper.bindWhere("LCBH",Types.VARCHAR, LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		String result = serviceHelper.executePagedSQL(null,"LCBH");
		serviceHelper.write(result);
	}
}
