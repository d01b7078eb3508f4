/*
 * Maintains T_WORKFLOW_YHHYHZ rows, each linking a YHBH to a ZBH, with overridden methods keyed by
 * BH that take the row object as obj[0]. Group-level operations work by ZBH: listing a group's
 * users joined to V_WORKFLOW_YH, deleting all rows of a group, and adding many YHBH values by
 * calling insert once per value. batchDelete removes rows by a comma-separated BH list, using one
 * placeholder per item. Failures in the group and batch methods are printed and rethrown as
 * PlatformException with the group or batch context.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYhhyhz;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class TWorkflowYhhyhzService extends BaseMaintService {
	
	@Override
	public void insert(Object ... obj) throws PlatformException{
        TWorkflowYhhyhz tmpTWorkflowYhhyhz = (TWorkflowYhhyhz)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // A random UUID is assigned only when BH is empty, and it is written back onto the passed
        // object.
        if ( StringUtils.isEmpty(tmpTWorkflowYhhyhz.getBh())){
        	tmpTWorkflowYhhyhz.setBh(UUID.randomUUID().toString());
        }
        // PXH comes last in the column list, so its parameter is bound last below, after the two
        // audit dates.
        sql.append("INSERT INTO T_WORKFLOW_YHHYHZ(BH,YHBH,ZBH,BZ,CJR,CJSJ,XGR,XGSJ,PXH) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString()); 
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getBh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getYhbh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getZbh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getBz());
        query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
        query.addParameter(Integer.valueOf(Types.DATE), new Date());
        query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
        query.addParameter(Integer.valueOf(Types.DATE), new Date());
        query.addParameter(Integer.valueOf(Types.INTEGER), tmpTWorkflowYhhyhz.getPxh());
        dao.executeSQL(query);
    }

    @Override
    public void update(Object ... obj) throws PlatformException{
        TWorkflowYhhyhz tmpTWorkflowYhhyhz = (TWorkflowYhhyhz)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // PXH is bound before BH here because BH fills the WHERE placeholder; CJR and CJSJ are
        // left as inserted.
        sql.append("UPDATE T_WORKFLOW_YHHYHZ SET YHBH=?,ZBH=?,BZ=?,XGR=?,XGSJ=?,PXH=? ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getYhbh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getZbh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getBz());
        query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
        query.addParameter(Integer.valueOf(Types.DATE), new Date());
        query.addParameter(Integer.valueOf(Types.INTEGER), tmpTWorkflowYhhyhz.getPxh());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getBh());
        dao.executeSQL(query);
    }

    @Override
    public Object selected(Object ... obj) throws PlatformException{
        TWorkflowYhhyhz tmpTWorkflowYhhyhz = (TWorkflowYhhyhz)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,YHBH,ZBH,BZ,CJR,CJSJ,XGR,XGSJ,PXH ");
        sql.append("FROM T_WORKFLOW_YHHYHZ ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getBh());
        // On no match, the argument object is returned as given rather than null.
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
        if(bean != null){
           tmpTWorkflowYhhyhz = BeanUtils.convertDybeanToModel(bean, TWorkflowYhhyhz.class);
        }
        return tmpTWorkflowYhhyhz;
    }

    @Override
    public void delete(Object ... obj) throws PlatformException{
        TWorkflowYhhyhz tmpTWorkflowYhhyhz = (TWorkflowYhhyhz)obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHHYHZ WHERE BH = ?");
        query.addParameter(Integer.valueOf(Types.VARCHAR), tmpTWorkflowYhhyhz.getBh());
        dao.executeSQL(query);
    }
    
    /**
     * 根据用户组标识获取包含的用户信息
     * 
     * @param zbh
     * @return
     * @throws PlatformException
     */
    public List<PermissionsUser> getUserinfo(String zbh)throws PlatformException{
    	// The list starts empty and is returned even when no rows match, so callers never receive
    	// null.
    	List<PermissionsUser> users = new ArrayList<>();
    	JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT Y.YHM,G.YHBH ");
        sql.append("FROM T_WORKFLOW_YHHYHZ G  ");
        // The LEFT JOIN keeps link rows whose YHBH has no match in V_WORKFLOW_YH; such a row still
        // yields a user, built from a null YHM column.
        sql.append("LEFT JOIN V_WORKFLOW_YH Y ON G.YHBH = Y.YHBH ");
        sql.append("WHERE G.ZBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Integer.valueOf(Types.VARCHAR), zbh);
        List<DynaBean> beans = dao.getListValue(null,query);
        if( !BeanUtils.emptyCollection(beans) ){
        	for (DynaBean bean : beans) {
        		PermissionsUser user = new PermissionsUser();
        		user.setId(BeanUtils.getProperty(bean, "YHBH"));
        		user.setName(BeanUtils.getProperty(bean, "YHM"));
        		users.add(user);
			}
        }
        return users;
    }
    
    
    /**
     * 根据用户组标识，删除该用户组包含的用户数据
     * 
     * @param zbh
     * @throws PlatformException
     */
    public void deleteYhzyhinfo(String zbh) throws PlatformException{
    	try {
    		JdbcDAO dao = new JdbcDAO();
    		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHHYHZ WHERE ZBH = ?");
    		query.addParameter(Integer.valueOf(Types.VARCHAR), zbh);
    		// The affected-row count decides the log level: zero deleted rows is logged as an
    		// error, but nothing is thrown.
    		int i = dao.executeSQL(query);
    		if(i>0){
    			log.info("删除用户组["+zbh+"]"+i+"条记录！");
    		}else{
    			log.error("删除用户组["+zbh+"]错误！");
    		}
    	} catch (Exception e) {
    		// Any failure, including one from the DAO, is wrapped with the ZBH in the message.
    		e.printStackTrace();
    		throw new PlatformException("删除用户组["+zbh+"]错误！",e);
    	}
    }
    
    /**
     * 批量添加用户到用户组
     * 
     * @param yhbhs
     * @param zbh
     * @throws PlatformException
     */
    public void bulidYhzyhInfo(String [] yhbhs,String zbh) throws PlatformException{
    	try {
			// Only YHBH and ZBH are set, so each insert call generates its own BH and leaves BZ
			// and PXH unset. A null or empty array inserts nothing.
			if(yhbhs != null && yhbhs.length>0){
				for(int i=0;i<yhbhs.length;i++){
					TWorkflowYhhyhz tWorkflowYhhyhz = new TWorkflowYhhyhz();
					tWorkflowYhhyhz.setYhbh(yhbhs[i]);
					tWorkflowYhhyhz.setZbh(zbh);
					this.insert(tWorkflowYhhyhz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("批量添加用户到用户组["+zbh+"]错误！",e);
		}
    }
    
    /**
     * 删除管理的用户
     * 
     * @param bhs 以逗号分隔的编号
     * @return
     * @throws PlatformException
     */
    public int batchDelete(String bhs) throws PlatformException{
    	// An empty input returns 0 without touching the database.
    	if( StringUtils.isEmpty(bhs) ){
    		return 0;
    	}
    	try {
    		// The limit -1 keeps trailing empty items, so the placeholder count always equals the
    		// number of bound values. For example, "a,b," splits into three items, builds "?,?,?"
    		// and binds a, b and an empty string.
    		String[] bhArr = bhs.split(",", -1);
    		StringBuilder placeholders = new StringBuilder();
    		for(int k=0;k<bhArr.length;k++){
    			placeholders.append(k>0 ? ",?" : "?");
    		}
    		JdbcDAO dao = new JdbcDAO();
    		// Only the generated placeholders are concatenated into the SQL; the BH values
    		// themselves are bound as parameters.
    		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHHYHZ WHERE BH IN ("+placeholders+")");
    		for(String bh : bhArr){
    			query.addParameter(Integer.valueOf(Types.VARCHAR), bh);
    		}
            int i = dao.executeSQL(query);
            if( i > 0){
            	log.info("批量删除用户"+i+"条记录！");
            }else{
            	log.error("批量删除用户出错！");
            }
            // The returned count is the executeSQL result, which is also what gets logged.
            return i;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("批量删除用户出错！",e);
		}
    }
}
