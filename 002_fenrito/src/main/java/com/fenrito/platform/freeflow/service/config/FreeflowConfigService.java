/*
 * Serves HTTP requests that configure free-flow workflows: roles and their users, user groups,
 * flow definitions, flow starters, documents, attachments, variables, business-field mappings and
 * links between flow instances. Each read handler builds a ServiceHelper for a named query,
 * appends WHERE fragments built from request fields, puts them into the query's #WHERESTRING#
 * placeholder, runs the query paged or unpaged and writes the result. Several list handlers then
 * run one extra query per returned row and join the user or role names found into comma-separated
 * strings on that row. Write handlers open one JdbcDAO connection with auto-commit off and run
 * every delete and insert on it. They then commit, or roll back on any exception, and close the
 * connection at the end.
 */
package com.fenrito.platform.freeflow.service.config;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.dts.Entity;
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
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.DynaBean;

/**
 * Has no fields, so every handler creates its own helpers, DAO and connection, and calls can run
 * side by side without sharing state.
 */
public class FreeflowConfigService {

	/**
	 * 查询业务角色列表
	 * @param request
	 * @param response
	 */
	public void queryFreeflowRoles(HttpServletRequest request, HttpServletResponse response){
      // The last constructor argument picks the named SQL; queryUsersInRole and queryRoleJsIds
      // reuse this same "queryFreeflowRoles" query.
      ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflowRoles"); 
      StringBuffer sqlBuffer = new StringBuffer();
      sqlBuffer.append(serviceHelper.bindWhere("JSMC",Types.VARCHAR,LogicSymbol.Like));
      // The four-argument form names a request field and a column separately: the QSFYX field is
      // compared for equality with the SFYX column, while JSMC above uses one name for both and is
      // matched with Like.
      sqlBuffer.append(serviceHelper.bindWhere("QSFYX","SFYX",Types.VARCHAR,LogicSymbol.Equals));
      // The joined fragments must replace #WHERESTRING# before the query runs; with no fragments
      // the placeholder is replaced by an empty string.
      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
	  // Runs the paged form with no caller connection and BH as the column argument, and writes
	  // the helper's result string back unchanged.
	  String result = serviceHelper.executePagedSQL(null, "BH"); 
	  serviceHelper.write(result);
	}
	
	
	 /**
	  * 查询角色相关人员
	  * @param request
	  * @param response
	  */
	 public void queryFreeflowRoleYh(HttpServletRequest request, HttpServletResponse response){
	      ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflowRoleYh"); 
	      StringBuffer sqlBuffer = new StringBuffer();
	      // The BH request field is compared with the G.BH column; the same query key is filled
	      // with a literal value by the queryUsersInRole(String, ...) overload.
	      sqlBuffer.append(serviceHelper.bindWhere("BH","G.BH",Types.VARCHAR,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  // Unpaged, so every matching user row is returned.
		  String result = serviceHelper.executeQuerySQL(null); 
		  serviceHelper.write(result);
		}
	 
	/**
	 * 重新加载用户配置
	 * @param request
	 * @param response
	 */
	public void reloadUsers(HttpServletRequest request, HttpServletResponse response) throws IOException{
		 String jsonMessage = "";
		 try{
			 // Reloads the shared user cache; any exception it raises is turned into a false
			 // result rather than propagating to the caller.
			 JDBCUsersCache.getInstance().loadUsers(); 
			 jsonMessage = "{'result':true}";
		 }catch(Exception e){
			 // The exception message is placed inside single quotes in the reply.
			 jsonMessage = "{'result':false,'error':'"+e.getMessage()+"'}";
		 }
		 response.getWriter().write(jsonMessage);
	 }

	 /**
	  * 同步用户组至角色
	  * @param request
	  * @param response
	  */
	 public void syncWorkflowYhzToRoles(HttpServletRequest request, HttpServletResponse response) throws IOException{
		 String jsonMessage = "";
		 // yhzIds is a comma-separated list of user-group numbers, passed on to syncRoles as is.
		 String yhzIds = request.getParameter("yhzIds");
		 try{
			 // An empty list is answered with an error and no database work is done.
			 if (StringUtils.isNotEmpty(yhzIds)) {
				 syncRoles(yhzIds,request,response);
				 jsonMessage = "{'result':true}";
			 } else {
				 jsonMessage = "{'result':false,'error':'用户组编号为空'}";
			 }
		 } catch(Exception e) {
			 jsonMessage = "{'result':false,'error':'"+e.getMessage()+"'}";
		 }
		 response.getWriter().write(jsonMessage);
	}
	 

	
	 /**
	  * 按用户组创建角色，并把组内用户写入角色，整体在一个事务中完成
	  */
	 public void syncRoles(String yhzIds ,HttpServletRequest request, HttpServletResponse response){
		JdbcDAO dao = new JdbcDAO();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// Turning auto-commit off is what lets the rollback below undo roles already inserted
			// for earlier groups in the list.
			conn.setAutoCommit(false);
			for (String yhzid: StringUtils.split(yhzIds, ",")) {
				// The reads take the open connection, so they run inside the same transaction as
				// the inserts.
				DynaBean userGroup = queryUserGroup(yhzid,conn,request, response);
				String jsbh = saveRoleInfo(userGroup, conn);
				// saveRoleInfo returns null when no row was inserted; membership rows are written
				// only for a role that exists.
				if (StringUtils.isNotEmpty(jsbh)) {
					List<DynaBean> uses = queryUsersInGroup(yhzid,conn,request, response);
					if (CollectionUtils.isNotEmpty(uses)) {
						for (DynaBean user : uses) {
							// ZBH and YHBH are the keys saveWorkflowUserGroupRelation reads; BH is
							// left out so that method generates one.
							Map tWorkflowYhhyhz = new HashMap();
							tWorkflowYhhyhz.put("ZBH",jsbh);
							tWorkflowYhhyhz.put("YHBH", BeanUtils.getString(user, "YHID"));
							saveWorkflowUserGroupRelation(tWorkflowYhhyhz, conn);
						}
					}
				}
			}
			conn.commit();
		}catch (Exception e) {
			// Logs the error, undoes every insert of this call, and rethrows with the cause
			// attached so callers see a single failure.
			LoggerUtil.error(getClass(), e.getMessage());
			JdbcDAO.rollback(conn);
			throw new PlatformException("保存角色信息出错！"+ e.getMessage(), e);
		}finally {
			// Runs on success and on failure, so the connection is closed exactly once either way.
			CloseUtils.close(new Connection[]{conn});
		} 
	 }
	 
	 
	 /**
	  * Reads the single group row whose BH equals yhzid; saveRoleInfo later reads its YHZMC and
	  * SFYX columns. bindWhereValue takes the value itself rather than a request field name.
	  */
	 public DynaBean queryUserGroup(String yhzid,Connection conn, HttpServletRequest request, HttpServletResponse response){
		 ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryUserGroup"); 
	     StringBuffer sqlBuffer = new StringBuffer();
	      sqlBuffer.append(serviceHelper.bindWhereValue("BH",yhzid,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  return   serviceHelper.getSingleRow(conn);
	 }

	 
	 /**
	  * Lists the members of group yhzid, matched on Z.BH; callers read YHID and YHMC from each
	  * row. syncRoles passes its open connection, queryUserGroups passes null.
	  */
	 public List<DynaBean> queryUsersInGroup(String yhzid,Connection conn, HttpServletRequest request, HttpServletResponse response){
		 ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryUsersInGroup"); 
	     StringBuffer sqlBuffer = new StringBuffer();
	      sqlBuffer.append(serviceHelper.bindWhereValue("Z.BH",yhzid,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  return serviceHelper.getListValue(conn);
	 }
	 
	
	 /**
	  * 查询角色列表及各角色下的用户
	  * @param request
	  * @param response
	  */
	 public void queryUsersInRole(HttpServletRequest request, HttpServletResponse response) throws IOException{
	      // Uses the same paged role query as queryFreeflowRoles, then attaches each role's users
	      // to its row before serializing.
	      ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflowRoles"); 

	      StringBuffer sqlBuffer = new StringBuffer();
	      sqlBuffer.append(serviceHelper.bindWhere("JSMC","JSMC",Types.VARCHAR,LogicSymbol.Like));
	      sqlBuffer.append(serviceHelper.bindWhere("QSFYX","SFYX",Types.VARCHAR,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  // getPagedResult returns an Entity instead of a string, so the "rows" list can be
		  // changed before it is written.
		  Entity result = serviceHelper.getPagedResult(null, "BH");
		  List<DynaBean> list = (List<DynaBean>) result.get("rows");
		  // Runs one extra user query per role on the page; each row gains YHMC and YHID as
		  // comma-joined strings built by getYhminfo.
		  for(DynaBean dynaBean : list){
			  Map<String,String> yhinfo = getYhminfo(queryUsersInRole(BeanUtils.getString(dynaBean, "BH"),null,request,response));
			  dynaBean.set("YHMC", yhinfo.get("YHMC")); 
			  dynaBean.set("YHID", yhinfo.get("YHID"));
		  }
		  response.getWriter().write(JSONObject.fromObject(result).toString());
		}
	     
	 /**
	  * Lists a role's users via the queryFreeflowRoleYh SQL, matching the yhzid argument against
	  * G.BH; conn may be null, as the list handlers pass.
	  */
	 public List<DynaBean> queryUsersInRole(String yhzid,Connection conn, HttpServletRequest request, HttpServletResponse response){
		 ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflowRoleYh"); 
	     StringBuffer sqlBuffer = new StringBuffer();
	      sqlBuffer.append(serviceHelper.bindWhereValue("G.BH",yhzid,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  return serviceHelper.getListValue(conn);
	 }
	 
	 
	 /**
	  * 查询角色下的所有用户
	  * @param jsbh
	  * @param conn
	  * @param request
	  * @param response
	  * @return
	  */
	 public List<DynaBean> queryUsersInRoleById(String jsbh,Connection conn, HttpServletRequest request, HttpServletResponse response){
		 // Uses the "queryUsersInRole" SQL key and filters on JS.BH, unlike the overload above,
		 // which uses queryFreeflowRoleYh and G.BH.
		 ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryUsersInRole"); 
	     StringBuffer sqlBuffer = new StringBuffer();
	      sqlBuffer.append(serviceHelper.bindWhereValue("JS.BH",jsbh,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  return serviceHelper.getListValue(conn);
	 }

	 /**
	  * Inserts a role named after the group's YHZMC and keeping its SFYX, using the caller's
	  * connection so the insert joins that transaction. Returns the new number, or null when the
	  * statement reports zero or fewer affected rows.
	  */
	 public String saveRoleInfo(DynaBean roleBean, Connection conn){
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO T_WORKFLOW_ZYLC_JS(BH,JSMC,SFYX,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?) ");
			QueryHelper query = new QueryHelper(sql.toString());
			// A fresh number on every call, so inserting the same group twice creates two distinct
			// roles.
			String bh = Toolkit.getID();
			query.addParameter(Types.VARCHAR, bh);
			query.addParameter(Types.VARCHAR, BeanUtils.getString(roleBean, "YHZMC"));
			query.addParameter(Types.VARCHAR, BeanUtils.getString(roleBean, "SFYX"));
			// Creator and modifier are both the current shared user name, and both timestamps are
			// one Date taken once, so they match exactly.
			String userName = ActionHelper.getShareName();
			Date d = new Date();
			query.addParameter(Types.VARCHAR, userName);
			query.addParameter(Types.DATE, d);
			query.addParameter(Types.VARCHAR, userName);
			query.addParameter(Types.DATE, d);
			JdbcDAO dao = new JdbcDAO();
			if(dao.executeSQL(conn, query)<=0){
				bh = null;
			}
			return bh;
		}
	 
	 
	 /**
	  * Inserts one role-user row. The map's ZBH becomes JSBH and its YHBH becomes YHID; missing
	  * keys become empty strings through getOrDefault.
	  */
	 public int saveWorkflowUserGroupRelation(Map userGroupRelation, Connection conn){
			StringBuffer sql = new StringBuffer();
			// Writes a generated BH back into the caller's map when it has none, so the caller can
			// read the new row number from the map afterwards.
			if(StringUtils.isEmpty(getOrDefault(userGroupRelation, "BH", "").toString())){
				userGroupRelation.put("BH", Toolkit.getID());
			}
			sql.append("INSERT INTO T_WORKFLOW_ZYLC_JSYYH(BH,JSBH,YHID,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?) ");
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, getOrDefault(userGroupRelation, "BH", "").toString());
			query.addParameter(Types.VARCHAR, getOrDefault(userGroupRelation, "ZBH", "").toString());
			query.addParameter(Types.VARCHAR, getOrDefault(userGroupRelation, "YHBH", "").toString());
			String userName = ActionHelper.getShareName();
			Date d = new Date();
			query.addParameter(Types.VARCHAR, userName);
			query.addParameter(Types.DATE, d);
			query.addParameter(Types.VARCHAR, userName);
			query.addParameter(Types.DATE, d);
			JdbcDAO dao = new JdbcDAO();
			// Returns the affected-row count unchecked; syncRoles ignores it and relies on
			// exceptions to stop the transaction.
			return dao.executeSQL(conn, query);
		}
	 
		/**
		 * Same pattern as saveWorkflowUserGroupRelation for the starter table: LCBH and JSBH come
		 * from the map, and BH is generated and stored back into the map when it is empty.
		 */
		public int saveWorkflowQdrGroupRelation(Map  qdrGroupRelation, Connection conn) {
			StringBuffer sql = new StringBuffer();
			if (StringUtils.isEmpty(getOrDefault(qdrGroupRelation, "BH", "").toString())) {
				qdrGroupRelation.put("BH", Toolkit.getID());
			}
			sql.append("INSERT INTO T_WORKFLOW_ZYLC_QDRDY(BH,LCBH,JSBH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?) ");
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, getOrDefault(qdrGroupRelation, "BH", "").toString());
			query.addParameter(Types.VARCHAR, getOrDefault(qdrGroupRelation, "LCBH", "").toString());
			query.addParameter(Types.VARCHAR, getOrDefault(qdrGroupRelation, "JSBH", "").toString());
			String userName = ActionHelper.getShareName();
			Date d = new Date();
			query.addParameter(Types.VARCHAR, userName);
			query.addParameter(Types.DATE, d);
			query.addParameter(Types.VARCHAR, userName);
			query.addParameter(Types.DATE, d);
			JdbcDAO dao = new JdbcDAO();
			return dao.executeSQL(conn, query);
		}
	 

	 
	 /**
	  * 查询用户组
	  * @param request
	  * @param response
	  */
	 public void queryUserGroups(HttpServletRequest request, HttpServletResponse response) throws IOException{
	      // Pages user groups and attaches each group's member names and ids.
	      ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryUserGroups"); 
	      StringBuffer sqlBuffer = new StringBuffer();
	      sqlBuffer.append(serviceHelper.bindWhere("YHZMC",Types.VARCHAR,LogicSymbol.Like));
		  // QSFYX "1" keeps rows where JS.BH is not null and "0" keeps rows where it is null; any
		  // other value, including a missing one, adds no condition.
		  if("1".equals(request.getParameter("QSFYX"))){
		      sqlBuffer.append(serviceHelper.bindWhereValue("JS.BH",Types.VARCHAR,LogicSymbol.IsNotNull));
		  } 
		  if("0".equals(request.getParameter("QSFYX"))){
		      sqlBuffer.append(serviceHelper.bindWhereValue("JS.BH",Types.VARCHAR,LogicSymbol.IsNull));
		  } 
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  Entity result = serviceHelper.getPagedResult(null, "BH");
		  List<DynaBean> list = (List<DynaBean>) result.get("rows");
		  for(DynaBean dynaBean : list){
			  // One member query per group row; an empty group gets "" for both YHMC and YHID.
			  Map<String,String> yhinfo = getYhminfo(queryUsersInGroup(BeanUtils.getString(dynaBean, "BH"),null,request,response));
			  dynaBean.set("YHMC", yhinfo.get("YHMC")); 
			  dynaBean.set("YHID", yhinfo.get("YHID"));
		  }
		  response.getWriter().write(JSONObject.fromObject(result).toString());
		}
	 
	/**
	 * 获得用户名称和用户编号
	 * @return
	 */
	private Map<String,String>  getYhminfo(List<DynaBean> yhbeans){
		StringBuffer yhmcBuffer = new StringBuffer();
		StringBuffer yhidBuffer = new StringBuffer();
		Map<String,String> yhinfo = new HashMap<String, String>();
		for(DynaBean dynaBean :  yhbeans){
			yhmcBuffer.append(BeanUtils.getString(dynaBean, "YHMC")).append(',');
			yhidBuffer.append(BeanUtils.getString(dynaBean, "YHID")).append(',');
		}  
		 yhinfo.put("YHMC", yhmcBuffer.length()>0?yhmcBuffer.deleteCharAt(yhmcBuffer.length()-1).toString():"");
		 yhinfo.put("YHID", yhidBuffer.length()>0?yhidBuffer.deleteCharAt(yhidBuffer.length()-1).toString():"");
		return yhinfo;
	}
	
	 
	 /**
	  * 查询流程定义
	  * @param request
	  * @param response
	  */
	 public void queryFreeflows(HttpServletRequest request, HttpServletResponse response){
	      ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflows"); 
	      StringBuffer sqlBuffer = new StringBuffer();
	      // LCMC is matched with Like and QSFYX against SFYX; the page is keyed on LCBH rather
	      // than BH.
	      sqlBuffer.append(serviceHelper.bindWhere("LCMC","LCMC",Types.VARCHAR,LogicSymbol.Like));
	      sqlBuffer.append(serviceHelper.bindWhere("QSFYX","SFYX",Types.VARCHAR,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  String result = serviceHelper.executePagedSQL(null, "LCBH"); 
		  serviceHelper.write(result);
		}
	 
	 
	 /**
	  * 查询被管控的流程实例
	  * @param request
	  * @param response
	  */
	 public void queryFreeflowLcsl(HttpServletRequest request, HttpServletResponse response){
		 // The SSXT condition is bound from the system.id configuration value, not from the
		 // request, so every listing is limited to this system's instances.
		 String  systemID = Configuration.getProperty("system.id", "");
	      ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflowLcsl"); 
	      StringBuffer sqlBuffer = new StringBuffer();
	      // The RWMC request field is matched with Like against the B_DWMC column.
	      sqlBuffer.append(serviceHelper.bindWhere("RWMC","B_DWMC",Types.VARCHAR,LogicSymbol.Like));
	      sqlBuffer.append(serviceHelper.bindWhere("LCLXBH","LCLXBH",Types.VARCHAR,LogicSymbol.Equals));
	      sqlBuffer.append(serviceHelper.bindWhereValue("SSXT",systemID,LogicSymbol.Equals));
	      serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		  String result = serviceHelper.executePagedSQL(null, "BH"); 
		  serviceHelper.write(result);
		}
	 
	 /**
	  * 校验业务实现类
	  * @param request
	  * @param response
	  * @throws IOException
	  */
	 public void checkYwsxl(HttpServletRequest request, HttpServletResponse response) throws IOException{
		 String jsonMessage = "";
		 String workflowClassName = request.getParameter("ywsxl");
		 if (StringUtils.isNotEmpty(workflowClassName)) {
			 @SuppressWarnings("rawtypes")
			 Class workflowClass = findClassWithoutInit(workflowClassName);
			 if (workflowClass != null) {
				 // The instance is created only after isAssignableFrom succeeds; if loadInstance
				 // returns null, the instanceof test fails and the reply is the "not a Freeflow"
				 // error.
				 Object workflowObj = Freeflow.class.isAssignableFrom(workflowClass) ? BeanUtils.loadInstance(workflowClass) : null;
				 if(workflowObj instanceof Freeflow){
					 jsonMessage = "{'result':true}";
				 }else{
					 jsonMessage = "{'result':false,'error':'未继承或者实现Freeflow'}";
				 }
			 } else {
				 jsonMessage = "{'result':false,'error':'加载不到类:"+workflowClassName+"'}";
			 }
		 } else {
			 jsonMessage = "{'result':false,'error':'业务实现类参数为空'}";
		 }
		 response.getWriter().write(jsonMessage);
	 }
	 
	 /**
	  * 业务主表检查
	  * @param request
	  * @param response
	  */
	 public void checkYwzb(HttpServletRequest request, HttpServletResponse response) throws IOException{
		 String jsonMessage = "";
		 String ywzb = request.getParameter("ywzb");
		 if (StringUtils.isNotEmpty(ywzb)) {
			 // Looks the table up through the DAO's JNDI data source with null as the second
			 // argument; a table counts as existing only if at least one column is found.
			 DataTable dataTable = DataTable.findDataTable((new JdbcDAO()).getDsJndi(), null, ywzb);
			 if (null != dataTable && dataTable.getColumns().size()>0) {
				 jsonMessage = "{'result':true}";
			 } else {
				 jsonMessage = "{'result':false,'error':'业务主表不存在'}";
			 }
		 } else {
			 jsonMessage = "{'result':false,'error':'业务主表参数为空'}";
		 }
		 response.getWriter().write(jsonMessage);
	 }
	 /**
	  * 查询流程启动人列表
	  * @param request
	  * @param response
	  * @throws IOException
	  */
	public void queryLcQdrInfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // Unpaged list of starter rows for the flow, with the LCBH request field compared to
        // LCDY.LCBH.
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcQdrInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCDY.LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
        String result = serviceHelper.executeQuerySQL(null);
  	    serviceHelper.write(result); 
	}
	
	/**
	 * 查询启动人信息列表
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcQdrInfoPage(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // Paged form of the same "queryLcQdrInfo" SQL; each row's JSBH role is resolved to a
        // comma-joined YHMC of its users, and no YHID is set here.
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(),"queryLcQdrInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCDY.LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
        Entity result = serviceHelper.getPagedResult(null, "BH");
        List<DynaBean> list = (List<DynaBean>) result.get("rows");
        for(DynaBean dynaBean : list){
            Map<String,String> yhinfo = getYhminfo(queryUsersInRole(BeanUtils.getString(dynaBean, "JSBH"),null,request,response));
            dynaBean.set("YHMC", yhinfo.get("YHMC")); 
        }
        response.getWriter().write(JSONObject.fromObject(result).toString());
	}
	
	/**
	 * Returns def when the key is absent or mapped to null, so an empty string stored in the map
	 * is returned as is.
	 */
	private Object getOrDefault(Map map, Object key, Object def){
		return map.get(key) == null?def:map.get(key);
	}
	
	/**
	 * Resolves a class name to a Class without initialising it, or returns null when it can't be
	 * loaded. The thread's context class loader is tried first, with this class's own loader used
	 * when none is set.
	 */
	private Class<?> findClassWithoutInit(String className){
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = FreeflowConfigService.class.getClassLoader();
		}
		try {
			return Class.forName(className, false, loader);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			// LinkageError covers cases such as a class whose dependencies can't be found, which
			// the caller then reports the same as a missing class.
			return null;
		}
	}
	
	public void queryLcQdrUserInfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// Separate "queryLcQdrUserInfo" SQL with the same LCBH filter as queryLcQdrInfo, returned
		// unpaged.
		ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcQdrUserInfo"); 
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCDY.LCBH",Types.VARCHAR,LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result); 
		}
	 
	
	/**
	 * Replaces the whole starter-role set of flow LCBH with the roles in ROLEARRAY. Delete and
	 * inserts share one transaction, so a failure leaves the old set in place. An empty ROLEARRAY
	 * just clears the set. The reply is written only after a commit; on error, the exception
	 * propagates after rollback and close.
	 */
	public void saveLcdyQdrinfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
	    JdbcDAO dao = new JdbcDAO(); 
	    String lcbh = request.getParameter("LCBH");
	    String rolearry = request.getParameter("ROLEARRAY");
	    Connection conn = null; 
	    String jsonMessage = "";
		try{ 
			conn = dao.getConnection();
			conn.setAutoCommit(false);  
			// The delete must come before the inserts, or the roles already stored would remain
			// beside the new ones.
			QueryHelper query  =  new QueryHelper(" DELETE FROM T_WORKFLOW_ZYLC_QDRDY WHERE LCBH = ? ");
			query.addParameter(Types.VARCHAR, lcbh);
			dao.executeSQL(conn, query);
			if(StringUtils.isNotEmpty(rolearry)){
				String rolearray = rolearry;
				// The apostrophe entity &#39; is turned back into a quote character before the
				// text is parsed as a JSON array.
				JSONArray roleListArray = JSONArray.fromObject(rolearray.replaceAll("&#39;", "'"));
			    for (int i = 0; i < roleListArray.size(); i++) {
			    	// Each element is read as a string and parsed again as an object. For example
			    	// [{"JSBH":"r1"},{"JSBH":""}] gives one insert, because an empty JSBH is
			    	// skipped.
			    	JSONObject jsonObj = JSONObject.fromObject(roleListArray.getString(i));
			    	String roleid = jsonObj.getString("JSBH"); 
			    	if(!StringUtils.isEmpty(roleid)){
			    	    Map lcqdr = new HashMap();
					    lcqdr.put("LCBH", lcbh);
					    lcqdr.put("JSBH", roleid);
					    // A new instance behaves the same as this one because the class holds no
					    // state; the insert still uses the shared connection.
					    FreeflowConfigService configService = new FreeflowConfigService();
					    configService.saveWorkflowQdrGroupRelation(lcqdr, conn);
			    	}
				}
			}
		    conn.commit();  
		    jsonMessage = "{'result':true}";
		}catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			JdbcDAO.rollback(conn);
			jsonMessage = "{'result':false,'error':"+ e.getMessage()+"}";
			throw new PlatformException("保存启动人信息出错！"+ e.getMessage(), e);
		}finally {
			// Closes on both paths; on error this runs before the PlatformException leaves the
			// method.
			CloseUtils.close(new Connection[]{conn});
		}
		 response.getWriter().write(jsonMessage);
		} 
	
    /**
     * 流程流转办理人管理
     * @param request
     * @param response
     * @throws IOException
     */
	public void queryLcdyrInfoList(HttpServletRequest request, HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcdyrInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR,LogicSymbol.Equals));
        // The bracket flags group the two Like tests on the JSXX text, so that it can match either
        // JSMC or XYBJSMC, within one parenthesised condition.
        sqlBuffer.append(serviceHelper.bindWhere("JSXX","JSMC",Types.VARCHAR,LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
        sqlBuffer.append(serviceHelper.bindWhere("JSXX","XYBJSMC",Types.VARCHAR,LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
        String result = serviceHelper.executePagedSQL(null, "LCBH");
	    serviceHelper.write(result); 
	}	
	/**
	 * 通过角色编号列表查询角色列表
	 * @param request
	 * @param response
	 * @return
	 */
	public List<DynaBean> queryRoleJsIds(HttpServletRequest request, HttpServletResponse response,String jsbhids) {
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "queryFreeflowRoles");
		StringBuffer sqlBuffer = new StringBuffer(); 
		sqlBuffer.append(serviceHelper.bindWhereValue("BH", jsbhids, LogicSymbol.In));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString()); 
		return serviceHelper.getListValue(null);
	}
	/**
	 * 将各bean中指定属性的值用逗号拼接
	 * @param beans
	 * @param attrs
	 * @return
	 */
	private Map<String,String>  createOtherAttribute(List<DynaBean> beans,String[] attrs){
		Map<String,String> yhinfo = new HashMap<String, String>();
		for(DynaBean dynaBean :  beans){ 
			for(String attr : attrs ){
				String tmpbuff = getOrDefault(yhinfo,attr,"").toString();
				yhinfo.put(attr, tmpbuff+","+BeanUtils.getString(dynaBean, attr));
			}
		}  
		 
		for(String attr : attrs ){
			String tmpbuff = getOrDefault(yhinfo,attr,"").toString();
			// The empty check also assigns "" to attributes never reached, so every requested
			// attribute is present in the result.
			if(StringUtils.isNotEmpty(tmpbuff) ){
				yhinfo.put(attr, tmpbuff.substring(1));
			}else{
				yhinfo.put(attr, "");
			} 
		}
		return yhinfo;
	}
	/**
	 * 加载角色名称到list中
	 * @param request
	 * @param response
	 */
	public void queryLcRoleInfoByIds(HttpServletRequest request, HttpServletResponse response){
		// The JSBHS request field is applied with In to the BH column, using the
		// "queryFreeflowRolesByIds" SQL.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "queryFreeflowRolesByIds");
		StringBuffer sqlBuffer = new StringBuffer(); 
		 sqlBuffer.append(serviceHelper.bindWhere("JSBHS","BH",Types.VARCHAR,LogicSymbol.In));  
		 serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer.toString());
		  String result = serviceHelper.executeQuerySQL(null); 
		  serviceHelper.write(result);  
		
	}
	/**
	 * 流程单证
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcDzInfoList(HttpServletRequest request, HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcdzInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("DZXX","DZMC",Types.VARCHAR,LogicSymbol.Like));
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		 // Paged flow documents; DZXX is matched with Like against DZMC, and LCBH by equality.
		 Entity result = serviceHelper.getPagedResult(null, "BH"); 
		 List<DynaBean> list = (List<DynaBean>) result.get("rows");
		for(DynaBean  dynaBean: list){
			// Rows with a JSBH get JSMC replaced by the joined names of their roles, costing one
			// role query per row. Rows without one keep whatever JSMC the query returned.
			if(StringUtils.isNotEmpty(BeanUtils.getString(dynaBean, "JSBH"))){
				Map<String,String> info = createOtherAttribute(queryRoleJsIds(request, response,BeanUtils.getString(dynaBean, "JSBH")),new String[]{"JSMC"});
				dynaBean.set("JSMC", info.get("JSMC"));
			}
		}
		 response.getWriter().write(JSONObject.fromObject(result).toString());
	}
	/**
	 * 流程附件
	 * @param request
	 * @param response
	 */
	public void queryLcfjInfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcfjInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("FJXX","FJMC",Types.VARCHAR,LogicSymbol.Like));
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		 // Same enrichment as queryLcDzInfoList, applied to attachment rows filtered by FJXX on
		 // FJMC and by LCBH.
		 Entity result = serviceHelper.getPagedResult(null, "BH"); 
		 List<DynaBean> list = (List<DynaBean>) result.get("rows");
		for(DynaBean  dynaBean: list){
			if(StringUtils.isNotEmpty(BeanUtils.getString(dynaBean, "JSBH"))){
				Map<String,String> info = createOtherAttribute(queryRoleJsIds(request, response,BeanUtils.getString(dynaBean, "JSBH")),new String[]{"JSMC"});
				dynaBean.set("JSMC", info.get("JSMC"));
			}
		}
		 response.getWriter().write(JSONObject.fromObject(result).toString());
	}
	/**
	 * 流程变量
	 * @param request
	 * @param response
	 */
	public void queryLcBlInfo(HttpServletRequest request, HttpServletResponse response){
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcBlInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        // BLXX is matched with Like against the variable name column BLM; LCBH is compared by
        // equality.
        sqlBuffer.append(serviceHelper.bindWhere("BLXX","BLM",Types.VARCHAR,LogicSymbol.Like));
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
        String result = serviceHelper.executePagedSQL(null, "BH");
	    serviceHelper.write(result); 		
	}
	/**
	 * 业务字段对应
	 * @param request
	 * @param response
	 */
	public void queryLcYwzddyInfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcYwzddyInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","YWZD.LCBH",Types.VARCHAR,LogicSymbol.Equals));
        // ZDXX can match either the flow field LCZD or the business field YWZD inside one
        // bracketed OR group, combined with the LCBH condition by AND.
        sqlBuffer.append(serviceHelper.bindWhere("ZDXX","LCZD",Types.VARCHAR,LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
        sqlBuffer.append(serviceHelper.bindWhere("ZDXX","YWZD",Types.VARCHAR,LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
	 	 Entity result = serviceHelper.getPagedResult(null, "BH"); 
		 List<DynaBean> list = (List<DynaBean>) result.get("rows"); 
		for(DynaBean  dynaBean: list){  
			// Only rows that name a business table YWZB are enriched; the comment map is fetched
			// again for every such row, even when rows share a table.
			if(StringUtils.isNotEmpty(BeanUtils.getString(dynaBean, "YWZB"))){
				Map<String,String> info = DBUtils.findTableComments(BeanUtils.getString(dynaBean, "YWZB"));
			    // Field names are upper-cased before the lookup, so the comment map is read with
			    // upper-case column names.
			    dynaBean.set("LCZDMC", info.get(BeanUtils.getString(dynaBean, "LCZD").toUpperCase()));
			    dynaBean.set("YWZDMC", info.get(BeanUtils.getString(dynaBean, "YWZD").toUpperCase()));
			}
		}
		response.getWriter().write(JSONObject.fromObject(result).toString());  		
	}
	/**
	 * 查询流程字段
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryLcYwzddyYwzbComments(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // Reuses the "queryFreeflows" SQL to read the single flow row for LCBH, then lists the
        // columns of its YWZB table as select options.
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryFreeflows"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
		JSONArray result = new JSONArray();
        // The list always starts with a blank option (id "", text "---"), which is also the whole
        // answer when no flow row is found.
        JSONObject blankOption = new JSONObject();
		blankOption.put("id", "");
		blankOption.put("text", "---");
		result.add(blankOption);
        
       DynaBean beans =  serviceHelper.getSingleRow(null);
       if(null != beans){
    	   String q = request.getParameter("q"); 
			Map<String,String> info = DBUtils.findTableComments(BeanUtils.getString(beans, "YWZB")); 
			if(CollectionUtils.isNotEmpty(info)){ 
				for (Iterator<String> iterator = info.keySet().iterator(); iterator
						.hasNext();) {
					JSONObject temp = new JSONObject();
					String key = iterator.next();
					// With no q, every column is listed; otherwise a column is kept when its name
					// contains q ignoring case, or when its comment contains q in lower case.
					if(null == q || StringUtils.isEmpty(q) ||key.toLowerCase().indexOf(q.toLowerCase())>=0
					 ||(null != info.get(key) && info.get(key).indexOf(q.toLowerCase())>=0)){
						// Ids are lower-case column names. For example, column DWMC with a comment
						// gives id "dwmc" and text "comment(dwmc)"; a column without a comment
						// uses "dwmc" as its text too.
						temp.put("id", key.toLowerCase());
						if(null == info.get(key)){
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
	 * 查询流程业务对应
	 * @param request
	 * @param response
	 */
	public void queryLcYwzddyInfos(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // Unpaged form of the mapping query, filtered only by LCBH and without comment enrichment.
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryLcYwzddyInfo"); 
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(serviceHelper.bindWhere("LCBH","YWZD.LCBH",Types.VARCHAR,LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
        String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result); 
	}
	/**
	 * 流程业务对应表保存
	 * @param request
	 * @param response
	 * @throws Exception 
	 */
	public void saveLcYwzddyInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String lcbh = request.getParameter("LCBH");
		String[] lczds = request.getParameterValues("LCZD");
		String[] ywzds = request.getParameterValues("YWZD");
		JdbcDAO dao = new JdbcDAO();
		String jsonMessage = ""; 
		boolean ywflag = false;
		// At least one YWZD must be non-empty; a missing array counts as empty.
		for(String yw: ywzds == null ? new String[0] : ywzds){
		    if(StringUtils.isNotEmpty(yw)){
			   ywflag = true;
			   break;
		    }
	    }
		// Without flow fields, a flow number and a business field nothing is deleted, and the
		// fixed error reply is sent.
		if(null  != lczds && lczds.length>0  &&  StringUtils.isNotEmpty(lcbh) && ywflag){ 
			Connection conn = null;
			try{
				conn = dao.getConnection();  
				conn.setAutoCommit(false);
				// The old mappings are deleted before inserting, in the same transaction, so a
				// failed save keeps the previous mappings.
				String delsql = "DELETE FROM T_WORKFLOW_ZYLC_YWZDGX WHERE LCBH=#LCBH#";
				NamedQueryHelper helper = new NamedQueryHelper(delsql);
				helper.bindParameter("LCBH", Types.VARCHAR, lcbh);
				dao.executeSQL(conn, helper);
				for(int i = 0; i <lczds.length;i++){
					// A pair is skipped unless both sides are non-empty, so blank form rows create
					// nothing.
					if(StringUtils.isNotEmpty(lczds[i]) && StringUtils.isNotEmpty(ywzds[i])){
						String  insertSql = " INSERT INTO T_WORKFLOW_ZYLC_YWZDGX(BH,LCBH,LCZD,YWZD,CJR,CJSJ,XGR,XGSJ,ORGID) "
										 +" VALUES(?,?,?,?,?,?,?,?,?)";
						QueryHelper queryHelper = new QueryHelper(insertSql);
						queryHelper.addParameter(Types.VARCHAR, Toolkit.getID());
						queryHelper.addParameter(Types.VARCHAR, lcbh);
					    queryHelper.addParameter(Types.VARCHAR, lczds[i]);
					    queryHelper.addParameter(Types.VARCHAR, ywzds[i]);
					    String userName = ActionHelper.getShareName();
						Date d = new Date();
						queryHelper.addParameter(Types.VARCHAR, userName);
						queryHelper.addParameter(Types.DATE, d);
						queryHelper.addParameter(Types.VARCHAR, userName);
						queryHelper.addParameter(Types.DATE, d);
						// ORGID comes from the current share organisation; creator and modifier
						// fields are filled as in the other inserts.
						queryHelper.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
					    dao.executeSQL(conn, queryHelper);
					    jsonMessage = "{'result':true}";
					}
				}
				jsonMessage = "{'result':true}";
				conn.commit();
			}catch(Exception e){
				if(null != conn){
					conn.rollback();
				} 
				// JSONUtils.quote escapes the message, so quotes inside it still give valid JSON.
				jsonMessage = "{'result':false,'error':"+JSONUtils.quote(e.getMessage())+"}";
			}finally{
				if(null != conn){
					// Exceptions from rollback or close are not caught here and leave the method
					// through its throws clause.
					conn.close();
				}
			}
		}else{
			jsonMessage = "{'result':false,'error':'没有选择任何业务字段'}";
		}
	    response.getWriter().write(jsonMessage);  
	}
	
	/**
	 * 根据流程编号删除流程管控信息
	 * @param request
	 * @param response
	 */
	public void deleteFreeflowLcdy(HttpServletRequest request, HttpServletResponse response)throws Exception{
		String lcbh = request.getParameter("LCBH");
		JdbcDAO dao = new JdbcDAO(); 
		String jsonMessage = ""; 
		if(StringUtils.isNotEmpty(lcbh)){
			Connection conn = null;
			try{
				conn = dao.getConnection();  
				conn.setAutoCommit(false);
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_QDRDY");
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_CLRDY");
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_DZDY");
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_FJDY");
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_LCBLDY");
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_YWZDGX");
				delFreeflowXgTables(lcbh,dao,conn,"T_WORKFLOW_ZYLC_LCDY");
				conn.commit();
				jsonMessage = "{'result':true}";
			}catch(Exception e){
				if(null != conn){
					conn.rollback();
				} 
				jsonMessage = "{'result':false,'error':"+JSONUtils.quote(e.getMessage())+"}";
			}finally{
				if(null != conn){
					conn.close();
				}
			}
		}else{
			jsonMessage = "{'result':false,'error':'流程编号为空'}";
		}
		response.getWriter().write(jsonMessage); 
	}
	
	/**
	 * Deletes every row of the given table whose LCBH equals lcbh, on the caller's connection; the
	 * DAO result is not checked. Only the table name is placed into the SQL text; the flow number
	 * is bound as the #LCBH# named parameter.
	 */
	private void delFreeflowXgTables(String lcbh,JdbcDAO dao ,Connection conn ,String tablename){
	    String delsql = "DELETE FROM "+tablename+" WHERE LCBH=#LCBH#";
	    NamedQueryHelper helper = new NamedQueryHelper(delsql);
	    helper.bindParameter("LCBH", Types.VARCHAR, lcbh);  		
	    dao.executeSQL(conn, helper);
	}
	
	
    /**
     * 查询所有业务系统
     * @param request
     * @param response
     * @throws IOException
     */
	public void queryAllSsxt(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // No WHERE fragment and no placeholder replacement; the named SQL runs as written.
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryAllSsxt"); 
        String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result); 
	}
	public void reloadFreeflow(HttpServletRequest request, HttpServletResponse response)throws IOException{
		String jsonMessage = "";
		try{
			String lcbh = request.getParameter("LCBH");
			if(StringUtils.isNotEmpty(lcbh)){
				// A non-empty LCBH reloads just that flow into the cache; otherwise every flow is
				// reloaded. Both calls pass null as the first argument.
				FreeflowCache.getInstance().load(null, lcbh);
			}else{
				FreeflowCache.getInstance().loadAll(null);
			} 
			jsonMessage = "{'result':true}";
		}catch(Exception e){
			jsonMessage = "{'result':false,'error':'"+e.getMessage()+"'}";
		}
		response.getWriter().write(jsonMessage);
	}	
	
	
	public void queryMaxpxh(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// Runs its named SQL with no filter and writes the result directly.
		ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryMaxpxh"); 
        String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result); 
	}
	/**
	 * 查询流程实例的列表信息
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryWorkflowinfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryWorkflowinfo"); 
		StringBuffer sqlBuffer = new StringBuffer();
		// The LCMC request field is matched with Like against B_DWMC, and GLLCMC against LCMC; the
		// page is keyed on LCSLBH.
		sqlBuffer.append(serviceHelper.bindWhere("LCMC","B_DWMC",Types.VARCHAR,LogicSymbol.Like));
		sqlBuffer.append(serviceHelper.bindWhere("GLLCMC","LCMC",Types.VARCHAR,LogicSymbol.Like));
		serviceHelper.replaceSql("#WHERESTRING#",sqlBuffer.toString());
	    String result = serviceHelper.executePagedSQL(null, "LCSLBH");
		serviceHelper.write(result);
	}
	
	/**
	 * Links instance LCSLBH to each instance in the comma-separated GLLCSLBH, in one transaction.
	 * Links not named in the request are kept. With an empty GLLCSLBH nothing is done, and the
	 * empty jsonMessage is written as the body.
	 */
	public void saveWorkflowGl(HttpServletRequest request,HttpServletResponse response) throws IOException,SQLException{
		 String lcslbh = request.getParameter("LCSLBH");
		 String gllcslbhs = request.getParameter("GLLCSLBH"); 
		 JdbcDAO dao = new JdbcDAO(); 
		 String jsonMessage = ""; 
		 if(StringUtils.isNotEmpty(gllcslbhs)){
			 Connection conn = null;
			 try{
				 conn = dao.getConnection();
				 conn.setAutoCommit(false);
				 // String.split drops trailing empty entries, but an empty entry between two
				 // commas is still processed.
				 String[] gllcslbh = gllcslbhs.split(",");
				 for(String g : gllcslbh){
					//防止重复保存删除已存在的记录
					 String delsql = "DELETE FROM T_WORKFLOW_ZYLC_LCGL WHERE LCSLBH=#LCSLBH# AND GLLCSLBH=#GLLCSLBH#";
				     NamedQueryHelper helper = new NamedQueryHelper(delsql);
				     helper.bindParameter("LCSLBH", Types.VARCHAR, lcslbh); 
				     helper.bindParameter("GLLCSLBH", Types.VARCHAR, g);
				     // Deleting the exact pair before inserting it means that saving "a,b" when
				     // link a exists still leaves one row per pair.
				     dao.executeSQL(conn, helper);
					 String insertSql = "INSERT INTO T_WORKFLOW_ZYLC_LCGL (BH,LCSLBH,GLLCSLBH,CJR,CJSJ,XGR,XGSJ,ORGID)"
						                +" VALUES(?,?,?,?,?,?,?,?)";
					 QueryHelper queryHelper = new QueryHelper(insertSql);
					 queryHelper.addParameter(Types.VARCHAR, Toolkit.getID());
					 queryHelper.addParameter(Types.VARCHAR, lcslbh);
					 queryHelper.addParameter(Types.VARCHAR, g);
					 String userName = ActionHelper.getShareName();
					 Date d = new Date();
					 queryHelper.addParameter(Types.VARCHAR, userName);
					 queryHelper.addParameter(Types.DATE, d);
					 queryHelper.addParameter(Types.VARCHAR, userName);
					 queryHelper.addParameter(Types.DATE, d);
					 queryHelper.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
					 dao.executeSQL(conn, queryHelper);
				 }
				 jsonMessage = "{'result':true}";
				 conn.commit();
			 }catch(Exception e){
				 if (conn!=null) {
					 conn.rollback();
				 }
				 jsonMessage = "{'result':false,'error':"+JSONUtils.quote(e.getMessage())+"}";
			 }finally{
				 if(null != conn){
					conn.close();	
				 }
				 
			 }
		 }
		 response.getWriter().write(jsonMessage);
	}
	/**
	 * 查询流程对应的签名列表
	 * @param request
	 * @param response
	 */
	public void querySignatureList(HttpServletRequest request,HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "querySignatureList");
        StringBuffer sb=new StringBuffer();
        // LCBH is compared by equality and JSMC matched with Like; the page is keyed on LCBH.
        sb.append(serviceHelper.bindWhere("LCBH","LCBH",Types.VARCHAR, LogicSymbol.Equals));
        sb.append(serviceHelper.bindWhere("JSMC","JSMC",Types.VARCHAR, LogicSymbol.Like));
        serviceHelper.replaceSql("#WHERESTRING#",sb.toString());
        String result = serviceHelper.executePagedSQL(null, "LCBH");
        serviceHelper.write(result); 
	}
	
	public void queryOpinionTypeList(HttpServletRequest request,HttpServletResponse response) throws IOException{
        ServiceHelper serviceHelper = new ServiceHelper(request, response,this.getClass(), "queryOpinionTypeList");
        StringBuffer sb=new StringBuffer();
        // The three-argument form uses LCBH as both the request field and the column.
        sb.append(serviceHelper.bindWhere("LCBH",Types.VARCHAR, LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#",sb.toString());
        String result = serviceHelper.executePagedSQL(null, "LCBH");
        serviceHelper.write(result); 
	}
	
	
	
}
