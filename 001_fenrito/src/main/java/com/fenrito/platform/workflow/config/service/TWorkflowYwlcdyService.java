/*
 * Keeps rows of T_WORKFLOW_YWLCDY in step with a TWorkflowYwlcdy entity through the four
 * maintenance operations inherited from BaseMaintService. Each operation takes the entity as the
 * first varargs argument and runs one parameterised statement through a new JdbcDAO. LCBH is the
 * key: insert fills it when it is blank, and update, selected and delete all match on it. The
 * audit and owner columns come from ActionHelper's current share name and org id and from the
 * current time, not from the entity.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYwlcdy;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowYwlcdyService extends BaseMaintService {

	/**
	 * Binding is positional, so the 30 parameters below must follow the 30 columns of the INSERT
	 * list in exactly the same order. Adding a column means adding both a name and a placeholder,
	 * and a parameter at the matching position.
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcdy ywlcdy = (TWorkflowYwlcdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		StringBuffer sql = new StringBuffer();
		//1.生成工作流业务定义的ID
		if(StringUtils.isEmpty(ywlcdy.getLcbh())) {
			try {
				//通过系统配置对象获取责任机构的ID
				String orgid = Configuration.getProperty("system.orgid","440301");
				//通过IDGenerator生成ID
				ywlcdy.setLcbh(IDGenerator.getInstance().generate(null,orgid,"工作流定义编号", true));
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from reading the configuration or from the generator is printed
				// and swallowed. A random UUID then becomes LCBH, so a failed generator never
				// blocks the insert, but the key takes UUID form instead of the generator's
				// format.
				ywlcdy.setLcbh(UUID.randomUUID().toString());
			}
		}
		
		//2.拼写SQL
		sql.append("INSERT INTO T_WORKFLOW_YWLCDY(LCBH,LCMC,YWLX,PYJX,LCQX,QXDW,XRYMLJ,YWLRYM,YWXXSTMC,LCSXL,BZ,ORGID,CJR,CJSJ,XGR,XGSJ,QDYM,SFFW,SSBM,SSXT,SFYX,SJYWNRYM,SJJKSXL,SFYXZDYLZ,SFYZDZWCQK,XSTPLJ,QDYMLX,YWNRYMLX,XRYMLX,LCMK) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		//3.查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcdy.getLcbh());
		query.addParameter(Types.VARCHAR,ywlcdy.getLcmc());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getPyjx());
		// LCQX is the only entity field bound as INTEGER; the others are strings, plus the two
		// date stamps.
		query.addParameter(Types.INTEGER,ywlcdy.getLcqx());
		query.addParameter(Types.VARCHAR,ywlcdy.getQxdw());
		query.addParameter(Types.VARCHAR,ywlcdy.getXrymlj());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwlrym());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwxxstmc());
		query.addParameter(Types.VARCHAR,ywlcdy.getLcsxl());
		query.addParameter(Types.VARCHAR,ywlcdy.getBz());
		// ORGID, CJR and XGR describe the current session, not the entity. Whatever the entity
		// holds for them is ignored.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareOrgId());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		// Creator and modifier get the same user and the same current time, so a fresh row shows
		// no later change.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,ywlcdy.getQdym());
		query.addParameter(Types.VARCHAR,ywlcdy.getSffw());
		query.addParameter(Types.VARCHAR,ywlcdy.getSsbm());
		// SSXT comes from the system.id setting, and SFYX is fixed to "1". Neither is taken from
		// the entity, and update never changes them.
		query.addParameter(Types.VARCHAR,Configuration.getProperty("system.id","ebcm"));
		query.addParameter(Types.VARCHAR,"1");
		query.addParameter(Types.VARCHAR,ywlcdy.getSjywnrym());
		query.addParameter(Types.VARCHAR,ywlcdy.getSjjksxl());
		query.addParameter(Types.VARCHAR,ywlcdy.getSfyxzdylz());
		query.addParameter(Types.VARCHAR,ywlcdy.getSfyzdzwcqk());
		query.addParameter(Types.VARCHAR,ywlcdy.getXstplj());
		query.addParameter(Types.VARCHAR,ywlcdy.getQdymlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwnrymlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getXrymlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getLcmk());
		//4.执行SQL
		dao.executeSQL(query);
	}

	/**
	 * Rewrites every column except LCBH, CJR, CJSJ, SSXT and SFYX, binding each getter's value as
	 * it is. A partly filled entity therefore overwrites the stored fields with whatever it holds,
	 * so callers should pass the full record.
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcdy ywlcdy = (TWorkflowYwlcdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		StringBuffer sql = new StringBuffer();
		//1.拼写SQL
		sql.append("UPDATE T_WORKFLOW_YWLCDY SET LCMC=?,YWLX=?,PYJX=?,LCQX=?,QXDW=?,XRYMLJ=?,YWLRYM=?,YWXXSTMC=?,LCSXL=?,BZ=?,ORGID=?,XGR=?,XGSJ=?,QDYM=?,SFFW=?,SSBM=?,SJYWNRYM=?,SJJKSXL=?,SFYXZDYLZ=?,SFYZDZWCQK=?,XSTPLJ=?,QDYMLX=?,YWNRYMLX=?,XRYMLX=?,LCMK=? ");
		sql.append("WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		//2.查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcdy.getLcmc());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getPyjx());
		query.addParameter(Types.INTEGER,ywlcdy.getLcqx());
		query.addParameter(Types.VARCHAR,ywlcdy.getQxdw());
		query.addParameter(Types.VARCHAR,ywlcdy.getXrymlj());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwlrym());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwxxstmc());
		query.addParameter(Types.VARCHAR,ywlcdy.getLcsxl());
		query.addParameter(Types.VARCHAR,ywlcdy.getBz());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareOrgId());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,ywlcdy.getQdym());
		query.addParameter(Types.VARCHAR,ywlcdy.getSffw());
		query.addParameter(Types.VARCHAR,ywlcdy.getSsbm());
		query.addParameter(Types.VARCHAR,ywlcdy.getSjywnrym());
		query.addParameter(Types.VARCHAR,ywlcdy.getSjjksxl());
		query.addParameter(Types.VARCHAR,ywlcdy.getSfyxzdylz());
		query.addParameter(Types.VARCHAR,ywlcdy.getSfyzdzwcqk());
		query.addParameter(Types.VARCHAR,ywlcdy.getXstplj());
		query.addParameter(Types.VARCHAR,ywlcdy.getQdymlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getYwnrymlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getXrymlx());
		query.addParameter(Types.VARCHAR,ywlcdy.getLcmk());
		// LCBH is bound last because the WHERE placeholder comes after the 25 SET placeholders.
		query.addParameter(Types.VARCHAR,ywlcdy.getLcbh());
		//3.执行SQL
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcdy ywlcdy = (TWorkflowYwlcdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		StringBuffer sql = new StringBuffer();
		//1.拼写SQL
		sql.append("SELECT  A.*,B.ZZJC ");
		sql.append("FROM T_WORKFLOW_YWLCDY A ");
		// The LEFT JOIN keeps the definition row even when SSBM matches no ZZBH; ZZJC is then
		// empty in the result.
		sql.append("LEFT JOIN T_ADMIN_RMS_ZZJG B ON A.SSBM = B.ZZBH ");
		sql.append("WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		//2.查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcdy.getLcbh());
		//3.执行SQL并封装结果集
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
		// When no row matches, the argument entity is returned unchanged, so callers cannot detect
		// "not found" by checking for null.
		if(bean != null) {
			// Builds a new model from the row and returns it; the caller's object is not filled
			// in.
			ywlcdy = BeanUtils.convertDybeanToModel(bean,TWorkflowYwlcdy.class);
			// ZZJC is not a column of the definition table, so it is copied by hand into ssbmmc.
			ywlcdy.setSsbmmc(BeanUtils.getProperty(bean,"ZZJC"));
		}
		return ywlcdy;
	}

	/**
	 * Deletes only the T_WORKFLOW_YWLCDY row with the given LCBH; nothing else is removed here.
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcdy ywlcdy = (TWorkflowYwlcdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = ? ");
		//查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcdy.getLcbh());
		//执行SQL
		dao.executeSQL(query);
	}

	/**
	 * 预留的删除校验，当前始终返回null
	 */
	public List<String> checkWorkflow(String lcbh) throws PlatformException{
		return null;
	}
	

}
