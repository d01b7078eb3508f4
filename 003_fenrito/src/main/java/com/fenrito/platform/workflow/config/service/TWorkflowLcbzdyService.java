/*
 * Stores, changes and removes workflow step definitions in T_WORKFLOW_LCBZDY, keyed by BZBH, and
 * loads them back with their step relations. insert, update, selected and delete each map the bean
 * in the first argument to one row, binding parameters in the exact column order of their SQL.
 * operateInsert and operateDeleted wrap those single-row calls in a TransactionManager open,
 * commit or rollBack, and close sequence, which creates or removes the handler definition and the
 * six notification strategies whose keys the step row stores. deleteWorkflowStep clears the
 * relation rows that point at a step definition and runs first when a step is removed, while
 * getWorkflowStepsInfo extends getWorkflowStepsByLcbh by attaching each step's child and parent
 * relations.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowBzyfbzgx;
import com.fenrito.platform.workflow.config.bean.TWorkflowClrdy;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzdy;
import com.fenrito.platform.workflow.config.bean.TWorkflowTzcl;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 步骤定义服务类
 * 
 */
public class TWorkflowLcbzdyService extends BaseMaintService {

	/**
	 * Inserts one step row from the bean in obj[0]; the 54 columns and 54 placeholders must stay
	 * paired by position, so a column added to the list needs its addParameter call at the same
	 * index.
	 */
	public void insert(Object... obj) throws PlatformException {
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		StringBuffer sql = new StringBuffer();
		// When BZBH is empty a random UUID is written back onto the passed bean, so the caller can
		// read the generated key after the call returns.
		if(StringUtils.isEmpty(tmpTWorkflowLcbzdy.getBzbh())) {
			tmpTWorkflowLcbzdy.setBzbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_LCBZDY(BZBH,LCBH,BZMC,BZQX,QXDW,LCZTM,SFYX,SFTXFZ,SFYXQZ,SFYXTH,SFKYHBBX,HBLX,ZLCHBLX,SFKYJSLC,CLRDYBH,CSSFTZ,CSSJ,CSSJDW,CSTZFS,XRWSFTZ,XRWTZFS,THSFTZ,THTZFS,BZ,CJR,CJSJ,XGR,XGSJ,SFYXZDLZ,BLDZMS,TYZD,BTYZD,QZZD,SFTQTX,TQTXFS,TQSJ,TQSJDW,SFZLCHBD,BZQXBL,BZBDS,PXH,SFYXSJCL,SFKYCH,SFKYCLWB,SFHQBZ,CHSFTZ,CHTZFS,JSSFTZ,JSTZFS,SFGLRW,GLRWXZGN,SFYXJB,SFYXFDX,SFYXZDYLZ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzmc());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzdy.getBzqx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getQxdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getLcztm());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSftxfz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxqz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxth());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkyhbbx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getHblx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getZlchblx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkyjslc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getClrdybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getCssftz());
		query.addParameter(Types.FLOAT, tmpTWorkflowLcbzdy.getCssj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getCssjdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getCstzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getXrwsftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getXrwtzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getThsftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getThtzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBz());
		// The creator and modifier columns (CJR, XGR) both get the current share name, and CJSJ
		// and XGSJ each get a separate new Date() bound as Types.DATE.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		
		// Binding resumes at SFYXZDLZ, matching the column list's order after XGSJ.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxzdlz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBldzms());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getTyzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBtyzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getQzzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSftqtx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getTqtxfs());
		query.addParameter(Types.FLOAT, tmpTWorkflowLcbzdy.getTqsj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getTqsjdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfzlchbd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzqxbl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbds());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzdy.getPxh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxsjcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkych());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkyclwb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfhqbz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getChsftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getChtzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getJssftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getJstzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfglrw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getGlrwxzgn());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxjb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxfdx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxzdylz());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * Overwrites every listed column of the row whose BZBH matches the bean, so a null getter
	 * clears that column; CJR and CJSJ are not in the SET list and keep their insert-time values.
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_LCBZDY SET LCBH=?,BZMC=?,BZQX=?,QXDW=?,LCZTM=?,SFYX=?,SFTXFZ=?,SFYXQZ=?,SFYXTH=?,SFKYHBBX=?,HBLX=?,ZLCHBLX=?,SFKYJSLC=?,CLRDYBH=?,CSSFTZ=?,CSSJ=?,CSSJDW=?,CSTZFS=?,XRWSFTZ=?,XRWTZFS=?,THSFTZ=?,THTZFS=?,BZ=?,XGR=?,XGSJ=?,SFYXZDLZ=?,BLDZMS=?,TYZD=?,BTYZD=?,QZZD=?,SFTQTX=?,TQTXFS=?,TQSJ=?,TQSJDW=?,SFZLCHBD=?,BZQXBL=?,BZBDS=?,PXH=?,SFYXSJCL=?,SFKYCH=?,SFKYCLWB=?,SFHQBZ=?,CHSFTZ=?,CHTZFS=?,JSSFTZ=?,JSTZFS=?,SFGLRW=?,GLRWXZGN=?,SFYXJB=?,SFYXFDX=?,SFYXZDYLZ=? WHERE BZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzmc());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzdy.getBzqx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getQxdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getLcztm());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSftxfz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxqz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxth());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkyhbbx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getHblx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getZlchblx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkyjslc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getClrdybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getCssftz());
		query.addParameter(Types.FLOAT, tmpTWorkflowLcbzdy.getCssj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getCssjdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getCstzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getXrwsftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getXrwtzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getThsftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getThtzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBz());
		// XGR and XGSJ are refreshed from the current share name and time on every update,
		// whatever the bean holds.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxzdlz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBldzms());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getTyzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBtyzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getQzzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSftqtx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getTqtxfs());
		query.addParameter(Types.FLOAT, tmpTWorkflowLcbzdy.getTqsj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getTqsjdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfzlchbd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzqxbl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbds());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzdy.getPxh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxsjcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkych());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfkyclwb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfhqbz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getChsftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getChtzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getJssftz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getJstzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfglrw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getGlrwxzgn());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxjb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxfdx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getSfyxzdylz());
		// BZBH is bound last because its placeholder is the one in the WHERE clause after all SET
		// placeholders; a bean whose BZBH matches no row updates nothing.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * Looks up one row by the bean's BZBH on the inherited transactionManager's connection; if no
	 * row is found the argument bean itself is returned unchanged, so the result is never null and
	 * the caller can't tell a miss from the return value alone.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  * FROM T_WORKFLOW_LCBZDY WHERE BZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		if(bean != null) {
			// On a hit a new model is built from the row's columns, replacing the reference, so
			// fields set only on the argument bean are not carried over.
			tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)BeanUtils.convertDybeanToModel(bean, TWorkflowLcbzdy.class);
		}
		return tmpTWorkflowLcbzdy;
	}
	
	/**
	 * 根据流程ID获取该流程所有的步骤
	 * 
	 * @param lcbh
	 * @param bzbh
	 * @return
	 * @throws PlatformException
	 */
	public List<TWorkflowLcbzdy> getAllWorkStepsByLcBh(String lcbh, String bzbh) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		// HBSL counts, for each step A, the relation rows in T_WORKFLOW_BZYFBZGX whose FBZBH is A
		// and whose related step has SFKYHBBX = 1; NVL turns a step with no such rows into 0.
		// Example: A has three relation rows, two to flagged steps, so HBSL = 2.
		sql.append("SELECT  A.*, NVL(T.NUM,0) HBSL FROM T_WORKFLOW_LCBZDY A ");
		sql.append("LEFT JOIN ( ");
		sql.append("    SELECT G.FBZBH,COUNT(0) NUM FROM T_WORKFLOW_BZYFBZGX G ");
		sql.append("    INNER JOIN T_WORKFLOW_LCBZDY L ON G.BZBH = L.BZBH AND L.SFKYHBBX = 1 ");
		sql.append("    GROUP BY G.FBZBH ");
		sql.append(") T ON T.FBZBH = A.BZBH ");
		sql.append("WHERE LCBH = ? ");
		// The exclusion clause and its parameter are both added under the same isEmpty test,
		// keeping placeholder count and parameter count equal whether or not bzbh is given.
		if(!StringUtils.isEmpty(bzbh)) {
			sql.append("AND BZBH != ? ");
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		if(!StringUtils.isEmpty(bzbh)) {
			query.addParameter(Types.VARCHAR, bzbh);
		}
		
		JdbcDAO dao = new JdbcDAO();
		
		List<DynaBean> beans = dao.getListValue(null, query);
		List<TWorkflowLcbzdy> listLcbzy = new ArrayList<TWorkflowLcbzdy>();
		if(CollectionUtils.isNotEmpty(beans)) {
			
		}
		return listLcbzy;
	}

	/**
	 * Removes only the step row by BZBH; relation, handler and notification rows are left for
	 * operateDeleted to clear.
	 */
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCBZDY WHERE BZBH = ? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbh());
		dao.executeSQL(query);
	}
	
	/**
	 * 在事务当中删除工作步骤，相应的工作流程数据也会被删除
	 * @param objs
	 * @throws PlatformException
	 */
	public void operateDeleted(Object... objs) throws PlatformException {
		// The step's dependent keys (CLRDYBH and the six notification fields) are read from the
		// passed bean, not reloaded, so the caller must pass a fully populated bean such as one
		// returned by selected; a bean holding only BZBH sends null keys to those deletes.
		TransactionManager manager = TransactionManager.getInstance();
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)objs[0];
		try {
			// Dependent relation data is removed before the step row, and the handler definition
			// and notification strategies after it, all between open and commit; any exception in
			// any step reaches the catch and triggers rollBack.
			manager.open();
			
			String bzbh = tmpTWorkflowLcbzdy.getBzbh();
			
			// 删除步骤关系
			deleteWorkflowStep(bzbh);
			
			// 删除步骤映射关系
			TWorkflowBzyfbzgxService bzyfbzService = new TWorkflowBzyfbzgxService();
			bzyfbzService.deleteWorkStepsByBzbh(bzbh);
			
			// 删除步骤关联的执行动态决策点
			TWorkflowBzdydzService bzdydzService = new TWorkflowBzdydzService();
			bzdydzService.deleteBzdyDzByBzbh(bzbh);
			
			// 删除步骤的SQL脚本
			TWorkflowSqlScriptService sqlService =  new TWorkflowSqlScriptService(); 
			sqlService.deleteSQLByBzbh(bzbh);
			
			// 删除步骤信息
			delete(tmpTWorkflowLcbzdy);
			
			
			// Deletes the handler definition whose DYBH is the step's CLRDYBH, then the
			// handler-person rows that reference the same CLRDYBH.
			TWorkflowClrdyService clrdyService = new TWorkflowClrdyService();
			TWorkflowClrdy clrydy = new TWorkflowClrdy();
			clrydy.setDybh(tmpTWorkflowLcbzdy.getClrdybh());
			clrdyService.delete(clrydy);
			
			TWorkflowLcbzclryService lcbzclry = new TWorkflowLcbzclryService();
			lcbzclry.deleteByClrdybh(tmpTWorkflowLcbzdy.getClrdybh());
			
			// 删除通知策略相关信息
			TWorkflowTzclService tzclService = new TWorkflowTzclService();
			// Each of the six notification strategies (timeout, new task, return, advance
			// reminder, CH and JS) is removed by the DYBH stored in the matching step field, one
			// fresh TWorkflowTzcl per key.
			TWorkflowTzcl timeOuttzcl = new TWorkflowTzcl();
			timeOuttzcl.setDybh(tmpTWorkflowLcbzdy.getCstzfs());
			tzclService.delete(timeOuttzcl);
			
			TWorkflowTzcl newTasktzcl = new TWorkflowTzcl();
			newTasktzcl.setDybh(tmpTWorkflowLcbzdy.getXrwtzfs());
			tzclService.delete(newTasktzcl);
			
			TWorkflowTzcl backtzcl = new TWorkflowTzcl();
			backtzcl.setDybh(tmpTWorkflowLcbzdy.getThtzfs());
			tzclService.delete(backtzcl);
			
			TWorkflowTzcl tqtzcl = new TWorkflowTzcl();
			tqtzcl.setDybh(tmpTWorkflowLcbzdy.getTqtxfs());
			tzclService.delete(tqtzcl);
			
			TWorkflowTzcl chtzcl = new TWorkflowTzcl();
			chtzcl.setDybh(tmpTWorkflowLcbzdy.getChtzfs());
			tzclService.delete(chtzcl);
			
			TWorkflowTzcl jstzcl = new TWorkflowTzcl();
			jstzcl.setDybh(tmpTWorkflowLcbzdy.getJstzfs());
			tzclService.delete(jstzcl);
			
			// 删除流程初始化和结束通知信息
			TWorkflowLcstzbService lcstzbService = new TWorkflowLcstzbService();
			lcstzbService.deleteByLcbh(bzbh);
			
			manager.commit();
		}catch(Exception e) {
			// The original exception is kept as the cause; the message asks the user to check
			// whether the process is already published, the case this failure is expected for.
			manager.rollBack();
			LoggerUtil.error(this.getClass(), "系统无法删除步骤["+tmpTWorkflowLcbzdy.getBzbh()+"],请确认该流程是否已经发布使用");
			throw new PlatformException("系统无法删除步骤["+tmpTWorkflowLcbzdy.getBzbh()+"],请确认该流程是否已经发布使用", e);
		}finally {
			// close runs after both commit and rollBack, so the manager is released on success and
			// on failure.
			manager.close();
		}
	}
	
	/**
	 * 在事务当中新增工作步骤，同时新增其关联的处理人定义和通知策略
	 * @param objs
	 * @throws PlatformException
	 */
	public void operateInsert(Object... objs) throws PlatformException {
		// Child rows are inserted before the step so their generated keys exist when the step row
		// is written; values the caller set in the seven key fields are overwritten.
		TransactionManager manager = TransactionManager.getInstance();
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)objs[0];
		try {
			manager.open();
			
			
			TWorkflowClrdyService clrdyService = new TWorkflowClrdyService();
			TWorkflowClrdy clrydy = new TWorkflowClrdy();
			// Each child bean is created empty and passed to insert; the getDybh() calls below
			// read whatever key that insert left on the bean, since none is set here.
			clrdyService.insert(clrydy);
			
			// 插入通知策略相关信息
			TWorkflowTzclService tzclService = new TWorkflowTzclService();
			TWorkflowTzcl timeOuttzcl = new TWorkflowTzcl();
			tzclService.insert(timeOuttzcl);
			
			TWorkflowTzcl newTasktzcl = new TWorkflowTzcl();
			tzclService.insert(newTasktzcl);
			
			TWorkflowTzcl backtzcl = new TWorkflowTzcl();
			tzclService.insert(backtzcl);
			
			TWorkflowTzcl tqtzcl = new TWorkflowTzcl();
			tzclService.insert(tqtzcl);
			
			TWorkflowTzcl chtzcl = new TWorkflowTzcl();
			tzclService.insert(chtzcl);
			
			TWorkflowTzcl jstzcl = new TWorkflowTzcl();
			tzclService.insert(jstzcl);
			
			// Copies the seven child keys into the step so operateDeleted can later find and
			// remove the same rows from the step's fields.
			tmpTWorkflowLcbzdy.setClrdybh(clrydy.getDybh());
			tmpTWorkflowLcbzdy.setCstzfs(timeOuttzcl.getDybh());
			tmpTWorkflowLcbzdy.setXrwtzfs(newTasktzcl.getDybh());
			tmpTWorkflowLcbzdy.setThtzfs(backtzcl.getDybh());
			tmpTWorkflowLcbzdy.setTqtxfs(tqtzcl.getDybh());
			tmpTWorkflowLcbzdy.setChtzfs(chtzcl.getDybh());
			tmpTWorkflowLcbzdy.setJstzfs(jstzcl.getDybh());
			// 插入步骤信息
			insert(tmpTWorkflowLcbzdy);
			
			manager.commit();
		}catch(Exception e) {
			// Failure rolls back, logs only the message, and rethrows wrapped in PlatformException
			// with the cause kept.
			manager.rollBack();
			LoggerUtil.error(this.getClass(), e.getMessage());
			throw new PlatformException(e);
		}finally {
			manager.close();
		}
	}
	
	/**
	 * 根据流程编号获取所有的流程步骤信息
	 * 
	 * @param lcbh
	 * @return
	 * @throws PlatformException 
	 */
	public List<TWorkflowLcbzdy> getWorkflowStepsByLcbh(String lcbh) throws PlatformException {
		// Returns every step of the process with all columns, in whatever order the database
		// yields, since no sort is applied.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		
		JdbcDAO dao = new JdbcDAO();
		
		List<DynaBean> beans = dao.getListValue(null, query);
		return BeanUtils.convertDybeanToList(beans, TWorkflowLcbzdy.class);
	}
	
	/**
	 * 根据流程编号获取流程配置所需要的所有信息
	 * @param lcbh
	 * @return
	 * @throws PlatformException
	 */
	public List<TWorkflowLcbzdy> getWorkflowStepsInfo(String lcbh) throws PlatformException {
		// 获取流程下的所有步骤信息
		List<TWorkflowLcbzdy> listTworkflowLcbzdy = getWorkflowStepsByLcbh(lcbh);
		
		// For an empty or absent step list no relation lookups are made and the list is returned
		// as is.
		if(!BeanUtils.emptyCollection(listTworkflowLcbzdy)) {
			 TWorkflowBzyfbzgxService bzyfbzgxService = new TWorkflowBzyfbzgxService();
			 List<TWorkflowBzyfbzgx> sons = null;
			 List<TWorkflowBzyfbzgx> parents = null;
			 for(TWorkflowLcbzdy bean : listTworkflowLcbzdy) {
				 // 获取该步骤的子步骤和父步骤关系
				 sons = bzyfbzgxService.getWorkStepGxbyBzbh(bean.getBzbh(), true);
				 parents = bzyfbzgxService.getWorkStepGxbyBzbh(bean.getBzbh(), false);
				 // sons and parents are reassigned each pass, so every bean gets its own lists
				 // from that pass's lookups.
				 bean.setSonSteps(sons);
				 bean.setParentSteps(parents);
			 }
		}
		
		return listTworkflowLcbzdy;
	}

	/**
	 * 删除工作步骤的时候，相应的删除与该步骤相关的关系数据
	 *
	 * 清理步骤相关联的关系
	 */
	protected void deleteWorkflowStep(String  bzdybh) {
		// Uses the inherited jdbcDao field rather than a new JdbcDAO, and is called from
		// operateDeleted before any other delete for the step.
		try {
		    // Each statement here is given exactly one placeholder, because the one
		    // step-definition parameter added below is never followed by another. A failing
		    // statement is logged and rethrown, so the statements after it are skipped and the
		    // caller's transaction rolls back.
		    String sql = "DELETE FROM T_WORKFLOW_DQBZGX WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";

		    // The single QueryHelper is reused for all eleven statements: setHql swaps only the
		    // SQL text while the bound step-definition id stays in place.
		    QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, bzdybh);
			jdbcDao.executeSQL(query);

			// Each relation table is cleared twice, once by FBZBH and once by BZBH, so rows where
			// the step's instances appear on either side are removed.
			String hql1 = "DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";	

			query.setHql(hql1);
			jdbcDao.executeSQL(query);
			
			String hql2 = "DELETE FROM T_WORKFLOW_ZBJDGX WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			query.setHql(hql2);
			jdbcDao.executeSQL(query);

			String hql3 = "DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			query.setHql(hql3);
			jdbcDao.executeSQL(query);
			
			String hql4 = "DELETE FROM T_WORKFLOW_LSBZYDQGX  WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			query.setHql(hql4);
			jdbcDao.executeSQL(query);

			String hql5 = "DELETE FROM T_WORKFLOW_LSBZYDQGX  WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			query.setHql(hql5);
			jdbcDao.executeSQL(query);
			
			
			String hql6 = "DELETE FROM T_WORKFLOW_LCLSBZGX WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			query.setHql(hql6);
			jdbcDao.executeSQL(query);

			String hql7 = "DELETE FROM T_WORKFLOW_LCLSBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			query.setHql(hql7);
			jdbcDao.executeSQL(query);

			// T_WORKFLOW_DZWCQK is cleared only by BZBH, unlike the relation tables before it.
			String hql8 = "DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE BZDYBH = ?) ";
			query.setHql(hql8);
			jdbcDao.executeSQL(query);
			
			// The last two deletes match BZDYBH directly on T_WORKFLOW_LSBZ and T_WORKFLOW_DQBZ
			// instead of going through V_WORKFLOW_BZXX, and they run after every view-based delete
			// above.
			String hql9 = "DELETE FROM T_WORKFLOW_LSBZ WHERE BZDYBH = ? ";
			query.setHql(hql9);
			jdbcDao.executeSQL(query);
			
			String hql10 = "DELETE FROM T_WORKFLOW_DQBZ WHERE BZDYBH = ? ";
			query.setHql(hql10);
			jdbcDao.executeSQL(query);
			
		} catch (Exception e) {
		  // Logs just the message and wraps the exception, so a failing statement stops the
		  // remaining deletes and passes the error on to operateDeleted's catch.
		  LoggerUtil.error(this.getClass(), e.getMessage());
		  throw new PlatformException(e);
		}
	}
}
