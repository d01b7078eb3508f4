/*
 * Stores and maintains workflow step definitions: rows of T_WORKFLOW_LCBZDY, keyed by BZBH and
 * grouped by LCBH, through the insert, update, selected and delete hooks of BaseMaintService.
 * operateInsert first creates one handler definition and six notification records. It copies their
 * generated keys onto the step, then inserts the step. operateDeleted removes the step's runtime
 * rows, relations, actions, scripts, the step row and those linked records, all between one
 * TransactionManager open, commit or rollBack and close. getWorkflowStepsInfo loads a process's
 * steps and attaches each step's child and parent links.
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
 * Each overridden hook reads its bean from the first varargs element and ignores any further
 * arguments, so calling one with no arguments fails on obj[0].
 */
public class TWorkflowLcbzdyService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Writes one step row with every column bound by position, so the getter order below must
		// match the 54-name column list exactly; adding a column means adding it in both places at
		// the same index.
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A step arriving without a key (empty per StringUtils.isEmpty) gets a random UUID string,
		// which is also set on the passed bean so callers can read the new key afterwards.
		if(StringUtils.isEmpty(tmpTWorkflowLcbzdy.getBzbh())){
			tmpTWorkflowLcbzdy.setBzbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_LCBZDY(BZBH,LCBH,BZMC,BZQX,QXDW,LCZTM,SFYX,SFTXFZ,SFYXQZ,SFYXTH,SFKYHBBX,HBLX,ZLCHBLX,SFKYJSLC,CLRDYBH,CSSFTZ,CSSJ,CSSJDW,CSTZFS,XRWSFTZ,XRWTZFS,THSFTZ,THTZFS,BZ,CJR,CJSJ,XGR,XGSJ,SFYXZDLZ,BLDZMS,TYZD,BTYZD,QZZD,SFTQTX,TQTXFS,TQSJ,TQSJDW,SFZLCHBD,BZQXBL,BZBDS,PXH,SFYXSJCL,SFKYCH,SFKYCLWB,SFHQBZ,CHSFTZ,CHTZFS,JSSFTZ,JSTZFS,SFGLRW,GLRWXZGN,SFYXJB,SFYXFDX,SFYXZDYLZ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getLcbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzmc());
		// BZQX and PXH bind as INTEGER and CSSJ and TQSJ as FLOAT; every other field, including
		// the SF-prefixed flags, binds as VARCHAR.
		query.addParameter(Types.INTEGER,tmpTWorkflowLcbzdy.getBzqx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getQxdw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getLcztm());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSftxfz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxqz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxth());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkyhbbx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getHblx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getZlchblx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkyjslc());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getClrdybh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getCssftz());
		query.addParameter(Types.FLOAT,tmpTWorkflowLcbzdy.getCssj());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getCssjdw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getCstzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getXrwsftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getXrwtzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getThsftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getThtzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBz());
		// The creator and modifier columns (CJR, XGR) both take the current
		// ActionHelper.getShareName() value, and each timestamp gets its own new Date, so CJSJ and
		// XGSJ can differ by a few milliseconds.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxzdlz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBldzms());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getTyzd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBtyzd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getQzzd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSftqtx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getTqtxfs());
		query.addParameter(Types.FLOAT,tmpTWorkflowLcbzdy.getTqsj());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getTqsjdw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfzlchbd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzqxbl());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzbds());
		query.addParameter(Types.INTEGER,tmpTWorkflowLcbzdy.getPxh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxsjcl());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkych());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkyclwb());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfhqbz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getChsftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getChtzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getJssftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getJstzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfglrw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getGlrwxzgn());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxjb());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxfdx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxzdylz());
		dao.executeSQL(query);
	}
	
	@Override
	public void update(Object... obj) throws PlatformException {
		// Overwrites every column except BZBH, CJR and CJSJ, so the creator and creation time set
		// by insert survive edits; fields left null on the bean are written as null, not skipped.
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_LCBZDY SET LCBH=?,BZMC=?,BZQX=?,QXDW=?,LCZTM=?,SFYX=?,SFTXFZ=?,SFYXQZ=?,SFYXTH=?,SFKYHBBX=?,HBLX=?,ZLCHBLX=?,SFKYJSLC=?,CLRDYBH=?,CSSFTZ=?,CSSJ=?,CSSJDW=?,CSTZFS=?,XRWSFTZ=?,XRWTZFS=?,THSFTZ=?,THTZFS=?,BZ=?,XGR=?,XGSJ=?,SFYXZDLZ=?,BLDZMS=?,TYZD=?,BTYZD=?,QZZD=?,SFTQTX=?,TQTXFS=?,TQSJ=?,TQSJDW=?,SFZLCHBD=?,BZQXBL=?,BZBDS=?,PXH=?,SFYXSJCL=?,SFKYCH=?,SFKYCLWB=?,SFHQBZ=?,CHSFTZ=?,CHTZFS=?,JSSFTZ=?,JSTZFS=?,SFGLRW=?,GLRWXZGN=?,SFYXJB=?,SFYXFDX=?,SFYXZDYLZ=? ");
		sql.append("WHERE BZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getLcbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzmc());
		query.addParameter(Types.INTEGER,tmpTWorkflowLcbzdy.getBzqx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getQxdw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getLcztm());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSftxfz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxqz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxth());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkyhbbx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getHblx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getZlchblx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkyjslc());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getClrdybh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getCssftz());
		query.addParameter(Types.FLOAT,tmpTWorkflowLcbzdy.getCssj());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getCssjdw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getCstzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getXrwsftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getXrwtzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getThsftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getThtzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBz());
		// The modifier and modification time are refreshed from the current share name and clock
		// on every update, whatever the bean carries.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxzdlz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBldzms());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getTyzd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBtyzd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getQzzd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSftqtx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getTqtxfs());
		query.addParameter(Types.FLOAT,tmpTWorkflowLcbzdy.getTqsj());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getTqsjdw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfzlchbd());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzqxbl());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzbds());
		query.addParameter(Types.INTEGER,tmpTWorkflowLcbzdy.getPxh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxsjcl());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkych());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfkyclwb());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfhqbz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getChsftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getChtzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getJssftz());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getJstzfs());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfglrw());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getGlrwxzgn());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxjb());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxfdx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getSfyxzdylz());
		// The key is bound last because the WHERE placeholder follows the 51 SET placeholders; 51
		// SET values plus this one make 52 bindings.
		query.addParameter(Types.VARCHAR,tmpTWorkflowLcbzdy.getBzbh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		// Only getBzbh is read from the argument; the lookup runs on the connection of the
		// inherited transactionManager rather than a fresh one.
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  * ");
		sql.append("FROM T_WORKFLOW_LCBZDY ");
		sql.append("WHERE BZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(),query);
		// When no row matches, the argument object itself is returned unchanged; when one does, a
		// new bean built from the row is returned and the argument is left untouched.
		if (bean != null) {
			tmpTWorkflowLcbzdy = BeanUtils.convertDybeanToModel(bean, TWorkflowLcbzdy.class);
		}		
		return tmpTWorkflowLcbzdy;
	}
	
	/**  
	 * 查询流程下的业务步骤（结果列表当前不做填充）
	 * @param lcbh
	 * @param bzbh
	 * @return
	 */
	public List<TWorkflowLcbzdy> getAllWorkStepsByLcBh(String lcbh,String bzbh)throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		List<TWorkflowLcbzdy> listLcbzy = new ArrayList<TWorkflowLcbzdy>();
		sql.append("SELECT  A.*, NVL(T.NUM,0) HBSL ");
		sql.append("FROM T_WORKFLOW_LCBZDY A ");
		sql.append("LEFT JOIN ( ");
		sql.append("\t\t   SELECT G.FBZBH,COUNT(0) NUM FROM T_WORKFLOW_BZYFBZGX G ");
		sql.append("\t\t   INNER JOIN T_WORKFLOW_LCBZDY L ON G.BZBH = L.BZBH AND L.SFKYHBBX = 1 ");
		sql.append("\t\t   GROUP BY G.FBZBH ");
		sql.append(") T ON T.FBZBH = A.BZBH ");
		sql.append("WHERE LCBH = ? ");
		if (!StringUtils.isEmpty(bzbh)) {
			sql.append("AND\u3000BZBH != ? ");
		}	
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		if (!StringUtils.isEmpty(bzbh)) {
			query.addParameter(Types.VARCHAR, bzbh);
		}	
		List<DynaBean> beans =  dao.getListValue(null, query);
		if (beans != null && beans.size() > 0 ) {
		}
		return listLcbzy;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		// Removes only the step row itself; related runtime, relation and notification rows are
		// cleared by operateDeleted, which calls this method partway through.
		TWorkflowLcbzdy tmpTWorkflowLcbzdy = (TWorkflowLcbzdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCBZDY WHERE BZBH = ? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzdy.getBzbh());
		dao.executeSQL(query);
	}
	
	@Override
	public void operateDeleted(Object... objs) throws PlatformException {
		// Reads the handler key and the six notification keys from the passed bean, not from the
		// database, so the caller must supply a fully populated step (for example one returned by
		// selected); any key left null there is passed on as null to the matching delete.
		TransactionManager manager = TransactionManager.getInstance();
		TWorkflowLcbzdy tmpTWorkflowLcbzdy =(TWorkflowLcbzdy)objs[0];
		try {
			manager.open();
			String bzbh = tmpTWorkflowLcbzdy.getBzbh();
			// Runtime step data is removed first, then the step's relations, action definitions
			// and SQL scripts, and only then the definition row, so no later statement in this
			// sequence still needs the row.
			deleteWorkflowStep(bzbh);
			TWorkflowBzyfbzgxService bzyfbzService = new TWorkflowBzyfbzgxService();
			bzyfbzService.deleteWorkStepsByBzbh(bzbh);
			TWorkflowBzdydzService bzdydzService = new TWorkflowBzdydzService();
			bzdydzService.deleteBzdyDzByBzbh(bzbh);
			TWorkflowSqlScriptService sqlService =  new TWorkflowSqlScriptService();
			sqlService.deleteSQLByBzbh(bzbh);
			delete(tmpTWorkflowLcbzdy);
			//delete clrdy
			TWorkflowClrdyService clrdyService = new TWorkflowClrdyService();
			TWorkflowClrdy clrydy = new TWorkflowClrdy();
			clrydy.setDybh(tmpTWorkflowLcbzdy.getClrdybh());
			clrdyService.delete(clrydy);
			//delete lcbzclry
			TWorkflowLcbzclryService  lcbzclry = new TWorkflowLcbzclryService();
			lcbzclry.deleteByClrdybh(tmpTWorkflowLcbzdy.getClrdybh());
			//delete timeout
			TWorkflowTzclService tzclService  = new TWorkflowTzclService();
			TWorkflowTzcl timeOuttzcl = new TWorkflowTzcl();
			// Each of the six notification records is deleted by the key stored in its own column:
			// CSTZFS, XRWTZFS, THTZFS, TQTXFS, CHTZFS and JSTZFS, the same six that operateInsert
			// fills.
			timeOuttzcl.setDybh(tmpTWorkflowLcbzdy.getCstzfs());
			tzclService.delete(timeOuttzcl);
			//delete newTask
			TWorkflowTzcl newTasktzcl = new TWorkflowTzcl();
			newTasktzcl.setDybh(tmpTWorkflowLcbzdy.getXrwtzfs());
			tzclService.delete(newTasktzcl);
			//delete back
			TWorkflowTzcl backtzcl = new TWorkflowTzcl();
			backtzcl.setDybh(tmpTWorkflowLcbzdy.getThtzfs());
			tzclService.delete(backtzcl);
			//delete tqtx
			TWorkflowTzcl tqtzcl = new TWorkflowTzcl();
			tqtzcl.setDybh(tmpTWorkflowLcbzdy.getTqtxfs());
			tzclService.delete(tqtzcl);
			//delete ch
			TWorkflowTzcl chtzcl = new TWorkflowTzcl();
			chtzcl.setDybh(tmpTWorkflowLcbzdy.getChtzfs());
			tzclService.delete(chtzcl);
			//delete js
			TWorkflowTzcl jstzcl = new TWorkflowTzcl();
			jstzcl.setDybh(tmpTWorkflowLcbzdy.getJstzfs());
			tzclService.delete(jstzcl);
			
			//delete lcstzb
			TWorkflowLcstzbService lcstzbService = new TWorkflowLcstzbService();
			lcstzbService.deleteByLcbh(bzbh);
 			// Commit happens only after every delete above succeeds; any exception skips it.
 			manager.commit();
		} catch (Exception e) {
			// Any failure rolls back, prints the trace and rethrows as a PlatformException whose
			// message carries the step key; the finally block closes the manager on both paths.
			manager.rollBack();
			e.printStackTrace();
			throw new PlatformException("系统无法删除步骤[" + tmpTWorkflowLcbzdy.getBzbh() + "],请确认该流程是否已经发布使用", e);
		} finally {
			manager.close();
		}
	}
	
	@Override
	public void operateInsert(Object... objs) throws PlatformException {
		// Inserts the dependent records before the step so that their keys exist when the step row
		// is written; the whole sequence is enclosed by open, then commit or rollBack, then close.
		TransactionManager manager = TransactionManager.getInstance();
		TWorkflowLcbzdy tmpTWorkflowLcbzdy =(TWorkflowLcbzdy)objs[0];
		try {
			manager.open();
			TWorkflowClrdyService clrdyService = new TWorkflowClrdyService();
			TWorkflowClrdy clrydy = new TWorkflowClrdy();
			// Handler and notification beans are inserted empty; the code then reads getDybh from
			// each, so it expects those services' insert methods to assign the key onto the bean
			// they receive.
			clrdyService.insert(clrydy);
			TWorkflowTzclService tzclService = new TWorkflowTzclService();
			//超时处理
			TWorkflowTzcl timeOuttzcl = new TWorkflowTzcl();
			tzclService.insert(timeOuttzcl);
			//新任务
			TWorkflowTzcl newTasktzcl = new TWorkflowTzcl();
			tzclService.insert(newTasktzcl);
			//退回
			TWorkflowTzcl backtzcl = new TWorkflowTzcl();
			tzclService.insert(backtzcl);
			//提前提醒
			TWorkflowTzcl tqtzcl = new TWorkflowTzcl();
			tzclService.insert(tqtzcl);
			//催办
			TWorkflowTzcl chtzcl = new TWorkflowTzcl();
			tzclService.insert(chtzcl);
			//经手
			TWorkflowTzcl jstzcl = new TWorkflowTzcl();
			tzclService.insert(jstzcl);
			//获得新增的业务步骤主键并设定相关主键
			tmpTWorkflowLcbzdy.setClrdybh(clrydy.getDybh());
			tmpTWorkflowLcbzdy.setCstzfs(timeOuttzcl.getDybh());//设置超时提醒主键
			tmpTWorkflowLcbzdy.setXrwtzfs(newTasktzcl.getDybh());//设置新任务提醒主键
			tmpTWorkflowLcbzdy.setThtzfs(backtzcl.getDybh());//设置退回提醒主键
			tmpTWorkflowLcbzdy.setTqtxfs(tqtzcl.getDybh());//设置提前提醒主键
			tmpTWorkflowLcbzdy.setChtzfs(chtzcl.getDybh());
			tmpTWorkflowLcbzdy.setJstzfs(jstzcl.getDybh());
			
			// The step insert runs last, so a missing BZBH is generated here, after the dependent
			// records already exist.
			insert(tmpTWorkflowLcbzdy);
 			manager.commit();
		} catch (Exception e) {
			manager.rollBack();
			e.printStackTrace();
			// Any failure, including one from the step insert, rolls back and rethrows wrapped
			// without an added message.
			throw new PlatformException(e);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * Returns every step whose LCBH matches, in the database's default row order since no ORDER BY
	 * is given, converted to TWorkflowLcbzdy beans.
	 */
	public List<TWorkflowLcbzdy> getWorkflowStepsByLcbh(String lcbh)throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WORKFLOW_LCBZDY ");
		sql.append("WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		List<DynaBean> beans =  dao.getListValue(null, query);
		return BeanUtils.convertDybeanToList(beans,TWorkflowLcbzdy.class);
	}
	
	public List<TWorkflowLcbzdy> getWorkflowStepsInfo(String lcbh) throws PlatformException{
		// Costs one query for the list plus two per step: five steps mean 1 + 5 × 2 = 11 queries.
		// An empty list is returned as is, without building the relation service.
		List<TWorkflowLcbzdy> listTworkflowLcbzdy = getWorkflowStepsByLcbh(lcbh);
		if (!BeanUtils.emptyCollection(listTworkflowLcbzdy)) {
			TWorkflowBzyfbzgxService bzyfbzgxService = new TWorkflowBzyfbzgxService();
			for (TWorkflowLcbzdy bean : listTworkflowLcbzdy) {
				// The boolean selects the direction: true loads the rows stored as son steps,
				// false the rows stored as parent steps, for the same step key.
				List<TWorkflowBzyfbzgx> sons = bzyfbzgxService.getWorkStepGxbyBzbh(bean.getBzbh(), true);
				List<TWorkflowBzyfbzgx> parents = bzyfbzgxService.getWorkStepGxbyBzbh(bean.getBzbh(), false);
				bean.setSonSteps(sons);
				bean.setParentSteps(parents);
			}
		}
		return listTworkflowLcbzdy;
	}
	
	/**
	 * 删除业务步骤逻辑
	 * 
	 * @param bzdybh
	 */
	protected void deleteWorkflowStep(String bzdybh) {
		// Exceptions are printed and rethrown, so the caller's transaction rolls back after any
		// failure in these statements.
		try {
			// For each relation table, one statement matches the resolved step ids on the FBZBH
			// side and one on the BZBH side, so rows are cleared whether the step appears as
			// parent or child. Ids come from V_WORKFLOW_BZXX by BZDYBH.
			String sql = "DELETE FROM T_WORKFLOW_DQBZGX WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql1 = "DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql2 = "DELETE FROM T_WORKFLOW_ZBJDGX WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql3 = "DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql4 = "DELETE FROM T_WORKFLOW_LSBZYDQGX  WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql5 = "DELETE FROM T_WORKFLOW_LSBZYDQGX  WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql6 = "DELETE FROM T_WORKFLOW_LCLSBZGX WHERE FBZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql7 = "DELETE FROM T_WORKFLOW_LCLSBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX  WHERE  BZDYBH = ? )";
			String sql8 = "DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE BZDYBH = ?) ";
			// T_WORKFLOW_LSBZ and T_WORKFLOW_DQBZ are cleared directly by BZDYBH, and only after
			// all the statements that resolve step ids through the view.
			String sql9 = "DELETE FROM T_WORKFLOW_LSBZ WHERE BZDYBH = ? ";
			String sql10 = "DELETE FROM T_WORKFLOW_DQBZ WHERE BZDYBH = ? ";
			// One QueryHelper is reused for all eleven statements. setHql swaps only the SQL text,
			// and each statement relies on the single bzdybh parameter bound here staying in
			// place. The statements run through the inherited jdbcDao field rather than a new
			// JdbcDAO.
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, bzdybh);
			jdbcDao.executeSQL(query);

			query.setHql(sql1);
			jdbcDao.executeSQL(query);

			query.setHql(sql2);
			jdbcDao.executeSQL(query);

			query.setHql(sql3);
			jdbcDao.executeSQL(query);

			query.setHql(sql4);
			jdbcDao.executeSQL(query);

			query.setHql(sql5);
			jdbcDao.executeSQL(query);

			query.setHql(sql6);
			jdbcDao.executeSQL(query);

			query.setHql(sql7);
			jdbcDao.executeSQL(query);

			query.setHql(sql8);
			jdbcDao.executeSQL(query);

			query.setHql(sql9);
			jdbcDao.executeSQL(query);

			query.setHql(sql10);
			jdbcDao.executeSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
}
