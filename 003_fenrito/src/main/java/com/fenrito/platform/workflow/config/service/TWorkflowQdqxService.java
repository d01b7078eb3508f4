/*
 * Maintains process start permissions. Rows in T_WORKFLOW_QDQX are keyed by BH and tie a process
 * (LCBH) to a YHZBH with a sort number PXH. Department/role rows for a process live in
 * T_WORKFLOW_QDRDY. insert, update, selected and delete take the bean as obj[0], bind its fields
 * by position into a QueryHelper and run it through a new JdbcDAO. ajaxInsertOrg is the only
 * method that opens its own connection, and it groups its lookup and inserts in one transaction.
 * The class has no fields, so no state carries between calls.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowQdqx;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 工作流启动权限维护的服务类
 */
public class TWorkflowQdqxService extends BaseMaintService {
	/**
	 * A blank BH is filled with a random UUID on the bean itself, so the caller can read back the
	 * key that was stored.
	 */
	public void insert(Object... obj) throws PlatformException {
		TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx) obj[0];
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(tmpTWorkflowQdqx.getBh())){
			tmpTWorkflowQdqx.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_QDQX(BH,LCBH,YHZBH,PXH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
	
			// Parameters are bound by position, so the addParameter order must follow the column
			// list. CJR and XGR both get ActionHelper.getShareName(), and CJSJ and XGSJ each get a
			// new Date bound as Types.DATE.
			query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getBh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getLcbh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getYhzbh());
	
			query.addParameter(Types.INTEGER, tmpTWorkflowQdqx.getPxh());
	
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
	
			query.addParameter(Types.DATE, new Date());
	
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
	
			query.addParameter(Types.DATE, new Date());
	
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}
		
	/**
	 * Rewrites LCBH, YHZBH and PXH and stamps XGR/XGSJ, leaving CJR and CJSJ as they were.
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx) obj[0];
		StringBuffer sql = new StringBuffer();
		
		sql.append("UPDATE T_WORKFLOW_QDQX SET LCBH=?,YHZBH=?,PXH=?,XGR=?,XGSJ=? WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getLcbh());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getYhzbh());
		
			query.addParameter(Types.INTEGER, tmpTWorkflowQdqx.getPxh());
		
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		
			query.addParameter(Types.DATE, new Date());
		
		
		// BH is bound last because it fills the WHERE placeholder that ends the statement.
		query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * Looks the row up by the BH of the obj[0] bean. When no row matches, the same argument object
	 * is returned unchanged rather than null, so a null check cannot detect a miss.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCBH,YHZBH,PXH,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_QDQX WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx) obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getBh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTWorkflowQdqx = (TWorkflowQdqx) BeanUtils.convertDybeanToModel(bean,TWorkflowQdqx.class);
		}
		return tmpTWorkflowQdqx;
	}
	
	/**
	 * Deletes by the BH of obj[0]; the bean's other fields play no part.
	 */
	public void delete(Object... obj) throws PlatformException {

		TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx) obj[0];
	
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_QDQX WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowQdqx.getBh());
		dao.executeSQL(query);
	}
	
	/**
	 * 方法功能：查询尚未被授予指定流程启动权限的用户组信息。
	 * @param lcbh 流程编号
	 */
	public List<DynaBean> getLcExcludeYhz(String lcbh) throws PlatformException{
		// Returns each V_WORKFLOW_YHZ row whose ZBH does not appear as a YHZBH among this LCBH's
		// T_WORKFLOW_QDQX rows.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT Z.* FROM V_WORKFLOW_YHZ Z WHERE Z.ZBH NOT IN  (SELECT Q.YHZBH FROM T_WORKFLOW_QDQX Q WHERE Q.LCBH = ?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		JdbcDAO dao = new JdbcDAO();
		return dao.getListValue(null, query);
	} 
	
	/**
	 * 方法功能：根据流程ID查询启动权限信息。
	 */
	public TWorkflowQdqx getWorkflowQdInfo(String lcbh) throws PlatformException{
		// Matches on LCBH rather than BH and returns null when getSingleRow finds nothing, so
		// callers must null-check.
		TWorkflowQdqx tmpTWorkflowQdqx = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCBH,YHZBH,PXH,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_QDQX WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTWorkflowQdqx = (TWorkflowQdqx) BeanUtils.convertDybeanToModel(bean,TWorkflowQdqx.class);
		}
		return tmpTWorkflowQdqx;
	}
	
	/**
	 * ajax方式新增启动权限人部门角色，已存在的部门角色组合不重复插入。
	 * @param lcbh 流程编号
	 * @param bmbh 部门编号，多个部门编码以英文逗号（,）间隔
	 * @param bmjs 部门内角色编码，多个编码以英文井号（#）间隔
	 * @param orgjs 部门外角色编码（以部门编号ORG保存），多个编码以英文井号（#）间隔
	 */
	public void ajaxInsertOrg(String lcbh, String bmbh, String bmjs, String orgjs){
		// One connection serves the lookup and every insert. Auto-commit is turned off so that all
		// rows of a call are written together or not at all.
		Connection conn = null;
		// Department code under which roles outside any department are stored.
		String org = "ORG";
		try {
			JdbcDAO dao = new JdbcDAO();
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			QueryHelper query = new QueryHelper("SELECT BMBH,BMJS FROM T_WORKFLOW_QDRDY WHERE LCBH = ?");
			query.addParameter(Types.VARCHAR, lcbh);
			List<DynaBean> list = dao.getListValue(conn, query);
			// The same QueryHelper is reused for the inserts. Clearing its parameters after each
			// execution keeps placeholders from piling up across statements.
			query.clearParameters();
			// Groups existing rows by BMBH, e.g. rows (D1,R1) and (D1,R2) give D1 -> [R1, R2]. The
			// inserts below read this map but do not add to it.
			Map<String, List<String>> map = new HashMap<String, List<String>>();
			if(CollectionUtils.isNotEmpty(list)){
				for(DynaBean bean : list){
					String bh = (String)bean.get("BMBH");
					String js = (String)bean.get("BMJS");
					if(!map.containsKey(bh)){
						List<String> lt = new ArrayList<String>();
						lt.add(js);
						map.put(bh, lt);
					}else{
						map.get(bh).add(js);
					}
				}
			}
			if(!StringUtils.isEmpty(orgjs)){//插入部门外角色(部门编号为ORG)
				String[] orgjsArr = orgjs.split("#");
				for(String js : orgjsArr){
					// A role is inserted only when no existing row pairs ORG with it. Empty
					// tokens, such as the middle one in "R1##R2", are skipped.
					if(!StringUtils.isEmpty(js) && (map.get(org) == null || (map.get(org)!=null && !map.get(org).contains(js)))){
						query.setHql("INSERT INTO T_WORKFLOW_QDRDY(BH,LCBH,BMBH,BMJS,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?)");
						// The new BH comes from IDGenerator here, not from a UUID as in insert.
						query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
						query.addParameter(Types.VARCHAR, lcbh);
						query.addParameter(Types.VARCHAR, org);
						query.addParameter(Types.VARCHAR, js);
						query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
						query.addParameter(Types.DATE, new Date());
						query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
						query.addParameter(Types.DATE, new Date());
						dao.executeSQL(conn, query);
						query.clearParameters();						
					}
				}
			}
			// Runs only when both bmbh and bmjs are given, and writes their cross product. For
			// example, "D1,D2" with "R1#R2" yields (D1,R1), (D1,R2), (D2,R1) and (D2,R2), minus
			// any pair already in the map.
			if(!StringUtils.isEmpty(bmbh) && !StringUtils.isEmpty(bmjs)){//按每个部门与每个部门内角色的组合插入
				String[] bmbhArr = bmbh.split(",");
				String[] bmjsArr = bmjs.split("#");
				for(String bh : bmbhArr){
					for(String js : bmjsArr){
						if(!StringUtils.isEmpty(bh) && !StringUtils.isEmpty(js) && (map.get(bh) == null || (map.get(bh)!=null && !map.get(bh).contains(js)))){
							query.setHql("INSERT INTO T_WORKFLOW_QDRDY(BH,LCBH,BMBH,BMJS,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?)");
							query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
							query.addParameter(Types.VARCHAR, lcbh);
							query.addParameter(Types.VARCHAR, bh);
							query.addParameter(Types.VARCHAR, js);
							query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
							query.addParameter(Types.DATE, new Date());
							query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
							query.addParameter(Types.DATE, new Date());
							dao.executeSQL(conn, query);
							query.clearParameters();
						}
					}
				}
			}
			// Reached only after every insert has succeeded.
			conn.commit();
		} catch (Exception e) {
			// Any failure rolls back all inserts of this call, is logged, and is rethrown as
			// PlatformException naming the process and the cause's message. The finally block
			// closes the connection on both paths.
			JdbcDAO.rollback(conn);
			LoggerUtil.error(this.getClass(), "更新流程[" + lcbh + "]启动人部门角色出错："+e.getMessage());
			throw new PlatformException("更新流程[" + lcbh + "]启动人部门角色出错："+e.getMessage());
		}finally{
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * ajax方式删除启动权限人部门角色
	 */
	public void ajaxDelOrg(String lcbh, String bmbh){
		// With an empty bmbh, every T_WORKFLOW_QDRDY row of the process is deleted; otherwise only
		// that department's rows are. The same emptiness test guards the SQL suffix and the second
		// parameter, so placeholders and parameters stay equal in count.
		StringBuffer sql = new StringBuffer("DELETE FROM T_WORKFLOW_QDRDY WHERE LCBH = ?");
		if(!StringUtils.isEmpty(bmbh)){
			sql.append(" AND BMBH = ? ");
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		if(!StringUtils.isEmpty(bmbh)){
			query.addParameter(Types.VARCHAR, bmbh);
		}
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}
	/**
	 * 获取工作流启动权限部门角色信息
	 * @param lcbh 流程ID
	 */
	public List<DynaBean> getWorkflowQdrdyInfo(String lcbh) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WORKFLOW_QDRDY WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> list = dao.getListValue(null, query);
		// An empty result is returned as null, not as an empty list.
		if(CollectionUtils.isNotEmpty(list)){
			return list;
		}else{
			return null;
		}
	}
}
