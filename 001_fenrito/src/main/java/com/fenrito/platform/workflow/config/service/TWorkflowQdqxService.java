/*
 * Maintains T_WORKFLOW_QDQX rows keyed by BH, and the related T_WORKFLOW_QDRDY rows that pair an
 * LCBH with BMBH and BMJS values. The four overridden methods take the row object as obj[0]. Each
 * method builds its own JdbcDAO and a QueryHelper whose positional parameters must be added in the
 * same order as the placeholders. ajaxInsertOrg reads the pairs already stored for an LCBH into a
 * map, inserts only the missing ones on one connection, and commits them together. ajaxDelOrg
 * removes them again, either for a whole LCBH or for one BMBH. getLcExcludeYhz lists
 * V_WORKFLOW_YHZ rows whose ZBH is not yet referenced by T_WORKFLOW_QDQX for the given LCBH.
 */
package com.fenrito.platform.workflow.config.service;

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
 * Every overridden method reads only obj[0] and casts it to TWorkflowQdqx, so a call with no
 * argument or another type fails before any SQL runs.
 */
public class TWorkflowQdqxService extends BaseMaintService {
	
	@Override
	public void insert(Object ... obj) throws PlatformException{
        TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // A BH is generated only when the caller left it empty, and it is written back onto the
        // caller's object so the new key can be read after insert returns.
        if ( StringUtils.isEmpty(tmpTWorkflowQdqx.getBh())){
        	tmpTWorkflowQdqx.setBh(UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_WORKFLOW_QDQX(BH,LCBH,YHZBH,PXH,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?) ");
        // Eight parameters follow, in column order: CJR and XGR both take
        // ActionHelper.getShareName(), and CJSJ and XGSJ each get their own new Date() bound as
        // Types.DATE.
        QueryHelper query = new QueryHelper(sql.toString()); 
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getBh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getLcbh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getYhzbh());
        query.addParameter(Integer.valueOf(Types.INTEGER), tmpTWorkflowQdqx.getPxh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
        query.addParameter(Integer.valueOf(Types.DATE), new Date());
        query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
        query.addParameter(Integer.valueOf(Types.DATE), new Date());
        dao.executeSQL(query);
    }

    @Override
    public void update(Object ... obj) throws PlatformException{
        TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // CJR and CJSJ are not in the SET list, so they keep their insert-time values; BH is bound
        // last because it fills the WHERE placeholder.
        sql.append("UPDATE T_WORKFLOW_QDQX SET LCBH=?,YHZBH=?,PXH=?,XGR=?,XGSJ=? ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getLcbh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getYhzbh());
        query.addParameter(Integer.valueOf(Types.INTEGER), tmpTWorkflowQdqx.getPxh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
        query.addParameter(Integer.valueOf(Types.DATE), new Date());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getBh());
        dao.executeSQL(query);
    }

    @Override
    public Object selected(Object ... obj) throws PlatformException{
        TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,LCBH,YHZBH,PXH,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_WORKFLOW_QDQX ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getBh());
        // When no row matches, the passed-in object is returned unchanged rather than null, so
        // callers cannot detect a miss from a null result.
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
        if(bean != null){
           tmpTWorkflowQdqx = BeanUtils.convertDybeanToModel(bean, TWorkflowQdqx.class);
        }
        return tmpTWorkflowQdqx;
    }

    @Override
    public void delete(Object ... obj) throws PlatformException{
        TWorkflowQdqx tmpTWorkflowQdqx = (TWorkflowQdqx)obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_QDQX WHERE BH = ?");
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowQdqx.getBh());
        dao.executeSQL(query);
    }
    
    /**
     * 根据流程编号获取不在该流程表的用户组信息
     * 
     * @param lcbh
     * @return
     * @throws PlatformException
     */
    public List<DynaBean> getLcExcludeYhz(String lcbh)throws PlatformException{
    	JdbcDAO dao = new JdbcDAO();
    	StringBuffer sql =new StringBuffer();
    	// For example, if T_WORKFLOW_QDQX holds rows with LCBH = 'L1' for YHZBH 'G1' and 'G2',
    	// this returns every V_WORKFLOW_YHZ row except those with ZBH 'G1' or 'G2'.
    	sql.append("SELECT Z.* FROM V_WORKFLOW_YHZ Z WHERE Z.ZBH NOT IN  ");
    	sql.append("(SELECT Q.YHZBH FROM T_WORKFLOW_QDQX Q WHERE Q.LCBH = ?) ");
    	QueryHelper query = new QueryHelper(sql.toString()); 
    	query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
    	return dao.getListValue(null,query);
    }
    
    /**
     * 获取启动权限表中对应流程编号的记录
     * 
     * @param lcbh
     * @return
     * @throws PlatformException
     */
    public TWorkflowQdqx getWorkflowQdInfo(String lcbh)throws PlatformException{
    	TWorkflowQdqx tmpTWorkflowQdqx = null;
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,LCBH,YHZBH,PXH,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_WORKFLOW_QDQX ");
        sql.append("WHERE LCBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
        // Only a single row is read for the LCBH; the result stays null when nothing matches.
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
        if( bean != null ){
           tmpTWorkflowQdqx = BeanUtils.convertDybeanToModel(bean, TWorkflowQdqx.class);
        }
        return tmpTWorkflowQdqx;
    }
    
    /**
     * 获取流程对应启动部门角色权限信息
     * 
     * @param lcbh
     * @return
     * @throws PlatformException
     */
    public List<DynaBean> getWorkflowQdrdyInfo(String lcbh)throws PlatformException{
    	 JdbcDAO dao = new JdbcDAO();
         StringBuffer sql = new StringBuffer();
         sql.append("SELECT * FROM T_WORKFLOW_QDRDY ");
         sql.append("WHERE LCBH = ? ");
         QueryHelper query = new QueryHelper(sql.toString());
         query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
         List<DynaBean> list = dao.getListValue(null,query);
         // An empty result is returned as null, not as an empty list, so callers must null-check.
         if( list != null && list.size() > 0 ){
        	 return list;
         }else{
        	 return null;
         }
    }
    
    /**
     * 增加指定流程编号和部门编号或角色对应的启动权限
     * BMBH：部门编号，多个以逗号分隔；
     * BMJS：部门或角色，多个以#号分隔；
     * 
     * @param lcbh
     * @param bmbh
     * @param bmjs
     * @param orgjs
     * @throws PlatformException
     */
    public void ajaxInsertOrg(String lcbh,String bmbh,String bmjs,String orgjs){
    	Connection conn = null;
    	final String ORG = "ORG";
    	try {
			JdbcDAO dao = new JdbcDAO();
			conn = dao.getConnection();
			// Auto-commit is switched off so that every insert below lands in one transaction,
			// committed at the end or rolled back on any exception.
			conn.setAutoCommit(false);
			QueryHelper query = new QueryHelper("SELECT BMBH,BMJS FROM T_WORKFLOW_QDRDY WHERE LCBH = ?");
			query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
			List<DynaBean> list = dao.getListValue(conn,query);
			// The same QueryHelper is reused for the inserts, so the LCBH parameter of the select
			// must be cleared first.
			query.clearParameters();
			// Maps each stored BMBH to the BMJS values already stored under it for this LCBH; the
			// inserts below consult it to skip pairs that exist.
			Map<String,List<String>> map =  new HashMap<>();
			if( list != null && list.size() > 0 ){
				for (DynaBean bean : list) {
					String bh = (String)bean.get("BMBH");
					String js = (String)bean.get("BMJS");
					if( !map.containsKey(bh) ){
						List<String> lt = new ArrayList<>();
						lt.add(js);
						map.put(bh, lt);
					}else{
						map.get(bh).add(js);
					}
				}
			}
			// Entries from orgjs are stored under the constant BMBH "ORG". For example, orgjs
			// "a#b" with ORG already holding [a] inserts only the row for b; empty pieces such as
			// the gap in "a##b" are skipped.
			if( !StringUtils.isEmpty(orgjs) ){
				String[] orgjsArr = orgjs.split("#");
				for (String js : orgjsArr) {
					if( !StringUtils.isEmpty(js) ){
						if( map.get(ORG) == null || !map.get(ORG).contains(js)){
							query.setHql("INSERT INTO T_WORKFLOW_QDRDY(BH,LCBH,BMBH,BMJS,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?)");
			    			query.addParameter(Integer.valueOf(Types.VARCHAR), IDGenerator.getInstance().generate());
			    			query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
			    			query.addParameter(Integer.valueOf(Types.VARCHAR), ORG);
			    			query.addParameter(Integer.valueOf(Types.VARCHAR), js);
			    			query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
			    			query.addParameter(Integer.valueOf(Types.DATE), new Date());
			    			query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
			    			query.addParameter(Integer.valueOf(Types.DATE), new Date());
			    			dao.executeSQL(conn,query);
			    			// Parameters are cleared after each insert so that the next statement
			    			// binds from the first placeholder again.
			    			query.clearParameters();
						}
					}
				}
			}
			
			// Inserts the cross product of both lists, and only when both are non-empty. For
			// example, bmbh "1,2" and bmjs "x#y" yields the pairs (1,x), (1,y), (2,x) and (2,y),
			// minus any pair already present in the map.
			if( !StringUtils.isEmpty(bmbh) && !StringUtils.isEmpty(bmjs) ){
				String[] bmbhArr = bmbh.split(",");
				String[] bmjsArr = bmjs.split("#");
    			for(String bh : bmbhArr){
    				for (String js : bmjsArr) {
    					if( !StringUtils.isEmpty(bh) && !StringUtils.isEmpty(js)){
    						if( map.get(bh) == null || !map.get(bh).contains(js)){
    							query.setHql("INSERT INTO T_WORKFLOW_QDRDY(BH,LCBH,BMBH,BMJS,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?)");
			    				query.addParameter(Integer.valueOf(Types.VARCHAR), IDGenerator.getInstance().generate());
			    				query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
			    				query.addParameter(Integer.valueOf(Types.VARCHAR), bh);
			    				query.addParameter(Integer.valueOf(Types.VARCHAR), js);
			    				query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
			    				query.addParameter(Integer.valueOf(Types.DATE), new Date());
			    				query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
			    				query.addParameter(Integer.valueOf(Types.DATE), new Date());
			    				dao.executeSQL(conn,query);
			    				query.clearParameters();
    						}
    					}
					}
    			}
			}
			// The commit happens only after both insert loops finish, so a failure in either loop
			// discards all inserts made in this call.
			conn.commit();
		} catch (Exception e) {
			// Any exception rolls back and is rethrown as a PlatformException carrying the LCBH
			// and the original message. The finally block closes the connection on both paths.
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			throw new PlatformException("更新流程["+lcbh+"]启动人部门角色出错："+e.getMessage());
		}finally{
			CloseUtils.close(conn);
		}
    }
    
    /**
	 * 删除已绑定的部门信息
     * 
     * @param lcbh
     * @param bmbh
     * @throws PlatformException
     */
    public void ajaxDelOrg(String lcbh,String bmbh) {
    	JdbcDAO dao = new JdbcDAO();
    	String sql = "DELETE FROM T_WORKFLOW_QDRDY WHERE LCBH = ?";
    	// With no bmbh, every T_WORKFLOW_QDRDY row of the LCBH is deleted; with one, only rows for
    	// that BMBH go. The parameters are added under the same condition, so their count matches
    	// the placeholders.
    	if( !StringUtils.isEmpty(bmbh) ){
    		sql += " AND BMBH = ? ";
    	}
    	QueryHelper query = new QueryHelper(sql);
        query.addParameter(Integer.valueOf(Types.VARCHAR), lcbh);
        if( !StringUtils.isEmpty(bmbh) ){
        	query.addParameter(Integer.valueOf(Types.VARCHAR), bmbh);
    	}
        dao.executeSQL(query);
    }
}
