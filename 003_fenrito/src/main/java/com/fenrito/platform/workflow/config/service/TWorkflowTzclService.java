/*
 * Maintains notification-handling records in T_WORKFLOW_TZCL and keeps the matching flags in step
 * and workflow definitions in line with them. insert, update, selected and delete each work on one
 * record keyed by DYBH. selected also merges in the notification flag and time that the step
 * definition holds for the requested notification type. operateUpdate and
 * updateWorkflowNotifyConfig each wrap an insert-or-update and a write to the owning definition in
 * one TransactionManager open/commit/close cycle. They insert first, so a DYBH generated by insert
 * is on the bean before it is copied into the definition.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzdy;
import com.fenrito.platform.workflow.config.bean.TWorkflowTzcl;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowTzclService extends BaseMaintService {
    /**
     * Takes the TWorkflowTzcl as obj[0]. Creator and modifier are both the current
     * ActionHelper.getShareName() user, and both timestamps are the current time.
     */
    public void insert(Object... obj) throws PlatformException {
        // 执行业务操作：插入数据库
        TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
        StringBuffer sql = new StringBuffer();
        // A missing DYBH gets a random UUID written back onto the bean, which is how operateUpdate
        // and updateWorkflowNotifyConfig learn the new key after calling insert.
        if(StringUtils.isEmpty(tmpTWorkflowTzcl.getDybh())){
        	tmpTWorkflowTzcl.setDybh(UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_WORKFLOW_TZCL(DYBH,SFDXTZ,SFYJTZ,SFMQTZ,TZNR,BZ,CJR,CJSJ,XGR,XGSJ,TZR,TZRLX,TZSJ,TZSJDW) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        // The addParameter calls bind by position, so their order must match the fourteen columns
        // listed above.
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfdxtz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfyjtz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfmqtz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTznr());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getBz());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzr());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzrlx());
        query.addParameter(Types.NUMERIC, tmpTWorkflowTzcl.getTzsj());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzsjdw());
        JdbcDAO dao = new JdbcDAO();
        dao.executeSQL(query);
    }
    
    /**
     * Rewrites every editable column of the row whose DYBH matches, leaving CJR and CJSJ
     * untouched; an unmatched DYBH changes nothing and raises no error here.
     */
    public void update(Object... obj) throws PlatformException {
        // 执行业务操作：更新表单
        TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE T_WORKFLOW_TZCL SET SFDXTZ=?,SFYJTZ=?,SFMQTZ=?,TZNR=?,TZR=?,TZRLX=?,TZSJ=?,TZSJDW=?,BZ=?,XGR=?,XGSJ=? WHERE DYBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfdxtz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfyjtz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfmqtz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTznr());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzr());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzrlx());
        query.addParameter(Types.NUMERIC, tmpTWorkflowTzcl.getTzsj());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzsjdw());
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getBz());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        // DYBH is bound last because it fills the WHERE placeholder after the eleven SET values.
        query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
        JdbcDAO dao = new JdbcDAO();
        dao.executeSQL(query);
    }
    
    /**
     * 工作流步骤配置_获取提醒处理信息界面
     */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		// Reads the step id and type from the incoming bean before the database copy below may
		// replace it, so they can be put back afterwards.
		TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl)obj[0];
	    String bzbh = tmpTWorkflowTzcl.getBzbh();
	    String sftzType = tmpTWorkflowTzcl.getSftzType();
	    
	    //从步骤定义中获取基本信息,如通知方式等
	    TWorkflowLcbzdyService lcbzdyService = new TWorkflowLcbzdyService();
	    TWorkflowLcbzdy lcbzdy = new TWorkflowLcbzdy();
	    
	    // Without a step id, lcbzdy stays an empty new bean and none of the per-type copying below
	    // runs.
	    if(!StringUtils.isEmpty(bzbh)){
	    	lcbzdy.setBzbh(bzbh);
	    	lcbzdy = (TWorkflowLcbzdy)lcbzdyService.selected(lcbzdy);
	    	//存在步骤Id 且未指定通知方式编号时，取步骤定义中的提前提醒方式
	    	if("W".equals(sftzType)&&StringUtils.isEmpty(tmpTWorkflowTzcl.getDybh())){
	    		tmpTWorkflowTzcl.setDybh(lcbzdy.getTqtxfs());
	    	}
	    }
		
		StringBuffer sql = new StringBuffer();
		// TZR, TZRLX, TZSJ and TZSJDW are read too, so a later update keeps them.
		sql.append("SELECT  DYBH,SFDXTZ,SFYJTZ,SFMQTZ,TZNR,BZ,CJR,CJSJ,XGR,XGSJ,TZR,TZRLX,TZSJ,TZSJDW FROM T_WORKFLOW_TZCL WHERE DYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// If no row matches, the incoming bean is kept and returned with only the step fields
		// below added.
		if(bean!=null){
		    //数据库中存在记录时以数据库为准
			tmpTWorkflowTzcl = (TWorkflowTzcl)BeanUtils.convertDybeanToModel(bean, TWorkflowTzcl.class,false);
		}
		
		// The select lists neither BZBH nor the type, so they are restored from the locals saved
		// above.
		if(!StringUtils.isEmpty(bzbh)){
		    tmpTWorkflowTzcl.setBzbh(bzbh);
		    tmpTWorkflowTzcl.setSftzType(sftzType);
		    
		    //超时是否通知及超时时间
		    if("T".equals(sftzType)){
		    	tmpTWorkflowTzcl.setSftz(lcbzdy.getCssftz());
			    tmpTWorkflowTzcl.setCssj(lcbzdy.getCssj());
			    tmpTWorkflowTzcl.setCssjdw(lcbzdy.getCssjdw());
		    }
		    //新任务是否通知
		    else if("N".equals(sftzType)){
		    	tmpTWorkflowTzcl.setSftz(lcbzdy.getXrwsftz());
		    }
		    else if("B".equals(sftzType)){
		    	tmpTWorkflowTzcl.setSftz(lcbzdy.getThsftz());
		    }
		    //提醒
		    else if("W".equals(sftzType)){
		    	tmpTWorkflowTzcl.setSftz(lcbzdy.getSftqtx());
		    	tmpTWorkflowTzcl.setCssj(lcbzdy.getTqsj());
			    tmpTWorkflowTzcl.setCssjdw(lcbzdy.getTqsjdw());
		    }
		    else if("C".equals(sftzType)){
		    	tmpTWorkflowTzcl.setSftz(lcbzdy.getChsftz());
		    }
	        //结束是否通知
	        else if("J".equals(sftzType)){
	        	tmpTWorkflowTzcl.setSftz(lcbzdy.getJssftz());
	        }
		}
		
		return tmpTWorkflowTzcl;
	}

	 /**
	  * Removes only the T_WORKFLOW_TZCL row; any step or workflow definition still holding this
	  * DYBH is left as is.
	  */
	 public void delete(Object... obj) throws PlatformException {
		 TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
		 JdbcDAO dao = new JdbcDAO();
		 QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = ?");
		 query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
		 dao.executeSQL(query);
	 }
    
	 /**
	  * 提醒处理方式信息保存时，更新步骤定义中的相关信息
	 */
	public void operateUpdate(Object... objs) throws PlatformException {
		    //1.通知处理方式保存
			 TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) objs[0];
			 // open, commit and rollBack bracket both the notification save and the step update,
			 // and close runs in finally whether or not commit happened.
			 TransactionManager manager=TransactionManager.getInstance();
		    try{
			    manager.open();
			    String tzclDybh=tmpTWorkflowTzcl.getDybh(); 
				// An existing DYBH means update. Otherwise insert assigns a UUID, which is re-read
				// into tzclDybh for linking a "W" reminder to the step.
				if(!StringUtils.isEmpty(tmpTWorkflowTzcl.getDybh())){
					this.update(tmpTWorkflowTzcl);
				}else{
					this.insert(tmpTWorkflowTzcl);
					tzclDybh = tmpTWorkflowTzcl.getDybh();
				}
				
				//2.更新步骤定义中的相关信息
				TWorkflowLcbzdyService lcbzdyService = new TWorkflowLcbzdyService();
			    TWorkflowLcbzdy lcbzdy = new TWorkflowLcbzdy();
			    //根据Id 查找步骤定义记录
				lcbzdy.setBzbh(tmpTWorkflowTzcl.getBzbh());
		    	lcbzdy = (TWorkflowLcbzdy)lcbzdyService.selected(lcbzdy);
		    	// A step bean with an empty BZBH is treated as a missing step. The exception is
		    	// caught below, rolls back the notification save and is rethrown wrapped.
		    	if(StringUtils.isEmpty(lcbzdy.getBzbh())){
		    		throw new PlatformException("更新工作流步骤通知方式出错,无法获取步骤信息!");
		    	}
		    	
		    	//获取基本信息
		    	String sftz =tmpTWorkflowTzcl.getSftz();
		    	String sftztyp = tmpTWorkflowTzcl.getSftzType();
		    	Float cssj = tmpTWorkflowTzcl.getCssj();
		    	String csdw= tmpTWorkflowTzcl.getCssjdw();
		    	
		    	// Flags are copied only when both the flag and the type are given; otherwise the
		    	// step is still saved by lcbzdyService.update, unchanged by this branch.
		    	if(!StringUtils.isEmpty(sftz)&&!StringUtils.isEmpty(sftztyp)){
				    //超时是否通知
				    if("T".equals(sftztyp)){
				    	lcbzdy.setCssftz(sftz);
				    	// Time and unit are copied only as a pair. With CSSJ 2 but an empty unit,
				    	// CSSFTZ changes and the step keeps its old CSSJ and CSSJDW.
				    	if(cssj!=null&&!StringUtils.isEmpty(csdw)){
				    		lcbzdy.setCssj(cssj);
				    		lcbzdy.setCssjdw(csdw);
				    	}
				    }
				    //新任务是否通知
				    else if("N".equals(sftztyp)){
				    	lcbzdy.setXrwsftz(sftz);
				    }
				    else if("B".equals(sftztyp)){
				    	lcbzdy.setThsftz(sftz);
				    }
				    //提醒
				    else if("W".equals(sftztyp)){
				    	if(cssj!=null&&!StringUtils.isEmpty(csdw)){
				    		lcbzdy.setTqsj(cssj);
				    		lcbzdy.setTqsjdw(csdw);
				    	}
				    	lcbzdy.setSftqtx(sftz);
				    	// Stores the notification record key on the step, which selected later
				    	// uses to find this record when called with type "W" and no DYBH.
				    	lcbzdy.setTqtxfs(tzclDybh);
				    }
				    else if("C".equals(sftztyp)){
				    	lcbzdy.setChsftz(sftz);
				    }
			        //结束是否通知
			        else if("J".equals(sftztyp)){
			        	lcbzdy.setJssftz(sftz);
			        }
		    	}
		    	//更新步骤信息
		    	lcbzdyService.update(lcbzdy);
			    
			    manager.commit();
		    }catch(Exception e){
		    	// Any exception, including the PlatformException thrown above, is rolled back,
		    	// logged by its message and rethrown as a new PlatformException wrapping it.
		    	manager.rollBack();
				LoggerUtil.error(this.getClass(), e.getMessage());
				throw new PlatformException(e);
			}finally{
				manager.close();
			} 
	}
	
	/**
	 * 工作流定义_定义管理_保存工作流通知方式
	 */
	public void updateWorkflowNotifyConfig(String workflowdefinitionID,
			TWorkflowTzcl advanceTzcl, TWorkflowTzcl timeoutTzcl) {
		// Saves a workflow definition's advance and timeout records and links them to it in one
		// transaction. On failure it logs before rolling back, the reverse of operateUpdate's
		// order.
		TransactionManager tanManager = TransactionManager.getInstance();
		try {
			tanManager.open();
			// 完成提前、超时提醒保存
			if (StringUtils.isEmpty(advanceTzcl.getDybh())) {
				this.insert(advanceTzcl);
			} else {
				this.update(advanceTzcl);
			}
			if (StringUtils.isEmpty(timeoutTzcl.getDybh())) {
				this.insert(timeoutTzcl);
			} else {
				this.update(timeoutTzcl);
			}
			//  更新业务流程定义
			updateWorkflowNofifyDefinition(workflowdefinitionID, advanceTzcl,timeoutTzcl);
			tanManager.commit();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			tanManager.rollBack();
			throw new PlatformException(e);
		} finally {
			tanManager.close();
		}
	}

	/**
	 * Copies the advance record's SFTZ and DYBH into SFTQTX and TQTXFS, and the timeout record's
	 * into SFCSTX and CSTXFS, of the T_WORKFLOW_YWLCDY row whose LCBH equals workflowdefinitionID,
	 * stamping XGR and XGSJ.
	 */
	protected void updateWorkflowNofifyDefinition(String workflowdefinitionID,
			TWorkflowTzcl advanceTzcl, TWorkflowTzcl timeoutTzcl) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_YWLCDY SET SFTQTX=?,TQTXFS=?,SFCSTX=?,CSTXFS=?,XGR=?,XGSJ=? WHERE  LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, advanceTzcl.getSftz());
		query.addParameter(Types.VARCHAR, advanceTzcl.getDybh());
		query.addParameter(Types.VARCHAR, timeoutTzcl.getSftz());
		query.addParameter(Types.VARCHAR, timeoutTzcl.getDybh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, workflowdefinitionID);
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
		
	}
}
