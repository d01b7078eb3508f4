/*
 * Stores notification templates in T_WORKFLOW_TZCL, keyed by DYBH, and links them to workflow
 * steps and workflow definitions. The plain insert/update/selected/delete methods each build one
 * parameterised statement and run it through a new JdbcDAO. selected also loads a step through
 * TWorkflowLcbzdyService and copies that step's flag for the requested type code onto the result.
 * operateUpdate and updateWorkflowNotifyConfig wrap a template save and a linked-record update in
 * one TransactionManager transaction. The template is saved first so that a key generated on
 * insert can be written into the step or definition.
 */
package com.fenrito.platform.workflow.config.service;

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

public class TWorkflowTzclService extends BaseMaintService{

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used, and it must be a TWorkflowTzcl or the cast throws.
		TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// A missing key gets a random UUID, set back on the caller's object so callers can read it
		// after insert returns.
		if (StringUtils.isEmpty(tmpTWorkflowTzcl.getDybh())) {
			tmpTWorkflowTzcl.setDybh(UUID.randomUUID().toString());
		}
		
		sql.append("INSERT INTO T_WORKFLOW_TZCL(DYBH,SFDXTZ,SFYJTZ,SFMQTZ,TZNR,BZ,CJR,CJSJ,XGR,XGSJ,TZR,TZRLX,TZSJ,TZSJDW) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfdxtz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfyjtz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getSfmqtz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTznr());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getBz());
		// Creator and modifier are both the current share name with the current time, so a new row
		// starts with equal created and modified values.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzr());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzrlx());
		query.addParameter(Types.NUMERIC, tmpTWorkflowTzcl.getTzsj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getTzsjdw());
		dao.executeSQL(query);
	}

	
	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// Parameters below must follow this SET order exactly, with the DYBH key bound last; CJR
		// and CJSJ are left untouched, and null fields overwrite stored values.
		sql.append("UPDATE T_WORKFLOW_TZCL SET SFDXTZ=?,SFYJTZ=?,SFMQTZ=?,TZNR=?,TZR=?,TZRLX=?,TZSJ=?,TZSJDW=?,BZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE DYBH = ? ");
		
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
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
		dao.executeSQL(query);
	}

	
	
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
		
		// bzbh and sftzType are read before the query because the object built from the row
		// replaces the input and may not carry them.
		String bzbh = tmpTWorkflowTzcl.getBzbh();
		String sftzType = tmpTWorkflowTzcl.getSftzType(); 
		TWorkflowLcbzdyService lcbzdyService = new TWorkflowLcbzdyService();
		TWorkflowLcbzdy lcbzdy = new TWorkflowLcbzdy();
		if (!StringUtils.isEmpty(bzbh)) {
			lcbzdy.setBzbh(bzbh);
			lcbzdy = (TWorkflowLcbzdy) lcbzdyService.selected(lcbzdy);
			// For type "W" with no key given, the step's Tqtxfs value becomes the key, so the
			// template linked to that step is read; for example, a step whose Tqtxfs is "a1" leads
			// to WHERE DYBH = 'a1'.
			if ("W".equals(sftzType) && StringUtils.isEmpty(tmpTWorkflowTzcl.getDybh())) {
				tmpTWorkflowTzcl.setDybh(lcbzdy.getTqtxfs());
			}
		}
		
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  DYBH,SFDXTZ,SFYJTZ,SFMQTZ,TZNR,BZ,CJR,CJSJ,XGR,XGSJ,TZR,TZRLX,TZSJ,TZSJDW ");
		sql.append("FROM T_WORKFLOW_TZCL ");
		sql.append("WHERE DYBH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// With no matching row the input object is returned as it came in, still carrying the
		// request fields.
		if (bean != null) {
			tmpTWorkflowTzcl = BeanUtils.convertDybeanToModel(bean, TWorkflowTzcl.class, false);
		}
		
		if (!StringUtils.isEmpty(bzbh)) {
			tmpTWorkflowTzcl.setBzbh(bzbh);
			tmpTWorkflowTzcl.setSftzType(sftzType);
			// Each type code selects a different step flag; only "T" and "W" also copy a time and
			// unit, and an unknown code leaves sftz unset.
			if ("T".equals(sftzType)) {
				tmpTWorkflowTzcl.setSftz(lcbzdy.getCssftz());
				tmpTWorkflowTzcl.setCssj(lcbzdy.getCssj());
				tmpTWorkflowTzcl.setCssjdw(lcbzdy.getCssjdw());
			} else if ("N".equals(sftzType)) {
				tmpTWorkflowTzcl.setSftz(lcbzdy.getXrwsftz());
			} else if ("B".equals(sftzType)) {
				tmpTWorkflowTzcl.setSftz(lcbzdy.getThsftz());
			} else if ("W".equals(sftzType)) {
				tmpTWorkflowTzcl.setSftz(lcbzdy.getSftqtx());
				tmpTWorkflowTzcl.setCssj(lcbzdy.getTqsj());
				tmpTWorkflowTzcl.setCssjdw(lcbzdy.getTqsjdw());
			} else if ("C".equals(sftzType)) {
				tmpTWorkflowTzcl.setSftz(lcbzdy.getChsftz());
			} else if ("J".equals(sftzType)) {
				tmpTWorkflowTzcl.setSftz(lcbzdy.getJssftz());
			}
		}
		
		return tmpTWorkflowTzcl;
	}

	
	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl) obj[0];
		
		JdbcDAO dao = new JdbcDAO();
		// Removes only the template row; any step or definition still holding this DYBH is not
		// changed here.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowTzcl.getDybh());
		dao.executeSQL(query);
	}
	
	
	/**
	 * 同时保存/更新提醒消息模板和工作流步骤信息
	 * @param objs
	 */
	@Override
	public void operateUpdate(Object... objs) throws PlatformException {
		TWorkflowTzcl tmpTWorkflowTzcl = (TWorkflowTzcl)objs[0];
		TransactionManager manager = TransactionManager.getInstance();
		try {
			manager.open();
			// The key is captured before saving, and it is re-read after insert because insert may
			// have generated it.
			String tzclDybh = tmpTWorkflowTzcl.getDybh();
			
			//保存/更新提醒消息模板
			if (!StringUtils.isEmpty(tmpTWorkflowTzcl.getDybh())) {
				this.update(tmpTWorkflowTzcl);
			} else {
				this.insert(tmpTWorkflowTzcl);
				tzclDybh = tmpTWorkflowTzcl.getDybh();
			}
			
			//更新工作流步骤信息
			TWorkflowLcbzdyService lcbzdyService = new TWorkflowLcbzdyService();
			TWorkflowLcbzdy lcbzdy = new TWorkflowLcbzdy();
			lcbzdy.setBzbh(tmpTWorkflowTzcl.getBzbh());
			
			lcbzdy = (TWorkflowLcbzdy) lcbzdyService.selected(lcbzdy);
			// A step that cannot be found aborts the whole operation, and the catch rolls back the
			// template save made above.
			if (StringUtils.isEmpty(lcbzdy.getBzbh())) {
				throw new PlatformException("更新工作流步骤通知方式出错,无法获取步骤信息!");
			}
			
			
			String sftz = tmpTWorkflowTzcl.getSftz();
			String sftztyp = tmpTWorkflowTzcl.getSftzType();
			Float cssj = tmpTWorkflowTzcl.getCssj();
			String csdw = tmpTWorkflowTzcl.getCssjdw();
			
			// The flag is written only when both flag and type are non-empty, yet the step is
			// still re-saved below with its loaded values either way.
			if (!StringUtils.isEmpty(sftz) && !StringUtils.isEmpty(sftztyp)) {
				
				if ("T".equals(sftztyp)) {
					lcbzdy.setCssftz(sftz);
					// Time and unit change only as a pair; for example, cssj 2.0 with an empty
					// unit keeps the step's previous values.
					if (cssj != null && !StringUtils.isEmpty(csdw)) {
						lcbzdy.setCssj(cssj);
						lcbzdy.setCssjdw(csdw);
					}
				} else if ("N".equals(sftztyp)) {
					lcbzdy.setXrwsftz(sftz);
				} else if ("B".equals(sftztyp)) {
					lcbzdy.setThsftz(sftz);
				} else if ("W".equals(sftztyp)) {
					if (cssj != null && !StringUtils.isEmpty(csdw)) {
						lcbzdy.setTqsj(cssj);
						lcbzdy.setTqsjdw(csdw);
					}
					lcbzdy.setSftqtx(sftz);
					// Storing the template key on the step is what lets selected find this
					// template again for type "W".
					lcbzdy.setTqtxfs(tzclDybh);
				} else if ("C".equals(sftztyp)) {
					lcbzdy.setChsftz(sftz);
				} else if ("J".equals(sftztyp)) {
					lcbzdy.setJssftz(sftz);
				}
			}
			lcbzdyService.update(lcbzdy);
			
			manager.commit();
		} catch(Exception e) {
			manager.rollBack();
			e.printStackTrace();
			throw new PlatformException(e);
		} finally {
			manager.close();
		}
	}
	
	
	/**
	 * Saves the advance and timeout templates, then the definition row, in one transaction. Each
	 * template is inserted when its key is empty and updated otherwise.
	 */
	public void updateWorkflowNotifyConfig(String workflowdefinitionID,TWorkflowTzcl advanceTzcl,TWorkflowTzcl timeoutTzcl){
		
		TransactionManager tanManager = TransactionManager.getInstance();
		try {
			tanManager.open();
			
			if(StringUtils.isEmpty(advanceTzcl.getDybh())){
				insert(advanceTzcl);
			}else{
				update(advanceTzcl);
			}
			if(StringUtils.isEmpty(timeoutTzcl.getDybh())){
				insert(timeoutTzcl);
			}else{
				update(timeoutTzcl);
			}
			// This runs after both saves so that keys generated by insert are already set on
			// advanceTzcl and timeoutTzcl.
			updateWorkflowNofifyDefinition(workflowdefinitionID,advanceTzcl,timeoutTzcl);
			tanManager.commit();
		} catch (Exception e) {
			e.printStackTrace();
			tanManager.rollBack();
			throw new PlatformException(e);
		}finally {
			tanManager.close();
		}
		
	}
	/**
	 * 更新工作流通知配置
	 * @param workflowdefinitionID
	 * @param advanceTzcl
	 * @param timeoutTzcl
	 * @throws PlatformException
	 */
	protected void updateWorkflowNofifyDefinition(String workflowdefinitionID,TWorkflowTzcl advanceTzcl,TWorkflowTzcl timeoutTzcl) throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The advance template's flag and key fill SFTQTX and TQTXFS, and the timeout template's
		// fill SFCSTX and CSTXFS, in the parameter order below.
		sql.append("UPDATE T_WORKFLOW_YWLCDY SET SFTQTX=?,TQTXFS=?,SFCSTX=?,CSTXFS=?,XGR=?,XGSJ=? ");
		sql.append("WHERE  LCBH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, advanceTzcl.getSftz());
		query.addParameter(Types.VARCHAR, advanceTzcl.getDybh());
		query.addParameter(Types.VARCHAR, timeoutTzcl.getSftz());
		query.addParameter(Types.VARCHAR, timeoutTzcl.getDybh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, workflowdefinitionID);
		dao.executeSQL(query);
	}
}
